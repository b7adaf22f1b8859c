/*
 * Stand-in for the platform's server API (the driver app's back end, which can't be had), plus
 * the upload-token address, the Qiniu upload address and the CDN the app stores photo addresses on.
 * It keeps its data in memory as org.json objects loaded from a seed (stubs/server/seed.json);
 * "${server}" in the seed becomes this server's address, and the seed's "files" (key -> base64)
 * are served under /cdn/<key>. Routes:
 *   POST /f/api              form fields, "method" names the call; JSON {"code":100,...} or a refusal
 *   POST /f/api/getUptoken   {"uptoken": a token this server issued}
 *   POST /upload?key=&token= raw bytes; {"key","hash"}, 401 for an unknown token
 *   GET  /cdn/<key>          the stored bytes, 404 if absent
 * Run: java -cp <test classes>:<android-all jar> stubserver.StubServer [port=8089] [seed file]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class StubServer {
	public static final String SEED_FILE = "stubs/server/seed.json";
	private static final int PAGE_SIZE = 10;

	private final HttpServer http;
	private final JSONObject store;
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Set<String> tokens = new HashSet<String>();
	private final Random random = new Random();

	private StubServer(HttpServer http, JSONObject store) {
		this.http = http;
		this.store = store;
	}

	/** Starts on 127.0.0.1:port (0 = a free port) with the given seed JSON text (null = the seed file). */
	public static StubServer start(int port, String seedJson) throws IOException, JSONException {
		if (seedJson == null) {
			seedJson = new String(Files.readAllBytes(Paths.get(SEED_FILE)), StandardCharsets.UTF_8);
		}
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		String url = "http://127.0.0.1:" + http.getAddress().getPort();
		StubServer s = new StubServer(http, new JSONObject(seedJson.replace("${server}", url)));
		JSONObject seedFiles = (JSONObject) s.store.remove("files");
		if (seedFiles != null) {
			for (Iterator<String> it = seedFiles.keys(); it.hasNext();) {
				String key = it.next();
				s.files.put(key, Base64.getDecoder().decode(seedFiles.getString(key)));
			}
		}
		http.createContext("/f/api", s::api);
		http.createContext("/f/api/getUptoken", s::uptoken);
		http.createContext("/upload", s::upload);
		http.createContext("/cdn/", s::cdn);
		http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	/** The live store; the handlers work on it inside synchronized (data()). */
	public JSONObject data() {
		return store;
	}

	/** Bytes stored under an upload key, or null. */
	public byte[] file(String key) {
		synchronized (store) {
			return files.get(key);
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		String seed = new String(Files.readAllBytes(Paths.get(args.length > 1 ? args[1] : SEED_FILE)),
				StandardCharsets.UTF_8);
		StubServer s = start(port, seed);
		System.out.println("Stub server at " + s.url() + " (API " + s.url() + "/f/api)");
		Thread.currentThread().join();
	}

	// ---- HTTP ----

	private void api(HttpExchange ex) throws IOException {
		Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String answer;
		synchronized (store) {
			try {
				answer = call(p.get("method") == null ? "" : p.get("method"), p).toString();
			} catch (Refusal e) {
				answer = failure(101, e.getMessage());
			} catch (Exception e) {
				answer = failure(500, e.toString());
			}
		}
		reply(ex, 200, "application/json;charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
	}

	private static String failure(int code, String reason) {
		return "{\"code\":" + code + ",\"solution\":" + JSONObject.quote(reason) + ",\"message\":" + JSONObject.quote(reason) + "}";
	}

	private void uptoken(HttpExchange ex) throws IOException {
		ex.getRequestBody().readAllBytes();
		String token = UUID.randomUUID().toString().replace("-", "");
		synchronized (store) {
			tokens.add(token);
		}
		reply(ex, 200, "application/json;charset=UTF-8", ("{\"uptoken\":\"" + token + "\"}").getBytes(StandardCharsets.UTF_8));
	}

	private void upload(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		String key = q.get("key");
		synchronized (store) {
			// Any token issued by uptoken stays good and can be reused, unlike Qiniu tokens, which
			// carry a deadline.
			if (key == null || !tokens.contains(q.get("token"))) {
				reply(ex, 401, "application/json;charset=UTF-8", "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
				return;
			}
			files.put(key, body);
		}
		String hash;
		try {
			StringBuilder sb = new StringBuilder();
			// Qiniu answers with its own etag, a URL-safe base64 value built from SHA-1s of 4 MB
			// blocks, not the plain hex SHA-1 of the whole body given here.
			for (byte b : MessageDigest.getInstance("SHA-1").digest(body)) {
				sb.append(String.format("%02x", b));
			}
			hash = sb.toString();
		} catch (Exception e) {
			throw new IOException(e);
		}
		reply(ex, 200, "application/json;charset=UTF-8", ("{\"key\":" + JSONObject.quote(key) + ",\"hash\":\"" + hash + "\"}")
				.getBytes(StandardCharsets.UTF_8));
	}

	private void cdn(HttpExchange ex) throws IOException {
		String key = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/cdn/".length()), "UTF-8");
		byte[] bytes = file(key);
		if (bytes == null) {
			reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			String type = URLConnection.guessContentTypeFromName(key);
			reply(ex, 200, type == null ? "application/octet-stream" : type, bytes);
		}
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (s == null || s.isEmpty()) {
			return m;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			m.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	// ---- API ----

	private JSONObject call(String method, Map<String, String> p) throws Exception {
		String id = p.get("id");
		JSONObject d, o, s, r;
		switch (method) {
		case "driver.logon":
			d = find("drivers", "mobile", p.get("loginName"));
			if (d == null || !d.optString("password").equals(p.get("password"))) {
				return refuse(101, "用户名或密码错误");
			}
			String sid = UUID.randomUUID().toString().replace("-", "");
			obj("sessions").put(sid, d.get("id"));
			r = copy(d);
			r.remove("password");
			if (!r.has("vehicleList")) {
				r.put("vehicleList", new JSONArray());
			}
			return ok().put("sessionId", sid).put("user", r);
		case "driver.register":
			if (!codeSent(p)) {
				return refuse(101, "验证码不正确");
			}
			if (find("drivers", "mobile", p.get("loginName")) != null) {
				return refuse(101, "该手机号已注册");
			}
			long userId = 0;
			for (JSONObject x : all("drivers")) {
				userId = Math.max(userId, x.optLong("userId"));
			}
			list("drivers").put(new JSONObject().put("id", nextId("drivers")).put("userId", userId + 1)
					.put("name", "").put("mobile", p.get("loginName")).put("password", p.get("password"))
					.put("img", "").put("balance", "0.00").put("avgScore", "0").put("status", "1")
					.put("serverFee", 0.1).put("minWithdrawal", "50").put("driverImg", "").put("orderCount", 0)
					.put("monthCount", 0).put("vehicleList", new JSONArray()));
			return ok("注册成功");
		case "common.sendCheckCode":
			String phone = p.get("phone");
			if (phone == null || !phone.matches("1\\d{10}")) {
				return refuse(101, "手机号码格式不正确");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			obj("checkCodes").put(phone, code);
			return ok(code);
		case "user.modpwd":
			if (!codeSent(p)) {
				return refuse(101, "验证码不正确");
			}
			d = find("drivers", "mobile", p.get("loginName"));
			if (d == null) {
				return refuse(101, "该手机号未注册");
			}
			d.put("password", p.get("password"));
			return ok("密码修改成功");
		case "user.setNewPwd":
			d = find("drivers", "mobile", p.get("loginName"));
			if (d == null || !d.optString("password").equals(p.get("oldPwd"))) {
				return refuse(101, "原密码错误");
			}
			d.put("password", p.get("newPwd"));
			return ok("密码修改成功");
		case "user.savePoi":
			d = need(find("drivers", "userId", id), "用户不存在");
			d.put("lati", Double.parseDouble(p.get("lati"))).put("longti", Double.parseDouble(p.get("longti")));
			return ok("位置已保存");
		case "driver.refreshBalance":
			return ok(need(find("drivers", "id", id), "司机不存在").optString("balance"));
		case "driver.saveHeadImg":
			need(find("drivers", "id", p.get("driverid")), "司机不存在").put("img", arg(p, "img"));
			return ok("头像保存成功");
		case "driver.complete":
			d = need(find("drivers", "id", id), "司机不存在");
			for (String k : new String[] { "name", "driverImg", "idcard", "driverAge" }) {
				d.put(k, arg(p, k));
			}
			d.put("vehicleList", new JSONArray().put(new JSONObject().put("carLong", arg(p, "vehicleCarLong"))
					.put("num", arg(p, "vehicleNum")).put("phone", arg(p, "vehiclePhone")).put("type", arg(p, "vehicleType"))
					.put("weight", arg(p, "vehicleWeight")).put("img", arg(p, "vehicleImg"))
					.put("drivingLicence", arg(p, "drivingLicence")).put("brand", arg(p, "vehicleBrand"))
					.put("age", arg(p, "vehicleAge"))));
			d.put("status", "2");
			return ok("提交成功，请等待审核");
		case "driver.saveCitys":
			need(find("drivers", "id", p.get("driverid")), "司机不存在").put("citys", arg(p, "citys").isEmpty() ? null : arg(p, "citys"));
			return ok("常驻城市已保存");
		case "driver.merchants": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject m : all("merchants")) {
				for (JSONObject x : all("orders")) {
					if (same(x.opt("merchantId"), m.opt("id")) && same(x.opt("driverId"), id)) {
						l.add(m);
						break;
					}
				}
			}
			return page(l, p);
		}
		case "driver.cashFlow":
			return page(newest(where("cashFlows", "driverId", id)), p);
		case "driver.top10": {
			List<JSONObject> l = where("drivers", "status", "3");
			l.sort((a, b) -> b.optInt("orderCount") != a.optInt("orderCount") ? b.optInt("orderCount") - a.optInt("orderCount")
					: Long.compare(a.optLong("id"), b.optLong("id")));
			JSONArray a = new JSONArray();
			for (JSONObject x : l.subList(0, Math.min(10, l.size()))) {
				a.put(new JSONObject().put("id", x.get("id")).put("name", x.optString("name")).put("img", x.optString("img"))
						.put("avgScore", x.optString("avgScore")).put("orderCount", x.optInt("orderCount"))
						.put("monthCount", x.optInt("monthCount")));
			}
			return ok().put("results", a);
		}
		case "merchant.getById":
			return ok().put("result", need(find("merchants", "id", id), "商户不存在"));
		case "link.list":
			return page(where("links", "pid", id), p);
		case "area.getByPid":
			return page(where("areas", "pid", id), p);
		case "area.mallArea":
			return page(all("malls"), p);
		case "dict.list":
			return page(where("dicts", "type", p.get("type")), p);
		case "send.list": {
			List<JSONObject> l = where("sends", "driverId", p.get("driverId"));
			if (has(p, "status")) {
				l.removeIf(x -> !x.optString("status").equals(p.get("status")));
			}
			r = page(newest(l), p);
			JSONArray a = r.getJSONArray("results");
			for (int i = 0; i < a.length(); i++) {
				a.put(i, send(a.getJSONObject(i)));
			}
			return r;
		}
		case "send.findOne":
			return ok().put("result", send(need(find("sends", "id", id), "派单不存在")));
		case "send.recive":
		case "send.reject":
			s = need(find("sends", "id", id), "派单不存在");
			if (!"0".equals(s.optString("status"))) {
				return refuse(101, "该派单已处理");
			}
			if (method.equals("send.reject")) {
				s.put("status", "9");
				return ok("已拒绝该订单");
			}
			o = need(find("orders", "id", s.opt("orderId")), "订单不存在");
			if (o.optInt("status") > 4) {
				return refuse(101, "该订单已被接走");
			}
			s.put("status", "1");
			o.put("driverId", s.get("driverId")).put("status", "5");
			JSONObject ride = find("rides", "id", s.opt("rideId"));
			if (ride != null) {
				ride.put("status", "1");
				o.put("rideOrderId", ride.optString("orderId")).put("rideFlag", "1");
			}
			return ok("接单成功");
		case "order.list": {
			List<JSONObject> l = where("orders", "driverId", p.get("driverId"));
			l.removeIf(x -> !x.optString("status").equals(p.get("status")));
			double amount = 0;
			for (JSONObject x : l) {
				amount += x.optDouble("amount", 0);
			}
			r = page(newest(l), p).put("count", l.size()).put("amount", Math.round(amount * 100) / 100.0);
			JSONArray a = r.getJSONArray("results");
			for (int i = 0; i < a.length(); i++) {
				a.put(i, order(a.getJSONObject(i)));
			}
			return r;
		}
		case "order.detail":
			return ok().put("result", order(need(find("orders", "id", id), "订单不存在")));
		case "order.start":
			o = need(find("orders", "id", id), "订单不存在");
			if (!"5".equals(o.optString("status"))) {
				return refuse(101, "订单不是待配送状态");
			}
			o.put("status", "6");
			return ok("已开始配送");
		case "order.finish": {
			o = need(find("orders", "id", id), "订单不存在");
			if (!"6".equals(o.optString("status"))) {
				return refuse(101, "订单不是配送中状态");
			}
			JSONArray vices = o.optJSONArray("viceList") == null ? new JSONArray() : o.optJSONArray("viceList");
			String poTitle = "";
			for (int i = 0; i < vices.length(); i++) {
				if (!"1".equals(vices.getJSONObject(i).optString("status"))) {
					return refuse(101, "还有分单未送达，不能完成订单");
				}
				poTitle = vices.getJSONObject(i).optString("reciveTitle");
			}
			o.put("status", "7").put("endTime", now());
			d = need(find("drivers", "id", o.opt("driverId")), "司机不存在");
			double amount = o.optDouble("amount", 0);
			d.put("balance", money(Double.parseDouble(d.optString("balance", "0")) + amount));
			d.put("orderCount", d.optInt("orderCount") + 1).put("monthCount", d.optInt("monthCount") + 1);
			JSONObject m = find("merchants", "id", o.opt("merchantId"));
			list("cashFlows").put(new JSONObject().put("id", nextId("cashFlows")).put("driverId", d.get("id"))
					.put("type", "5").put("desc", "订单收入").put("merchantName", m == null ? "" : m.optString("brand"))
					.put("quTitle", o.optString("quTitle")).put("poTitle", poTitle).put("amount", money(amount))
					.put("createDate", now()));
			return ok("订单已完成");
		}
		case "order.rideRecive":
			o = need(find("orders", "id", p.get("orderId")), "订单不存在");
			if (!"4".equals(o.optString("status")) || (o.has("driverId") && !o.isNull("driverId"))) {
				return refuse(101, "该订单已被抢");
			}
			o.put("driverId", Long.parseLong(p.get("driverId"))).put("status", "5");
			return ok("抢单成功");
		case "order.getRideByPoiRequest": {
			double lat = Double.parseDouble(p.get("lati")), lng = Double.parseDouble(p.get("longti"));
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject x : where("orders", "status", "4")) {
				l.add(order(x).put("distanceTome",
						(int) Math.round(metres(lat, lng, x.optDouble("quLat"), x.optDouble("quLng")))));
			}
			l.sort((a, b) -> a.optInt("distanceTome") - b.optInt("distanceTome"));
			return page(l, p);
		}
		case "vice.finish":
			JSONObject vice = null;
			for (JSONObject x : all("orders")) {
				JSONArray vs = x.optJSONArray("viceList");
				for (int i = 0; vs != null && i < vs.length(); i++) {
					if (same(vs.getJSONObject(i).opt("id"), id)) {
						vice = vs.getJSONObject(i);
					}
				}
			}
			need(vice, "分单不存在");
			for (String k : new String[] { "imgs", "remarks", "poiLongti", "poiLati", "poiTitle" }) {
				vice.put(k, arg(p, k));
			}
			vice.put("status", "1").put("comfirmTime", now());
			return ok("提交成功");
		case "ride.list": {
			List<JSONObject> l = where("rides", "driverId", p.get("driverId"));
			l.removeIf(x -> !x.optString("status").equals(p.get("status")));
			return page(newest(l), p);
		}
		case "ride.save": {
			o = find("orders", "id", p.get("orderId"));
			r = new JSONObject().put("id", nextId("rides")).put("orderId", Long.parseLong(p.get("orderId")))
					.put("merchantId", o == null ? JSONObject.NULL : o.opt("merchantId"))
					.put("driverId", Long.parseLong(p.get("driverId")));
			for (String k : new String[] { "spaceScale", "hour", "deadLine", "category", "startTitle", "endTitle" }) {
				r.put(k, arg(p, k));
			}
			for (String k : new String[] { "startLngti", "startLati", "endLngti", "endLati" }) {
				r.put(k, has(p, k) ? Double.parseDouble(p.get(k)) : 0);
			}
			list("rides").put(r.put("status", "0").put("createDate", now()));
			if (o != null) {
				o.put("rideFlag", "1");
			}
			return ok("顺风车发布成功");
		}
		case "ride.get": {
			r = copy(need(find("rides", "id", id), "顺风车信息不存在"));
			JSONArray a = new JSONArray();
			for (JSONObject x : newest(where("sends", "rideId", id))) {
				a.put(send(x));
			}
			return ok().put("result", r.put("sendList", a));
		}
		case "ride.cancel":
			r = need(find("rides", "id", id), "顺风车信息不存在");
			if (!"0".equals(r.optString("status"))) {
				return refuse(101, "该顺风车信息不能撤销");
			}
			r.put("status", "9");
			return ok("已撤销");
		case "notice.list": {
			List<JSONObject> l = where("notices", "userId", p.get("userId"));
			if (has(p, "status")) {
				l.removeIf(x -> !x.optString("status").equals(p.get("status")));
			}
			return page(newest(l), p);
		}
		case "notice.read":
			need(find("notices", "id", id), "通知不存在").put("status", "1");
			return ok("已读");
		case "notice.del":
			need(find("notices", "id", id), "通知不存在");
			remove("notices", "id", id);
			return ok("已删除");
		case "notice.delAll":
			remove("notices", "userId", id);
			return ok("已清空");
		case "cashtype.list":
			return page(where("payees", "userId", id), p);
		case "withdrawal.save": {
			d = need(find("drivers", "id", p.get("driverid")), "司机不存在");
			double balance = Double.parseDouble(d.optString("balance", "0"));
			double min = Double.parseDouble(d.optString("minWithdrawal", "0"));
			if (balance < min) {
				return refuse(101, "余额不足" + money(min) + "元，不能提现");
			}
			list("withdrawals").put(new JSONObject().put("id", nextId("withdrawals")).put("driverId", d.get("id"))
					.put("amount", money(balance)).put("bankname", p.get("bankname")).put("bankcard", p.get("bankcard"))
					.put("payee", p.get("payee")).put("status", "0").put("createDate", now()));
			list("cashFlows").put(new JSONObject().put("id", nextId("cashFlows")).put("driverId", d.get("id"))
					.put("type", "3").put("desc", "提现").put("amount", money(balance)).put("createDate", now()));
			d.put("balance", "0.00").put("withdrawalDate", now());
			boolean known = false;
			for (JSONObject x : where("payees", "userId", d.opt("userId"))) {
				known |= x.optString("account").equals(p.get("bankcard")) && x.optString("payee").equals(p.get("payee"));
			}
			if (!known) {
				list("payees").put(new JSONObject().put("userId", d.get("userId")).put("payee", p.get("payee"))
						.put("bankname", p.get("bankname")).put("account", p.get("bankcard")));
			}
			return ok("提现申请已提交");
		}
		case "withdrawal.list": {
			List<JSONObject> l = where("withdrawals", "driverId", id);
			if (has(p, "status")) {
				l.removeIf(x -> !x.optString("status").equals(p.get("status")));
			}
			return page(newest(l), p);
		}
		case "share.list":
			return page(newest(where("shares", "userId", id)), p);
		case "common.version":
			return ok().put("result", store.getJSONObject("version"));
		default:
			return refuse(404, "未知的接口：" + method);
		}
	}

	// ---- helpers ----

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("code", 100);
	}

	private static JSONObject ok(String solution) throws JSONException {
		return ok().put("solution", solution).put("message", solution);
	}

	private static JSONObject refuse(int code, String reason) throws JSONException {
		return new JSONObject().put("code", code).put("solution", reason).put("message", reason);
	}

	/** A refusal (code 101) for something asked for by id that is absent. */
	private static class Refusal extends Exception {
		Refusal(String reason) {
			super(reason);
		}
	}

	private static <T> T need(T x, String reason) throws Refusal {
		if (x == null) {
			throw new Refusal(reason);
		}
		return x;
	}

	private JSONArray list(String name) throws JSONException {
		if (store.optJSONArray(name) == null) {
			store.put(name, new JSONArray());
		}
		return store.getJSONArray(name);
	}

	/** Whether checkCode is the code common.sendCheckCode sent last to the phone loginName. */
	private boolean codeSent(Map<String, String> p) throws JSONException {
		String sent = obj("checkCodes").optString(p.get("loginName"), null);
		return sent != null && sent.equals(p.get("checkCode"));
	}

	private JSONObject obj(String name) throws JSONException {
		if (store.optJSONObject(name) == null) {
			store.put(name, new JSONObject());
		}
		return store.getJSONObject(name);
	}

	private List<JSONObject> all(String name) throws JSONException {
		JSONArray a = list(name);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONObject(i));
		}
		return l;
	}

	private static boolean same(Object a, Object b) {
		return a != null && b != null && a != JSONObject.NULL && String.valueOf(a).equals(String.valueOf(b));
	}

	private static boolean has(Map<String, String> p, String k) {
		return p.get(k) != null && !p.get(k).isEmpty();
	}

	private static String arg(Map<String, String> p, String k) {
		return p.get(k) == null ? "" : p.get(k);
	}

	private List<JSONObject> where(String name, String key, Object value) throws JSONException {
		List<JSONObject> l = all(name);
		l.removeIf(x -> !same(x.opt(key), value));
		return l;
	}

	private JSONObject find(String name, String key, Object value) throws JSONException {
		List<JSONObject> l = where(name, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	private void remove(String name, String key, Object value) throws JSONException {
		JSONArray a = list(name);
		for (int i = a.length() - 1; i >= 0; i--) {
			if (same(a.getJSONObject(i).opt(key), value)) {
				a.remove(i);
			}
		}
	}

	private long nextId(String name) throws JSONException {
		long max = 0;
		for (JSONObject x : all(name)) {
			max = Math.max(max, x.optLong("id"));
		}
		return max + 1;
	}

	private static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	/** Newest first by createDate ("yyyy/MM/dd HH:mm:ss" sorts as text), then by id. */
	private static List<JSONObject> newest(List<JSONObject> l) {
		l.sort((a, b) -> {
			int c = b.optString("createDate").compareTo(a.optString("createDate"));
			return c != 0 ? c : Long.compare(b.optLong("id"), a.optLong("id"));
		});
		return l;
	}

	/** Page pageNo (from 1, pages of 10) of l in "results"; all of l when no pageNo is sent. */
	private static JSONObject page(List<JSONObject> l, Map<String, String> p) throws JSONException {
		int from = 0, to = l.size();
		if (has(p, "pageNo")) {
			from = Math.min(l.size(), (Math.max(1, Integer.parseInt(p.get("pageNo"))) - 1) * PAGE_SIZE);
			to = Math.min(l.size(), from + PAGE_SIZE);
		}
		JSONArray a = new JSONArray();
		for (JSONObject x : l.subList(from, to)) {
			a.put(x);
		}
		return ok().put("results", a);
	}

	/** A copy of an order with its merchant, viceList and comment (or null). */
	private JSONObject order(JSONObject o) throws JSONException {
		JSONObject r = copy(o);
		JSONObject m = find("merchants", "id", o.opt("merchantId"));
		r.put("merchant", m == null ? JSONObject.NULL : copy(m));
		if (r.optJSONArray("viceList") == null) {
			r.put("viceList", new JSONArray());
		}
		if (!r.has("comment")) {
			r.put("comment", JSONObject.NULL);
		}
		return r;
	}

	/** A copy of a send with its order assembled. */
	private JSONObject send(JSONObject s) throws JSONException {
		JSONObject o = find("orders", "id", s.opt("orderId"));
		return copy(s).put("order", o == null ? JSONObject.NULL : order(o));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
	}

	private static String money(double v) {
		return String.format("%.2f", v);
	}

	/** Great-circle distance in metres. */
	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
