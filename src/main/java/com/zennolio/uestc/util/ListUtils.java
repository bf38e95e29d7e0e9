/*
 * Gives a list's size with null counted as 0, so callers need no null check.
 */
package com.zennolio.uestc.util;

import java.util.List;

/**
 * List 工具
 */
public class ListUtils {

	/**
	 * 列表长度，列表为 null 时返回 0
	 */
	public static <V> int getSize(List<V> sourceList) {
		return sourceList == null ? 0 : sourceList.size();
	}
}
