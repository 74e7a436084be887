/*
 * Stand-in for the maker's modified Cling (org.teleal.cling), which no registry serves: why a GENA
 * subscription ended. Only the members that the app calls.
 */
package org.teleal.cling.model.gena;

public enum CancelReason {
	RENEWAL_FAILED,
	UNSUBSCRIBE_FAILED
}
