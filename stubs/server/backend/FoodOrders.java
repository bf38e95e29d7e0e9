// Backend stand-in, food and reserve order lists, cancel, rating, delete, paying later.
// Table "orders": one row an order, in the shape the lists read (entity SendOrderVO: id, ordercode,
// outtradeno, totalprice, createtimeStr, goodsname, thumbnail, price, productcount, state,
// paymentstatus "0"/"1", issurportcashpayment, address, contacter, contactphone, sendgrouptime (the
// chosen time), refundinfo, ...) plus the server's own "_userid", "_type" ("send" or "reserve"),
// "_merchantid" and "_details" ([{productid, productcount, oldprice, totalprice}]).
// Table "mallOrders" (Mall) holds mall and water orders; deleteOrderById serves both.
package backend;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

final class FoodOrders {
	/** The states of a finished order, the only ones that can be deleted. */
	static final List<Integer> FINISHED = Arrays.asList(3, 4, -1, -2);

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
	}
}
