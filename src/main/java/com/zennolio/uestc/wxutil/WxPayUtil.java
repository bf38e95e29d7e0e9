/*
 * Builds a signed unified-order request for WeChat Pay, and later a signed PayReq sent through
 * IWXAPI. Both steps collect their parameters in a TreeMap, so keys come out in ascending order as
 * genSign requires, and sign them with MD5 over key=value pairs plus the API key. The response to
 * the getXML request supplies the prepay id passed to wxpay. Each call draws a fresh nonce, so two
 * getXML calls give different signatures.
 */
package com.zennolio.uestc.wxutil;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * 微信支付：拼装统一下单请求 XML，拿到 prepay_id 后调起微信支付
 */
public class WxPayUtil {

	/** 微信开放平台应用 ID：本项目没有商户账号，留空 */
	public static final String APP_ID = "";
	/** 微信支付商户号：留空 */
	public static final String MCH_ID = "";
	/** 商户 API 密钥：留空 */
	public static final String API_KEY = "";

	private IWXAPI msgApi;
	private String outTradeNo;
	private String notifyUrl;
	private String totalFee;
	private String body;

	/**
	 * @param msgApi 微信接口
	 * @param outTradeNo 商户订单号
	 * @param notifyUrl 支付结果通知地址
	 * @param totalFee 金额（分）
	 * @param body 商品描述
	 */
	public WxPayUtil(IWXAPI msgApi, String outTradeNo, String notifyUrl, String totalFee, String body,
			Context context) {
		this.msgApi = msgApi;
		this.outTradeNo = outTradeNo;
		this.notifyUrl = notifyUrl;
		this.totalFee = totalFee;
		this.body = body;
	}

	/**
	 * 统一下单请求 XML（含签名）
	 */
	public String getXML() {
		// TreeMap keeps the keys sorted, so both the sign string and the XML element order are
		// alphabetical. sign is added after signing, so it is not part of its own input.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("appid", APP_ID);
		params.put("mch_id", MCH_ID);
		params.put("nonce_str", genNonceStr());
		params.put("body", body);
		params.put("out_trade_no", outTradeNo);
		params.put("total_fee", totalFee);
		params.put("spbill_create_ip", getLocalIp());
		params.put("notify_url", notifyUrl);
		params.put("trade_type", "APP");
		params.put("sign", genSign(params));

		StringBuilder xml = new StringBuilder("<xml>");
		// Example: a body of A&B becomes <body>A&amp;B</body>, and a null value becomes an empty
		// element.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			xml.append("<").append(entry.getKey()).append(">")
					.append(escape(entry.getValue()))
					.append("</").append(entry.getKey()).append(">");
		}
		xml.append("</xml>");
		return xml.toString();
	}

	/**
	 * 用统一下单返回的 prepay_id 调起微信支付
	 */
	public void wxpay(String prepayId) {
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = MCH_ID;
		req.prepayId = prepayId;
		// The six lower-case keys below form the payment signature. Several differ from the order
		// request's names: noncestr, partnerid, prepayid.
		req.packageValue = "Sign=WXPay";
		req.nonceStr = genNonceStr();
		// Whole seconds since the epoch, as a decimal string.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

		Map<String, String> signParams = new TreeMap<String, String>();
		signParams.put("appid", req.appId);
		signParams.put("noncestr", req.nonceStr);
		signParams.put("package", req.packageValue);
		signParams.put("partnerid", req.partnerId);
		signParams.put("prepayid", req.prepayId);
		signParams.put("timestamp", req.timeStamp);
		req.sign = genSign(signParams);

		// registerApp runs before every sendReq, with the same app id the request carries.
		msgApi.registerApp(APP_ID);
		msgApi.sendReq(req);
	}

	/**
	 * 签名：非空参数按键名排序拼成 key=value&...，再加 key=API密钥，取 MD5 大写
	 */
	private String genSign(Map<String, String> sortedParams) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
			// Null and empty values are left out of the sign string, but getXML still writes them
			// as empty elements.
			if (entry.getValue() != null && entry.getValue().length() > 0) {
				sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
			}
		}
		sb.append("key=").append(API_KEY);
		// Example: a=1, b=2 and an empty c give a=1&b=2&key= followed by the API key. The
		// lower-case MD5 hex of that string is then upper-cased.
		return md5(sb.toString()).toUpperCase();
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// Masking with 0xff turns the signed byte into 0–255, so %02x always gives two
				// digits; byte -1 becomes ff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// The Java platform must provide both MD5 and UTF-8, so the checked exceptions are
			// wrapped instead of declared.
			throw new RuntimeException(e);
		}
	}

	private static String genNonceStr() {
		Random random = new Random();
		// The nonce is the MD5 hex of a random long joined with the current nanoTime, 32
		// lower-case hex characters.
		return md5(String.valueOf(random.nextLong()) + System.nanoTime());
	}

	/**
	 * 本机 IPv4 地址，取不到时为 127.0.0.1
	 */
	private static String getLocalIp() {
		try {
			// Returns the first non-loopback IPv4 address in interface order and skips IPv6
			// addresses. Any failure falls through to the loopback value.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "127.0.0.1";
	}

	/**
	 * Escapes only &, < and > for element text. & is replaced first, so the entities added
	 * afterwards are not escaped again.
	 */
	private static String escape(String value) {
		return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
