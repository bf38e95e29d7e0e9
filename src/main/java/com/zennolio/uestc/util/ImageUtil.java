/*
 * Prefixes the configured webHost and loads the config from assets on first use; path is appended
 * as given, so a null path gives the host followed by "null".
 */
package com.zennolio.uestc.util;

import android.content.Context;

import com.zennolio.uestc.config.ConfigManager;

/**
 * 图片地址工具
 */
public class ImageUtil {

	/**
	 * 服务器图片的完整地址：配置的 webhost 加上图片路径
	 */
	public static String getImageUrl(Context context, String path) {
		if (ConfigManager.getInstance().getConfig() == null) {
			ConfigManager.getInstance().loader(context.getAssets());
		}
		return ConfigManager.getInstance().getConfig().getWebHost() + path;
	}
}
