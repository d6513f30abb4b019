/*
 * Runs under Robolectric and builds each Card by parsing hand-written server JSON with Gson, so
 * the cards carry only the fields and attributes a test spells out. One test fills a
 * CardsByProductLineAdapter and checks its groups, counts and totals. One stores a session bag,
 * opens ResultCardListActivity with a sort key and reads the order back from its list. One checks
 * Card.getBalanceType against combinations of stored status and account id.
 */
package com.alnotia.wallet;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.alnotia.wallet.activities.ResultCardListActivity;
import com.alnotia.wallet.api.gson.bag.Bag;
import com.alnotia.wallet.api.gson.bag.BagDetails;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.gson.bag.Card.RetrieveBalanceType;
import com.alnotia.wallet.ui.adapters.CardGroup;
import com.alnotia.wallet.ui.adapters.CardsByProductLineAdapter;
import com.alnotia.wallet.util.BHNStorage;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the wallet's jobs rest on: grouping and totals, sort order, balance states. */
@RunWith(RobolectricTestRunner.class)
public class WalletRulesTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/** A card as the server sends it; attributes as name=value pairs. */
	private static Card card(String brand, String number, String accountId, String created, String... atts) {
		StringBuilder a = new StringBuilder();
		for (int i = 0; i < atts.length; i += 2) {
			// Each name/value pair becomes one attribute object with a fixed updatedTimestamp,
			// joined by commas, so ("cardBalance","5.00") yields a single entry; an odd count of
			// atts makes atts[i + 1] throw ArrayIndexOutOfBoundsException.
			a.append(i == 0 ? "" : ",").append("{\"name\":\"").append(atts[i]).append("\",\"value\":\"")
					.append(atts[i + 1]).append("\",\"updatedTimestamp\":\"2015-06-01T10:00:00.000+0000\"}");
		}
		// A null brand or accountId is written as a JSON null, not the text "null"; lastDigits is
		// the last four characters of number, so a number shorter than four characters makes
		// substring throw.
		return new Gson().fromJson("{\"brandName\":" + (brand == null ? "null" : "\"" + brand + "\"")
				+ ",\"cardNumber\":\"" + number + "\",\"lastDigits\":\"" + number.substring(number.length() - 4)
				+ "\",\"accountId\":" + (accountId == null ? "null" : "\"" + accountId + "\"")
				+ ",\"createdTimestamp\":\"" + created + "\",\"additionalAttributes\":[" + a + "]}", Card.class);
	}

	private static String numbers(List<Card> cards) {
		StringBuilder s = new StringBuilder();
		for (Card c : cards) {
			// Space-separated last digits, for example "3333 2222 1111", so one assertEquals
			// checks the whole order.
			s.append(s.length() == 0 ? "" : " ").append(c.lastDigits);
		}
		return s.toString();
	}

	@Test
	public void groupsByBrandIgnoringCaseAndTotalsOnlyUsableCards() {
		CardsByProductLineAdapter adapter = new CardsByProductLineAdapter(ctx, null);
		adapter.populate(new ArrayList<Card>(Arrays.asList(
				card("Zoo Shop", "1111", null, "t", "cardBalance", "5.00"),
				card("acme", "2222", null, "t", "cardBalance", "10.00"),
				card("ACME", "3333", null, "t", "cardBalance", "2.50", "cardStatus", "STOLEN"),
				card("Acme", "4444", null, "t", "cardBalance", "1.25", "cardStatus", "RETIRED"),
				card("Acme", "5555", null, "t", "cardBalance", "4.00", "acquireTransactionId", "T1"),
				card(null, "6666", null, "t", "cardBalance", "3.00"))));

		// Three groups: the four Acme spellings merge into one, the null brand forms its own
		// group, and Zoo Shop stands alone; they come out ordered by name ignoring case.
		assertEquals(3, adapter.getCount());
		CardGroup acme = adapter.getItem(0);
		// The group takes the spelling of the first card of that brand in the input, here the
		// lower-case one.
		assertEquals("acme", acme.getBrandName());
		assertEquals(4, acme.size());
		// Only the plain 10.00 card counts: the STOLEN, RETIRED and acquireTransactionId cards are
		// in the group but add nothing to its balance.
		assertEquals(10.00, acme.getBalance(), 0.001);
		assertEquals("Unknown", adapter.getItem(1).getBrandName());
		assertEquals("Zoo Shop", adapter.getItem(2).getBrandName());
		assertEquals(6, adapter.getTotalCards());
		// All six cards are counted, but the total is 5.00 + 10.00 + 3.00 = 18.00, leaving out the
		// three excluded Acme cards.
		assertEquals(18.00, adapter.getTotalBalance(), 0.001);
	}

	private List<Card> sorted(String order) {
		Bag bag = new Bag();
		bag.details = new BagDetails();
		bag.details.cards = new ArrayList<Card>(Arrays.asList(
				card("A", "1111", null, "2015-06-01T10:00:00.000+0000", "cardBalance", "5.00"),
				card("B", "2222", null, "2015-06-02T10:00:00.000+0000"),
				card("C", "3333", null, "2015-06-03T10:00:00.000+0000", "cardBalance", "20.00")));
		// Stored before the activity is built, since the test expects the list to show the cards
		// of this session bag.
		BHNStorage.storeSessionBag(bag);
		Intent intent = new Intent(ctx, ResultCardListActivity.class).putExtra("type", 1).putExtra("extra_data", order);
		// Only create() is run, so the assertions rely on the list being filled during onCreate.
		ResultCardListActivity list = Robolectric.buildActivity(ResultCardListActivity.class, intent).create().get();
		ListView view = (ListView) list.findViewById(R.id.resultCardListView);
		List<Card> cards = new ArrayList<Card>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			cards.add((Card) view.getAdapter().getItem(i));
		}
		return cards;
	}

	@Test
	public void sortsByLastAddedAndByValueWithCardsWithoutBalanceAtTheLowEnd() {
		// By date the newest created comes first: C, then B, then A. By value B, which has no
		// balance, sorts below A's 5.00 in both directions: 20.00, 5.00, B descending and B, 5.00,
		// 20.00 ascending.
		assertEquals("3333 2222 1111", numbers(sorted("date")));
		assertEquals("3333 1111 2222", numbers(sorted("value_desc")));
		assertEquals("2222 1111 3333", numbers(sorted("value_asc")));
	}

	@Test
	public void balanceStateFollowsTheStoredStatusAndTheAccount() {
		// A card with an account id and a balance is ALWAYS, and a stored success status does not
		// change that.
		assertEquals(RetrieveBalanceType.ALWAYS, card("X", "1111", "GA1", "t", "cardBalance", "5.00").getBalanceType(ctx));
		assertEquals(RetrieveBalanceType.ALWAYS,
				card("X", "1111", "GA1", "t", "cardBalance", "5.00", "balance_status", "success_ubi").getBalanceType(ctx));
		assertEquals(RetrieveBalanceType.MAYBE, card("X", "1111", null, "t", "balance_status", "error").getBalanceType(ctx));
		assertEquals(RetrieveBalanceType.NEVER, card("X", "1111", null, "t", "balance_status", "failed_nbi").getBalanceType(ctx));
		// Without an account id, a balance alone with no status gives NEVER. A stored error gives
		// MAYBE.
		assertEquals(RetrieveBalanceType.NEVER, card("X", "1111", null, "t", "cardBalance", "5.00").getBalanceType(ctx));
	}
}
