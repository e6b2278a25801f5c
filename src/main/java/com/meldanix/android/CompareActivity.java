/*
 * Shows the QARs passed as strings in the "qars" extra side by side in a comparison table.
 * onCreate rebuilds each string into a QAR and hands the list to TableData with initializeData;
 * setupView then adds one header column per QAR and calls populateData before building the adapter
 * from data.getData(). Tapping a header column opens DetailsActivity for that QAR. The FILTER
 * action sends the current filters to FiltersModal, and a confirmed result stores the returned
 * filters, repopulates the data and refreshes the table.
 */
package com.meldanix.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.library.android.Helper.Helper;
import com.zenvolio.library.android.Util;
import com.zenvolio.library.android.layout.TableListView;
import com.meldanix.android.adapters.QARTableListAdapter;
import com.meldanix.android.helper.QARHelper;
import com.meldanix.android.helper.QARHelperActivity;
import com.meldanix.android.modal.FiltersModal;
import com.meldanix.android.model.QAR;
import com.meldanix.android.model.TableData;

import java.util.ArrayList;
import java.util.List;

public class CompareActivity extends QARHelperActivity {
	
	/**
	 * Parsed QARs in the order of the "qars" extra; the header columns are added in this same
	 * order.
	 */
	private List<QAR> qars = new ArrayList<QAR>();
	/**
	 * Holds the comparison rows and the current filters; the constructor, the filter handlers and
	 * onActivityResult all use this one instance.
	 */
	private TableData data = new TableData();
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compare);
        
        
        //Retrieve Scanned QARs
        List<String> items = getIntent().getExtras().getStringArrayList("qars");
        
        //Load into QAR List
        for (String item : items) {
        	QAR qar = new QAR();
        	QAR.ExplodeQAR(qar, item, false);
        	
        	// An empty "qars" list leaves this list empty, so no header columns are added.
        	qars.add(qar);
        }
        
        //Load Scanned QARs into Data
        data.initializeData(qars);
        
        // Must run after initializeData, because setupView calls populateData and reads
        // data.getData() for the adapter.
        setupView();
    }
    
    TableListView table;
    QARTableListAdapter tableAdapter;
    private void setupView() {
    	//Setup Helper Header
    	helperSetupActions(new QARHelper.Action[] {QARHelper.Action.FILTER});
    	
    	//Populate Header With QARs
    	LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	LinearLayout headerLayout = (LinearLayout) findViewById(R.id.compare_table_head);
    	
    	ViewGroup columnView;
    	// Flips after each column, so the first, third and fifth columns use compare_table_head
    	// and the others use compare_table_head_alt.
    	boolean alt = false;
    	// The loop variable is final so that each click listener keeps its own QAR.
    	for (final QAR qar : qars) {
    		if (alt) columnView = (ViewGroup) li.inflate(R.layout.compare_table_head_alt, null);
    		else columnView = (ViewGroup) li.inflate(R.layout.compare_table_head, null);
    		
    		// A width of 0 with weight 1 splits the header width equally, so three QARs get a
    		// third each.
    		columnView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1));
    		
    		//Set Column Header Title
    		TextView titleText = (TextView) columnView.findViewById(R.id.column_title);
    		// A QAR with year 2010, make Ford and model Focus gets the title "2010 Ford Focus".
    		titleText.setText(qar.getYear() + " " + qar.getMake() + " " + qar.getModel());
    		
    		//Set Column Header Image
    		ImageView headerImage = (ImageView) columnView.findViewById(R.id.column_image);
    		// The returned view replaces the local reference before the scale type is set on it.
    		headerImage = Util.loadImageFromURL(headerImage, qar.getSplashImageURL());
    		headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    		
    		columnView.setClickable(true);
    		columnView.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) { qarSelected(qar); }
    		});
    		
    		headerLayout.addView(columnView);
    		
    		if (alt) alt = false;
    		else alt = true;
    	}
    	
    	//Populate Data Values
    	data.populateData();
    	
    	//Load Table List
    	table = (TableListView) findViewById(R.id.compare_table);
    	// Rows alternate between compare_column and compare_column_alt, and compare_column_head is
    	// passed for the heading rows.
    	tableAdapter = new QARTableListAdapter(this, R.layout.compare_column, R.layout.compare_column_alt, R.layout.compare_column_head, data.getData());
    	
    	table.setAdapter(tableAdapter);
    	table.refreshList();
    }
    
    private void qarSelected(QAR qar) {
    	Intent i = new Intent(this, DetailsActivity.class);
    	Bundle b = new Bundle();
    	// The QAR is flattened back into a string with the same false flag used by ExplodeQAR, and
    	// DetailsActivity reads it from the "qar" extra.
    	b.putString("qar", QAR.ImplodeQAR(qar, false));
    	i.putExtras(b);

    	startActivityForResult(i, Helper.ActivityType.APPLICATION_STANDARD);
    }
    
    @Override
    public void actionPressed(QARHelper.Action action) {
		if (action == QARHelper.Action.FILTER) {
			Intent i = new Intent(this, FiltersModal.class);
			Bundle b = new Bundle();
	    	b.putIntArray("filters", data.getFilters());
	    	i.putExtras(b);

	    	// The request code must match the check in onActivityResult, or new filters are never
	    	// applied.
	    	startActivityForResult(i, Helper.ActivityType.APPLICATION_SET_FILTERS);
		}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	// Only a confirmed filter result rebuilds the table. Every other result, including the
    	// details screen's, goes to super.
    	if (requestCode == Helper.ActivityType.APPLICATION_SET_FILTERS && resultCode == RESULT_OK) { 
    		// Filters come back as an int array under the same "filters" key that actionPressed
    		// sent out.
    		data.setFilters(intent.getExtras().getIntArray("filters"));
    		// The data is rebuilt before refreshList so that the table redraws with the newly
    		// filtered values.
    		data.populateData();
    		
    		//Refresh Table
    		table.refreshList();
        }
    	else super.onActivityResult(requestCode, resultCode, intent);
    }
}
