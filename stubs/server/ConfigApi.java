/*
 * Stand-in server, configuration area (part of the stand-in for the app's servers, not the real
 * services): the client version check and the server configuration.
 */
package server;

import com.google.gson.JsonObject;

import java.util.Map;

class ConfigApi implements StubServer.Area {

	@Override
	public void register(StubServer s) {
		State st = s.state;

		// CheckClientVersionCall: the app's version against the latest and the minimum one.
		s.route("GET", "/v1/mobileClientInfo", req -> {
			String version = req.query.get("clientAppCurrentVersion");
			State.ClientVersion c = st.client;
			JsonObject v = new JsonObject();
			v.addProperty("entityId", "ANDROID");
			v.addProperty("latestVersion", c.latestVersion);
			if (c.minimumVersion != null && compare(version, c.minimumVersion) < 0) {
				v.addProperty("notificationCode", "FORCE_UPDATE");
				v.addProperty("notificationDescription", c.forceMessage);
			} else if (c.latestVersion != null && compare(version, c.latestVersion) < 0) {
				v.addProperty("notificationCode", "PROMPT_FOR_UPDATE");
				v.addProperty("notificationDescription", c.promptMessage);
			} else if (c.infoMessage != null) {
				v.addProperty("notificationCode", "INFORMATON_NOTIFICATION");
				v.addProperty("notificationDescription", c.infoMessage);
			} else {
				v.addProperty("notificationCode", "NO_ACTION");
			}
			return StubServer.Res.json(200, v);
		});

		// ReadServerConfigCall: every configuration value as a string.
		s.route("GET", "/v1/configuration", req -> {
			JsonObject o = new JsonObject();
			for (Map.Entry<String, String> e : st.config.entrySet()) {
				o.addProperty(e.getKey(), e.getValue());
			}
			return StubServer.Res.json(200, o);
		});
	}

	/** Compares dotted versions part by part as numbers ("2.10" > "2.9"); missing parts are 0. */
	static int compare(String a, String b) {
		String[] x = (a == null ? "0" : a).split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(num(x, i), num(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int num(String[] parts, int i) {
		if (i >= parts.length) {
			return 0;
		}
		String digits = parts[i].replaceAll("\\D.*", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}
}
