package com.alnotia.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.alnotia.wallet.activities.CardDetailsActivity;
import com.alnotia.wallet.activities.ValidatePinActivity;
import com.alnotia.wallet.util.BHNStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The card-details jobs (issue 10), from the wallet and the details screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CardDetailsJobsTest extends CardDetailsBaseTest {

	@Test
	public void walletRowOpensDetailsAfterThePinAndTheCardFlips() {
		BHNStorage.storeValidationPinTime(app, System.currentTimeMillis() - 16 * 60 * 1000);
		Activity validate = openCard(wallet(), "Coffee House");
		assertTrue(validate instanceof ValidatePinActivity);
		SettingsBaseTest.typePin(validate, R.id.pin, "1234");
		Activity details = TestHost.follow();

		assertTrue(details instanceof CardDetailsActivity);
		assertEquals("Coffee House", text(details, R.id.brandName));
		assertEquals("Card Number:", text(details, R.id.cardNumberLabel));
		assertEquals("6006 4912 3456 7890", text(details, R.id.cardNumberValue));
		assertEquals("25.00", text(details, R.id.balance_value));
		assertTrue(text(details, R.id.lastUpdate).startsWith("Jun 1, 2015"));
		assertEquals(View.VISIBLE, details.findViewById(R.id.firstBadge).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.secondBadge).getVisibility());
		assertNotNull(((ImageView) details.findViewById(R.id.refresh_icon)).getDrawable());
		assertTrue(details.findViewById(R.id.toolsButton).isEnabled());
		assertEquals("Call us with your receipt to replace a lost card.", text(details, R.id.lostStolenPolicy));

		details.findViewById(R.id.flipToBack).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, details.findViewById(R.id.frontCard).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.backCard).getVisibility());
		assertEquals("4321", text(details, R.id.pinValue));
	}
}
