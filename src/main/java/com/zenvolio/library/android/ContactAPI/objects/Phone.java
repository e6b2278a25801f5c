/*
 * Pairs one phone number text with its integer type; both are fixed at construction.
 */
package com.zenvolio.library.android.ContactAPI.objects;

public class Phone {

	private String number;
	private int type;

	public Phone(String number, int type) {
		this.number = number;
		this.type = type;
	}

	public String getNumber() { return number; }
	public int getType() { return type; }
}
