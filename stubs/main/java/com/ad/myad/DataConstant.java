// Stand-in for the ad library's DataConstant: the host folders its data file is fetched from.
package com.ad.myad;

public class DataConstant {
	public static final String[] PREFIX_HOSTS = { "YOUR_DATA_HOST_ID" };
}
