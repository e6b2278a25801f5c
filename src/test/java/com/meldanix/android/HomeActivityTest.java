package com.meldanix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	static ServiceStub service;

	@BeforeClass public static void startService() throws Exception { service = new ServiceStub(); }
	@AfterClass public static void stopService() { service.stop(); }

	static HomeActivity launch() {
		final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		final ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launcher).setup();
		final HomeActivity home = controller.get();
		ServiceStub.settle(() -> home.findViewById(R.id.tabbar) != null);
		return home;
	}

	@Test
	public void startRegistersAndShowsTheScanTab() {
		final HomeActivity home = launch();
		assertEquals(1, service.received("GET createmember").size());
		assertFalse(home.getPreferences(0).getString("member_id", "").isEmpty());
		assertEquals(View.VISIBLE, home.findViewById(R.id.view_scan).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.action_login).getVisibility());
	}
}
