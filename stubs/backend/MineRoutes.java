package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the backend stand-in: the "my" tab. The profile of the session's user, the password change, the app's
 * latest version (seed version.json), and the credit system (seed credits.json): each colleague's credits by
 * category are the seeded ones plus the sum of their credit records; the rankings sort the colleagues of a store,
 * region or city by credits or hours. The credit paths take the employee code in the request and want the
 * caller's key as the header "token".
 */
class MineRoutes {
	static final String[] CODES = { "A004", "A002", "A003", "A005", "A001" };
	static final String[] NAMES = { "制式学分", "选修学分", "搏学学分", "晨会学分", "其他学分" };
	private final Backend backend;

	private MineRoutes(Backend backend) {
		this.backend = backend;
	}

	static void register(final Backend backend) {
		final MineRoutes mine = new MineRoutes(backend);
		backend.route("/app/userInformation/personalInfo1.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				JSONObject user = backend.user(r.get("sessionId"));
				if (user == null) {
					return new JSONObject().put("msg", "登录已失效，请重新登录");
				}
				JSONObject info = new JSONObject().put("touxiangImg", user.optString("face"))
						.put("nicheng", user.optString("name")).put("telephone", user.optString("phone"));
				return new JSONObject().put("credit", user.optString("credit")).put("personStatus", user.optString("personStatus"))
						.put("rank", user.optString("rank")).put("storeName", user.optString("storeName"))
						.put("role", user.optString("role")).put("userId", user.optString("userId"))
						.put("xinxi", new JSONArray().put(info));
			}
		});
		backend.route("/app/userapp/updateLoginKey.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				JSONObject user = backend.user(r.get("sessionId"));
				String status;
				if (user == null) {
					status = "0";
				} else if (!user.optString("password").equals(r.get("oldPassword"))) {
					status = "1";
				} else if (!LoginRoutes.compliant(r.get("newPassword"))) {
					status = "3";
				} else {
					user.put("password", r.get("newPassword"));
					status = "2";
				}
				return new JSONObject().put("status", status);
			}
		});
		backend.route("/app/versionControl/getVersionInfo1.html", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				JSONObject latest = backend.data.getJSONObject("appVersion");
				JSONObject version = new JSONObject().put("status", 1).put("number", latest.getString("number"))
						.put("updateDetail", latest.getString("updateDetail")).put("path", latest.getString("path"))
						.put("force", older(r.get("currVersion"), latest.getString("minNumber")) ? 1 : 0);
				return new JSONObject().put("result", new JSONArray().put(version));
			}
		});
		backend.route("/api/htc/studentCredits/getCreditByEmpCode", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				JSONObject staff = mine.staff(r);
				return staff == null ? null : mine.credit(staff);
			}
		});
		backend.route("/api/htc/studentCredits/getWholeCredits", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				JSONObject staff = mine.staff(r);
				String level = r.get("dptLevel");
				String field = "6".equals(level) ? "store" : "5".equals(level) ? "region" : "1".equals(level) ? "city" : null;
				if (staff == null || field == null) {
					return null;
				}
				int page = Integer.parseInt(r.get("page")), limit = Integer.parseInt(r.get("limit"));
				List<JSONObject> ranked = mine.ranked(field, staff.getString(field), "2".equals(r.get("rankType")));
				JSONArray rows = new JSONArray();
				for (int i = (page - 1) * limit; i >= 0 && i < page * limit && i < ranked.size(); i++) {
					JSONObject one = ranked.get(i);
					rows.put(new JSONObject().put("rank", i + 1).put("empCode", one.getString("empCode"))
							.put("name", one.getString("name")).put("studentPicUrl", one.getString("picUrl"))
							.put("dptName", one.getString(field)).put("accumulateCredit", mine.total(one))
							.put("accumulatePeriod", mine.period(one)));
				}
				return rows;
			}
		});
		backend.route("/api/htc/creditChangeRecords/getPersonalCredits", new Backend.Route() {
			public Object answer(Backend.Request r) throws Exception {
				JSONObject staff = mine.staff(r);
				if (staff == null) {
					return null;
				}
				JSONArray rows = new JSONArray();
				for (JSONObject record : mine.records(staff.getString("empCode"))) {
					String date = record.getString("changeDate").substring(0, 10);
					if (date.compareTo(r.get("startDate")) >= 0 && date.compareTo(r.get("endDate")) <= 0
							&& (r.get("propertyCode").length() == 0 || r.get("propertyCode").equals(record.getString("propertyCode")))) {
						rows.put(record);
					}
				}
				return rows;
			}
		});
	}

	/** Whether dotted version a is below b, part by part as numbers ("4.10" is above "4.9"). */
	static boolean older(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && x[i].matches("[0-9]+") ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && y[i].matches("[0-9]+") ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p < q;
			}
		}
		return false;
	}

	/** The colleague of the request's empCode, or null; a request without a key is refused. */
	private JSONObject staff(Backend.Request r) {
		if (!r.headers.containsKey("token") || !r.headers.get("token").matches("[0-9a-f]{32}")) {
			throw new SecurityException("token required");
		}
		return backend.find("creditStaff", "empCode", r.get("empCode"));
	}

	private List<JSONObject> records(String empCode) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = backend.data.getJSONArray("creditRecords");
		for (int i = 0; i < all.length(); i++) {
			if (empCode.equals(all.getJSONObject(i).getString("empCode"))) {
				list.add(all.getJSONObject(i));
			}
		}
		return list;
	}

	private double credit(JSONObject staff, String code) throws Exception {
		double sum = staff.getJSONObject("credits").optDouble(code, 0);
		for (JSONObject record : records(staff.getString("empCode"))) {
			if (code.equals(record.getString("propertyCode"))) {
				sum += record.getDouble("score");
			}
		}
		return sum;
	}

	private double total(JSONObject staff) throws Exception {
		double sum = 0;
		for (String code : CODES) {
			sum += credit(staff, code);
		}
		return sum;
	}

	private double period(JSONObject staff) throws Exception {
		double sum = staff.getDouble("period");
		for (JSONObject record : records(staff.getString("empCode"))) {
			sum += record.getDouble("period");
		}
		return sum;
	}

	/** The colleagues whose field (store, region or city) is value, the most credits (or hours) first. */
	private List<JSONObject> ranked(String field, String value, final boolean hours) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = backend.data.getJSONArray("creditStaff");
		for (int i = 0; i < all.length(); i++) {
			if (value.equals(all.getJSONObject(i).getString(field))) {
				list.add(all.getJSONObject(i));
			}
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				try {
					int by = Double.compare(hours ? period(b) : total(b), hours ? period(a) : total(a));
					return by != 0 ? by : a.getString("empCode").compareTo(b.getString("empCode"));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		return list;
	}

	private int rank(JSONObject staff, String field, boolean hours) throws Exception {
		return ranked(field, staff.getString(field), hours).indexOf(staff) + 1;
	}

	private JSONObject credit(JSONObject staff) throws Exception {
		double total = total(staff);
		JSONArray details = new JSONArray();
		for (int i = 0; i < CODES.length; i++) {
			details.put(new JSONObject().put("propertyCode", CODES[i]).put("propertyName", NAMES[i])
					.put("credit", credit(staff, CODES[i])));
		}
		return new JSONObject().put("empCode", staff.getString("empCode")).put("name", staff.getString("name"))
				.put("picUrl", staff.getString("picUrl")).put("accumulateCredit", total)
				.put("accumulatePeriod", period(staff))
				.put("storeCreditRank", rank(staff, "store", false)).put("storePeriodRank", rank(staff, "store", true))
				.put("regionCreditRank", rank(staff, "region", false)).put("regionPeriodRank", rank(staff, "region", true))
				.put("companyCreditRank", rank(staff, "city", false)).put("companyPeriodRank", rank(staff, "city", true))
				.put("studentCreditDetails", details);
	}
}
