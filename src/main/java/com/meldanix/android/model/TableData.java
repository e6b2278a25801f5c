/*
 * Builds a comparison table with one row per attribute and one cell per QAR, then exposes a
 * filtered view of it. initializeData must run first: it fills unsortedData in a fixed order
 * (price, seven power rows, three energy rows) and copies every row into data. setFilters records
 * which groups are enabled, and populateData rebuilds data from the position arrays of the enabled
 * groups. If populateData runs before initializeData, unsortedData.get fails with an
 * IndexOutOfBoundsException.
 */
package com.meldanix.android.model;

import java.util.ArrayList;
import java.util.List;

public class TableData extends Model {
	
	/**
	 * Negative ids identify the filter groups accepted by setFilters and returned by getFilters.
	 */
	public static final int FILTER_POWER = -1;
	public static final int FILTER_ENERGY = -2;
	public static final int FILTER_MISC = -3;
	
	/**
	 * Every group starts enabled, so all rows show until setFilters is called.
	 */
	private boolean FILTER_POWER_ON = true;
	private boolean FILTER_ENERGY_ON = true;
	private boolean FILTER_MISC_ON = true;
	
	// Row indexes into unsortedData shown for each filter; row 0 (price) belongs to every group
	private int[] powerItemPositions = new int[] {0, 1,2,3,4,5,6,7};
	/**
	 * Positions 8 to 10 are the Green Score and MPG rows, which depends on the order of the addRow
	 * calls in initializeData.
	 */
	private int[] energyItemPositions = new int[] {0, 8,9,10};
	private int[] miscItemPositions = new int[] {0};

	/**
	 * data is the filtered view that callers read, and unsortedData keeps every row in insertion
	 * order.
	 */
	private List<List<RowData>> data;
	private List<List<RowData>> unsortedData;
	
	/**
	 * Each Command pulls one attribute from a QAR as text, so addRow can build any row with the
	 * same loop.
	 */
	private interface Command {
	    String execute(QAR qar);
	}
	
	public TableData() {
		data = new ArrayList<List<RowData>>();
		unsortedData = new ArrayList<List<RowData>>();
	}
	
	/**
	 * All groups are switched off first and then only the listed ones are switched back on.
	 * Unknown ids are ignored, and an empty array disables everything. data is not rebuilt here.
	 */
	public void setFilters(int[] filters) {
		FILTER_POWER_ON = false;
		FILTER_ENERGY_ON = false;
		FILTER_MISC_ON = false;
		
		for(int filter : filters) {
			switch(filter) {
			case FILTER_POWER :
				FILTER_POWER_ON = true;
				break;
			case FILTER_ENERGY :
				FILTER_ENERGY_ON = true;
				break;
			case FILTER_MISC :
				FILTER_MISC_ON = true;
				break;
			}
		}
	}
	
	/**
	 * One pass counts the enabled groups and a second fills the array in the fixed order power,
	 * energy, misc. For example, with only energy and misc on, the result is {-2, -3}.
	 */
	public int[] getFilters() {
		int size = 0;
		
		if(FILTER_POWER_ON)
			size++;
		if(FILTER_ENERGY_ON)
			size++;
		if(FILTER_MISC_ON)
			size++;
		
		int[] filters = new int[size];
		
		int i = 0;
		
		if(FILTER_POWER_ON)
			filters[i++] = FILTER_POWER;
		if(FILTER_ENERGY_ON)
			filters[i++] = FILTER_ENERGY;
		if(FILTER_MISC_ON)
			filters[i++] = FILTER_MISC;
		
		return filters;
	}
	
	/**
	 * This is the live list, so a later populateData clears and refills what callers hold.
	 */
	public List<List<RowData>> getData() {
		return data;
	}
	
	public void initializeData(List<QAR> qars) {
		addRow(qars, "Price", new Command() { public String execute(QAR qar) { return qar.getPrice(); }});
		addRow(qars, "Acceleration 0-60", new Command() { public String execute(QAR qar) { return qar.getAccelerationTo60(); }});
		addRow(qars, "Acceleration 0-100", new Command() { public String execute(QAR qar) { return qar.getAccelerationTo100(); }});
		addRow(qars, "Braking Distance", new Command() { public String execute(QAR qar) { return qar.getBrakingDistance(); }});
		addRow(qars, "Trans", new Command() { public String execute(QAR qar) { return qar.getTransmission(); }});
		addRow(qars, "Aerodynamic Drag", new Command() { public String execute(QAR qar) { return qar.getAerodynamicDrag(); }});
		addRow(qars, "Engine", new Command() { public String execute(QAR qar) { return qar.getEngine(); }});
		addRow(qars, "Drive Type", new Command() { public String execute(QAR qar) { return qar.getDriveType(); }});
		addRow(qars, "Green Score", new Command() { public String execute(QAR qar) { return qar.getGreenScore(); }});
		addRow(qars, "City MPG", new Command() { public String execute(QAR qar) { return qar.getMPGCity(); }});
		addRow(qars, "Highway MPG", new Command() { public String execute(QAR qar) { return qar.getMPGHighway(); }});
		
		data = new ArrayList<List<RowData>>(unsortedData);
	}
	
	private void addRow(List<QAR> qars, String header, Command c)
	{
		List<RowData> row = new ArrayList<RowData>(qars.size());
		boolean first = true;
		for (QAR qar : qars)
		{
			// Only the first cell carries the label. With three QARs, the price row reads "Price",
			// "", "".
			addCol(row, first ? header : "" , c.execute(qar));
			first = false;
		}
		unsortedData.add(row);
	}
	
	private void addCol(List<RowData> row,String header, String value)
	{
		row.add(new RowData(header, value));
	}
	
	public void populateData() {
		int[] filters = getFilters();
		
		// Rows come from a cleared list, so the result depends only on the current filters.
		data.clear();
		
		for(int filter : filters) {
			switch(filter) {
			case FILTER_POWER :
				// The contains check keeps row 0, which is shared by every group, from appearing
				// twice. With power and energy both on, positions 0 to 10 give 11 rows.
				for(int position : powerItemPositions)
					if(!data.contains(unsortedData.get(position)))
						data.add(unsortedData.get(position));
				break;
			case FILTER_ENERGY :
				for(int position : energyItemPositions)
					if(!data.contains(unsortedData.get(position)))
						data.add(unsortedData.get(position));
				break;
			case FILTER_MISC :
				for(int position : miscItemPositions)
					if(!data.contains(unsortedData.get(position)))
						data.add(unsortedData.get(position));
				break;
			}
		}
	}
}
