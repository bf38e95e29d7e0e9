/*
 * Two int constants shared by other code, inlined into callers at compile time.
 */
package com.zennolio.uestc.config;

public class Constants {
	public static final int LIMIT = 20;

	public static final int FUNC_SIZE = 8;

}
