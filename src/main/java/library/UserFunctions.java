/*
 * Posts a registration as a URL-encoded form to the register API and parses the whole reply as
 * JSON. Logout empties the local login table through DatabaseHandler.
 */
package library;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

public class UserFunctions {
	// The game's register API; a setting that points at this machine
	private String registerURL = System.getProperty("hundredtaps.api", "http://localhost:8080/");
	private static String register_tag = "register";

	// Posts the user to the register API and returns its JSON answer
	public JSONObject registerUser(String name, String email, String password) {
		try {
			String form = "tag=" + register_tag + "&name=" + URLEncoder.encode(name, "UTF-8")
					+ "&email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
			HttpURLConnection connection = (HttpURLConnection) new URL(registerURL).openConnection();
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			// The \\A delimiter makes Scanner return the entire body as one token. An empty body
			// or an error status throws and falls to the catch.
			return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the caller gets an object with no keys at all, so it has no success
			// value.
			return new JSONObject();
		}
	}

	public boolean logoutUser(Context context) {
		DatabaseHandler db = new DatabaseHandler(context);
		db.resetTables();
		return true;
	}
}
