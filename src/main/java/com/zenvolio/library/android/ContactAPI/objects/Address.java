/*
 * Holds one postal address text with its integer type; toString returns the address itself.
 */
package com.zenvolio.library.android.ContactAPI.objects;

public class Address {

	private String address;
	private int type;

	public Address(String address, int type) {
		this.address = address;
		this.type = type;
	}

	@Override
	public String toString() { return address; }
	public int getType() { return type; }
}
