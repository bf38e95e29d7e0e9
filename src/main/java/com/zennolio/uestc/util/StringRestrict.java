/*
 * Static checks that a whole string is made of one class of characters: basic CJK ideographs,
 * ASCII digits or ASCII letters. Each returns false for null, and also for an empty string,
 * because every pattern needs at least one character.
 */
package com.zennolio.uestc.util;

import java.util.regex.Pattern;

/**
 * 输入内容限制校验
 */
public class StringRestrict {

	/**
	 * The range u4e00–u9fa5 covers only the basic CJK block, so a name with a middle dot or a
	 * space fails.
	 */
	private static final Pattern ALL_CHINESE = Pattern.compile("^[\\u4e00-\\u9fa5]+$");
	private static final Pattern ALL_NUMBER = Pattern.compile("^[0-9]+$");
	private static final Pattern ALL_ENGLISH = Pattern.compile("^[A-Za-z]+$");

	/**
	 * 姓名是否全为中文（为空时不是）
	 */
	public static boolean checkNameAllChinese(String name) {
		return name != null && ALL_CHINESE.matcher(name).matches();
	}

	/**
	 * 是否全为数字
	 */
	public static boolean isAllNumber(String str) {
		return str != null && ALL_NUMBER.matcher(str).matches();
	}

	/**
	 * 是否全为英文字母
	 */
	public static boolean isAllEnglishCharacter(String str) {
		return str != null && ALL_ENGLISH.matcher(str).matches();
	}
}
