/*
 * Pairs one email address with its integer type; both are fixed at construction.
 */
package com.zenvolio.library.android.ContactAPI.objects;

public class Email {

	private String address;
	private int type;

	public Email(String address, int type) {
		this.address = address;
		this.type = type;
	}

	public String getAddress() { return address; }
	public int getType() { return type; }
}
