/*
 * Codes repeat across groups: NOTICE_SYSTEM and WAIMAI are both 1, so context decides.
 */
package com.zennolio.uestc.config;

public class TypeConstants {

	public static final int NOTICE_SYSTEM = 1; // 系统公告

	public static final int NOTICE_SCHOOL = 2; // 校内看点

	public static final int WAIMAI = 1; // 外卖

	public static final int YUDING = 2; // 预订

}
