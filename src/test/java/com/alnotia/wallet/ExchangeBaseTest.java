package com.alnotia.wallet;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alnotia.wallet.activities.ValidatePinActivity;
import com.alnotia.wallet.util.BHNStorage;

import java.util.ArrayList;
import java.util.List;

import server.State;

/** Shared paths of the exchange tests: the wallet's exchange tab, the eligible list, the quote screen and its form. */
public abstract class ExchangeBaseTest extends SettingsBaseTest {

	/** The wallet with its catalogue synced, then its exchange tab. */
	Activity exchangeHome(State.Account account) {
		BHNStorage.storeSessionBag(null);
		Activity wallet = wallet(account);
		return click(wallet, R.id.exchangeTabButton);
	}

	/** Home → exchange now → the eligible card list. */
	Activity eligibleCards(State.Account account) {
		return click(exchangeHome(account), R.id.exchangeNow);
	}

	/** The eligible list's first row: get quote, then the PIN. */
	Activity quote(String pin) {
		Activity list = eligibleCards(jane());
		Activity validate = clickRow(list, 0, R.id.getQuote);
		assertTrue(validate instanceof ValidatePinActivity);
		typePin(validate, R.id.pin, pin);
		return TestHost.follow();
	}

	static Activity clickRow(Activity a, int row, int id) {
		ListView list = (ListView) a.findViewById(R.id.eligibleCardsListView);
		list.getAdapter().getView(row, null, list).findViewById(id).performClick();
		return TestHost.follow();
	}

	static List<String> rowTexts(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	static String texts(android.view.View v) {
		if (v.getVisibility() != android.view.View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView && !(v instanceof android.widget.Button)) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				String t = texts(((android.view.ViewGroup) v).getChildAt(i));
				if (t.length() > 0) {
					b.append(b.length() > 0 ? " | " : "").append(t);
				}
			}
		}
		return b.toString();
	}

	/** Fills the payment card and billing fields of the quote screen. */
	static void fillForm(Activity quote) {
		type(quote, R.id.creditcard, "4111111111111111");
		pickDate(quote, R.id.expirationDate, 2030, 6, 1);
		type(quote, R.id.cvv2, "123");
		type(quote, R.id.drivinglicense, "D1234567");
		type(quote, R.id.address1, "1 Main St");
		type(quote, R.id.city, "Austin");
		((Spinner) quote.findViewById(R.id.state)).setSelection(44);
		TestHost.idle();
		type(quote, R.id.zipCode, "78701");
	}
}
