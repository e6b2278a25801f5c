/*
 * A scrolling list that places one view per adapter item into a vertical LinearLayout, without the
 * recycling of a ListView. refreshList rebuilds every row, with click, long-click and touch
 * handlers, when the item count changed or the adapter reports a state change; otherwise it hands
 * each cached view back to the adapter as its convertView. In multiselect state a tap on a
 * CheckableLinearLayout row toggles it, holds the checked count to selectionLimit and records the
 * row in the adapter's flags before the click listener hears of it. setAdapter must come before
 * refreshList.
 */
package com.zenvolio.library.android.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class EditableListView extends ScrollView {
	// Interfaces
    public interface OnItemClickListener {
        public abstract void onItemClick(int position, View view);
    }
    
    public interface OnItemLongClickListener {
        public abstract void onItemLongClick(int position, View view);
    }
    
    private OnItemClickListener onItemClickListener = null;
    private OnItemLongClickListener onItemLongClickListener = null;
    private int selectionCount = 0;
    /**
     * 0 or less means no limit on checked rows.
     */
    private int selectionLimit = 0;
    
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    	this.onItemClickListener = onItemClickListener;
    }
    
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
    	this.onItemLongClickListener = onItemLongClickListener;
    }
    
    public void setSelectionLimit(int selectionLimit) {
    	this.selectionLimit = selectionLimit;
    }
	
	private EditableListAdapter<?> adapter;
	public void setAdapter(EditableListAdapter<?> adapter) {
		this.adapter = adapter;
		refreshList();
	}
	
	private Context context;
	private LinearLayout list;
	/**
	 * Holds the same views as list, in the same order, so index i here is the view at row i.
	 */
	private List<View> listHolder;
	
	public EditableListView(Context context) {
		super(context);
		initialize(context);
	}
	
	public EditableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	public EditableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	private void initialize(Context context) {
		this.context = context;
		
		// A ScrollView takes a single direct child, the LinearLayout the rows go into.
		this.removeAllViews();
		setVerticalFadingEdgeEnabled(false);
		list = new LinearLayout(this.context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		list.setLayoutParams(params);
		list.setOrientation(LinearLayout.VERTICAL);
		
		listHolder = new ArrayList<View>();
		
		// Add to Scroll
		addView(list);
	}
	
	public void refreshList() {
		this.selectionCount = 0;
		int listCount = list.getChildCount();
		int adapterCount = adapter.getCount();
		// Example: 3 rows shown and 4 items in the adapter means every row is rebuilt; with equal
		// counts and no state change the cached views are reused.
		boolean updating = listCount != adapterCount || adapter.isUpdating();
		
		// Every refresh clears the checked count and the adapter's selection flags.
		adapter.setSelectedItems(false);
		
		list.removeAllViews();
		if(updating)
			listHolder.clear();
		
		for(int i = 0; i < adapterCount; i++) {
			View view;
			if(!updating)
				view = adapter.getView(i, listHolder.get(i), list);
			else {
				view = adapter.getView(i);
				
				// Add default event handlers to the views
				final int position = i;
				view.setClickable(true);
				view.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						itemSelected(position, v);
					}
				});
				
				view.setLongClickable(true);
				view.setOnLongClickListener(new OnLongClickListener() {
					public boolean onLongClick(View v) {
						return itemLongSelected(position, v);
					}
				});
				
				if(view instanceof CheckableLinearLayout)
					view.setOnTouchListener(new OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							itemPressed(v);
							// Returning false lets the touch go on to become a click or long
							// click.
							return false;
						}
					});
			}
			
			list.addView(view);
			if(updating)
				listHolder.add(view);
			else 
				listHolder.set(i, view);
		}
		adapter.finishedUpdating();
		
		// Updated Layout
		list.invalidate();
	}
	
	protected void itemPressed(View view) {
		// Shows the pressed state only while another row could still be checked.
		if(selectionLimit <= 0 || selectionCount < selectionLimit) {
			CheckableLinearLayout v = (CheckableLinearLayout)view;
			v.setPressed(true);
		}
	}
	
	protected void itemSelected(int position, View view) {
		boolean isSelectable = true;
		
		if(adapter.listState == EditableListAdapter.STATE_MULTISELECT && view instanceof CheckableLinearLayout) {
			CheckableLinearLayout v = (CheckableLinearLayout)view;
			
			v.setPressed(false);
			v.toggle();
			if(v.isChecked()) {
				// Example: with a limit of 2 and two rows checked, a third tap is undone, the
				// count is held at 2 and the click listener is not called.
				if(selectionLimit > 0 && selectionCount >= selectionLimit) {
					selectionCount = selectionLimit;
					v.toggle();
					isSelectable = false;
				}
				else {
					selectionCount++;
					adapter.setSelectedItem(position, true);
				}
			}
			else {
				selectionCount--;
				adapter.setSelectedItem(position, false);
			}
		}
		
		if(isSelectable && this.onItemClickListener != null)
			this.onItemClickListener.onItemClick(position, this.list.getChildAt(position));
	}
	
	protected boolean itemLongSelected(int position, View view) {
		boolean handled = false;
		if(this.onItemLongClickListener != null) {
			this.onItemLongClickListener.onItemLongClick(position, this.list.getChildAt(position));
			handled = true;
		}
		
		return handled;
	}
}
