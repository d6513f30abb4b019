package com.alnotia.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.alnotia.wallet.activities.WalletActivity;
import com.alnotia.wallet.providers.ProductLineDetailDB;
import com.alnotia.wallet.providers.ProductLineManager;
import com.alnotia.wallet.providers.ProductLineProvider;
import com.alnotia.wallet.providers.ProductLineSummaryDB;
import com.alnotia.wallet.util.BHNStorage;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The product-line catalogue the wallet's bag calls bring into the local database. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueSyncTest extends AddCardBaseTest {

	@Test
	public void bagCallBringsTheCatalogueInThenReplacesUpdatedAndDropsDeletedLines() {
		openWallet();
		assertEquals("[Book Nook, Coffee House, Trail Outfitters]", lines(ProductLineProvider.SUMMARIES_URI).toString());
		assertEquals("[VISA GIFT]", lines(Uri.withAppendedPath(ProductLineProvider.OPEN_LOOP_NAME_URI, "VISA GIFT")).toString());

		server.state.productLines.remove("PL1002");
		JsonObject trail = server.state.productLines.get("PL1003");
		trail.getAsJsonObject("summary").addProperty("brandName", "Trail Gear");
		trail.getAsJsonObject("details").addProperty("cardNumberLabel", "Member Number");
		server.state.touchProductLine("PL1003");
		openWallet();
		assertEquals("[Coffee House, Trail Gear]", lines(ProductLineProvider.SUMMARIES_URI).toString());
		assertNull(ProductLineDetailDB.getProductLine(app, "PL1002"));
		assertEquals("Member #", ProductLineManager.getManager().getProductLine(app, "PL1003").details.getCardNumberLabel());
	}

	@Test
	public void retailerListHoldsOnlyClosedLoopLinesWithDetails() {
		// a line whose details cannot be read (the server lists it but has no record under its id)
		JsonObject shop = server.state.productLines.get("PL1002").deepCopy();
		shop.addProperty("entityId", "PL1009");
		shop.getAsJsonObject("summary").addProperty("brandName", "Zed Shop");
		server.state.addProductLine(shop);
		server.state.productLines.put("PL1009-unreadable", server.state.productLines.remove("PL1009"));
		openWallet();
		assertEquals("[Book Nook, Coffee House, Trail Outfitters]", lines(ProductLineProvider.SUMMARIES_URI).toString());

		// a retailer row marked outdated is read back from the cache and rewritten by the next sync: it stays a retailer
		ContentValues outdated = new ContentValues();
		outdated.put(ProductLineSummaryDB.IS_UPDATED, 0);
		app.getContentResolver().update(Uri.withAppendedPath(ProductLineProvider.SUMMARY_ENTITY_ID_URI, "PL1001"), outdated, null, null);
		openWallet();
		assertEquals("[Book Nook, Coffee House, Trail Outfitters]", lines(ProductLineProvider.SUMMARIES_URI).toString());
		assertEquals("[]", lines(Uri.withAppendedPath(ProductLineProvider.OPEN_LOOP_NAME_URI, "Coffee House")).toString());
	}

	/** Opens the wallet with no bag in memory, so it reads the bag, which starts the catalogue sync. */
	void openWallet() {
		BHNStorage.storeSessionBag(null);
		TestHost.launch(new Intent(app, WalletActivity.class));
		TestHost.runServices();
	}

	/** Brand names of the summaries the provider gives for the URI. */
	List<String> lines(Uri uri) {
		List<String> out = new ArrayList<String>();
		Cursor c = app.getContentResolver().query(uri, ProductLineSummaryDB.PROJECTION, null, null, ProductLineSummaryDB.BRAND_NAME);
		while (c.moveToNext()) {
			out.add(ProductLineSummaryDB.buildProductLineSummary(c).brandName);
		}
		c.close();
		return out;
	}
}
