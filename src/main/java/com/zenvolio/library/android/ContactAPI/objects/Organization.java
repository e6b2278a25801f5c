/*
 * Company name and job title. Both start as "", so the no-argument constructor gives an empty
 * organization rather than nulls, while the two-argument constructor stores whatever it is given,
 * null included.
 */
package com.zenvolio.library.android.ContactAPI.objects;

public class Organization {

	private String organization = "";
	private String title = "";

	public Organization() { }

	public Organization(String organization, String title) {
		this.organization = organization;
		this.title = title;
	}

	public String getOrganization() { return organization; }
	public void setOrganization(String organization) { this.organization = organization; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
}
