package com.dorvarex.ihavespeaker.util;

/**
 * The app's update manager, as VersionInformation holds it. VersionInformation checks the
 * server for a newer version itself (Tools.HttpPost) and hands the download link to the browser,
 * so no member of this class is called.
 */
public class UpdateManager {
}
