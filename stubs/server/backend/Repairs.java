// Backend stand-in, repairs: types and areas, requests, rating.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class Repairs {
	/** Request states: 0 待处理, 1 处理中, 2 已处理, 3 已评价. */
	private static final int HANDLED = 2;
	private static final int RATED = 3;

	static void install(Backend b) {
		b.on("selectRepairTypeBySchoolId", call -> Backend.ok(roots(b, "repairType", call.json("json"))));
		b.on("selectRepairAreaBySchoolId", call -> Backend.ok(roots(b, "repairArea", call.json("json"))));
		b.on("selectDictListByParent", call -> {
			if (b.find("repairDicts", "id", call.param("parentIdStr")) == null) {
				return Backend.fail("没有该项");
			}
			List<JsonObject> children = b.where("repairDicts", "parentid", call.param("parentIdStr"));
			if (children.isEmpty()) {
				// A leaf: state 0 and no "data" key, as both of the app's leaf tests read it.
				JsonObject leaf = new JsonObject();
				leaf.addProperty("state", 0);
				leaf.addProperty("msg", "没有下级");
				return Backend.GSON.toJson(leaf);
			}
			return Backend.ok(Backend.opened(children));
		});
		b.on("selectRepairByPage", call -> {
			JsonObject query = call.json("json");
			Set<Integer> states = new HashSet<>();
			if (query.has("orderstatestr") && !query.get("orderstatestr").isJsonNull()) {
				for (String state : query.get("orderstatestr").getAsString().split(",")) {
					if (!state.trim().isEmpty()) {
						states.add(Integer.parseInt(state.trim()));
					}
				}
			}
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject repair : b.where("repairs", "submitterid", query.get("submitterid").getAsLong())) {
				if (states.isEmpty() || states.contains(repair.get("orderstate").getAsInt())) {
					rows.add(repair);
				}
			}
			rows.sort(Comparator.comparingLong((JsonObject r) -> r.get("id").getAsLong()).reversed());
			int limit = query.get("limit").getAsInt();
			return Backend.page(rows, query.get("page").getAsInt(), limit);
		});
		b.on("submitRepair", call -> {
			JsonObject sent = call.json("json");
			if (!sent.has("submitterid") || b.find("users", "id", sent.get("submitterid").getAsLong()) == null) {
				return Backend.fail("用户不存在");
			}
			JsonObject type = leaf(b, "repairType", sent.get("faulttypeid"));
			if (type == null) {
				return Backend.fail("请选择报修类型");
			}
			JsonObject area = leaf(b, "repairArea", sent.get("repairsareaid"));
			if (area == null) {
				return Backend.fail("请选择报修区域");
			}
			JsonObject repair = new JsonObject();
			for (String field : new String[] {"detailarea", "contacts", "contactphone", "repairscontent"}) {
				if (!sent.has(field) || sent.get(field).getAsString().trim().isEmpty()) {
					return Backend.fail("请填写完整的报修信息");
				}
				repair.add(field, sent.get(field));
			}
			List<String> files = new ArrayList<>();
			if (sent.has("files") && !sent.get("files").getAsString().isEmpty()) {
				for (String file : sent.get("files").getAsString().split(",")) {
					if (!b.files.containsKey("/" + file)) {
						return Backend.fail("图片未上传");
					}
					files.add(file);
				}
			}
			repair.add("othercomment", sent.get("othercomment"));
			repair.add("submitterid", sent.get("submitterid"));
			repair.add("schoolareaid", sent.get("schoolareaid"));
			repair.add("faulttypeid", type.get("id"));
			repair.add("repairsareaid", area.get("id"));
			repair.add("frepairTypeName", root(b, type).get("parentname"));
			repair.add("srepairTypeName", type.get("parentname"));
			repair.add("fareaName", root(b, area).get("parentname"));
			repair.add("sareaName", area.get("parentname"));
			repair.addProperty("orderstate", 0);
			Date now = new Date();
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
			repair.addProperty("submitTime", time);
			repair.addProperty("createDate", time);
			b.insert("repairs", repair);
			long id = repair.get("id").getAsLong();
			repair.addProperty("repaircode", "BX" + new SimpleDateFormat("yyyyMMdd").format(now) + String.format("%03d", id));
			JsonArray pictures = new JsonArray();
			for (String file : files) {
				JsonObject picture = new JsonObject();
				picture.addProperty("id", pictures.size() + 1);
				picture.addProperty("filename", file.substring(file.lastIndexOf('/') + 1));
				picture.addProperty("spath", file);
				picture.addProperty("lpath", file);
				picture.addProperty("typekey", "repair");
				picture.addProperty("typevalue", id);
				pictures.add(picture);
			}
			repair.add("picList", pictures);
			return Backend.answer(1, "报修成功", Backend.open(repair), null);
		});
		b.on("submitRepairEvaluation", call -> {
			JsonObject rating = call.json("json");
			JsonObject repair = b.find("repairs", "id", rating.get("id").getAsLong());
			if (repair == null) {
				return Backend.fail("报修单不存在");
			}
			if (repair.get("orderstate").getAsInt() == RATED) {
				return Backend.fail("该报修已评价");
			}
			if (repair.get("orderstate").getAsInt() != HANDLED) {
				return Backend.fail("报修处理完成后才能评价");
			}
			for (String field : new String[] {"serviceattitude", "serviceratae", "repairquality", "evaluation"}) {
				if (!rating.has(field) || rating.get(field).getAsString().trim().isEmpty()) {
					return Backend.fail("请填写完整的评价");
				}
				repair.add(field, rating.get(field));
			}
			repair.addProperty("orderstate", RATED);
			return Backend.answer(1, "评价成功", null, null);
		});
	}

	/** The top level of a school's type or area tree. */
	private static List<JsonObject> roots(Backend b, String dicttype, JsonObject query) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject row : b.where("repairDicts", "schoolid", query.get("schoolId").getAsInt())) {
			if (row.get("parentid").getAsLong() == 0 && row.get("dicttype").getAsString().equals(dicttype)) {
				rows.add(row);
			}
		}
		return Backend.opened(rows);
	}

	/** The tree node of that kind with that id when it has no children, else null. */
	private static JsonObject leaf(Backend b, String dicttype, JsonElement id) {
		if (id == null || id.isJsonNull()) {
			return null;
		}
		JsonObject node = b.find("repairDicts", "id", id.getAsLong());
		if (node == null || !node.get("dicttype").getAsString().equals(dicttype) || !b.where("repairDicts", "parentid", node.get("id").getAsLong()).isEmpty()) {
			return null;
		}
		return node;
	}

	/** The top-level node above a node. */
	private static JsonObject root(Backend b, JsonObject node) {
		while (node.get("parentid").getAsLong() != 0) {
			node = b.find("repairDicts", "id", node.get("parentid").getAsLong());
		}
		return node;
	}
}
