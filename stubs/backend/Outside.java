package backend;

/*
 * Stand-in for the app's backend server (and the two weather.com.cn paths and Baidu's
 * ag/coord/convert): the paths of those two outside hosts, answered by path alone (a JDK hosts
 * file maps the hosts to this machine). The weather comes from weather.tsv, the temperature
 * following the time of day between the day's low and high. The stand-in map has one
 * coordinate system, so ag/coord/convert gives back its input x and y, Base64-encoded.
 */

import static backend.Backend.fail;
import static backend.Backend.m;
import static backend.Backend.minuteOfDay;
import static backend.Backend.now;

import java.io.UnsupportedEncodingException;

import backend.Backend.Req;
import backend.Data.Row;

class Outside implements Backend.Group {

	private final Data d;

	Outside(Data d) {
		this.d = d;
	}

	public Object handle(Req r) {
		if (r.at("GET", "data/sk/" + r.seg(2)) || r.at("GET", "data/cityinfo/" + r.seg(2))) {
			Row w = d.find("weather", "cityid", r.seg(2).replace(".html", ""));
			if (w == null) {
				throw fail(404, "没有这个城市");
			}
			int low = w.i("low"), high = w.i("high");
			if (r.seg(1).equals("sk")) {
				// coolest at 5:00, warmest at 14:00
				double h = minuteOfDay() / 60;
				double f = h >= 5 && h <= 14 ? (h - 5) / 9 : (h > 14 ? 29 - h : 5 - h) / 15;
				return m("weatherinfo", m("city", w.s("city"), "cityid", w.s("cityid"), "temp",
						String.valueOf(Math.round(low + (high - low) * f)), "time", now("HH:mm")));
			}
			return m("weatherinfo", m("city", w.s("city"), "cityid", w.s("cityid"), "temp1", high + "℃", "temp2", low + "℃",
					"weather", w.s("weather"), "ptime", "08:00"));
		}
		if (r.at("GET", "ag/coord/convert")) {
			try {
				Double.parseDouble(r.s("x"));
				Double.parseDouble(r.s("y"));
				return m("error", 0, "x", base64(r.s("x")), "y", base64(r.s("y")));
			} catch (NumberFormatException e) {
				return m("error", 1);
			}
		}
		return null;
	}

	private static String base64(String s) {
		try {
			return java.util.Base64.getEncoder().encodeToString(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
