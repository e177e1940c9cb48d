// Stand-in for the vehicle-tracking REST server (and the app host's slides and weather calls) that
// the app talks to; it is not the real server. A small in-memory replacement for runs and tests:
// state loaded from a seed file on every start, real logic over it, bound to 127.0.0.1 only.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public class StubServer {

	private static final TimeZone TZ = TimeZone.getTimeZone("Asia/Shanghai");
	private static final Set<String> OPEN = new HashSet<String>(Arrays.asList("/api/account/register",
			"/api/account/findpwd", "/api/account/resetpwd", "/api/app/version", "/api/app/slides",
			"/api/weather/getweather", "/api/static/enums"));

	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+0800'", Locale.US);
	private final Random random = new Random();
	private HttpServer server;
	private ExecutorService pool;

	private JsonArray users, terminals, trips, maintains, fences, reports, messages, slides;
	private JsonObject msgConfigs, carConfigs, weather, version, enums;
	private final JsonArray feedbacks = new JsonArray();
	private final JsonArray attachments = new JsonArray();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, String> tokens = new HashMap<String, String>(); // access_token -> user id
	private final Map<String, String> codes = new HashMap<String, String>(); // user id -> recovery code
	private final Map<String, String> pushIds = new HashMap<String, String>(); // user id -> push id
	private long seq = 100000;

	/** A non-200 answer, or a refusal (200 with Success false), thrown out of a handler. */
	private static class Answer extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;
		final JsonElement body;

		Answer(int status, JsonElement body) {
			super(null, null, false, false);
			this.status = status;
			this.body = body;
		}
	}

	public static StubServer start(int port, Path seed) throws IOException {
		StubServer s = new StubServer();
		s.load(seed);
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), port), 0);
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		s.server.setExecutor(s.pool);
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** The recovery code FindPwd made for this account (email or phone), or null. */
	public synchronized String recoveryCode(String account) {
		JsonObject u = userByAccount(account);
		return u == null ? null : codes.get(str(u, "id"));
	}

	/** The bytes stored by an upload, by the attachment Id it answered. */
	public synchronized byte[] uploadedFile(String id) {
		return files.get(id);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		Path seed = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs/server/seed.json");
		StubServer s = start(port, seed);
		System.out.println("Stub server on http://127.0.0.1:" + s.getPort() + " (seed " + seed + ")");
	}

	// ---- state -------------------------------------------------------------------------------

	private void load(Path seed) throws IOException {
		dateFormat.setTimeZone(TZ);
		JsonObject root;
		try (Reader r = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
			root = JsonParser.parseReader(r).getAsJsonObject();
		}
		users = arr(root, "users");
		terminals = arr(root, "terminals");
		trips = arr(root, "trips");
		maintains = arr(root, "maintains");
		fences = arr(root, "fences");
		reports = arr(root, "reports");
		messages = arr(root, "messages");
		slides = arr(root, "slides");
		msgConfigs = obj(root, "msgConfigs");
		carConfigs = obj(root, "carConfigs");
		weather = obj(root, "weather");
		version = obj(root, "version");
		enums = obj(root, "enums");
		// a trip's times, ends, day and plate follow from its logs and terminal when the seed leaves them out
		for (JsonObject t : list(trips)) {
			List<JsonObject> logs = list(arr(t, "logs"));
			logs.sort(Comparator.comparingLong(o -> time(o, "t")));
			JsonArray sorted = new JsonArray();
			for (JsonObject l : logs) {
				if (!l.has("tid"))
					l.add("tid", t.get("TerminalId"));
				sorted.add(l);
			}
			t.add("logs", sorted);
			JsonObject term = terminal(num(t, "TerminalId"));
			if (!logs.isEmpty()) {
				JsonObject first = logs.get(0), last = logs.get(logs.size() - 1);
				fill(t, "AcquisitionTimeBegin", first.get("t"));
				fill(t, "AcquisitionTimeEnd", last.get("t"));
				fill(t, "LogBeginId", first.get("id"));
				fill(t, "LogEndId", last.get("id"));
				Calendar c = Calendar.getInstance(TZ);
				c.setTimeInMillis(time(first, "t"));
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				fill(t, "Day", new JsonPrimitive(fmt(c.getTime())));
				fill(t, "Created", last.get("t"));
			}
			if (term != null)
				fill(t, "LicenseNumber", pos(term).get("l"));
		}
	}

	// ---- HTTP --------------------------------------------------------------------------------

	private void handle(HttpExchange ex) throws IOException {
		int status;
		JsonElement body;
		try {
			byte[] in = ex.getRequestBody().readAllBytes();
			synchronized (this) {
				try {
					status = 200;
					body = route(ex, in);
				} catch (Answer a) {
					status = a.status;
					body = a.body;
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			body = error("server_error", String.valueOf(e));
		}
		byte[] out = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		// compressed when the client asks for it, as a web server does
		String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream z = new GZIPOutputStream(zipped)) {
				z.write(out);
			}
			out = zipped.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private JsonElement route(HttpExchange ex, byte[] in) {
		String m = ex.getRequestMethod().toUpperCase(Locale.ROOT);
		String path = ex.getRequestURI().getRawPath().toLowerCase(Locale.ROOT);
		if (path.length() > 1 && path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		// a query the app did not encode (e.g. a plate in bind) arrives as raw UTF-8 bytes read one char each
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null && raw.chars().anyMatch(c -> c > 0x7f) && raw.chars().allMatch(c -> c <= 0xff))
			raw = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		Map<String, String> q = form(raw);
		if (path.equals("/token") && m.equals("POST"))
			return login(form(new String(in, StandardCharsets.UTF_8)));
		if (!path.startsWith("/api/"))
			throw new Answer(404, error("not_found", path));
		JsonObject user = OPEN.contains(path) ? null : auth(ex.getRequestHeaders().getFirst("Authorization"));
		switch (m + " " + path) {
		case "POST /api/account/register":
			return register(json(in));
		case "GET /api/account/findpwd":
			return findPwd(q.get("account"));
		case "GET /api/account/resetpwd":
			return resetPwd(q.get("account"), q.get("code"), q.get("pwd"));
		case "POST /api/account/changepassword":
			return changePassword(user, json(in));
		case "GET /api/user/self":
			return ok(publicUser(user));
		case "POST /api/user":
			return postInfo(user, json(in));
		case "GET /api/terminal": {
			JsonArray a = new JsonArray();
			for (JsonObject t : list(terminals))
				if (str(user, "id").equals(str(t, "uid")))
					a.add(pos(t));
			return ok(a);
		}
		case "GET /api/terminal/bind":
			return bind(user, q.get("id"), q.get("l"));
		case "GET /api/terminal/unbind":
			own(user, q.get("id")).add("uid", JsonNull.INSTANCE);
			return ok(true);
		case "GET /api/trip":
			if (q.containsKey("id"))
				return ok(ownedItem(user, trips, "Id", q.get("id"), "TerminalId", "行程不存在！"));
			return tripPage(user, q);
		case "DELETE /api/trip":
			return remove(trips, ownedItem(user, trips, "Id", q.get("id"), "TerminalId", "行程不存在！"));
		case "GET /api/exam":
			if (q.containsKey("id"))
				return ok(ownedItem(user, reports, "id", q.get("id"), "tid", "报告不存在！"));
			return page(byTerminal(reports, "tid", own(user, q.get("tid")), "created"), q);
		case "DELETE /api/exam":
			return remove(reports, ownedItem(user, reports, "id", q.get("id"), "tid", "报告不存在！"));
		case "GET /api/exam/do":
			return exam(user, own(user, q.get("tid")));
		case "GET /api/exam/clear":
			own(user, q.get("tid")).add("codes", new JsonArray());
			return ok(true);
		case "GET /api/mt":
			if (q.containsKey("id"))
				return ok(ownedItem(user, maintains, "Id", q.get("id"), "tid", "记录不存在！"));
			return page(byTerminal(maintains, "tid", own(user, q.get("tid")), "MaintainDate"), q);
		case "POST /api/mt":
			return postMaintain(user, json(in));
		case "DELETE /api/mt":
			return remove(maintains, ownedItem(user, maintains, "Id", q.get("id"), "tid", "记录不存在！"));
		case "GET /api/msg/config": {
			JsonElement c = msgConfigs.get(String.valueOf(num(own(user, q.get("tid")), "tid")));
			return ok(c == null ? new JsonArray() : c);
		}
		case "POST /api/msg/config":
			return postMsgConfig(user, json(in));
		case "GET /api/msg":
			return page(byTerminal(messages, "tid", own(user, q.get("tid")), "created"), q);
		case "DELETE /api/msg":
			return remove(messages, ownedItem(user, messages, "id", q.get("id"), "tid", "消息不存在！"));
		case "GET /api/config":
			return carConfig(own(user, q.get("tid")));
		case "POST /api/config":
			return postCarConfig(user, json(in));
		case "POST /api/feedback":
			return feedback(user, json(in));
		case "GET /api/fence": {
			long tid = num(own(user, q.get("tid")), "tid");
			JsonArray a = new JsonArray();
			for (JsonObject f : list(fences))
				if (fenceTids(f).contains(tid))
					a.add(f);
			return ok(a);
		}
		case "POST /api/fence":
			return postFence(user, own(user, q.get("tid")), json(in));
		case "DELETE /api/fence/delete": {
			JsonObject f = fence(user, q.get("id"));
			if ("true".equalsIgnoreCase(q.get("erase")))
				return remove(fences, f);
			f.addProperty("Enable", "true".equalsIgnoreCase(q.get("recovery")));
			f.addProperty("Modified", fmt(new Date()));
			return ok(true);
		}
		case "GET /api/static/enums":
			return ok(enums);
		case "GET /api/app/version":
			return version;
		case "GET /api/app/slides":
			return ok(slides);
		case "GET /api/weather/getweather": {
			String city = q.getOrDefault("cityname", "");
			JsonElement w = weather.get(city);
			if (w == null && city.endsWith("市"))
				w = weather.get(city.substring(0, city.length() - 1));
			if (w == null)
				throw refuse("没有该城市的天气信息！");
			return ok(w);
		}
		case "GET /api/baidupush":
			return push(user, q.get("id"), q.get("old"));
		case "POST /api/upload":
			return upload(user, ex, in);
		}
		if (m.equals("GET") && path.startsWith("/api/terminal/"))
			return ok(pos(own(user, path.substring("/api/terminal/".length()))));
		if (path.startsWith("/api/fence/") && (m.equals("GET") || m.equals("DELETE"))) {
			JsonObject f = fence(user, path.substring("/api/fence/".length()));
			return m.equals("GET") ? ok(f) : remove(fences, f);
		}
		throw new Answer(404, error("not_found", m + " " + path));
	}

	// ---- accounts ----------------------------------------------------------------------------

	private JsonElement login(Map<String, String> f) {
		if (!"password".equals(f.get("grant_type")))
			throw new Answer(400, error("unsupported_grant_type", "不支持的授权类型。"));
		JsonObject u = userByAccount(f.get("username"));
		if (u == null || !str(u, "pwd").equals(f.get("password")))
			throw new Answer(400, error("invalid_grant", "用户名或密码不正确。"));
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, str(u, "id"));
		JsonObject r = new JsonObject();
		r.addProperty("access_token", token);
		r.addProperty("token_type", "bearer");
		for (String k : new String[] { "email", "name", "phone", "id" })
			r.add(k, u.get(k));
		return r;
	}

	private JsonObject auth(String header) {
		String[] p = header == null ? new String[0] : header.trim().split("\\s+");
		String uid = p.length == 2 && p[0].equalsIgnoreCase("bearer") ? tokens.get(p[1]) : null;
		JsonObject u = uid == null ? null : find(users, "id", uid);
		if (u == null)
			throw new Answer(401, error("unauthorized", "已拒绝为此请求授权。"));
		return u;
	}

	private JsonElement register(JsonObject r) {
		String email = str(r, "Email"), phone = str(r, "Phone"), pwd = str(r, "Password");
		if (empty(email) || empty(pwd))
			throw refuse("邮箱和密码不能为空！");
		if (!empty(str(r, "ConfirmPassword")) && !pwd.equals(str(r, "ConfirmPassword")))
			throw refuse("两次输入的密码不一致！");
		if (userByAccount(email) != null)
			throw refuse("所选员工用户已存在！");
		if (!empty(phone) && userByAccount(phone) != null)
			throw refuse("该手机号已被注册！");
		JsonObject u = new JsonObject();
		u.addProperty("id", "u" + (++seq));
		u.addProperty("email", email);
		u.addProperty("phone", phone);
		u.addProperty("pwd", pwd);
		u.addProperty("name", str(r, "Name"));
		u.addProperty("username", email);
		u.addProperty("IsEmailConfirmed", false);
		u.addProperty("IsPhoneNumberConfirmed", false);
		u.add("Roles", gson.toJsonTree(Arrays.asList("User")));
		users.add(u);
		return ok(true);
	}

	private JsonElement findPwd(String account) {
		JsonObject u = userByAccount(account);
		if (u == null)
			throw refuse("该账号不存在！");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(str(u, "id"), code);
		System.out.println("stub server: recovery code for " + account + " is " + code);
		return ok(true);
	}

	private JsonElement resetPwd(String account, String code, String pwd) {
		JsonObject u = userByAccount(account);
		if (u == null)
			throw refuse("该账号不存在！");
		if (empty(code) || !code.equals(codes.get(str(u, "id"))))
			throw refuse("验证码错误！", false);
		if (empty(pwd))
			throw refuse("新密码不能为空！", false);
		u.addProperty("pwd", pwd);
		codes.remove(str(u, "id"));
		return ok(true);
	}

	private JsonElement changePassword(JsonObject u, JsonObject p) {
		if (!str(u, "pwd").equals(str(p, "OldPassword")))
			throw refuse("当前密码错误！", false);
		String n = str(p, "NewPassword");
		if (n == null || n.length() < 6)
			throw refuse("新密码长度不能小于6位", false);
		u.addProperty("pwd", n);
		return ok(true);
	}

	private JsonElement postInfo(JsonObject u, JsonObject info) {
		String email = str(info, "email"), phone = str(info, "phone");
		JsonObject other = empty(email) ? null : userByAccount(email);
		if (other != null && other != u)
			throw refuse("该邮箱已被使用！");
		other = empty(phone) ? null : userByAccount(phone);
		if (other != null && other != u)
			throw refuse("该手机号已被注册！");
		for (String k : new String[] { "name", "email", "phone", "photo", "PhotoURL", "sex", "username" })
			if (info.has(k) && !info.get(k).isJsonNull())
				u.add(k, info.get(k));
		return ok(publicUser(u));
	}

	private JsonElement push(JsonObject u, String id, String old) {
		String uid = str(u, "id");
		if (!empty(id)) {
			pushIds.put(uid, id);
			return ok(true);
		}
		boolean had = !empty(old) && old.equals(pushIds.get(uid));
		if (had)
			pushIds.remove(uid);
		return ok(had);
	}

	private JsonObject userByAccount(String account) {
		if (empty(account))
			return null;
		for (JsonObject u : list(users))
			if (account.equalsIgnoreCase(str(u, "email")) || account.equals(str(u, "phone")))
				return u;
		return null;
	}

	private JsonObject publicUser(JsonObject u) {
		JsonObject c = u.deepCopy();
		c.remove("pwd");
		return c;
	}

	// ---- terminals, trips --------------------------------------------------------------------

	private JsonObject terminal(long tid) {
		for (JsonObject t : list(terminals))
			if (num(t, "tid") == tid)
				return t;
		return null;
	}

	private static JsonObject pos(JsonObject terminal) {
		return terminal.getAsJsonObject("pos");
	}

	/** The user's terminal by its tid, or a refusal. */
	private JsonObject own(JsonObject user, String tid) {
		JsonObject t = null;
		try {
			t = terminal(Long.parseLong(tid.trim()));
		} catch (RuntimeException e) {
			// no such terminal
		}
		if (t == null || !str(user, "id").equals(str(t, "uid")))
			throw refuse("终端不存在或不属于当前用户！");
		return t;
	}

	private boolean owns(JsonObject user, long tid) {
		JsonObject t = terminal(tid);
		return t != null && str(user, "id").equals(str(t, "uid"));
	}

	private JsonElement bind(JsonObject user, String phone, String plate) {
		JsonObject t = null;
		try {
			t = terminal(Long.parseLong(phone.trim()));
		} catch (RuntimeException e) {
			// no such terminal
		}
		if (t == null)
			throw refuse("终端不存在！");
		if (str(t, "uid") != null && !str(t, "uid").equals(str(user, "id")))
			throw refuse("该终端已被其他用户绑定！");
		t.addProperty("uid", str(user, "id"));
		if (!empty(plate))
			pos(t).addProperty("l", plate);
		return ok(pos(t));
	}

	private JsonElement tripPage(JsonObject user, Map<String, String> q) {
		long tid = num(own(user, q.get("tid")), "tid");
		long from = q.containsKey("start") ? lenient(q.get("start")) : Long.MIN_VALUE;
		long to = q.containsKey("end") ? lenient(q.get("end")) : Long.MAX_VALUE;
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject t : byTerminal(trips, "TerminalId", terminal(tid), "AcquisitionTimeBegin")) {
			long b = time(t, "AcquisitionTimeBegin");
			if (b >= from && b <= to) {
				JsonObject c = t.deepCopy();
				c.remove("logs");
				found.add(c);
			}
		}
		return page(found, q);
	}

	/** "2026-12-16 00:00:00" or "2026-3-5 9:5:00" (the '+' already decoded): any run of digits is a field. */
	private static long lenient(String s) {
		String[] p = s.trim().split("\\D+");
		int[] v = new int[6];
		int n = 0;
		for (String x : p)
			if (!x.isEmpty() && n < 6)
				v[n++] = Integer.parseInt(x);
		if (n < 3)
			throw refuse("时间格式不正确：" + s);
		Calendar c = Calendar.getInstance(TZ);
		c.clear();
		c.set(v[0], v[1] - 1, v[2], v[3], v[4], v[5]);
		return c.getTimeInMillis();
	}

	// ---- exam --------------------------------------------------------------------------------

	private JsonElement exam(JsonObject user, JsonObject t) {
		JsonObject p = pos(t);
		JsonObject obd = p.getAsJsonObject("obd");
		JsonArray metas = new JsonArray();
		if (obd != null) {
			Object[][] rows = { { 4, "发动机负荷", "l", "%" }, { 5, "冷却液温度", "t", "℃" }, { 12, "发动机转速", "rpm", "rpm" },
					{ 11, "进气歧管压力", "m", "kPa" }, { 47, "燃油液位", "f", "%" }, { 66, "控制模块电压", "bv", "V" },
					{ 17, "节气门位置", "tp", "%" }, { 94, "燃油消耗率", "fi", "L/h" }, { 49, "行驶里程", "mt", "km" } };
			for (Object[] r : rows) {
				if (!obd.has((String) r[2]))
					continue;
				JsonObject meta = new JsonObject();
				meta.addProperty("id", (Integer) r[0]);
				meta.addProperty("value_type", 0);
				meta.add("values", one(obd.get((String) r[2]).getAsString()));
				meta.add("unit", one((String) r[3]));
				meta.add("des", one((String) r[1]));
				metas.add(meta);
			}
		}
		String now = fmt(new Date());
		JsonObject r = new JsonObject();
		String id = "E" + (++seq);
		r.addProperty("id", id);
		r.addProperty("codecmdId", "C" + id);
		r.addProperty("metacmdId", "D" + id);
		r.addProperty("uid", str(user, "id"));
		r.addProperty("tid", num(t, "tid"));
		r.add("l", p.get("l"));
		r.add("codes", arr(t, "codes").deepCopy());
		r.add("metas", metas);
		r.addProperty("created", now);
		r.addProperty("dtcode", now);
		r.addProperty("dtmeta", now);
		reports.add(r);
		return ok(id);
	}

	// ---- maintenance, configs, feedback ------------------------------------------------------

	private JsonElement postMaintain(JsonObject user, JsonObject b) {
		String id = str(b, "Id");
		if (empty(id)) {
			JsonObject t = own(user, String.valueOf(num(b, "tid")));
			JsonObject r = b.deepCopy();
			r.addProperty("Id", "M" + (++seq));
			r.addProperty("tid", num(t, "tid"));
			r.add("l", pos(t).get("l"));
			r.addProperty("created", fmt(new Date()));
			maintains.add(r);
			return ok(r);
		}
		JsonObject r = ownedItem(user, maintains, "Id", id, "tid", "记录不存在！");
		for (String k : new String[] { "Items", "MaintainDate", "MaintainFee", "MaintainMile", "MaintainOthers" })
			if (b.has(k))
				r.add(k, b.get(k));
		return ok(r);
	}

	private JsonElement postMsgConfig(JsonObject user, JsonObject b) {
		JsonObject t = own(user, String.valueOf(num(b, "tid")));
		JsonObject known = enums.getAsJsonObject("OBDAlarmEnum");
		JsonArray m = new JsonArray();
		if (b.has("m") && b.get("m").isJsonArray())
			for (JsonElement e : b.getAsJsonArray("m")) {
				if (!known.has(e.getAsString()))
					throw refuse("消息类型不正确：" + e.getAsString(), false);
				if (!m.contains(e))
					m.add(e);
			}
		msgConfigs.add(String.valueOf(num(t, "tid")), m);
		return ok(true);
	}

	private JsonElement carConfig(JsonObject t) {
		JsonElement c = carConfigs.get(String.valueOf(num(t, "tid")));
		if (c != null)
			return ok(c);
		JsonObject n = new JsonObject();
		n.addProperty("tid", num(t, "tid"));
		n.add("license", pos(t).get("l"));
		return ok(n);
	}

	private JsonElement postCarConfig(JsonObject user, JsonObject b) {
		JsonObject t = own(user, String.valueOf(num(b, "tid")));
		if (empty(str(b, "license")))
			throw refuse("车牌号不能为空！", false);
		carConfigs.add(String.valueOf(num(t, "tid")), b.deepCopy());
		pos(t).add("l", b.get("license"));
		return ok(true);
	}

	private JsonElement feedback(JsonObject user, JsonObject b) {
		if (empty(str(b, "title")) && empty(str(b, "contents")))
			throw refuse("反馈内容不能为空！", false);
		JsonObject f = b.deepCopy();
		f.addProperty("id", "F" + (++seq));
		f.addProperty("uid", str(user, "id"));
		f.addProperty("created", fmt(new Date()));
		feedbacks.add(f);
		return ok(true);
	}

	// ---- fences ------------------------------------------------------------------------------

	private static Set<Long> fenceTids(JsonObject f) {
		Set<Long> s = new HashSet<Long>();
		try {
			s.add(Long.parseLong(str(f, "TerminalId")));
		} catch (RuntimeException e) {
			// no creating terminal
		}
		if (f.has("ts") && f.get("ts").isJsonArray())
			for (JsonObject t : list(f.getAsJsonArray("ts")))
				s.add(num(t, "t"));
		return s;
	}

	private JsonObject fence(JsonObject user, String id) {
		JsonObject f = find(fences, "Id", id == null ? "" : id.trim());
		if (f != null)
			for (long tid : fenceTids(f))
				if (owns(user, tid))
					return f;
		throw refuse("围栏不存在！");
	}

	private JsonElement postFence(JsonObject user, JsonObject t, JsonObject b) {
		int type = b.has("type") ? b.get("type").getAsInt() : 0;
		JsonElement o = b.get("obj");
		boolean valid;
		if (type == 1)
			valid = o != null && o.isJsonObject() && point(o.getAsJsonObject().get("p"))
					&& o.getAsJsonObject().has("r") && o.getAsJsonObject().get("r").getAsDouble() > 0;
		else if (type == 2)
			valid = o != null && o.isJsonObject() && point(o.getAsJsonObject().get("lt")) && point(o.getAsJsonObject().get("rb"));
		else if (type == 3) {
			valid = o != null && o.isJsonArray() && o.getAsJsonArray().size() >= 3;
			for (int i = 0; valid && i < o.getAsJsonArray().size(); i++)
				valid = point(o.getAsJsonArray().get(i));
		} else
			valid = false;
		if (!valid)
			throw refuse("围栏区域不正确！");
		if (empty(str(b, "Name")))
			throw refuse("请输入围栏名称！");
		int id = b.has("Id") ? b.get("Id").getAsInt() : 0;
		String now = fmt(new Date());
		JsonObject f;
		if (id == 0) {
			for (JsonObject x : list(fences))
				id = Math.max(id, x.get("Id").getAsInt());
			id++;
			f = new JsonObject();
			f.addProperty("Id", id);
			f.addProperty("Created", now);
			f.addProperty("TerminalId", String.valueOf(num(t, "tid")));
			JsonObject ft = new JsonObject();
			ft.addProperty("t", num(t, "tid"));
			ft.add("l", pos(t).get("l"));
			ft.addProperty("ct", now);
			ft.addProperty("mt", now);
			JsonArray ts = new JsonArray();
			ts.add(ft);
			f.add("ts", ts);
			fences.add(f);
		} else
			f = fence(user, String.valueOf(id));
		for (Map.Entry<String, JsonElement> e : b.entrySet())
			if (!Arrays.asList("Id", "Created", "TerminalId", "ts", "Modified").contains(e.getKey()))
				f.add(e.getKey(), e.getValue());
		f.addProperty("Modified", now);
		f.addProperty("StartTicks", minutes(str(f, "StartTime")));
		f.addProperty("EndTicks", minutes(str(f, "EndTime")));
		return ok(String.valueOf(id));
	}

	private static boolean point(JsonElement e) {
		return e != null && e.isJsonObject() && e.getAsJsonObject().has("lat") && e.getAsJsonObject().has("lng");
	}

	/** Minutes into the day of a time-of-day date. */
	private int minutes(String date) {
		if (date == null)
			return 0;
		Calendar c = Calendar.getInstance(TZ);
		c.setTimeInMillis(parse(date));
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	// ---- upload ------------------------------------------------------------------------------

	private JsonElement upload(JsonObject user, HttpExchange ex, byte[] body) {
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		int bi = ct == null ? -1 : ct.toLowerCase(Locale.ROOT).indexOf("boundary=");
		if (bi < 0)
			throw refuse("不是multipart请求！", null);
		String boundary = ct.substring(bi + 9).split(";")[0].trim().replace("\"", "");
		byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		JsonArray stored = new JsonArray();
		int at = indexOf(body, first, 0);
		int start = at < 0 ? -1 : at + first.length;
		while (start >= 0 && start + 1 < body.length && !(body[start] == '-' && body[start + 1] == '-')) {
			int h = indexOf(body, crlf2, start);
			int next = h < 0 ? -1 : indexOf(body, delim, h + 4);
			if (next < 0)
				break;
			String headers = new String(body, start, h - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, h + 4, next);
			String name = header(headers, "filename=\"");
			if (name != null) {
				String type = null;
				for (String line : headers.split("\r\n"))
					if (line.toLowerCase(Locale.ROOT).startsWith("content-type:"))
						type = line.substring(13).trim();
				String id = "A" + (++seq);
				JsonObject a = new JsonObject();
				a.addProperty("Id", id);
				a.addProperty("Category", type != null && type.startsWith("image/") ? "image" : "file");
				a.addProperty("Created", fmt(new Date()));
				a.addProperty("ContentLength", data.length);
				a.addProperty("ContentType", type == null ? "application/octet-stream" : type);
				a.addProperty("OwenerKey", header(headers, " name=\""));
				a.addProperty("FileName", name);
				a.addProperty("DownloadCount", 0);
				a.addProperty("IPAddress", ex.getRemoteAddress().getAddress().getHostAddress());
				a.addProperty("UserId", str(user, "id"));
				files.put(id, data);
				attachments.add(a);
				stored.add(a);
			}
			start = next + delim.length;
		}
		if (stored.size() == 0)
			throw refuse("没有收到文件！", null);
		return ok(stored);
	}

	private static String header(String headers, String key) {
		int i = headers.indexOf(key);
		if (i < 0)
			return null;
		int e = headers.indexOf('"', i + key.length());
		return e < 0 ? null : headers.substring(i + key.length(), e);
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---- helpers -----------------------------------------------------------------------------

	/** An item found by its id whose terminal (tidKey) is the user's, or a refusal. */
	private JsonObject ownedItem(JsonObject user, JsonArray a, String idKey, String id, String tidKey, String missing) {
		JsonObject o = find(a, idKey, id);
		if (o == null || !owns(user, num(o, tidKey)))
			throw refuse(missing);
		return o;
	}

	/** The items of the terminal, newest first by the date key. */
	private List<JsonObject> byTerminal(JsonArray a, String tidKey, JsonObject terminal, String dateKey) {
		long tid = num(terminal, "tid");
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject o : list(a))
			if (num(o, tidKey) == tid)
				r.add(o);
		r.sort(Comparator.comparingLong((JsonObject o) -> time(o, dateKey)).reversed());
		return r;
	}

	private JsonElement page(List<JsonObject> all, Map<String, String> q) {
		int p = Math.max(1, intOr(q.get("p"), 1)), s = Math.max(1, intOr(q.get("s"), 20));
		JsonArray data = new JsonArray();
		for (int i = (p - 1) * s; i < all.size() && i < p * s; i++)
			data.add(all.get(i));
		JsonObject r = new JsonObject();
		r.addProperty("PageIndex", p);
		r.addProperty("PageSize", s);
		r.addProperty("TotalCount", all.size());
		r.add("Data", data);
		return ok(r);
	}

	private JsonElement remove(JsonArray a, JsonObject o) {
		a.remove(o);
		return ok(true);
	}

	private JsonObject ok(Object result) {
		return envelope(true, null, result);
	}

	private JsonObject envelope(boolean success, String error, Object result) {
		JsonObject r = new JsonObject();
		r.addProperty("Code", success ? 0 : 1);
		r.addProperty("Success", success);
		r.addProperty("Error", error);
		r.add("Result", result instanceof JsonElement ? (JsonElement) result : gson.toJsonTree(result));
		return r;
	}

	private static Answer refuse(String error) {
		return refuse(error, null);
	}

	private static Answer refuse(String error, Boolean result) {
		JsonObject r = new JsonObject();
		r.addProperty("Code", 1);
		r.addProperty("Success", false);
		r.addProperty("Error", error);
		r.add("Result", result == null ? JsonNull.INSTANCE : new JsonPrimitive(result));
		return new Answer(200, r);
	}

	private static JsonObject error(String error, String description) {
		JsonObject r = new JsonObject();
		r.addProperty("error", error);
		r.addProperty("error_description", description);
		return r;
	}

	private JsonObject json(byte[] in) {
		try {
			JsonElement e = JsonParser.parseString(new String(in, StandardCharsets.UTF_8));
			if (e.isJsonObject())
				return e.getAsJsonObject();
		} catch (RuntimeException e) {
			// falls through to the 400 below
		}
		throw new Answer(400, error("invalid_request", "请求内容不是JSON对象。"));
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw == null)
			return m;
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			m.put(decode(k).toLowerCase(Locale.ROOT), decode(v));
		}
		return m;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s.replace('+', ' ');
		}
	}

	private static JsonArray one(String s) {
		JsonArray a = new JsonArray();
		a.add(s);
		return a;
	}

	private static void fill(JsonObject o, String k, JsonElement v) {
		if (!o.has(k) && v != null)
			o.add(k, v);
	}

	private static JsonObject find(JsonArray a, String key, String value) {
		if (value == null)
			return null;
		for (JsonObject o : list(a))
			if (value.equals(str(o, key)))
				return o;
		return null;
	}

	private static List<JsonObject> list(JsonArray a) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonElement e : a)
			r.add(e.getAsJsonObject());
		return r;
	}

	private static JsonArray arr(JsonObject o, String k) {
		return o.has(k) ? o.getAsJsonArray(k) : new JsonArray();
	}

	private static JsonObject obj(JsonObject o, String k) {
		return o.has(k) ? o.getAsJsonObject(k) : new JsonObject();
	}

	private static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static long num(JsonObject o, String k) {
		JsonElement e = o.get(k);
		try {
			return e == null || e.isJsonNull() ? 0 : e.getAsLong();
		} catch (RuntimeException x) {
			return 0;
		}
	}

	private static int intOr(String s, int d) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return d;
		}
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private long time(JsonObject o, String k) {
		String s = str(o, k);
		return s == null ? 0 : parse(s);
	}

	private long parse(String s) {
		try {
			return dateFormat.parse(s).getTime();
		} catch (ParseException e) {
			throw refuse("时间格式不正确：" + s);
		}
	}

	private String fmt(Date d) {
		return dateFormat.format(d);
	}
}
