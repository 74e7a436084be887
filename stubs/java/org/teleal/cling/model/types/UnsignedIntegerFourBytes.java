/*
 * Stand-in for the maker's modified Cling (org.teleal.cling), which no registry serves: a UPnP ui4
 * argument value, 0 to 4294967295. Only the members that the app calls.
 */
package org.teleal.cling.model.types;

public class UnsignedIntegerFourBytes {

	private final long value;

	public UnsignedIntegerFourBytes(long value) {
		if (value < 0 || value > 0xFFFFFFFFL) {
			throw new IllegalArgumentException("Value " + value + " is not in range of an unsigned four-byte integer");
		}
		this.value = value;
	}

	public Long getValue() {
		return value;
	}

	@Override
	public String toString() {
		return Long.toString(value);
	}
}
