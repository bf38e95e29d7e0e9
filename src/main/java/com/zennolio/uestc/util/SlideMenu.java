package com.zennolio.uestc.util;

/** New_MainActivity 中一个未使用字段的类型，没有成员。 */
public class SlideMenu {
}
