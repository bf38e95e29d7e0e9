/*
 * Null returns false instead of throwing, and the whole string must match, so spaces or a +86
 * prefix fail.
 */
package com.zennolio.uestc.util;

import java.util.regex.Pattern;

/**
 * 正则校验工具
 */
public class RegexUtils {

	/** 大陆手机号码：1 开头，第二位 3-9，共 11 位数字 */
	private static final Pattern MOBILE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isMobileNumber(String number) {
		return number != null && MOBILE_NUMBER.matcher(number).matches();
	}
}
