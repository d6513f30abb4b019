/*
 * Stand-in server, exchange area (part of the stand-in for the app's servers, not the real
 * services): the card exchange calls (/v1/user/bag/exchangeEligible, /v1/exchange/...).
 * Eligibility comes from the product lines, values from the card balances, bounds and the daily
 * limit from the configuration. The payment card is only checked, never charged.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import server.State.Account;
import server.State.GiftAccount;
import server.StubServer.Res;

import static server.State.str;

class ExchangeApi implements StubServer.Area {

	/** Share of the card's value the eGift is worth. */
	public double exchangeRate = 0.85;
	/** The last quote per "email:cardId": {quoteId, cardValue, exchangeValue}. */
	public final Map<String, JsonObject> quotes = new LinkedHashMap<>();
	/** The exchange service's own list of product lines it takes (at start: those flagged in the catalogue). */
	public final Set<String> eligibleLines = new LinkedHashSet<>();
	/** Done exchanges, for the daily limit: {email, time (ms)}. */
	public final List<JsonObject> exchanges = new ArrayList<>();

	@Override
	public void register(StubServer s) {
		State st = s.state;
		for (JsonObject pl : st.productLines.values()) {
			JsonObject summary = pl.getAsJsonObject("summary");
			if (summary.has("isEligibleForExchange") && summary.get("isEligibleForExchange").getAsInt() == 1) {
				eligibleLines.add(str(pl, "entityId"));
			}
		}

		// GetEligibleCardsCall: the bag's cards of eligible product lines not yet exchanged.
		s.route("GET", "/v1/user/bag/exchangeEligible", req -> {
			Account a = s.auth(req);
			JsonArray items = new JsonArray();
			if (a.bag != null) {
				for (JsonElement c : a.bag.getAsJsonObject("details").getAsJsonArray("cards")) {
					if (eligible(st, c.getAsJsonObject())) {
						items.add(c);
					}
				}
			}
			JsonObject o = new JsonObject();
			o.add("items", items);
			return Res.json(200, o);
		});

		// GetEligibleRetailersCall: the product lines whose cards can be exchanged.
		s.route("GET", "/v1/exchange/productLines", req -> {
			JsonArray items = new JsonArray();
			for (String id : eligibleLines) {
				if (st.productLines.containsKey(id)) {
					JsonObject i = new JsonObject();
					i.addProperty("entityIdGuid", id);
					items.add(i);
				}
			}
			JsonObject o = new JsonObject();
			o.add("items", items);
			return Res.json(200, o);
		});

		// GetExchangeQuoteCall: the card's value and what it is worth in exchange.
		s.route("GET", "/v1/exchange/([^/]+)", req -> {
			Account a = s.auth(req);
			JsonObject card = eligibleCard(st, a, req.group(1));
			checkLimit(st, a);
			double value = value(st, card);
			checkBounds(st, value);
			JsonObject q = new JsonObject();
			q.addProperty("id", str(card, "id"));
			q.addProperty("quoteId", st.newId("Q"));
			q.addProperty("cardValue", money(value));
			q.addProperty("exchangeValue", money(value * exchangeRate));
			quotes.put(a.email + ":" + str(card, "id"), q);
			return Res.json(200, q);
		});

		// ExchangeCardCall: takes the quoted card, records the payment card and adds the eGift.
		s.route("POST", "/v1/exchange/([^/]+)", req -> {
			Account a = s.auth(req);
			JsonObject card = eligibleCard(st, a, req.group(1));
			JsonObject body = req.json();
			JsonObject holder = body.getAsJsonObject("cardHolder");
			JsonObject quote = body.getAsJsonObject("quote");
			if (holder == null || quote == null) {
				throw new StubServer.Halt(failure(422, "invalid.request", "cardHolder and quote are required"));
			}
			if (a.pin != null && !a.pin.equals(str(holder, "pin"))) {
				throw new StubServer.Halt(failure(400, "invalid.pin", "The PIN is not valid"));
			}
			checkLimit(st, a);
			double value = value(st, card);
			checkBounds(st, value);
			JsonObject last = quotes.get(a.email + ":" + str(card, "id"));
			if (last == null || !str(last, "quoteId").equals(str(quote, "quoteId"))
					|| !money(value).equals(str(last, "cardValue"))
					|| !str(last, "exchangeValue").equals(str(quote, "exchangeValue"))) {
				throw new StubServer.Halt(failure(400, "gowallet.appservice.quote.card.amount.mismatch",
						"The quote is no longer valid"));
			}
			checkPaymentCard(holder);
			String tx = st.newId("TX");
			State.setAttribute(card, "acquireTransactionId", tx);
			SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			State.setAttribute(card, "exchangedOn", utc.format(new Date()));
			quotes.remove(a.email + ":" + str(card, "id"));
			exchanges.add(record(a));
			String egiftName = st.config.get("card_exchange_egift_product_name");
			if (egiftName == null) {
				// the card is taken but no eGift product is configured: the failure names the transaction
				JsonObject o = new JsonObject();
				o.addProperty("errorCode", "gowallet.appservice.egift.generation.error");
				o.addProperty("errorMessage", "The eGift could not be generated");
				JsonObject detail = new JsonObject();
				detail.addProperty("name", "acquireTransactionId");
				detail.addProperty("value", tx);
				o.add("additionalDetails", State.arrayOf(detail));
				return Res.json(500, o);
			}

			JsonObject egift = new JsonObject();
			egift.addProperty("brandName", egiftName);
			egift.addProperty("cardNumber", String.format("6%015d", Long.parseLong(st.newId("").trim())));
			egift.addProperty("accountType", "GIFT_CARD");
			egift.addProperty("cardStatus", "ACTIVE");
			State.setAttribute(egift, "cardBalance", str(last, "exchangeValue"));
			State.setAttribute(egift, "eGiftIdentifier", st.newId("EG"));
			State.setAttribute(egift, "eGiftCode", tx);
			st.fillCard(egift);
			a.bag.getAsJsonObject("details").getAsJsonArray("cards").add(egift);

			return Res.json(200, a.bag);
		});
	}

	/** A card of an eligible product line, not exchanged yet. */
	boolean eligible(State st, JsonObject card) {
		String pl = str(card, "productLineId");
		return pl != null && eligibleLines.contains(pl.substring(pl.lastIndexOf('/') + 1))
				&& attribute(card, "acquireTransactionId") == null;
	}

	/** The user's bag card with this id, if eligible; else the card-not-found error. */
	JsonObject eligibleCard(State st, Account a, String id) {
		if (a.bag != null) {
			for (JsonElement c : a.bag.getAsJsonObject("details").getAsJsonArray("cards")) {
				if (id.equals(str(c.getAsJsonObject(), "id")) && eligible(st, c.getAsJsonObject())) {
					return c.getAsJsonObject();
				}
			}
		}
		throw new StubServer.Halt(failure(404, "gowallet.appservice.card.not.found", "No eligible card " + id));
	}

	/** The card's balance: its gift-card account's when it has one, else its cardBalance attribute. */
	static double value(State st, JsonObject card) {
		GiftAccount g = str(card, "accountId") == null ? null : st.giftAccounts.get(str(card, "accountId"));
		String balance = g != null ? g.balance : attribute(card, "cardBalance");
		if (balance == null) {
			throw new StubServer.Halt(failure(400, "gowallet.appservice.invalid.card.amount", "The card has no known balance"));
		}
		return Double.parseDouble(balance);
	}

	static void checkBounds(State st, double value) {
		if (value < Double.parseDouble(st.config.get("exchange_minimum_value"))
				|| value > Double.parseDouble(st.config.get("exchange_maximum_value"))) {
			throw new StubServer.Halt(failure(400, "exchange.balance.out.of.bounds", "The card's value is out of bounds"));
		}
	}

	/** At most card_exchange_velocity_info exchanges a day per user. */
	void checkLimit(State st, Account a) {
		String limit = st.config.get("card_exchange_velocity_info");
		long dayAgo = System.currentTimeMillis() - 24L * 3600 * 1000;
		int done = 0;
		for (JsonObject e : exchanges) {
			if (a.email.equals(str(e, "email")) && e.get("time").getAsLong() > dayAgo) {
				done++;
			}
		}
		if (limit != null && done >= Integer.parseInt(limit)) {
			throw new StubServer.Halt(failure(400, "gowallet.appservice.exchange.reached.velocity.limit",
					"The daily exchange limit is reached"));
		}
	}

	/** Checks the payment card's fields. */
	static void checkPaymentCard(JsonObject holder) {
		JsonObject cc = holder.getAsJsonObject("creditCard");
		String number = cc == null || str(cc, "cardNumber") == null ? "" : str(cc, "cardNumber").replace(" ", "");
		String cvv = cc == null ? null : str(cc, "cvv");
		String month = cc == null ? null : str(cc, "expirationMonth");
		String year = cc == null ? null : str(cc, "expirationYear");
		JsonObject billing = cc == null ? null : cc.getAsJsonObject("billingAddress");
		if (!number.matches("\\d{12,19}") || cvv == null || !cvv.matches("\\d{3,4}") || month == null || year == null
				|| billing == null || str(holder, "name") == null) {
			throw new StubServer.Halt(failure(422, "invalid.payment.card", "The payment card details are not valid"));
		}
	}

	static JsonObject record(Account a) {
		JsonObject record = new JsonObject();
		record.addProperty("email", a.email);
		record.addProperty("time", System.currentTimeMillis());
		return record;
	}

	static String attribute(JsonObject entity, String name) {
		if (entity.has("additionalAttributes")) {
			for (JsonElement e : entity.getAsJsonArray("additionalAttributes")) {
				if (name.equalsIgnoreCase(str(e.getAsJsonObject(), "name"))) {
					return str(e.getAsJsonObject(), "value");
				}
			}
		}
		return null;
	}

	static String money(double v) {
		return String.format(Locale.US, "%.2f", Math.round(v * 100) / 100.0);
	}

	static Res failure(int status, String code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("errorCode", code);
		o.addProperty("errorMessage", message);
		return Res.json(status, o);
	}
}
