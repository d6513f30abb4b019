/*
 * Stand-in server, bliss area (part of the stand-in for the app's servers, not the real
 * services): the prepaid Visa card (Bliss) XML calls under /v1/bliss/ (form bodies: req.form(); answers: Res.xml(200, ...)); card records in state.visaCards.
 */
package server;

class BlissApi implements StubServer.Area {

	@Override
	public void register(StubServer s) {
		// Routes of this area are added here (see /tmp/team/SERVER.md).
	}
}
