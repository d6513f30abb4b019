/*
 * Shows a maintenance notice built from the two timestamps in ConfigController, formatted as clock
 * times, and closes itself when a local broadcast with the action in closeActivityBroadcastName
 * arrives. The receiver is registered in onResume and unregistered in onPause, so the close
 * request is only heard while the screen is in the foreground. refreshUI re-runs the same text
 * load.
 */
package com.alnotia.wallet.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.widget.TextView;

import com.alnotia.wallet.R;
import com.alnotia.wallet.util.ConfigController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MaintenanceActivity extends Activity {
	/**
	 * Public and static so a sender can build the matching Intent action for the receiver
	 * registered in onResume.
	 */
	public static String closeActivityBroadcastName="closeActivity";

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Any broadcast matching the filter finishes the screen; the intent's contents are not
			// read.
			finish();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintenance);
		loadMaintenanceUI();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.maintenance, menu);
		return true;
	}

	private void loadMaintenanceUI(){
		TextView tvMaintenance = (TextView)findViewById(R.id.maintenanceText);

		// Input such as "...T22:30:00.000+0000" carries its own offset; output uses a 12-hour
		// clock in the device zone, so in UTC with an English locale that value renders as "10:30
		// PM".
		SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		SimpleDateFormat myFormat = new SimpleDateFormat("hh:mm a");

		try {
			Date fromDate = fromFormat.parse(ConfigController.maintenanceBegin);
			Date toDate = fromFormat.parse(ConfigController.maintenanceEnd);
			tvMaintenance.setText("We are currently performing a scheduled maintenance between " + myFormat.format(fromDate) +
					" and " + myFormat.format(toDate) + ".");
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}
	public void refreshUI(){
		loadMaintenanceUI();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(closeActivityBroadcastName));
	}
}
