// Stand-in for the ad library's cd: fetches the text at a URL (null when it fails). When the system
// property "cd.base" is set (only tests set it, e.g. to http://127.0.0.1:port), the URL's path is
// fetched from that base instead of the URL's own host.
package com.ad.libad;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class cd {
	public static String a(String url) {
		try {
			if (System.getProperty("cd.base") != null) {
				url = System.getProperty("cd.base") + new URL(url).getPath();
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
