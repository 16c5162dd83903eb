/*
 * Builds download addresses for per-version JSON resources and refreshes a cached data file on
 * external storage. Each address is a fixed base, then a host prefix picked at random from
 * DataConstant.PREFIX_HOSTS, then a folder from versions, then a name taken from ag.b. fixData
 * walks every version index and reads the cached file. When the content is empty or fails cv.a, it
 * makes up to one download attempt per host prefix and writes back the first result that passes.
 */
package com.ad.libad;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ad.myad.DataConstant;

import java.io.File;
import java.util.Random;

public class DataFixer {
	
	/**
	 * The id argument of each URL builder indexes this array, so any id outside 0 to length-1
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static String[] versions ={"GameVersion2.0"};
	public static int getDefaultIndex(){
		return 0;
	}
	public static int defaultIndex = -1;
	/**
	 * The id is ignored, so every version index shares one cache folder name.
	 */
	public static String getCacheDirName(int id){
		return ".androidcached";
	}
	
	public static String getDataUrl(Context context,int id){
		String url =  getBaseUrl();
		url += versions[id]+"/";
		url += ag.b(context)+".json";
		return url;
	}
	
	// Downloads the data file again when the cached copy is missing or invalid.
	public static void fixData(Context context){
		try {
			if (ah.b(context)) {
				if (ah.a(context)) {
					for (int i = 0; i < versions.length; i++) {
						try {
							String cacheName = getCacheDirName(i);
							bj.a("SDK_TEST", "fix data:"+cacheName);
							File cacheDir = new File(Environment.getExternalStorageDirectory(), cacheName);
							if (!cacheDir.exists()) {
								cacheDir.mkdirs();
							}
							File dataFile = new File(cacheDir, cv
									.c(context));
							String data = cv.a(dataFile);
							if (TextUtils.isEmpty(data) || !cv.a(data)) {
								// Each attempt calls getDataUrl again, which draws a fresh random
								// prefix. The same host can come up more than once and another may
								// never be tried; j only caps the number of attempts.
								for (int j = 0; j < DataConstant.PREFIX_HOSTS.length; j++) {
									String url = getDataUrl(context, i);
									bj.a("SDK_TEST", "fixing.... data:"+url);
									data = cd.a(url);
									if (!TextUtils.isEmpty(data)
											&& cv.a(data)) {
										bj.a("ServiceEngenie",
												"fixed ...url more ok:"
														+ url);
										cv.a(dataFile, data);
										break;
									}
								}
							}
						} catch (Exception e) {
							// A failure for one version is logged, and the loop goes on to the
							// next index.
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static String getBaseUrl(){
		String url = "https://dl.dropboxusercontent.com/u/";

		Random rd = new Random();
		// nextInt throws IllegalArgumentException when PREFIX_HOSTS is empty; with three prefixes,
		// id is 0, 1 or 2.
		int id = rd.nextInt(DataConstant.PREFIX_HOSTS.length);
		url = url+DataConstant.PREFIX_HOSTS[id]+"/";

		return url;
	}
	
	public static String getConfigureUrl(Context context,int id){
		String url =  getBaseUrl();
		url += versions[id]+"/";
		url += ag.b(context)+"_configure.json";
		return url;
	}
	
	public static String getStartAdUrl(Context context,int id){
		String url =  getBaseUrl();
		url += versions[id]+"/";
		url += ag.b(context)+"_startad.json";
		return url;
	}
	
}
