/*
 * Key strings for Intent extras; sender and receiver must use the same constant.
 */
package com.zennolio.uestc.config;

/**
 * Intent传递数据所用的键
 */
public class Extra {

	public static final String EXTRA_NOTICE = "extra_notice";

	public static final String EXTRA_RESTAURANT = "extra_restaurant";

	public static final String EXTRA_MERCHANTIDS = "extra_merchantids";
}
