package com.alnotia.wallet;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alnotia.wallet.activities.SelectRetailerActivity;
import com.alnotia.wallet.activities.WalletActivity;
import com.alnotia.wallet.providers.ProductLineManager;
import com.alnotia.wallet.ui.adapters.RetailerRow;
import com.alnotia.wallet.util.BHNStorage;

import org.junit.After;
import org.junit.Before;

import server.State;

/** Shared set-up of the add-card tests: Jane logged in, the add tab of her wallet, the form's fields. */
public abstract class AddCardBaseTest extends ServerBaseTest {

	State.Account jane;

	@Before
	public void setUp() throws Exception {
		jane = logIn(jane());
		BHNStorage.storeSessionBag(null);
		BHNStorage.storeTutorialsVisit(app);
		for (String pl : server.state.productLines.keySet()) {
			ProductLineManager.getManager().removeProductLine(pl);
		}
	}

	@After
	public void tearDown() {
		System.clearProperty("scanner.result");
	}

	/** Opens the wallet (its bag call brings the catalogue in), then its add tab. */
	Activity addCardSetup() {
		TestHost.launch(new Intent(app, WalletActivity.class));
		TestHost.runServices();
		return click(TestHost.current(), R.id.addCardTabButton);
	}

	/** From the wallet's add tab, through the retailer list, to the form of that retailer's card. */
	Activity retailerForm(String brand) {
		SelectRetailerActivity select = (SelectRetailerActivity) click(addCardSetup(), R.id.retailerCardButton);
		ListView list = (ListView) select.findViewById(R.id.retailerListView);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			RetailerRow row = (RetailerRow) adapter.getItem(i);
			if (!row.isHeader && brand.equals(row.item.brandName)) {
				list.performItemClick(null, i, i);
				return TestHost.follow();
			}
		}
		throw new AssertionError("no retailer " + brand);
	}
}
