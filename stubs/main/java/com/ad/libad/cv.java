// Stand-in for the ad library's cv: the cached data file, c: its name; a(File): its text (null
// when it cannot be read); a(String): whether a text is valid data (a JSON object);
// a(File, String): writes the text to it.
package com.ad.libad;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class cv {
	public static String c(Context context) {
		return ag.b(context) + ".json";
	}

	public static String a(File file) {
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			byte[] data = new byte[(int) file.length()];
			in.readFully(data);
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean a(String text) {
		try {
			new JSONObject(text);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	public static void a(File file, String text) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes("UTF-8"));
		}
	}
}
