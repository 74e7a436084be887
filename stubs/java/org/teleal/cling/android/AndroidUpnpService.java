/*
 * Stand-in for the maker's modified Cling (org.teleal.cling), which no registry serves: the binder
 * of AndroidUpnpServiceImpl. Only the members that the app calls.
 */
package org.teleal.cling.android;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public interface AndroidUpnpService {

	Registry getRegistry();

	ControlPoint getControlPoint();
}
