// Stand-in for the Tencent XG push SDK: a custom notification style; it only stores its values.
package com.tencent.android.tpush;

import android.net.Uri;

/**
 * Only keeps the values given; nothing here reads them, unlike the XG SDK, which builds the shown
 * notification from them.
 */
public class XGCustomPushNotificationBuilder {

	private Uri sound;
	private int defaults;
	private int flags;
	private int layoutId;
	private int layoutTextId;
	private int layoutTitleId;
	private int layoutIconId;
	private int layoutIconDrawableId;
	private int layoutTimeId;
	private Integer icon;

	public XGCustomPushNotificationBuilder setSound(Uri sound) {
		this.sound = sound;
		return this;
	}

	public XGCustomPushNotificationBuilder setDefaults(int defaults) {
		this.defaults = defaults;
		return this;
	}

	public XGCustomPushNotificationBuilder setFlags(int flags) {
		this.flags = flags;
		return this;
	}

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	public void setLayoutTextId(int layoutTextId) {
		this.layoutTextId = layoutTextId;
	}

	public void setLayoutTitleId(int layoutTitleId) {
		this.layoutTitleId = layoutTitleId;
	}

	public void setLayoutIconId(int layoutIconId) {
		this.layoutIconId = layoutIconId;
	}

	public void setLayoutIconDrawableId(int layoutIconDrawableId) {
		this.layoutIconDrawableId = layoutIconDrawableId;
	}

	public void setLayoutTimeId(int layoutTimeId) {
		this.layoutTimeId = layoutTimeId;
	}

	public void setIcon(Integer icon) {
		this.icon = icon;
	}
}
