/*
 * Wraps the app's server calls. Each named endpoint method hands an action name and a JSON string
 * to commonWork, which posts them through the shared BaseRequest to the single address in httpUrl
 * and returns the response text. Uploads go through commonUploadPic, which adds the same two
 * fields as multipart parts beside the file. Exceptions are caught and printed, so callers get
 * null, or an empty string from getRequst, instead of an exception.
 */
package network;

import android.content.Context;
import android.net.Uri;

import commons.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class HttpWork {

	public static final String httpUrl = "http://appapi.example:89";

	private Context mContext;

	/**
	 * Lazily created shared instance: getInstance builds it with the first Context passed in, and
	 * later Contexts are ignored.
	 */
	private static HttpWork httpWork = null;

	public static HttpWork getInstance(Context context) {
		if (httpWork == null) {
			httpWork = new HttpWork(context);
		}
		return httpWork;
	}

	public BaseRequest baseRequest;

	public HttpWork(Context context) {
		mContext = context;
		baseRequest = BaseRequest.getInstance(mContext);
	}

	/**
	 * Posts jsonStr to httpUrl with the action sent as the value SystemUtils.MD5 returns for
	 * actionType. Returns the response text, or null when BaseRequest throws HttpException or
	 * IOException.
	 */
	public String commonWork(String actionType, String jsonStr) {
		String str = null;
		try {
			str = baseRequest.postJsonString(SystemUtils.MD5(actionType),
					jsonStr, httpUrl);
			// 去掉str开头的BOM特殊字符
			if (str != null && str.startsWith("\uFEFF")) {
				str = str.substring(1);
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return str;

	}

	/**
	 * @param reqEntity
	 * @param actionType
	 * @param jsonStr
	 * @return
	 */
	public String commonUploadPic(MultipartEntity reqEntity, String actionType,
			String jsonStr) {
		String str = null;
		try {
			// If building this part throws, the exception is only printed and the upload still
			// goes ahead without the part.
			reqEntity.addPart("actionType", new StringBody(SystemUtils.MD5(actionType)));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			// The JSON part is encoded explicitly as UTF-8, while the actionType part above uses
			// the one-argument StringBody constructor's default.
			reqEntity.addPart(
					"jsonString",
					new StringBody(jsonStr, Charset
							.forName("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			// Sent only after both text parts are added, so the file, actionType and jsonString
			// travel in one multipart body. Any of the three caught exceptions yields null.
			str = baseRequest.postUploadFile(reqEntity, httpUrl);
			// 去掉str开头的BOM特殊字符
			if (str != null && str.startsWith("\uFEFF")) {
				str = str.substring(1);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return str;

	}

	/**
	 * 
	 * @param params
	 * @param pUrl
	 * @return
	 */
	public String getRequst(List<NameValuePair> params, String pUrl) {
		// Starts as an empty string, so a failed GET returns "" rather than the null that
		// commonWork gives.
		String str = "";
		try {
			str = baseRequest.getRequest_java(params, Uri.encode(pUrl));
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return str;
	}

	/**
	 * app 启动接口
	 */
	public String startApp() {
		// start_app carries no payload: an empty string is posted as jsonString.
		String jsonString = "";
		return commonWork("start_app", jsonString);
	}

	/**
	 * 检查更新
	 */
	public String checkUpdate(String jsonString) {
		return commonWork("check_update", jsonString);
	}

	public String bindPushId(String jsonString) {
		return commonWork("bind_push_id", jsonString);
	}

	public String getHotelList(String jsonString) {
		return commonWork("getHotelLobbyList", jsonString);
	}

	public String verifyPhone(String jsonString) {
		return commonWork("verify_phone", jsonString);
	}

	/**
	 * Posts under the action check_user, not a register action.
	 */
	public String RegisterUser(String jsonString) {
		return commonWork("check_user", jsonString);
	}

	public String Favorit(String jsonString) {
		return commonWork("favorit", jsonString);
	}

	public String getHallScheduleDetail(String jsonString) {
		return commonWork("get_hall_schedule_detail", jsonString);
	}

	public String getHallDays(String jsonString) {
		return commonWork("get_hall_days", jsonString);
	}

	/**获得酒店详情
	 * 
	 */
	public String getHotelDetail(String jsonString) {
		return commonWork("get_hotel_detail", jsonString);
	}

	/**获得宴会厅详情
	 * 
	 */
	public String getBallRoomDetail(String jsonString) {
		return commonWork("get_hall_detail", jsonString);
	}

	/**获得城市列表
	 * 
	 */
	public String getCityList() {
		return commonWork("get_city_list", "");
	}

	/**
	 * 输入关键词提示
	 */
	public String inputKeywordTips(String jsonString) {
		return commonWork("input_keyword_tips", jsonString);
	}


	/**搜索商家列表
	 * 
	 */
	public String searchBusinessList(String jsonString) {
		return commonWork("search_business_list", jsonString);
	}

    /**
     * 意见反馈
     * @param jsonString
     */
	public String feedback(String jsonString) {
		return commonWork("feedback", jsonString);
	}

	/**
	 * 获得更新信息
	 * @param jsonString
	 */
	public String getUpdateContent(String jsonString) {
		return commonWork("get_update_content", jsonString);
	}
	
	/**
	 * 上传返现资料, 返现信息
	 * @param pFilePath
	 * @param jsonString
	 * @return
	 */
	public String applyCashBack(String pFilePath, String jsonString) {
			// 上传的文件
			File file = new File(pFilePath);
			// The file at pFilePath becomes the multipart part named contract. commonUploadPic
			// then adds the action and JSON parts and performs the upload.
			MultipartEntity reqEntity = new MultipartEntity();

			reqEntity.addPart("contract", new FileBody(file));

		return commonUploadPic(reqEntity, "apply_cash_back", jsonString);

	}

    /**
     * 获得返现状态列表
     * @param jsonString
     * @return
     */
    public String getCashBackList(String jsonString) {
        return commonWork("cash_back_list", jsonString);
    }

    public String getLike(String jsonString) {
        return commonWork("get_like", jsonString);
    }

}
