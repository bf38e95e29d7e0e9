// Stand-in for the Alipay SDK's PayTask: it takes no money and always answers unpaid (user cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

	/** Set only by a test's own call; null means the normal unpaid answer. */
	private static volatile String testResult;

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/** Answers the result string for the order; unpaid unless a test has set another answer. */
	public String pay(String orderInfo) {
		// Returns at once with no payment screen, unlike the Alipay SDK, whose pay blocks while
		// the user pays.
		String result = testResult;
		return result != null ? result : CANCELLED;
	}

	/** For tests only: the result string that pay answers from now on (null restores unpaid). */
	public static void setTestResult(String result) {
		testResult = result;
	}
}
