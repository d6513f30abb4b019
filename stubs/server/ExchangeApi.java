/*
 * Stand-in server, exchange area (part of the stand-in for the app's servers, not the real
 * services): the card exchange calls (/v1/user/bag/exchangeEligible, /v1/exchange/...).
 */
package server;

class ExchangeApi implements StubServer.Area {

	@Override
	public void register(StubServer s) {
		// Routes of this area are added here (see /tmp/team/SERVER.md).
	}
}
