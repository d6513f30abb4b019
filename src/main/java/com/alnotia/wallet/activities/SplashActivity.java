package com.alnotia.wallet.activities;

import android.content.Intent;
import android.os.Bundle;

import com.alnotia.wallet.R;
import com.alnotia.wallet.util.BHNStorage;

/**
 * Splash screen for the GoWallet app.
 *
 */
public class SplashActivity extends BaseActivity {

	/** times the display of the splash screen while it is shown */
	private Thread splashTread;

	@Override
	protected void loadFeedbackListeners() {
	}

	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);
	}

    @Override
    protected void onResume() {
        super.onResume();

        // starts a separate thread to time the display of the
        // splash screen
        splashTread = new Thread(splashRunnable);
        splashTread.start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // a splash left before its time opens no screen; resuming starts a new timer
        splashTread.interrupt();
    }

	@Override
	protected void onGWStart() {
	}

	@Override
	protected void onGWStop() {
	}

	/**
	 * Determines Intent to kick off depending on whether or not the user is logged in
	 */
	private void close() {
		Intent i = null;
		if (isLoggedIn()) {
			i = new Intent(this, WalletActivity.class);
		}
		else {
			// Logged-out users get their stored account data cleared before the welcome screen
			// opens.
			BHNStorage.clearAccountData(this);
			i = new Intent(this, WelcomeActivity.class);
		}
		startActivity(i);
		// the splash is not shown again when the user comes back from the next screen
		finish();
	}

	Runnable splashRunnable = new Runnable() {

		// The splash is shown for 3000 ms (3 s). An interrupt skips close() entirely.
		private static final long SPLASH_DELAY = 3000;

		@Override
		public void run() {

			try {
				Thread.sleep(SPLASH_DELAY);
				close();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

	};


}
