/*
 * Pairs one instant-messaging name with its integer type, fixed at construction.
 */
package com.zenvolio.library.android.ContactAPI.objects;

public class IM {

	private String name;
	private int type;

	public IM(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public String getName() { return name; }
	public int getType() { return type; }
}
