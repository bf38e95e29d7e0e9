// Backend stand-in, account methods: SMS codes, register, log in, passwords, the profile, schools, the about text and the push token.
// Table "smsCodes" ({phoneno, code}) is the stand-in's SMS outbox: the last code sent to each phone. The code goes to the
// phone only, never back in the answer; register and findPassword check it against the phone it was sent to.
package backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

final class Account {
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String MOBILE = "1[3-9]\\d{9}";
	private static final String PASSWORD = "[A-Za-z0-9_]+";

	static void install(Backend b) {
		b.on("login", call -> {
			JsonObject user = b.find("users", "phoneno", call.param("username"));
			if (user == null || !user.get("stupassword").getAsString().equals(call.param("password"))) {
				return Backend.fail("用户名或密码错误");
			}
			int logins = user.has("_logins") ? user.get("_logins").getAsInt() + 1 : 1;
			user.addProperty("_logins", logins);
			return Backend.answer(1, "登录成功", userJson(b, user), logins == 1 ? 1 : 0);
		});
		b.on("updateUserToken", call -> {
			JsonObject user = b.find("users", "id", call.param("uid"));
			if (user == null) {
				return Backend.fail("用户不存在");
			}
			user.addProperty("token", call.param("token"));
			return Backend.ok("1");
		});
		b.on("sendMsg", call -> {
			String phone = call.param("phoneNo");
			if (phone == null || !phone.matches(MOBILE)) {
				return Backend.fail("手机号码格式不正确");
			}
			JsonObject sms = b.find("smsCodes", "phoneno", phone);
			if (sms == null) {
				sms = new JsonObject();
				sms.addProperty("phoneno", phone);
				b.insert("smsCodes", sms);
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			sms.addProperty("code", code);
			return Backend.answer(1, "验证码已发送", null, null);
		});
		b.on("selectAllSchool", call -> Backend.ok(Backend.opened(b.table("schools"))));
		b.on("register", call -> {
			JsonObject form = call.json("json");
			String phone = form.has("phoneno") ? form.get("phoneno").getAsString() : "";
			String password = form.has("stupassword") ? form.get("stupassword").getAsString() : "";
			if (!phone.matches(MOBILE)) {
				return Backend.fail("手机号码格式不正确");
			}
			JsonObject sms = sentCode(b, phone, form.has("smscode") ? form.get("smscode").getAsString() : null);
			if (sms == null) {
				return Backend.fail("验证码错误！");
			}
			if (b.find("users", "phoneno", phone) != null) {
				return Backend.fail("该手机号已注册");
			}
			if (!password.matches(PASSWORD)) {
				return Backend.fail("密码只能由字母、数字或下划线组成");
			}
			if (!form.has("school") || b.find("schools", "id", form.get("school").getAsInt()) == null) {
				return Backend.fail("请选择校区");
			}
			JsonObject user = new JsonObject();
			user.addProperty("phoneno", phone);
			user.addProperty("stupassword", password);
			user.addProperty("nickname", phone);
			user.addProperty("school", form.get("school").getAsInt());
			user.addProperty("createdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			user.addProperty("state", 1);
			user.addProperty("roleid", 2);
			user.addProperty("integral", 0);
			user.addProperty("userminheadimg", "upload/head/default_min.png");
			user.addProperty("usermaxheadimg", "upload/head/default_max.png");
			b.insert("users", user);
			b.delete("smsCodes", sms);
			return Backend.answer(1, "注册成功", userJson(b, user), null);
		});
		b.on("findPassword", call -> {
			JsonObject user = b.find("users", "phoneno", call.param("phoneNo"));
			if (user == null) {
				return Backend.fail("该手机号未注册");
			}
			JsonObject sms = sentCode(b, call.param("phoneNo"), call.param("smsCode"));
			if (sms == null) {
				return Backend.fail("验证码错误！");
			}
			String password = call.param("stuPassword");
			if (password == null || !password.matches(PASSWORD)) {
				return Backend.fail("密码只能由字母、数字或下划线组成");
			}
			user.addProperty("stupassword", password);
			b.delete("smsCodes", sms);
			return Backend.answer(1, "密码已重置，请重新登录", String.valueOf(user.get("id").getAsLong()), null);
		});
		b.on("index/updateUserPassword", call -> {
			JsonObject user = b.find("users", "id", call.param("id"));
			if (user == null || !user.get("stupassword").getAsString().equals(call.param("oldpassword"))) {
				return Backend.fail("旧密码输入错误");
			}
			String password = call.param("stupassword");
			if (password == null || !password.matches(PASSWORD)) {
				return Backend.fail("密码只能由字母、数字或下划线组成");
			}
			user.addProperty("stupassword", password);
			return Backend.ok("1");
		});
		b.on("index/updateUserInfo", call -> {
			JsonObject user = b.find("users", "id", call.param("id"));
			if (user == null) {
				return Backend.fail("用户不存在");
			}
			String nickname = call.param("nickname");
			if (nickname != null && nickname.trim().isEmpty()) {
				return Backend.fail("昵称不能为空");
			}
			for (String field : new String[] {"nickname", "userminheadimg", "usermaxheadimg"}) {
				if (call.param(field) != null) {
					user.addProperty(field, call.param(field).trim());
				}
			}
			return Backend.answer(1, "修改成功", userJson(b, user), null);
		});
		b.on("index/getAboutDongInfo", call -> Backend.ok(b.table("about").get(0).get("content").getAsString()));
	}

	/** The outbox row of the last code sent to the phone when the code is that one; else null. */
	static JsonObject sentCode(Backend b, String phone, String code) {
		JsonObject sms = b.find("smsCodes", "phoneno", phone);
		return sms != null && sms.get("code").getAsString().equals(code) ? sms : null;
	}

	/** The user as the app reads it (New_User): with its school and the absolute QR code address. */
	static JsonObject userJson(Backend b, JsonObject user) {
		JsonObject out = Backend.open(user);
		JsonObject school = b.find("schools", "id", user.get("school").getAsInt());
		out.add("bizSchoolSchool", Backend.open(school));
		out.addProperty("qrcodeurl", b.base + "qrcode/" + user.get("id").getAsLong() + ".png");
		return out;
	}

}
