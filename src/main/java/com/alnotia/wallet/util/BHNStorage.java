/*
 * Central static store for account and app state, backed by three private SharedPreferences files
 * and one private internal file. GENERAL_ACCOUNT holds only the cached email, which outlives
 * clearAccountData. FILE_ACCOUNT holds ids, tokens and timestamps, and clearAccountData wipes it.
 * FILE_APPLICATION holds app-wide flags and times. The client certificate bytes go to a separate
 * private file. Getters fall back to sentinels when a key is absent: INVALID, -1, true, null or
 * the current time. Session-only objects live in plain static fields that vanish with the process.
 */
package com.alnotia.wallet.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnotia.wallet.api.gson.bag.Bag;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.gson.exchange.EligibleCards;
import com.alnotia.wallet.api.gson.exchange.EligibleRetailers;
import com.alnotia.wallet.api.rest.exceptions.BHNException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

/**
 * System wide data storage helper utility.
 */
public class BHNStorage {

	// default value for missing string entries
	public static final String INVALID = "INVALID";

	// prefs files
	private static final String GENERAL_ACCOUNT = "GENERAL_ACCOUNT";
	/**
	 * App-wide flags and timestamps live here, and clearAccountData leaves this file untouched.
	 */
	private static final String FILE_APPLICATION = "FILE_APPLICATION";
	/**
	 * Per-account values live here, and clearAccountData empties this file completely.
	 */
	private static final String FILE_ACCOUNT = "FILE_ACCOUNT";
	/**
	 * Names a private internal file opened with openFileInput/openFileOutput, not a preferences
	 * file.
	 */
	private static final String CLIENT_CERT_FILE = "CLIENT_CERT_FILE";

	// default static keys
	private static final String KEY_BAG_ID = "KEY_BAG_ID";
	/**
	 * The stored key string differs from the constant's name. Renaming any key string below
	 * orphans values already saved on devices, because getters would then return their defaults.
	 */
	private static final String PERSON_EMAIL = "CACHED_EMAIL_ADDRESS";
	private static final String TEAR_AWAY_KEY = "TEAR_AWAY_KEY";
	private static final String KEY_PERSON_ID = "KEY_PERSON_ID";
	private static final String KEY_LOGIN_ID = "KEY_LOGIN_ID";
	private static final String KEY_FACEBOOK_TOKEN = "KEY_FACEBOOK_TOKEN";
	private static final String KEY_FACEBOOK_EXPIRES = "KEY_FACEBOOK_EXPIRES";
	private static final String KEY_VALIDATION_TIME = "KEY_VALIDATION_TIME";
	private static final String KEY_NOTIFICATION_TIME = "KEY_NOTIFICATION_TIME";
	private static final String KEY_TUTORIAL_ADD_CARD = "KEY_TUTORIAL_ADD_CARD";
	private static final String KEY_PRODUCT_LINES_LAST_UPDATE = "KEY_PRODUCT_LINES_LAST_UPDATE";
	private static final String KEY_LAST_USE = "KEY_LAST_USE";
	private static final String KEY_LOGIN_TIME = "KEY_LOGIN_TIME";

	// Session only member
	private static Bag sessionBag;
	/**
	 * Held only in memory, with no locking. Each field is null until stored and is lost when the
	 * process ends.
	 */
	private static EligibleCards eligibleCards;
	private static EligibleRetailers eligibleRetailersID;

	public static final String INITIAL_CERT_PASSWORD = "YOUR_CERT_PASSWORD";

	// Service identifiers
	public static final String DEFAULT_REQUESTOR_ID = "YOUR_TENANT_ID";
	public static final String TENANT_ID = "YOUR_TENANT_ID";
	public static final String COMPANY_ID = "YOUR_TENANT_ID";
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

	// Card brands and prefixes
	public static final String BHN_VISA_QR = "visa.wallet.example";
	public static final String AMEX_BRAND_NAME = "AMERICAN EXPRESS GIFT";
	public static final String MASTERCARD_BRAND_NAME = "MASTERCARD GIFT";
	public static final String VISA_BRAND_NAME = "VISA GIFT";
	public static final String DISCOVER_BRAND_NAME = "DISCOVER GIFT";
	public static final String BHN_VISA_PREFIX_1 = "454316";
	public static final String BHN_VISA_PREFIX_2 = "403446";
	public static final String BHN_VISA_PREFIX_3 = "435880";
	public static final String BHN_VISA_PREFIX_4 = "470766";
	public static final String BHN_VISA_PREFIX_5 = "435876";
	public static final String BHN_VISA_PREFIX_6 = "455172";
	public static final String BHN_VISA_PREFIX_7 = "455173";
	/**
	 * Returned by getFacebookExpires when no expiry was ever stored.
	 */
	public static final Long INVALID_LONG = -1L;

	// query the valid cached email address of a user account
	public static boolean containsPersonEmail(Context appContext) {
		SharedPreferences generalPrefs = appContext.getSharedPreferences(
				GENERAL_ACCOUNT, Context.MODE_PRIVATE);
		// This is also true after storePersonEmail(null), because that call stores an empty string
		// rather than removing the key.
		return generalPrefs.contains(PERSON_EMAIL);
	}

	// get the valid user email address
	public static String getPersonEmail(Context applicationContext) {
		SharedPreferences generalPrefs = applicationContext
				.getSharedPreferences(GENERAL_ACCOUNT, Context.MODE_PRIVATE);
		// Returns INVALID if the key was never written, and an empty string if null was stored.
		return generalPrefs.getString(PERSON_EMAIL, INVALID);
	}

	public static void storePersonEmail(Context applicationContext,
			String emailAddress) {
		SharedPreferences generalPrefs = applicationContext
				.getSharedPreferences(GENERAL_ACCOUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor generalEditor = generalPrefs.edit();

		// Null becomes an empty string, so the key still exists and containsPersonEmail reports
		// true.
		if (emailAddress != null) {
			generalEditor.putString(PERSON_EMAIL, emailAddress);
		} else {
			generalEditor.putString(PERSON_EMAIL, "");
		}

		// commit writes synchronously before returning, so a read right after sees the value. Its
		// success flag is ignored.
		generalEditor.commit();
	}

	// query the valid user Person ID
	public static boolean containsPersonId(Context appContext) {
		SharedPreferences accountPrefs = appContext.getSharedPreferences(
				FILE_ACCOUNT, Context.MODE_PRIVATE);
		return accountPrefs.contains(KEY_PERSON_ID);
	}

	public static String getPersonId(Context applicationContext) {
		SharedPreferences accountPrefs = applicationContext
				.getSharedPreferences(FILE_ACCOUNT, Context.MODE_PRIVATE);
		return accountPrefs.getString(KEY_PERSON_ID, INVALID);
	}

	public static void storePersonId(Context applicationContext, String personId) {
		SharedPreferences accountPrefs = applicationContext
				.getSharedPreferences(FILE_ACCOUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor accountEditor = accountPrefs.edit();

		// Under the SharedPreferences editor contract, putting null removes the key, so
		// containsPersonId then returns false.
		accountEditor.putString(KEY_PERSON_ID, personId);

		accountEditor.commit();
	}

	// query the valid user Login ID
	public static boolean containsLoginId(Context appContext) {
		SharedPreferences accountPrefs = appContext.getSharedPreferences(
				FILE_ACCOUNT, Context.MODE_PRIVATE);
		return accountPrefs.contains(KEY_LOGIN_ID);
	}

	public static String getLoginId(Context applicationContext) {
		SharedPreferences accountPrefs = applicationContext
				.getSharedPreferences(FILE_ACCOUNT, Context.MODE_PRIVATE);
		return accountPrefs.getString(KEY_LOGIN_ID, INVALID);
	}

	public static void storeLoginId(Context applicationContext, String loginId) {
		SharedPreferences accountPrefs = applicationContext
				.getSharedPreferences(FILE_ACCOUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor accountEditor = accountPrefs.edit();

		accountEditor.putString(KEY_LOGIN_ID, loginId);

		accountEditor.commit();
	}

	/**
	 * Returns an open stream that the caller owns and must close. A missing certificate file is
	 * reported as BHNException instead of FileNotFoundException.
	 */
	public static FileInputStream getClientCertificate(Context applicationContext)
			throws BHNException {
		FileInputStream fis = null;
		boolean certificateMissing = false;
		try {
			fis = applicationContext.openFileInput(CLIENT_CERT_FILE);
		} catch (FileNotFoundException e) {
			certificateMissing = true;
			e.printStackTrace();
		} finally {
			if (certificateMissing && fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Callers see only BHNException for an absent file, never the underlying
		// FileNotFoundException.
		if (certificateMissing) {
			throw BHNException.newNoClientCertificateError();
		} else {
			return fis;
		}
	}

	public static void storeClientCertificate(Context applicationContext,
			byte[] sessionCertificate) throws IOException {
		OutputStream output = null;
		try {
			// Private mode without the append flag replaces any certificate already stored under
			// this name.
			output = applicationContext.openFileOutput(CLIENT_CERT_FILE,
					Context.MODE_PRIVATE);
			output.write(sessionCertificate);
			output.flush();
		} finally {
			// Closing runs even when write or flush throws, and the IOException still propagates.
			// Output is null only if opening the file itself failed.
			if (output != null) {
				output.close();
			}
		}
	}

	public static String getBagId(Context applicationContext) {
		SharedPreferences fileAccount = applicationContext
				.getSharedPreferences(FILE_ACCOUNT, Context.MODE_PRIVATE);
		// Returns INVALID until storeBagId has written a value; clearAccountData resets it to
		// absent.
		return fileAccount.getString(KEY_BAG_ID, INVALID);
	}

	public static void storeFacebookToken(Context applicationContext,
			String FacebookToken) {
		SharedPreferences fileAccount = applicationContext
				.getSharedPreferences(FILE_ACCOUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = fileAccount.edit();
		editor.putString(KEY_FACEBOOK_TOKEN, FacebookToken);
		editor.commit();
	}

	public static String getFacebookToken(Context applicationContext) {
		SharedPreferences fileAccount = applicationContext
				.getSharedPreferences(FILE_ACCOUNT, Context.MODE_PRIVATE);
		return fileAccount.getString(KEY_FACEBOOK_TOKEN, INVALID);
	}

	public static void storeFacebookExpires(Context applicationContext,
			Long FacebookExpires) {
		SharedPreferences fileAccount = applicationContext
				.getSharedPreferences(FILE_ACCOUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = fileAccount.edit();
		// The boxed argument is unboxed here, so passing null throws NullPointerException before
		// anything is written.
		editor.putLong(KEY_FACEBOOK_EXPIRES, FacebookExpires);
		editor.commit();
	}

	public static Long getFacebookExpires(Context applicationContext) {
		SharedPreferences fileAccount = applicationContext
				.getSharedPreferences(FILE_ACCOUNT, Context.MODE_PRIVATE);
		// Yields INVALID_LONG, that is -1, when no expiry is stored.
		return fileAccount.getLong(KEY_FACEBOOK_EXPIRES, INVALID_LONG);
	}

	public static void storeBagId(Context applicationContext, String bagId) {
		SharedPreferences fileAccount = applicationContext
				.getSharedPreferences(FILE_ACCOUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = fileAccount.edit();

		editor.putString(KEY_BAG_ID, bagId);
		editor.commit();
	}

	// time of the last PIN validation, -1 if none was stored
	public static long getLastValidationPinTime(Context applicationContext) {
		SharedPreferences fileAccount = applicationContext
				.getSharedPreferences(FILE_ACCOUNT, Context.MODE_PRIVATE);
		// A stored epoch time is never -1, so callers can treat -1 as never validated.
		long lastTime = fileAccount.getLong(KEY_VALIDATION_TIME, -1);
		return lastTime;
	}

	public static void storeValidationPinTime(Context applicationContext,
			long validateTime) {
		SharedPreferences fileAccount = applicationContext
				.getSharedPreferences(FILE_ACCOUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = fileAccount.edit();

		editor.putLong(KEY_VALIDATION_TIME, validateTime);
		editor.commit();
	}

	// last app version notification time, -1 if none was stored
	public static long getVersionNotificationTime(Context applicationContext) {
		SharedPreferences fileApplication = applicationContext
				.getSharedPreferences(FILE_APPLICATION, Context.MODE_PRIVATE);
		// Reads from FILE_APPLICATION, so this value survives clearAccountData, unlike the PIN
		// time.
		long notified = fileApplication.getLong(KEY_NOTIFICATION_TIME, -1);
		return notified;
	}

	public static void storeVersionNotificationTime(
			Context applicationContext, long notificationTime) {
		SharedPreferences fileApplication = applicationContext
				.getSharedPreferences(FILE_APPLICATION, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = fileApplication.edit();

		editor.putLong(KEY_NOTIFICATION_TIME, notificationTime);
		editor.commit();
	}

	// sessionBag holds the cards of the current session in memory
	public static void storeSessionBag(Bag sessionBag) {
		// Replaces the reference only, with no copy; passing null clears it, as clearAccountData
		// does.
		BHNStorage.sessionBag = sessionBag;
	}

	public static Bag getSessionBag() {
		return BHNStorage.sessionBag;
	}

	// eligibleCards holds the cards that could be added to the application
	public static void storeEligibleCards(EligibleCards eligibleCards) {
		BHNStorage.eligibleCards = eligibleCards;
	}

	public static EligibleCards getEligibleCards() {
		return BHNStorage.eligibleCards;
	}

	// removes the eligible card with the same id as the given card
	public static void removeCardFromEligibleCards(Card cardToRemove) {
		Card removedCard = null;
		// A null card, or eligible cards not yet stored, makes this a no-op.
		if (cardToRemove != null && eligibleCards != null) {
			// Only the first card whose id equals the given id is taken, so any later duplicates
			// stay in the list. Removal waits until after the loop because changing a standard
			// collection during for-each iteration throws ConcurrentModificationException.
			for (Card card : eligibleCards.items) {
				if (card.id.equals(cardToRemove.id)) {
					removedCard = card;
					break;
				}
			}

			if (removedCard != null) {
				eligibleCards.items.remove(removedCard);
			}
		}
	}

	// eligibleRetailersID holds the retailers that could be added
	public static void storeEligibleRetailersID(
			EligibleRetailers eligibleRetailersID) {
		BHNStorage.eligibleRetailersID = eligibleRetailersID;
	}

	public static EligibleRetailers getEligibleRetailersID() {
		return BHNStorage.eligibleRetailersID;
	}

	public static boolean showTutorials(Context applicationContext) {
		SharedPreferences sp = applicationContext.getSharedPreferences(
				FILE_APPLICATION, Context.MODE_PRIVATE);
		// This returns true until storeTutorialsVisit writes false. Nothing in this class sets it
		// back to true.
		return sp.getBoolean(KEY_TUTORIAL_ADD_CARD, true);
	}

	public static void storeTutorialsVisit(Context applicationContext) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(FILE_APPLICATION, Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean(KEY_TUTORIAL_ADD_CARD, false);
		editor.commit();
	}

	// last product lines update timestamp, with a fixed default date
	public static String getProductLinesLastUpdateTime(
			Context applicationContext) {
		// The default string uses the same pattern shape that updateProductLinesLastUpdateTime
		// writes, so callers can parse either form.
		return applicationContext.getSharedPreferences(FILE_APPLICATION,
				Context.MODE_PRIVATE).getString(
				KEY_PRODUCT_LINES_LAST_UPDATE,
				"2015-03-10T00:00:00.000+0000");
	}

	public static void updateProductLinesLastUpdateTime(
			Context applicationContext) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(FILE_APPLICATION, Context.MODE_PRIVATE)
				.edit();

		// A new formatter is built on each call because SimpleDateFormat instances are not
		// thread-safe. Z renders the default timezone's offset as a sign and four digits without a
		// colon, matching the default string.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSSZ");

		editor.putString(
				KEY_PRODUCT_LINES_LAST_UPDATE,
				formatter.format(Calendar.getInstance(Locale.ENGLISH)
						.getTime()));
		editor.commit();
	}

	public static long getLastUseTime(Context applicationContext) {
		SharedPreferences sp = applicationContext.getSharedPreferences(
				FILE_ACCOUNT, Context.MODE_PRIVATE);
		// If no use was recorded, this returns the current time, so "now minus last use" comes out
		// near zero instead of huge.
		return sp.getLong(KEY_LAST_USE, System.currentTimeMillis());
	}

	public static void updateLastUseTime(Context applicationContext) {
		SharedPreferences sp = applicationContext.getSharedPreferences(
				FILE_ACCOUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		editor.putLong(KEY_LAST_USE, System.currentTimeMillis());
		editor.commit();
	}

	public static long getLoginTime(Context applicationContext) {
		SharedPreferences sp = applicationContext.getSharedPreferences(
				FILE_ACCOUNT, Context.MODE_PRIVATE);
		// Like getLastUseTime, an absent login time reads as now, so elapsed time since login
		// starts at about zero.
		return sp.getLong(KEY_LOGIN_TIME, System.currentTimeMillis());
	}

	public static void storeLoginTime(Context applicationContext) {
		SharedPreferences sp = applicationContext.getSharedPreferences(
				FILE_ACCOUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		editor.putLong(KEY_LOGIN_TIME, System.currentTimeMillis());
		editor.commit();
	}

	public static boolean shouldShowTearaway(Context applicationContext) {
		SharedPreferences sp = applicationContext.getSharedPreferences(
				FILE_APPLICATION, Context.MODE_PRIVATE);
		// This is a one-way flag: true until storeTearawayVisit writes false.
		return sp.getBoolean(TEAR_AWAY_KEY, true);
	}

	public static void storeTearawayVisit(Context applicationContext) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(FILE_APPLICATION, Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean(TEAR_AWAY_KEY, false);
		editor.commit();
	}

	public static void clearAccountData(Context applicationContext) {
		SharedPreferences sp = applicationContext.getSharedPreferences(
				FILE_ACCOUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		// Only FILE_ACCOUNT is emptied. The cached email, the certificate file, application flags
		// and eligibleRetailersID are all kept, while the bag and eligible cards in memory are
		// reset below.
		editor.clear();
		editor.commit();

		storeSessionBag(null);
		storeEligibleCards(null);
	}
	
	private static final String USER_TOKEN = "USER_TOKEN";
	
	public static void storeUserToken(Context applicationContext, String userToken){
		SharedPreferences sp = applicationContext.getSharedPreferences(
				FILE_ACCOUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString(USER_TOKEN, userToken);
		editor.commit();
	}
	
	public static String getUserToken(Context applicationContext){
		SharedPreferences sp = applicationContext.getSharedPreferences(
				FILE_ACCOUNT, Context.MODE_PRIVATE);
		
		// The default here is null, not INVALID, so callers must null-check this getter.
		return sp.getString(USER_TOKEN, null);
	}
}
