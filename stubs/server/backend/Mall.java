// Backend stand-in, water delivery and the mall: goods, cart checkout, addresses, paying, mall orders.
// Goods are the "goods" rows with mark 0 (state 1 = on sale) of the "merchants" rows with "_kind" "mall".
// Table "mallAddresses": BizMallreceiveaddress rows (state 2 = the user's default). Table "mallOrders":
// BizWaterOder rows (one a cart line; the lines of one checkout share "outtradeno") plus the server's own
// "_userid", "_categoryid" and, once a coupon is used, "_couponid" and "_coupon" (its money).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Mall {
	/** Order states the list filter "0" (not finished) stands for; "1" is FoodOrders.FINISHED. */
	private static final List<Integer> UNFINISHED = Arrays.asList(0, 1, 2);
	private static final List<String> MALL_COUPONS = Arrays.asList("shangchengyouhuiquan", "xianxiashangchengyouhuiquan");

	static void install(Backend b) {
		b.on("water/selectWaterGoodsByPage", call -> {
			JsonObject query = call.json("json");
			List<String> merchants = new ArrayList<>();
			for (String key : new String[] {"merchantid", "merchantids"}) {
				if (has(query, key)) {
					merchants.addAll(Arrays.asList(query.get(key).getAsString().split(",")));
				}
			}
			List<JsonObject> goods = new ArrayList<>();
			for (JsonObject merchant : b.where("merchants", "_kind", "mall")) {
				if ((merchants.isEmpty() || merchants.contains(merchant.get("id").getAsString()))
						&& (!has(query, "schoolId") || text(merchant, "schoolid").equals(text(query, "schoolId")))) {
					for (JsonObject g : b.where("goods", "merchantid", merchant.get("id").getAsLong())) {
						if (g.get("mark").getAsInt() == 0 && g.get("state").getAsInt() == 1
								&& (!has(query, "categoryid") || text(g, "categoryid").equals(text(query, "categoryid")))) {
							goods.add(g);
						}
					}
				}
			}
			goods.sort(Comparator.comparingLong((JsonObject g) -> g.get("id").getAsLong()));
			for (String order : new String[] {"salesnum", "averageevaluation"}) {
				if ("1".equals(text(query, order))) {
					goods.sort(Comparator.comparingInt((JsonObject g) -> g.get(order).getAsInt()).reversed());
				}
			}
			return Backend.ok(Backend.opened(Backend.pageOf(goods, query.get("page").getAsInt(), query.get("limit").getAsInt())));
		});
		b.on("water/selectMallList", call -> {
			JsonObject query = call.json("json");
			List<JsonObject> merchants = new ArrayList<>();
			for (JsonObject merchant : b.where("merchants", "_kind", "mall")) {
				if (text(merchant, "schoolid").equals(text(query, "schoolId"))) {
					merchants.add(withSales(b, Backend.open(merchant)));
				}
			}
			return Backend.ok(Backend.pageOf(merchants, query.get("page").getAsInt(), query.get("limit").getAsInt()));
		});
		b.on("water/selectGoodsWaterEvaluationByPage", call -> {
			JsonObject query = call.json("json");
			List<JsonObject> rows = b.where("evaluations", "goodsid", query.get("id").getAsString());
			rows.sort(Comparator.comparing((JsonObject r) -> r.get("evaluationTime").getAsString()).reversed());
			return Backend.ok(Backend.opened(Backend.pageOf(rows, query.get("page").getAsInt(), query.get("limit").getAsInt())));
		});
		b.on("index/getWaterOrderInfo", call -> Backend.ok(b.table("waterOrderInfo").get(0).get("text").getAsString()));

		b.on("water/mallreceiveAddressList", call -> Backend.ok(b.where("mallAddresses", "userid", call.param("userid"))));
		b.on("water/addMallreceiveAddress", call -> saveAddress(b, call.json("json"), false));
		b.on("water/updateMallreceiveAddress", call -> saveAddress(b, call.json("json"), true));
		b.on("water/updateMallreceiveAddressDefault", call -> {
			JsonObject query = call.json("json");
			JsonObject address = b.find("mallAddresses", "id", query.get("id").getAsLong());
			if (address == null || !text(address, "userid").equals(text(query, "userid"))) {
				return Backend.fail("地址不存在");
			}
			makeDefault(b, address);
			return Backend.answer(1, "设置成功", null, null);
		});
		b.on("water/deleteMallreceiveAddress", call -> {
			JsonObject address = b.find("mallAddresses", "id", call.param("id"));
			if (address == null) {
				return Backend.fail("地址不存在");
			}
			b.delete("mallAddresses", address);
			return Backend.answer(1, "删除成功", null, null);
		});

		b.on("water/submitMallOrder", call -> submitOrder(b, JsonParser.parseString(call.param("json")).getAsJsonArray()));
		b.on("water/selectMallOrderByUserId", call -> {
			JsonObject query = call.json("json");
			String state = text(query, "state");
			List<JsonObject> orders = new ArrayList<>();
			for (JsonObject order : b.where("mallOrders", "_userid", text(query, "userid"))) {
				int s = order.get("state").getAsInt();
				if (("0".equals(state) ? UNFINISHED.contains(s) : "1".equals(state) ? FoodOrders.FINISHED.contains(s) : String.valueOf(s).equals(state))
						&& (!has(query, "categoryid") || text(order, "_categoryid").equals(text(query, "categoryid")))) {
					orders.add(order);
				}
			}
			orders.sort(Comparator.comparingLong((JsonObject o) -> o.get("id").getAsLong()).reversed());
			int limit = query.get("limit").getAsInt();
			return Backend.page(orders, query.get("page").getAsInt(), limit);
		});
		b.on("water/cancelMallGoodsOrder", call -> {
			JsonObject query = call.json("json");
			JsonObject order = b.find("mallOrders", "id", query.get("id").getAsLong());
			if (order == null || !text(order, "_userid").equals(text(query, "userid"))) {
				return Backend.fail("订单不存在");
			}
			if (order.get("state").getAsInt() != 1) {
				return Backend.fail("订单已在配送，不能取消");
			}
			if (order.get("paystate").getAsInt() == 0) {
				order.addProperty("state", -2);
				return Backend.answer(1, "订单已取消", "-2", null);
			}
			order.addProperty("state", 0);
			return Backend.answer(1, "退单申请已提交，请等待商家处理", "0", null);
		});
		b.on("water/submitMallEvaluation", call -> {
			JsonObject sent = call.json("json");
			JsonObject order = b.find("mallOrders", "id", sent.get("id").getAsLong());
			if (order == null || !text(order, "outtradeno").equals(text(sent, "outtradeno"))) {
				return Backend.fail("订单不存在");
			}
			if (order.get("state").getAsInt() != 3) {
				return Backend.fail("该订单不能评价");
			}
			int quality = sent.get("goodsquality").getAsInt();
			int speed = sent.get("deliveryspeed").getAsInt();
			order.addProperty("state", 4);
			order.addProperty("goodsquality", quality);
			order.addProperty("deliveryspeed", speed);
			order.add("evaluation", sent.get("evaluation"));
			JsonObject evaluation = new JsonObject();
			evaluation.add("goodsid", order.get("goodsid"));
			evaluation.add("userName", b.find("users", "id", text(order, "_userid")).get("nickname"));
			evaluation.addProperty("evaluationTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			evaluation.addProperty("averageScore", Math.round((quality + speed) / 2f));
			b.table("evaluations");
			b.db.getAsJsonArray("evaluations").add(evaluation);
			return Backend.answer(1, "评价成功", null, null);
		});

		b.on("water/orderUseCoupon", call -> {
			JsonObject query = call.json("json");
			List<JsonObject> orders = b.where("mallOrders", "outtradeno", text(query, "outtradeno"));
			JsonObject coupon = b.find("coupons", "id", query.get("usercouponid").getAsLong());
			if (orders.isEmpty() || coupon == null || !text(coupon, "userid").equals(text(orders.get(0), "_userid"))) {
				return Backend.fail("订单或优惠券不存在");
			}
			if (orders.get(0).get("paystate").getAsInt() != 0 || orders.get(0).has("_couponid")) {
				return Backend.fail("该订单不能再用优惠券");
			}
			if (coupon.get("state").getAsInt() != 1 || !"2".equals(text(coupon, "tableType")) || !MALL_COUPONS.contains(text(coupon, "couponType"))) {
				return Backend.fail("优惠券不可用");
			}
			coupon.addProperty("state", 2);
			for (JsonObject order : orders) {
				order.add("_couponid", coupon.get("id"));
				order.add("_coupon", coupon.get("couponMoney"));
			}
			return Backend.ok(due(orders).toPlainString());
		});
		b.on("water/payWaterByCouponId", call -> {
			List<JsonObject> orders = b.where("mallOrders", "outtradeno", call.param("outtradeno"));
			if (orders.isEmpty() || orders.get(0).get("paystate").getAsInt() != 0) {
				return Backend.fail("订单不存在或已支付");
			}
			if (!orders.get(0).has("_coupon") || due(orders).signum() > 0) {
				return Backend.fail("优惠券不足以抵扣订单金额");
			}
			for (JsonObject order : orders) {
				order.addProperty("paystate", 1);
				order.addProperty("paytype", "优惠券抵扣");
			}
			return Backend.answer(1, "抵扣成功", null, null);
		});
		b.on("tenpay/getPrePayId", call -> {
			JsonObject xml = new JsonObject();
			Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(call.param("xml"));
			while (m.find()) {
				xml.addProperty(m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
			}
			String outTradeNo = text(xml, "out_trade_no");
			List<JsonObject> orders = b.where("mallOrders", "outtradeno", outTradeNo.substring(0, Math.max(0, outTradeNo.lastIndexOf('_'))));
			if (orders.isEmpty() || orders.get(0).get("paystate").getAsInt() != 0) {
				return Backend.fail("订单不存在或已支付");
			}
			if (!"APP".equals(text(xml, "trade_type")) || !String.valueOf(due(orders).movePointRight(2).intValue()).equals(text(xml, "total_fee"))) {
				return Backend.fail("支付金额不符");
			}
			return Backend.ok("wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + Long.toHexString(new Random().nextLong() & Long.MAX_VALUE));
		});
	}

	/** Adds or (edit) changes one of the user's addresses; the saved one becomes the default. */
	private static String saveAddress(Backend b, JsonObject sent, boolean edit) throws Exception {
		if (b.find("users", "id", text(sent, "userid")) == null || !text(sent, "receivetel").matches("\\d{11}")
				|| text(sent, "receiveuser").trim().isEmpty() || text(sent, "receiveaddress").trim().isEmpty()) {
			return Backend.fail("收货信息不完整");
		}
		JsonObject address = edit ? b.find("mallAddresses", "id", text(sent, "id")) : new JsonObject();
		if (address == null || edit && !text(address, "userid").equals(text(sent, "userid"))) {
			return Backend.fail("地址不存在");
		}
		for (String field : new String[] {"userid", "receiveuser", "receivetel", "receiveaddress"}) {
			address.add(field, sent.get(field));
		}
		if (!edit) {
			b.insert("mallAddresses", address);
		}
		makeDefault(b, address);
		return Backend.ok(address);
	}

	private static void makeDefault(Backend b, JsonObject address) {
		for (JsonObject other : b.where("mallAddresses", "userid", text(address, "userid"))) {
			other.addProperty("state", 0);
		}
		address.addProperty("state", 2);
	}

	/** Stores one order a cart line, all with one out-trade-no; state 2 names the goods no longer on sale. */
	private static String submitOrder(Backend b, JsonArray lines) throws Exception {
		List<Long> offSale = new ArrayList<>();
		List<String> names = new ArrayList<>();
		for (JsonElement e : lines) {
			JsonObject line = e.getAsJsonObject();
			JsonObject goods = b.find("goods", "id", line.get("goodsid").getAsLong());
			if (goods == null || goods.get("mark").getAsInt() != 0 || goods.get("state").getAsInt() != 1) {
				offSale.add(line.get("goodsid").getAsLong());
				names.add(goods == null ? "商品" : goods.get("goodsname").getAsString());
			}
		}
		if (!offSale.isEmpty()) {
			return Backend.answer(2, String.join("、", names) + "已下架", offSale, null);
		}
		JsonObject first = lines.get(0).getAsJsonObject();
		JsonObject address = b.find("mallAddresses", "id", first.get("addressid").getAsLong());
		if (address == null || !text(address, "userid").equals(text(first, "userid"))) {
			return Backend.fail("收货地址不存在");
		}
		Date now = new Date();
		String outTradeNo = "SC" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(now);
		for (JsonElement e : lines) {
			JsonObject line = e.getAsJsonObject();
			JsonObject goods = b.find("goods", "id", line.get("goodsid").getAsLong());
			JsonObject order = new JsonObject();
			order.addProperty("outtradeno", outTradeNo);
			order.add("addressid", address.get("id"));
			order.add("goodsid", goods.get("id"));
			order.add("goodsnumber", line.get("goodsnumber"));
			order.addProperty("totalprice", goods.get("price").getAsBigDecimal().multiply(new BigDecimal(line.get("goodsnumber").getAsInt())));
			order.add("orderdescription", line.get("orderdescription"));
			order.addProperty("state", 1);
			order.addProperty("paystate", 0);
			order.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
			order.add("goodsName", goods.get("goodsname"));
			order.add("goodsPrice", goods.get("price"));
			order.add("thumbnail", goods.get("thumbnail"));
			for (String field : new String[] {"receiveuser", "receivetel", "receiveaddress"}) {
				order.add(field, address.get(field));
			}
			order.add("_userid", first.get("userid"));
			order.add("_categoryid", goods.get("categoryid"));
			b.insert("mallOrders", order);
			order.addProperty("ordercode", "SC" + new SimpleDateFormat("yyyyMMdd").format(now) + String.format("%04d", order.get("id").getAsLong()));
		}
		return Backend.ok(outTradeNo);
	}

	/** A merchant with the figures of its goods that the list shows: best seller, total sales, best rated. */
	private static JsonObject withSales(Backend b, JsonObject merchant) {
		List<JsonObject> goods = b.where("goods", "merchantid", merchant.get("id").getAsLong());
		int sales = 0;
		for (JsonObject g : goods) {
			sales += g.get("salesnum").getAsInt();
		}
		merchant.addProperty("salesCount", sales);
		if (!goods.isEmpty()) {
			merchant.add("salesMax", goods.stream().max(Comparator.comparingInt(g -> g.get("salesnum").getAsInt())).get().get("goodsname"));
			merchant.add("evaluateAvgMax", goods.stream().max(Comparator.comparingInt(g -> g.get("averageevaluation").getAsInt())).get().get("goodsname"));
		}
		return merchant;
	}

	/** What is left to pay for the orders of one out-trade-no: their total less the coupon used, not below 0. */
	private static BigDecimal due(List<JsonObject> orders) {
		BigDecimal total = BigDecimal.ZERO;
		for (JsonObject order : orders) {
			total = total.add(order.get("totalprice").getAsBigDecimal());
		}
		if (orders.get(0).has("_coupon")) {
			total = total.subtract(orders.get(0).get("_coupon").getAsBigDecimal());
		}
		return total.max(BigDecimal.ZERO);
	}

	private static boolean has(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() && !o.get(key).getAsString().isEmpty();
	}

	private static String text(JsonObject o, String key) {
		return has(o, key) ? o.get(key).getAsString() : "";
	}
}
