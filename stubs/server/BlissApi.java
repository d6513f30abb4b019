/*
 * Stand-in server, bliss area (part of the stand-in for the app's servers, not the real
 * services): the prepaid Visa card (Bliss) XML calls under /v1/bliss/ (form bodies: req.form(); answers: Res.xml(200, ...)); card records in state.visaCards.
 * A card record: number, expiration (MMYYYY), cvv2, status, cardId, pin, profile {id, firstname, lastname, homephone, email,
 * address1, address2, city, state, zipcode, country, updated (ms of the last change; absent = long ago)}, transactions
 * [{amount (cents), description, date (yyyy-MM-dd'T'HH:mm:ss.SSS'Z', UTC)}], authFailures, channelBlocked.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import server.StubServer.Req;
import server.StubServer.Res;

import static server.State.str;

class BlissApi implements StubServer.Area {

	/** Failed authentications in a row after which the card's soft time-out is active. */
	static final int MAX_AUTH_FAILURES = 3;
	/** Days that must pass between two profile updates. */
	static final long PROFILE_UPDATE_DAYS = 30;

	/** Security token → card number; every successful log-in or authentication issues one. */
	final Map<String, String> tokens = new HashMap<>();
	private int next = 1;

	@Override
	public void register(StubServer s) {
		State st = s.state;

		// BlissCardStatusCall: the card's status and whether a card-holder profile exists; a number or
		// expiration (MMYYYY) that matches no card fails as an invalid card.
		s.route("GET", "/v1/bliss/cardStatus", req -> {
			JsonObject card = st.visaCards.get(req.query.get("card.number"));
			if (card == null || !str(card, "expiration").equals(req.query.get("card.expiration"))) {
				return Res.xml(200, failure("ACS_142", "INVALID_CARD"));
			}
			return Res.xml(200, success("TOK-STATUS-" + (next++), "<card><status>" + str(card, "status") + "</status><profile><exists>" + card.has("profile")
					+ "</exists></profile></card>"));
		});

		// BlissCardAuthCall: the card number with the CVV2 and/or the last four phone digits and/or the zip code of
		// the card-holder profile; every credential sent must match. Wrong ones count towards the soft time-out.
		s.route("POST", "/v1/bliss/authenticateAccount", req -> {
			Map<String, String> f = req.form();
			JsonObject card = st.visaCards.get(f.get("card.number"));
			if (card == null) {
				return Res.xml(200, failure("ACS_140", "AUTHENTICATION_FAILED"));
			}
			if (card.has("channelBlocked") && card.get("channelBlocked").getAsBoolean()) {
				return Res.xml(200, failure("ACS_100", "CHANNEL_ACCESS_BLOCKED"));
			}
			int failures = card.has("authFailures") ? card.get("authFailures").getAsInt() : 0;
			if (failures >= MAX_AUTH_FAILURES) {
				return Res.xml(200, failure("ACS_141", "SOFT_TIMEOUT_ACTIVE"));
			}
			JsonObject p = card.getAsJsonObject("profile");
			String cvv = f.get("card.cvv2"), zip = f.get("card.profile.address.postalcode"), last4 = f.get("card.profile.phonelastfour");
			String phone = p == null ? null : str(p, "homephone");
			boolean ok = p != null && (cvv != null || zip != null || last4 != null)
					&& (cvv == null || cvv.equals(str(card, "cvv2")))
					&& (zip == null || zip.equals(str(p, "zipcode")))
					&& (last4 == null || (phone != null && phone.endsWith(last4) && last4.length() == 4));
			if (!ok) {
				card.addProperty("authFailures", failures + 1);
				return Res.xml(200, failure("ACS_140", "AUTHENTICATION_FAILED"));
			}
			card.addProperty("authFailures", 0);
			return Res.xml(200, success(issue(card), "<card><id>" + str(card, "cardId") + "</id><profile><id>" + str(p, "id") + "</id></profile></card>"));
		});

		// BlissCardLoginCall: number and expiration (MMYYYY), plus the CVV2 when registering.
		s.route("POST", "/v1/bliss/loginCard", req -> {
			Map<String, String> f = req.form();
			JsonObject card = st.visaCards.get(f.get("card.number"));
			if (card == null || !str(card, "expiration").equals(f.get("card.expiration"))) {
				return Res.xml(200, failure("ACS_142", "INVALID_CARD"));
			}
			if (f.containsKey("card.cvv2") && !f.get("card.cvv2").equals(str(card, "cvv2"))) {
				return Res.xml(200, failure("CRD_170", "CVV2_NOT_MATCH"));
			}
			return Res.xml(200, success(issue(card), "<card><id>" + str(card, "cardId") + "</id></card>"));
		});

		// BlissUserLoginVersionOneCall: number, expiry month and year, and the profile's zip code; gives a user token
		// for the transaction history of cards that are blocked or retired.
		s.route("POST", "/v1/bliss/eWalletLogin", req -> {
			Map<String, String> f = req.form();
			JsonObject card = st.visaCards.get(f.get("card.number"));
			JsonObject p = card == null ? null : card.getAsJsonObject("profile");
			if (card == null || !str(card, "expiration").equals(f.get("card.expirymonth") + f.get("card.expiryyear"))
					|| p == null || !str(p, "zipcode").equals(f.get("person.address.zip"))) {
				return Res.xml(200, failure("ACS_140", "AUTHENTICATION_FAILED"));
			}
			return Res.xml(200, success(issue(card), "<card><id>" + str(card, "cardId") + "</id></card><result><usertoken>" + issue(card)
					+ "</usertoken></result>"));
		});

		// BlissRegisterUserCall: creates the card-holder profile of the logged-in card.
		s.route("POST", "/v1/bliss/registerUserProfile", req -> {
			JsonObject card = card(st, req);
			if (card.has("profile")) {
				return Res.xml(200, failure("USR_144", "USER_ALREADY_REGISTERED"));
			}
			Map<String, String> f = req.form();
			JsonObject p = new JsonObject();
			p.addProperty("id", "PROF-" + str(card, "cardId").replaceAll("\\D", ""));
			p.addProperty("firstname", f.get("user.profile.firstname"));
			p.addProperty("lastname", f.get("user.profile.lastname"));
			p.addProperty("homephone", f.get("user.profile.homephone"));
			p.addProperty("email", f.get("user.preferences.communication.emailaddress"));
			address(p, f, "user.profile.address.", "postalcode");
			p.addProperty("updated", System.currentTimeMillis());
			card.add("profile", p);
			return Res.xml(200, success(token(req), ""));
		});

		// BlissCardProfileCall: the profile card.profile.id of the card the token was issued for.
		s.route("GET", "/v1/bliss/cardProfile", req -> {
			JsonObject p = card(st, req).getAsJsonObject("profile");
			if (p == null || !str(p, "id").equals(req.query.get("card.profile.id"))) {
				return Res.xml(200, failure("CRD_162", "PROFILE_NOT_FOUND"));
			}
			return Res.xml(200, success(token(req), "<card><profile><firstname>" + esc(str(p, "firstname")) + "</firstname><lastname>"
					+ esc(str(p, "lastname")) + "</lastname><homephone>" + esc(str(p, "homephone")) + "</homephone><address><address1>"
					+ esc(str(p, "address1")) + "</address1><address2>" + esc(str(p, "address2")) + "</address2><city>" + esc(str(p, "city"))
					+ "</city><state>" + esc(str(p, "state")) + "</state><zipcode>" + esc(str(p, "zipcode")) + "</zipcode><country>"
					+ esc(str(p, "country")) + "</country></address></profile></card>"));
		});

		// BlissPutProfileCall: changes the address and phone of the profile, at most once in 30 days.
		s.route("POST", "/v1/bliss/updateCardProfile", req -> {
			JsonObject p = card(st, req).getAsJsonObject("profile");
			Map<String, String> f = req.form();
			if (p == null || !str(p, "id").equals(f.get("card.profile.id"))) {
				return Res.xml(200, failure("CRD_162", "PROFILE_NOT_FOUND"));
			}
			if (p.has("updated") && System.currentTimeMillis() - p.get("updated").getAsLong() < PROFILE_UPDATE_DAYS * 24 * 3600 * 1000L) {
				return Res.xml(200, failure("CRD_161", "THIRTY_DAYS_RULE"));
			}
			address(p, f, "card.profile.address.", "zipcode");
			p.addProperty("homephone", f.get("card.profile.homephone"));
			p.addProperty("updated", System.currentTimeMillis());
			return Res.xml(200, success(token(req), ""));
		});

		// BlissReportLostAndStolen: blocks the card the token was issued for (its id and number must be those sent).
		s.route("POST", "/v1/bliss/reportLostOrStolenCard", req -> {
			JsonObject card = card(st, req);
			Map<String, String> f = req.form();
			String reason = f.get("card.statusreason");
			if (!str(card, "cardId").equals(f.get("card.id")) || !str(card, "number").equals(f.get("card.number"))
					|| !("LOST".equals(reason) || "STOLEN".equals(reason))) {
				return Res.xml(200, failure("ACS_142", "INVALID_CARD"));
			}
			if (!"ACTIVE".equals(str(card, "status"))) {
				return Res.xml(200, failure("CRD_163", "CARD_NOT_ACTIVE"));
			}
			card.addProperty("status", "BLOCKED");
			card.addProperty("statusReason", reason);
			card.addProperty("statusReasonDescription", f.get("card.statusreasondescription"));
			return Res.xml(200, success(token(req), ""));
		});

		// BlissCardCvv2Call: the CVV2 of the card the token was issued for.
		s.route("GET", "/v1/bliss/securityCode", req -> {
			JsonObject card = card(st, req);
			return Res.xml(200, envelope("000", "SUCCESS", "<security><token>" + token(req) + "</token><code>" + str(card, "cvv2")
					+ "</code></security>"));
		});

		// BlissSetPinVisa: a four-digit PIN for the card the token was issued for.
		s.route("POST", "/v1/bliss/setCardPIN", req -> {
			JsonObject card = card(st, req);
			String pin = req.form().get("card.pin");
			if (pin == null || !pin.matches("\\d{4}")) {
				return Res.xml(200, failure("CRD_171", "INVALID_PIN"));
			}
			card.addProperty("pin", pin);
			return Res.xml(200, success(token(req), ""));
		});

		// BlissTransactionSetCall: the card's transactions between the start and end dates (both included).
		s.route("GET", "/v1/bliss/transactionHistory", req -> {
			JsonObject card = card(st, req);
			if (!str(card, "cardId").equals(req.query.get("card.id"))) {
				return Res.xml(200, failure("ACS_142", "INVALID_CARD"));
			}
			Date start = date(req.query.get("account.transaction.set.filter.startdate"), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			Date end = date(req.query.get("account.transaction.set.filter.enddate"), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			StringBuilder b = new StringBuilder("<account><transactions>");
			JsonArray all = card.has("transactions") ? card.getAsJsonArray("transactions") : new JsonArray();
			for (JsonElement e : all) {
				JsonObject t = e.getAsJsonObject();
				Date d = date(str(t, "date"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				if ((start == null || !d.before(start)) && (end == null || !d.after(end))) {
					b.append("<transaction><amount>").append(str(t, "amount")).append("</amount><description>")
							.append(esc(str(t, "description"))).append("</description><transactiondate>").append(str(t, "date"))
							.append("</transactiondate></transaction>");
				}
			}
			return Res.xml(200, success(token(req), b.append("</transactions></account>").toString()));
		});
	}

	/** A new security token for the card. */
	String issue(JsonObject card) {
		String t = "TOK-" + (next++) + "-" + Long.toHexString(System.nanoTime());
		tokens.put(t, str(card, "number"));
		return t;
	}

	/** The card of the request's usertoken header; an unknown token ends the request as a failed authentication. */
	JsonObject card(State st, Req req) {
		String number = tokens.get(token(req));
		JsonObject card = number == null ? null : st.visaCards.get(number);
		if (card == null) {
			throw new StubServer.Halt(Res.xml(200, failure("ACS_140", "AUTHENTICATION_FAILED")));
		}
		return card;
	}

	static String token(Req req) {
		return req.header("usertoken");
	}

	static void address(JsonObject p, Map<String, String> f, String prefix, String zipKey) {
		p.addProperty("address1", f.get(prefix + "address1"));
		p.addProperty("address2", f.containsKey(prefix + "address2") ? f.get(prefix + "address2") : "");
		p.addProperty("city", f.get(prefix + "city"));
		p.addProperty("state", f.get(prefix + "state"));
		p.addProperty("zipcode", f.get(prefix + zipKey));
		p.addProperty("country", f.get(prefix + "country"));
	}

	static Date date(String s, String pattern) {
		if (s == null) {
			return null;
		}
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return f.parse(s);
		} catch (ParseException e) {
			throw new StubServer.Halt(Res.xml(200, failure("SYS_100", "INVALID_DATE")));
		}
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String envelope(String code, String description, String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><statusinfo><secrequestid>REQ-1</secrequestid><status><code>" + code
				+ "</code><description>" + description + "</description></status></statusinfo>" + body + "</response>";
	}

	static String success(String token, String body) {
		return envelope("000", "SUCCESS", "<security><token>" + token + "</token></security>" + body);
	}

	static String failure(String code, String description) {
		return envelope(code, description, "");
	}
}
