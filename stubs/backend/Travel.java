/*
 * Answers the travel queries from the rows of the Data tables: handle tries each method and path
 * in turn and builds the reply as nested maps, returning null when no branch matches. Train trips
 * are every pair of stops on one train that fits the station names, train type and parts of the
 * day, with fares derived from the distance. Train and flight lists are sorted by the sort and asc
 * parameters, and train lists are also paged. Lookups that find nothing throw fail(404, ...), and
 * a coach date that does not parse throws fail(400, ...).
 */
package backend;

/*
 * Stand-in for the app's backend server (and the two weather.com.cn paths and Baidu's
 * ag/coord/convert): trains, flights, highway and road tolls, and long-distance coaches.
 */

import static backend.Backend.dist;
import static backend.Backend.fail;
import static backend.Backend.m;
import static backend.Backend.minutes;
import static backend.Backend.named;
import static backend.Backend.now;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import backend.Backend.Req;
import backend.Data.Row;

class Travel implements Backend.Group {

	private final Data d;

	Travel(Data d) {
		this.d = d;
	}

	public Object handle(Req r) {
		if (r.at("GET", "train/stationtostation")) {
			return trains(r);
		}
		if (r.at("GET", "train/number")) {
			String want = r.s("trainname").toUpperCase();
			for (Row t : d.t("trains")) {
				if (want.length() > 0 && t.s("name").equals(want)) {
					return trainInfo(t);
				}
			}
			List<Row> like = named(d.t("trains"), want, "name");
			if (like.isEmpty()) {
				throw fail(404, "没有这个车次");
			}
			return trainInfo(like.get(0));
		}
		if (r.at("GET", "flight/station")) {
			List<Object> out = new ArrayList<Object>();
			// no name: every airport (the city picker lists them all)
			for (Row a : r.s("name").length() == 0 ? d.t("airports") : named(d.t("airports"), r.s("name"), "name", "code")) {
				out.add(m("Name", a.s("name"), "Code", a.s("code")));
			}
			return m("List", out);
		}
		if (r.at("GET", "flight")) {
			return flights(r);
		}
		if (r.at("GET", "highway/super")) {
			List<Object> types = new ArrayList<Object>(), roads = new ArrayList<Object>();
			for (Row c : d.t("highway_classes")) {
				types.add(m("Name", c.s("name"), "Type", c.i("type"), "Remark", c.s("remark")));
			}
			String road = null;
			List<Object> stations = null;
			for (Row s : d.t("highway_stations")) {
				if (!s.s("road").equals(road)) {
					road = s.s("road");
					stations = new ArrayList<Object>();
					roads.add(m("Name", road, "List", stations));
				}
				stations.add(m("Id", s.i("id"), "Name", s.s("name")));
			}
			return m("TypeList", types, "RoadList", roads);
		}
		if (r.at("GET", "highway")) {
			List<Object> stations = new ArrayList<Object>(), vehicles = new ArrayList<Object>();
			for (Row s : d.t("toll_stations")) {
				stations.add(m("id", s.i("id"), "name", s.s("name"), "remark", s.orNull("remark"), "value", s.i("value")));
			}
			for (Row v : d.t("toll_vehicles")) {
				vehicles.add(m("id", v.i("id"), "name", v.s("name"), "remark", v.orNull("remark"), "value", v.i("value")));
			}
			return m("stationlist", stations, "vehiclelist", vehicles);
		}
		if (r.at("GET", "highway/super/#/#")) {
			return toll(r.n(2), r.n(3), r.i("type", 1));
		}
		if (r.at("GET", "passengertransport/station")) {
			List<Object> out = new ArrayList<Object>();
			List<String> seen = new ArrayList<String>();
			for (Row c : named(d.t("coaches"), r.s("to"), "destination")) {
				if (!seen.contains(c.s("destination"))) {
					seen.add(c.s("destination"));
					out.add(m("name", c.s("destination"), "code", c.i("code")));
				}
			}
			return m("tolist", out);
		}
		if (r.at("GET", "passengertransport/info")) {
			return coaches(r);
		}
		return null;
	}

	// ---- trains: stops are "station,arrival,departure,km" separated by ";" ("--" where there is none)

	private static List<String[]> stops(Row train) {
		List<String[]> out = new ArrayList<String[]>();
		for (String s : train.s("stops").split(";")) {
			out.add(s.split(","));
		}
		return out;
	}

	private Object trainInfo(Row t) {
		List<String[]> stops = stops(t);
		List<Object> out = new ArrayList<Object>();
		for (int k = 0; k < stops.size(); k++) {
			String[] s = stops.get(k);
			// the app reckons the stop from both times: the first stop arrives when it leaves, the last leaves when it arrives
			out.add(m("StationName", s[0], "ArrivalTime", k == 0 ? s[2] : s[1], "StopType", k == 0 ? "StartStation"
					: k == stops.size() - 1 ? "EndStation" : "WayStation", "DepartureTime", k == stops.size() - 1 ? s[1] : s[2]));
		}
		return m("Info", m("FirstStart", stops.get(0)[0], "LastStop", stops.get(stops.size() - 1)[0], "TrainName",
				t.s("name"), "StationList", out));
	}

	/** The types a traintype code takes in: G/C high-speed, D bullet, P every other train (G/C too). */
	private static boolean ofType(String name, String codes) {
		char c = name.charAt(0);
		for (String code : codes.split("\\|")) {
			if (code.equals("G/C") && (c == 'G' || c == 'C') || code.equals("D") && c == 'D' || code.equals("P") && c != 'D') {
				return true;
			}
		}
		return false;
	}

	/** Part of the day 1-4 (0 is any): before 6, 6-12, 12-18, after 18. */
	private static boolean inPart(String hhmm, int part) {
		return part <= 0 || part > 4 || minutes(hhmm) / 360 == part - 1;
	}

	private Object trains(final Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Row t : d.t("trains")) {
			List<String[]> stops = stops(t);
			String types = r.s("traintype").length() == 0 ? "G/C|P|D" : r.s("traintype");
			if (!ofType(t.s("name"), types)) {
				continue;
			}
			for (int i = 0; i < stops.size(); i++) {
				for (int j = i + 1; j < stops.size(); j++) {
					String[] a = stops.get(i), b = stops.get(j);
					if (!a[0].contains(r.s("start")) || !b[0].contains(r.s("stop")) || !inPart(a[2], r.i("departuretime", 0))
							|| !inPart(b[1], r.i("arrivaltime", 0))) {
						continue;
					}
					int km = Integer.parseInt(b[3]) - Integer.parseInt(a[3]);
					String fareClass = "GCD".indexOf(t.s("name").charAt(0)) >= 0 ? t.s("name").substring(0, 1) : "K";
					List<Object> tickets = new ArrayList<Object>();
					for (Row f : d.t("train_fares")) {
						if (f.s("class").equals(fareClass.equals("C") ? "G" : fareClass)) {
							// fares are rounded to half a yuan
							tickets.add(m("SeatTypeName", f.s("seat"), "Price", Math.round(km * f.d("rate") * 2) / 2.0));
						}
					}
					out.add(m("ArrivalTime", b[1], "StartTime", a[2], "FirstStart", stops.get(0)[0], "LastStop",
							stops.get(stops.size() - 1)[0], "Start", a[0], "Stop", b[0], "TrainName", t.s("name"), "Distance",
							km, "TicketList", tickets));
				}
			}
		}
		// sort 1: by departure, 2: by lowest fare, 3: by distance (the list's 里程 header)
		final int sort = r.i("sort", 1);
		Collections.sort(out, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int c = sort == 2 ? Double.compare(lowest(a), lowest(b)) : sort == 3 ? (Integer) a.get("Distance")
						- (Integer) b.get("Distance") : ((String) a.get("StartTime")).compareTo((String) b.get("StartTime"));
				return "false".equalsIgnoreCase(r.s("asc")) ? -c : c;
			}
		});
		int size = r.i("pagesize", 1000), from = (r.i("pageindex", 1) - 1) * size;
		return m("TrainList", out.subList(Math.min(Math.max(from, 0), out.size()), Math.min(Math.max(from, 0) + size, out.size())));
	}

	@SuppressWarnings("unchecked")
	private static double lowest(Map<String, Object> train) {
		double min = Double.MAX_VALUE;
		for (Object o : (List<Object>) train.get("TicketList")) {
			min = Math.min(min, (Double) ((Map<String, Object>) o).get("Price"));
		}
		return min;
	}

	// ---- flights

	/** An airport matches its own code or its city's code (e.g. PEK and BJS). */
	private boolean isAt(String airport, String code) {
		Row a = d.find("airports", "code", airport);
		return airport.equalsIgnoreCase(code) || a != null && a.s("city").equalsIgnoreCase(code);
	}

	private Object flights(final Req r) {
		final int cabin = Math.max(1, Math.min(3, r.i("type", 1)));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Row f : d.t("flights")) {
			if (isAt(f.s("from"), r.s("startcode")) && isAt(f.s("to"), r.s("endcode"))) {
				out.add(m("ArriveTime", f.s("arrive"), "AirlineCode", f.s("airline"), "Flight", f.s("flight"), "CraftType",
						f.s("craft"), "TakeOffTime", f.s("takeoff"), "PunctualityRate", f.s("punctuality"), "Price",
						f.s("price" + cabin), "Quantity", f.s("seats" + cabin)));
			}
		}
		// sort 1: by take-off time, 4: by price
		Collections.sort(out, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int c = r.i("sort", 1) == 4 ? Double.compare(Double.parseDouble((String) a.get("Price")),
						Double.parseDouble((String) b.get("Price"))) : ((String) a.get("TakeOffTime")).compareTo((String) b
						.get("TakeOffTime"));
				return "false".equalsIgnoreCase(r.s("asc")) ? -c : c;
			}
		});
		return m("List", out);
	}

	// ---- tolls

	/**
	 * Highway toll: the road distance (straight line times 1.25) at the class's rate per km. Between
	 * two expressways the trip goes by each road's Hangzhou end and the ring road.
	 */
	private Object toll(int from, int to, int type) {
		Row a = d.find("highway_stations", "id", from), b = d.find("highway_stations", "id", to);
		Row c = d.find("highway_classes", "type", type);
		if (a == null || b == null || c == null) {
			throw fail(404, "没有这个收费站或车型");
		}
		if (from == to) {
			throw fail(404, "起点和终点是同一个收费站");
		}
		double m;
		String via;
		if (a.s("road").equals(b.s("road"))) {
			m = dist(a.lon(), a.lat(), b.lon(), b.lat()) * 1.25;
			via = a.s("road");
		} else {
			Row ha = d.find("highway_stations", "road", a.s("road")), hb = d.find("highway_stations", "road", b.s("road"));
			m = (dist(a.lon(), a.lat(), ha.lon(), ha.lat()) + dist(ha.lon(), ha.lat(), hb.lon(), hb.lat())
					+ dist(hb.lon(), hb.lat(), b.lon(), b.lat())) * 1.25;
			via = a.s("road") + "、杭州绕城高速、" + b.s("road");
		}
		int km = (int) Math.round(m / 1000);
		List<Object> out = new ArrayList<Object>();
		out.add(m("Price", (int) Math.round(km * c.d("rate")), "Description", a.s("name") + "经" + via + "至" + b.s("name"),
				"Distance", km));
		return m("List", out);
	}

	// ---- coaches

	/** Departures to the destination on the date; a past date has none (a day's grace for the device's time zone). */
	private Object coaches(Req r) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
		f.setTimeZone(Backend.ZONE);
		String today = now("yyyy-M-d");
		boolean past;
		try {
			past = f.parse(r.s("date").length() == 0 ? today : r.s("date")).getTime() < f.parse(today).getTime() - 86400000L;
		} catch (ParseException e) {
			throw fail(400, "日期格式不正确");
		}
		List<Object> out = new ArrayList<Object>();
		for (Row c : d.t("coaches")) {
			if (c.s("destination").equals(r.s("to")) && !past) {
				out.add(m("number", c.s("number"), "linename", c.s("linename"), "price", c.s("price"), "vehicle",
						c.s("vehicle"), "count", c.i("seats"), "startstation", c.s("startstation"), "endstation",
						c.s("endstation"), "time", c.s("time")));
			}
		}
		return m("list", out);
	}
}
