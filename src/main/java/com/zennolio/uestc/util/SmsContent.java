/*
 * Watches for content changes and, on each one, reads the body of the newest inbox SMS, takes the
 * first standalone run of four to eight digits and writes it into the given EditText. Register it
 * on the SMS inbox with a ContentResolver; the Handler passed in decides which thread runs
 * onChange.
 */
package com.zennolio.uestc.util;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信观察者：收到新短信时读出最新一条收件箱短信中的验证码，填入输入框
 */
public class SmsContent extends ContentObserver {

	/** 短信中独立的 4 到 8 位数字即为验证码 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");

	private Activity activity;
	private EditText verifyText;

	public SmsContent(Handler handler, Activity activity, EditText verifyText) {
		super(handler);
		this.activity = activity;
		this.verifyText = verifyText;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			// 没有读短信权限时抛出 SecurityException，这里不做处理
			cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "body" }, null, null, "date desc");
			// Only the first row is read, because the query sorts by date descending. An empty
			// inbox or a null cursor leaves the field unchanged.
			if (cursor != null && cursor.moveToFirst()) {
				String body = cursor.getString(cursor.getColumnIndex("body"));
				// The lookarounds reject runs of digits that are too long or too short. In a body
				// with 123456 and "10 minutes", 10 is too short and 123456 is taken. A nine-digit
				// run matches nowhere, since every 4–8 digit slice of it touches another digit.
				Matcher matcher = CODE.matcher(body == null ? "" : body);
				if (matcher.find()) {
					verifyText.setText(matcher.group());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
