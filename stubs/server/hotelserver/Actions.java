// Stand-in for the app's server (HttpWork.httpUrl): the actions HttpWork names, each answering a
// jsonString request with the reply keys its callers parse; type "2" = done, "0" + type_msg = refused.
// Keeps the users, follows, cash-back applications, feedback and push ids it is given.
package hotelserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import hotelserver.Data.Hall;
import hotelserver.Data.Hotel;

/**
 * Answers the app's server requests in memory: run picks a handler by action name, each handler
 * reads its fields from the request object and builds a reply map with ok or refuse, and the maps
 * below hold what users add over the life of this object. Hotels, halls, version and notes come
 * from data and are only read, except the hit count and the hall lookup helpers in Data.
 */
class Actions {
	/** 上传的文件 */
	static class Upload {
		String type;
		byte[] bytes;
	}

	private final Data data;
	private final Random random = new Random();
	/**
	 * Phone to uid. Other actions accept a uid only if it appears among the values here, so a uid
	 * exists only after check_user succeeded for some phone.
	 */
	private final Map<String, String> users = new HashMap<String, String>(); // 手机号 -> uid
	/**
	 * Only the latest code per phone is kept, so a second verify_phone makes the first code fail
	 * in check_user.
	 */
	private final Map<String, String> codes = new HashMap<String, String>(); // 手机号 -> 最近发出的验证码
	/**
	 * LinkedHashSet keeps the order ids were added, which getLike reverses to list the newest
	 * follow first.
	 */
	private final Map<String, Set<String>> hotelFollows = new HashMap<String, Set<String>>(); // uid -> sid
	private final Map<String, Set<String>> hallFollows = new HashMap<String, Set<String>>(); // uid -> gid
	/**
	 * uid to that user's cash-back applications, newest at index 0; review works on index 0.
	 */
	private final Map<String, List<Map<String, Object>>> cashApps = new HashMap<String, List<Map<String, Object>>>();
	/**
	 * The key holds the hall, the day asked about and today's ISO week, so each count starts again
	 * at 1 in a new week.
	 */
	private final Map<String, Integer> weekQueries = new HashMap<String, Integer>(); // gid|日期|周 -> 查询次数
	private final Map<String, String> pushIds = new HashMap<String, String>(); // IMEI -> reg_id
	private final List<Map<String, Object>> feedbacks = new ArrayList<Map<String, Object>>();
	final Map<String, Upload> uploads = new HashMap<String, Upload>(); // /upload/.. -> 文件
	/**
	 * Counts start_app calls; the reply carries the count after the increment, so the first call
	 * answers "1".
	 */
	private int starts;

	Actions(Data data) {
		this.data = data;
	}

	/**
	 * An unknown action is refused rather than thrown; file is only passed on for apply_cash_back.
	 */
	Object run(String action, JsonObject q, Upload file) {
		switch (action) {
		case "start_app":
			starts++;
			return ok("start_count", String.valueOf(starts));
		case "check_update": return checkUpdate(q);
		case "get_update_content": return updateContent(q);
		case "bind_push_id": return bindPush(q);
		case "get_city_list": return ok("city_list", data.city.districts);
		case "getHotelLobbyList":
		case "search_business_list": return hotelList(q);
		case "input_keyword_tips": return keywordTips(q);
		case "get_hotel_detail": return hotelDetail(q);
		case "get_hall_detail": return hallDetail(q);
		case "get_hall_days": return hallDays(q);
		case "get_hall_schedule_detail": return scheduleDetail(q);
		case "verify_phone": return verifyPhone(q);
		case "check_user": return checkUser(q);
		case "favorit": return favorit(q);
		case "get_like": return getLike(q);
		case "apply_cash_back": return applyCashBack(q, file);
		case "cash_back_list": return cashBackList(q);
		case "feedback": return feedback(q);
		default: return refuse("未知的请求");
		}
	}

	// ---------- 版本、推送 ----------

	private Object checkUpdate(JsonObject q) {
		// Only plain digits pass, so an empty or signed ver_code is refused before the parse
		// below.
		if (!str(q, "ver_code").matches("\\d+")) return refuse("缺少版本号");
		Data.Version v = data.version;
		// An equal version code gives is_update "0"; the notes below are looked up under the
		// server's code, not the client's.
		boolean newer = v.ver_code > Integer.parseInt(str(q, "ver_code"));
		return ok("is_update", newer ? "1" : "0", "ver_code", String.valueOf(v.ver_code), "ver_name", v.ver_name,
				"content", data.notes.get(String.valueOf(v.ver_code)), "url", Data.url(v.apk));
	}

	/** 该版本的更新说明 (About 按扁平的字符串表解析) */
	private Object updateContent(JsonObject q) {
		String notes = data.notes.get(str(q, "ver_code"));
		// Falls back to the notes of the current version; content is still null when that has none
		// either.
		if (notes == null) notes = data.notes.get(String.valueOf(data.version.ver_code));
		return ok("content", notes);
	}

	private Object bindPush(JsonObject q) {
		if (str(q, "reg_id").isEmpty()) return refuse("缺少reg_id");
		// A later bind for the same IMEI replaces the earlier reg_id.
		pushIds.put(str(q, "IMEI"), str(q, "reg_id"));
		return ok();
	}

	// ---------- 酒店列表、搜索 ----------

	/** getHotelLobbyList 与 search_business_list：筛选、排序、分页，距离从请求的位置算 */
	private Object hotelList(JsonObject q) {
		List<Object> page = new ArrayList<Object>();
		// An empty city_code matches the one city in data; any other code gets an empty page with
		// hotelCount "0".
		if (!str(q, "city_code").isEmpty() && !data.city.code.equals(str(q, "city_code"))) {
			return ok("hotelCount", "0", "list", page);
		}
		final double[] pos = position(q);
		String district = str(q, "city_detail_code"), circle = str(q, "circle"), keyword = str(q, "keyword");
		// miles 0 turns the distance filter off; it also only applies when the request gave a
		// position.
		int miles = num(q, "miles", 0);
		// Index 0 or out of range gives null, which means no price (or table) filter.
		int[] price = range(data.price_ranges, num(q, "price", 0));
		int[] tables = range(data.table_ranges, num(q, "table_num", 0));
		List<LocalDate> dates = dates(q);
		final Map<Hotel, Integer> distances = new HashMap<Hotel, Integer>();
		final Map<Hotel, List<Hall>> rows = new HashMap<Hotel, List<Hall>>();
		List<Hotel> found = new ArrayList<Hotel>();
		for (Hotel h : data.hotels) {
			// An empty district, circle or keyword skips that filter.
			int distance = Data.distance(pos, h.lat, h.lng);
			if ((!district.isEmpty() && !district.equals(h.district)) || (!circle.isEmpty() && !circle.equals(h.circle))
					|| (miles > 0 && pos != null && distance > miles) || !matches(h, keyword)) {
				continue;
			}
			List<Hall> halls = new ArrayList<Hall>();
			for (Hall hall : h.halls) {
				if (fits(hall, price, tables, dates)) halls.add(hall);
			}
			// A hotel with no fitting hall is dropped, and rows keeps only the fitting halls, so
			// the item lists just those.
			if (halls.isEmpty()) continue;
			found.add(h);
			distances.put(h, distance);
			rows.put(h, halls);
		}
		String order = str(q, "order");
		// Collections.sort is stable, so ties keep data order; without a position or a known order
		// the data order stays.
		if (order.equals("zhushou_position") && pos != null) {
			Collections.sort(found, new Comparator<Hotel>() {
				public int compare(Hotel a, Hotel b) {
					return distances.get(a) - distances.get(b);
				}
			});
		} else if (order.equals("zhushou_hit")) {
			Collections.sort(found, new Comparator<Hotel>() {
				public int compare(Hotel a, Hotel b) {
					return b.hit - a.hit;
				}
			});
		}
		// count defaults to every hotel found and last_page is 1-based, with values below 1 read
		// as 1: count 10 and last_page 3 give items 20 to 29. A zero or negative count gives an
		// empty page, since the loop stops at once.
		int count = num(q, "count", found.size());
		int from = (Math.max(num(q, "last_page", 1), 1) - 1) * count;
		for (int i = from; i >= 0 && i < found.size() && i < from + count; i++) {
			Hotel h = found.get(i);
			page.add(data.hotelItemNew(h, rows.get(h), distances.get(h)));
		}
		// hotelCount is the total before paging.
		return ok("hotelCount", String.valueOf(found.size()), "list", page);
	}

	/** 宴会厅是否合乎价格(面议的不合)、桌数(区间相交)和档期(所选日子里有一天不满) */
	private boolean fits(Hall h, int[] price, int[] tables, List<LocalDate> dates) {
		// With a price range chosen, a hall priced 0 or less (negotiable) never fits; the lower
		// bound is inclusive, the upper exclusive, and an upper of 0 means no limit: with {3000,
		// 5000}, 3000 fits and 5000 does not.
		if (price != null && (h.price <= 0 || h.price < price[0] || (price[1] > 0 && h.price >= price[1]))) return false;
		int[] t = Data.tables(h);
		// The hall's [min, max] tables must overlap the range: with {10, 20}, a hall of 15 to 30
		// fits, one of 20 to 30 does not.
		if (tables != null && (t[1] < tables[0] || (tables[1] > 0 && t[0] >= tables[1]))) return false;
		if (dates != null) {
			for (LocalDate d : dates) {
				// State below 2 means free or busy but not full; one such day is enough. An empty
				// date list fits no hall.
				if (data.dayState(h, d) < 2) return true;
			}
			return false;
		}
		return true;
	}

	/** 关键词按空白分开，每个词都要出现在酒店名、区、商圈、地址、标签或厅名里 */
	private boolean matches(Hotel h, String keyword) {
		StringBuilder text = new StringBuilder(h.name).append(' ').append(data.bizDistrict(h)).append(' ')
				.append(h.address).append(' ').append(h.tags);
		for (Hall hall : h.halls) {
			text.append(' ').append(hall.name);
		}
		// Lower-casing both sides with Locale.ROOT makes Latin letters match in any case.
		String all = text.toString().toLowerCase(Locale.ROOT);
		// Words need not be next to each other. A blank keyword trims to one empty word, which
		// every text contains, so it matches every hotel.
		for (String word : keyword.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
			if (!all.contains(word)) return false;
		}
		return true;
	}

	/** month ("20243"：年加不补零的月，今天起到月底) 或 date_array (yyyy-MM-dd)；没有时为 null */
	private List<LocalDate> dates(JsonObject q) {
		List<LocalDate> dates = new ArrayList<LocalDate>();
		JsonElement array = q.get("date_array");
		// date_array wins over month; each element must be ISO yyyy-MM-dd or LocalDate.parse
		// throws.
		if (array != null && array.isJsonArray()) {
			for (JsonElement e : array.getAsJsonArray()) {
				dates.add(LocalDate.parse(e.getAsString()));
			}
			return dates;
		}
		String month = str(q, "month");
		if (month.length() < 5) return null;
		// The year is the first four characters and the month all the rest, so a value ending in
		// 11 gives month 11.
		LocalDate d = LocalDate.of(Integer.parseInt(month.substring(0, 4)), Integer.parseInt(month.substring(4)), 1);
		for (; d.getMonthValue() == Integer.parseInt(month.substring(4)); d = d.plusDays(1)) {
			// Days before today are skipped, so a past month yields an empty list, which then fits
			// no hall.
			if (!d.isBefore(LocalDate.now())) dates.add(d);
		}
		return dates;
	}

	/** 输入提示：名字、区、商圈等含关键词的酒店，本区 (city_detail_code) 的在前，至多10家 */
	private Object keywordTips(JsonObject q) {
		List<Object> list = new ArrayList<Object>();
		String keyword = str(q, "keyword");
		final String district = str(q, "city_detail_code");
		List<Hotel> found = new ArrayList<Hotel>();
		for (Hotel h : data.hotels) {
			// Unlike hotelList, a blank keyword gives no tips here.
			if (!keyword.trim().isEmpty() && matches(h, keyword)) found.add(h);
		}
		Collections.sort(found, new Comparator<Hotel>() {
			public int compare(Hotel a, Hotel b) {
				// Hotels in the requested district sort first; the stable sort keeps data order
				// otherwise.
				return (b.district.equals(district) ? 1 : 0) - (a.district.equals(district) ? 1 : 0);
			}
		});
		double[] pos = position(q);
		for (int i = 0; i < found.size() && i < 10; i++) {
			Hotel h = found.get(i);
			list.add(data.hotelItem(h, Data.distance(pos, h.lat, h.lng)));
		}
		return ok("list", list);
	}

	// ---------- 详情、档期 ----------

	/** bean.HotelDetail；每次查看人气加一 */
	private Object hotelDetail(JsonObject q) {
		Hotel h = data.hotel(str(q, "sid"));
		if (h == null) return refuse("没有这家酒店");
		// Every detail view adds one, repeats included; the zhushou_hit order in hotelList sorts
		// on this.
		h.hit++;
		int[] max = Data.maxNumber(h);
		List<Object> halls = new ArrayList<Object>();
		List<Data.Photo> photos = new ArrayList<Data.Photo>();
		// The hotel's own photos come first, then one per hall with the hall's name as its
		// description.
		if (h.photos != null) photos.addAll(h.photos);
		for (Hall hall : h.halls) {
			halls.add(Data.ballroomItem(hall));
			Data.Photo p = new Data.Photo();
			p.img = hall.img;
			p.des = hall.name;
			photos.add(p);
		}
		double[] pos = position(q);
		// follows stores an empty set for any uid it is asked about, so this read also adds an
		// entry.
		return ok("detail", Data.map("sname", h.name, "sid", h.sid, "max_capacity", String.valueOf(max[0]),
				"max_number", String.valueOf(max[1]), "price_range", Data.priceRange(h),
				"attention", follows(hotelFollows, str(q, "uid")).contains(h.sid) ? "1" : "0",
				"hall_number", String.valueOf(h.halls.size()), "ballroom_list", halls, "hotel_tag", h.tags,
				"shop_type", h.level, "biz_district", data.bizDistrict(h), "detail_address", h.address,
				"stel_num", h.phone, "distance", pos == null ? "" : String.valueOf(Data.distance(pos, h.lat, h.lng)),
				"longitude", h.lng, "latitude", h.lat, "hotel_images_list", Data.images(h.img, "酒店外景", photos)));
	}

	/** bean.BallroomDetail */
	private Object hallDetail(JsonObject q) {
		Hall g = data.hall(str(q, "gid"));
		if (g == null) return refuse("没有这个宴会厅");
		Hotel h = g.hotel;
		List<Object> others = new ArrayList<Object>();
		for (Hall hall : h.halls) {
			// Compared by identity, so only the hall itself is left out.
			if (hall != g) others.add(Data.ballroomItem(hall));
		}
		double[] pos = position(q);
		return ok("hall_detail", Data.map("gid", g.gid, "gname", g.name, "sid", h.sid, "sname", h.name,
				"max_capacity", String.valueOf(g.unit), "desk_type", g.desk_type, "type", h.level, "area", g.area,
				"distance", pos == null ? "" : String.valueOf(Data.distance(pos, h.lat, h.lng)), "service", g.service,
				"max_number", String.valueOf(g.max), "min_number", String.valueOf(g.min), "price", String.valueOf(g.price),
				"like", follows(hallFollows, str(q, "uid")).contains(g.gid) ? "1" : "0", "height", g.height,
				"hall_tag", g.tags, "corkage", g.corkage, "floor", g.floor, "pillars", g.pillars, "window", g.window,
				"entrance", g.entrance, "dressing", g.dressing, "weddingroom", g.weddingroom, "parking", g.parking,
				"images_list", Data.images(g.img, g.name, g.photos), "other_hall_list", others,
				"biz_district", data.bizDistrict(h), "place", g.place, "detail_address", h.address, "stel_num", h.phone,
				"latitude", h.lat, "longitude", h.lng, "is_update", g.updated ? "1" : "0"));
	}

	/** month_list 里每个 "年-月" (不补零) 的 busy/free/full 日子 */
	private Object hallDays(JsonObject q) {
		Hall g = data.hall(str(q, "gid"));
		JsonElement months = q.get("month_list");
		if (g == null || months == null || !months.isJsonArray()) return refuse("参数错误");
		Map<String, Object> days = new HashMap<String, Object>();
		for (JsonElement m : months.getAsJsonArray()) {
			// Splitting on "-" reads "2024-3" and "2024-03" alike, and parseInt drops the leading
			// zero from the reply key.
			String[] ym = m.getAsString().split("-");
			List<List<Integer>> lists = new ArrayList<List<Integer>>();
			// Lists 0, 1 and 2 hold free, busy and full days, indexed by the state value; days
			// with state 3 or more go in none.
			for (int i = 0; i < 3; i++) {
				lists.add(new ArrayList<Integer>());
			}
			LocalDate d = LocalDate.of(Integer.parseInt(ym[0]), Integer.parseInt(ym[1]), 1);
			// The month is taken once from the first day, and the loop ends when plusDays crosses
			// into the next month.
			for (int month = d.getMonthValue(); d.getMonthValue() == month; d = d.plusDays(1)) {
				int state = data.dayState(g, d);
				if (state < 3) lists.get(state).add(d.getDayOfMonth());
			}
			days.put(Integer.parseInt(ym[0]) + "-" + Integer.parseInt(ym[1]),
					Data.map("free", lists.get(0), "busy", lists.get(1), "full", lists.get(2)));
		}
		return ok("last_update_time", data.updateSeconds(g), "hot_days_list", days);
	}

	/** bean.ScheduleDetail：当日状态、黄历宜忌、本周查询次数、同区可订的酒店 */
	private Object scheduleDetail(JsonObject q) {
		Hall g = data.hall(str(q, "gid"));
		String[] ymd = str(q, "date").split("-");
		// date must split into exactly three parts on "-", or the request is refused.
		if (g == null || ymd.length != 3) return refuse("参数错误");
		LocalDate day = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
		int state = data.dayState(g, day);
		LocalDate today = LocalDate.now();
		String key = g.gid + "|" + day + "|" + today.get(IsoFields.WEEK_BASED_YEAR) + "-" + today.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
		Integer queries = weekQueries.get(key);
		// Counted before the reply, so the first query of the week reports 1.
		weekQueries.put(key, queries = queries == null ? 1 : queries + 1);
		// Lunar date and the day's yi and ji lists come from the calendar library, joined with
		// spaces below.
		Lunar lunar = Solar.fromYmd(day.getYear(), day.getMonthValue(), day.getDayOfMonth()).getLunar();
		// Indexed by state, so dayState must return 0 to 3 here.
		String[] msgs = {"本厅当日尚无预订，欢迎咨询", "本厅当日已有预订，档期紧张", "本厅当日已订满", "本厅当日档期未及时更新"};
		return ok("schedule", Data.map("week_query_num", String.valueOf(queries), "stel_num", g.hotel.phone,
				"ball_room_state_msg", msgs[state], "hotel_booking_state", state,
				"lunar_detail", Data.map("yi", String.join(" ", lunar.getDayYi()), "ji", String.join(" ", lunar.getDayJi()),
						"yinli", lunar.getMonthInChinese() + "月" + lunar.getDayInChinese(),
						"yanglii", day.getYear() + "年" + day.getMonthValue() + "月" + day.getDayOfMonth() + "日"),
				"rec_list", recommend(g.hotel, day, str(q, "city_detail_code"), position(q)),
				"schedule_update_time", data.updateSeconds(g)));
	}

	/** 当日有厅可订的其他酒店：同区 (请求的区码，不是区码时用本店的区) 的在前，再按离本店的远近，至多5家 */
	private List<Object> recommend(final Hotel self, LocalDate day, String district, double[] pos) {
		// A code that data knows as a district is used; anything else, empty included, falls back
		// to this hotel's district.
		final String area = data.district(district) != null ? district : self.district;
		final Map<Hotel, List<Hall>> rows = new HashMap<Hotel, List<Hall>>();
		List<Hotel> found = new ArrayList<Hotel>();
		for (Hotel h : data.hotels) {
			List<Hall> halls = new ArrayList<Hall>();
			for (Hall hall : h.halls) {
				if (data.dayState(hall, day) < 2) halls.add(hall);
			}
			// Only other hotels with a hall not full that day; rows keeps just those halls.
			if (h != self && !halls.isEmpty()) {
				found.add(h);
				rows.put(h, halls);
			}
		}
		// Sorting measures from this hotel, while the distance reported below is from the
		// request's position.
		final double[] at = {self.lat, self.lng};
		Collections.sort(found, new Comparator<Hotel>() {
			public int compare(Hotel a, Hotel b) {
				int same = (b.district.equals(area) ? 1 : 0) - (a.district.equals(area) ? 1 : 0);
				return same != 0 ? same : Data.distance(at, a.lat, a.lng) - Data.distance(at, b.lat, b.lng);
			}
		});
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < found.size() && i < 5; i++) {
			Hotel h = found.get(i);
			list.add(data.hotelItemNew(h, rows.get(h), Data.distance(pos, h.lat, h.lng)));
		}
		return list;
	}

	// ---------- 用户、关注 ----------

	/** 发验证码：控制台打印代替短信，回 check_code = md5(code + ":VERIFY_CODE_SALT") 小写 */
	private Object verifyPhone(JsonObject q) {
		String phone = str(q, "phone_number");
		// Eleven digits starting with 1.
		if (!phone.matches("1\\d{10}")) return refuse("手机号码不正确");
		// Zero-padded to four digits, so 7 becomes "0007".
		String code = String.format(Locale.US, "%04d", random.nextInt(10000));
		System.out.println("[HotelServer] SMS to " + phone + ": 验证码 " + code);
		codes.put(phone, code);
		// The reply carries only the hash of the code, never the code itself.
		return ok("check_code", HotelServer.md5(code + ":VERIFY_CODE_SALT").toLowerCase(Locale.US));
	}

	/** 每个手机号一个 uid；verify_code 须是发给这个手机号的验证码 */
	private Object checkUser(JsonObject q) {
		String phone = str(q, "mobile");
		if (!phone.matches("1\\d{10}")) return refuse("手机号码不正确");
		// A phone with no code sent compares against null and is refused. A used code is not
		// removed, so it passes again until a new one is sent.
		if (!str(q, "verify_code").equals(codes.get(phone))) return refuse("验证码错误");
		// uids count up from 10001 in the order phones first pass: the second phone gets 10002,
		// and the same phone always keeps its uid.
		if (!users.containsKey(phone)) users.put(phone, String.valueOf(10001 + users.size()));
		return ok("uid", users.get(phone));
	}

	/** 有 gid 关注宴会厅，否则关注酒店 sid；status 1 关注, 0 取消 */
	private Object favorit(JsonObject q) {
		String uid = str(q, "uid"), gid = str(q, "gid"), sid = str(q, "sid"), status = str(q, "status");
		if (!users.containsValue(uid)) return refuse("请先验证手机号");
		if (!status.equals("1") && !status.equals("0")) return refuse("参数错误");
		// When gid is given, sid is ignored.
		boolean hall = !gid.isEmpty();
		if (hall ? data.hall(gid) == null : data.hotel(sid) == null) return refuse("参数错误");
		Set<String> set = follows(hall ? hallFollows : hotelFollows, uid);
		// Removing first means a repeat follow moves the id to the end, newest; status 0 on an id
		// not followed just does nothing.
		set.remove(hall ? gid : sid);
		if (status.equals("1")) set.add(hall ? gid : sid);
		return ok();
	}

	/** type 1 关注的酒店 (bean.FavoriteHotelItem)，2 关注的宴会厅 (bean.FavoriteLobbyItem)，新关注的在前 */
	private Object getLike(JsonObject q) {
		String uid = str(q, "uid"), type = str(q, "type");
		if (!users.containsValue(uid) || !(type.equals("1") || type.equals("2"))) return refuse("参数错误");
		List<Object> list = new ArrayList<Object>();
		for (String id : follows(type.equals("1") ? hotelFollows : hallFollows, uid)) {
			if (type.equals("1")) {
				Hotel h = data.hotel(id);
				int[] max = Data.maxNumber(h);
				// Inserting at index 0 reverses the set's order, so the newest follow comes first.
				list.add(0, Data.map("level", h.level, "sname", h.name, "sid", h.sid, "max_number", String.valueOf(max[1]),
						"max_capacity", max[0], "hallmum", h.halls.size(), "area", data.bizDistrict(h),
						"price", Data.priceRange(h), "img", Data.url(h.img), "tel", h.phone));
			} else {
				Hall g = data.hall(id);
				list.add(0, Data.map("level", g.hotel.level, "minimum", String.valueOf(g.min), "maxmum", String.valueOf(g.max),
						"sid", g.hotel.sid, "gname", g.name, "gid", g.gid, "gprice", g.price > 0 ? String.valueOf(g.price) : "0-0",
						"img", Data.url(g.img), "tel", g.hotel.phone, "style", g.style, "area", g.area + "平米 ",
						"max_capacity", g.unit));
			}
		}
		return ok("list", list);
	}

	private static Set<String> follows(Map<String, Set<String>> all, String uid) {
		// A first lookup creates and stores an empty set, so even reads leave an entry for the
		// uid.
		if (!all.containsKey(uid)) all.put(uid, new LinkedHashSet<String>());
		return all.get(uid);
	}

	// ---------- 返现、反馈 ----------

	/** 存下申请和合同照片 (照片按 url 取回)；已有处理中的申请时拒绝；总额与2%返现按桌价桌数重算 */
	private Object applyCashBack(JsonObject q, Upload file) {
		// This action reads the uid from user_id, not uid.
		String uid = str(q, "user_id");
		if (!users.containsValue(uid)) return refuse("请先验证手机号");
		for (String k : new String[]{"user_name", "user_mobile", "wed_time", "sid", "table_price", "table_num"}) {
			if (str(q, k).isEmpty()) return refuse("请填写完整的申请信息");
		}
		if (file == null || file.bytes.length == 0) return refuse("请上传合同或收据凭证图片");
		if (!str(q, "table_price").matches("\\d+") || !str(q, "table_num").matches("\\d+")) return refuse("桌数或单桌价格不正确");
		List<Map<String, Object>> apps = cashApps.get(uid);
		if (apps == null) cashApps.put(uid, apps = new ArrayList<Map<String, Object>>());
		for (Map<String, Object> app : apps) {
			// Statuses 0, 1 and -2 block a new application; any other status, such as one set by
			// review, lets the user apply again.
			int status = (Integer) app.get("status");
			if (status == 0 || status == 1 || status == -2) return refuse("您已有返现申请正在处理");
		}
		// sid need not name a known hotel; sname then falls back to the request's hotel_name.
		Hotel h = data.hotel(str(q, "sid"));
		String[] ymd = str(q, "wed_time").split("-");
		// wed_time is read as year-month-day and stored as epoch seconds at the start of that day
		// in the server's default zone.
		long wed = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]))
				.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
		int price = Integer.parseInt(str(q, "table_price")), tables = Integer.parseInt(str(q, "table_num"));
		long now = System.currentTimeMillis() / 1000;
		// Numbered by how many files are kept: the first one is /upload/contract1-250.jpg.
		String path = "/upload/contract" + (uploads.size() + 1) + "-250.jpg";
		uploads.put(path, file);
		List<Object> steps = new ArrayList<Object>();
		steps.add(Data.map("status_id", 0, "status_time", now, "cause", ""));
		steps.add(Data.map("status_id", -2, "status_time", now, "cause", ""));
		// The totals are recomputed from price and tables, not read from the request: 3000 per
		// table and 10 tables give 30000 and a cash_back of round(600.0) = 600.
		apps.add(0, Data.map("apply_time", now, "wed_time", wed, "table_num", tables, "table_price", price,
				"total_amount", price * tables, "cash_back", (int) Math.round(price * tables * 0.02), "status", 0,
				"status_list", steps, "pic_url", Data.url(path), "sname", h != null ? h.name : str(q, "hotel_name"),
				"user_name", str(q, "user_name")));
		return ok();
	}

	/** bean.CashItem 列表，新的在前 */
	private Object cashBackList(JsonObject q) {
		String uid = str(q, "user_id");
		if (!users.containsValue(uid)) return refuse("请先验证手机号");
		List<Map<String, Object>> apps = cashApps.get(uid);
		return ok("list", apps == null ? new ArrayList<Object>() : apps);
	}

	@SuppressWarnings("unchecked")
	void review(String uid, int status, String cause) {
		// Works on the newest application only; its step is put first in status_list.
		Map<String, Object> app = cashApps.get(uid).get(0);
		app.put("status", status);
		((List<Object>) app.get("status_list")).add(0,
				Data.map("status_id", status, "status_time", System.currentTimeMillis() / 1000, "cause", cause));
	}

	private Object feedback(JsonObject q) {
		// Content that is only whitespace is refused.
		if (str(q, "content").trim().isEmpty()) return refuse("请填写反馈内容");
		feedbacks.add(Data.map("uid", str(q, "uid"), "content", str(q, "content"), "address", str(q, "address")));
		System.out.println("[HotelServer] feedback from " + str(q, "address") + ": " + str(q, "content"));
		return ok();
	}

	// ---------- 请求、回复 ----------

	static Map<String, Object> ok(Object... kv) {
		// type "2" goes in first and the given pairs are added after it.
		Map<String, Object> m = Data.map("type", "2");
		m.putAll(Data.map(kv));
		return m;
	}

	static Map<String, Object> refuse(String msg) {
		return Data.map("type", "0", "type_msg", msg);
	}

	/** 键的文字值，没有或为 null 时为 "" */
	static String str(JsonObject q, String key) {
		JsonElement e = q.get(key);
		// Numbers and booleans come back as their text, so 5 gives "5"; arrays and objects come
		// back as their JSON text.
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static int num(JsonObject q, String key, int def) {
		try {
			// Surrounding spaces are trimmed; a missing key or a value such as "12.5" gives def.
			return Integer.parseInt(str(q, key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** 数组下标对应的 [下限, 上限)，0 或越界为不限 (null) */
	private static int[] range(int[][] ranges, int index) {
		// Index 0, a negative index or one past the end all give null.
		return index > 0 && index < ranges.length ? ranges[index] : null;
	}

	/** {纬度, 经度}，请求里没有时为 null */
	private static double[] position(JsonObject q) {
		try {
			// Both must parse; if either is missing, parsing "" throws and the position is null.
			return new double[]{Double.parseDouble(str(q, "latitude")), Double.parseDouble(str(q, "longitude"))};
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
