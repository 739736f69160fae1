// Stand-in for the app's backend servers (bus, map/iServer, shared-bus/booking) for tests and the start command.
package com.belmedor.areabusassistant.host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * One HTTP server on 127.0.0.1 for all three hosts of ServerURL, routed by the path alone.
 * Answers are computed from backend-data.json; orders and bookings live in memory.
 */
public class BackendServer {

	private static BackendServer instance;
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer server;
	private final JsonObject data;
	private final Map<String, JsonObject> stations = new LinkedHashMap<String, JsonObject>();
	private final Map<String, Map<String, String>> requests = new LinkedHashMap<String, Map<String, String>>();
	private final List<JsonObject> orders = new ArrayList<JsonObject>();
	private final List<JsonObject> bookings = new ArrayList<JsonObject>();
	private final Map<String, Integer> seatsLeft = new HashMap<String, Integer>();

	public static synchronized BackendServer ensureStarted() {
		if (instance == null) {
			instance = new BackendServer();
		}
		System.setProperty("baoding.server", "http://127.0.0.1:" + instance.server.getAddress().getPort());
		return instance;
	}

	private BackendServer() {
		try (InputStream in = BackendServer.class.getResourceAsStream("backend-data.json")) {
			data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			for (JsonElement e : data.getAsJsonArray("stations")) {
				stations.put(str(e, "name"), e.getAsJsonObject());
			}
			// shared-bus lines leave in "days" days at "time"
			for (JsonElement e : data.getAsJsonArray("sharedLines")) {
				JsonObject l = e.getAsJsonObject();
				l.addProperty("dateTime", LocalDate.now().plusDays(l.remove("days").getAsInt()) + " " + l.remove("time").getAsString());
			}
			for (JsonElement e : data.getAsJsonArray("bookLines")) {
				seatsLeft.put(str(e, "id"), e.getAsJsonObject().remove("seats").getAsInt());
			}
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-server");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::handle);
		server.start();
	}

	public synchronized Map<String, String> lastParams(String pathSuffix) {
		Map<String, String> found = null;
		for (Map.Entry<String, Map<String, String>> e : requests.entrySet()) {
			if (e.getKey().endsWith(pathSuffix)) {
				found = e.getValue();
			}
		}
		return found;
	}

	public synchronized void markPaid(String orderId) {
		JsonObject o = find(orders, "id", orderId);
		if (o != null) {
			o.addProperty("status", 1);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		InputStream in = ex.getRequestBody();
		for (int n; (n = in.read(chunk)) > 0; ) {
			buf.write(chunk, 0, n);
		}
		String body = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
		Map<String, String> p = new LinkedHashMap<String, String>();
		form(ex.getRequestURI().getRawQuery(), p);
		if (!body.startsWith("{") && !body.startsWith("[")) {
			form(body, p);
		}
		Object answer;
		int code = 200;
		synchronized (this) {
			requests.remove(path);
			requests.put(path, p);
			try {
				answer = route(path, p, body);
			} catch (RuntimeException e) {
				code = 500;
				answer = String.valueOf(e);
			}
		}
		String type = "text/plain; charset=utf-8";
		if (answer == null) {
			code = 404;
			answer = "not found";
		} else if (answer instanceof JsonElement) {
			type = "application/json; charset=utf-8";
			answer = GSON.toJson((JsonElement) answer);
		} else if (answer instanceof byte[]) {
			type = "image/png";
		} else if (answer.toString().startsWith("<!DOCTYPE")) {
			type = "text/html; charset=utf-8";
		}
		byte[] out = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static void form(String s, Map<String, String> p) throws IOException {
		if (s == null) {
			return;
		}
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) {
				continue;
			}
			int eq = kv.indexOf('=');
			String k = eq < 0 ? kv : kv.substring(0, eq);
			p.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
		}
	}

	private Object route(String path, Map<String, String> p, String body) {
		if (path.contains("/WifiMobileLbs/upload/") && path.endsWith(".png")) {
			return png(path);
		} else if (path.endsWith("portal!getImages.action")) {
			JsonArray a = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("ads")) {
				if (str(e, "type").equals(p(p, "type"))) {
					a.add(obj("path", str(e, "path"), "url", str(e, "url")));
				}
			}
			return a;
		} else if (path.matches(".*ana/send(Location|LineStation|WaitAttention|Transfer)\\.action")) {
			return obj("resultCode", 0);
		} else if (path.endsWith("line!getAllLines.action")) {
			JsonArray a = new JsonArray();
			for (JsonElement l : data.getAsJsonArray("lines")) {
				a.add(obj("line_name", str(l, "name"), "line_no", str(l, "no")));
			}
			return a;
		} else if (path.endsWith("line!getLineAll.action")) {
			return lineAll(line(p(p, "lineName")));
		} else if (path.endsWith("bus!WaitBusLine.action")) {
			return waitBus(line(p(p, "lineNo")), num(p(p, "isUpDown"), 0));
		} else if (path.endsWith("line!getAway.action")) {
			JsonArray a = new JsonArray();
			JsonObject l = line(p(p, "lineName"));
			for (JsonElement d : l == null ? new JsonArray() : l.getAsJsonArray("detours")) {
				if (str(d, "isUpDown").equals(num(p(p, "isUpDown"), 0) + "")) {
					a.add(obj("stationName", str(d, "stationName"), "reason", str(d, "reason")));
				}
			}
			return a;
		} else if (path.endsWith("bus!getBusCome.action")) {
			return busCome(line(p(p, "lineName")), num(p(p, "isUpDown"), 0), num(p(p, "stationNum"), 0), num(p(p, "len"), 0));
		} else if (path.endsWith("line!getComfortLine.action")) {
			JsonArray a = new JsonArray();
			for (JsonElement l : data.getAsJsonArray("lines")) {
				if (l.getAsJsonObject().get("comfort").getAsBoolean()) {
					a.add(str(l, "no"));
				}
			}
			return a;
		} else if (path.endsWith("line!getNearLine.action")) {
			JsonArray a = new JsonArray();
			for (JsonElement l : data.getAsJsonArray("lines")) {
				for (int dir = 0; dir < 2; dir++) {
					List<String> names = names(l.getAsJsonObject(), dir);
					if (names.contains(p(p, "stationName"))) {
						a.add(obj("line_name", str(l, "name"), "isUpDown", dir, "endStation", names.get(names.size() - 1)));
					}
				}
			}
			return a;
		} else if (path.endsWith("data-TrafficAnalystPOI/rest/data/featureResults.json")) {
			return features(JsonParser.parseString(body).getAsJsonObject());
		} else if (path.endsWith("transferNetwork-TM130600/solutions.json")) {
			return solutions(JsonParser.parseString(p(p, "points")).getAsJsonArray(), p(p, "transferTactic"));
		} else if (path.endsWith("/dzgj/interface/login!login.action")) {
			String name = p(p, "name");
			return name.isEmpty() ? res(false, "请输入用户名", null)
					: res(true, "登录成功", obj("id", "u" + (name.hashCode() & 0x7fffffff)));
		} else if (path.contains("/dzgj/interface/sharedBus!")) {
			return sharedBus(path.substring(path.indexOf('!') + 1), p);
		} else if (path.contains("/dzgj/interface/bookingLine!")) {
			return booking(path.substring(path.indexOf('!') + 1), p);
		}
		return null;
	}

	// ---- bus server ----

	private JsonArray lineAll(JsonObject l) {
		JsonArray a = new JsonArray();
		if (l == null) {
			return a;
		}
		JsonArray dep = l.getAsJsonArray("departures");
		for (int dir = 0; dir < 2; dir++) {
			List<String> names = names(l, dir);
			JsonArray sts = new JsonArray();
			JsonArray pts = new JsonArray();
			for (String n : names) {
				JsonObject s = stations.get(n);
				sts.add(obj("stationId", str(s, "id"), "stationName", n, "lng", lng(s), "lat", lat(s)));
				pts.add(obj("lng", lng(s), "lat", lat(s)));
			}
			JsonObject info = obj("lineInfo", str(l, "name") + " " + names.get(0) + "→" + names.get(names.size() - 1)
					+ " 首班 " + dep.get(0).getAsString() + " 末班 " + dep.get(dep.size() - 1).getAsString() + " 票价1元",
					"stationNum", 0);
			info.add("stations", sts);
			info.add("points", pts);
			a.add(info);
		}
		return a;
	}

	private JsonObject waitBus(JsonObject l, int dir) {
		JsonArray bus = new JsonArray();
		JsonArray road = new JsonArray();
		String next = "";
		if (l != null) {
			List<String> names = names(l, dir);
			for (JsonElement b : l.getAsJsonArray("buses").get(dir).getAsJsonArray()) {
				int label = num(str(b, "labelNo"), 1);
				boolean on = "1".equals(str(b, "onStation"));
				JsonObject s = stations.get(names.get(label - 1));
				JsonObject t = on || label >= names.size() ? s : stations.get(names.get(label));
				bus.add(obj("labelNo", label, "onStation", on ? 1 : 0, "fullRate", num(str(b, "fullRate"), 0),
						"lng", String.format(Locale.ROOT, "%.6f", (lng(s) + lng(t)) / 2), "lat", String.format(Locale.ROOT, "%.6f", (lat(s) + lat(t)) / 2)));
			}
			String r = str(l, "road");
			for (int i = 0; i < r.length(); i++) {
				road.add(r.charAt(dir == 0 ? i : r.length() - 1 - i) - '0');
			}
			String now = new SimpleDateFormat("HH:mm").format(new Date());
			for (JsonElement d : l.getAsJsonArray("departures")) {
				if (d.getAsString().compareTo(now) >= 0) {
					next = d.getAsString();
					break;
				}
			}
		}
		JsonObject o = obj("nextTime", next);
		o.add("bus", bus);
		if (road.size() > 0) {
			o.add("road", road);
		}
		return o;
	}

	private String busCome(JsonObject l, int dir, int stationNum, int len) {
		if (l != null) {
			for (JsonElement b : l.getAsJsonArray("buses").get(dir).getAsJsonArray()) {
				int gap = stationNum - num(str(b, "labelNo"), 0);
				if ((gap >= 1 && gap <= len) || (gap == 0 && "1".equals(str(b, "onStation")))) {
					return "1";
				}
			}
		}
		return "0";
	}

	// ---- map server ----

	private JsonObject features(JsonObject q) {
		JsonArray fs = new JsonArray();
		JsonArray sets = q.getAsJsonArray("datasetNames");
		if (sets != null && sets.size() > 0 && "TrafficAnalystPOI:TM130600".equals(sets.get(0).getAsString())) {
			String filter = str(q.getAsJsonObject("queryParameter"), "attributeFilter");
			String key = filter.substring(filter.indexOf("'%") + 2, filter.lastIndexOf("%'")).replace("''", "'");
			for (JsonElement e : data.getAsJsonArray("places")) {
				if (str(e, "name").contains(key)) {
					fs.add(feature(str(e, "name"), str(e, "address"), e.getAsJsonObject()));
				}
			}
			for (JsonObject s : stations.values()) {
				if (str(s, "name").contains(key)) {
					fs.add(feature(str(s, "name") + "(公交站点)", "公交站点", s));
				}
			}
		}
		JsonObject o = obj("featureCount", fs.size());
		o.add("features", fs);
		return o;
	}

	private static JsonObject feature(String name, String address, JsonObject at) {
		JsonObject f = new JsonObject();
		f.add("fieldNames", GSON.toJsonTree(new String[] {"NAME", "ADDRESS", "SMX", "SMY"}));
		f.add("fieldValues", GSON.toJsonTree(new String[] {name, address, str(at, "lng"), str(at, "lat")}));
		return f;
	}

	private JsonObject solutions(JsonArray pts, String tactic) {
		double sx = pts.get(0).getAsJsonObject().get("x").getAsDouble(), sy = pts.get(0).getAsJsonObject().get("y").getAsDouble();
		double ex = pts.get(1).getAsJsonObject().get("x").getAsDouble(), ey = pts.get(1).getAsJsonObject().get("y").getAsDouble();
		JsonArray sols = new JsonArray();
		boolean walk = dist(sx, sy, ex, ey) <= 800;
		JsonObject o = obj("suggestWalking", walk);
		o.add("solutions", sols);
		if (walk) {
			return o;
		}
		JsonObject s = nearest(sx, sy), e = nearest(ex, ey);
		double walkIn = dist(sx, sy, lng(s), lat(s)), walkOut = dist(lng(e), lat(e), ex, ey);
		// a plan: cost, name, steps
		List<Object[]> plans = new ArrayList<Object[]>();
		JsonArray lines = data.getAsJsonArray("lines");
		for (JsonElement a : lines) {
			for (int da = 0; da < 2; da++) {
				List<String> na = names(a.getAsJsonObject(), da);
				int i = na.indexOf(str(s, "name"));
				if (i < 0) {
					continue;
				}
				if (na.indexOf(str(e, "name")) > i) {
					plans.add(plan(tactic, walkIn, walkOut, new Object[] {a, da, i, na.indexOf(str(e, "name"))}));
				}
				for (int t = i + 1; t < na.size(); t++) {
					for (JsonElement b : lines) {
						for (int db = 0; db < 2 && b != a; db++) {
							List<String> nb = names(b.getAsJsonObject(), db);
							int q = nb.indexOf(na.get(t)), k = nb.indexOf(str(e, "name"));
							if (q >= 0 && k > q) {
								plans.add(plan(tactic, walkIn, walkOut, new Object[] {a, da, i, t}, new Object[] {b, db, q, k}));
							}
						}
					}
				}
			}
		}
		Collections.sort(plans, (x, y) -> Double.compare((Double) x[0], (Double) y[0]));
		List<String> seen = new ArrayList<String>();
		for (Object[] pl : plans) {
			if (sols.size() < 5 && !seen.contains(pl[1])) {
				seen.add((String) pl[1]);
				JsonObject sol = obj("name", pl[1]);
				sol.add("steps", (JsonArray) pl[2]);
				sols.add(sol);
			}
		}
		return o;
	}

	/** legs: {line, dir, from index, to index}. */
	private Object[] plan(String tactic, double walkIn, double walkOut, Object[]... legs) {
		JsonArray steps = new JsonArray();
		List<String> lineNames = new ArrayList<String>();
		int ride = 0;
		double rideM = 0;
		for (Object[] leg : legs) {
			JsonObject l = (JsonObject) leg[0];
			List<String> n = names(l, (Integer) leg[1]);
			int from = (Integer) leg[2], to = (Integer) leg[3];
			if (steps.size() == 0) {
				steps.add("步行约" + Math.round(walkIn / 10) * 10 + "米到" + n.get(from));
			} else {
				steps.add("在" + n.get(from) + "换乘");
			}
			steps.add("乘坐" + str(l, "name") + "(往" + n.get(n.size() - 1) + "方向) " + n.get(from) + "→" + n.get(to) + " 共" + (to - from) + "站");
			for (int i = from; i < to; i++) {
				JsonObject s = stations.get(n.get(i)), t = stations.get(n.get(i + 1));
				rideM += dist(lng(s), lat(s), lng(t), lat(t));
			}
			ride += to - from;
			lineNames.add(str(l, "name"));
		}
		steps.add("步行约" + Math.round(walkOut / 10) * 10 + "米到达终点");
		int transfers = legs.length - 1;
		double walk = walkIn + walkOut, time = ride * 2 + transfers * 5 + walk / 80;
		double cost = "LESS_TRANSFER".equals(tactic) ? transfers * 1e6 + time
				: "LESS_WALK".equals(tactic) ? Math.round(walk) * 1e6 + time
				: "MIN_DISTANCE".equals(tactic) ? rideM + walk : time;
		return new Object[] {cost, String.join(" → ", lineNames), steps};
	}

	private JsonObject nearest(double x, double y) {
		JsonObject best = null;
		for (JsonObject s : stations.values()) {
			if (best == null || dist(x, y, lng(s), lat(s)) < dist(x, y, lng(best), lat(best))) {
				best = s;
			}
		}
		return best;
	}

	// ---- shared bus ----

	private Object sharedBus(String op, Map<String, String> p) {
		if (op.equals("queryLineList.php")) {
			JsonArray a = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("sharedLines")) {
				if ((p(p, "startPlace").isEmpty() || p(p, "startPlace").equals(str(e, "startPlace")))
						&& (p(p, "endPlace").isEmpty() || p(p, "endPlace").equals(str(e, "endPlace")))) {
					JsonObject price = price(str(e, "startPlace"), str(e, "endPlace"));
					a.add(obj("id", str(e, "id"), "dateTime", str(e, "dateTime"), "startPlace", str(e, "startPlace"), "endPlace", str(e, "endPlace"),
							"lineLength", str(price, "dis"), "money", price.get("money"), "people", 0));
				}
			}
			return res(true, "", a);
		} else if (op.equals("queryStationList.php")) {
			if (p(p, "name").isEmpty()) {
				return res(false, "请输入站点名称", null);
			}
			JsonArray a = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("sharedStations")) {
				if (str(e, "name").contains(p(p, "name"))) {
					a.add(obj("stationName", str(e, "name")));
				}
			}
			return res(true, "", a);
		} else if (op.equals("carpooling.php")) {
			JsonObject price = price(p(p, "startName"), p(p, "endName"));
			return price == null ? res(false, "未找到站点", null) : res(true, "", price);
		} else if (op.equals("createOrder.php")) {
			return createOrder(p);
		} else if (op.equals("busOrderList.php")) {
			if (p(p, "id").isEmpty()) {
				return res(false, "请先登录", null);
			}
			JsonArray a = new JsonArray();
			for (int i = orders.size() - 1; i >= 0; i--) {
				if (str(orders.get(i), "customerId").equals(p(p, "id"))) {
					a.add(orders.get(i));
				}
			}
			return res(true, "", a);
		} else if (op.equals("get_order.php")) {
			JsonObject o = find(orders, "id", p(p, "id"));
			return o == null ? res(false, "订单不存在", null) : res(true, "", o);
		} else if (op.equals("busReFund.php")) {
			JsonObject o = find(orders, "id", p(p, "id"));
			if (o == null || o.get("status").getAsInt() != 1) {
				return res(false, "该订单不能退款", null);
			}
			o.addProperty("status", 2);
			return res(true, "退款申请已提交", null);
		} else if (op.equals("pay_do.php")) {
			return payPage(p(p, "id"));
		} else if (op.equals("getTicket.action")) {
			JsonObject o = find(orders, "orderNo", p(p, "corderNo"));
			if (o == null || o.get("status").getAsInt() != 1) {
				return res(false, "订单未支付，暂无车票", null);
			}
			JsonObject l = o.getAsJsonObject("line");
			return res(true, "", obj("orderNo", str(o, "orderNo"), "code", String.format(Locale.ROOT, "%06d", (str(o, "orderNo").hashCode() & 0x7fffffff) % 1000000),
					"startPlace", str(l, "startPlace"), "endPlace", str(l, "endPlace"), "startTime", str(l, "startTime"), "people", o.get("people")));
		}
		return null;
	}

	private JsonObject createOrder(Map<String, String> p) {
		if (p(p, "customerId").isEmpty()) {
			return res(false, "请先登录", null);
		}
		String start = p(p, "startPlace"), end = p(p, "endPlace"), time = p(p, "leaveTime");
		if (!p(p, "lineId").isEmpty()) {
			JsonObject line = find(data.getAsJsonArray("sharedLines"), "id", p(p, "lineId"));
			if (line == null) {
				return res(false, "线路不存在", null);
			}
			start = str(line, "startPlace");
			end = str(line, "endPlace");
			time = str(line, "dateTime");
		} else if (time.isEmpty()) {
			return res(false, "请选择出发时间", null);
		}
		JsonObject price = price(start, end);
		if (price == null) {
			return res(false, "未找到站点", null);
		}
		int n = orders.size() + 1;
		JsonObject line = obj("startTime", time, "startPlace", start, "endPlace", end, "price", price.get("money"),
				"lineLength", str(price, "dis"), "carNum", "", "driverName", "", "driverPhone", "");
		JsonObject o = obj("id", String.valueOf(n), "orderNo", "GX" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format(Locale.ROOT, "%04d", n),
				"people", Math.max(1, num(p(p, "people"), 1)), "status", 0, "checked", false, "customerId", p(p, "customerId"));
		o.add("line", line);
		orders.add(o);
		return res(true, "下单成功，请尽快支付", o);
	}

	private String payPage(String id) {
		JsonObject o = find(orders, "id", id);
		String text = o == null ? "<p>订单不存在</p>"
				: "<p>订单号：" + str(o, "orderNo") + "</p><p>金额：￥" + o.getAsJsonObject("line").get("price").getAsDouble() * o.get("people").getAsInt()
				+ "</p><p>支付服务在此环境中不可用，订单保持未支付状态（未支付）。</p>";
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>订单支付</title></head><body><h3>订单支付</h3>" + text + "</body></html>";
	}

	/** {"dis": km with one decimal, "money": 2 yuan + 0.5 yuan per km, rounded up to 0.5}; null for an unknown station. */
	private JsonObject price(String from, String to) {
		JsonObject a = find(data.getAsJsonArray("sharedStations"), "name", from), b = find(data.getAsJsonArray("sharedStations"), "name", to);
		if (a == null || b == null) {
			return null;
		}
		double km = Math.round(dist(lng(a), lat(a), lng(b), lat(b)) / 100) / 10.0;
		return obj("dis", String.format(Locale.ROOT, "%.1f", km), "money", Math.ceil((2 + 0.5 * km) * 2 - 1e-9) / 2);
	}

	// ---- booking lines ----

	private JsonElement booking(String op, Map<String, String> p) {
		JsonArray lines = data.getAsJsonArray("bookLines");
		if (op.equals("lines.php")) {
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (JsonElement e : lines) {
				if (p(p, "startTime").isEmpty() || str(e, "editTime").compareTo(p(p, "startTime")) < 0) {
					list.add(e);
				}
			}
			Collections.sort(list, (x, y) -> str(y, "editTime").compareTo(str(x, "editTime")));
			return res(true, "", GSON.toJsonTree(list.subList(0, Math.min(10, list.size()))));
		} else if (op.equals("getLine.php")) {
			JsonObject l = find(lines, "id", p(p, "lineId"));
			return l == null ? new JsonObject() : l;
		} else if (op.equals("bookLine.php")) {
			int seats = num(p(p, "seats"), 0);
			if (p(p, "userId").isEmpty()) {
				return res(false, "请先登录", null);
			} else if (find(lines, "id", p(p, "lineId")) == null) {
				return res(false, "班线不存在", null);
			} else if (seats <= 0) {
				return res(false, "座位数不正确", null);
			} else if (seats > seatsLeft.get(p(p, "lineId"))) {
				return res(false, "余座不足", null);
			}
			seatsLeft.put(p(p, "lineId"), seatsLeft.get(p(p, "lineId")) - seats);
			bookings.add(obj("id", String.valueOf(bookings.size() + 1), "lineId", p(p, "lineId"), "userId", p(p, "userId"), "startTime", p(p, "startTime"),
					"orderTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "state", 1, "seats", seats));
			return res(true, "预约成功", null);
		} else if (op.equals("myOrders.php")) {
			JsonArray a = new JsonArray();
			for (int i = bookings.size() - 1; i >= 0; i--) {
				JsonObject b = bookings.get(i);
				if (str(b, "userId").equals(p(p, "userId")) && (p(p, "endTime").isEmpty() || str(b, "orderTime").compareTo(p(p, "endTime")) < 0)) {
					a.add(obj("id", str(b, "id"), "lineId", str(b, "lineId"), "startTime", str(b, "startTime"), "orderTime", str(b, "orderTime"), "state", b.get("state")));
				}
			}
			return res(true, "", a);
		} else if (op.equals("cancelOrder.php")) {
			JsonObject b = find(bookings, "id", p(p, "orderId"));
			if (b == null || b.get("state").getAsInt() != 1) {
				return res(false, "该预约不能取消", null);
			}
			b.addProperty("state", 0);
			seatsLeft.put(str(b, "lineId"), seatsLeft.get(str(b, "lineId")) + b.get("seats").getAsInt());
			return res(true, "已取消预约", null);
		}
		return null;
	}

	// ---- helpers ----

	private byte[] png(String path) {
		String color = "#999999";
		for (JsonElement e : data.getAsJsonArray("ads")) {
			color = path.endsWith(str(e, "path")) ? str(e, "color") : color;
		}
		int[] px = new int[360 * 640];
		Arrays.fill(px, Color.decode(color).getRGB());
		BufferedImage img = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, 360, 640, px, 0, 360);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/** The first object of the list whose key has the value, or null. */
	private static JsonObject find(Iterable<? extends JsonElement> list, String key, String value) {
		for (JsonElement e : list) {
			if (str(e, key).equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject line(String no) {
		return find(data.getAsJsonArray("lines"), "no", no);
	}

	/** Station names of a line in the direction's order (down = up reversed). */
	private static List<String> names(JsonObject line, int dir) {
		List<String> n = new ArrayList<String>();
		for (JsonElement e : line.getAsJsonArray("stations")) {
			n.add(e.getAsString());
		}
		if (dir == 1) {
			Collections.reverse(n);
		}
		return n;
	}

	/** Metres between two WGS84 points. */
	private static double dist(double lng1, double lat1, double lng2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static double lng(JsonObject s) {
		return s.get("lng").getAsDouble();
	}

	private static double lat(JsonObject s) {
		return s.get("lat").getAsDouble();
	}

	private static String str(JsonElement o, String key) {
		JsonElement v = o.getAsJsonObject().get(key);
		return v == null || v.isJsonNull() ? "" : v.getAsString();
	}

	private static String p(Map<String, String> p, String key) {
		return p.containsKey(key) ? p.get(key).trim() : "";
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** An object of key/value pairs. */
	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
		}
		return o;
	}

	private static JsonObject res(boolean state, String msg, JsonElement data) {
		JsonObject o = obj("state", state, "msg", msg);
		if (data != null) {
			o.add("data", data);
		}
		return o;
	}
}
