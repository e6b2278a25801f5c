/*
 * Holds a header and copy text pair, set only by the constructor and read through getters.
 */
package com.meldanix.android.model;

public class RowData extends Model {
	
	// Instance variables
	private String header;
	private String copy;
	
	// Getters
	public String getHeader() { return header; }
	public String getCopy() { return copy; }
	
	
	public RowData(String header, String copy) {
		this.header = header;
		this.copy = copy;
	}
}
