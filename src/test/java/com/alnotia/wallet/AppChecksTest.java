package com.alnotia.wallet;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.alnotia.wallet.activities.MaintenanceActivity;
import com.alnotia.wallet.activities.WalletActivity;
import com.alnotia.wallet.activities.WelcomeActivity;
import com.alnotia.wallet.providers.ProductLineProvider;
import com.alnotia.wallet.util.BHNStorage;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.State;
import server.StubServer;

/** The checks GoWalletApplication runs each time the app comes to the foreground. */
@RunWith(RobolectricTestRunner.class)
public class AppChecksTest {

	private StubServer server;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		server = new StubServer(0).start();
		System.setProperty("wallet.server", server.url());
		ctx = RuntimeEnvironment.getApplication();
		BHNStorage.storeTearawayVisit(ctx);
	}

	@After
	public void tearDown() {
		TestHost.reset();
		server.stop();
		System.clearProperty("wallet.server");
	}

	@Test
	public void bagLoadUpdatesProductLineCatalogue() {
		BHNStorage.storeUserToken(ctx, server.state.newToken(server.state.account("jane@example.com")));
		TestHost.launch(new Intent(ctx, WalletActivity.class));
		TestHost.runServices();
		Cursor summaries = ctx.getContentResolver().query(ProductLineProvider.SUMMARIES_URI, null, null, null, null);
		assertTrue(summaries.getCount() > 0);
		summaries.close();
	}

	@Test
	public void maintenanceWindowOpensMaintenanceScreen() {
		long now = System.currentTimeMillis();
		server.state.config.put("maintenance_begin", State.format(new Date(now - 3600000)));
		server.state.config.put("maintenance_end", State.format(new Date(now + 3600000)));
		TestHost.launch(new Intent(ctx, WelcomeActivity.class));
		TestHost.runServices();
		Activity screen = TestHost.follow();
		assertTrue(screen instanceof MaintenanceActivity);
	}

	@Test
	public void passwordChangedElsewhereSinceLastUseLogsOut() throws Exception {
		State.Account jane = server.state.account("jane@example.com");
		BHNStorage.storeUserToken(ctx, server.state.newToken(jane));
		TestHost.launch(new Intent(ctx, WelcomeActivity.class));
		TestHost.runServices();
		assertNull(TestHost.nextStartedActivity());
		TestHost.background();
		Thread.sleep(5);
		jane.passwordChangedAt = State.now();
		jane.passwordChangeApp = "gowalletweb";

		WelcomeActivity welcome = TestHost.launch(new Intent(ctx, WelcomeActivity.class));
		TestHost.runServices();
		welcome.onBackPressed(); // dismisses the session-expired message, which logs out
		assertNull(BHNStorage.getUserToken(ctx));
		assertTrue(TestHost.follow() instanceof WelcomeActivity);
	}
}
