package com.alnotia.wallet;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallFactory;
import com.alnotia.wallet.api.core.ApiCallManager;
import com.alnotia.wallet.api.core.ApiCallService;
import com.alnotia.wallet.api.gson.client.Version;
import com.alnotia.wallet.api.gson.person.ServerConfig;
import com.alnotia.wallet.api.gson.security.LoginAccount;
import com.alnotia.wallet.api.rest.BHNApiCallFactory;
import com.alnotia.wallet.api.rest.security.gowallet.GetLoginAccount;
import com.alnotia.wallet.util.BHNStorage;
import com.alnotia.wallet.util.ConfigController;
import com.alnotia.wallet.util.cache.BitmapLRUCache;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import gueei.binding.Binder;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Application object: counts the started screens, runs the start-up checks each time the app
 * comes to the foreground and hands their results to the screen in front.
 */
public class GoWalletApplication extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	private static final String TRACKING_ID = "YOUR_TRACKING_ID";

	private GoWalletEventListener eventListener;
	private int startedActivities = 0;
	private boolean updatingProductLines = false;
	private final HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		Binder.init(this);
		// sizeOf counts bytes / 8, so this holds an eighth of the heap.
		BitmapLRUCache.init((int) (Runtime.getRuntime().maxMemory() / 8 / 8));
	}

	public void setGoWalletEventListener(GoWalletEventListener listener) {
		eventListener = listener;
	}

	/**
	 * The next screen starts before the last one stops, so only the current listener is cleared.
	 */
	public void removeGoWalletEventListener(GoWalletEventListener listener) {
		if (eventListener == listener) {
			eventListener = null;
		}
	}

	public void activityStarted() {
		startedActivities++;
		if (startedActivities == 1) {
			runForegroundChecks();
		}
	}

	public void activityStoped() {
		if (startedActivities > 0) {
			startedActivities--;
		}
		if (startedActivities == 0) {
			BHNStorage.updateLastUseTime(this);
		}
	}

	public ApiCallFactory getApiCallFactory() {
		return BHNApiCallFactory.getFactory();
	}

	public synchronized Tracker getTracker(TrackerName trackerName) {
		Tracker tracker = trackers.get(trackerName);
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
			trackers.put(trackerName, tracker);
		}
		return tracker;
	}

	/**
	 * Called from the service's worker thread after each bag call; the catalogue update is started
	 * from the main thread, one at a time.
	 */
	public void updateProductLines() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (updatingProductLines) {
					return;
				}
				updatingProductLines = true;
				String lastUpdate = BHNStorage.getProductLinesLastUpdateTime(GoWalletApplication.this);
				execute(getApiCallFactory().getUpdateProductLineCacheCall(lastUpdate), new BackgroundFeedback() {
					@Override
					protected void onFinished(Serializable result) {
						updatingProductLines = false;
					}
				});
			}
		});
	}

	/**
	 * The password-change check runs while the last use time still holds the previous visit; it is
	 * refreshed only when the app goes to the background.
	 */
	private void runForegroundChecks() {
		ApiCallFactory factory = getApiCallFactory();
		execute(factory.getClientVersionCall(getVersionName()), new BackgroundFeedback() {
			@Override
			protected void onFinished(Serializable result) {
				if (result != null && eventListener != null) {
					eventListener.handleVersionCheck((Version) result);
				}
			}
		});
		execute(factory.getServerConfigDetailsCall(), new BackgroundFeedback() {
			@Override
			protected void onFinished(Serializable result) {
				if (result != null) {
					ConfigController.parseAttributesFromConfig(GoWalletApplication.this, (ServerConfig) result);
					if (eventListener != null) {
						eventListener.handleMaintenanceModeActivated();
						eventListener.checkForExchangeEnabled();
					}
				}
			}
		});
		if (BHNStorage.getUserToken(this) != null) {
			String personId = BHNStorage.getPersonId(this);
			execute(new GetLoginAccount(personId, BHNStorage.getLoginId(this)), new BackgroundFeedback() {
				@Override
				protected void onFinished(Serializable result) {
					if (result != null && eventListener != null) {
						eventListener.handlePasswordChangeDate((LoginAccount) result);
					}
				}
			});
			execute(factory.getUpdatePersonWithLastAccessCall(personId), new BackgroundFeedback() {
				@Override
				protected void onFinished(Serializable result) {
				}
			});
		}
	}

	private String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	private void execute(ApiCall<?> call, BackgroundFeedback feedback) {
		ApiCallManager.getManager().execute(this, call, feedback, true);
	}

	/**
	 * Feedback of a background call: acks the call when it ends and gives its result entity (null
	 * on error or when the response had none).
	 */
	private abstract class BackgroundFeedback implements ApiCallManager.OnApiCallFeedbackListener {
		private int callId;

		@Override
		public void setCallId(int callId) {
			this.callId = callId;
		}

		@Override
		public void onApiCallFeedback(int status, Bundle data) {
			if (status == ApiCallService.STATUS_SUCCESS || status == ApiCallService.STATUS_ERROR) {
				ApiCallManager.getManager().ackCall(callId);
				Serializable result = null;
				if (status == ApiCallService.STATUS_SUCCESS) {
					result = data.getSerializable(ApiCallService.EXTRA_RESULT_ENTITY);
				}
				onFinished(result);
			}
		}

		protected abstract void onFinished(Serializable result);
	}
}
