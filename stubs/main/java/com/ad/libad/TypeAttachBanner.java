// Stand-in for the ad library's TypeAttachBanner: where the banner view is attached.
package com.ad.libad;

public enum TypeAttachBanner {
	TYPE_CONTENT_VIEW
}
