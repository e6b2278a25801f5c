/*
 * An ArrayAdapter whose row layout depends on a list state, select, multiselect or edit, each with
 * its own resource id where 0 means none. Alongside the items it keeps a boolean flag per row for
 * multiselect, sized to the item count by setSelectedItems. Changing the state raises an updating
 * flag that EditableListView reads to rebuild every row, then clears through finishedUpdating.
 * getView only inflates the layout and binds no item data to it.
 */
package com.zenvolio.library.android.layout;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class EditableListAdapter<E> extends ArrayAdapter<E> {
	public static final int STATE_SELECT = 0;
	public static final int STATE_MULTISELECT = 1;
	public static final int STATE_EDIT = 2;
	
	private static final String TAG = "EditableListAdapter";
	
	private int defaultResourceId;
	private int selectResourceId;
	private int editResourceId;
	private boolean[] selectedItems;
	
	protected int listState;
	private boolean _isUpdating;
	
	public boolean isUpdating() { return _isUpdating; }
	public void finishedUpdating() { 
		_isUpdating = false;
	}
	
	/**
	 * The updating flag is true only when the new state differs from the current one.
	 */
	public void setListState(int listState) {
		_isUpdating = this.listState != listState;
		this.listState = listState;
	}
	
	public void setSelectedItem(int position, boolean value) {
		// position must be below the item count at the last setSelectedItems call.
		selectedItems[position] = value;
	}
	
	/**
	 * If the item count has changed since the array was made, a new array of the right size
	 * replaces it before every flag is set.
	 */
	public void setSelectedItems(boolean value) {
		if(selectedItems.length != getCount())
			selectedItems = new boolean[getCount()];
		int selectedLength = selectedItems.length;
		for(int i = 0; i < selectedLength; i++) 
			selectedItems[i] = value;
	}
	
	public int getSelectedItemsCount() {
		int count = 0;
		int selectedLength = selectedItems.length;
		for(int i = 0; i < selectedLength; i++) 
			if(selectedItems[i])
				count++;
		
		return count;
	}
	
	/**
	 * Returns null when there are no rows, otherwise the items whose flag is set, in position
	 * order: flags true, false, true give items 0 and 2.
	 */
	public List<E> getSelectedItems() {
		int selectedLength = selectedItems.length;
		if(selectedLength > 0) {
			List<E> items = new ArrayList<E>();
			for(int i = 0; i < selectedLength; i++) 
				if(selectedItems[i])
					items.add(getItem(i));
			return items;
		}
		else {
			return null;
		}
	}
	
	private LayoutInflater li;
	
	public EditableListAdapter(Context context, int defaultResourceId, int selectedResourceId, int editResourceId, int listState, List<E> items) {
		super(context, 0, items);
		li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.defaultResourceId = defaultResourceId;
		this.selectResourceId = selectedResourceId;
		this.editResourceId = editResourceId;
		this.listState = listState;
		// Sized from the items here and resized to the item count by each setSelectedItems call.
		this.selectedItems = new boolean[items.size()];
		this.setSelectedItems(false);
	}
	
	/**
	 * Passing no convertView forces a fresh inflate each time.
	 */
	protected View getView(int position) {
		return getView(position, null, null);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		View view = convertView;
		
		// A recycled view is returned unchanged, whatever state it was inflated for.
		if(view == null) {
			// An unset resource for the current state leaves the view null
			switch(listState)
			{
			case STATE_SELECT:
				if(defaultResourceId != 0)
					v = li.inflate(defaultResourceId, null);
				else
					Log.w(TAG, "NO resource set for defaultResourceId!");
				break;
			case STATE_MULTISELECT:
				if(selectResourceId != 0)
					v = li.inflate(selectResourceId, null);
				else
					Log.w(TAG, "NO resource set for defaultResourceId!");
				break;
			case STATE_EDIT:
				if(editResourceId != 0)
					v = li.inflate(editResourceId, null);
				else
					Log.w(TAG, "NO resource set for defaultResourceId!");
				break;
			// An unknown state also yields a null view.
			default:
				break;
			}
		}
		else
			v = view;
		
		return v;
	}
	
	@Override
	public boolean hasStableIds() {
		// Ids are positions, which change when items are added or removed
		return false;
	}
}
