package backend;

/*
 * Stand-in for the app's backend server (and the two weather.com.cn paths and Baidu's
 * ag/coord/convert): users and their SMS codes, favourites, taxi calls, push messages,
 * feedback (checked, then dropped) and the update check. What users send is kept in memory only.
 * Where the real service sends a text message (a register code, a new password), the stand-in
 * prints it and puts it in the reply.
 */

import static backend.Backend.dist;
import static backend.Backend.fail;
import static backend.Backend.m;
import static backend.Backend.now;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import backend.Backend.Req;
import backend.Data.Row;

class People implements Backend.Group {

	private static class User {
		String password, name = "";
		boolean perfect;
	}

	/** A taxi call and the taxi that took it. */
	private static class Call {
		String phone, code, from, to, useTime, callTime;
		double lon, lat;
		Row taxi;
	}

	private final Data d;
	private final Random random = new Random();
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final List<Map<String, Object>> collects = new ArrayList<Map<String, Object>>();
	private int lastCollect;
	private final List<Call> calls = new ArrayList<Call>();
	private final Map<String, double[]> taxiAt = new HashMap<String, double[]>();
	private final Map<String, double[]> carAsks = new HashMap<String, double[]>();
	private final Map<String, Call> tracking = new HashMap<String, Call>();
	private final Map<String, String[]> historyAsks = new HashMap<String, String[]>();

	People(Data d) {
		this.d = d;
		for (Row t : d.t("taxis")) {
			taxiAt.put(t.s("carnum"), new double[] { t.lon(), t.lat() });
		}
	}

	public Object handle(Req r) {
		if (r.at("GET", "code")) {
			String phone = phone(r, 404);
			if (users.containsKey(phone)) {
				throw fail(404, "该手机号已注册");
			}
			String code = codes.get(phone);
			if (code == null) {
				code = String.format("%06d", random.nextInt(1000000));
				codes.put(phone, code);
			}
			System.out.println("backend: SMS to " + phone + ": register code " + code);
			return m("Message", "验证码已发送", "Code", code);
		}
		if (r.at("POST", "user/register")) {
			String phone = phone(r, 400);
			if (users.containsKey(phone)) {
				throw fail(400, "该手机号已注册");
			}
			if (!r.s("code").equals(codes.get(phone))) {
				throw fail(400, "验证码不正确");
			}
			User u = new User();
			u.password = r.need("password");
			users.put(phone, u);
			codes.remove(phone);
			return m("Message", "注册成功");
		}
		if (r.at("PUT", "user/login")) {
			User u = user(r);
			if (!r.s("password").equals(u.password)) {
				throw fail(400, "密码错误");
			}
			return m("Phone", r.s("phone"), "Name", u.name, "IsPerfect", u.perfect);
		}
		if (r.at("PUT", "user/password/forget")) {
			User u = user(r);
			String password = String.format("%06d", random.nextInt(1000000));
			u.password = md5(password);
			System.out.println("backend: SMS to " + r.s("phone") + ": new password " + password);
			return m("Message", "新密码已通过短信发送", "Password", password);
		}
		if (r.at("PUT", "user/password")) {
			User u = user(r);
			if (!r.s("password").equals(u.password)) {
				throw fail(400, "原密码错误");
			}
			u.password = r.need("newpassword");
			return m("Message", "密码已修改");
		}
		if (r.at("PUT", "user/info/change")) {
			User u = user(r);
			u.name = r.need("name");
			u.perfect = true;
			return m("Message", "资料已完善");
		}
		if (r.at("GET", "collect")) {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> c : collects) {
				if (c.get("Phone").equals(r.s("phone")) && (r.i("type", 0) == 0 || c.get("Type").equals(r.i("type", 0)))) {
					out.add(c);
				}
			}
			return m("List", out);
		}
		if (r.at("POST", "collect")) {
			// Content is kept exactly as sent; a missing StationType is 0
			collects.add(m("Id", ++lastCollect, "Phone", r.need("phone"), "Content", r.p.get("content"), "StationId",
					r.i("stationid", -1), "StationType", r.i("stationtype", 0), "Type", r.i("type", 0)));
			return m("Message", "收藏成功", "Id", lastCollect);
		}
		if (r.at("DELETE", "collect/#")) {
			for (Iterator<Map<String, Object>> it = collects.iterator(); it.hasNext();) {
				if (it.next().get("Id").equals(r.n(1))) {
					it.remove();
					return m("Message", "已删除");
				}
			}
			throw fail(404, "没有这条收藏");
		}
		if (r.at("GET", "pushmessage")) {
			List<Object> out = new ArrayList<Object>();
			for (Row p : d.t("push")) {
				if (r.i("type", 0) == 0 || p.i("type") == r.i("type", 0)) {
					out.add(m("content", p.s("content"), "time", p.s("time")));
				}
			}
			return m("list", out);
		}
		if (r.at("POST", "suggestion")) {
			if (r.s("content").length() == 0) {
				throw fail(400, "反馈内容不能为空");
			}
			return m("Message", "感谢您的反馈");
		}
		if (r.at("GET", "version/android")) {
			Row v = d.t("version").get(0);
			String url = v.s("url").startsWith("http") ? v.s("url") : "http://" + r.host + "/" + v.s("url");
			return m("Version", v.s("version"), "VersionCode", v.i("versioncode"), "Url", url, "Description",
					v.s("description"));
		}
		return r.seg.size() > 0 && r.seg.get(0).equals("car") ? taxi(r) : null;
	}

	private static String phone(Req r, int status) {
		if (!r.s("phone").matches("1\\d{10}")) {
			throw fail(status, "手机号码格式不正确");
		}
		return r.s("phone");
	}

	private User user(Req r) {
		User u = users.get(r.s("phone"));
		if (u == null) {
			throw fail(400, "该手机号未注册");
		}
		return u;
	}

	/** The hash the app sends for a password: MD5 as lower-case hex. */
	private static String md5(String s) {
		try {
			StringBuilder out = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				out.append(String.format("%02x", b & 0xff));
			}
			return out.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ---- taxis: a call is taken by the nearest free taxi when the caller first asks; a taxi
	// being tracked drives 300 m nearer the caller at each look.

	private Object taxi(Req r) {
		if (r.at("POST", "car/nearby")) {
			carAsks.put(r.need("phone"), new double[] { r.d("longitude", 0), r.d("latitude", 0) });
			return m("Message", "请求已收到");
		}
		if (r.at("GET", "car/nearby")) {
			List<Object> out = new ArrayList<Object>();
			double[] at = carAsks.get(r.s("phone"));
			for (Row t : d.t("taxis")) {
				double[] p = taxiAt.get(t.s("carnum"));
				if (at != null && dist(p[0], p[1], at[0], at[1]) <= 3000) {
					out.add(m("DataContent_CarNum", t.s("carnum"), "DataContent_CarLatbaidu", p[1], "DataContent_CarLngbaidu",
							p[0]));
				}
			}
			return m("List", out);
		}
		if (r.at("POST", "car/call")) {
			Call c = new Call();
			c.phone = r.need("phone");
			c.lon = r.d("longitude", 0);
			c.lat = r.d("latitude", 0);
			if (c.lon == 0 || c.lat == 0) {
				throw fail(400, "缺少上车地点");
			}
			c.from = r.s("startaddress");
			c.to = r.s("endaddress");
			c.useTime = r.s("usetime");
			c.callTime = String.format("%tY%<tm%<td%<tH%<tM%<tS", Calendar.getInstance(Backend.ZONE));
			c.code = "HZ" + c.callTime + (calls.size() + 1);
			calls.add(c);
			return m("Message", "叫车请求已发送", "BussinessCode", c.code);
		}
		if (r.at("GET", "car/call")) {
			Call c = null;
			for (Call x : calls) {
				if (x.phone.equals(r.s("phone"))) {
					c = x;
				}
			}
			if (c != null && c.taxi == null) {
				double best = 5000;
				for (Row t : d.t("taxis")) {
					double[] p = taxiAt.get(t.s("carnum"));
					if (!busy(t) && dist(p[0], p[1], c.lon, c.lat) < best) {
						best = dist(p[0], p[1], c.lon, c.lat);
						c.taxi = t;
					}
				}
			}
			if (c == null || c.taxi == null) {
				return m("Info", "null");
			}
			double[] p = taxiAt.get(c.taxi.s("carnum"));
			double angle = (Math.toDegrees(Math.atan2((c.lon - p[0]) * Math.cos(Math.toRadians(p[1])), c.lat - p[1])) + 360) % 360;
			return m("Info", Backend.GSON.toJson(m("DataContent_BookTime", c.useTime.length() > 0 ? time(c.useTime)
					: time(c.callTime), "DataContent_BussinessCode", c.code, "DataContent_CarAngel", Math.round(angle) * 1.0,
					"DataContent_CarColor", c.taxi.s("color"), "DataContent_CarLat", p[1], "DataContent_CarLatbaidu", p[1],
					"DataContent_CarLng", p[0], "DataContent_CarLngbaidu", p[0], "DataContent_CarNum", c.taxi.s("carnum"),
					"DataContent_CarSpeed", 30.0, "DataContent_Company", c.taxi.s("company"), "DataContent_Distance",
					Math.round(dist(p[0], p[1], c.lon, c.lat)) * 1.0, "DataContent_SendCarState", "已派车")));
		}
		if (r.at("POST", "car/call/response")) {
			call(r.s("datacontent_bussinesscode"), r.s("phone"));
			return m("Message", "已确认");
		}
		if (r.at("POST", "car/location")) {
			Call c = call(r.s("bussinesscode"), r.s("phone"));
			if (c.taxi == null || !c.taxi.s("carnum").equals(r.s("carnumber"))) {
				throw fail(404, "没有这辆车");
			}
			tracking.put(c.phone, c);
			return m("Message", "请求已收到");
		}
		if (r.at("GET", "car/location")) {
			Call c = tracking.get(r.s("phone"));
			if (c == null) {
				throw fail(404, "没有正在跟踪的车辆");
			}
			double[] p = taxiAt.get(c.taxi.s("carnum"));
			double left = dist(p[0], p[1], c.lon, c.lat);
			p[0] = left <= 300 ? c.lon : Backend.round(p[0] + (c.lon - p[0]) * 300 / left, 6);
			p[1] = left <= 300 ? c.lat : Backend.round(p[1] + (c.lat - p[1]) * 300 / left, 6);
			return m("Info", Backend.GSON.toJson(m("DataContent_CarLatbaidu", p[1], "DataContent_CarLngbaidu", p[0],
					"DataContent_LocationUpLoadTime", now("yyyy-MM-dd HH:mm:ss"))));
		}
		if (r.at("POST", "car/history/time")) {
			historyAsks.put(r.need("phone"), new String[] { r.s("starttime"), r.s("endtime") });
			return m("Message", "请求已收到");
		}
		if (r.at("GET", "car/history/time")) {
			String[] span = historyAsks.get(r.s("phone"));
			List<Object> out = new ArrayList<Object>();
			for (Call c : calls) {
				if (c.phone.equals(r.s("phone")) && (span == null || c.callTime.compareTo(span[0]) >= 0
						&& c.callTime.compareTo(span[1]) <= 0)) {
					out.add(m("DataContent_IntoCarAddress", c.from, "DataContent_Destination", c.to, "DataContent_CarNum",
							c.taxi == null ? "" : c.taxi.s("carnum"), "DataContent_UseCarTime", c.useTime.length() > 0 ? time(c.useTime)
							: "", "DataContent_DownOrderTime", time(c.callTime)));
				}
			}
			return m("List", out);
		}
		return null;
	}

	/** A taxi is busy while it drives to a caller. */
	private boolean busy(Row taxi) {
		for (Call c : calls) {
			double[] p = taxiAt.get(taxi.s("carnum"));
			if (c.taxi == taxi && (p[0] != c.lon || p[1] != c.lat)) {
				return true;
			}
		}
		return false;
	}

	private Call call(String code, String phone) {
		for (Call c : calls) {
			if (c.code.equals(code) && c.phone.equals(phone)) {
				return c;
			}
		}
		throw fail(404, "没有这个订单");
	}

	/** "yyyyMMddHHmmss" as "yyyy-MM-dd HH:mm". */
	private static String time(String t) {
		return t.length() < 12 ? t : t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6, 8) + " "
				+ t.substring(8, 10) + ":" + t.substring(10, 12);
	}
}
