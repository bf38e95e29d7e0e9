// Backend stand-in, account methods: log in and the push token.
package backend;

import com.google.gson.JsonObject;

final class Account {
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
