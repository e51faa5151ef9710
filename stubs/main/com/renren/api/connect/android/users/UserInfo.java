/*
 * Stand-in for the Renren Connect SDK's user profile: built from an account record of
 * renren_account.json, holding only the fields the request asked for (others stay null/0).
 */
package com.renren.api.connect.android.users;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private long uid;
	private String name;
	private int sex;
	private int star;
	private int zidou;
	private int vip;
	private String birthday;
	private String emailHash;
	private String tinyurl;
	private String headurl;
	private String mainurl;
	private ArrayList<HomeTownLocation> homeTownLocation;
	private ArrayList<WorkInfo> workInfo;
	private ArrayList<UniversityInfo> universityInfo;
	private ArrayList<HSInfo> hsInfo;

	/** Reads the fields named in fields (comma separated API names) from the account record. */
	public UserInfo(JSONObject account, String fields) throws JSONException {
		Set<String> f = new HashSet<String>();
		for (String s : fields.split(",")) {
			f.add(s.trim());
		}
		uid = account.getLong("uid");
		if (f.contains("name")) name = account.optString("name", null);
		if (f.contains("sex")) sex = account.optInt("sex");
		if (f.contains("star")) star = account.optInt("star");
		if (f.contains("zidou")) zidou = account.optInt("zidou");
		if (f.contains("vip")) vip = account.optInt("vip");
		if (f.contains("birthday")) birthday = account.optString("birthday", null);
		if (f.contains("email_hash")) emailHash = account.optString("email_hash", null);
		if (f.contains("tinyurl")) tinyurl = account.optString("tinyurl", null);
		if (f.contains("headurl")) headurl = account.optString("headurl", null);
		if (f.contains("mainurl")) mainurl = account.optString("mainurl", null);
		if (f.contains("hometown_location")) {
			JSONObject h = account.optJSONObject("hometown_location");
			if (h != null) {
				homeTownLocation = new ArrayList<HomeTownLocation>();
				homeTownLocation.add(new HomeTownLocation(h));
			}
		}
		if (f.contains("work_history")) {
			JSONArray a = account.optJSONArray("work_history");
			if (a != null) {
				workInfo = new ArrayList<WorkInfo>();
				for (int i = 0; i < a.length(); i++) {
					workInfo.add(new WorkInfo(a.getJSONObject(i)));
				}
			}
		}
		if (f.contains("university_history")) {
			JSONArray a = account.optJSONArray("university_history");
			if (a != null) {
				universityInfo = new ArrayList<UniversityInfo>();
				for (int i = 0; i < a.length(); i++) {
					universityInfo.add(new UniversityInfo(a.getJSONObject(i)));
				}
			}
		}
		if (f.contains("hs_history")) {
			JSONArray a = account.optJSONArray("hs_history");
			if (a != null) {
				hsInfo = new ArrayList<HSInfo>();
				for (int i = 0; i < a.length(); i++) {
					hsInfo.add(new HSInfo(a.getJSONObject(i)));
				}
			}
		}
	}

	public long getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public int getSex() {
		return sex;
	}

	public int getStar() {
		return star;
	}

	public int getZidou() {
		return zidou;
	}

	public int getVip() {
		return vip;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getEmailHash() {
		return emailHash;
	}

	public String getTinyurl() {
		return tinyurl;
	}

	public String getHeadurl() {
		return headurl;
	}

	public String getMainurl() {
		return mainurl;
	}

	public ArrayList<HomeTownLocation> getHomeTownLocation() {
		return homeTownLocation;
	}

	public ArrayList<WorkInfo> getWorkInfo() {
		return workInfo;
	}

	public ArrayList<UniversityInfo> getUniversityInfo() {
		return universityInfo;
	}

	public ArrayList<HSInfo> getHsInfo() {
		return hsInfo;
	}

	public static class HomeTownLocation {
		private final String country;
		private final String province;
		private final String city;

		HomeTownLocation(JSONObject jo) {
			country = jo.optString("country", null);
			province = jo.optString("province", null);
			city = jo.optString("city", null);
		}

		public String getCountry() {
			return country;
		}

		public String getProvince() {
			return province;
		}

		public String getCity() {
			return city;
		}
	}

	public static class WorkInfo {
		private final String companyName;
		private final String description;
		private final String startDate;
		private final String endDate;

		WorkInfo(JSONObject jo) {
			companyName = jo.optString("company_name", null);
			description = jo.optString("description", null);
			startDate = jo.optString("start_date", null);
			endDate = jo.optString("end_date", null);
		}

		public String getCompanyName() {
			return companyName;
		}

		public String getDescription() {
			return description;
		}

		public String getStartDate() {
			return startDate;
		}

		public String getEndDate() {
			return endDate;
		}
	}

	public static class UniversityInfo {
		private final String name;
		private final int year;
		private final String department;

		UniversityInfo(JSONObject jo) {
			name = jo.optString("name", null);
			year = jo.optInt("year");
			department = jo.optString("department", null);
		}

		public String getName() {
			return name;
		}

		public int getYear() {
			return year;
		}

		public String getDepartment() {
			return department;
		}
	}

	public static class HSInfo {
		private final String name;
		private final int gradYear;

		HSInfo(JSONObject jo) {
			name = jo.optString("name", null);
			gradYear = jo.optInt("grad_year");
		}

		public String getName() {
			return name;
		}

		public int getGradYear() {
			return gradYear;
		}
	}
}
