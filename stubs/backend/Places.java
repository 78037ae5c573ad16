package backend;

/*
 * Stand-in for the app's backend server (and the two weather.com.cn paths and Baidu's
 * ag/coord/convert): places found near a point or by name: the count of stations of each kind
 * near a point, public-bike stations, parking lots, roads and their cameras, service points (gas
 * and battery stations, train-ticket offices) and micro-bus rental points.
 */

import static backend.Backend.dist;
import static backend.Backend.fail;
import static backend.Backend.m;
import static backend.Backend.minuteOfDay;
import static backend.Backend.minutes;
import static backend.Backend.named;
import static backend.Backend.near;

import java.util.ArrayList;
import java.util.List;

import backend.Backend.Req;
import backend.Data.Row;

class Places implements Backend.Group {

	private final Data d;

	Places(Data d) {
		this.d = d;
	}

	public Object handle(Req r) {
		double lon = r.d("longitude", 0), lat = r.d("latitude", 0), radius = r.d("distance", 1000);
		int count = r.i("count", 0);
		if (r.at("GET", "station/nearby")) {
			return m("BusStationCount", near(d.t("bus_stations"), lon, lat, radius, 0).size(), "BikeStationCount",
					near(d.t("bike_stations"), lon, lat, radius, 0).size(), "SubwayStationCount",
					near(d.t("subway_stations"), lon, lat, radius, 0).size(), "WaterBusStationCount",
					near(d.t("waterbus_piers"), lon, lat, radius, 0).size());
		}
		if (r.at("GET", "bike/station/nearby")) {
			List<Object> out = new ArrayList<Object>();
			for (Row b : near(d.t("bike_stations"), lon, lat, radius, 0)) {
				if ((!r.b("isallday") || b.b("allday")) && (count <= 0 || out.size() < count)) {
					out.add(m("Id", b.i("id"), "Name", b.s("name"), "AreaName", b.s("area"), "Count", b.i("count"), "Address",
							b.s("address"), "ServiceTime", b.s("servicetime"), "StationPhone", b.s("phone"), "Longitude",
							b.lon(), "Latitude", b.lat(), "IsAllDay", b.b("allday"), "RentCount", b.i("rent"), "Distance",
							dist(b, lon, lat)));
				}
			}
			return m("StationList", out);
		}
		if (r.at("GET", "bike/parkingplacecount")) {
			List<Object> out = new ArrayList<Object>();
			for (String id : r.s("idlist").split(",")) {
				Row b = d.find("bike_stations", "id", id.trim());
				if (b != null) {
					out.add(m("Stationid", b.i("id"), "Count", b.i("rent")));
				}
			}
			return m("List", out);
		}
		if (r.at("GET", "bike/station/#")) {
			Row b = d.find("bike_stations", "id", r.n(2));
			if (b == null) {
				throw fail(404, "没有这个自行车点");
			}
			return m("Address", b.s("address"), "Count", b.i("count"), "Id", b.i("id"), "IsAllDay", b.b("allday"),
					"Longitude", b.lon(), "Latitude", b.lat(), "Name", b.s("name"), "ServiceTime", b.s("servicetime"),
					"StationPhone", b.s("phone"));
		}
		if (r.at("GET", "parking/nearby") || r.at("GET", "parking")) {
			boolean nearby = r.seg.size() == 2;
			List<Object> out = new ArrayList<Object>();
			for (Row p : nearby ? near(d.t("parking"), lon, lat, radius, count) : named(d.t("parking"), r.s("name"), "name", "address")) {
				int total = p.i("total"), free = p.i("free");
				// 0 unknown, 1 nearly full, 2 very few free, 3 some free, 4 many free
				int state = total <= 0 ? 0 : free < total * 0.05 ? 1 : free < total * 0.2 ? 2 : free < total * 0.5 ? 3 : 4;
				out.add(m("Id", p.i("id"), "Name", p.s("name"), "Address", p.s("address"), "Latitude", p.lat(), "Longitude",
						p.lon(), "Type", p.s("type"), "State", state, "Distance", nearby ? dist(p, lon, lat) : 0));
			}
			return m("List", out);
		}
		if (r.at("GET", "road/nearby")) {
			List<Object> out = new ArrayList<Object>();
			for (Row s : near(d.t("roads"), lon, lat, radius, count)) {
				out.add(m("Name", s.s("name"), "DirectName", s.s("direct"), "StartName", s.s("start"), "EndName", s.s("end"),
						"Speed", s.i("speed")));
			}
			return m("List", out);
		}
		if (r.at("GET", "road/video/nearby")) {
			List<Object> out = new ArrayList<Object>();
			for (Row c : near(d.t("road_cameras"), lon, lat, radius, count)) {
				out.add(m("Id", c.i("id"), "Latitude", c.lat(), "Longitude", c.lon(), "Name", c.s("name"), "Url", c.s("url"),
						"Distance", dist(c, lon, lat), "VideoId", c.i("videoid")));
			}
			return m("list", out);
		}
		if (r.at("GET", "service/nearby") || r.at("GET", "service")) {
			boolean nearby = r.seg.size() == 2;
			List<Row> of = new ArrayList<Row>();
			for (Row s : d.t("services")) {
				if ((',' + r.s("typelist") + ',').contains(',' + s.s("typelist") + ',') || r.s("typelist").length() == 0) {
					of.add(s);
				}
			}
			List<Object> out = new ArrayList<Object>();
			for (Row s : nearby ? near(of, lon, lat, radius, count) : named(of, r.s("name"), "name", "details")) {
				out.add(m("Id", s.i("id"), "Longitude", s.lon(), "Latitude", s.lat(), "Name", s.s("name"), "ServiceType",
						s.s("servicetype"), "Remark", s.s("remark"), "Details", s.s("details"), "Distance",
						nearby ? dist(s, lon, lat) : 0));
			}
			return m("ServiceList", out);
		}
		if (r.at("GET", "microbus/station/nearby")) {
			List<Object> out = new ArrayList<Object>();
			for (Row b : near(d.t("microbus"), lon, lat, radius, count)) {
				out.add(m("Id", b.i("id"), "Longitude", b.lon(), "Latitude", b.lat(), "StationName", b.s("name"), "Opentime",
						b.s("opentime"), "Phone", b.s("phone"), "TwoRentCount", b.i("two"), "OtherRentCount", b.i("other"),
						"Address", b.s("address")));
			}
			return m("NearbyMicroBusList", out);
		}
		if (r.at("GET", "microbus/station/#")) {
			Row b = d.find("microbus", "id", r.n(2));
			if (b == null) {
				throw fail(404, "没有这个微公交点");
			}
			String[] hours = b.s("opentime").split("-");
			double now = minuteOfDay();
			boolean open = now >= minutes(hours[0]) && now < minutes(hours[1]);
			return m("MicroBus", m("StationName", b.s("name"), "Address", b.s("address"), "Remark", b.s("remark"),
					"Opentime", b.s("opentime"), "Phone", b.s("phone"), "TwoRentCount", b.i("two"), "OtherRentCount",
					b.i("other"), "BusinessState", open ? 1 : 0));
		}
		return null;
	}
}
