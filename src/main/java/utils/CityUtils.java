package utils;

import android.content.Context;

import bean.FilterDetailItem;

import commons.BizData;
import commons.Value;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 区县和商圈 from the stored city list json (BizData), which is the "city_list" array of
 * get_city_list: [{"id": 区县编码, "name": 区县名, "circles": [{"id": 商圈id, "name": 商圈名}]}].
 */
public class CityUtils {

	/**
	 * 区县列表 of the last initCityDetailList call; empty when no city list is stored.
	 */
	public static ArrayList<FilterDetailItem> cityList;

	/**
	 * 区县 (level 0, isOpen when it has circles). Returns a new list each call, so callers may
	 * add to it or clear it.
	 */
	public static ArrayList<FilterDetailItem> initCityDetailList(Context context) {
		// Each call reparses the stored json; null entries are skipped.
		ArrayList<FilterDetailItem> list = new ArrayList<FilterDetailItem>();
		JSONArray districts = getDistricts(context);
		for (int i = 0; i < districts.length(); i++) {
			JSONObject district = districts.optJSONObject(i);
			if (district == null) {
				continue;
			}
			FilterDetailItem item = new FilterDetailItem();
			item.title = district.optString("name");
			item.id = district.optString("id");
			item.level = Value.TITLE_CITY_0;
			JSONArray circles = district.optJSONArray("circles");
			// A missing circles array counts as none.
			item.isOpen = circles != null && circles.length() > 0;
			list.add(item);
		}
		cityList = list;
		// Only the list is copied; the items are shared with cityList, so editing an item's fields
		// shows in both.
		return new ArrayList<FilterDetailItem>(list);
	}

	/**
	 * 商圈 of one district (level 6, the district id in column_1); empty when it has none.
	 */
	public static ArrayList<FilterDetailItem> initCityCircleList(Context context,
			String districtId) {
		ArrayList<FilterDetailItem> list = new ArrayList<FilterDetailItem>();
		JSONArray districts = getDistricts(context);
		for (int i = 0; i < districts.length(); i++) {
			JSONObject district = districts.optJSONObject(i);
			// Ids are compared as strings through optString, so a numeric id in the json matches
			// its decimal text.
			if (district == null || !district.optString("id").equals(districtId)) {
				continue;
			}
			JSONArray circles = district.optJSONArray("circles");
			for (int j = 0; circles != null && j < circles.length(); j++) {
				JSONObject circle = circles.optJSONObject(j);
				if (circle == null) {
					continue;
				}
				FilterDetailItem item = new FilterDetailItem();
				item.title = circle.optString("name");
				item.id = circle.optString("id");
				item.level = Value.TITLE_CITY_0_0;
				item.column_1 = districtId;
				list.add(item);
			}
			// Only the first district with a matching id is used.
			break;
		}
		return list;
	}

	private static JSONArray getDistricts(Context context) {
		try {
			// Unparseable json yields an empty array, so both lists come back empty.
			return new JSONArray(BizData.getCityListJson(context));
		} catch (JSONException e) {
			// nothing stored yet
			return new JSONArray();
		}
	}
}
