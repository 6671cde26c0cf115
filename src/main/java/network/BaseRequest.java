package network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import commons.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

import utils.NewOldVer;

/**
 * 网络请求 (JDK 的 HttpURLConnection, 走 JVM 的 http.proxyHost/http.proxyPort), 以及版本、渠道、设备信息
 */
public class BaseRequest {

	/**
	 * Milliseconds: 15 s to connect, 30 s allowed between reads.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	/** 友盟渠道在 manifest 里的 meta-data 名 */
	private static final String CHANNEL_KEY = "UMENG_CHANNEL";

	private static BaseRequest baseRequest = null;

	private Context mContext;

	public static BaseRequest getInstance(Context context) {
		if (baseRequest == null) {
			// The application context is kept so the singleton never holds on to an Activity.
			baseRequest = new BaseRequest(context.getApplicationContext());
		}
		return baseRequest;
	}

	private BaseRequest(Context context) {
		mContext = context;
	}

	/**
	 * POST 表单: actionType, jsonString (UTF-8)
	 */
	public String postJsonString(String actionType, String jsonStr, String url) throws HttpException, IOException {
		// A null jsonStr is sent as an empty value.
		String body = "actionType=" + URLEncoder.encode(actionType, "UTF-8") + "&jsonString="
				+ URLEncoder.encode(jsonStr == null ? "" : jsonStr, "UTF-8");
		byte[] data = body.getBytes("UTF-8");

		HttpURLConnection conn = openConnection(url);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The length is the UTF-8 byte count, not the char count. Streaming mode must be set
			// before getOutputStream, and it sends the body without buffering it.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			return readResponse(conn);
		} finally {
			// Runs also when the write or the read throws.
			conn.disconnect();
		}
	}

	/**
	 * POST multipart (文件上传)
	 */
	public String postUploadFile(MultipartEntity reqEntity, String url) throws HttpException, IOException {
		HttpURLConnection conn = openConnection(url);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", reqEntity.getContentType().getValue());
			long length = reqEntity.getContentLength();
			// getContentLength is -1 when unknown, and the fixed-length call takes an int, so both
			// cases are sent chunked; 0 picks the default chunk size.
			if (length >= 0 && length <= Integer.MAX_VALUE) {
				conn.setFixedLengthStreamingMode((int) length);
			} else {
				conn.setChunkedStreamingMode(0);
			}
			OutputStream out = conn.getOutputStream();
			reqEntity.writeTo(out);
			out.close();
			return readResponse(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * GET, 参数拼在 url 后
	 */
	public String getRequest_java(List<NameValuePair> params, String url) throws HttpException, IOException {
		StringBuilder sb = new StringBuilder(url);
		if (params != null && params.size() > 0) {
			// Example: url "a?x=1" with b=2 gives "a?x=1&b=2"; a url without "?" gives "a?b=2".
			sb.append(url.contains("?") ? "&" : "?");
			for (int i = 0; i < params.size(); i++) {
				NameValuePair pair = params.get(i);
				if (i > 0) {
					sb.append("&");
				}
				// Null values are sent as empty.
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append("=")
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = openConnection(sb.toString());
		try {
			conn.setRequestMethod("GET");
			return readResponse(conn);
		} finally {
			conn.disconnect();
		}
	}

	private HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	/**
	 * 读返回内容 (UTF-8); 状态码不是 2xx 时抛 HttpException
	 */
	private String readResponse(HttpURLConnection conn) throws HttpException, IOException {
		// getResponseCode sends the request if it hasn't been sent yet; on a non-2xx status the
		// body is never read.
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			throw new HttpException("HTTP " + code + " " + conn.getURL());
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			// Bytes are decoded only after the whole body is in, so a multi-byte character split
			// across two reads stays intact.
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	public int getVerCode() {
		return NewOldVer.getVerCode(mContext);
	}

	public String getVerName() {
		return NewOldVer.getVerName(mContext);
	}

	/**
	 * 渠道名: manifest 的 meta-data UMENG_CHANNEL, 没有时为默认渠道
	 */
	public String getChannel() {
		try {
			ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(CHANNEL_KEY) != null) {
				// Numeric meta-data values come back as Integer, so String.valueOf is used rather
				// than a cast.
				String channel = String.valueOf(info.metaData.get(CHANNEL_KEY));
				if (!TextUtils.isEmpty(channel)) {
					return channel;
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Also reached when the lookup fails or the value is empty.
		return Constants.DEFAULT_CHANNEL_NAME;
	}

	/**
	 * 设备 id: IMEI, 取不到时用 ANDROID_ID
	 */
	public String getDeviceId() {
		String deviceId = null;
		try {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				deviceId = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			// 新系统不再给普通应用 IMEI
		}
		// Reached both when the permission is refused and when the device reports no IMEI.
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return deviceId;
	}
}
