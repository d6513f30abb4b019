/*
 * Calls the service's request classes directly and checks the parsed answers, except for one test
 * that checks which dialog each refusal raises on the authentication screen. Requests are built
 * from flat name/value maps made by form, and each call is sent with send(app) before its response
 * is read. Tests change fields on the server's card records (status, channelBlocked, authFailures,
 * transactions) to make the service refuse, lock or filter.
 */
package com.alnotia.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alnotia.wallet.activities.AuthenticateCardActivity;
import com.alnotia.wallet.activities.BaseBlissActivity;
import com.alnotia.wallet.api.rest.bliss.BlissCardAuthCall;
import com.alnotia.wallet.api.rest.bliss.BlissCardLoginCall;
import com.alnotia.wallet.api.rest.bliss.BlissCardStatusCall;
import com.alnotia.wallet.api.rest.bliss.dao.CardAuthResponse;
import com.alnotia.wallet.api.rest.bliss.dao.CardCvv2Response;
import com.alnotia.wallet.api.rest.bliss.dao.CardProfileResponse;
import com.alnotia.wallet.api.rest.bliss.dao.CardStatus;
import com.alnotia.wallet.api.rest.bliss.dao.CardStatusResponse;
import com.alnotia.wallet.api.rest.bliss.dao.TransactionSetResponse;
import com.alnotia.wallet.api.rest.bliss.gowallet.BlissLoadCVV2Call;
import com.alnotia.wallet.api.rest.bliss.gowallet.BlissLoadProfileCall;
import com.alnotia.wallet.api.rest.bliss.gowallet.BlissLoadTransactionHistoryWithUserLoginCall;
import com.alnotia.wallet.api.rest.xml.XMLResponse;
import com.alnotia.wallet.util.BlissScreen;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the prepaid Visa card jobs rest on: the service's answers as the app parses them, its status mapping, date ranges. */
@RunWith(RobolectricTestRunner.class)
public class BlissRulesTest extends BlissBaseTest {

	/**
	 * Reads the arguments as alternating names and values. An odd count throws on the last name,
	 * and a repeated name keeps its later value.
	 */
	static Map<String, String> form(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/**
	 * Refusals also arrive with HTTP 200 and carry their error in the parsed body, so the code is
	 * asserted on every call.
	 */
	CardAuthResponse auth(String... kv) throws Exception {
		BlissCardAuthCall call = new BlissCardAuthCall(form(kv));
		call.send(app);
		assertEquals(200, call.getResponseCode());
		return call.getResponse();
	}

	@Test
	public void statusAnswersMapToTheCardStatesAndRefusalsToTheClientsCodes() throws Exception {
		BlissCardStatusCall status = new BlissCardStatusCall(VISA, "072027");
		status.send(app);
		CardStatusResponse s = status.getResponse();
		assertEquals(CardStatus.ACTIVE, s.cardStatus);
		assertTrue(s.profileExists);
		// The service's INACTIVE-BLOCKED maps to the enum value INACTIVE_BLOCKED.
		visa.addProperty("status", "INACTIVE-BLOCKED");
		status = new BlissCardStatusCall(NEW_VISA, "122026");
		status.send(app);
		// A card without a profile reports profileExists false.
		assertFalse(status.getResponse().profileExists);
		status = new BlissCardStatusCall(VISA, "072027");
		status.send(app);
		assertEquals(CardStatus.INACTIVE_BLOCKED, status.getResponse().cardStatus);

		CardAuthResponse ok = auth("card.number", VISA, "card.cvv2", "123", "card.profile.address.postalcode", "78701");
		assertEquals("PROF-2001 CARD-1001", ok.profileId + " " + ok.cardId);
		assertTrue(ok.securityToken.length() > 0);
		// Three refusals in a row, here for a wrong phone last four, each report authentication
		// failed.
		for (int i = 0; i < 3; i++) {
			XMLResponse r = auth("card.number", VISA, "card.profile.phonelastfour", "9999", "card.profile.address.postalcode", "78701");
			assertEquals(XMLResponse.CARD_AUTHENTICATION_FAILED, r.getBlissErrorMessageFromResponse());
		}
		// After those three failures, even the correct CVV2 and zip get the soft time-out.
		assertEquals(XMLResponse.CARD_SOFT_TIMEOUT, auth("card.number", VISA, "card.cvv2", "123", "card.profile.address.postalcode", "78701")
				.getBlissErrorMessageFromResponse());
		server.state.visaCards.get(NEW_VISA).addProperty("channelBlocked", true);
		// A channel block is reported before any credentials are checked, so the card number alone
		// is enough to get it.
		assertEquals(XMLResponse.CARD_CHANNEL_ACCESS_BLOCKED, auth("card.number", NEW_VISA).getBlissErrorMessageFromResponse());

		BlissCardLoginCall login = new BlissCardLoginCall(form("card.number", NEW_VISA, "card.expiration", "122026", "card.cvv2", "999"));
		login.send(app);
		// The card login checks the CVV2 against the card and names that mismatch.
		assertEquals(XMLResponse.CVV2_NOT_MATCH, login.getResponse().getBlissErrorMessageFromResponse());
	}

	@Test
	public void refusalsOnTheAuthenticationScreenShowTheirDialogs() throws Exception {
		// Each refusal on the form raises its own dialog: a channel block shows the invalid-card
		// message, and three earlier failures show the soft time-out.
		visa.addProperty("channelBlocked", true);
		Activity auth = TestHost.launch(new Intent(app, AuthenticateCardActivity.class)
				.putExtra(BaseBlissActivity.EXTRA_NEXT_SCREEN, BlissScreen.SET_PIN)
				.putExtra("EXTRA_CARD", card(VISA)));
		type(auth, R.id.cvvValue, "123");
		type(auth, R.id.zipCodeValue, "78701");
		tap(auth, R.id.authenticateSubmit);
		assertEquals(app.getString(R.string.bliss_invalid_card_message), alert());

		visa.addProperty("channelBlocked", false);
		visa.addProperty("authFailures", 3);
		// The first dialog is dismissed so the alert read next is the one the second submit
		// raises.
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().dismiss();
		tap(auth, R.id.authenticateSubmit);
		assertEquals(app.getString(R.string.bliss_soft_time_out_message), alert());
	}

	@Test
	public void profileAndCvv2AnswersParseAfterAuthentication() throws Exception {
		// The map stands for the credentials kept after authentication. Both loads reuse it, and
		// changing its zip makes the CVV2 load fail.
		Map<String, String> stored = form("card.number", VISA, "card.profile.address.postalcode", "78701", "card.profile.phonelastfour", "1234");
		BlissLoadProfileCall profile = new BlissLoadProfileCall(stored);
		profile.send(app);
		CardProfileResponse p = (CardProfileResponse) profile.getResponse();
		// An empty second address line parses as an empty string between the separators.
		assertEquals("Jane|Doe|5125551234|100 Congress Ave||Austin|TX|78701|USA", p.firstName + "|" + p.lastName + "|" + p.homephone + "|"
				+ p.address1 + "|" + p.address2 + "|" + p.city + "|" + p.state + "|" + p.zipcode + "|" + p.country);

		BlissLoadCVV2Call cvv = new BlissLoadCVV2Call(stored);
		cvv.send(app);
		assertEquals("123", ((CardCvv2Response) cvv.getResponse()).cvv2);
		stored.put("card.profile.address.postalcode", "11111");
		cvv = new BlissLoadCVV2Call(stored);
		cvv.send(app);
		assertFalse(((CardCvv2Response) cvv.getResponse()).isSuccess());
	}

	@Test
	public void historyOfABlockedCardComesThroughTheWalletLoginForTheRangeAsked() throws Exception {
		// A blocked card's history still loads through the wallet-login call.
		visa.addProperty("status", "BLOCKED");
		visa.getAsJsonArray("transactions").add(transaction("-5", "FEE", 100));
		Map<String, String> login = form("card.number", VISA, "card.expirymonth", "07", "card.expiryyear", "2027", "person.address.zip", "78701");
		long day = 86400000L, now = System.currentTimeMillis();
		// The range from 300 to 30 days back takes the 40-, 250- and 100-day entries and drops the
		// 5-day one. They come in array order, and cents become decimal strings: 5000 is 50.00,
		// -1000 is -10.00, -5 is -0.05.
		BlissLoadTransactionHistoryWithUserLoginCall call = new BlissLoadTransactionHistoryWithUserLoginCall(login, new Date(now - 300 * day),
				new Date(now - 30 * day));
		call.send(app);
		TransactionSetResponse r = (TransactionSetResponse) call.getResponse();
		assertEquals(3, r.transactions.size());
		assertEquals("50.00 -10.00 -0.05", r.transactions.get(0).amount + " " + r.transactions.get(1).amount + " " + r.transactions.get(2).amount);

		// A wrong zip in the login fails the whole load.
		login.put("person.address.zip", "11111");
		call = new BlissLoadTransactionHistoryWithUserLoginCall(login, new Date(now - 300 * day), new Date(now));
		call.send(app);
		assertFalse(((TransactionSetResponse) call.getResponse()).isSuccess());
	}
}
