/*
 * A scrolling table that discards all row views on each refreshList and asks the adapter for a
 * freshly inflated view per item, stacking them in a vertical LinearLayout. setAdapter triggers
 * the first refresh, and refreshList must not run before an adapter is set.
 */
package com.zenvolio.library.android.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class TableListView extends ScrollView {
	
	private TableListAdapter<?> adapter;
	public void setAdapter(TableListAdapter<?> adapter) {
		this.adapter = adapter;
		refreshList();
	}
	
	private Context context;
	private LinearLayout list;
	
	public TableListView(Context context) {
		super(context);
		initialize(context);
	}
	
	public TableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	public TableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	private void initialize(Context context) {
		this.context = context;
		
		this.removeAllViews();
		setVerticalFadingEdgeEnabled(false);
		list = new LinearLayout(this.context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		list.setLayoutParams(params);
		list.setOrientation(LinearLayout.VERTICAL);
		
		addView(list);
	}
	
	public void refreshList() {
		list.removeAllViews();
		// This tells any other observers of the adapter that its data changed; the rows here are
		// rebuilt either way.
		adapter.notifyDataSetChanged();
		int adapterCount = adapter.getCount();
		
		for(int i = 0; i < adapterCount; i++) {
			View view = adapter.getView(i);
			list.addView(view);
		}
		
		// Updated Layout
		list.invalidate();
	}
}
