/*
 * Stand-in server, bliss area (part of the stand-in for the app's servers, not the real
 * services): the prepaid Visa card (Bliss) XML calls under /v1/bliss/ (form bodies: req.form(); answers: Res.xml(200, ...)); card records in state.visaCards.
 */
package server;

import com.google.gson.JsonObject;

import server.StubServer.Res;

import static server.State.str;

class BlissApi implements StubServer.Area {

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
			return Res.xml(200, success("<card><status>" + str(card, "status") + "</status><profile><exists>" + card.has("profile")
					+ "</exists></profile></card>"));
		});
	}

	static String success(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><statusinfo><secrequestid>REQ-1</secrequestid><status><code>000</code>"
				+ "<description>SUCCESS</description></status></statusinfo><security><token>TOK-" + System.nanoTime() + "</token></security>" + body + "</response>";
	}

	static String failure(String code, String description) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><statusinfo><secrequestid>REQ-1</secrequestid><status><code>" + code
				+ "</code><description>" + description + "</description></status></statusinfo></response>";
	}
}
