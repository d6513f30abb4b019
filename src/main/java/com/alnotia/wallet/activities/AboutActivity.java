/*
 * Builds a bound view model with the app name and a formatted version line and binds it to the
 * about layout with an up arrow. It makes no API calls, so there are no feedback listeners to
 * load.
 */
package com.alnotia.wallet.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alnotia.wallet.R;

import gueei.binding.observables.StringObservable;

/**
 * Plain screen with the application's name and version, opened from the wallet menu.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAndBindRootView(R.layout.about, new AboutViewModel());
		getActionBarHelper().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void loadFeedbackListeners() {
	}

	private class AboutViewModel {

		public StringObservable appName = new StringObservable(getString(R.string.app_name));
		public StringObservable version = new StringObservable();

		public AboutViewModel() {
			try {
				// If the package lookup fails, the version observable stays empty and the screen
				// still opens with only the name.
				version.set(getString(R.string.about_version,
						getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
