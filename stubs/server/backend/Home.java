// Backend stand-in, home-screen methods: the version description and its package, school picture, banner actions, index goods,
// the function grid, news and notices by school and mark, the merchant list, the school scene page (table "schoolScenes").
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Home {
	static void install(Backend b) {
		b.paths.put("/version.xml", (exchange, body) -> {
			JsonObject v = b.table("version").get(0);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update><version>" + v.get("version").getAsInt() + "</version><name>"
					+ v.get("name").getAsString() + "</name><url>" + b.base + "uestc.apk</url><description>" + v.get("description").getAsString()
					+ "</description></update>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
		});
		// The stand-in has no build of the app to hand out: the package named by version.xml is a placeholder body.
		b.paths.put("/uestc.apk", (exchange, body) -> {
			exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			return ("uestc " + b.table("version").get(0).get("version").getAsInt()).getBytes(java.nio.charset.StandardCharsets.UTF_8);
		});
		b.paths.put("/scene.html", (exchange, body) -> {
			String query = exchange.getRequestURI().getQuery();
			JsonObject scene = b.find("schoolScenes", "schoolid", query == null ? "" : query.replaceFirst("^(.*&)?schoolId=([^&]*).*$", "$2"));
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			return (scene == null ? "<html><body><p>暂无校园风光</p></body></html>"
					: "<html><body><h2>" + scene.get("title").getAsString() + "</h2>" + scene.get("content").getAsString() + "<img src=\"" + b.base
							+ scene.get("image").getAsString() + "\"/></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
		});
		b.on("index/getSchoolPicByUserSchoolId", call -> {
			JsonObject school = b.find("schools", "id", call.param("schoolId"));
			return Backend.ok(school == null || !school.has("_pic") ? "null" : school.get("_pic").getAsString());
		});
		b.on("index/getActionList", call -> Backend.ok(Backend.opened(b.where("actions", "schoolid", call.param("schoolId")))));
		b.on("index/selectIndexSchool", call -> Backend.ok(Backend.opened(b.where("homeItems", "schoolid", call.param("schoolId")))));
		b.on("index/selectIndexGoods", call -> {
			List<JsonObject> goods = new ArrayList<>();
			for (JsonObject merchant : b.where("merchants", "schoolid", call.param("schoolId"))) {
				goods.addAll(b.where("goods", "merchantid", merchant.get("id").getAsLong()));
			}
			goods.sort(Comparator.comparingInt((JsonObject g) -> g.get("salesnum").getAsInt()).reversed());
			return Backend.ok(Backend.opened(Backend.pageOf(goods, 1, 5)));
		});
		b.on("selectNewsByPage", call -> byMark(b, "news", call.json("json")));
		b.on("selectNoticeByPage", call -> byMark(b, "notices", call.json("json")));
		b.on("sendOrderMerchantSimpleList", call -> {
			List<JsonObject> merchants = new ArrayList<>();
			for (JsonObject m : b.table("merchants")) {
				JsonObject simple = new JsonObject();
				simple.add("id", m.get("id"));
				simple.add("name", m.get("name"));
				merchants.add(simple);
			}
			return Backend.ok(merchants);
		});
	}

	/** One page of a school's rows of one mark, pinned (totop) first when asked, newest first. */
	static String byMark(Backend b, String table, JsonObject query) throws Exception {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject row : b.where(table, "schoolid", query.get("schoolid").getAsInt())) {
			if (!query.has("mark") || row.get("mark").getAsInt() == query.get("mark").getAsInt()) {
				if (!query.has("totop") || row.has("totop") && row.get("totop").getAsInt() == query.get("totop").getAsInt()) {
					rows.add(row);
				}
			}
		}
		rows.sort(Comparator.comparing((JsonObject r) -> r.get("createDate").getAsString()).reversed());
		int limit = query.get("limit").getAsInt();
		return Backend.page(rows, query.get("page").getAsInt(), limit);
	}
}
