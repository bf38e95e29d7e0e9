// Stand-in for the Tencent XG push SDK: an arrived notification; doNotify shows it in the status bar.
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class XGNotifaction {

	private static final String CHANNEL_ID = "xg_push";

	private final Context context;
	private final int id;
	private final String title;
	private final String content;
	private final String customContent;

	public XGNotifaction(Context context, int id, String title, String content, String customContent) {
		this.context = context.getApplicationContext();
		this.id = id;
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCustomContent() {
		return customContent;
	}

	/** Shows the notification; a click opens the app's launcher activity with the title on its Intent. */
	public void doNotify() {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent click = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		click.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		click.putExtra(XGPushManager.EXTRA_CLICKED_TITLE, title);
		PendingIntent pending = PendingIntent.getActivity(context, id, click,
				PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(context.getApplicationInfo().icon).setContentTitle(title).setContentText(content)
				.setContentIntent(pending).setAutoCancel(true);
		manager.notify(id, builder.getNotification());
	}

	@Override
	public String toString() {
		return "XGNotifaction [id=" + id + ", title=" + title + ", content=" + content + ", customContent=" + customContent + "]";
	}
}
