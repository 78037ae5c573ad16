package backend;

/*
 * Stand-in for the app's backend server (and the two weather.com.cn paths and Baidu's
 * ag/coord/convert): buses, subway, water buses and trip planning. Lines run on their
 * timetables (first and last departure, headway, a fixed speed), so the buses on a line, their
 * arrivals and the times at each station are computed from the clock.
 */

import static backend.Backend.clock;
import static backend.Backend.dist;
import static backend.Backend.fail;
import static backend.Backend.heading;
import static backend.Backend.m;
import static backend.Backend.minuteOfDay;
import static backend.Backend.minutes;
import static backend.Backend.named;
import static backend.Backend.near;
import static backend.Backend.round;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend.Req;
import backend.Data.Row;

class Transit implements Backend.Group {

	static final int BUS = 1, BIKE = 2, SUBWAY = 3, WATER = 4;

	/** One line in one direction: its stations in riding order and metres from the first. */
	static class Leg {
		int kind, dir, headway;
		Row line;
		String first, last;
		double speed;
		List<Row> st = new ArrayList<Row>();
		double[] cum;

		int id() {
			return line.i("id");
		}

		String name() {
			return line.s("name");
		}

		Row end() {
			return st.get(st.size() - 1);
		}

		int idx(int stationId) {
			for (int k = 0; k < st.size(); k++) {
				if (st.get(k).i("id") == stationId) {
					return k;
				}
			}
			return -1;
		}

		/** The time at station k of the first (or last) run of the day. */
		String timeAt(int k, boolean firstRun) {
			return clock(minutes(firstRun ? first : last) + cum[k] / speed);
		}

		/** The positions (metres from the first station) of the runs now on the way. */
		List<Double> running() {
			List<Double> out = new ArrayList<Double>();
			int from = minutes(first), to = minutes(last);
			if (to < from) {
				to += 1440;
			}
			double now = minuteOfDay();
			for (double t : new double[] { now, now + 1440 }) {
				for (int dep = from; dep <= to; dep += headway) {
					double pos = (t - dep) * speed;
					if (pos >= 0 && pos <= cum[cum.length - 1]) {
						out.add(pos);
					}
				}
			}
			return out;
		}

		/** The last station passed at a position (never the terminal). */
		int passed(double pos) {
			int j = 0;
			while (j < st.size() - 2 && cum[j + 1] <= pos) {
				j++;
			}
			return j;
		}
	}

	private final Data d;
	private final List<Leg> legs = new ArrayList<Leg>();

	Transit(Data d) {
		this.d = d;
		add(BUS, "bus_lines", "bus_stations", 300);
		add(SUBWAY, "subway_lines", "subway_stations", 600);
		add(WATER, "waterbus_lines", "waterbus_piers", 250);
	}

	private void add(int kind, String lines, String stations, double speed) {
		for (Row line : d.t(lines)) {
			for (int dir = 1; dir <= 2; dir++) {
				Leg l = new Leg();
				l.kind = kind;
				l.dir = dir;
				l.line = line;
				l.speed = speed;
				l.headway = line.i("headway");
				l.first = line.s("first" + dir);
				l.last = line.s("last" + dir);
				int[] ids = line.ids("stations" + dir);
				if (ids.length == 0) {
					int[] up = line.ids("stations1");
					ids = new int[up.length];
					for (int k = 0; k < up.length; k++) {
						ids[k] = up[up.length - 1 - k];
					}
				}
				l.cum = new double[ids.length];
				for (int k = 0; k < ids.length; k++) {
					Row s = d.find(stations, "id", ids[k]);
					l.st.add(s);
					l.cum[k] = k == 0 ? 0 : l.cum[k - 1] + dist(l.st.get(k - 1).lon(), l.st.get(k - 1).lat(), s.lon(), s.lat()) * 1.2;
				}
				legs.add(l);
			}
		}
	}

	private Leg leg(int kind, int id, int dir) {
		for (Leg l : legs) {
			if (l.kind == kind && l.id() == id && l.dir == dir) {
				return l;
			}
		}
		return null;
	}

	/** A row of a bus or water bus line list: the line, both directions' ends and first and last times. */
	private Map<String, Object> lineItem(int kind, Row l) {
		Leg up = leg(kind, l.i("id"), 1), down = leg(kind, l.i("id"), 2);
		return m("id", l.i("id"), "name", l.s("name"), "upstartstationname", up.st.get(0).s("name"), "upendstationname",
				up.end().s("name"), "downstartstationname", down.st.get(0).s("name"), "downendstationname",
				down.end().s("name"), "lineupstarttime", up.first, "lineupendtime", up.last, "linedownstarttime",
				down.first, "linedownendtime", down.last);
	}

	private Row line(int kind, int id) {
		Leg l = leg(kind, id, 1);
		if (l == null) {
			throw fail(404, "没有这条线路");
		}
		return l.line;
	}

	public Object handle(Req r) {
		if (r.at("GET", "bus/station")) {
			List<Object> out = new ArrayList<Object>();
			for (Row s : named(d.t("bus_stations"), r.s("name"), "name", "rename")) {
				out.add(m("Id", s.i("id"), "Name", s.s("name"), "Rename", s.s("rename"), "Longitude", s.lon(),
						"Latitude", s.lat(), "PointType", 1, "Address", s.orNull("address")));
			}
			return m("stationlist", out);
		}
		if (r.at("GET", "bus/line")) {
			List<Object> out = new ArrayList<Object>();
			for (Row l : named(d.t("bus_lines"), r.s("name"), "name")) {
				Map<String, Object> o = lineItem(BUS, l);
				o.put("normalprice", l.s("price"));
				o.put("seasonprice", l.s("seasonprice"));
				o.put("isring", l.b("ring"));
				out.add(o);
			}
			return m("linelist", out);
		}
		if (r.at("GET", "bus/station/nearby")) {
			List<Object> out = new ArrayList<Object>();
			double lon = r.d("longitude", 0), lat = r.d("latitude", 0);
			for (Row s : near(d.t("bus_stations"), lon, lat, r.d("distance", 500), r.i("count", 0))) {
				List<Object> lines = new ArrayList<Object>();
				for (Leg l : legs) {
					if (l.kind == BUS && l.idx(s.i("id")) >= 0) {
						lines.add(m("Direct", l.dir, "Id", l.id(), "Name", l.name(), "StartStationName", l.st.get(0).s("name"),
								"EndStationName", l.end().s("name"), "Price", (int) l.line.d("price")));
					}
				}
				out.add(m("Id", s.i("id"), "Latitude", s.lat(), "Longitude", s.lon(), "Name", s.s("name"), "Rename",
						s.s("rename"), "StationType", BUS, "Distance", Backend.dist(s, lon, lat), "List", lines));
			}
			return m("StationList", out);
		}
		if (r.at("GET", "bus/station/#")) {
			return busStation(r.n(2));
		}
		if (r.at("GET", "bus/line/#/#")) {
			Row line = line(BUS, r.n(2));
			int dir = r.n(3);
			Leg up = leg(BUS, line.i("id"), 1), down = leg(BUS, line.i("id"), 2);
			return m("uplist", dir == 2 ? new ArrayList<Object>() : stations(up), "downlist",
					dir == 1 ? new ArrayList<Object>() : stations(down), "line",
					m("isring", line.b("ring"), "name", line.s("name"), "upstartstationname", up.st.get(0).s("name"),
							"upendstationname", up.end().s("name"), "downstartstationname", down.st.get(0).s("name"),
							"downendstationname", down.end().s("name"), "upremark", line.s("remark1"), "downremark",
							line.s("remark2"), "linetype", line.s("type"), "lineupstarttime", up.first, "lineupendtime", up.last,
							"linedownstarttime", down.first, "linedownendtime", down.last, "iccard", line.s("iccard"),
							"price", line.d("price"), "seasonprice", line.d("seasonprice")));
		}
		if (r.at("GET", "bus/arrive/#/#/#")) {
			Leg l = leg(BUS, r.n(2), r.n(3));
			int k = l == null ? -1 : l.idx(r.n(4));
			if (k < 0) {
				throw fail(404, "没有这条线路或站点");
			}
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (double pos : l.running()) {
				if (pos <= l.cum[k]) {
					int j = l.passed(pos);
					out.add(m("stationid", l.st.get(j).i("id"), "stationindex", j + 1, "distance",
							(int) Math.round(l.cum[k] - pos), "FormerDistance", (int) Math.round(pos - l.cum[j]), "NexDistance",
							(int) Math.round(l.cum[j + 1] - pos), "stationname", l.st.get(j).s("name")));
				}
			}
			sortBy(out, "distance");
			return m("buslocationlist", out.size() > r.i("count", 20) ? out.subList(0, r.i("count", 20)) : out);
		}
		if (r.at("GET", "bus/info/nearby")) {
			List<Object> out = new ArrayList<Object>();
			double lon = r.d("longitude", 0), lat = r.d("latitude", 0), radius = r.d("distance", 500);
			for (Leg l : legs) {
				if (l.kind != BUS) {
					continue;
				}
				for (double pos : l.running()) {
					int j = l.passed(pos);
					double f = (pos - l.cum[j]) / (l.cum[j + 1] - l.cum[j]);
					Row a = l.st.get(j), b = l.st.get(j + 1);
					double blon = a.lon() + (b.lon() - a.lon()) * f, blat = a.lat() + (b.lat() - a.lat()) * f;
					if (dist(blon, blat, lon, lat) <= radius) {
						out.add(m("Latitude", round(blat, 6), "Longitude", round(blon, 6), "LineId", l.id(), "Direct", l.dir));
					}
				}
			}
			return m("NearbyBusInfoList", out);
		}
		if (r.at("GET", "traffictransfer/assembled/new")) {
			return plans(r);
		}
		if (r.at("GET", "linepassstation")) {
			Leg l = leg(r.i("linetype", BUS), r.i("lineid", 0), r.i("direct", 1));
			int i = l == null ? -1 : l.idx(r.i("startstationid", 0)), j = l == null ? -1 : l.idx(r.i("endstationid", 0));
			if (i < 0 || j < i) {
				throw fail(404, "没有这段线路");
			}
			List<Object> out = new ArrayList<Object>();
			for (int k = i; k <= j; k++) {
				Row s = l.st.get(k);
				out.add(m("stationid", s.i("id"), "starttime", l.timeAt(k, true), "endtime", l.timeAt(k, false),
						"stationname", s.s("name"), "stationindex", k + 1, "latitude", s.lat(), "longitude", s.lon()));
			}
			return m("List", out);
		}
		return subwayOrWater(r);
	}

	private Object busStation(int id) {
		Row s = d.find("bus_stations", "id", id);
		if (s == null) {
			throw fail(404, "没有这个站点");
		}
		List<Object> lines = new ArrayList<Object>();
		for (Leg l : legs) {
			int k = l.idx(id);
			if (l.kind != BUS || k < 0 || k == l.st.size() - 1) {
				continue;
			}
			List<Map<String, Object>> coming = new ArrayList<Map<String, Object>>();
			for (double pos : l.running()) {
				if (pos <= l.cum[k]) {
					coming.add(m("stationname", l.st.get(l.passed(pos)).s("name"), "distance", (int) Math.round(l.cum[k] - pos)));
				}
			}
			sortBy(coming, "distance");
			lines.add(m("Id", l.id(), "Name", l.name(), "Direct", l.dir, "StartStationName", l.st.get(0).s("name"),
					"EndStationName", l.end().s("name"), "IsRing", l.line.b("ring"), "LineType", l.line.s("type"),
					"NormalPrice", l.line.d("price"), "Price", l.line.d("seasonprice"), "StartTime", l.timeAt(k, true),
					"EndTime", l.timeAt(k, false), "BusLocationList", coming));
		}
		return m("Station", m("Id", id, "Name", s.s("name"), "Rename", s.s("rename"), "Longitude", s.lon(), "Latitude",
				s.lat()), "LineList", lines);
	}

	private static List<Object> stations(Leg l) {
		List<Object> out = new ArrayList<Object>();
		for (int k = 0; k < l.st.size(); k++) {
			Row s = l.st.get(k);
			out.add(m("stationid", s.i("id"), "stationindex", k + 1, "stationname", s.s("name"), "longitude", s.lon(),
					"latitude", s.lat()));
		}
		return out;
	}

	private static void sortBy(List<Map<String, Object>> list, final String key) {
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return (Integer) a.get(key) - (Integer) b.get(key);
			}
		});
	}

	// ---- subway and water bus

	private Object subwayOrWater(Req r) {
		if (r.at("GET", "subway/station/nearby")) {
			List<Object> out = new ArrayList<Object>();
			for (Row s : near(d.t("subway_stations"), r.d("longitude", 0), r.d("latitude", 0), r.d("distance", 1000), 0)) {
				List<Object> lines = new ArrayList<Object>();
				for (Leg l : legs) {
					if (l.kind == SUBWAY && l.dir == 1 && l.idx(s.i("id")) >= 0) {
						lines.add(m("Id", l.id(), "Name", l.name()));
					}
				}
				out.add(m("Id", s.i("id"), "Name", s.s("name"), "Rename", s.s("name") + "站", "Address", s.s("address"),
						"StationType", SUBWAY, "Latitude", s.lat(), "Longitude", s.lon(), "List", lines));
			}
			return m("StationList", out);
		}
		if (r.at("GET", "subway/station/exit/#")) {
			subwayStation(r.n(3));
			List<Object> out = new ArrayList<Object>();
			for (Row e : d.t("subway_exits")) {
				if (e.i("station") == r.n(3)) {
					out.add(m("Name", e.s("name"), "Longitude", e.lon(), "Latitude", e.lat(), "Remark", e.orNull("remark")));
				}
			}
			return m("List", out);
		}
		if (r.at("GET", "subway/station/#")) {
			Row s = subwayStation(r.n(2));
			List<Object> lines = new ArrayList<Object>();
			for (Leg l : legs) {
				int k = l.idx(s.i("id"));
				if (l.kind == SUBWAY && k >= 0 && k < l.st.size() - 1) {
					lines.add(m("StartStationName", s.s("name") + "站", "StartTime", l.timeAt(k, true), "EndStationName",
							l.end().s("name") + "站", "EndTime", l.timeAt(k, false), "Direct", l.dir));
				}
			}
			return m("Station", m("Id", s.i("id"), "Name", s.s("name"), "Longitude", s.lon(), "Latitude", s.lat(),
					"Address", s.s("address")), "LineList", lines);
		}
		if (r.at("GET", "subway/price/#/#")) {
			return m("Price", fare(subwayRoute(r.n(2), r.n(3)).stops()));
		}
		if (r.at("GET", "subway/#/#")) {
			Route route = subwayRoute(r.n(1), r.n(2));
			List<Object> times = new ArrayList<Object>(), stations = new ArrayList<Object>();
			for (int n = 0; n < route.legs.size(); n++) {
				Leg l = route.legs.get(n);
				int from = route.spans.get(n)[0], to = route.spans.get(n)[1];
				times.add(m("StartTime", l.timeAt(from, true), "EndTime", l.timeAt(from, false), "Direction", l.dir));
				// a change station is listed once
				for (int k = n == 0 ? from : from + 1; k <= to; k++) {
					stations.add(m("stationname", l.st.get(k).s("name"), "stationid", l.st.get(k).i("id"), "stationindex",
							k + 1));
				}
			}
			return m("TransferNumber", route.legs.size() - 1, "SendTime", times, "StationList", stations, "Price",
					fare(route.stops()), "StationNumber", route.stops());
		}
		if (r.at("GET", "waterbus/station/nearby")) {
			List<Object> out = new ArrayList<Object>();
			for (Row s : near(d.t("waterbus_piers"), r.d("longitude", 0), r.d("latitude", 0), r.d("distance", 2000), 0)) {
				List<Object> lines = new ArrayList<Object>();
				for (Leg l : legs) {
					if (l.kind == WATER && l.dir == 1 && l.idx(s.i("id")) >= 0) {
						lines.add(m("Name", l.name(), "Id", l.id()));
					}
				}
				out.add(m("Id", s.i("id"), "Latitude", s.lat(), "Longitude", s.lon(), "Address", s.s("address"), "Name",
						s.s("name"), "Rename", s.s("rename"), "Type", WATER, "List", lines));
			}
			return m("StationList", out);
		}
		if (r.at("GET", "waterbus/station")) {
			List<Object> out = new ArrayList<Object>();
			for (Row s : named(d.t("waterbus_piers"), r.s("name"), "name", "rename")) {
				List<Object> lines = new ArrayList<Object>();
				for (Leg l : legs) {
					int k = l.idx(s.i("id"));
					if (l.kind == WATER && k >= 0 && k < l.st.size() - 1) {
						// the time goes out as "HH : mm"; the app joins the first and last part with a colon
						lines.add(m("Id", l.id(), "Name", l.name(), "StartStationName", l.st.get(0).s("name"),
								"EndStationName", l.end().s("name"), "StartTime", l.timeAt(k, true).replace(":", " : ")));
					}
				}
				out.add(m("Id", s.i("id"), "Name", s.s("name"), "Longitude", s.lon(), "Latitude", s.lat(), "List", lines));
			}
			return m("stationlist", out);
		}
		if (r.at("GET", "waterbus/line")) {
			List<Object> out = new ArrayList<Object>();
			for (Row line : named(d.t("waterbus_lines"), r.s("name"), "name")) {
				out.add(lineItem(WATER, line));
			}
			// the two screens that ask read different keys
			return m("linelist", out, "LineList", out);
		}
		if (r.at("GET", "waterbus/line/#/#")) {
			Row line = line(WATER, r.n(2));
			Leg up = leg(WATER, line.i("id"), 1), down = leg(WATER, line.i("id"), 2);
			return m("UpList", piers(up), "DownList", piers(down), "Line",
					m("upstartstationname", up.st.get(0).s("name"), "upendstationname", up.end().s("name"),
							"downstartstationname", down.st.get(0).s("name"), "downendstationname", down.end().s("name"),
							"price", line.d("price"), "remark", line.orNull("remark")));
		}
		return null;
	}

	private Row subwayStation(int id) {
		Row s = d.find("subway_stations", "id", id);
		if (s == null) {
			throw fail(404, "没有这个地铁站");
		}
		return s;
	}

	/** A subway trip: the legs ridden and, on each, the indexes boarded and left. */
	private static class Route {
		List<Leg> legs = new ArrayList<Leg>();
		List<int[]> spans = new ArrayList<int[]>();

		int stops() {
			int n = 0;
			for (int[] s : spans) {
				n += s[1] - s[0];
			}
			return n;
		}
	}

	/** From a to b on one line, or changing once at a station that two lines share (fewest stops). */
	private Route subwayRoute(int a, int b) {
		Row from = subwayStation(a), to = subwayStation(b);
		if (a == b) {
			throw fail(404, "起点和终点是同一站");
		}
		for (Row s : new Row[] { from, to }) {
			if (!s.b("open")) {
				throw fail(404, s.s("name") + "站暂未开放");
			}
		}
		Route best = null;
		for (Leg x : legs) {
			int i = x.idx(a);
			for (int k = i + 1; x.kind == SUBWAY && i >= 0 && k < x.st.size(); k++) {
				Route route = new Route();
				route.legs.add(x);
				route.spans.add(new int[] { i, k });
				int t = x.st.get(k).i("id");
				if (t != b) {
					for (Leg y : legs) {
						int tj = y.idx(t), j = y.idx(b);
						if (y.kind == SUBWAY && y.id() != x.id() && tj >= 0 && j > tj) {
							route.legs.add(y);
							route.spans.add(new int[] { tj, j });
							break;
						}
					}
					if (route.legs.size() != 2) {
						continue;
					}
				}
				if (best == null || route.legs.size() < best.legs.size()
						|| route.legs.size() == best.legs.size() && route.stops() < best.stops()) {
					best = route;
				}
			}
		}
		if (best == null) {
			throw fail(404, "无法到达");
		}
		return best;
	}

	private int fare(int stations) {
		for (Row f : d.t("subway_fares")) {
			if (stations <= f.i("stations")) {
				return f.i("price");
			}
		}
		return d.t("subway_fares").get(d.t("subway_fares").size() - 1).i("price");
	}

	private static List<Object> piers(Leg l) {
		List<Object> out = new ArrayList<Object>();
		for (int k = 0; k < l.st.size(); k++) {
			Row s = l.st.get(k);
			out.add(m("stationid", s.i("id"), "stationname", s.s("name"), "longitude", s.lon(), "latitude", s.lat(),
					"starttime", l.timeAt(k, true)));
		}
		return out;
	}

	// ---- trip planning

	/** One trip plan: its steps and totals. */
	private static class Plan {
		List<Object> steps = new ArrayList<Object>();
		List<String> names = new ArrayList<String>();
		String key = "";
		int walk, distance, rides;
		double minutes, price;
	}

	private Object plans(Req r) {
		double sLon = r.d("startlongitude", 0), sLat = r.d("startlatitude", 0);
		double eLon = r.d("endlongitude", 0), eLat = r.d("endlatitude", 0);
		final int order = r.i("order", 2);
		List<Plan> plans = r.b("onlybike") ? bikePlans(sLon, sLat, eLon, eLat, r.b("allday"))
				: transitPlans(sLon, sLat, eLon, eLat);
		// order 1: least walking; 2: quickest; 3: fewest changes
		Collections.sort(plans, new Comparator<Plan>() {
			public int compare(Plan a, Plan b) {
				int c = order == 1 ? a.walk - b.walk : order == 3 ? a.rides - b.rides : 0;
				return c != 0 ? c : Double.compare(a.minutes, b.minutes);
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (Plan p : plans) {
			if (out.size() < r.i("count", 10)) {
				out.add(m("Distance", p.distance, "Price", round(p.price, 1), "Time", (int) Math.ceil(p.minutes), "LineList",
						p.names.isEmpty() ? null : p.names, "NewList", p.steps));
			}
		}
		return m("list", out);
	}

	private static Map<String, Object> step(int type, String direction, Row from, double fLon, double fLat, Row to,
			double tLon, double tLat, int distance, int stationType, Object details) {
		return m("Longitude", round(tLon, 6), "Latitude", round(tLat, 6), "Type", type, "Direction", direction,
				"StartStationId", from == null ? -1 : from.i("id"), "Distance", distance, "StartLatitude", round(fLat, 6),
				"StartLongitude", round(fLon, 6), "StationId", to == null ? -1 : to.i("id"), "StationName",
				to == null ? "终点" : to.s("name"), "StationType", to == null ? 0 : stationType, "LineDetails", details);
	}

	/** Walk from a point (or station) to a station, or to the end where to is null. */
	private static void walk(Plan p, Row from, double fLon, double fLat, Row to, double tLon, double tLat, int stationType) {
		int m = (int) Math.round(dist(fLon, fLat, tLon, tLat) * 1.2);
		if (m == 0 && !p.steps.isEmpty()) {
			return;
		}
		p.walk += m;
		p.distance += m;
		p.minutes += m / 80.0;
		p.steps.add(step(0, heading(fLon, fLat, tLon, tLat), from, fLon, fLat, to, tLon, tLat, m, stationType, null));
	}

	private void ride(Plan p, Leg l, int i, int j) {
		int m = (int) Math.round(l.cum[j] - l.cum[i]);
		double price = l.kind == SUBWAY ? fare(j - i) : l.line.d("price");
		p.distance += m;
		p.minutes += l.headway / 2.0 + m / l.speed;
		p.price += price;
		p.rides++;
		p.names.add(l.name());
		p.key += l.kind + "/" + l.id() + "/" + l.dir + " ";
		Row a = l.st.get(i), b = l.st.get(j);
		p.steps.add(step(l.kind, "开往" + l.end().s("name"), a, a.lon(), a.lat(), b, b.lon(), b.lat(), m, l.kind,
				m("Direct", l.dir, "Distance", m, "EndTime", l.timeAt(i, false), "Id", l.id(), "LineType",
						String.valueOf(l.kind), "Name", l.name(), "Price", price, "StartTime", l.timeAt(i, true),
						"StationCount", j - i)));
	}

	private static boolean walkable(Row s, double lon, double lat, double metres) {
		return dist(s.lon(), s.lat(), lon, lat) <= metres;
	}

	/** Walk-only when near, one line, or two lines with a change where their stations are within 300 m. */
	private List<Plan> transitPlans(double sLon, double sLat, double eLon, double eLat) {
		Map<String, Plan> best = new HashMap<String, Plan>();
		if (dist(sLon, sLat, eLon, eLat) <= 2000) {
			Plan p = new Plan();
			walk(p, null, sLon, sLat, null, eLon, eLat, 0);
			best.put("", p);
		}
		for (Leg a : legs) {
			for (int i = 0; i < a.st.size(); i++) {
				Row ai = a.st.get(i);
				if (!walkable(ai, sLon, sLat, 1000)) {
					continue;
				}
				for (int x = i + 1; x < a.st.size(); x++) {
					Row ax = a.st.get(x);
					if (!nearer(ax, ai, eLon, eLat)) {
						continue;
					}
					if (walkable(ax, eLon, eLat, 1000)) {
						Plan p = new Plan();
						walk(p, null, sLon, sLat, ai, ai.lon(), ai.lat(), a.kind);
						ride(p, a, i, x);
						walk(p, ax, ax.lon(), ax.lat(), null, eLon, eLat, 0);
						keep(best, p);
					}
					for (Leg b : legs) {
						if (b.kind == a.kind && b.id() == a.id()) {
							continue;
						}
						for (int y = 0; y < b.st.size() - 1; y++) {
							Row by = b.st.get(y);
							if (!walkable(by, ax.lon(), ax.lat(), 300)) {
								continue;
							}
							for (int j = y + 1; j < b.st.size(); j++) {
								Row bj = b.st.get(j);
								if (walkable(bj, eLon, eLat, 1000) && nearer(bj, by, eLon, eLat)) {
									Plan p = new Plan();
									walk(p, null, sLon, sLat, ai, ai.lon(), ai.lat(), a.kind);
									ride(p, a, i, x);
									if (b.kind != a.kind || by.i("id") != ax.i("id")) {
										walk(p, ax, ax.lon(), ax.lat(), by, by.lon(), by.lat(), b.kind);
									}
									ride(p, b, y, j);
									walk(p, bj, bj.lon(), bj.lat(), null, eLon, eLat, 0);
									keep(best, p);
								}
							}
						}
					}
				}
			}
		}
		// drop a plan when another is no slower, walks no more and changes no more often
		List<Plan> out = new ArrayList<Plan>();
		for (Plan p : best.values()) {
			boolean beaten = false;
			for (Plan q : best.values()) {
				beaten |= q != p && q.minutes <= p.minutes && q.walk <= p.walk && q.rides <= p.rides;
			}
			if (!beaten) {
				out.add(p);
			}
		}
		return out;
	}

	/** A ride leg must end nearer the destination than it starts. */
	private static boolean nearer(Row to, Row from, double lon, double lat) {
		return dist(to.lon(), to.lat(), lon, lat) < dist(from.lon(), from.lat(), lon, lat);
	}

	/** Keeps the quickest plan for each sequence of lines. */
	private static void keep(Map<String, Plan> best, Plan p) {
		Plan old = best.get(p.key);
		if (old == null || p.minutes < old.minutes) {
			best.put(p.key, p);
		}
	}

	/** Walk to a bike station near the start, ride to one near the end, walk on. */
	private List<Plan> bikePlans(double sLon, double sLat, double eLon, double eLat, boolean allDay) {
		List<Row> bikes = new ArrayList<Row>();
		for (Row b : d.t("bike_stations")) {
			if (!allDay || b.b("allday")) {
				bikes.add(b);
			}
		}
		List<Plan> out = new ArrayList<Plan>();
		for (Row a : near(bikes, sLon, sLat, 1500, 3)) {
			for (Row b : near(bikes, eLon, eLat, 1500, 3)) {
				if (a == b) {
					continue;
				}
				Plan p = new Plan();
				walk(p, null, sLon, sLat, a, a.lon(), a.lat(), BIKE);
				int m = (int) Math.round(dist(a.lon(), a.lat(), b.lon(), b.lat()) * 1.2);
				double ride = m / 250.0;
				p.distance += m;
				p.minutes += ride;
				// the first hour is free, then 1 yuan, 2 yuan, and 3 yuan for each further hour
				p.price = ride <= 60 ? 0 : ride <= 120 ? 1 : ride <= 180 ? 3 : 3 + 3 * Math.ceil((ride - 180) / 60);
				p.rides++;
				p.steps.add(step(BIKE, heading(a.lon(), a.lat(), b.lon(), b.lat()), a, a.lon(), a.lat(), b, b.lon(),
						b.lat(), m, BIKE, null));
				walk(p, b, b.lon(), b.lat(), null, eLon, eLat, 0);
				out.add(p);
			}
		}
		return out;
	}
}
