/*
 * Fetches the server's version XML and, when its version code is above the installed one, offers
 * to download and install the new APK. Network work in checkUpdate and downloadApk stays off the
 * main thread, while dialogs, progress and the install are posted to the main looper through the
 * shared handler. The instance fields filled by parsing are read later by the dialogs and
 * downloadApk, so checkUpdate must finish parsing first.
 */
package com.zennolio.uestc.commons;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennolio.uestc.activity.R;
import com.zennolio.uestc.config.ConfigManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

/**
 * 版本更新：读取服务器上的版本说明（配置 xmlhost），有新版本时提示下载，下载完成后安装。
 * 版本说明格式：
 * &lt;update&gt;&lt;version&gt;2&lt;/version&gt;&lt;name&gt;..&lt;/name&gt;&lt;url&gt;APK 地址&lt;/url&gt;&lt;description&gt;..&lt;/description&gt;&lt;/update&gt;
 */
public class UpdateManager {

	private Context mContext;
	/**
	 * Bound to the main looper, so any thread can post UI work through it.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/* 服务器上的版本信息 */
	private int version;
	private String name;
	private String url;
	private String description;

	private ProgressBar mProgress;
	private TextView txtProgress;
	private Dialog downloadDialog;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检查更新，在工作线程中调用；有新版本时在主线程弹出提示，版本相同或更旧时不提示
	 * 
	 * @param from 调用处，"main" 为主界面启动时的检查
	 */
	public void checkUpdate(String from) {
		try {
			// The config is loaded from assets on first use, because getXmlUrl below needs it.
			if (ConfigManager.getInstance().getConfig() == null) {
				ConfigManager.getInstance().loader(mContext.getAssets());
			}
			parseVersionXml(ConfigManager.getInstance().getConfig().getXmlUrl());
			int currentVersion = mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0).versionCode;
			// Server version 5 with installed versionCode 4 shows the dialog, while 4 and 4 shows
			// nothing; a missing url tag also suppresses it.
			if (version > currentVersion && url != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						showNoticeDialog();
					}
				});
			}
		} catch (Exception e) {
			// Any config, network or parse failure is only logged, and the user sees nothing.
			e.printStackTrace();
		}
	}

	/**
	 * 下载并解析版本说明
	 */
	private void parseVersionXml(String xmlUrl) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(xmlUrl).openConnection();
		// Connecting may take at most 15 s and each read 30 s; a timeout throws up to checkUpdate.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		InputStream in = conn.getInputStream();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// Only start tags are examined and nextText reads their text, so tag order does not
			// matter and a repeated tag keeps its last value.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				String tag = parser.getName();
				if ("version".equals(tag)) {
					// A version that is not numeric throws NumberFormatException, which
					// checkUpdate logs.
					version = Integer.parseInt(parser.nextText().trim());
				} else if ("name".equals(tag)) {
					name = parser.nextText().trim();
				} else if ("url".equals(tag)) {
					url = parser.nextText().trim();
				} else if ("description".equals(tag)) {
					description = parser.nextText().trim();
				}
			}
		} finally {
			in.close();
			conn.disconnect();
		}
	}

	/**
	 * 发现新版本：立即更新 / 稍后更新
	 */
	private void showNoticeDialog() {
		final Dialog noticeDialog = new Dialog(mContext);
		noticeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		noticeDialog.setContentView(R.layout.updateversion);
		TextView txtTsTitle = (TextView) noticeDialog.findViewById(R.id.txtTsTitle);
		txtTsTitle.setText(description == null ? "" : description);
		Button ljupdatebtn = (Button) noticeDialog.findViewById(R.id.ljupdatebtn);
		Button shupdatebtn = (Button) noticeDialog.findViewById(R.id.shupdatebtn);
		ljupdatebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeDialog.dismiss();
				showDownloadDialog();
			}
		});
		shupdatebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeDialog.dismiss();
			}
		});
		noticeDialog.show();
	}

	/**
	 * 下载进度窗口，并开始下载
	 */
	private void showDownloadDialog() {
		downloadDialog = new Dialog(mContext);
		downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		downloadDialog.setContentView(R.layout.updateversioning);
		// Not cancelable, so back cannot close it while the download runs.
		downloadDialog.setCancelable(false);
		mProgress = (ProgressBar) downloadDialog.findViewById(R.id.update_progress);
		txtProgress = (TextView) downloadDialog.findViewById(R.id.txtProgress);
		downloadDialog.show();
		// downloadApk runs on the pool; result runs on the main looper, closes the dialog and
		// installs only when a file came back.
		new ThreadHelper(handler).dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				return downloadApk();
			}

			@Override
			public void result(Object obj) {
				downloadDialog.dismiss();
				if (obj != null) {
					installApk((File) obj);
				}
			}
		});
	}

	/**
	 * 下载 APK 到配置的 sdcard 目录（不能写时用应用的外部文件目录），返回文件，失败时为 null
	 */
	private File downloadApk() {
		try {
			String sdcard = ConfigManager.getInstance().getConfig().getSdcard();
			File dir = sdcard == null ? null : new File(sdcard);
			// Falls back when the configured path is unset, cannot be made a directory or is not
			// writable; getExternalFilesDir returns null without external storage, so internal
			// files are the last choice.
			if (dir == null || !(dir.isDirectory() || dir.mkdirs()) || !dir.canWrite()) {
				dir = mContext.getExternalFilesDir(null);
			}
			if (dir == null) {
				dir = mContext.getFilesDir();
			}
			// A missing or empty name gives update.apk.
			File apkFile = new File(dir, (name == null || name.length() == 0 ? "update" : name) + ".apk");
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// The length is -1 when the server sends none, and then no progress is posted.
			final int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(apkFile);
			byte[] buffer = new byte[4096];
			int count = 0;
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
				count += n;
				if (length > 0) {
					// Long math avoids overflow on large files: 2,500,000 of 10,000,000 bytes
					// gives 25.
					final int progress = (int) (count * 100L / length);
					handler.post(new Runnable() {
						@Override
						public void run() {
							mProgress.setProgress(progress);
							txtProgress.setText(progress + "%");
						}
					});
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			return apkFile;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 打开安装界面
	 */
	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Starting an activity from a context that may not be an activity requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
