// Stand-in for the app's backend server: the state and endpoints behind /fossportal/jsonapi/app/<name>.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/** One server's state, built from the seed data; callers hold the StubServer lock. */
class Backend {

	/** A call that fails with errorcode and errordescription. */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String description) {
			super(description);
			this.code = code;
		}
	}

	static class User {
		long userid;
		String password, accesskey, headpicurl = "";
	}

	static class Binding {
		long userid, date;
		String name = "";
	}

	static class Order {
		long userid;
		JsonObject json;
	}

	private static final String[] SORT_KEYS = {"productid", "sellnum", "price", "onsaledate"};
	private static final String[] ORDER_KEYS = {"productid", "price", "logopicurl", "productname",
			"productdescribe", "producttype", "ifroam", "totalflow", "waresid"};

	private final JsonObject seed;
	private final Random random = new SecureRandom();
	private final Map<String, User> users = new HashMap<>();
	private final Map<String, Binding> bindings = new LinkedHashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final List<Order> orders = new ArrayList<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Set<String> images = new HashSet<>();
	final JsonObject version;
	private long nextUserId = 10001, nextOrderId = 1;

	Backend(JsonObject seed) {
		this.seed = seed;
		version = seed.getAsJsonObject("version").deepCopy();
		collectImages(seed);
	}

	String smsCode(String mobile) {
		return codes.get(mobile);
	}

	JsonObject call(String name, JsonObject h, JsonObject b, byte[] headpic) {
		switch (name) {
			case "getVerificationCode": return getVerificationCode(b);
			case "register": return register(b);
			case "login": return login(b);
			case "checkVersion": return version.deepCopy();
			case "getRelevanceProductUser": return getRelevanceProductUser(auth(h));
			case "relevanceProductUser": return relevanceProductUser(auth(h), b);
			case "unrelevanceProductUser": bindings.remove(own(auth(h), str(b, "productuser"))); return new JsonObject();
			case "modifyProductUserName": return modifyProductUserName(auth(h), b);
			case "getUserLeftNum": return getUserLeftNum(auth(h), b);
			case "getCardLeftNumByCardType": return getCardLeftNumByCardType(auth(h), b);
			case "getProductList": auth(h); return getProductList(b);
			case "getProductDetail": auth(h); return getProductDetail(b);
			case "getHomePage": auth(h); return getHomePage();
			case "getMall": auth(h); return getMall();
			case "order": return order(auth(h), b);
			case "getOrder": return getOrder(auth(h), b);
			case "unOrder": return unOrder(auth(h), b);
			case "modifyUserHeadPic": return modifyUserHeadPic(auth(h), headpic);
			default: throw new Fail(2, "未知接口");
		}
	}

	// ---------- 用户 ----------

	private JsonObject getVerificationCode(JsonObject b) {
		String mobile = str(b, "usermobile");
		if (!mobile.matches("1[358]\\d{9}")) throw new Fail(2, "手机号码格式错误");
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(mobile, code);
		// The code is only printed to standard output and kept in codes, where smsCode hands it to
		// tests; no text message is sent to the number.
		System.out.println("SMS to " + mobile + ": " + code);
		return new JsonObject();
	}

	private JsonObject register(JsonObject b) {
		String mobile = str(b, "usermobile"), password = str(b, "userpassword"), code = str(b, "verificationcode");
		if (code.isEmpty() || !code.equals(codes.get(mobile))) throw new Fail(2, "验证码错误");
		if (password.isEmpty()) throw new Fail(2, "密码不能为空");
		codes.remove(mobile);
		User u = users.get(mobile);
		if (u == null) {
			u = new User();
			u.userid = nextUserId++;
			users.put(mobile, u);
		}
		u.password = password;
		return new JsonObject();
	}

	private JsonObject login(JsonObject b) {
		User u = users.get(str(b, "usermobile"));
		if (u == null) throw new Fail(2, "用户不存在");
		if (!u.password.equals(str(b, "userpassword"))) throw new Fail(2, "密码错误");
		byte[] key = new byte[16];
		random.nextBytes(key);
		u.accesskey = hex(key);
		JsonObject r = new JsonObject();
		r.addProperty("accesskey", u.accesskey);
		r.addProperty("userid", u.userid);
		r.addProperty("headpicurl", u.headpicurl);
		return r;
	}

	/** token = MD5(userid + accesskey + timestamp), upper-case hex */
	private User auth(JsonObject h) {
		String token = str(h, "token"), timestamp = str(h, "timestamp");
		long userid = h.has("userid") ? h.get("userid").getAsLong() : -1;
		for (User u : users.values()) {
			if (u.userid == userid && u.accesskey != null
					&& md5(userid + u.accesskey + timestamp).equals(token)) return u;
		}
		throw new Fail(3, "登录已失效，请重新登录");
	}

	private JsonObject modifyUserHeadPic(User u, byte[] headpic) {
		if (headpic == null || headpic.length == 0) throw new Fail(2, "头像图片为空");
		String path = "/upload/head_" + u.userid + "_" + (uploads.size() + 1) + ".png";
		uploads.put(path, headpic);
		u.headpicurl = path;
		JsonObject r = new JsonObject();
		r.addProperty("headpicurl", path);
		return r;
	}

	// ---------- 产品使用人（SIM卡） ----------

	private JsonObject getRelevanceProductUser(User u) {
		JsonArray list = new JsonArray();
		for (Map.Entry<String, Binding> e : bindings.entrySet()) {
			if (e.getValue().userid == u.userid) list.add(productUser(e.getKey()));
		}
		JsonObject r = new JsonObject();
		r.add("productusers", list);
		return r;
	}

	private JsonObject relevanceProductUser(User u, JsonObject b) {
		String no = str(b, "productuser");
		if (sim(no) == null) throw new Fail(2, "该号码不存在");
		if (bindings.containsKey(no)) throw new Fail(2, "该号码已被绑定");
		Binding bd = new Binding();
		bd.userid = u.userid;
		bd.date = System.currentTimeMillis();
		bindings.put(no, bd);
		return productUser(no);
	}

	private JsonObject modifyProductUserName(User u, JsonObject b) {
		String no = own(u, str(b, "productuser"));
		bindings.get(no).name = str(b, "productusername");
		return productUser(no);
	}

	private JsonObject getUserLeftNum(User u, JsonObject b) {
		String no = own(u, str(b, "productuser"));
		Map<Integer, long[]> sums = new TreeMap<>();
		for (JsonObject c : cards(no, -1)) {
			long[] s = sums.computeIfAbsent(c.get("billtype").getAsInt(), k -> new long[2]);
			s[0] += c.get("totalnum").getAsLong();
			s[1] += c.get("lastnum").getAsLong();
		}
		JsonArray total = new JsonArray();
		for (Map.Entry<Integer, long[]> e : sums.entrySet()) {
			JsonObject t = new JsonObject();
			t.addProperty("billtype", e.getKey());
			t.addProperty("totalall", e.getValue()[0]);
			t.addProperty("totallast", e.getValue()[1]);
			total.add(t);
		}
		JsonArray productusers = new JsonArray();
		productusers.add(productUser(no));
		JsonObject r = new JsonObject();
		r.add("total", total);
		r.add("productusers", productusers);
		return r;
	}

	private JsonObject getCardLeftNumByCardType(User u, JsonObject b) {
		List<JsonObject> cards = cards(own(u, str(b, "productuser")), lng(b, "cardtypeid", -1));
		if (cards.isEmpty()) throw new Fail(2, "没有该类型的卡");
		long all = 0, last = 0;
		JsonArray list = new JsonArray();
		for (JsonObject c : cards) {
			all += c.get("totalnum").getAsLong();
			last += c.get("lastnum").getAsLong();
			list.add(c);
		}
		JsonObject r = new JsonObject();
		r.addProperty("totalall", all);
		r.addProperty("totallast", last);
		r.add("billtype", cards.get(0).get("billtype"));
		r.add("cards", list);
		return r;
	}

	/** the number, if this user has bound it */
	private String own(User u, String no) {
		Binding bd = bindings.get(no);
		if (bd == null || bd.userid != u.userid) throw new Fail(2, "该号码未绑定");
		return no;
	}

	/** test hook: one more package on a SIM, which becomes known if it was not */
	void addPackage(String no, long cardtypeid, long totalnum, long lastnum, long expiredate) {
		JsonObject sim = sim(no);
		if (sim == null) {
			sim = new JsonObject();
			sim.addProperty("productuser", no);
			sim.add("cards", new JsonArray());
			seed.getAsJsonArray("sims").add(sim);
		}
		JsonObject pack = new JsonObject();
		pack.addProperty("cardtypeid", cardtypeid);
		pack.addProperty("totalnum", totalnum);
		pack.addProperty("lastnum", lastnum);
		pack.addProperty("expiredate", expiredate);
		sim.getAsJsonArray("cards").add(pack);
	}

	private JsonObject sim(String no) {
		for (JsonElement e : seed.getAsJsonArray("sims")) {
			if (e.getAsJsonObject().get("productuser").getAsString().equals(no)) return e.getAsJsonObject();
		}
		return null;
	}

	/** the SIM's unexpired packages (of one card type, or all when cardtypeid < 0), as Card */
	private List<JsonObject> cards(String no, long cardtypeid) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : sim(no).getAsJsonArray("cards")) {
			JsonObject pack = e.getAsJsonObject();
			long id = pack.get("cardtypeid").getAsLong();
			if (pack.get("expiredate").getAsLong() < System.currentTimeMillis()
					|| (cardtypeid >= 0 && id != cardtypeid)) continue;
			for (JsonElement t : seed.getAsJsonArray("cardtypes")) {
				if (t.getAsJsonObject().get("cardtypeid").getAsLong() == id) {
					JsonObject c = t.getAsJsonObject().deepCopy();
					for (String k : new String[]{"totalnum", "lastnum", "expiredate"}) c.add(k, pack.get(k));
					list.add(c);
				}
			}
		}
		return list;
	}

	/** ProductUser with its card types (each card type sums its packages) */
	private JsonObject productUser(String no) {
		Binding bd = bindings.get(no);
		Map<Long, JsonObject> types = new LinkedHashMap<>();
		for (JsonObject c : cards(no, -1)) {
			JsonObject t = types.putIfAbsent(c.get("cardtypeid").getAsLong(), c);
			if (t != null) {
				t.addProperty("totalnum", t.get("totalnum").getAsLong() + c.get("totalnum").getAsLong());
				t.addProperty("lastnum", t.get("lastnum").getAsLong() + c.get("lastnum").getAsLong());
				t.addProperty("expiredate", Math.max(t.get("expiredate").getAsLong(), c.get("expiredate").getAsLong()));
			}
		}
		JsonArray cardtypes = new JsonArray();
		types.values().forEach(cardtypes::add);
		JsonObject r = new JsonObject();
		r.addProperty("productuser", no);
		r.addProperty("productusername", bd.name);
		r.addProperty("relevancedate", bd.date);
		r.add("cardtypes", cardtypes);
		return r;
	}

	// ---------- 商品 ----------

	private List<JsonObject> products(int producttype) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : seed.getAsJsonArray("products")) {
			JsonObject p = e.getAsJsonObject();
			if (producttype <= 0 || p.get("producttype").getAsInt() == producttype) list.add(p);
		}
		return list;
	}

	private JsonObject product(long productid) {
		for (JsonObject p : products(0)) {
			if (p.get("productid").getAsLong() == productid) return p;
		}
		return null;
	}

	/** a product as a list shows it (without the detail fields) */
	private static JsonArray brief(List<JsonObject> products) {
		JsonArray list = new JsonArray();
		for (JsonObject p : products) {
			JsonObject c = p.deepCopy();
			for (String k : new String[]{"detailpicurl", "introduce", "specification", "onsaledate"}) c.remove(k);
			list.add(c);
		}
		return list;
	}

	private JsonObject getProductList(JsonObject b) {
		String key = str(b, "searchkey").toLowerCase();
		int orderby = (int) lng(b, "orderby", 0);
		String sortKey = SORT_KEYS[orderby >= 0 && orderby < SORT_KEYS.length ? orderby : 0];
		Comparator<JsonObject> cmp = Comparator.comparingLong(p -> p.get(sortKey).getAsLong());
		List<JsonObject> list = products((int) lng(b, "producttype", 0)).stream()
				.filter(p -> p.get("productname").getAsString().toLowerCase().contains(key))
				.sorted(lng(b, "desc", 0) == 1 ? cmp.reversed() : cmp)
				.collect(Collectors.toList());
		JsonObject r = new JsonObject();
		r.addProperty("totalnum", list.size());
		r.add("products", brief(page(list, b)));
		return r;
	}

	private JsonObject getProductDetail(JsonObject b) {
		JsonObject p = product(lng(b, "productid", -1));
		if (p == null) throw new Fail(2, "商品不存在");
		JsonObject r = p.deepCopy();
		r.remove("onsaledate");
		return r;
	}

	private JsonObject getHomePage() {
		List<JsonObject> hot = products(0);
		hot.sort(Comparator.comparingLong((JsonObject p) -> p.get("sellnum").getAsLong()).reversed());
		JsonArray records = new JsonArray();
		for (int i = orders.size() - 1; i >= 0 && records.size() < 2; i--) {
			JsonObject o = orders.get(i).json;
			if (o.get("result").getAsInt() == 1) continue;
			JsonObject rec = new JsonObject();
			rec.add("usermobile", o.get("productuser"));
			rec.add("productdescribe", o.get("productdescribe"));
			records.add(rec);
		}
		JsonObject r = new JsonObject();
		r.add("recommends", seed.get("topads").deepCopy());
		r.add("products", brief(hot.subList(0, Math.min(2, hot.size()))));
		r.add("orders", records);
		r.add("activitys", seed.get("acts").deepCopy());
		return r;
	}

	private JsonObject getMall() {
		JsonObject r = new JsonObject();
		String[] names = {"mobiles", "rechargecards", "recommends"};
		for (int type = 1; type <= 3; type++) {
			List<JsonObject> list = products(type);
			r.add(names[type - 1], brief(list.subList(0, Math.min(6, list.size()))));
		}
		return r;
	}

	// ---------- 订单 ----------

	private JsonObject order(User u, JsonObject b) {
		String ordernum = str(b, "ordernum");
		JsonObject p = product(lng(b, "productid", -1));
		long buyNum = lng(b, "buyNum", 1);
		if (p == null) throw new Fail(2, "商品不存在");
		if (buyNum < 1) throw new Fail(2, "购买数量错误");
		if (ordernum.isEmpty() || find(null, ordernum) != null) throw new Fail(2, "订单编号无效");
		JsonObject o = new JsonObject();
		o.addProperty("orderid", nextOrderId++);
		o.addProperty("ordernum", ordernum);
		o.addProperty("productuser", str(b, "productuser"));
		for (String k : ORDER_KEYS) {
			if (p.has(k)) o.add(k, p.get(k));
		}
		o.addProperty("buynum", buyNum);
		o.addProperty("totalprice", p.get("price").getAsLong() * buyNum);
		o.addProperty("result", 0);
		o.addProperty("orderdate", System.currentTimeMillis());
		o.addProperty("paydate", 0);
		o.addProperty("unorderdate", 0);
		o.addProperty("unorderbysys", 0);
		o.addProperty("causeforfailed", "");
		o.addProperty("enddate", -1);
		Order order = new Order();
		order.userid = u.userid;
		order.json = o;
		orders.add(order);
		return o.deepCopy();
	}

	private JsonObject getOrder(User u, JsonObject b) {
		List<JsonObject> mine = new ArrayList<>();
		for (Order o : orders) {
			if (o.userid == u.userid && (lng(b, "ordertype", 0) != 3
					|| o.json.get("ordernum").getAsString().equals(str(b, "ordernum")))) mine.add(o.json);
		}
		Collections.reverse(mine);
		JsonArray list = new JsonArray();
		page(mine, b).forEach(o -> list.add(o.deepCopy()));
		JsonObject r = new JsonObject();
		r.addProperty("totalnum", mine.size());
		r.add("orders", list);
		return r;
	}

	private JsonObject unOrder(User u, JsonObject b) {
		JsonObject o = find(u, str(b, "ordernum"));
		if (o == null || o.get("result").getAsInt() != 0) throw new Fail(2, "该订单不能取消");
		long now = System.currentTimeMillis();
		o.addProperty("result", 1);
		o.addProperty("enddate", now);
		o.addProperty("unorderdate", now);
		return o.deepCopy();
	}

	/** an order by number (of this user, or of anyone when u is null) */
	private JsonObject find(User u, String ordernum) {
		for (Order o : orders) {
			if ((u == null || o.userid == u.userid) && o.json.get("ordernum").getAsString().equals(ordernum)) return o.json;
		}
		return null;
	}

	// ---------- GET ----------

	/** a file that GET serves: uploaded head pictures, the catalogue's pictures, the apk; null if none */
	byte[] file(String path) throws IOException {
		if (uploads.containsKey(path)) return uploads.get(path);
		if (images.contains(path)) {
			// Catalogue pictures are not stored here. Each one is drawn as a 64×64 PNG filled with
			// a single colour, taken from the low 24 bits of the path's hash, so one path always
			// yields the same bytes.
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 64 * 64; i++) img.setRGB(i % 64, i / 64, path.hashCode() & 0xffffff);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		}
		if (path.equals(URI.create(version.get("downloadurl").getAsString()).getPath())) {
			// The download is not a real package. It is 100 KiB of bytes from a Random seeded with
			// the path's hash, so repeated downloads match byte for byte, but nothing can be
			// installed from them.
			byte[] apk = new byte[100 * 1024];
			new Random(path.hashCode()).nextBytes(apk);
			return apk;
		}
		return null;
	}

	private void collectImages(JsonElement e) {
		if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(x -> collectImages(x.getValue()));
		else if (e.isJsonArray()) e.getAsJsonArray().forEach(this::collectImages);
		else if (e.isJsonPrimitive() && e.getAsString().startsWith("/images/")) images.add(e.getAsString());
	}

	// ---------- 工具 ----------

	private static <T> List<T> page(List<T> list, JsonObject b) {
		int start = (int) Math.min(Math.max(0, lng(b, "start", 0)), list.size());
		int num = (int) Math.max(0, lng(b, "num", list.size()));
		return list.subList(start, Math.min(list.size(), start + num));
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static long lng(JsonObject o, String key, long def) {
		String s = str(o, key);
		return s.isEmpty() ? def : Long.parseLong(s);
	}

	private static String md5(String s) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))).toUpperCase();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte x : bytes) sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}
}
