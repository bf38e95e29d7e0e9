// Backend stand-in, food and reserve order lists, cancel, rating, delete, paying later.
// Table "orders": one row an order, in the shape the lists read (entity SendOrderVO: id, ordercode,
// outtradeno, totalprice, createtimeStr, goodsname, thumbnail, price, productcount, state,
// paymentstatus "0"/"1", issurportcashpayment, address, contacter, contactphone, sendgrouptime (the
// chosen time), refundinfo, ...) plus the server's own "_userid", "_type" ("send" or "reserve"),
// "_merchantid" and "_details" ([{productid, productcount, oldprice, totalprice}]).
// States: 1 placed, 2 delivering, 3 done and not rated, 4 rated, 0 refund asked, -1 refunded, -2 cancelled.
// Table "mallOrders" (Mall) holds mall and water orders; deleteOrderById serves both.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

final class FoodOrders {
	/** The states of a finished order, the only ones that can be deleted. */
	static final List<Integer> FINISHED = Arrays.asList(3, 4, -1, -2);
	/** The states of an order in progress. */
	static final List<Integer> UNFINISHED = Arrays.asList(0, 1, 2);
	/** Orders a page when the app asks for no page size. */
	static final int LIMIT = 5;

	static void install(Backend b) {
		b.on("deleteOrderById", call -> {
			for (String table : new String[] {"orders", "mallOrders"}) {
				JsonObject order = b.find(table, "id", call.param("id"));
				if (order != null && order.get("outtradeno").getAsString().equals(call.param("outtradeno"))) {
					if (!FINISHED.contains(order.get("state").getAsInt())) {
						return Backend.fail("未完成的订单不能删除");
					}
					b.delete(table, order);
					return Backend.answer(1, "删除成功", null, null);
				}
			}
			return Backend.fail("订单不存在");
		});

		b.on("getUNFinishSendOrder", call -> list(b, call, "send", o -> UNFINISHED.contains(state(o))));
		b.on("getFinishSendOrder", call -> list(b, call, "send", o -> FINISHED.contains(state(o))));
		b.on("selectAllOrder", call -> list(b, call, "send", o -> true));
		b.on("selectWaitOrder", call -> list(b, call, "send", o -> state(o) == 1 && !paid(o)));
		b.on("selectPaidOrder", call -> list(b, call, "send", o -> paid(o)));
		b.on("selectNoEvaluationOrder", call -> list(b, call, "send", o -> state(o) == 3));
		b.on("selectChargebackOrder", call -> list(b, call, "send", o -> state(o) == 0 || state(o) == -1));
		b.on("getUNFinishReserveOrder", call -> list(b, call, "reserve", o -> UNFINISHED.contains(state(o))));
		b.on("getFinishReserveOrder", call -> list(b, call, "reserve", o -> FINISHED.contains(state(o))));
		// paid reserve orders not yet picked up at the window
		b.on("getNotextractedReserveOrder", call -> list(b, call, "reserve", o -> paid(o) && (state(o) == 1 || state(o) == 2)));
		// "mark" is the state asked for: 3 not rated yet, 4 rated
		b.on("selectReserveOrder", call -> {
			JsonElement mark = call.json("json").get("mark");
			return list(b, call, "reserve", o -> mark == null || state(o) == mark.getAsInt());
		});

		b.on("payNotFinishOrderById", call -> payLater(b, call, "send"));
		b.on("payNotFinishReserveOrderById", call -> payLater(b, call, "reserve"));

		// an unpaid order is cancelled; a paid one asks the merchant for a refund
		b.on("cancelSendOrder", call -> {
			JsonObject order = b.find("orders", "id", call.param("id"));
			if (order == null || state(order) != 1) {
				return Backend.fail("订单当前状态不能取消");
			}
			int state = paid(order) ? 0 : -2;
			order.addProperty("state", state);
			return Backend.answer(1, state == 0 ? "已申请退单，等待商家处理" : "订单已取消", String.valueOf(state), null);
		});

		// stores the rating on a finished order and adds it to the reviews of each dish in it
		b.on("addSendOrderEvaluation", call -> {
			JsonObject rating = call.json("json");
			JsonObject order = b.find("orders", "id", rating.get("id").getAsLong());
			if (order == null || state(order) != 3) {
				return Backend.fail("该订单不能评价");
			}
			for (String field : new String[] {"deliveryspeed", "goodsquality", "serviceattitude", "averagescore", "evaluation"}) {
				order.add(field, rating.get(field));
			}
			order.addProperty("state", 4);
			String userName = b.find("users", "id", order.get("_userid").getAsLong()).get("nickname").getAsString();
			String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
			b.table("evaluations");
			for (JsonElement detail : order.getAsJsonArray("_details")) {
				JsonObject review = new JsonObject();
				review.add("goodsid", detail.getAsJsonObject().get("productid"));
				review.addProperty("userName", userName);
				review.addProperty("evaluationTime", now);
				review.add("averageScore", rating.get("averagescore"));
				b.db.getAsJsonArray("evaluations").add(review);
			}
			return Backend.answer(1, "评价成功", null, null);
		});
	}

	static int state(JsonObject order) {
		return order.get("state").getAsInt();
	}

	static boolean paid(JsonObject order) {
		JsonElement status = order.get("paymentstatus");
		return status != null && !status.isJsonNull() && "1".equals(status.getAsString());
	}

	/** One page (newest first) of the user's orders of a type that the filter keeps; state 0 and no data past the last. */
	private static String list(Backend b, Backend.Call call, String type, Predicate<JsonObject> keep) throws Exception {
		JsonObject query = call.json("json");
		int limit = query.has("limit") && query.get("limit").getAsInt() > 0 ? query.get("limit").getAsInt() : LIMIT;
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject order : b.where("orders", "_userid", query.get("userId").getAsInt())) {
			if (type.equals(order.get("_type").getAsString()) && keep.test(order)) {
				rows.add(order);
			}
		}
		rows.sort(Comparator.comparingLong((JsonObject o) -> o.get("id").getAsLong()).reversed());
		int page = query.get("page").getAsInt();
		return Backend.pageOf(rows, page, limit).isEmpty() ? Backend.answer(0, "暂无订单", null, Backend.pageCount(rows.size(), limit))
				: Backend.page(rows, page, limit);
	}

	/** Whether an unpaid order can still be paid; if not, the answer carries its state now. */
	private static String payLater(Backend b, Backend.Call call, String type) throws Exception {
		JsonObject order = b.find("orders", "id", call.param("id"));
		if (order == null || !type.equals(order.get("_type").getAsString())) {
			return Backend.fail("订单不存在");
		}
		if (state(order) == 1 && !paid(order)) {
			return Backend.answer(1, "可以支付", null, null);
		}
		String msg = paid(order) ? "订单已支付" : state(order) == -2 ? "订单已取消，不能支付" : "订单状态已改变，不能支付";
		return Backend.answer(0, msg, String.valueOf(state(order)), null);
	}
}
