// Stand-in for the app's server (HttpWork.httpUrl): the hotels, halls, districts and version it
// serves, read from hotelserver/data.json, with the schedule, distance and row helpers the
// actions share. Row maps carry the key names of the app's bean classes.
package hotelserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Data {
	static final String BASE = "http://appapi.example:89";

	static class Version { int ver_code; String ver_name; String apk; }
	static class Region { String id; String name; List<Region> circles; }
	static class City { String code; String name; List<Region> districts; }
	static class Photo { String img; String des; }

	static class Hall {
		String gid, name, style, tags, img, area, height, floor, desk_type, pillars, window;
		String service, corkage, entrance, place, parking, dressing, weddingroom;
		int price, min, max, unit, update_hours;
		boolean updated;
		int[] full_week, busy_week, full_mday, busy_mday;
		List<Photo> photos;
		transient Hotel hotel;
	}

	static class Hotel {
		String sid, name, level, district, circle, address, phone, tags, img;
		double lat, lng;
		int hit;
		List<Photo> photos;
		List<Hall> halls;
	}

	Version version;
	Map<String, String> notes;
	int[][] price_ranges, table_ranges;
	int schedule_months;
	City city;
	List<Hotel> hotels;
	/** 启动时刻(秒)，档期的最后更新时间由此倒推 */
	transient long startSeconds;

	/** 读数据文件；宴会厅缺的字段取酒店的 hall_defaults，再取全局的 hall_defaults */
	static Data load() throws Exception {
		Gson gson = new Gson();
		Reader in = new InputStreamReader(Data.class.getResourceAsStream("/hotelserver/data.json"), StandardCharsets.UTF_8);
		JsonObject root = gson.fromJson(in, JsonObject.class);
		in.close();
		for (JsonElement hotel : root.getAsJsonArray("hotels")) {
			JsonObject defaults = root.getAsJsonObject("hall_defaults").deepCopy();
			JsonObject own = hotel.getAsJsonObject().getAsJsonObject("hall_defaults");
			if (own != null) {
				for (Map.Entry<String, JsonElement> e : own.entrySet()) {
					defaults.add(e.getKey(), e.getValue());
				}
			}
			for (JsonElement hall : hotel.getAsJsonObject().getAsJsonArray("halls")) {
				for (Map.Entry<String, JsonElement> e : defaults.entrySet()) {
					if (!hall.getAsJsonObject().has(e.getKey())) {
						hall.getAsJsonObject().add(e.getKey(), e.getValue());
					}
				}
			}
		}
		Data data = gson.fromJson(root, Data.class);
		for (Hotel h : data.hotels) {
			for (Hall hall : h.halls) {
				hall.hotel = h;
			}
		}
		data.startSeconds = System.currentTimeMillis() / 1000;
		return data;
	}

	Hotel hotel(String sid) {
		for (Hotel h : hotels) {
			if (h.sid.equals(sid)) return h;
		}
		return null;
	}

	Hall hall(String gid) {
		for (Hotel h : hotels) {
			for (Hall hall : h.halls) {
				if (hall.gid.equals(gid)) return hall;
			}
		}
		return null;
	}

	Region district(String id) {
		for (Region d : city.districts) {
			if (d.id.equals(id)) return d;
		}
		return null;
	}

	/** 区名加商圈名，如 "朝阳区 国贸" */
	String bizDistrict(Hotel h) {
		Region d = district(h.district);
		String text = d == null ? "" : d.name;
		if (d != null) {
			for (Region c : d.circles) {
				if (c.id.equals(h.circle)) text += " " + c.name;
			}
		}
		return text;
	}

	// ---------- 档期 ----------

	/** 0 可订, 1 紧张, 2 满, 3 未更新(厅不更新档期，或月份不在本月起 schedule_months 个月内) */
	int dayState(Hall h, LocalDate d) {
		LocalDate first = LocalDate.now().withDayOfMonth(1);
		if (!h.updated || d.isBefore(first) || !d.isBefore(first.plusMonths(schedule_months))) return 3;
		int weekday = d.getDayOfWeek().getValue();
		int day = d.getDayOfMonth();
		if (has(h.full_week, weekday) || has(h.full_mday, day)) return 2;
		if (has(h.busy_week, weekday) || has(h.busy_mday, day)) return 1;
		return 0;
	}

	long updateSeconds(Hall h) {
		return h.updated ? startSeconds - h.update_hours * 3600L : 0;
	}

	private static boolean has(int[] days, int day) {
		if (days != null) {
			for (int d : days) {
				if (d == day) return true;
			}
		}
		return false;
	}

	// ---------- 距离 ----------

	/** 球面距离(米)，pos 为 {纬度, 经度}，没有位置时为 0 */
	static int distance(double[] pos, double lat, double lng) {
		if (pos == null) return 0;
		double dLat = Math.toRadians(lat - pos[0]);
		double dLng = Math.toRadians(lng - pos[1]);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(pos[0])) * Math.cos(Math.toRadians(lat))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	// ---------- 行数据 ----------

	static String url(String path) {
		return BASE + path;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** 按桌计的厅给桌数，按人计的厅折成每桌10人 */
	static int[] tables(Hall h) {
		return h.unit == 2 ? new int[]{h.min / 10, h.max / 10} : new int[]{h.min, h.max};
	}

	static String typeAreaHeight(Hall h) {
		return h.style + "（" + h.area + "平米" + ("-".equals(h.height) ? "" : "/" + h.height + "米高") + "）";
	}

	static String priceRange(Hotel h) {
		int low = 0, high = 0;
		for (Hall hall : h.halls) {
			if (hall.price > 0 && (low == 0 || hall.price < low)) low = hall.price;
			if (hall.price > high) high = hall.price;
		}
		return low == high ? (low == 0 ? "0-0" : String.valueOf(low)) : low + "-" + high;
	}

	/** 酒店最大容量 {单位, 数}：有按桌计的厅取最大桌数(单位1)，否则最多人数(单位2) */
	static int[] maxNumber(Hotel h) {
		int tables = 0, people = 0;
		for (Hall hall : h.halls) {
			if (hall.unit == 2) people = Math.max(people, hall.max);
			else tables = Math.max(tables, hall.max);
		}
		return tables > 0 ? new int[]{1, tables} : new int[]{2, people};
	}

	/** bean.LobbyItem */
	static Map<String, Object> lobbyItem(Hall h) {
		return map("lname", h.name, "lid", h.gid, "limg", url(h.img), "ldesk_price", String.valueOf(h.price),
				"max_capacity", h.unit, "ltype_area_high", typeAreaHeight(h), "max_number", String.valueOf(h.max));
	}

	/** bean.BallroomItem */
	static Map<String, Object> ballroomItem(Hall h) {
		return map("gid", h.gid, "gname", h.name, "number_range", h.min + "-" + h.max + (h.unit == 2 ? "人" : "桌"),
				"gprice", String.valueOf(h.price), "type_area_height", typeAreaHeight(h), "img", url(h.img));
	}

	/** bean.HotelItemNew，LobbyList 为给出的厅 */
	Map<String, Object> hotelItemNew(Hotel h, List<Hall> halls, int distance) {
		List<Object> lobbies = new ArrayList<Object>();
		for (Hall hall : halls) {
			lobbies.add(lobbyItem(hall));
		}
		return map("sname", h.name, "sid", h.sid, "LobbyList", lobbies, "city_detail", bizDistrict(h), "hit", h.hit,
				"level", h.level, "distance", distance);
	}

	/** bean.HotelItem */
	Map<String, Object> hotelItem(Hotel h, int distance) {
		int[] max = maxNumber(h);
		return map("shop_type", h.level, "hit", h.hit, "ballroom_num", String.valueOf(h.halls.size()),
				"max_number", String.valueOf(max[1]), "max_capacity", max[0], "distance", distance,
				"city_detail_name", bizDistrict(h), "sid", h.sid, "sname", h.name, "price_range", priceRange(h),
				"shop_url", url(h.img));
	}

	/** bean.HotelImg 列表 */
	static List<Object> images(String img, String des, List<Photo> photos) {
		List<Object> list = new ArrayList<Object>();
		list.add(map("img_url", url(img), "img_des", des));
		if (photos != null) {
			for (Photo p : photos) {
				list.add(map("img_url", url(p.img), "img_des", p.des));
			}
		}
		return list;
	}
}
