package org.teleal.cling.support.playqueue.callback.tasks.model;

/**
 * An entry of a list that the speaker returns: a download task or a file.
 */
public abstract class ListEntry {
}
