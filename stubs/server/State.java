/*
 * Stand-in server state (part of the stand-in for the app's servers, not the real services): the
 * data the calls read and change, held in memory and loaded at start from seed.json beside this
 * file. Tests change it directly in their setup (server.state.config.put(...),
 * server.state.addPerson(...), ...).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class State {

	/** A person with a login account, their security data and their bag. */
	public static class Account {
		public String email;
		public String password;
		public String facebookId;
		public String token;
		public boolean disabled;
		public int passwordFailures;
		public String pin;
		public int pinFailures;
		public List<Challenge> challenges = new ArrayList<>();
		public int challengeFailures;
		public boolean subscribed;
		/** Time and app of the last password change (lastpasswordchangedate / lastpasswordchangeapp). */
		public String passwordChangedAt;
		public String passwordChangeApp;
		public String loginId;
		public String createdTimestamp;
		/** Person JSON as the app reads it (entityId, summary, details). */
		public JsonObject person;
		/** Bag JSON (entityId, summary, details.cards), or null when the person has none yet. */
		public JsonObject bag;

		public String personId() {
			return person.get("entityId").getAsString();
		}
	}

	public static class Challenge {
		public String question;
		public String answer;

		public Challenge(String question, String answer) {
			this.question = question;
			this.answer = answer;
		}
	}

	/** A gift-card account: what the balance look-ups read. */
	public static class GiftAccount {
		public String id;
		public String productLineId;
		public String accountNumber;
		public String pin;
		public String balance;
		public String currency = "USD";
		public boolean stale;
		public String updatedTimestamp;
	}

	/** What the client version check compares the app's version against. */
	public static class ClientVersion {
		public String latestVersion;
		/** Below this version the update is forced. */
		public String minimumVersion;
		public String promptMessage;
		public String forceMessage;
		/** When set, a current version gets this as an information notice. */
		public String infoMessage;
	}

	/** Server configuration: the ServerConfig keys, all strings. */
	public final Map<String, String> config = new LinkedHashMap<>();
	public ClientVersion client = new ClientVersion();
	public int maxPasswordFailures = 3;
	public int maxPinFailures = 3;
	public int maxChallengeFailures = 3;
	/** By lower-case email. */
	public final Map<String, Account> accounts = new LinkedHashMap<>();
	/** ProductLine JSON (entityId, summary, details) by id. */
	public final Map<String, JsonObject> productLines = new LinkedHashMap<>();
	public final Map<String, GiftAccount> giftAccounts = new LinkedHashMap<>();
	/** Prepaid Visa card records (Bliss) by card number; fields as in seed.json. */
	public final Map<String, JsonObject> visaCards = new LinkedHashMap<>();
	/** Image path served by the server → colour (#rrggbb) of its solid placeholder. */
	public final Map<String, String> images = new LinkedHashMap<>();

	private int nextId = 5000;

	/** A new id such as "C5001". */
	public String newId(String prefix) {
		return prefix + (++nextId);
	}

	public static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

	/** A time as the app parses it, e.g. 2015-03-10T00:00:00.000+0000. */
	public static String format(Date date) {
		SimpleDateFormat f = new SimpleDateFormat(TIME_FORMAT, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date);
	}

	public static String now() {
		return format(new Date());
	}

	/** Parses TIME_FORMAT; null when it does not parse. */
	public static Date parse(String s) {
		try {
			return s == null ? null : new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	// ---- accounts and people

	public Account account(String email) {
		return email == null ? null : accounts.get(email.toLowerCase(Locale.US));
	}

	public Account byToken(String token) {
		if (token == null || token.isEmpty()) {
			return null;
		}
		for (Account a : accounts.values()) {
			if (token.equals(a.token)) {
				return a;
			}
		}
		return null;
	}

	public Account byFacebookId(String id) {
		for (Account a : accounts.values()) {
			if (id != null && id.equals(a.facebookId)) {
				return a;
			}
		}
		return null;
	}

	/** Starts a session: a new token for the account. */
	public String newToken(Account a) {
		a.token = UUID.randomUUID().toString();
		return a.token;
	}

	/** Adds a person with a login account (password may be null for a Facebook-only account). */
	public Account addPerson(String email, String password, String firstName, String lastName) {
		Account a = new Account();
		a.email = email.toLowerCase(Locale.US);
		a.password = password;
		a.loginId = newId("L");
		a.createdTimestamp = now();
		a.person = newPerson(newId("P"), a.email, firstName, lastName, null);
		accounts.put(a.email, a);
		return a;
	}

	/** A Person JSON with the parts the app relies on: details, one preferred email and address. */
	public JsonObject newPerson(String id, String email, String firstName, String lastName, String gender) {
		JsonObject summary = new JsonObject();
		summary.addProperty("firstName", firstName);
		summary.addProperty("lastName", lastName);
		summary.addProperty("emailAddress", email);
		JsonObject details = new JsonObject();
		if (gender != null) {
			details.addProperty("gender", gender);
		}
		details.addProperty("createdTimestamp", now());
		details.addProperty("updatedTimestamp", now());
		JsonObject address = new JsonObject();
		address.addProperty("isPreferred", true);
		address.addProperty("id", newId("A"));
		address.addProperty("street", "");
		address.addProperty("country", "USA");
		address.addProperty("addressType", "HOME");
		details.add("addresses", arrayOf(address));
		details.add("phoneNumbers", new JsonArray());
		JsonObject mail = new JsonObject();
		mail.addProperty("isPreferred", true);
		mail.addProperty("id", newId("E"));
		mail.addProperty("emailType", "PERSONAL");
		mail.addProperty("emailAddress", email);
		details.add("emailAddresses", arrayOf(mail));
		details.add("additionalAttributes", new JsonArray());
		JsonObject p = new JsonObject();
		p.addProperty("entityId", id);
		p.add("summary", summary);
		p.add("details", details);
		return p;
	}

	/** Sets a named additional attribute on an entity's JSON, stamping its time. */
	public static void setAttribute(JsonObject entity, String name, String value) {
		JsonArray atts = entity.has("additionalAttributes") ? entity.getAsJsonArray("additionalAttributes") : new JsonArray();
		entity.add("additionalAttributes", atts);
		for (JsonElement e : atts) {
			JsonObject att = e.getAsJsonObject();
			if (name.equalsIgnoreCase(str(att, "name"))) {
				att.addProperty("value", value);
				att.addProperty("updatedTimestamp", now());
				return;
			}
		}
		JsonObject att = new JsonObject();
		att.addProperty("name", name);
		att.addProperty("value", value);
		att.addProperty("updatedTimestamp", now());
		atts.add(att);
	}

	// ---- bags and cards

	/** Creates the account's (empty) bag. */
	public JsonObject createBag(Account a) {
		JsonObject summary = new JsonObject();
		String id = newId("BAG");
		summary.addProperty("entityId", id);
		summary.addProperty("ownerId", a.personId());
		summary.addProperty("description", "Wallet");
		JsonObject details = new JsonObject();
		details.add("cards", new JsonArray());
		JsonObject bag = new JsonObject();
		bag.addProperty("entityId", id);
		bag.add("summary", summary);
		bag.add("details", details);
		a.bag = bag;
		return bag;
	}

	/** Fills what the server owns on a card: id, created time, last digits, attribute times. */
	public void fillCard(JsonObject card) {
		if (str(card, "id") == null) {
			card.addProperty("id", newId("C"));
		}
		if (str(card, "createdTimestamp") == null) {
			card.addProperty("createdTimestamp", now());
		}
		String number = str(card, "cardNumber");
		if (number != null) {
			String digits = number.replace(" ", "");
			card.addProperty("lastDigits", digits.length() > 4 ? digits.substring(digits.length() - 4) : digits);
		}
		if (card.has("additionalAttributes")) {
			for (JsonElement e : card.getAsJsonArray("additionalAttributes")) {
				JsonObject att = e.getAsJsonObject();
				if (str(att, "updatedTimestamp") == null) {
					att.addProperty("updatedTimestamp", now());
					card.addProperty("updatedTimestamp", now());
				}
			}
		}
	}

	/** How many bags (of anyone) hold a card with this number. */
	public int bagCount(String cardNumber) {
		int n = 0;
		for (Account a : accounts.values()) {
			if (a.bag != null) {
				for (JsonElement c : a.bag.getAsJsonObject("details").getAsJsonArray("cards")) {
					if (cardNumber != null && cardNumber.equals(str(c.getAsJsonObject(), "cardNumber"))) {
						n++;
						break;
					}
				}
			}
		}
		return n;
	}

	// ---- product lines and gift-card accounts

	/** Adds or replaces a product line (entityId, summary, details); the summary gets the id too. */
	public void addProductLine(JsonObject pl) {
		String id = str(pl, "entityId");
		pl.getAsJsonObject("summary").addProperty("entityId", id);
		productLines.put(id, pl);
	}

	/** Marks a product line changed now, so the updated-lines query returns it. */
	public void touchProductLine(String id) {
		productLines.get(id).getAsJsonObject("details").addProperty("updatedTimestamp", now());
	}

	// ---- seed

	/** The state in seed.json (read from the class path, beside this class). */
	public static State load() {
		try (InputStream in = State.class.getResourceAsStream("seed.json")) {
			if (in == null) {
				throw new IllegalStateException("server/seed.json is not on the class path");
			}
			State s = new State();
			s.seed(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
			return s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void seed(JsonObject seed) {
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("config").entrySet()) {
			config.put(e.getKey(), e.getValue().getAsString());
		}
		client = StubServer.GSON.fromJson(seed.get("clientVersion"), ClientVersion.class);
		JsonObject limits = seed.getAsJsonObject("limits");
		maxPasswordFailures = limits.get("passwordFailures").getAsInt();
		maxPinFailures = limits.get("pinFailures").getAsInt();
		maxChallengeFailures = limits.get("challengeFailures").getAsInt();
		for (JsonElement e : seed.getAsJsonArray("productLines")) {
			addProductLine(e.getAsJsonObject());
		}
		for (JsonElement e : seed.getAsJsonArray("giftCardAccounts")) {
			GiftAccount g = StubServer.GSON.fromJson(e, GiftAccount.class);
			giftAccounts.put(g.id, g);
		}
		for (JsonElement e : seed.getAsJsonArray("people")) {
			JsonObject o = e.getAsJsonObject();
			Account a = addPerson(str(o, "email"), str(o, "password"), str(o, "firstName"), str(o, "lastName"));
			a.facebookId = str(o, "facebookId");
			a.pin = str(o, "pin");
			a.disabled = o.has("disabled") && o.get("disabled").getAsBoolean();
			if (o.has("challenges")) {
				for (JsonElement c : o.getAsJsonArray("challenges")) {
					a.challenges.add(new Challenge(str(c.getAsJsonObject(), "question"), str(c.getAsJsonObject(), "answer")));
				}
			}
			if (o.has("phone")) {
				JsonObject phone = new JsonObject();
				phone.addProperty("isPreferred", true);
				phone.addProperty("phoneNumberType", "MOBILE");
				phone.addProperty("id", newId("T"));
				phone.addProperty("phoneNumber", str(o, "phone"));
				a.person.getAsJsonObject("details").getAsJsonArray("phoneNumbers").add(phone);
				a.person.getAsJsonObject("summary").addProperty("phoneNumber", str(o, "phone"));
			}
			if (o.has("cards")) {
				createBag(a);
				for (JsonElement c : o.getAsJsonArray("cards")) {
					fillCard(c.getAsJsonObject());
					a.bag.getAsJsonObject("details").getAsJsonArray("cards").add(c);
				}
			}
		}
		for (JsonElement e : seed.getAsJsonArray("visaCards")) {
			visaCards.put(str(e.getAsJsonObject(), "number"), e.getAsJsonObject());
		}
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("images").entrySet()) {
			images.put(e.getKey(), e.getValue().getAsString());
		}
	}

	// ---- JSON helpers

	/** A string member, or null when absent or JSON null. */
	public static String str(JsonObject o, String name) {
		JsonElement e = o == null ? null : o.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	public static JsonArray arrayOf(JsonElement... items) {
		JsonArray a = new JsonArray();
		for (JsonElement i : items) {
			a.add(i);
		}
		return a;
	}
}
