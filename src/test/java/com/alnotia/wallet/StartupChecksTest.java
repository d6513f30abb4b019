/*
 * Checks what the app does when it comes to the foreground on the welcome screen. It covers the
 * version prompt from mobileClientInfo, the forced update below a minimum version, the maintenance
 * window from the server configuration, and the exchange settings copied into ConfigController.
 * Each test sets the server state first. It then opens the app through openApp, which launches
 * welcome and runs the services that make the calls.
 */
package com.alnotia.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alnotia.wallet.activities.MaintenanceActivity;
import com.alnotia.wallet.activities.WelcomeActivity;
import com.alnotia.wallet.util.BHNStorage;
import com.alnotia.wallet.util.ConfigController;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.State;

/** The checks the app runs against the server when it comes to the foreground. */
@RunWith(RobolectricTestRunner.class)
public class StartupChecksTest extends ServerBaseTest {

	@Before
	public void setUp() throws Exception {
		// Marks the tear-away as seen, so the first-run curl is not laid over the welcome screen
		// in these tests.
		BHNStorage.storeTearawayVisit(app);
	}

	/** The app comes to the foreground on the screen it opens when logged out. */
	private Activity openApp() {
		Activity welcome = TestHost.launch(new Intent(app, WelcomeActivity.class));
		// The foreground checks run in started services, which Robolectric only records; running
		// them here makes the calls and delivers their answers.
		TestHost.runServices();
		return welcome;
	}

	@Test
	public void newerVersionPromptsAtMostOnceADay() {
		// The request shows the app at 2.2.0, so 2.3.0 is newer with no minimum above the app: an
		// optional prompt.
		server.state.client.latestVersion = "2.3.0";
		openApp();
		assertTrue(server.requests.contains("GET /v1/mobileClientInfo?clientAppCurrentVersion=2.2.0&clientType=ANDROID"));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertEquals(server.state.client.promptMessage, shadowOf(prompt).getMessage().toString());
		// A visible negative button lets the user put the update off.
		assertEquals(View.VISIBLE, prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestHost.background();
		openApp();
		// The same dialog is still the latest, so coming to the foreground again the same day
		// showed no new prompt.
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void versionBelowMinimumForcesUpdateEachTime() {
		server.state.client.latestVersion = "2.4.0";
		// A minimum of 2.3.0 is above the app's 2.2.0, so the update is forced and no negative
		// button is offered.
		server.state.client.minimumVersion = "2.3.0";
		openApp();
		AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(forced.isShowing());
		assertEquals(server.state.client.forceMessage, shadowOf(forced).getMessage().toString());
		assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

		forced.dismiss();
		TestHost.background();
		openApp();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// A new dialog after reopening: the forced prompt is not held to once a day.
		assertNotSame(forced, again);
		assertTrue(again.isShowing());
	}

	@Test
	public void currentVersionShowsNothing() {
		openApp();
		assertTrue(server.requests.toString().contains("/v1/mobileClientInfo"));
		// The server is asked, yet with its version fields left untouched no dialog is created.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void maintenanceWindowAroundNowOpensMaintenanceScreenWithItsTimes() {
		// The window runs from one hour ago (3600000 ms) to two hours ahead (7200000 ms), so now
		// lies inside it.
		Date begin = new Date(System.currentTimeMillis() - 3600000);
		Date end = new Date(System.currentTimeMillis() + 7200000);
		server.state.config.put("maintenance_begin", State.format(begin));
		server.state.config.put("maintenance_end", State.format(end));
		openApp();
		Activity screen = TestHost.follow();
		assertTrue(screen instanceof MaintenanceActivity);
		// The screen is expected to show both ends as hour:minute AM/PM, formatted here the same
		// way in the default locale and zone.
		SimpleDateFormat shown = new SimpleDateFormat("hh:mm a");
		String text = ((TextView) screen.findViewById(R.id.maintenanceText)).getText().toString();
		assertTrue(text, text.contains(shown.format(begin) + " and " + shown.format(end)));
	}

	@Test
	public void maintenanceWindowPastLetsTheAppCarryOn() {
		// Both ends lie in the past, two hours and one hour ago, so the window has closed and no
		// maintenance screen opens.
		server.state.config.put("maintenance_begin", State.format(new Date(System.currentTimeMillis() - 7200000)));
		server.state.config.put("maintenance_end", State.format(new Date(System.currentTimeMillis() - 3600000)));
		Activity welcome = openApp();
		assertNull(TestHost.nextStartedActivity());
		assertFalse(welcome.isFinishing());
	}

	@Test
	public void exchangeSettingsReachConfigController() {
		// Config values travel as strings; only the refresh interval is expected as a number, 12
		// becoming 12.0.
		server.state.config.put("exchange_enabled_v2", "false");
		server.state.config.put("exchange_minimum_value", "20");
		server.state.config.put("exchange_maximum_value", "250");
		server.state.config.put("card_exchange_tooltip_text", "Swap a card you will not use.");
		server.state.config.put("card_exchange_velocity_info", "2");
		server.state.config.put("balance_time_between_refresh", "12");
		openApp();
		assertFalse(ConfigController.isExchangeEnabled());
		assertEquals("20", ConfigController.exchangeMinimumValue);
		assertEquals("250", ConfigController.exchangeMaximumValue);
		assertEquals("Swap a card you will not use.", ConfigController.exchangeTooltipText);
		assertEquals("2", ConfigController.exchangeLimit);
		assertEquals(12.0, ConfigController.balanceRefreshInterval, 0);
		assertEquals("Everywhere eGift", ConfigController.exchangeproductName);
	}
}
