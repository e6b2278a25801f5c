/*
 * Extends the library table adapter so each cell's row_copy text and each header's row_header text
 * are filled from RowData after the superclass builds the view. The data is a list of rows, and
 * each row is a list of RowData.
 */
package com.meldanix.android.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenvolio.library.android.layout.TableListAdapter;
import com.meldanix.android.R;
import com.meldanix.android.model.RowData;

import java.util.List;

public class QARTableListAdapter extends TableListAdapter<RowData> {
	
	public QARTableListAdapter(Context context, int resourceId, int altResourceId, int headResourceId, List<List<RowData>> data) {
		super(context, resourceId, altResourceId, headResourceId, data);
	}
	
	@Override
	public View getColumn(List<RowData> rowData, int position, boolean alt) {
		View v = super.getColumn(rowData, position, alt);
		
		// position indexes into this row's list, so it must be below rowData.size().
		RowData rd = rowData.get(position);
		
		TextView copy = (TextView)v.findViewById(R.id.row_copy);
		copy.setText(rd.getCopy());

		return v;
	}
	
	@Override
	public View getHeader(List<RowData> rowData) {
		View v = super.getHeader(rowData);
		
		// The header text comes from the first element only, so rowData must not be empty.
		RowData rd = rowData.get(0);
		
		TextView header = (TextView)v.findViewById(R.id.row_header);
		header.setText(rd.getHeader());

		return v;
	}
	
}
