// Stand-in for the Tencent XG push SDK: the notification click that opened an activity.
package com.tencent.android.tpush;

public class XGPushClickedResult {

	/**
	 * Holds only a title, unlike the XG SDK's result, which also carries the content and custom
	 * content.
	 */
	private final String title;

	XGPushClickedResult(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
