/*
 * Stand-in server, wallet area (part of the stand-in for the app's servers, not the real
 * services): the user's bag and its cards, gift-card account look-ups and balances, the
 * product-line catalogue and its images.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import server.State.Account;
import server.State.GiftAccount;
import server.StubServer.Res;

import static server.State.str;

class WalletApi implements StubServer.Area {

	@Override
	public void register(StubServer s) {
		State st = s.state;

		// ReadBagCall: the bag, or 200 with an empty body when the user has none yet.
		s.route("GET", "/v1/user/bag", req -> {
			Account a = s.auth(req);
			return a.bag == null ? Res.empty(200) : Res.json(200, a.bag);
		});

		// CreateBagCall: a new empty bag owned by the user.
		s.route("POST", "/v1/user/bags", req -> {
			Account a = s.auth(req);
			if (a.bag != null) {
				return Res.error(409, "The user already has a bag");
			}
			return Res.json(201, st.createBag(a));
		});

		// PutBagCall: the card list is replaced; the server fills ids, times and last digits.
		s.route("PUT", "/v1/user/bag", req -> {
			Account a = s.auth(req);
			if (a.bag == null) {
				return Res.error(404, "The user has no bag");
			}
			JsonObject body = AccountApi.dropNulls(req.json()).getAsJsonObject();
			JsonObject details = body.getAsJsonObject("details");
			JsonArray cards = details == null || !details.has("cards") ? new JsonArray() : details.getAsJsonArray("cards");
			for (JsonElement c : cards) {
				st.fillCard(c.getAsJsonObject());
			}
			a.bag.getAsJsonObject("details").add("cards", cards);
			return Res.json(200, a.bag);
		});

		// QueryBagByCardCall: how many bags hold the card.
		s.route("GET", "/v1/getBagCount", req -> {
			s.auth(req);
			JsonObject o = new JsonObject();
			o.addProperty("count", st.bagCount(req.query.get("cardNumber")));
			return Res.json(200, o);
		});

		// LookupAccountCall: 200 account; 204 when the product line has no automated balance;
		// 404 with an errorMessage when no account matches (the app tries again later).
		s.route("GET", "/v1/accounts", req -> {
			s.auth(req);
			JsonObject pl = st.productLines.get(req.query.get("productLineId"));
			JsonObject balance = pl == null ? null : pl.getAsJsonObject("details").getAsJsonObject("balanceCharacteristics");
			if (balance == null || str(balance, "balanceInquirySystem") == null) {
				return Res.empty(204);
			}
			for (GiftAccount g : st.giftAccounts.values()) {
				if (g.productLineId.equals(req.query.get("productLineId")) && g.accountNumber.equals(req.query.get("accountNumber"))) {
					if (g.pin != null && !g.pin.equals(req.query.get("pin"))) {
						return Res.error(404, "The card number and PIN do not match");
					}
					return Res.json(200, accountInformation(g));
				}
			}
			return Res.error(404, "Account not found");
		});

		// ReadAccountInformationCall.
		s.route("GET", "/v1/account/([^/]+)", req -> {
			s.auth(req);
			GiftAccount g = st.giftAccounts.get(req.group(1));
			return g == null ? Res.error(404, "Account not found") : Res.json(200, accountInformation(g));
		});

		// QueryUpdatedProductLinesCall: summaries changed since the time in ge(details.updatedTimestamp,...).
		s.route("GET", "/v1/productLines", "^ge\\(", req -> {
			String q = java.net.URLDecoder.decode(req.rawQuery, "UTF-8");
			String since = q.substring(q.indexOf(',') + 1, q.indexOf(')'));
			Date from = State.parse(since);
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject pl : st.productLines.values()) {
				Date updated = State.parse(str(pl.getAsJsonObject("details"), "updatedTimestamp"));
				if (from == null || (updated != null && !updated.before(from))) {
					found.add(pl.getAsJsonObject("summary"));
				}
			}
			return Res.json(200, page(found, req.query));
		});

		// QueryProductLinesByType: the summaries of one account type, a page at a time.
		s.route("GET", "/v1/productLines", req -> {
			String type = req.query.get("summary.accountType");
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject pl : st.productLines.values()) {
				if (type == null || type.equals(str(pl.getAsJsonObject("summary"), "accountType"))) {
					found.add(pl.getAsJsonObject("summary"));
				}
			}
			return Res.json(200, page(found, req.query));
		});

		// ReadProductLineCall.
		s.route("GET", "/v1/productLine/([^/]+)", req -> {
			JsonObject pl = st.productLines.get(req.group(1));
			return pl == null ? Res.error(404, "Product line not found") : Res.json(200, pl);
		});

		// Product-line images: a solid placeholder PNG per listed path, in its listed colour.
		s.route("GET", "/img/.+", req -> {
			String colour = st.images.get(req.path);
			if (colour == null) {
				return Res.error(404, "No image " + req.path);
			}
			BufferedImage img = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.decode(colour).getRGB();
			for (int y = 0; y < 40; y++) {
				for (int x = 0; x < 64; x++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return Res.bytes(200, "image/png", out.toByteArray());
		});
	}

	static JsonObject accountInformation(GiftAccount g) {
		JsonObject o = new JsonObject();
		o.addProperty("entityId", g.id);
		o.addProperty("accountNumber", g.accountNumber);
		o.addProperty("balance", g.balance);
		o.addProperty("currency", g.currency);
		o.addProperty("isBalanceStale", String.valueOf(g.stale));
		o.addProperty("productLineId", g.productLineId);
		o.addProperty("type", "GIFT_CARD");
		o.addProperty("updatedTimestamp", g.updatedTimestamp);
		return o;
	}

	/** QueryResults: {parameters{first,maximun,ascending}, total, results} for first/maximum. */
	static JsonObject page(List<JsonObject> all, Map<String, String> query) {
		int first = query.containsKey("first") ? Integer.parseInt(query.get("first")) : 0;
		int max = query.containsKey("maximum") ? Integer.parseInt(query.get("maximum")) : 1000;
		JsonArray results = new JsonArray();
		for (int i = first; i < Math.min(all.size(), first + max); i++) {
			results.add(all.get(i));
		}
		JsonObject parameters = new JsonObject();
		parameters.addProperty("first", first);
		parameters.addProperty("maximun", max);
		parameters.addProperty("ascending", true);
		JsonObject o = new JsonObject();
		o.add("parameters", parameters);
		o.addProperty("total", all.size());
		o.add("results", results);
		return o;
	}
}
