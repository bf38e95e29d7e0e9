/*
 * Pulls resultStatus and result out of the payment SDK's raw string; both stay null for null input
 * or a missing key.
 */
package com.zennolio.uestc.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果，解析 resultStatus={..};memo={..};result={..}
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	private static String getValue(String content, String key) {
		// A key matches only at the start or after a semicolon; for example,
		// resultStatus={9000};memo={};result={ok} gives 9000 and ok.
		Matcher matcher = Pattern.compile("(?:^|;)" + key + "=\\{(.*?)\\}(?=;|$)").matcher(content);
		return matcher.find() ? matcher.group(1) : null;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
