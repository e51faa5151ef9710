/*
 * Backend server stand-in for the Passinger app's server (which can't be had): a small working
 * replacement on 127.0.0.1 (nanohttpd) that answers each appid/modeid the app calls with the JSON
 * fields its callers read, keeps all its data in memory (accounts, tokens, profiles, follows, hi's,
 * feeds, encounters, messages, blog posts, feedback, seeker requests, uploaded files) and serves
 * uploaded photos, voice messages and the update apk under url()+"files/".
 */
package com.taldeza.server;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
	private static final long MIN15 = 15 * 60 * 1000L;
	/** Age bands of select_age_opt by index: 0 no limit, then <18, 18-22, 23-26, 27-35, >35. */
	private static final int[][] AGES = { { 0, 999 }, { 0, 17 }, { 18, 22 }, { 23, 26 }, { 27, 35 }, { 36, 999 } };

	static class Account {
		int uid, hiSeen;
		String username, password, email, rUid, token, btaddr = "";
		String name, sex = "0", birthday = "", url = "", city = "", desc = "", photo = "", photo1 = "", photo2 = "";
		List<String[]> univ = new ArrayList<String[]>(); // name, year, department
		List<Long> logins = new ArrayList<Long>();
		Map<String, String> opts = new LinkedHashMap<String, String>(); // hi_opt_* sent with m_notify
	}

	static class Feed { int id, uid, tid; String content, icon, peerAddr = ""; long date; }
	static class Enc { int owner, peerUid; String peerAddr, peerName; long enc, bye; }
	static class Msg { int id, from, to, type; String text; long date; boolean read; }
	static class Blog { int id, uid; String text; long date; }

	private final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
	private final Set<String> follows = new LinkedHashSet<String>(); // "from>to"
	private final List<Feed> feeds = new ArrayList<Feed>();
	private final List<Enc> encs = new ArrayList<Enc>();
	private final List<Msg> msgs = new ArrayList<Msg>();
	private final List<Blog> blogs = new ArrayList<Blog>();
	private final List<String> feedback = new ArrayList<String>(), seekers = new ArrayList<String>(), log = new ArrayList<String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final JSONArray provinces;
	private final Random random = new Random();
	private int nextUid = 10001, seq = 1, version = 1; // uids from 10001: UProfileEditAct reads CONTENT_URL1 "2" as the me tab
	private final NanoHTTPD http;

	private Backend(int port) {
		http = new NanoHTTPD("127.0.0.1", port) {
			@Override
			public Response serve(IHTTPSession session) {
				return Backend.this.serve(session);
			}
		};
		try {
			InputStream in = Backend.class.getResourceAsStream("/places.json");
			provinces = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("provinces");
			in.close();
		} catch (Exception e) {
			throw new IllegalStateException("places.json not on the class path", e);
		}
		files.put("passinger.apk", makeApk());
	}

	// ===== API used by tests and the start command =====

	/** Starts the stand-in on 127.0.0.1 (port 0 = a free port). */
	public static Backend start(int port) {
		Backend b = new Backend(port);
		try {
			b.http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		} catch (IOException e) {
			throw new IllegalStateException("backend stand-in could not start on port " + port, e);
		}
		return b;
	}

	public int port() { return http.getListeningPort(); }

	public String url() { return "http://127.0.0.1:" + port() + "/"; }

	public void stop() { http.stop(); }

	// ===== seeding and inspection for tests =====

	/** Makes an account (rUid 0 = not tied to Renren) and returns its uid. */
	public synchronized int addAccount(String username, String password, String email, long rUid) {
		return create(username, password, email, rUid == 0 ? null : String.valueOf(rUid)).uid;
	}

	public synchronized String token(int uid) { return accounts.get(uid).token; }

	public synchronized String password(String username) {
		Account a = byName(username);
		return a == null ? null : a.password;
	}

	/** Profile field as m_user_edit takes it: description, c_name, c_sex, c_birthday, c_url, c_city, univercity ("name:year:department" adds one). */
	public synchronized void setProfile(int uid, String field, String value) { edit(accounts.get(uid), field, value); }

	public synchronized void addFollow(int from, int to) { follows.add(from + ">" + to); }

	/** A hi from one account to another, fed as m_hi_send feeds it. */
	public synchronized void addHi(int from, int to) { addFeed(from, to, "打招呼给", "hi", "", System.currentTimeMillis()); }

	/** An encounter of the two accounts' phones at time ("yyyy-MM-dd HH:mm:ss", null = now), recorded and fed for both. */
	public synchronized void addEncounter(int uid, int otherUid, String time) {
		Account a = accounts.get(uid), b = accounts.get(otherUid);
		for (Account x : new Account[] { a, b })
			if (x.btaddr.equals("")) x.btaddr = String.format("00:11:22:33:%02X:%02X", x.uid / 256 % 256, x.uid % 256);
		long t = time == null ? System.currentTimeMillis() : parse(time);
		record(a.uid, b.btaddr, deviceName(b), b.uid, t, t);
		record(b.uid, a.btaddr, deviceName(a), a.uid, t, t);
	}

	public synchronized int addMessage(int from, int to, String text) {
		Msg m = new Msg();
		m.id = seq++; m.from = from; m.to = to; m.text = text; m.date = System.currentTimeMillis();
		msgs.add(m);
		return m.id;
	}

	public synchronized int addBlog(int uid, String text) {
		Blog b = new Blog();
		b.id = seq++; b.uid = uid; b.text = text; b.date = System.currentTimeMillis();
		blogs.add(b);
		return b.id;
	}

	/** The version update.php announces (default 1). */
	public synchronized void setVersion(int ver) { version = ver; }

	/** The account's up_member as m_user_info answers it, plus username, email, btaddr and the hi_opt_* its phone sent. */
	public synchronized JSONObject profile(int uid) {
		Account a = accounts.get(uid);
		try {
			JSONObject m = member(a, null).put("username", a.username).put("email", a.email).put("btaddr", a.btaddr);
			for (Map.Entry<String, String> e : a.opts.entrySet())
				m.put(e.getKey(), e.getValue());
			return m;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized List<String> feedback() { return new ArrayList<String>(feedback); }

	/** The texts of uid's own feeds with the given icon (e.g. "encounter"), oldest first. */
	public synchronized List<String> feeds(int uid, String icon) {
		List<String> r = new ArrayList<String>();
		for (Feed f : feeds)
			if (f.uid == uid && f.icon.equals(icon)) r.add(f.content);
		return r;
	}

	/** Seeker requests as "uid|btaddress|content". */
	public synchronized List<String> seekers() { return new ArrayList<String>(seekers); }

	/** Lines the stand-in printed, e.g. "reset password for bob: 3f9a2c1d". */
	public synchronized List<String> log() { return new ArrayList<String>(log); }

	// ===== HTTP =====

	private synchronized NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession s) {
		String path = s.getUri();
		try {
			Map<String, String> up = new HashMap<String, String>();
			if (s.getMethod() == NanoHTTPD.Method.POST)
				s.parseBody(up);
			if (path.startsWith("/files/")) {
				byte[] b = files.get(path.substring(7));
				if (b == null)
					return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "not found");
				return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, NanoHTTPD.getMimeTypeForFile(path),
						new ByteArrayInputStream(b), b.length);
			}
			Map<String, byte[]> uploads = new HashMap<String, byte[]>();
			for (Map.Entry<String, String> e : up.entrySet())
				if (!e.getKey().equals("postData"))
					uploads.put(e.getKey(), Files.readAllBytes(Paths.get(e.getValue())));
			JSONObject r = path.endsWith("update.php") ? update() : handle(s.getParms(), uploads);
			return json(r);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return json(fail(String.valueOf(e)));
			} catch (JSONException e1) {
				throw new IllegalStateException(e1);
			}
		}
	}

	private static NanoHTTPD.Response json(JSONObject r) {
		return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json; charset=utf-8", r.toString());
	}

	private JSONObject handle(Map<String, String> p, Map<String, byte[]> up) throws JSONException {
		String mode = str(p, "modeid");
		if (mode.equals("m_login")) return login(p);
		if (mode.equals("m_register")) return register(p);
		if (mode.equals("m_forget_pwd")) return forgetPwd(p);
		if (mode.equals("m_renren_login")) return renrenLogin(p);
		if (mode.equals("m_get_province")) return places(p, null);
		if (mode.equals("m_get_city")) return places(p, "cities");
		if (mode.equals("m_get_univercity")) return places(p, "universities");
		Account me = me(p);
		if (mode.equals("m_user_info")) return userInfo(p, me);
		if (mode.equals("m_feedback")) return feedback(p, me);
		if (me == null) return fail("请先登录");
		if (mode.equals("m_renren_friends_get")) return renrenFriends(p, me);
		if (mode.equals("m_user_list")) return userList(p, me);
		if (mode.equals("m_my_univercity")) return myUnivercity(me);
		if (mode.equals("m_my_friends")) return myFriends(me);
		if (mode.equals("m_follow_add")) return followAdd(p, me);
		if (mode.equals("m_hi_send")) return hiSend(p, me);
		if (mode.equals("m_feed_get")) return feedGet(p, me);
		if (mode.equals("m_me")) return meData(me);
		if (mode.equals("m_pm_send")) return pmSend(p, up, me);
		if (mode.equals("m_pm_list") || mode.equals("m_pm_list_latest")) return pmList(p, me, mode.endsWith("latest"));
		if (mode.equals("m_blog_send")) return blogSend(p, me);
		if (mode.equals("m_blog_list") || mode.equals("m_blog_list_latest")) return blogList(p, me, mode.endsWith("latest"));
		if (mode.equals("m_user_edit")) return userEdit(p, up, me);
		if (mode.equals("m_notify")) return notify(p, me);
		if (mode.equals("m_seeker_add")) return seekerAdd(p, me);
		return fail("未知的操作: " + mode);
	}

	// ===== accounts =====

	private JSONObject login(Map<String, String> p) throws JSONException {
		Account a = byName(str(p, "username"));
		if (a == null) return fail("用户名不存在");
		if (!a.password.equals(str(p, "password"))) return fail("密码错误");
		return htpUser(a);
	}

	private JSONObject register(Map<String, String> p) throws JSONException {
		String u = str(p, "username").trim(), pw = str(p, "password1"), email = str(p, "email").trim();
		if (u.equals("") || pw.equals("") || email.equals("")) return fail("用户名、密码和邮箱都不能为空");
		if (p.containsKey("password2") && !pw.equals(p.get("password2"))) return fail("两次输入的密码不一致");
		if (byName(u) != null) return fail("用户名已被注册");
		return htpUser(create(u, pw, email, null));
	}

	private JSONObject forgetPwd(Map<String, String> p) throws JSONException {
		String u = str(p, "username").trim(), email = str(p, "email").trim();
		Account a = byName(u);
		if (a == null || !a.email.equalsIgnoreCase(email)) return fail("用户名和邮箱不匹配");
		a.password = hex(4);
		say("reset password for " + a.username + ": " + a.password);
		return ok();
	}

	private JSONObject renrenLogin(Map<String, String> p) throws JSONException {
		String r = str(p, "rUid");
		if (r.equals("") || r.equals("0")) return fail("没有人人网用户");
		Account a = byRUid(r);
		boolean made = a == null;
		if (made) {
			String name = "rr_" + r;
			while (byName(name) != null) name += "_";
			a = create(name, hex(4), "", r);
			say("renren account " + name + " made for rUid " + r);
		}
		if (!str(p, "rName").equals("") && (made || a.name.equals(""))) a.name = p.get("rName");
		if (made && str(p, "rSex").matches("\\d")) a.sex = p.get("rSex");
		if (a.birthday.equals("")) a.birthday = str(p, "rBirthday");
		if (a.photo.equals("")) {
			a.photo = str(p, "rTinyurl"); a.photo1 = str(p, "rHeadurl"); a.photo2 = str(p, "rMainurl");
		}
		if (a.univ.isEmpty())
			for (int i = 0; p.containsKey("rUniversityInfo[" + i + "][name]"); i++) {
				String k = "rUniversityInfo[" + i + "]";
				a.univ.add(new String[] { p.get(k + "[name]"), str(p, k + "[year]"), str(p, k + "[department]") });
			}
		return htpUser(a);
	}

	private JSONObject renrenFriends(Map<String, String> p, Account me) throws JSONException {
		for (int i = 0; p.containsKey("friends[" + i + "][rUid]"); i++) {
			Account f = byRUid(p.get("friends[" + i + "][rUid]"));
			if (f != null && f != me) {
				follows.add(me.uid + ">" + f.uid);
				follows.add(f.uid + ">" + me.uid);
			}
		}
		return ok();
	}

	/** ok with HTP_USER {uid, name, token, today_login_count}; records this login. */
	private JSONObject htpUser(Account a) throws JSONException {
		long now = System.currentTimeMillis();
		String day = fmt(now, "yyyy-MM-dd");
		int today = 0;
		for (long t : a.logins)
			if (fmt(t, "yyyy-MM-dd").equals(day)) today++;
		a.logins.add(now);
		return ok().put("HTP_USER", new JSONObject().put("uid", a.uid).put("name", a.name).put("token", a.token).put("today_login_count", today));
	}

	private Account create(String username, String password, String email, String rUid) {
		Account a = new Account();
		a.uid = nextUid++;
		a.username = username; a.name = username; a.password = password; a.email = email == null ? "" : email;
		a.rUid = rUid; a.token = hex(8);
		accounts.put(a.uid, a);
		return a;
	}

	private Account me(Map<String, String> p) {
		Account a = acct(str(p, "uid"));
		return a != null && a.token.equals(str(p, "token")) ? a : null;
	}

	private Account acct(String uid) {
		try {
			return accounts.get(Integer.parseInt(uid.trim()));
		} catch (Exception e) {
			return null;
		}
	}

	private Account byName(String username) {
		for (Account a : accounts.values())
			if (a.username.equals(username)) return a;
		return null;
	}

	private Account byRUid(String rUid) {
		for (Account a : accounts.values())
			if (rUid != null && rUid.equals(a.rUid)) return a;
		return null;
	}

	private Account byAddr(String addr) {
		for (Account a : accounts.values())
			if (!addr.equals("") && a.btaddr.equals(addr)) return a;
		return null;
	}

	// ===== profiles =====

	private JSONObject userInfo(Map<String, String> p, Account me) throws JSONException {
		if (str(p, "type").equals("feed")) {
			Feed f = null;
			for (Feed x : feeds)
				if (String.valueOf(x.id).equals(str(p, "id")) && x.icon.equals("encounter")) f = x;
			if (f == null || me == null || f.uid != me.uid) return fail("没有这次邂逅");
			JSONArray list = new JSONArray();
			String name = "";
			List<Enc> newest = new ArrayList<Enc>(encs); // newest first: the app numbers them down from the count
			Collections.sort(newest, new Comparator<Enc>() {
				public int compare(Enc a, Enc b) { return Long.compare(b.enc, a.enc); }
			});
			for (Enc e : newest) {
				if (e.owner == f.uid && e.peerAddr.equals(f.peerAddr)) {
					list.put(new JSONObject().put("enc_time", fmt(e.enc, null)));
					if (name.equals("")) name = e.peerName;
				}
			}
			JSONObject u = new JSONObject().put("btaddr", f.peerAddr).put("btname", name)
					.put("up_member", new JSONObject().put("list", list));
			return ok().put("HTAppUserData", new JSONObject().put("feed", u));
		}
		Account a = acct(str(p, "id"));
		if (a == null) return fail("用户不存在");
		return ok().put("HTAppUserData", new JSONObject().put("user", entry(a, me)));
	}

	/** A user as lists and m_user_info carry it: {uid, username, up_member, rr_member_universityinfo}. */
	private JSONObject entry(Account a, Account viewer) throws JSONException {
		return new JSONObject().put("uid", a.uid).put("username", a.username).put("up_member", member(a, viewer))
				.put("rr_member_universityinfo", univ(a));
	}

	/** The profile as seen by viewer (null = nobody): friend_flag 1 friends, 2 viewer follows, 3 follows viewer, 0 stranger. */
	private JSONObject member(Account a, Account v) throws JSONException {
		JSONObject m = new JSONObject();
		m.put("c_name", a.name).put("c_photo", orNull(a.photo)).put("c_photo1", orNull(a.photo1)).put("c_photo2", orNull(a.photo2))
				.put("c_desciption", orNull(a.desc)).put("c_sex", a.sex).put("c_birthday", a.birthday).put("c_url", a.url)
				.put("c_city", a.city);
		boolean mf = v != null && follows.contains(v.uid + ">" + a.uid), fm = v != null && follows.contains(a.uid + ">" + v.uid);
		m.put("my_follow", mf ? 1 : 0).put("follow_my", fm ? 1 : 0);
		m.put("friend_flag", mf && fm ? "1" : mf ? "2" : fm ? "3" : "0");
		int enc = 0;
		for (Enc e : encs)
			if (v != null && e.owner == v.uid && e.peerUid == a.uid) enc++;
		m.put("encounter", enc).put("enc_count", enc);
		List<String> common = common(v, a);
		StringBuilder cl = new StringBuilder();
		for (String n : common)
			cl.append(cl.length() == 0 ? "" : ", ").append(n);
		m.put("common_friends", common.size()).put("common_friends_list", cl.toString());
		int fans = 0, focus = 0, fc = 0, pc = 0;
		for (String f : follows) {
			if (f.endsWith(">" + a.uid)) fans++;
			if (f.startsWith(a.uid + ">")) focus++;
		}
		for (Feed f : feeds)
			if (f.uid == a.uid) fc++;
		for (Msg x : msgs)
			if (v != null && (x.from == v.uid && x.to == a.uid || x.from == a.uid && x.to == v.uid)) pc++;
		m.put("c_followers_f", fans).put("c_followers_t", focus).put("uc_feeds", fc).put("up_pm_h", pc);
		StringBuilder schools = new StringBuilder();
		for (String[] u : a.univ)
			schools.append(u[0]).append("(").append(u[2]).append(") ");
		m.put("universityin_desc", schools.toString().trim()).put("rr_member_universityinfo", univ(a));
		return m;
	}

	private JSONArray univ(Account a) throws JSONException {
		JSONArray r = new JSONArray();
		for (String[] u : a.univ)
			r.put(new JSONObject().put("name", u[0]).put("year", u[1]).put("department", u[2]));
		return r;
	}

	private List<Account> friends(Account a) {
		List<Account> r = new ArrayList<Account>();
		for (String f : follows)
			if (f.startsWith(a.uid + ">")) {
				Account b = acct(f.substring(f.indexOf('>') + 1));
				if (b != null && follows.contains(b.uid + ">" + a.uid)) r.add(b);
			}
		return r;
	}

	private List<String> common(Account v, Account a) {
		List<String> r = new ArrayList<String>();
		if (v == null || v == a) return r;
		List<Account> af = friends(a);
		for (Account f : friends(v))
			if (af.contains(f)) r.add(f.name);
		return r;
	}

	private JSONObject userEdit(Map<String, String> p, Map<String, byte[]> up, Account me) throws JSONException {
		if (up.containsKey("user_pic")) {
			String name = "p" + (seq++) + ext(str(p, "user_pic"), ".png");
			files.put(name, up.get("user_pic"));
			me.photo = me.photo1 = me.photo2 = url() + "files/" + name;
		}
		if (str(p, "type").equals("univercity")) {
			String[] u = str(p, "univercity").split(":", 3);
			if (str(p, "act").equals("del")) {
				for (int i = me.univ.size() - 1; i >= 0; i--)
					if (me.univ.get(i)[0].equals(u[0]) && (u.length < 2 || me.univ.get(i)[1].equals(u[1]))) me.univ.remove(i);
			} else {
				if (u[0].equals("")) return fail("请选择大学");
				edit(me, "univercity", str(p, "univercity"));
			}
			return ok();
		}
		if (p.containsKey("c_name") && str(p, "c_name").trim().equals("")) return fail("名字不能为空");
		if (p.containsKey("c_sex") && !str(p, "c_sex").matches("\\d")) return fail("性别不对");
		for (String k : new String[] { "description", "c_birthday", "c_url", "c_sex", "c_name", "c_city" })
			if (p.containsKey(k)) edit(me, k, p.get(k));
		return ok();
	}

	private void edit(Account a, String k, String v) {
		if (k.equals("description")) a.desc = v;
		else if (k.equals("c_birthday")) a.birthday = v;
		else if (k.equals("c_url")) a.url = v;
		else if (k.equals("c_sex")) a.sex = v;
		else if (k.equals("c_name")) a.name = v;
		else if (k.equals("c_city")) a.city = v;
		else if (k.equals("univercity")) {
			String[] u = (v + "::").split(":", -1);
			a.univ.add(new String[] { u[0], u[1], u[2] });
		} else throw new IllegalArgumentException("no profile field " + k);
	}

	// ===== people lists =====

	private JSONObject userList(Map<String, String> p, Account me) throws JSONException {
		List<Account> list = new ArrayList<Account>();
		if (p.containsKey("follow_tag")) {
			String tag = str(p, "follow_tag"), term = str(p, "search_term").trim();
			if (term.equals("null")) term = "";
			for (String f : follows) {
				String[] x = f.split(">");
				Account b = null;
				if (tag.equals("2") && x[1].equals(String.valueOf(me.uid))) b = acct(x[0]);
				else if (!tag.equals("2") && x[0].equals(String.valueOf(me.uid))) b = acct(x[1]);
				if (b == null || !tag.equals("1") && !tag.equals("2") && !follows.contains(b.uid + ">" + me.uid)) continue;
				if (term.equals("") || b.name.contains(term) || b.username.contains(term)) list.add(b);
			}
		} else {
			final Map<Integer, Long> last = new HashMap<Integer, Long>();
			for (Enc e : encs)
				if (e.owner == me.uid && e.peerUid != 0 && e.peerUid != me.uid)
					last.put(e.peerUid, Math.max(e.bye, last.containsKey(e.peerUid) ? last.get(e.peerUid) : 0));
			for (int uid : last.keySet())
				if (matches(me, accounts.get(uid), p)) list.add(accounts.get(uid));
			Collections.sort(list, new Comparator<Account>() {
				public int compare(Account a, Account b) {
					return last.get(b.uid).compareTo(last.get(a.uid));
				}
			});
		}
		JSONArray r = new JSONArray();
		r.put(new JSONObject().put("uid", 0).put("username", list.size()));
		for (Account a : page(list, str(p, "limit")))
			r.put(entry(a, me));
		return userData("uc_members", r);
	}

	/** Passinger filters: opt_hi (select_hi_opt: 1 said hi to me, 2 I said hi to, 3 I did not), opt_sex (select_sex_opt_search: index-1 = c_sex), opt_age (AGES), opt_univercity, opt_cfriends, opt_city. */
	private boolean matches(Account me, Account a, Map<String, String> p) {
		int hi = num(str(p, "opt_hi")), sex = num(str(p, "opt_sex")), age = num(str(p, "opt_age"));
		if (hi == 1 && !saidHi(a.uid, me.uid) || hi == 2 && !saidHi(me.uid, a.uid) || hi == 3 && saidHi(me.uid, a.uid)) return false;
		if (sex > 0 && !a.sex.equals(String.valueOf(sex - 1))) return false;
		if (age > 0 && age < AGES.length) {
			int y = age(a.birthday);
			if (y < AGES[age][0] || y > AGES[age][1]) return false;
		}
		String u = str(p, "opt_univercity").trim();
		if (!u.equals("")) {
			boolean in = false;
			for (String[] x : a.univ)
				in |= x[0].equals(u);
			if (!in) return false;
		}
		String cf = str(p, "opt_cfriends").trim();
		if (!cf.equals("")) {
			List<String> common = common(me, a);
			boolean in = false;
			for (String n : cf.split(","))
				in |= common.contains(n.trim());
			if (!in) return false;
		}
		String city = str(p, "opt_city").trim();
		return city.equals("") || a.city.equals(city);
	}

	private boolean saidHi(int from, int to) {
		for (Feed f : feeds)
			if (f.icon.equals("hi") && f.uid == from && f.tid == to) return true;
		return false;
	}

	private static int age(String birthday) {
		try {
			String[] b = birthday.trim().split("-");
			Calendar now = Calendar.getInstance();
			int y = now.get(Calendar.YEAR) - Integer.parseInt(b[0]);
			int md = (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
			return md < Integer.parseInt(b[1]) * 100 + Integer.parseInt(b[2]) ? y - 1 : y;
		} catch (Exception e) {
			return -1;
		}
	}

	private JSONObject myUnivercity(Account me) throws JSONException {
		List<Account> people = new ArrayList<Account>();
		people.add(me);
		for (Enc e : encs)
			if (e.owner == me.uid && accounts.containsKey(e.peerUid)) people.add(accounts.get(e.peerUid));
		JSONArray r = new JSONArray();
		Set<String> seen = new LinkedHashSet<String>();
		for (Account a : people)
			for (String[] u : a.univ)
				if (seen.add(u[0])) r.put(new JSONObject().put("name", u[0]).put("year", u[1]).put("department", u[2]));
		return ok().put("HTAppData", new JSONObject().put("rr_member_universityinfo", r));
	}

	private JSONObject myFriends(Account me) throws JSONException {
		JSONArray r = new JSONArray();
		for (Account f : friends(me))
			r.put(entry(f, me));
		return userData("uc_members", r);
	}

	private JSONObject places(Map<String, String> p, String what) throws JSONException {
		JSONArray r = new JSONArray();
		for (int i = 0; i < provinces.length(); i++) {
			JSONObject pv = provinces.getJSONObject(i);
			if (what == null) r.put(new JSONObject().put("name", pv.getString("name")));
			else if (String.valueOf(pv.getInt("id")).equals(str(p, "pid"))) r = pv.getJSONArray(what);
		}
		String key = what == null ? "lb_province" : what.equals("cities") ? "lb_city" : "lb_univercity";
		return ok().put("HTAppData", new JSONObject().put(key, r));
	}

	// ===== follows, hi's and feeds =====

	private JSONObject followAdd(Map<String, String> p, Account me) throws JSONException {
		Account t = acct(str(p, "t_uid"));
		if (t == null) return fail("用户不存在");
		if (t == me) return fail("不能关注自己");
		if (str(p, "tag").equals("0")) follows.remove(me.uid + ">" + t.uid);
		else if (follows.add(me.uid + ">" + t.uid)) addFeed(me.uid, t.uid, "关注了", "follow", "", System.currentTimeMillis());
		return ok();
	}

	private JSONObject hiSend(Map<String, String> p, Account me) throws JSONException {
		Account t = acct(str(p, "tid"));
		if (t == null) return fail("用户不存在");
		if (t == me) return fail("不能和自己打招呼");
		addFeed(me.uid, t.uid, "打招呼给", "hi", "", System.currentTimeMillis());
		return ok();
	}

	private Feed addFeed(int uid, int tid, String content, String icon, String peerAddr, long date) {
		Feed f = new Feed();
		f.id = seq++; f.uid = uid; f.tid = tid; f.content = content; f.icon = icon; f.peerAddr = peerAddr; f.date = date;
		feeds.add(f);
		return f;
	}

	/** feed_tag "1": hi's to me; "2": my encounters; else mine, about me and by people I follow. Newest first. */
	private JSONObject feedGet(Map<String, String> p, Account me) throws JSONException {
		String tag = str(p, "feed_tag");
		List<Feed> list = new ArrayList<Feed>();
		for (int i = feeds.size() - 1; i >= 0; i--) {
			Feed f = feeds.get(i);
			boolean enc = f.icon.equals("encounter");
			if (tag.equals("1") ? f.icon.equals("hi") && f.tid == me.uid
					: tag.equals("2") ? enc && f.uid == me.uid
					: f.uid == me.uid || f.tid == me.uid || !enc && follows.contains(me.uid + ">" + f.uid))
				list.add(f);
		}
		JSONArray r = new JSONArray();
		for (Feed f : page(list, str(p, "limit")))
			r.put(feedJson(f));
		return userData("feeds", r);
	}

	/** Feed dates are "yyyy-MM-dd HH:mm" (the app appends ":00" when it caches them). */
	private JSONObject feedJson(Feed f) throws JSONException {
		Account a = accounts.get(f.uid), t = accounts.get(f.tid);
		return new JSONObject().put("feedid", f.id).put("uid", f.uid).put("tid", f.tid).put("nick", a.name)
				.put("tnick", t == null ? "" : t.name).put("content", f.content).put("date", fmt(f.date, "yyyy-MM-dd HH:mm"))
				.put("icon", f.icon).put("c_photo", a.photo).put("univercity", a.univ.isEmpty() ? "" : a.univ.get(0)[0]);
	}

	/** Me tab: uc_members = the latest message of each person who wrote to me; feeds = up to 10 about me and my encounters. */
	private JSONObject meData(Account me) throws JSONException {
		JSONArray users = new JSONArray(), fs = new JSONArray();
		Set<Integer> seen = new LinkedHashSet<Integer>();
		for (int i = msgs.size() - 1; i >= 0; i--) {
			Msg m = msgs.get(i);
			if (m.to == me.uid && seen.add(m.from)) {
				JSONObject e = entry(accounts.get(m.from), me);
				e.getJSONObject("up_member").put("m_message", m.type == 100 ? "[语音]" : m.text).put("m_message_date", fmt(m.date, null));
				users.put(e);
			}
		}
		for (int i = feeds.size() - 1; i >= 0 && fs.length() < 10; i--) {
			Feed f = feeds.get(i);
			if (f.tid == me.uid || f.uid == me.uid && f.icon.equals("encounter")) fs.put(feedJson(f));
		}
		return ok().put("HTAppUserData", new JSONObject().put("user", new JSONObject().put("uc_members", users).put("feeds", fs)));
	}

	// ===== messages and blog =====

	private JSONObject pmSend(Map<String, String> p, Map<String, byte[]> up, Account me) throws JSONException {
		Account t = acct(str(p, "msgto"));
		if (t == null) return fail("用户不存在");
		addMessage(me.uid, t.uid, str(p, "message"));
		if (up.containsKey("voice")) {
			String name = "v" + (seq++) + ext(str(p, "voice"), ".3gp");
			files.put(name, up.get("voice"));
			Msg m = msgs.get(msgs.size() - 1);
			m.type = 100;
			m.text = url() + "files/" + name;
		}
		return ok();
	}

	/** m_pm_list: page counted from the newest, oldest first (sort 1: newest first) with {id 0, uid total}; latest: unread from cid. Both mark all of cid's to me read. */
	private JSONObject pmList(Map<String, String> p, Account me, boolean latest) throws JSONException {
		int cid = num(str(p, "cid"));
		List<Msg> all = new ArrayList<Msg>();
		for (Msg m : msgs)
			if (m.from == me.uid && m.to == cid || m.from == cid && m.to == me.uid)
				if (!latest || m.from == cid && !m.read) all.add(m);
		for (Msg m : all)
			if (m.to == me.uid) m.read = true;
		List<Msg> sel = all;
		JSONArray r = new JSONArray();
		if (!latest) {
			Collections.reverse(all);
			sel = new ArrayList<Msg>(page(all, str(p, "limit")));
			if (!str(p, "sort").equals("1")) Collections.reverse(sel);
			r.put(new JSONObject().put("id", 0).put("uid", all.size()));
		}
		for (Msg m : sel) {
			r.put(new JSONObject().put("id", m.id).put("uid_from", m.from).put("message", m.text).put("dateline", fmt(m.date, null))
					.put("type", m.type).put("up_member", member(accounts.get(m.from), me)));
		}
		return userData("up_pm_h", r);
	}

	private JSONObject blogSend(Map<String, String> p, Account me) throws JSONException {
		if (str(p, "message").trim().equals("")) return fail("内容不能为空");
		return ok().put("id", addBlog(me.uid, str(p, "message")));
	}

	/** My posts: m_blog_list newest first with {id 0, uid total}; latest: those with id > mid, oldest first. */
	private JSONObject blogList(Map<String, String> p, Account me, boolean latest) throws JSONException {
		List<Blog> mine = new ArrayList<Blog>();
		int mid = num(str(p, "mid"));
		for (Blog b : blogs)
			if (b.uid == me.uid && (!latest || b.id > mid)) mine.add(b);
		JSONArray r = new JSONArray();
		if (!latest) {
			Collections.reverse(mine);
			r.put(new JSONObject().put("id", 0).put("uid", mine.size()));
			mine = page(mine, str(p, "limit"));
		}
		for (Blog b : mine)
			r.put(new JSONObject().put("id", b.id).put("uid", b.uid).put("message", b.text).put("dateline", fmt(b.date, null))
					.put("up_member", member(me, me)));
		return userData("up_blog_h", r);
	}

	// ===== encounters =====

	/** Stores the uploaded rows ("rid|btaddr|bttype|btname|mobileno|enc_time|stat|bye_time|lat|lon" lines) and ties btaddr to me. */
	private JSONObject notify(Map<String, String> p, Account me) throws JSONException {
		for (Map.Entry<String, String> e : p.entrySet())
			if (e.getKey().startsWith("hi_opt_")) me.opts.put(e.getKey(), e.getValue());
		String addr = norm(str(p, "btaddr"));
		boolean tie = !addr.equals("") && !addr.equals(me.btaddr);
		if (tie) {
			for (Account a : accounts.values())
				if (a.btaddr.equals(addr)) a.btaddr = "";
			me.btaddr = addr;
		}
		StringBuilder ids = new StringBuilder();
		for (String line : str(p, "feeds").split("\n")) {
			String[] f = line.trim().split("\\|", -1);
			if (f.length < 8 || !f[0].matches("\\d+")) continue;
			String peer = norm(f[1]), name = f[3].equals("") || f[3].equals("null") ? peer : f[3];
			long enc = parse(f[5]), bye = Math.max(enc, parse(f[7]));
			Account o = byAddr(peer);
			record(me.uid, peer, name, o == null || o == me ? 0 : o.uid, enc, bye);
			if (o != null && o != me) record(o.uid, me.btaddr, deviceName(me), me.uid, enc, bye);
			ids.append(ids.length() == 0 ? "" : ",").append(f[0]);
		}
		if (tie) resolve(me);
		int unread = 0, hi = 0, total = 0, hiSeen = me.hiSeen;
		for (Msg m : msgs)
			if (m.to == me.uid && !m.read) unread++;
		for (Feed f : feeds)
			if (f.icon.equals("hi") && f.tid == me.uid && f.id > me.hiSeen) {
				hi++;
				hiSeen = Math.max(hiSeen, f.id);
			}
		me.hiSeen = hiSeen;
		for (Enc e : encs)
			if (e.owner == me.uid) total++;
		return ok().put("HTAppUserDataPreload", new JSONObject().put("user", new JSONObject().put("act_stat", "ok")
						.put("ids", ids.toString()).put("total_encounters", total)))
				.put("HTAppData", new JSONObject().put("up_pm_h", new JSONArray().put(new JSONObject().put("count", unread)))
						.put("uc_feeds", new JSONArray().put(new JSONObject().put("count", hi))));
	}

	/** After me's phone address is newly tied to me, others' earlier sightings of it count as meeting me. */
	private void resolve(Account me) {
		for (Enc e : new ArrayList<Enc>(encs))
			if (e.owner != me.uid && e.peerAddr.equals(me.btaddr) && e.peerUid == 0) {
				e.peerUid = me.uid;
				Account o = accounts.get(e.owner);
				record(me.uid, o.btaddr, deviceName(o), o.uid, e.enc, e.bye);
			}
	}

	/** One encounter of owner with a device; within 15 minutes of a known one it only extends that one, else it is new and fed. */
	private void record(int owner, String peerAddr, String peerName, int peerUid, long enc, long bye) {
		for (Enc e : encs)
			if (e.owner == owner && e.peerAddr.equals(peerAddr) && enc <= e.bye + MIN15 && bye >= e.enc - MIN15) {
				e.enc = Math.min(e.enc, enc);
				e.bye = Math.max(e.bye, bye);
				if (peerUid != 0) e.peerUid = peerUid;
				return;
			}
		Enc e = new Enc();
		e.owner = owner; e.peerAddr = peerAddr; e.peerName = peerName; e.peerUid = peerUid; e.enc = enc; e.bye = bye;
		encs.add(e);
		addFeed(owner, 0, "在附近遇到了 " + peerName, "encounter", peerAddr, enc);
	}

	private String deviceName(Account a) {
		for (Enc e : encs)
			if (!a.btaddr.equals("") && e.peerAddr.equals(a.btaddr) && e.peerUid == a.uid && !e.peerName.equals(a.btaddr)) return e.peerName;
		return a.name;
	}

	private static String norm(String addr) {
		addr = addr == null ? "" : addr.trim().toUpperCase();
		return addr.equals("NULL") ? "" : addr;
	}

	// ===== feedback, seekers, update =====

	private JSONObject feedback(Map<String, String> p, Account me) throws JSONException {
		String c = str(p, "content").trim();
		if (c.equals("")) return fail("内容不能为空");
		feedback.add(c);
		say("feedback from " + (me == null ? "guest" : me.username) + ": " + c);
		return ok();
	}

	private JSONObject seekerAdd(Map<String, String> p, Account me) throws JSONException {
		seekers.add(me.uid + "|" + str(p, "btaddress") + "|" + str(p, "content"));
		return ok();
	}

	private JSONObject update() throws JSONException {
		return new JSONObject().put("tongxuenihao", new JSONObject().put("ver", version).put("verName", "1." + version)
				.put("verDesc", "新版本修正了一些问题").put("link", url() + "files/passinger.apk"));
	}

	/** A small zip for the update download (its size lets the progress notifications move). */
	private static byte[] makeApk() {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ZipOutputStream z = new ZipOutputStream(bo);
			z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			z.write("<manifest package=\"com.taldeza.hi\"/>".getBytes("UTF-8"));
			z.putNextEntry(new ZipEntry("classes.dex"));
			byte[] b = new byte[64 * 1024];
			new Random(7).nextBytes(b);
			z.write(b);
			z.close();
			return bo.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ===== helpers =====

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("ACT_RESPONSE", new JSONObject().put("stat", "ok"));
	}

	private static JSONObject fail(String info) throws JSONException {
		return new JSONObject().put("ACT_RESPONSE", new JSONObject().put("stat", "failed").put("info", info));
	}

	private static JSONObject userData(String name, JSONArray list) throws JSONException {
		return ok().put("HTAppUserData", new JSONObject().put("user", new JSONObject().put(name, list)));
	}

	/** "start,count" (default 0,10) applied to a list. */
	private static <T> List<T> page(List<T> l, String limit) {
		int s = 0, c = 10;
		String[] x = limit.split(",");
		if (x.length == 2 && x[0].trim().matches("\\d+") && x[1].trim().matches("\\d+")) {
			s = Integer.parseInt(x[0].trim());
			c = Integer.parseInt(x[1].trim());
		}
		return l.subList(Math.min(s, l.size()), Math.min(s + c, l.size()));
	}

	/** What was never set goes as JSON null, which the app reads as the text "null". */
	private static Object orNull(String s) {
		return s.equals("") ? JSONObject.NULL : s;
	}

	private static String str(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v;
	}

	private static int num(String s) {
		return s.trim().matches("\\d{1,9}") ? Integer.parseInt(s.trim()) : 0;
	}

	private static String ext(String filename, String dflt) {
		int i = filename.lastIndexOf('.');
		return i >= 0 && filename.length() - i <= 5 ? filename.substring(i) : dflt;
	}

	/** pattern null = "yyyy-MM-dd HH:mm:ss". */
	private static String fmt(long t, String pattern) {
		return new SimpleDateFormat(pattern == null ? "yyyy-MM-dd HH:mm:ss" : pattern).format(t);
	}

	private static long parse(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s.trim()).getTime();
		} catch (Exception e) {
			return System.currentTimeMillis();
		}
	}

	private String hex(int bytes) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < bytes; i++)
			b.append(String.format("%02x", random.nextInt(256)));
		return b.toString();
	}

	private void say(String line) {
		log.add(line);
		System.out.println(line);
	}
}
