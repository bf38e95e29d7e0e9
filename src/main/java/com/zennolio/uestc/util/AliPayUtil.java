/*
 * Builds the order string for the mobile payment SDK from five values fixed at construction.
 * getPayInfo joins them with constant service fields as key="value" pairs separated by &.
 */
package com.zennolio.uestc.util;

/**
 * 支付宝订单信息拼装
 */
public class AliPayUtil {

	/** 商户 PID：本项目没有商户账号，留空 */
	public static final String PARTNER = "";
	/** 收款支付宝账号：本项目没有商户账号，留空 */
	public static final String SELLER = "";

	private String subject;
	private String body;
	private String price;
	private String notifyUrl;
	private String outTradeNo;

	/**
	 * @param subject 商品名称
	 * @param body 商品描述
	 * @param price 金额（元）
	 * @param notifyUrl 服务器异步通知地址
	 * @param outTradeNo 商户订单号
	 */
	public AliPayUtil(String subject, String body, String price, String notifyUrl, String outTradeNo) {
		this.subject = subject;
		this.body = body;
		this.price = price;
		this.notifyUrl = notifyUrl;
		this.outTradeNo = outTradeNo;
	}

	/**
	 * 交给 PayTask.pay 的订单信息。没有商户私钥，所以不带签名
	 */
	public String getPayInfo() {
		// Values are appended exactly as given, with no encoding; for example, subject Water and
		// price 0.01 give subject="Water" and total_fee="0.01".
		StringBuilder orderInfo = new StringBuilder();
		orderInfo.append("partner=\"").append(PARTNER).append("\"");
		orderInfo.append("&seller_id=\"").append(SELLER).append("\"");
		orderInfo.append("&out_trade_no=\"").append(outTradeNo).append("\"");
		orderInfo.append("&subject=\"").append(subject).append("\"");
		orderInfo.append("&body=\"").append(body).append("\"");
		orderInfo.append("&total_fee=\"").append(price).append("\"");
		orderInfo.append("&notify_url=\"").append(notifyUrl).append("\"");
		orderInfo.append("&service=\"mobile.securitypay.pay\"");
		orderInfo.append("&payment_type=\"1\"");
		orderInfo.append("&_input_charset=\"utf-8\"");
		// it_b_pay=30m sets a thirty-minute time limit for paying; service, payment_type and
		// charset are the same for every order.
		orderInfo.append("&it_b_pay=\"30m\"");
		return orderInfo.toString();
	}
}
