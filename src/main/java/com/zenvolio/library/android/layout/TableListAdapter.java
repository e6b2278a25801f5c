/*
 * Adapts rows that are each a list of values into table cells. getView inflates the library's
 * table_cell layout, puts the view from getHeader into its head and one view per value from
 * getColumn into its body; the base getHeader and getColumn only inflate their layouts and ignore
 * the row's values.
 */
package com.zenvolio.library.android.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.zenvolio.library.android.R;

import java.util.List;

public class TableListAdapter<E> extends ArrayAdapter<List<E>> {
	
	private int resourceId;
	private int altResourceId;
	private int headResourceId;
	private LayoutInflater li;
	
	public TableListAdapter(Context context, int resourceId, int altResourceId, int headResourceId, List<List<E>> items) {
		super(context, 0, items);
		li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.resourceId = resourceId;
		this.altResourceId = altResourceId;
		this.headResourceId = headResourceId;
	}
		
	protected View getView(int position) {
		return getView(position, null, null);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup v;
		ViewGroup view = (ViewGroup)convertView;
		
		// Only a missing convertView gets a new cell; a recycled one is returned as it is, with
		// its old head and columns.
		if(view == null) {
			v = (ViewGroup)li.inflate(R.layout.table_cell, null);
			
			LinearLayout head = (LinearLayout)v.findViewById(R.id.cell_head);
			LinearLayout body = (LinearLayout)v.findViewById(R.id.cell_body);
			
			View header = getHeader(getItem(position));
			header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			head.addView(header);
			
			// Loop through list, add to body of cell
			boolean alt = false;
			List<E> item = getItem(position);
			int itemSize = item.size();
			for(int i = 0; i < itemSize; i++) {
				View column = getColumn(item, i, alt);
				// Zero width with weight 1 gives every column an equal share of the body's width.
				column.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1));
				body.addView(column, i);
				
				if(alt)
					alt = false;
				else
					alt = true;
			}
		}
		else
			v = view;
		
		return v;
	}
	
	public View getColumn(List<E> item, int index, boolean alt) {
		// Check view resource
		View view;
		if(alt)
			view = li.inflate(altResourceId, null);
		else
			view = li.inflate(resourceId, null);
		
		// Return view
		return view;
	}
	
	public View getHeader(List<E> item) {
		return li.inflate(headResourceId, null);
	}
}
