package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Part of the backend stand-in: accounts, text-message codes, login, registration, password reset and binding.
 * A code that sendPhoneCode makes is printed, as the text message a user would get.
 */
class LoginRoutes {
	static final int MAX_CODES = 5;
	private final Backend backend;
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Integer> sent = new HashMap<String, Integer>();
	private final Set<String> verified = new HashSet<String>();
	private final Random random = new Random();

	private LoginRoutes(Backend backend) {
		this.backend = backend;
	}

	static void register(final Backend backend) {
		final LoginRoutes login = new LoginRoutes(backend);
		backend.route("/app/userapp/checkRegeditPhone.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				boolean known = backend.find("users", "phone", r.get("phone")) != null;
				return new JSONObject().put("regedit_Phone", new JSONObject().put("result", known ? "1" : "0")
						.put("msg", known ? "手机号已注册" : "手机号未注册"));
			}
		});
		backend.route("/app/userapp/sendPhoneCode.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				return new JSONObject().put("code_info", login.sendCode(r.get("phone")));
			}
		});
		backend.route("/app/userapp/checkUserPhoneCode.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				String code = login.codes.get(r.get("phone"));
				boolean right = code != null && code.equals(r.get("code"));
				if (right) {
					login.verified.add(r.get("phone"));
				}
				return new JSONObject().put("result", right ? "2" : "1").put("msg", right ? "验证成功" : "验证码错误");
			}
		});
		backend.route("/app/userapp/userAppLogin_new.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				return new JSONObject().put("loginInfo", login.login(r.get("phone"), r.get("password")));
			}
		});
		backend.route("/app/userapp/registerUserInfo.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				String phone = r.get("phoneCode");
				String status;
				if (backend.find("users", "phone", phone) != null) {
					status = "1";
				} else if (!login.verified.contains(phone)) {
					status = "3";
				} else if (!compliant(r.get("password"))) {
					status = "2";
				} else {
					backend.data.getJSONArray("users").put(new JSONObject().put("phone", phone)
							.put("password", r.get("password")).put("systemId", "").put("name", phone)
							.put("userId", "9" + phone.substring(4)).put("personStatus", "2").put("credit", "2"));
					login.verified.remove(phone);
					status = "0";
				}
				return new JSONObject().put("status", status);
			}
		});
		backend.route("/app/userapp/resetLoginKey.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				String phone = r.get("phoneCode");
				JSONObject user = backend.find("users", "phone", phone);
				String status;
				if (user == null || !login.verified.contains(phone)) {
					status = "3";
				} else if (user.optString("systemId").length() > 0) {
					status = "4";
				} else if (!compliant(r.get("password"))) {
					status = "2";
				} else {
					user.put("password", r.get("password"));
					login.verified.remove(phone);
					status = "1";
				}
				return new JSONObject().put("status", status);
			}
		});
		backend.route("/app/userapp/submitBangdingPhone.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				JSONObject user = backend.user(r.get("sessionId"));
				String phone = r.get("phone");
				String msg;
				if (user == null) {
					msg = "登录已失效，请重新登录";
				} else if (backend.find("users", "phone", phone) != null) {
					msg = "手机号已被绑定";
				} else if (!login.verified.contains(phone)) {
					msg = "请先验证手机号";
				} else {
					user.put("phone", phone);
					login.verified.remove(phone);
					return new JSONObject().put("result", "1").put("sessionId", r.get("sessionId")).put("msg", "绑定成功");
				}
				return new JSONObject().put("result", "0").put("msg", msg);
			}
		});
		backend.route("/app/userapp/bangdSystemIdByPhone.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				return new JSONObject().put("status", login.bindSystem(r.get("sessionId"), r.get("phoneCode"),
						r.get("systemId"), r.get("pwd")));
			}
		});
	}

	/** The app's own password rule: 8 to 20 characters with a lower-case and an upper-case letter and a digit. */
	static boolean compliant(String password) {
		return password.matches("[\\x21-\\x7e]{8,20}") && password.matches(".*[a-z].*")
				&& password.matches(".*[A-Z].*") && password.matches(".*[0-9].*");
	}

	private JSONObject sendCode(String phone) throws Exception {
		Integer count = sent.get(phone);
		if (!phone.matches("1[3-9][0-9]{9}")) {
			return new JSONObject().put("result", "0").put("msg", "手机号错误");
		}
		if (count != null && count >= MAX_CODES) {
			return new JSONObject().put("result", "0").put("msg", "发送过于频繁，请24小时后重试");
		}
		sent.put(phone, count == null ? 1 : count + 1);
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(phone, code);
		System.out.println("[短信] " + phone + "：您的验证码是 " + code);
		return new JSONObject().put("result", "1").put("msg", "发送成功");
	}

	/**
	 * The account is a phone or a system id. Results: "0" unknown system id, "1" wrong password, "2" employee,
	 * "3" employee with no phone yet, "4" phone user; userStatus "1" for a user with a system id.
	 */
	private JSONObject login(String account, String password) throws Exception {
		JSONObject byPhone = backend.find("users", "phone", account);
		JSONObject user = byPhone != null ? byPhone : backend.find("users", "systemId", account);
		JSONObject info = new JSONObject();
		if (user == null) {
			return info.put("result", "0").put("msg", "系统号已失效").put("userStatus", "0");
		}
		boolean employee = user.optString("systemId").length() > 0;
		info.put("userStatus", employee ? "1" : "0");
		if (!user.optString("password").equals(password)) {
			return info.put("result", "1").put("msg", "账户密码不匹配");
		}
		String result = byPhone != null ? "4" : user.optString("phone").length() > 0 ? "2" : "3";
		return info.put("result", result).put("msg", "登录成功").put("sessionId", backend.login(user));
	}

	/** Binds an employee's system id to the phone account of the session; the phone then logs in as him. */
	private String bindSystem(String sessionId, String phone, String systemId, String password) throws Exception {
		JSONObject user = backend.user(sessionId);
		JSONObject employee = backend.find("users", "systemId", systemId);
		if (user == null || !phone.equals(user.optString("phone"))) {
			return "6";
		}
		if (employee == null) {
			return "4";
		}
		if (employee.optString("phone").length() > 0) {
			return "5";
		}
		if (!employee.optString("password").equals(password)) {
			return "3";
		}
		JSONArray users = backend.data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i) == user) {
				users.remove(i);
			}
		}
		employee.put("phone", phone);
		backend.move(sessionId, employee);
		return "1";
	}
}
