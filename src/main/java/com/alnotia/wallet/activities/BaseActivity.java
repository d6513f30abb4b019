/*
 * Supplies the shared behaviour of the app's screens: action-bar delegation, toast and dialog
 * messages, a loading dialog, login checks, logout, navigation and analytics events. Running API
 * calls are tracked by a string key. loadFeedbackListeners fills apiFeedbackListeners, and
 * SimpleApiCallFeedback.setCallId records each call id in apiCallsIds. Those ids go into the
 * saved-state bundle, come back in onCreate and are reattached to their listeners in
 * onAttachedToWindow, so results still arrive after the activity is recreated. A finished call is
 * acknowledged, which drops its id, before its handler dismisses the loading dialog and reports
 * success or a mapped error. onStart and onStop register and unregister the activity with the
 * application as its event listener.
 */
package com.alnotia.wallet.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alnotia.wallet.GoWalletApplication;
import com.alnotia.wallet.GoWalletEventListener;
import com.alnotia.wallet.R;
import com.alnotia.wallet.api.core.ApiCallFactory;
import com.alnotia.wallet.api.core.ApiCallManager;
import com.alnotia.wallet.api.core.ApiCallService;
import com.alnotia.wallet.api.gson.ErrorResponse;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.gson.client.Version;
import com.alnotia.wallet.api.gson.security.LoginAccount;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.ui.actionbar.ActionBarHelper;
import com.alnotia.wallet.ui.widgets.BHNToast;
import com.alnotia.wallet.util.BHNStorage;
import com.alnotia.wallet.util.ConfigController;
import com.facebook.android.Facebook;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import gueei.binding.app.BindingActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ProgressDialog;

/**
 * Subclasses must implement loadFeedbackListeners. Each lifecycle override here calls super, so a
 * subclass overriding these methods has to call super as well, or call tracking and listener
 * registration stop working.
 */
public abstract class BaseActivity extends BindingActivity implements GoWalletEventListener {
	
	private final static String TAG = BaseActivity.class.getSimpleName();
	
	public final static int SESSION_TIME_IN_SECONDS = 60 * 15;
	// 14 days
	private static long LAST_USE_EXPIRITY_TIME = 14 * 24 * 60 * 60 * 1000L;
	
	public static final String ACTIVITY_FOR_RESULT = "ACTIVITY_FOR_RESULT";
	/**
	 * Key under which a pending Intent travels inside another Intent, as createPin does. The
	 * PIN-blocked error path reads a Parcelable from the call's feedback bundle under the same
	 * key.
	 */
	public static final String INTENT_COMMAND = "INTENT_COMMAND";
	public static final String EXTRA_CARD = "EXTRA_CARD";
	public static final String VALID_GW_PIN = "VALID_GW_PIN";
	public static final String QUOTE_ERROR_CODE = "QUOTE_ERROR_CODE";
	public static final int REQUEST_REEDEM_CARD = 1;

	protected static final String EXTRA_PRODUCT_LINE = "EXTRA_PRODUCT_LINE";
	protected static final String EXTRA_PRODUCT_LINE_SUMMARY = "EXTRA_PRODUCT_LINE_SUMMARY";
	protected static final String EXTRA_EMAIL = "EXTRA_EMAIL";
	protected static final String FROM_ACTIVITY = "fromActivity";
	
	public static final String ANALYTICS_ACTION_EXCHANGE_SCREEN_GETQUOTE 									= "Tapped Get Quote Button";
	protected static final String ANALYTICS_ACTION_EXCHANGE_SCREEN_LEARNMORE								= "Tapped View Supported Brands";
	public static final String ANALYTICS_ACTION_EXCHANGE_LEARN_MORE_BUTTON_TAPPED							= "Learn More Button Tapped";
	protected static final String ANALYTICS_ACTION_EXCHANGE_SCREEN_HOME									= "Exchange Screen Home";
	protected static final String ANALYTICS_ACTION_TAPPED_SUBMIT_REQUEST_BUTTON							= "Tapped Submit Exchange Request Button";
	protected static final String ANALYTICS_ACTION_EXCHANGE_NOW_BUTTON_TAPPED							= "Exchange Now Button Tapped";
	protected static final String ANALYTICS_ACTION_EXCHANGE_CONFIRMATION_HOME_SCREEN					= "Exchange Confirmation Home Screen";
	
	protected static final String ANALYTICS_CATEGORY_MOBILE_EXCHANGE_SCREEN_INTERACTIONS		= "Exchange Screen Home";
	protected static final String ANALYTICS_CATEGORY_MOBILE_EXCHANGE_LEARNMORE_SCREEN_INTERACTIONS		= "Exchange Learn More";
	protected static final String ANALYTICS_CATEGORY_EXCHANGE_CONFIRMATION_SCREEN							= "Exchange Confirmation Screen Interactions";
	public static final String ANALYTICS_CATEGORY_MOBILE_EXCHANGEABLE_CARD_SCREEN_INTERACTIONS			= "Exchangeable Card Screen Interactions";
	public static final String ANALYTICS_CATEGORY_MOBILE_EXCHANGE_NO_ELIGIBLE_CARD_SCREEN				= "Exchange No Eligible Cards Screen";
	protected static final String ADD_CARD_BALANCE_STATUS_CATEGORY									= "Add card balance status";
	protected static final String UPDATE_CARD_BALANCE_STATUS_CATEGORY								= "Update card balance status";
	
	/**
	 * Built from this activity when the field is initialised, before onCreate, so every delegating
	 * method below can use it without a null check.
	 */
	private final ActionBarHelper mActionBarHelper = ActionBarHelper.createInstance(this);
	
	/**
	 * Created in onCreate. onBackPressed reads it without a null check, while the showMessage
	 * variants swallow any exception it raises.
	 */
	private BHNToast bhnToast;
	
	/**
	 * Single loading dialog that showLoadingDialog reuses while it is showing. The reference is
	 * kept after dismissal and replaced on the next show.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Feedback listener for each API call key, filled by loadFeedbackListeners. onCreate restores
	 * saved ids only for keys present here.
	 */
	protected Map< String, ApiCallManager.OnApiCallFeedbackListener > apiFeedbackListeners = new HashMap<String, ApiCallManager.OnApiCallFeedbackListener>();
	/**
	 * Call id for each key whose call is still waiting to be acknowledged. Entries are added by
	 * setCallId and removed by ack, and whatever remains is saved with the instance state.
	 */
	protected Map< String, Integer > apiCallsIds = new HashMap<String, Integer>();
	protected String activityName = "";
	
	/**
	 * 86,400,000 ms, the minimum gap between two non-forced version notices in handleVersionCheck.
	 */
	private static final long DAY_IN_MILLIS = 24 * 60 * 60 * 1000l;
	/**
	 * Shared by showMessageWithTitle, showMessageAndCallPhone and showMessageWithHeaderGoToWallet,
	 * so none of them opens a second dialog while one of theirs is still showing. The other dialog
	 * helpers use local dialogs and are not limited by it.
	 */
	private Dialog alertDialog;
	
	protected static final int NO_ACTION 									= 0;
	
	/**
	 * Runs in onCreate before saved call ids are read, because the restore loop walks this map's
	 * keys. A key added later is not restored.
	 */
	protected abstract void loadFeedbackListeners();

	/**
	 * Returns the {@link ActionBarHelper} for this Activity.
	 *
	 * @return an {@link ActionBarHelper}
	 */
	protected ActionBarHelper getActionBarHelper() {
		return mActionBarHelper;
	}

	/**
	 * Returns a {@link MenuInflater} for use when inflating menus,
	 * as provided by the {@link ActionBarHelper}.
	 */
	@Override
	public MenuInflater getMenuInflater() {
		return mActionBarHelper.getMenuInflater(super.getMenuInflater());
	}

	/**
	 * Subclasses return false to skip the helper's onCreate and onPostCreate. The menu and title
	 * callbacks still go through the helper either way.
	 */
	protected boolean useActionBar() {
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (useActionBar()) {
			mActionBarHelper.onCreate(savedInstanceState);
		}
		// Must come before the restore loop below, which only looks at keys this call put into
		// apiFeedbackListeners.
		loadFeedbackListeners();
		
		if (savedInstanceState != null) {
			for (String key : this.apiFeedbackListeners.keySet()) {
				// A missing key yields INVALID_CALL_ID, so only calls that were actually saved are
				// put back. A key with no saved entry is skipped.
				Integer callId = savedInstanceState.getInt(key, ApiCallManager.INVALID_CALL_ID);
				if (callId.intValue() != ApiCallManager.INVALID_CALL_ID) {
					this.apiCallsIds.put(key, callId);
				}
			}
		}
		
		bhnToast = new BHNToast(this);
	}
	
	@Override
	public void onAttachedToWindow () {
		super.onAttachedToWindow();
		// Reattaches each tracked call to the listener with the same key, so feedback from a call
		// that ran across recreation reaches this instance.
		for (String key : this.apiCallsIds.keySet()) {
			Integer callId = this.apiCallsIds.get(key);
			if (callId != null && callId.intValue() != ApiCallManager.INVALID_CALL_ID) {
				ApiCallManager.OnApiCallFeedbackListener feedbackListener = this.apiFeedbackListeners.get(key);
				ApiCallManager.getManager().reattachFeedbackListener(callId, feedbackListener);
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Each entry is stored as an int under its own key, the format onCreate reads back with
		// getInt.
		for (String key : this.apiCallsIds.keySet()) {
			int callId = this.apiCallsIds.get(key).intValue();
			savedInstanceState.putInt(key, callId);
		}
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		this.onGWStart();
	}
	
	/**
	 * Registers this activity as the application's event listener and reports that an activity
	 * started. onGWStop undoes both.
	 */
	protected void onGWStart() {
		GoWalletApplication app = (GoWalletApplication)getApplication();
		app.setGoWalletEventListener(this);
		app.activityStarted();
	}
	
	/**
	 * Shows the session-expired toast and logs out on dismiss only when both checks on the account
	 * details hold. Either check alone leaves the session untouched.
	 */
	public void handlePasswordChangeDate(LoginAccount loginAccount) {
		if (loginAccount.details.passwordHasChangedOnOtherApp()
				&& loginAccount.details.passwordHasChangedSinceLogin(this)) {
			showMessageAndLogout(R.string.session_expired_message);
		}
	}
	
	public void handleVersionCheck(Version version) {
		// A null version or a null notification code does nothing.
		if (version != null && version.notificationCode != null) {
			long now = System.currentTimeMillis();
			long lastNotification = BHNStorage.getVersionNotificationTime(this);
			
			switch (version.notificationCode) {
			case PROMPT_FOR_UPDATE:
				// Example: a notice stored 10 hours ago gives lastNotification + 86,400,000 > now,
				// so the prompt is skipped. Once 24 hours have passed it shows and the time is
				// stored again.
				if (lastNotification + DAY_IN_MILLIS < now) {
					upgradeDialog(version.notificationDescription, false);
					BHNStorage.storeVersionNotificationTime(this, now);
				}
				break;
			// A forced update neither checks nor updates the stored time, so it shows on every
			// check, and its dialog has no Cancel button.
			case FORCE_UPDATE:
				upgradeDialog(version.notificationDescription, true);
				break;
			case INFORMATON_NOTIFICATION:
				// Shares the stored time with PROMPT_FOR_UPDATE, so showing either one holds back
				// the other for a day.
				if (lastNotification + DAY_IN_MILLIS < now) {
					showMessage(version.notificationDescription);
					BHNStorage.storeVersionNotificationTime(this, now);
				}
				break;
			default:
			}
		}
	}
	
	public void handleMaintenanceModeActivated() {
		
		// Any open MaintenanceActivity listening for this local broadcast closes first. A fresh
		// one starts only if maintenance mode is still on, so this call also clears that screen
		// once maintenance has ended.
		Intent intent = new Intent(MaintenanceActivity.closeActivityBroadcastName);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		
		if (ConfigController.isInMaintenanceMode()) {
			Intent maint = new Intent(this, MaintenanceActivity.class);
			this.startActivity(maint);
		}
	}
	
	@Override
	public void checkForExchangeEnabled() {
	}
	
	private void upgradeDialog(String notificationDescription, boolean force) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(notificationDescription);
		if (!force) {
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Hide
							dialog.dismiss();
						}
					});
		}
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opens the Play Store page for this package through the market: scheme.
						// It falls back to the web address when no app handles that scheme.
						String appName = getApplicationInfo().packageName;
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + appName));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} catch (ActivityNotFoundException i) {
							Intent intent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id="
											+ appName));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}
				});

		Dialog upgradeAlertDialog = builder.create();
		upgradeAlertDialog.show();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		this.onGWStop();
	}
	
	/**
	 * Removes the registration made in onGWStart and reports the stop. A subclass override that
	 * skips super leaves the activity registered after onStop.
	 */
	protected void onGWStop() {
		GoWalletApplication app = (GoWalletApplication)getApplication();
		app.removeGoWalletEventListener(this);
		app.activityStoped();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a loading dialog that is still visible, so it is not left attached to the window
		// of a destroyed activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}
	
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (useActionBar()) {
			mActionBarHelper.onPostCreate(savedInstanceState);
		}
	}
	
	/**
	 * Tells the call manager that the result for this key has been consumed and forgets the id, so
	 * it is neither saved nor reattached again. Unknown keys are ignored.
	 */
	protected void ack(String callKey) {
		if (this.apiCallsIds.containsKey(callKey)) {
			ApiCallManager.getManager().ackCall(this.apiCallsIds.get(callKey));
			this.apiCallsIds.remove(callKey);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu creation always goes to the helper, even when useActionBar returns false.
		return mActionBarHelper.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		mActionBarHelper.onTitleChanged(title, color);
		super.onTitleChanged(title, color);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The framework result is discarded, and the helper's answer decides whether the menu is
		// shown.
		super.onPrepareOptionsMenu(menu);
		return mActionBarHelper.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// The home item returns to the wallet when isLoggedIn holds and to the welcome screen
		// otherwise. CLEAR_TOP removes any activities above the target if it is already in the
		// back stack.
		if (item.getItemId() == android.R.id.home) {
			Intent intent = new Intent(this, isLoggedIn() ? WalletActivity.class : WelcomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);	
		}
		
		return handled;
	}
	
	@Override
	public void onBackPressed() {
		// A visible toast takes the first back press. The next press goes to onGWBackPressed,
		// which subclasses can override to change back navigation.
		if(bhnToast.isShowing()) {
			bhnToast.dismiss();
		} else {
			this.onGWBackPressed();
		}
	}
	
	protected void onGWBackPressed() {
		super.onBackPressed();
	}
	
	protected ApiCallFactory getApiCallFactory() {
		return ((GoWalletApplication)getApplication()).getApiCallFactory();
	}
	
	protected void showUnhandledError() {
		showMessage(R.string.unhandled_error_message);
	}
	
	protected void showFacebookError(String message) {
		showMessage(message);
	}
	
	protected void showNetworkError() {
		showMessage(R.string.network_error_message);
	}
	
	protected void showNetworkErrorAndClose() {
		showMessageAndClose(R.string.network_error_message);
	}
	
	public void notImplementedYet() {
		Toast.makeText(this, "Not implemented yet", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The activity finishes when the toast is dismissed. If another toast is already up,
	 * showMessage drops this one and nothing finishes.
	 */
	protected void showMessageAndClose(int messageResId) {
		PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				BaseActivity.this.finish();
			}
		};
		showMessage(messageResId, onDismissListener);
	}
	
	protected void showMessageAndClose(String message) {
		PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				BaseActivity.this.finish();
			}
		};
		showMessage(message, onDismissListener);
	}
	
	/**
	 * Returns to WalletActivity with CLEAR_TOP once the toast is dismissed, without finishing this
	 * activity directly.
	 */
	protected void showMessageAndGoToWallet(int messageResId) {
		PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Intent i = new Intent(BaseActivity.this, WalletActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				BaseActivity.this.startActivity(i);
			}
		};
		showMessage(messageResId, onDismissListener);
	}
	
	protected void showMessageAndGoToWallet(String message) {
		PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Intent i = new Intent(BaseActivity.this, WalletActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				BaseActivity.this.startActivity(i);
			}
		};
		showMessage(message, onDismissListener);
	}
	
	/**
	 * Logs out to the welcome screen after the toast closes, and logOut also finishes this
	 * activity.
	 */
	protected void showMessageAndLogout(int messageResId) {
		PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				BaseActivity.this.logOut(new Intent(BaseActivity.this, WelcomeActivity.class));
			}
		};
		showMessage(messageResId, onDismissListener);
	}
	
	/**
	 * Each showMessage variant shows nothing while a toast is already visible, so the first
	 * message wins. Any exception from the toast is caught and ignored.
	 */
	protected void showMessage(String message) {
		try {
			if(!this.bhnToast.isShowing()) {
				this.bhnToast.show(message, null);
			}
		} catch (Exception e) {
		}
	}
	
	protected void showMessage(int messageResId) {
		try {
			if(!this.bhnToast.isShowing()) {
				this.bhnToast.show(messageResId, null);
			}
		} catch (Exception e) {
		}
	}
	
	protected void showMessage(int messageResId, PopupWindow.OnDismissListener onDismissListener) {
		try {
			if(!this.bhnToast.isShowing()) {
				this.bhnToast.show(messageResId, onDismissListener);
			}
		} catch (Exception e) {
		}
	}
	
	protected void showMessage(String message, PopupWindow.OnDismissListener onDismissListener) {
		try {
			if(!this.bhnToast.isShowing()) {
				this.bhnToast.show(message, onDismissListener);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Cancel only dismisses the dialog, while the caller's listener runs on OK.
	 */
	protected void showYesNoDialog(String message, DialogInterface.OnClickListener positiveListener) {	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.ok, positiveListener);
		builder.create().show();
	}
	
	public void showMessageWithTitle(String message, String title, DialogInterface.OnDismissListener onDismissListener) {
	
		// Skipped entirely while the shared alertDialog is showing, so the new message and its
		// dismiss listener are dropped.
		if (alertDialog == null || !alertDialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage(message);
			builder.setNegativeButton(R.string.close,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			alertDialog = builder.create();
			if (title != null) {
				alertDialog.setTitle(title);
			}
			// The caller's listener runs on any dismissal, including the Close button.
			alertDialog.setOnDismissListener(onDismissListener);
			try {
				alertDialog.show();
			} catch (Exception ex) {
			}
			
		}

	}
	
	public void showMessageWithTitle(String message,
			String title, int buttonTitleResId,
			DialogInterface.OnClickListener buttonListener) {
		if (alertDialog == null || !alertDialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage(message);
			// -1 selects the default Close label. For example, passing -1 gives a Close positive
			// button beside Cancel.
			buttonTitleResId = (buttonTitleResId == -1 ? R.string.close : buttonTitleResId);
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setPositiveButton(buttonTitleResId, buttonListener);
			alertDialog = builder.create();
			if (title != null) {
				alertDialog.setTitle(title);
			}
			alertDialog.show();
		}

	}
	
	public void showMessageAndCallPhone(String message, final String phonenumber,
			String title, DialogInterface.OnDismissListener onDismissListener) {
	
		if (alertDialog == null || !alertDialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage(message);
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setPositiveButton(R.string.call,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The trimmed number becomes a tel: URI for ACTION_CALL. That action
							// places the call directly instead of opening the dialer, and it needs
							// the CALL_PHONE permission.
							String uri = "tel:" + phonenumber.trim();
							Intent intent = new Intent(Intent.ACTION_CALL);
							intent.setData(Uri.parse(uri));
							startActivity(intent);
						}
					});
			alertDialog = builder.create();
			if (title != null) {
				alertDialog.setTitle(title);
			}
			alertDialog.setOnDismissListener(onDismissListener);
			try {
				alertDialog.show();
			} catch (Exception ex) {
			}

		}
	}

	public void showMessageWithHeaderGoToWallet(String message, String title,
			DialogInterface.OnDismissListener onDismissListener) {
		if (alertDialog == null || !alertDialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message);
			// The only button dismisses first, which fires the caller's dismiss listener. Then
			// goToWallet starts WalletActivity and finishes this activity.
			builder.setPositiveButton(R.string.Return_to_Wallet, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					goToWallet();
				}
			});

			alertDialog = builder.create();
			if (title != null) {
				alertDialog.setTitle(title);
			}
			alertDialog.setOnDismissListener(onDismissListener);

			try {
				alertDialog.show();
			} catch (Exception ex) {
			}
		}
	}
	
	public void showBalanceInquirySystemErrorMessage(String message,
			DialogInterface.OnDismissListener onDismissListener) {
		
			// Uses a local dialog rather than the shared field, so it shows even while another
			// alert is up and can stack on top of it.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage(message);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			Dialog alertDialog = builder.create();
			alertDialog.setOnDismissListener(onDismissListener);
			alertDialog.show();

	}
	
	public void showMessageAndVisitSite(String message, final String URL,
			DialogInterface.OnDismissListener onDismissListener) {
		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage(message);
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			// The URL is opened with ACTION_VIEW. The shared alertDialog guard does not apply
			// here.
			builder.setPositiveButton(R.string.button_visit_mygift,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent myGiftView = new Intent(Intent.ACTION_VIEW);
							myGiftView.setData(Uri.parse(URL));
							startActivity(myGiftView);
						}
					});
			Dialog alertDialog = builder.create();
			alertDialog.setOnDismissListener(onDismissListener);
			alertDialog.show();

	}
	
	public void showSendEmailDialog(String message,
			DialogInterface.OnDismissListener onDismissListener) {
		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage(message);
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setPositiveButton(R.string.sendemail,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(Intent.ACTION_SEND);
							// The message/rfc822 type limits the chooser to apps that handle
							// email.
							i.setType("message/rfc822");
							i.putExtra(
									Intent.EXTRA_EMAIL,
									new String[] { getString(R.string.customeremail) });
							i.putExtra(Intent.EXTRA_SUBJECT, "");
							// The body starts with HTML line breaks that Html.fromHtml converts,
							// leaving blank space above the signature text.
							i.putExtra(
									Intent.EXTRA_TEXT,
									Html.fromHtml("<br/><br/></br/></br/></br>"
											+ getString(R.string.sendfromAndroid)));

							// A missing handler is swallowed, so tapping the button then does
							// nothing visible.
							try {
								BaseActivity.this.startActivity(Intent.createChooser(i,
										"Send mail"));
							} catch (android.content.ActivityNotFoundException ex) {

							}
						}
					});
			Dialog alertDialog = builder.create();
			alertDialog.setOnDismissListener(onDismissListener);
			alertDialog.show();

	}
	
	protected void showLoadingDialog() {
		showLoadingDialog(R.string.loading_message);
	}
	
	protected void showLoadingDialog(int messageResId) {
		// A dialog that is already showing only gets its text changed, so repeated STARTING and
		// RUNNING feedback reuse one dialog. Otherwise a new dialog is created that neither
		// outside touches nor back can dismiss.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.setMessage(getString(messageResId));
		} else {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(messageResId));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	protected void dismissLoadingDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	protected void logOut(Intent i) {
		// Runs synchronously. Stored account data is cleared before the Facebook logout, whose
		// exceptions are ignored, so a failure there still leaves local data cleared. The target
		// is then started and this activity finishes.
		showLoadingDialog(R.string.wallet_login_out);
		
		BHNStorage.clearAccountData(this);
		
		Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		try {
			facebook.logout(this);
		}
		catch (Exception e) {
		}
		
		dismissLoadingDialog();
		
		startActivity(i);
		finish();
	}
	
	protected boolean isLoggedIn() {
		// Both conditions must hold: a token is stored and the last use falls inside the expiry
		// window. A last use 15 days back gives now - lastUse = 1,296,000,000 ms, which is not
		// below 1,209,600,000, so the user counts as logged out.
		long lastUse = BHNStorage.getLastUseTime(this);
		long now = System.currentTimeMillis();
		
		return LAST_USE_EXPIRITY_TIME > (now - lastUse) && BHNStorage.getUserToken(this) != null;
	}
	
	/**
	 * goToWallet, goToWelcome and goToExchange start their screen without extra flags and finish
	 * this one.
	 */
	protected void goToWallet() {
		Intent i = new Intent(this, WalletActivity.class);
		startActivity(i);
		finish();
	}

	protected void goToWelcome() {
		Intent i = new Intent(this, WelcomeActivity.class);
		startActivity(i);
		finish();
	}
	
	protected void goToExchange() {
		Intent i = new Intent(this, ExchangeHomeActivity.class);
		startActivity(i);
		finish();
	}
	
	/**
	 * Opens SetPinActivity with firstValidation set to true, the card under EXTRA_CARD and Intent
	 * i under INTENT_COMMAND.
	 */
	protected void createPin(Intent i, Card card) {
		Intent intent = new Intent(BaseActivity.this , SetPinActivity.class);
		
		intent.putExtra(BaseActivity.EXTRA_CARD, card);
		intent.putExtra("firstValidation", true);
		intent.putExtra(BaseActivity.INTENT_COMMAND, i);
		
		BaseActivity.this.startActivity(intent);
	}

	/**
	 * Same as the other overload without EXTRA_CARD, so SetPinActivity receives no card.
	 */
	protected void createPin(Intent i) {
		Intent intent = new Intent(BaseActivity.this , SetPinActivity.class);
		
		intent.putExtra("firstValidation", true);
		intent.putExtra(BaseActivity.INTENT_COMMAND, i);
		
		BaseActivity.this.startActivity(intent);
	}
	
	/**
	 * Every event has a category and an action. The label is attached only when it is non-null.
	 */
	protected void addGoogleAnalytics(String action, String category, String label) {
		Tracker tracker = ((GoWalletApplication)this.getApplication()).getTracker(GoWalletApplication.TrackerName.APP_TRACKER);
		if (label != null) {
			tracker.send(new HitBuilders.EventBuilder()
						.setCategory(category)
						.setAction(action)
						.setLabel(label)
						.build());
		}
		else {
			tracker.send(new HitBuilders.EventBuilder()
						.setCategory(category)
						.setAction(action)
						.build());
		}
	}
	// Default handling of API call feedback and error codes
	protected abstract class SimpleApiCallFeedback implements ApiCallManager.OnApiCallFeedbackListener {		
		/**
		 * STARTING and RUNNING show the loading dialog only for calls not run as a background
		 * service. ERROR and SUCCESS acknowledge the call first, so getCallId returns null inside
		 * onSuccess and onError. Other codes are ignored.
		 */
		@Override
		public void onApiCallFeedback(int feecbackCode, final Bundle bundle) {
			switch (feecbackCode) {
				case ApiCallService.STATUS_STARTING: // starting, not called on service
					if (!isApiCallBackgroundService()) {
						onStarting(bundle);
					}
					break;
				case ApiCallService.STATUS_RUNNING: // running, not called on service
					if (!isApiCallBackgroundService()) {
						onRunning(bundle);
					}
					break;
				case ApiCallService.STATUS_ERROR: // error
					this.ackCall();
					// An attached ErrorResponse routes to the two-argument onError, which does
					// nothing by default. Only when none is attached does the one-argument onError
					// dismiss the loading dialog and map the error code.
					Serializable obj = bundle.getSerializable(ApiCallService.EXTRA_ERROR_OBJECT);
					if (obj != null) {
						ErrorResponse response = (ErrorResponse)obj;
						onError(bundle, response);
						break;
					}
					onError(bundle);
					break;
				case ApiCallService.STATUS_SUCCESS: // success
					this.ackCall();
					onSuccess(bundle);
					break;
			}
		}
		
		/**
		 * Subclasses override this to change the text that onStarting and onRunning show.
		 */
		protected int getLoadingMessage() {
			return R.string.loading_message;
		}
		
		protected void onStarting(Bundle bundle) {
			showLoadingDialog(this.getLoadingMessage());
		}
		
		protected void onRunning(Bundle bundle) {
			showLoadingDialog(this.getLoadingMessage());
		}
		
		protected void onSuccess(Bundle bundle) {
			dismissLoadingDialog();
		}
		
		protected void onError(Bundle bundle) {
			dismissLoadingDialog();
			int errorCode = bundle.getInt(ApiCallService.EXTRA_ERROR);
			String data = bundle.getString(ApiCallService.EXTRA_ERROR_DATA);
			handleError(errorCode, data, bundle);
		}
		
		protected void onError(Bundle bundle, ErrorResponse response) { }
		
		/**
		 * Logs the id before ack removes it, then clears it from apiCallsIds through the activity.
		 */
		protected void ackCall() {
			Log.d(this.getApiKey(), this.getApiKey() + " API CALL: ACK - " + this.getCallId());
			BaseActivity.this.ack(this.getApiKey());
		}
		
		protected Integer getCallId() {
			return BaseActivity.this.apiCallsIds.get(this.getApiKey());
		}
		
		/**
		 * Recording the id under getApiKey puts the call into the save, restore and reattach
		 * cycle. For the restore to work, the key must also be a key of apiFeedbackListeners.
		 */
		public void setCallId(int callId) {
			BaseActivity.this.apiCallsIds.put(this.getApiKey(), Integer.valueOf(callId));
		}
		
		/**
		 * Maps an error code to a user message. Codes not listed fall through to the generic
		 * unhandled-error toast.
		 */
		protected void handleError(int code, String data, final Bundle bundle) {
			switch (code) {
				case BHNException.NETWORK_ERROR: // network connection
					BaseActivity.this.showNetworkError();
					break;
				case BHNException.ACCOUNT_ALREADY_EXISTS_ERROR: // account already exists
					//add email
					BaseActivity.this.showMessage(BaseActivity.this.getString(R.string.account_already_exists_error_message, data));
					break;
				case BHNException.ACCOUNT_DISABLED_ERROR: // account disabled
					BaseActivity.this.showMessage(R.string.account_disabled_message);
					break;
				case BHNException.PASSWORD_VALIDATION_ERROR: // login
					BaseActivity.this.showMessage(R.string.login_error_message);
					break;
				case BHNException.FACEBOOK_LOGIN_ERROR: // facebook login
					BaseActivity.this.showMessage(R.string.facebook_login_error);
					break;
				case BHNException.SESSION_EXPIRED: // session expired
					BaseActivity.this.showMessageAndLogout(R.string.session_expired_message);
					break;
				case BHNException.PIN_VALIDATION_ERROR: // wrong pin
					BaseActivity.this.showMessage(R.string.auth_pin_error_message);
					break;
				case BHNException.PIN_BLOCKED_ERROR: // pin blocked
					// After the toast closes, security-question validation starts with the
					// INTENT_COMMAND Parcelable from the call's feedback bundle. That value is
					// null when the bundle does not carry one.
					BaseActivity.this.showMessage(R.string.pin_blocked_message, new PopupWindow.OnDismissListener() {
						
						@Override
						public void onDismiss() {
							Intent i = new Intent(BaseActivity.this, ValidateSecurityQuestionActivity.class);
							i.putExtra(BaseActivity.INTENT_COMMAND, (Parcelable) bundle.getParcelable(BaseActivity.INTENT_COMMAND));
							BaseActivity.this.startActivity(i);
						}
					});
					break;
				case BHNException.CHALLENGE_VALIDATION_ERROR: // wrong challenge answer
					BaseActivity.this.showMessage(R.string.auth_challenge_error_message);
					break;
				case BHNException.CHALLENGE_BLOCKED_ERROR: // challenge blocked
					BaseActivity.this.showMessage(R.string.challenge_blocked_message);
					break;
				case BHNException.NO_EMAIL_EXISTS: // reset password, no user for email
					BaseActivity.this.showMessage(R.string.reset_password_no_user_by_email);
					break;
				case BHNException.CARD_ALREADY_EXISTS_ERROR: // card already added
					BaseActivity.this.showMessage(R.string.add_card_already_exists_message);
					break;
				default:
					BaseActivity.this.showUnhandledError();
					break;
				}
		}
		
		/**
		 * Key that ties this handler to its entries in apiFeedbackListeners and apiCallsIds.
		 */
		public abstract String getApiKey();
		/**
		 * True makes the handler ignore STARTING and RUNNING, so no loading dialog appears.
		 */
		public abstract boolean isApiCallBackgroundService();
	}
}
