// Backend stand-in, food ordering: restaurants, menus, checkout, send addresses, coupons, paying.
// Tables: "merchants" (rows with "_kind":"food"), "goods" (mark 1), "evaluations", "schoolAreas" {id, schoolid, areaname},
// "areas" {id, schoolareaid, areaname}, "builds" {id, areaid, areaname, buildnum (floors)}, "sendAddresses"
// (BizSendAddress with userid), "foodInfo" {key, text}, "coupons" (CouponVo with userid; tableType "1" offered,
// "3" offered against a code, "2" claimed; "_from" = the coupon an activity's copy was made of), "invites"
// {suserid, ruserphoneno, createDate} and "orders" (in the shape FoodOrders describes).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Food {
	/** Goods and reviews a page; the app sends no limit for them. */
	static final int PAGE = 10;
	/** Friends a user may invite. */
	static final int INVITES = 5;
	private static final String[] MEALS = {"Noon", "Afternoon", "Night"};
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final String[] ADDRESS_FIELDS = {"contacter", "contactphone", "address", "schoolareaId", "schoolareaName", "areaid",
			"areaname", "buildid", "buildname", "floorid", "floornum"};

	static void install(Backend b) {
		// ---- restaurants and menus ----
		b.on("selectRestaurantList", call -> {
			JsonObject q = call.json("json");
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject m : b.where("merchants", "schoolid", q.get("schoolId").getAsString())) {
				if ("food".equals(text(m, "_kind"))) {
					List<JsonObject> goods = goodsOf(b, m.get("id").getAsString());
					int sales = 0;
					for (JsonObject g : goods) {
						sales += g.get("salesnum").getAsInt();
					}
					JsonObject r = Backend.open(m);
					r.addProperty("salesCount", sales);
					r.addProperty("salesMax", goods.isEmpty() ? "" : ranked(goods, "salesnum").get(0).get("goodsname").getAsString());
					r.addProperty("evaluateAvgMax", goods.isEmpty() ? "" : ranked(goods, "averageevaluation").get(0).get("goodsname").getAsString());
					rows.add(r);
				}
			}
			int limit = q.get("limit").getAsInt();
			return Backend.page(rows, q.get("page").getAsInt(), limit);
		});
		b.on("selectSendOrderTypeContainCashPayMent", call -> {
			Map<Integer, String> categories = new TreeMap<>();
			for (JsonObject g : goodsOf(b, call.param("merchantid"))) {
				categories.putIfAbsent(g.get("categoryid").getAsInt(), g.get("categoryname").getAsString());
			}
			List<JsonObject> types = new ArrayList<>();
			for (Map.Entry<Integer, String> c : categories.entrySet()) {
				JsonObject type = new JsonObject();
				type.addProperty("id", c.getKey());
				type.addProperty("parentname", c.getValue());
				types.add(type);
			}
			return Backend.ok(types);
		});
		b.on("selectMobileSendMostGoods", call -> {
			JsonObject q = call.json("json");
			return goodsPage(ranked(goodsOf(b, q.get("merchantid").getAsString()), "salesnum"), q.get("page").getAsInt());
		});
		b.on("selectMobileSendBestGoods", call -> {
			JsonObject q = call.json("json");
			return goodsPage(ranked(goodsOf(b, q.get("merchantid").getAsString()), "averageevaluation"), q.get("page").getAsInt());
		});
		b.on("selectGoodsByCategoryAndMerchant", call -> {
			JsonObject q = call.json("json");
			List<JsonObject> goods = new ArrayList<>();
			for (JsonObject g : goodsOf(b, q.get("merchantid").getAsString())) {
				if (g.get("categoryid").getAsString().equals(q.get("categoryid").getAsString())) {
					goods.add(g);
				}
			}
			return goodsPage(goods, q.get("page").getAsInt());
		});
		b.on("getSendOrderEvaluation", call -> {
			JsonObject q = call.json("json");
			List<JsonObject> rows = b.where("evaluations", "goodsid", q.get("id").getAsString());
			rows.sort(Comparator.comparing((JsonObject e) -> e.get("evaluationTime").getAsString()).reversed());
			return Backend.ok(Backend.opened(Backend.pageOf(rows, q.get("page").getAsInt(), PAGE)));
		});

		// ---- checkout ----
		b.on("index/getSendOrderTimeInfo", call -> Backend.ok(b.find("foodInfo", "key", "sendOrderTime").get("text").getAsString()));
		b.on("index/getCashPaymentInfo", call -> Backend.ok(b.find("foodInfo", "key", "cashPayment").get("text").getAsString()));
		b.on("firstPaySendCouponByUserId", call -> b.where("orders", "_userid", call.param("userId")).isEmpty() ? Backend.ok("1")
				: Backend.fail("不是首单"));
		b.on("querySendOrderTimeList", call -> {
			List<String> times = null;
			for (JsonElement id : call.json("json").getAsJsonArray("ids")) {
				JsonObject goods = b.find("goods", "id", id.getAsJsonObject().get("id").getAsString());
				if (goods != null) {
					List<String> windows = deliveryWindows(b.find("merchants", "id", goods.get("merchantid").getAsString()));
					if (times == null) {
						times = windows;
					} else {
						times.retainAll(windows);
					}
				}
			}
			return Backend.ok(times == null ? new ArrayList<String>() : times);
		});
		b.on("queryReserveListTime", call -> {
			JsonObject merchant = b.find("merchants", "id", call.param("merchantId"));
			List<String> times = new ArrayList<>();
			if (merchant != null) {
				for (String window : deliveryWindows(merchant)) {
					times.add("明天 " + window);
				}
			}
			return Backend.ok(times);
		});
		b.on("addSendOrderList", call -> submit(b, call, false));
		b.on("addReserveOrderList", call -> submit(b, call, false));
		b.on("addSendOrderCashPaymentList", call -> submit(b, call, true));

		// ---- send addresses ----
		b.on("selectSendAddressByUser", call -> {
			List<JsonObject> rows = b.where("sendAddresses", "userid", call.param("userId"));
			if ("1".equals(call.param("state"))) {
				rows.removeIf(row -> row.get("defaultaddress").getAsInt() != 1);
				if (rows.isEmpty()) {
					return Backend.answer(1, "没有默认地址", null, null);
				}
			}
			return Backend.ok(Backend.opened(rows));
		});
		b.on("selectSchooAreasBySchoolId", call -> Backend.ok(Backend.opened(b.where("schoolAreas", "schoolid", call.param("schoolId")))));
		b.on("selectAreaBySchoolArea", call -> Backend.ok(Backend.opened(b.where("areas", "schoolareaid", call.param("schoolAreaId")))));
		b.on("selectBuildByArea", call -> Backend.ok(Backend.opened(b.where("builds", "areaid", call.param("areaId")))));
		b.on("addSendAddress", call -> {
			JsonObject q = call.json("json");
			String refused = checkAddress(b, q);
			if (refused != null) {
				return Backend.fail(refused);
			}
			JsonObject address = new JsonObject();
			address.add("userid", q.get("userid"));
			copyAddress(q, address);
			address.addProperty("defaultaddress", 0);
			return Backend.ok(String.valueOf(b.insert("sendAddresses", address).get("id").getAsLong()));
		});
		b.on("modifySendAddress", call -> {
			JsonObject q = call.json("json");
			JsonObject address = ownAddress(b, q);
			String refused = address == null ? "地址不存在" : checkAddress(b, q);
			if (refused != null) {
				return Backend.fail(refused);
			}
			copyAddress(q, address);
			return Backend.ok(address.get("id").getAsString());
		});
		b.on("modifyDefaultSendAddress", call -> {
			JsonObject address = ownAddress(b, call.json("json"));
			if (address == null) {
				return Backend.fail("地址不存在");
			}
			for (JsonObject row : b.where("sendAddresses", "userid", address.get("userid").getAsString())) {
				row.addProperty("defaultaddress", row == address ? 1 : 0);
			}
			return Backend.answer(1, "设置成功", null, null);
		});
		b.on("deleteSendAddress", call -> {
			JsonObject address = b.find("sendAddresses", "id", call.param("id"));
			if (address == null) {
				return Backend.fail("地址不存在");
			}
			b.delete("sendAddresses", address);
			return Backend.answer(1, "删除成功", null, null);
		});

		// ---- paying with a coupon ----
		b.on("coupon/selectUseOrderCoupon", call -> {
			JsonObject q = call.json("json");
			JsonObject order = b.find("orders", "outtradeno", q.get("outtradeno").getAsString());
			JsonObject coupon = b.find("coupons", "id", q.get("usercouponid").getAsString());
			if (order == null) {
				return Backend.fail("订单不存在");
			}
			if ("1".equals(order.get("paymentstatus").getAsString())) {
				return Backend.fail("订单已支付");
			}
			if (order.has("_couponid")) {
				return Backend.fail("该订单已使用过优惠券");
			}
			if (coupon == null || !coupon.get("userid").getAsString().equals(order.get("_userid").getAsString())
					|| !"2".equals(coupon.get("tableType").getAsString())) {
				return Backend.fail("优惠券不存在");
			}
			if (coupon.get("state").getAsInt() != 1) {
				return Backend.fail("优惠券已使用或已过期");
			}
			if (coupon.get("couponType").getAsString().contains("shangcheng")) {
				return Backend.fail("商城优惠券不能用于订餐");
			}
			BigDecimal rest = order.get("totalprice").getAsBigDecimal().subtract(coupon.get("couponMoney").getAsBigDecimal()).max(BigDecimal.ZERO);
			order.addProperty("totalprice", rest);
			order.addProperty("_couponid", coupon.get("id").getAsLong());
			coupon.addProperty("state", 2);
			return Backend.ok(rest.toPlainString());
		});
		b.on("payDinnerByCouponId", call -> {
			JsonObject order = b.find("orders", "outtradeno", call.param("outtradeno"));
			if (order == null) {
				return Backend.fail("订单不存在");
			}
			if ("1".equals(order.get("paymentstatus").getAsString())) {
				return Backend.fail("订单已支付");
			}
			if (!order.has("_couponid") || order.get("totalprice").getAsBigDecimal().signum() > 0) {
				return Backend.fail("优惠券未抵扣全部金额");
			}
			order.addProperty("paymentstatus", "1");
			order.addProperty("payplatform", "优惠券");
			order.addProperty("paytimestr", LocalDateTime.now().format(TIME));
			return Backend.answer(1, "抵扣成功", null, null);
		});

		// ---- coupons ----
		b.on("coupon/selectMycouponByPage", call -> {
			JsonObject q = call.json("json");
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject coupon : b.where("coupons", "userid", q.get("userid").getAsString())) {
				rows.add(shown(coupon));
			}
			int limit = q.get("limit").getAsInt();
			return Backend.page(rows, q.get("page").getAsInt(), limit);
		});
		b.on("coupon/getOneCoupon", call -> {
			JsonObject q = call.json("json");
			String user = q.get("userid").getAsString();
			JsonObject coupon = b.find("coupons", "id", q.get("id").getAsString());
			boolean own = coupon != null && coupon.get("userid").getAsString().equals(user);
			boolean claimed = coupon != null && "2".equals(coupon.get("tableType").getAsString());
			if (coupon == null || !own && !claimed) {
				return Backend.fail("优惠券不存在");
			}
			if (own && !claimed) {
				// offered to this user: claimed in place
				if ("3".equals(coupon.get("tableType").getAsString())) {
					return Backend.fail("请输入券码领取");
				}
				coupon.addProperty("tableType", "2");
				return Backend.ok(shown(coupon));
			}
			// an activity's coupon: each user gets one copy of it
			for (JsonObject held : b.where("coupons", "userid", user)) {
				if (held.has("_from") && held.get("_from").getAsString().equals(coupon.get("id").getAsString())) {
					return Backend.fail("您已领取过该优惠券");
				}
			}
			JsonObject copy = new JsonObject();
			copy.addProperty("userid", Long.parseLong(user));
			for (String field : new String[] {"couponName", "couponMoney", "couponType", "startDate", "endDate"}) {
				copy.add(field, coupon.get(field));
			}
			copy.addProperty("state", 1);
			copy.addProperty("tableType", "2");
			copy.add("_from", coupon.get("id"));
			return Backend.ok(shown(b.insert("coupons", copy)));
		});
		b.on("coupon/getOneLineCoupon", call -> {
			JsonObject q = call.json("json");
			JsonObject coupon = b.find("coupons", "id", q.get("id").getAsString());
			if (coupon == null || !coupon.get("userid").getAsString().equals(q.get("userid").getAsString())
					|| !"3".equals(coupon.get("tableType").getAsString())) {
				return Backend.fail("优惠券不存在");
			}
			if (!coupon.get("couponCode").getAsString().equals(q.get("couponCode").getAsString().trim())) {
				return Backend.fail("券码错误");
			}
			coupon.addProperty("tableType", "2");
			return Backend.ok(shown(coupon));
		});

		// ---- inviting friends ----
		b.on("coupon/getInviteLeftNum", call -> {
			JsonObject user = b.find("users", "phoneno", call.param("phoneNo"));
			return user == null ? Backend.fail("用户不存在") : Backend.ok(String.valueOf(invitesLeft(b, user)));
		});
		b.on("coupon/sendMsgInviteFriend", call -> {
			JsonObject q = call.json("json");
			JsonObject user = b.find("users", "id", q.get("suserid").getAsString());
			String phone = q.get("ruserphoneno").getAsString();
			if (user == null || !user.get("phoneno").getAsString().equals(q.get("suserphoneno").getAsString())) {
				return Backend.fail("用户不存在");
			}
			if (phone.equals(user.get("phoneno").getAsString())) {
				return Backend.fail("不可以邀请自己");
			}
			if (b.find("users", "phoneno", phone) != null) {
				return Backend.fail("该号码已注册");
			}
			if (b.find("invites", "ruserphoneno", phone) != null) {
				return Backend.fail("该号码已被邀请");
			}
			if (invitesLeft(b, user) <= 0) {
				return Backend.fail("邀请次数已用完");
			}
			JsonObject invite = new JsonObject();
			invite.add("suserid", user.get("id"));
			invite.addProperty("ruserphoneno", phone);
			invite.addProperty("createDate", LocalDateTime.now().format(TIME));
			b.insert("invites", invite);
			return Backend.ok(b.base + "uestc.apk");
		});
	}

	/** A merchant's food goods. */
	static List<JsonObject> goodsOf(Backend b, String merchantid) {
		List<JsonObject> goods = new ArrayList<>();
		for (JsonObject g : b.where("goods", "merchantid", merchantid)) {
			if (g.get("mark").getAsInt() == 1) {
				goods.add(g);
			}
		}
		return goods;
	}

	/** The goods, best first by the field (then by sales). */
	static List<JsonObject> ranked(List<JsonObject> goods, String field) {
		List<JsonObject> rows = new ArrayList<>(goods);
		rows.sort(Comparator.comparingInt((JsonObject g) -> g.get(field).getAsInt()).thenComparingInt(g -> g.get("salesnum").getAsInt()).reversed());
		return rows;
	}

	/** One page of goods; past the last page data is null (the lists' end mark). */
	static String goodsPage(List<JsonObject> goods, int page) throws Exception {
		return Backend.pageOf(goods, page, PAGE).isEmpty() ? Backend.fail("没有更多了") : Backend.page(goods, page, PAGE);
	}

	/** The merchant's delivery windows, "11:30-13:00". */
	static List<String> deliveryWindows(JsonObject merchant) {
		List<String> windows = new ArrayList<>();
		for (String meal : MEALS) {
			String start = text(merchant, "delivery" + meal + "StartTime");
			String end = text(merchant, "delivery" + meal + "EndTime");
			if (start != null && end != null) {
				windows.add(start + "-" + end);
			}
		}
		return windows;
	}

	/** Places an order from the cart (sendOrderList: takeout, reserveOrderList: reserve); cash orders count as settled. */
	static String submit(Backend b, Backend.Call call, boolean cash) throws Exception {
		boolean send = call.param("sendOrderList") != null;
		JsonObject q = call.json(send ? "sendOrderList" : "reserveOrderList");
		JsonObject user = b.find("users", "id", q.get("userId").getAsString());
		JsonArray details = q.getAsJsonArray("details");
		if (user == null) {
			return Backend.fail("用户不存在");
		}
		if (details == null || details.size() == 0) {
			return Backend.fail("购物车是空的");
		}
		List<JsonObject> goods = new ArrayList<>();
		JsonArray off = new JsonArray();
		List<String> offNames = new ArrayList<>();
		for (JsonElement line : details) {
			String id = line.getAsJsonObject().get("productid").getAsString();
			JsonObject g = b.find("goods", "id", id);
			if (g == null || g.get("mark").getAsInt() != 1 || g.get("openclosestate").getAsInt() == 0) {
				off.add(Long.parseLong(id));
				offNames.add(g == null ? "商品" : "“" + g.get("goodsname").getAsString() + "”");
			}
			goods.add(g);
		}
		if (off.size() > 0) {
			return Backend.answer(2, String.join("、", offNames) + "已下架", off, null);
		}
		JsonObject address = null;
		if (q.has("addressId") && q.get("addressId").getAsLong() > 0) {
			address = b.find("sendAddresses", "id", q.get("addressId").getAsString());
			if (address != null && !address.get("userid").getAsString().equals(user.get("id").getAsString())) {
				address = null;
			}
		}
		String time = text(q, send ? "specifiedtime" : "reserveTime");
		if (send && address == null) {
			return Backend.fail("请选择送餐地址");
		}
		if (time == null || time.isEmpty()) {
			return Backend.fail("请选择时间");
		}
		JsonArray lines = new JsonArray();
		BigDecimal total = BigDecimal.ZERO;
		int count = 0;
		List<String> names = new ArrayList<>();
		for (int i = 0; i < goods.size(); i++) {
			JsonObject g = goods.get(i);
			int n = details.get(i).getAsJsonObject().get("productcount").getAsInt();
			if (n <= 0) {
				return Backend.fail("商品数量不正确");
			}
			if (cash && !"1".equals(text(g, "issurportcashpayment"))) {
				return Backend.fail("“" + g.get("goodsname").getAsString() + "”不支持闪购");
			}
			BigDecimal price = g.get("price").getAsBigDecimal();
			JsonObject line = new JsonObject();
			line.add("productid", g.get("id"));
			line.addProperty("productcount", n);
			line.addProperty("oldprice", price);
			line.addProperty("totalprice", price.multiply(new BigDecimal(n)));
			lines.add(line);
			total = total.add(price.multiply(new BigDecimal(n)));
			count += n;
			names.add(g.get("goodsname").getAsString());
		}
		LocalDateTime now = LocalDateTime.now();
		JsonObject order = new JsonObject();
		order.addProperty("totalprice", total);
		order.addProperty("createtimeStr", now.format(TIME));
		order.addProperty("goodsname", String.join(",", names));
		order.add("thumbnail", goods.get(0).get("thumbnail"));
		order.add("price", goods.get(0).get("price"));
		order.addProperty("productcount", count);
		order.addProperty("state", 1);
		order.addProperty("paymentstatus", cash ? "1" : "0");
		order.addProperty("issurportcashpayment", cash ? "1" : "0");
		if (cash) {
			order.addProperty("payplatform", "现金");
		}
		order.addProperty("address", address == null ? null : text(address, "schoolareaName") + text(address, "areaname") + text(address, "buildname")
				+ text(address, "floorid") + text(address, "address"));
		order.addProperty("contacter", address == null ? text(user, "realname") : text(address, "contacter"));
		order.addProperty("contactphone", address == null ? text(user, "phoneno") : text(address, "contactphone"));
		order.addProperty("sendgrouptime", time);
		order.add("_userid", user.get("id"));
		order.addProperty("_type", send ? "send" : "reserve");
		order.add("_merchantid", goods.get(0).get("merchantid"));
		order.add("_details", lines);
		b.insert("orders", order);
		String code = now.format(DateTimeFormatter.ofPattern("yyyyMMdd")) + String.format("%06d", order.get("id").getAsLong());
		order.addProperty("ordercode", code);
		order.addProperty("outtradeno", "DD" + code);
		return Backend.answer(1, "下单成功", order.get("outtradeno").getAsString(), null);
	}

	/** The user's own address named by the request's id and userid, or null. */
	static JsonObject ownAddress(Backend b, JsonObject q) {
		JsonObject address = b.find("sendAddresses", "id", q.get("id").getAsString());
		return address != null && q.has("userid") && address.get("userid").getAsString().equals(q.get("userid").getAsString()) ? address : null;
	}

	/** Why an address can't be stored, or null: a name, an 11-digit phone, a detail and a building of the chosen area. */
	static String checkAddress(Backend b, JsonObject q) {
		if (b.find("users", "id", q.get("userid").getAsString()) == null) {
			return "用户不存在";
		}
		if (text(q, "contacter") == null || text(q, "contacter").trim().isEmpty() || text(q, "address") == null || text(q, "address").trim().isEmpty()) {
			return "收货人和地址不能为空";
		}
		if (text(q, "contactphone") == null || !text(q, "contactphone").matches("\\d{11}")) {
			return "手机号码不正确";
		}
		JsonObject build = q.has("buildid") ? b.find("builds", "id", q.get("buildid").getAsString()) : null;
		JsonObject area = build == null ? null : b.find("areas", "id", build.get("areaid").getAsString());
		if (area == null || !area.get("id").getAsString().equals(text(q, "areaid")) || !area.get("schoolareaid").getAsString().equals(text(q, "schoolareaId"))) {
			return "请选择送餐楼栋";
		}
		return null;
	}

	static void copyAddress(JsonObject from, JsonObject to) {
		for (String field : ADDRESS_FIELDS) {
			to.add(field, from.get(field));
		}
	}

	/** A coupon as the app sees it: without the server's fields and its claim code. */
	static JsonObject shown(JsonObject coupon) {
		JsonObject out = Backend.open(coupon);
		out.remove("couponCode");
		return out;
	}

	static int invitesLeft(Backend b, JsonObject user) {
		return INVITES - b.where("invites", "suserid", user.get("id").getAsString()).size();
	}

	/** A field as text, or null when it is missing or null. */
	static String text(JsonObject row, String field) {
		return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : null;
	}
}
