/*
 * Plain activity base that creates a QARHelper in onCreate and registers itself with it as an
 * ordinary activity. It forwards the QARHelper.activity action bar calls to that helper, and
 * subclasses override actionPressed to handle presses.
 */
package com.meldanix.android.helper;

import android.os.Bundle;

import com.zenvolio.library.android.Helper.Helper;
import com.zenvolio.library.android.Helper.HelperActivity;
import com.zenvolio.library.android.Util;

public class QARHelperActivity extends HelperActivity implements QARHelper.activity {

	@Override
	public QARHelper getHelper () {
		return (QARHelper) helper;
	}

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		
		// The helper is created after super.onCreate returns, so until this line runs getHelper
		// returns the field's earlier value.
		helper = new QARHelper(); 
		((QARHelper)helper).setActivity(this);
		((QARHelper)helper).setActivityType(Helper.ACTIVITY_TYPE_ACTIVITY);
	}

	@Override
	public void helperSetupActions() {
		helper.setupActions();
	}
	
	@Override
	public void helperSetupActions(QARHelper.Action[] actions) {
		((QARHelper)helper).setupActions(actions);
	}

	@Override
	public void helperDisplayActions(QARHelper.Action[] actions) {
		((QARHelper)helper).displayActions(actions);
	}

	@Override
	public boolean helperUpdateCompareNow(int selectedAmount) {
		return ((QARHelper)helper).updateCompareNow(selectedAmount);
	}

	/**
	 * Default handling only logs the call. Subclasses override it to react to the pressed action.
	 */
	@Override
	public void actionPressed(QARHelper.Action action) {
		Util.l(Util.Type.i, "Helper", "public void actionPressed(int) called");
	}
}
