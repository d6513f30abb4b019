/*
 * Stand-in server, account area (part of the stand-in for the app's servers, not the real
 * services): sign-up, log-in (password or Facebook id), password reset and change, login account,
 * person, switch from Facebook, PIN and security challenges, with failure counts and blocking.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import server.State.Account;
import server.StubServer.Res;

import static server.State.str;

class AccountApi implements StubServer.Area {

	static final String THRESHOLD = "Password failure threshold has been exceeded";

	@Override
	public void register(StubServer s) {
		State st = s.state;

		// GWLogin: 204 + BHN-User-Token; 401/404 wrong or blocked; 403 DISABLED.
		s.route("POST", "/v1/loginUser", req -> {
			JsonObject b = req.json();
			JsonObject fb = b.getAsJsonObject("facebook");
			Account a;
			if (fb != null) {
				a = st.byFacebookId(str(fb, "externalId"));
				if (a == null) {
					return Res.error(404, "No account is linked to this Facebook user");
				}
			} else {
				a = st.account(str(b, "email"));
				if (a == null || a.password == null) {
					return Res.error(401, "Invalid email or password");
				}
			}
			if (a.disabled) {
				return Res.text(403, "DISABLED");
			}
			if (fb == null) {
				if (a.passwordFailures >= st.maxPasswordFailures) {
					return Res.error(401, THRESHOLD);
				}
				if (!a.password.equals(str(b, "password"))) {
					a.passwordFailures++;
					return Res.error(401, a.passwordFailures >= st.maxPasswordFailures ? THRESHOLD : "Invalid email or password");
				}
				a.passwordFailures = 0;
			}
			return Res.empty(204).header("BHN-User-Token", st.newToken(a));
		});

		// GWSignUp: 204 + BHN-User-Token; 403 with the email as text when it is taken.
		s.route("POST", "/v1/signUp", req -> {
			JsonObject b = req.json();
			String email = str(b, "email");
			JsonObject fb = b.getAsJsonObject("facebook");
			if (email == null || st.account(email) != null || (fb != null && st.byFacebookId(str(fb, "externalId")) != null)) {
				return Res.text(403, String.valueOf(email));
			}
			Account a = st.addPerson(email, str(b, "password"), fb == null ? null : str(fb, "firstName"),
					fb == null ? null : str(fb, "lastName"));
			a.subscribed = b.has("subscribe") && b.get("subscribe").getAsBoolean();
			State.setAttribute(a.person.getAsJsonObject("details"), "enableNotification", a.subscribed ? "ALL" : "NO");
			if (fb != null) {
				a.facebookId = str(fb, "externalId");
				String gender = str(fb, "gender");
				if ("MALE".equalsIgnoreCase(gender) || "FEMALE".equalsIgnoreCase(gender)) {
					a.person.getAsJsonObject("details").addProperty("gender", gender.toUpperCase(Locale.US));
				}
			}
			return Res.empty(204).header("BHN-User-Token", st.newToken(a));
		});

		// ResetPasswordCall: 204, 401 for an unknown email. The password is reset to the temporary one
		// the email would carry (the reset token): the old password stops working, a block is lifted,
		// and the change counts as made on the web, so other devices' sessions end at their next start.
		s.route("POST", "/v1/resetPassword", req -> {
			Account a = st.account(str(req.json(), "email"));
			if (a == null) {
				return Res.error(401, "No user with this email");
			}
			setPassword(a, UUID.randomUUID().toString());
			a.passwordChangeApp = "gowalletweb";
			return Res.empty(204);
		});

		// ChangePassword: 204; 401 wrong old password (threshold text at the limit); 403 DISABLED; 409 same.
		s.route("POST", "/v1/user/password", req -> {
			Account a = s.auth(req);
			JsonObject b = req.json();
			if (a.disabled) {
				return Res.text(403, "DISABLED");
			}
			if (a.passwordFailures >= st.maxPasswordFailures) {
				return Res.error(401, THRESHOLD);
			}
			if (a.password == null || !a.password.equals(str(b, "oldPassword"))) {
				a.passwordFailures++;
				return Res.error(401, a.passwordFailures >= st.maxPasswordFailures ? THRESHOLD : "Invalid password");
			}
			if (a.password.equals(str(b, "newPassword"))) {
				return Res.error(409, "The new password must differ from the current one");
			}
			setPassword(a, str(b, "newPassword"));
			return Res.empty(204);
		});

		// ConvertToGoWalletCall: the Facebook account logs in with email + password from now on.
		s.route("POST", "/v1/user/convertFromFacebook", req -> {
			Account a = s.auth(req);
			setPassword(a, str(req.json(), "password"));
			a.facebookId = null;
			return Res.empty(204);
		});

		// ReadLoginAccountCall / PutLoginAccountCall / SetPasswordCall share the bare /v1/ path.
		s.route("GET", "/v1/", req -> Res.json(200, loginAccount(s.auth(req))));
		s.route("PUT", "/v1/", req -> {
			Account a = s.auth(req);
			JsonObject b = req.json();
			if (b.has("password") && !b.has("summary")) {
				setPassword(a, str(b, "password"));
				return Res.empty(204);
			}
			String userName = str(b.getAsJsonObject("summary"), "userName");
			if (userName != null && !userName.equalsIgnoreCase(a.email)) {
				if (st.account(userName) != null) {
					return Res.error(409, "Email already in use");
				}
				rename(st, a, userName);
			}
			return Res.json(200, loginAccount(a));
		});

		// ReadPersonCall / PutPersonCall.
		s.route("GET", "/v1/user", req -> Res.json(200, s.auth(req).person));
		s.route("PUT", "/v1/user", req -> {
			Account a = s.auth(req);
			JsonObject p = dropNulls(req.json()).getAsJsonObject();
			JsonObject details = p.getAsJsonObject("details");
			if (p.getAsJsonObject("summary") == null || details == null) {
				return Res.error(400, "A person needs summary and details");
			}
			JsonObject summary = p.getAsJsonObject("summary");
			JsonObject mail = preferred(details, "emailAddresses");
			String email = mail != null ? str(mail, "emailAddress") : str(summary, "emailAddress");
			if (email != null && !email.equalsIgnoreCase(a.email)) {
				if (st.account(email) != null) {
					return Res.error(409, "Email already in use");
				}
				rename(st, a, email);
			}
			// The summary repeats the preferred email, phone and address.
			summary.addProperty("emailAddress", a.email);
			JsonObject phone = preferred(details, "phoneNumbers");
			if (phone != null) {
				summary.addProperty("phoneNumber", str(phone, "phoneNumber"));
			}
			JsonObject address = preferred(details, "addresses");
			if (address != null) {
				summary.addProperty("street", str(address, "street"));
				summary.addProperty("city", str(address, "city"));
				summary.addProperty("stateOrProvince", str(address, "stateOrProvince"));
			}
			String gender = str(details, "gender");
			if (gender != null && !gender.equals("MALE") && !gender.equals("FEMALE")) {
				details.remove("gender");
			}
			for (String list : new String[] { "addresses", "phoneNumbers", "emailAddresses" }) {
				if (!details.has(list)) {
					details.add(list, new JsonArray());
				}
				for (JsonElement e : details.getAsJsonArray(list)) {
					if (str(e.getAsJsonObject(), "id") == null) {
						e.getAsJsonObject().addProperty("id", st.newId("I"));
					}
				}
			}
			if (details.has("additionalAttributes")) {
				for (JsonElement e : details.getAsJsonArray("additionalAttributes")) {
					if (str(e.getAsJsonObject(), "updatedTimestamp") == null) {
						e.getAsJsonObject().addProperty("updatedTimestamp", State.now());
					}
				}
			}
			details.addProperty("updatedTimestamp", State.now());
			p.addProperty("entityId", a.personId());
			a.person = p;
			return Res.json(200, p);
		});

		// GetPinCall / SetPinCall / ValidatePinCall.
		s.route("GET", "/v1/user/pin", req -> Res.empty(s.auth(req).pin != null ? 204 : 404));
		s.route("PUT", "/v1/user/pin", req -> {
			Account a = s.auth(req);
			String pin = str(req.json(), "pin");
			if (pin == null || !pin.matches("\\d{4}")) {
				return Res.error(400, "A PIN has 4 digits");
			}
			a.pin = pin;
			a.pinFailures = 0;
			return Res.empty(204);
		});
		s.route("POST", "/v1/user/validatePin", req -> {
			Account a = s.auth(req);
			if (a.pinFailures >= st.maxPinFailures) {
				return Res.error(403, "PIN blocked");
			}
			if (a.pin == null || !a.pin.equals(str(req.json(), "credentials"))) {
				a.pinFailures++;
				return a.pinFailures >= st.maxPinFailures ? Res.error(403, "PIN blocked") : Res.error(401, "Invalid PIN");
			}
			a.pinFailures = 0;
			return Res.empty(204);
		});

		// Security challenges: list the questions, add, delete, validate (unblocks the PIN).
		s.route("GET", "/v1/user/securityChallenges", req -> {
			JsonArray q = new JsonArray();
			for (State.Challenge c : s.auth(req).challenges) {
				q.add(c.question);
			}
			return Res.json(200, q);
		});
		s.route("POST", "/v1/user/securityChallenges", req -> {
			Account a = s.auth(req);
			JsonObject b = req.json();
			String question = str(b, "question");
			String answer = str(b, "answer");
			if (question == null || answer == null || answer.trim().isEmpty()) {
				return Res.error(400, "Question and answer are required");
			}
			a.challenges.removeIf(c -> c.question.equals(question));
			a.challenges.add(new State.Challenge(question, answer));
			a.challengeFailures = 0;
			return Res.empty(204);
		});
		s.route("POST", "/v1/user/deleteSecurityChallenge", req -> {
			Account a = s.auth(req);
			String question = str(req.json(), "question");
			for (Iterator<State.Challenge> i = a.challenges.iterator(); i.hasNext(); ) {
				if (i.next().question.equals(question)) {
					i.remove();
					return Res.empty(204);
				}
			}
			return Res.error(404, "No such security question");
		});
		s.route("POST", "/v1/user/validateSecurityChallenge", req -> {
			Account a = s.auth(req);
			JsonObject b = req.json();
			if (a.challengeFailures >= st.maxChallengeFailures) {
				return Res.error(403, "Security question blocked");
			}
			for (State.Challenge c : a.challenges) {
				if (c.question.equals(str(b, "question")) && c.answer.equalsIgnoreCase(String.valueOf(str(b, "answer")).trim())) {
					a.challengeFailures = 0;
					a.pinFailures = 0;
					return Res.empty(204);
				}
			}
			a.challengeFailures++;
			return a.challengeFailures >= st.maxChallengeFailures ? Res.error(403, "Security question blocked")
					: Res.error(401, "Wrong answer");
		});
	}

	/** A new password: failures cleared, change time and app recorded. */
	static void setPassword(Account a, String password) {
		a.password = password;
		a.passwordFailures = 0;
		a.passwordChangedAt = State.now();
		a.passwordChangeApp = "gowalletandroid";
	}

	/** Moves an account to a new email (the key of State.accounts). */
	static void rename(State st, Account a, String email) {
		st.accounts.remove(a.email);
		a.email = email.toLowerCase(Locale.US);
		st.accounts.put(a.email, a);
		JsonObject mail = preferred(a.person.getAsJsonObject("details"), "emailAddresses");
		if (mail != null) {
			mail.addProperty("emailAddress", a.email);
		}
		a.person.getAsJsonObject("summary").addProperty("emailAddress", a.email);
	}

	/** The LoginAccount JSON of an account. */
	static JsonObject loginAccount(Account a) {
		JsonObject summary = new JsonObject();
		summary.addProperty("personId", a.personId());
		summary.addProperty("provider", a.password != null ? "BHN" : "FACEBOOK");
		summary.addProperty("pinSet", a.pin != null);
		summary.addProperty("status", a.disabled ? "DISABLED" : "ENABLED");
		summary.addProperty("type", a.password != null ? "INTERNAL" : "OAUTH");
		summary.addProperty("userName", a.email);
		JsonObject details = new JsonObject();
		details.addProperty("challengeFailures", a.challengeFailures);
		JsonArray challenges = new JsonArray();
		for (State.Challenge c : a.challenges) {
			JsonObject q = new JsonObject();
			q.addProperty("question", c.question);
			challenges.add(q);
		}
		details.add("challenges", challenges);
		details.addProperty("passwordFailures", a.passwordFailures);
		details.addProperty("pinFailures", a.pinFailures);
		details.addProperty("createdTimestamp", a.createdTimestamp);
		details.add("additionalAttributes", new JsonArray());
		if (a.passwordChangedAt != null) {
			State.setAttribute(details, "lastpasswordchangedate", a.passwordChangedAt);
			State.setAttribute(details, "lastpasswordchangeapp", a.passwordChangeApp);
		}
		JsonObject o = new JsonObject();
		o.addProperty("entityId", a.loginId);
		o.add("summary", summary);
		o.add("details", details);
		return o;
	}

	/** The entry of a details list marked isPreferred, or null. */
	static JsonObject preferred(JsonObject details, String list) {
		if (details.has(list)) {
			for (JsonElement e : details.getAsJsonArray(list)) {
				JsonElement p = e.getAsJsonObject().get("isPreferred");
				if (p != null && !p.isJsonNull() && p.getAsBoolean()) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** The same JSON without members that are JSON null. */
	static JsonElement dropNulls(JsonElement e) {
		if (e.isJsonObject()) {
			for (Iterator<Map.Entry<String, JsonElement>> i = e.getAsJsonObject().entrySet().iterator(); i.hasNext(); ) {
				Map.Entry<String, JsonElement> m = i.next();
				if (m.getValue().isJsonNull()) {
					i.remove();
				} else {
					dropNulls(m.getValue());
				}
			}
		} else if (e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) {
				dropNulls(x);
			}
		}
		return e;
	}
}
