/*
 * Dialog-style activity that shows power, energy and misc toggles, pre-checks the ones whose codes
 * arrive in the "filters" int array, and on apply returns the codes of the checked toggles.
 * onCreate loads that array (from saved state if present, else from the launching intent) before
 * setupView, which needs it non-null to set the toggles and wire the buttons. The apply button
 * sets RESULT_OK with the new array; tapping either outer frame calls finish() without calling
 * setResult.
 */
package com.meldanix.android.modal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.meldanix.android.R;
import com.meldanix.android.model.TableData;

/**
 * Lets the user toggle the power, energy and misc filter codes of TableData, and hands the
 * chosen codes back as the "filters" result.
 */
public class FiltersModal extends Activity  {

	/**
	 * Codes received at start; only saved state or the intent sets it, so toggle changes are never
	 * written back here.
	 */
	private int[] filters;
	private ToggleButton powerToggle, energyToggle, miscToggle;
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// With a null array the key is left out, and onRestoreInstanceState then reads null back.
		if (this.filters != null)
			outState.putIntArray("filters", this.filters);
		
	    super.onSaveInstanceState(outState);          
	}
	
	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
	    super.onRestoreInstanceState(savedInstanceState);
	    
	    if (savedInstanceState != null)
	    	this.filters = savedInstanceState.getIntArray("filters");
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.filters);
		
		// Saved state wins over the intent; the launching intent must carry extras with an int
		// array under "filters", since setupView reads its length.
		if (savedInstanceState != null)
        	this.filters = savedInstanceState.getIntArray("filters");
		else
			this.filters = getIntent().getExtras().getIntArray("filters");
		
        setupView();
	}
	
	
	private void setupView() {
		this.powerToggle = (ToggleButton)findViewById(R.id.filter_power);
		this.energyToggle = (ToggleButton)findViewById(R.id.filter_energy);
		this.miscToggle = (ToggleButton)findViewById(R.id.filter_misc);
		
		int filtersLength = this.filters.length;
		for (int i = 0; i < filtersLength; i++)
		{
			// Codes matching none of the three constants are skipped, and duplicates just check
			// the same toggle again; e.g. {FILTER_MISC} checks only misc, leaving the other two as
			// the layout defines them.
			switch(this.filters[i])
			{
				case TableData.FILTER_POWER:
				{
					this.powerToggle.setChecked(true);
					break;
				}
				case TableData.FILTER_ENERGY:
				{
					this.energyToggle.setChecked(true);
					break;
				}
				case TableData.FILTER_MISC:
				{
					this.miscToggle.setChecked(true);
					break;
				}
			}
		}
        
        ImageButton applyButton = (ImageButton)findViewById(R.id.button_apply);
        applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FiltersModal.this.applyClicked();
			}
        });
        
        FrameLayout outer1 = (FrameLayout)findViewById(R.id.outer1);
        outer1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FiltersModal.this.finish();
			}
        });
        
        FrameLayout outer2 = (FrameLayout)findViewById(R.id.outer2);
        outer2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FiltersModal.this.finish();
			}
        });
	}
	
	private void applyClicked() {
		// The first pass counts the checked toggles so the array is sized exactly. Codes follow
		// power, energy, misc order, so power plus misc gives {FILTER_POWER, FILTER_MISC}; none
		// checked still returns an empty array with RESULT_OK.
		int size = 0;
		if (this.powerToggle.isChecked())
			size++;
		if (this.energyToggle.isChecked())
			size++;
		if (this.miscToggle.isChecked())
			size++;
		
		int[] selectedFilters = new int[size];
		
		int index = 0;
		if (this.powerToggle.isChecked())
		{
			selectedFilters[index] = TableData.FILTER_POWER;
			index++;
		}
		if (this.energyToggle.isChecked())
		{
			selectedFilters[index] = TableData.FILTER_ENERGY;
			index++;
		}
		if (this.miscToggle.isChecked())
		{
			selectedFilters[index] = TableData.FILTER_MISC;
			index++;
		}
		
		Intent resultIntent = new Intent();
		
		Bundle data = new Bundle();
        data.putIntArray("filters", selectedFilters);
		resultIntent.putExtras(data); 
		setResult(RESULT_OK, resultIntent);
		
		finish();
	}
}
