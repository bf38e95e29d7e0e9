// Backend stand-in, news, life, lost and found, advice: lost-and-found posts and their photo uploads, the advice box (news lists: Home).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

final class News {
	/** Longest side of the list thumbnail (newMinImage) made from an uploaded photo. */
	private static final int MIN_IMAGE_SIZE = 160;

	static void install(Backend b) {
		b.on("lostAndFound/selectUserLostAndFoundList", call -> {
			JsonObject query = call.json("json");
			return page(b.where("lostAndFound", "userId", query.get("userId").getAsLong()), query);
		});
		// 校友招领：同校其他用户发布的
		b.on("lostAndFound/selectLostAndFoundList", call -> {
			JsonObject query = call.json("json");
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject row : b.where("lostAndFound", "schoolId", query.get("schoolId").getAsInt())) {
				if (row.get("userId").getAsLong() != query.get("userId").getAsLong()) {
					rows.add(row);
				}
			}
			return page(rows, query);
		});
		b.on("lostAndFound/saveLostAndFound", call -> {
			JsonObject post = call.json("json");
			JsonObject user = b.find("users", "id", post.get("userId").getAsLong());
			if (user == null) {
				return Backend.fail("用户不存在");
			}
			for (String field : new String[] {"goodsName", "pickupAddress", "pickupName", "pickupNamePhone"}) {
				if (!post.has(field) || post.get(field).getAsString().trim().isEmpty()) {
					return Backend.fail("请填写完整的招领信息");
				}
			}
			JsonObject row = new JsonObject();
			row.addProperty("userId", user.get("id").getAsLong());
			row.addProperty("schoolId", user.get("school").getAsInt());
			for (String field : new String[] {"goodsName", "pickupAddress", "pickupName", "pickupNamePhone"}) {
				row.addProperty(field, post.get(field).getAsString().trim());
			}
			row.add("lostAndFoundImage", post.has("lostAndFoundImage") ? post.getAsJsonArray("lostAndFoundImage") : new JsonArray());
			row.addProperty("createTime", now());
			b.insert("lostAndFound", row);
			return Backend.answer(1, "发布成功", null, null);
		});
		b.on("lostAndFound/deleteUserLostAndFoundId", call -> delete(b, "lostAndFound", call.param("id")));
		// 招领物品图片：保存原图，另做列表用的缩略图；回答每张图的 LostAndFoundImage
		b.paths.put("/uploadLostAndFound", (exchange, body) -> {
			List<JsonObject> images = new ArrayList<>();
			for (String path : b.store(exchange, body)) {
				JsonObject image = new JsonObject();
				image.addProperty("oldImage", path.substring(path.indexOf('_') + 1));
				image.addProperty("newImage", path);
				image.addProperty("newMaxImage", path);
				image.addProperty("newMinImage", thumbnail(b, path));
				images.add(image);
			}
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			return Backend.ok(images).getBytes(StandardCharsets.UTF_8);
		});

		b.on("opinionBox/saveOpinion", call -> {
			JsonObject opinion = call.json("json");
			if (b.find("users", "id", opinion.get("userId").getAsLong()) == null) {
				return Backend.fail("用户不存在");
			}
			if (opinion.get("content").getAsString().trim().isEmpty()) {
				return Backend.fail("内容不能为空");
			}
			if (!opinion.get("userPhone").getAsString().matches("1\\d{10}")) {
				return Backend.fail("电话号码不正确");
			}
			opinion.addProperty("opinionTime", now());
			opinion.addProperty("replyState", 0);
			b.insert("opinions", opinion);
			return Backend.answer(1, "提交成功，感谢您的建议", null, null);
		});
		b.on("opinionBox/selectOpinion", call -> {
			JsonObject query = call.json("json");
			return page(b.where("opinions", "userId", query.get("userId").getAsLong()), query);
		});
		b.on("opinionBox/deleteOpinion", call -> delete(b, "opinions", call.param("id")));
	}

	/** One page of the rows, newest (highest id) first. */
	private static String page(List<JsonObject> rows, JsonObject query) throws Exception {
		Collections.reverse(rows);
		int limit = query.get("limit").getAsInt();
		return Backend.page(rows, query.get("page").getAsInt(), limit);
	}

	private static String delete(Backend b, String table, String id) throws Exception {
		JsonObject row = b.find(table, "id", id);
		if (row == null) {
			return Backend.fail("记录不存在或已删除");
		}
		b.delete(table, row);
		return Backend.answer(1, "删除成功", null, null);
	}

	/** Stores a scaled-down copy of a stored photo and answers its path (the photo's own path when it is no image). */
	private static String thumbnail(Backend b, String path) throws Exception {
		BufferedImage photo = ImageIO.read(new ByteArrayInputStream(b.files.get("/" + path)));
		if (photo == null) {
			return path;
		}
		double scale = Math.min(1, (double) MIN_IMAGE_SIZE / Math.max(photo.getWidth(), photo.getHeight()));
		int width = Math.max(1, (int) (photo.getWidth() * scale));
		int height = Math.max(1, (int) (photo.getHeight() * scale));
		BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		small.getGraphics().drawImage(photo.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(small, "png", out);
		String minPath = path.replaceAll("\\.[^.]*$", "") + "_min.png";
		b.files.put("/" + minPath, out.toByteArray());
		return minPath;
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}
}
