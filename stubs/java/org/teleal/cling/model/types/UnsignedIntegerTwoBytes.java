/*
 * Stand-in for the maker's modified Cling (org.teleal.cling), which no registry serves: a UPnP ui2
 * argument value, 0 to 65535. Only the members that the app calls.
 */
package org.teleal.cling.model.types;

public class UnsignedIntegerTwoBytes {

	private final long value;

	public UnsignedIntegerTwoBytes(long value) {
		if (value < 0 || value > 0xFFFFL) {
			throw new IllegalArgumentException("Value " + value + " is not in range of an unsigned two-byte integer");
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
