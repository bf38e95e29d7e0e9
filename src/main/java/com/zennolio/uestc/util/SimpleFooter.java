/*
 * Behaves exactly like SimpleHeader and is distinct only as a type.
 */
package com.zennolio.uestc.util;

import android.content.Context;

/**
 * ZrcListView 的加载更多尾：与 SimpleHeader 同样是一个圆点加一行文字，加载时显示。
 */
public class SimpleFooter extends SimpleHeader {

	public SimpleFooter(Context context) {
		super(context);
	}
}
