/*
 * Builds form-encoded requests for the server's actions and parses the JSON reply. Every public
 * method funnels into post, which blocks for up to the connect and read timeouts, so calls belong
 * off the main thread.
 */
package com.valnolin.ikettle.network;

import android.content.Context;

import com.valnolin.ikettle.constants.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * The cloud server's actions. Each posts its arguments to AppConstants.serverAction plus the
 * action's name on the caller's thread, and returns the JSON answer, or null on any failure.
 */
public class NetworkManager {

	public NetworkManager(Context context) {
	}

	public JSONObject queryVersion(int versionCode, String type) {
		// The int is sent as its decimal string.
		return post("queryVersion", "versionCode", versionCode + "", "type", type);
	}

	/**
	 * Registers the phone; an answer "result" "true", or "errorCode" "001" for a phone already
	 * registered.
	 */
	public JSONObject test(String phone, String password, String platform, int n) {
		// n travels as its decimal string, like every other value.
		return post("test", "phone", phone, "password", password, "platform", platform, "n", n + "");
	}

	public JSONObject queryDeviceStatus(String phoneMac, String password, String deviceType,
			List<String> macs) {
		// The mac list is sent as one JSON array string, for example ["A1","B2"].
		return post("queryDeviceStatus", "phoneMac", phoneMac, "password", password, "deviceType",
				deviceType, "macs", new JSONArray(macs).toString());
	}

	/**
	 * params must alternate name and value. Only the values are URL-encoded, and a null value is
	 * sent as empty.
	 */
	private JSONObject post(String action, String... params) {
		try {
			StringBuilder body = new StringBuilder();
			// For example ("versionCode", "5", "type", "x") gives "versionCode=5&type=x", with no
			// "&" before the first pair.
			for (int i = 0; i < params.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(AppConstants.serverAction + action)
					.openConnection();
			// Allows 5 seconds to connect and 5 more for each read.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				answer.write(buffer, 0, n);
			}
			in.close();
			connection.disconnect();
			// The whole body must be one JSON object; anything else throws and falls to the catch.
			return new JSONObject(answer.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
