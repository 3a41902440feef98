// Stand-in for the app's API server (the real server can't be had here): the methods the app calls
// (see RequestFactory) and the per-user state they keep, computed from the requests; catalogue in catalogue.json.
package stubs.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

final class Api {
    static final class Task { int id; String name, logo, type, redirectUrl; int reward; boolean daily, tool; }
    static final class Frag { int id; String name, logo; int mustCount; }
    static final class Prize { int id; String name, logoUrl, placardUrl; List<Frag> fragments; }
    static final class Config {
        String closeButtons, newsUrl, downloadUrl;
        int advFlag, goldPerYuan, fragmentQuestionsPerDay, fragmentsPerQuestion, smsResendSeconds;
        long insideDialogIntevalSecond, hotOpenAppIntevalSecond, outsideDialogIntevalSecond;
    }
    static final class Table { int[] gold, fragments; }
    static final class Catalogue { Config config; List<Task> tasks; Table checkin; List<Prize> prizes; List<String> exchangeTips; JsonArray adPositions; }

    static final class GoldRec { String createTime; int goldCount; String questionName; int type; transient long day; }
    static final class FragRec { String createTime; int fragmentCount; String fragmentName, questionName; int type; }
    static final class Grant { int gold; String name; boolean doubled; }
    static final class Sms { String code, captcha; long sentAt; boolean used; }
    static final class User {
        int id; String androidId, name, avatar, phone, wxCode;
        long gold, lastCheckin = Long.MIN_VALUE, fragDay = Long.MIN_VALUE;
        int streak, fragCount;
        final List<GoldRec> golds = new ArrayList<>();
        final List<FragRec> fragRecs = new ArrayList<>();
        final Map<Integer, long[]> tasks = new HashMap<>();   // task id -> {status, day}
        final Map<Integer, Integer> frags = new HashMap<>();
        final Map<Integer, Grant> grants = new HashMap<>();
        final Set<Long> days = new HashSet<>();
        final List<String> feedback = new ArrayList<>();
    }

    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code; final Object data;
        Fail(int code, String desc, Object data) { super(desc); this.code = code; this.data = data; }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final Catalogue CAT = load();
    private static final SecureRandom RND = new SecureRandom();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static volatile int dayOffset;
    private static final Map<String, User> byAndroid = new HashMap<>();
    private static final Map<String, User> sessions = new HashMap<>();
    private static final Map<String, Sms> sms = new HashMap<>();
    private static final Set<String> usedWxCodes = new HashSet<>();
    private static final List<String> exchanges = new ArrayList<>();
    private static int userSeq, grantSeq, msgSeq;

    private static Catalogue load() {
        String res = "stubs/api/catalogue.json";
        java.io.InputStream in = Api.class.getClassLoader().getResourceAsStream(res);
        if (in == null && Thread.currentThread().getContextClassLoader() != null)
            in = Thread.currentThread().getContextClassLoader().getResourceAsStream(res);
        try (Reader r = new InputStreamReader(Objects.requireNonNull(in, res), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, Catalogue.class);
        } catch (java.io.IOException e) { throw new IllegalStateException(e); }
    }

    static synchronized void reset() {
        byAndroid.clear(); sessions.clear(); sms.clear(); usedWxCodes.clear(); exchanges.clear();
        userSeq = grantSeq = msgSeq = 0;
        dayOffset = 0; CAT.config.closeButtons = "";
    }

    static long today() { return LocalDate.now().toEpochDay() + dayOffset; }
    static String now() { return LocalDateTime.now().plusDays(dayOffset).format(TIME); }
    static Fail fail(String desc) { return new Fail(1, desc, null); }
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static synchronized User user(String session) { return session == null ? null : sessions.get(session); }
    static synchronized String lastSmsCode(String phone) { Sms s = sms.get(phone); return s == null ? null : s.code; }
    static synchronized String lastCaptcha(String phone) { Sms s = sms.get(phone); return s == null ? null : s.captcha; }

    static synchronized String handle(String body, String session) {
        int code = 0; String desc = "success"; Object data;
        try {
            JsonObject req = new JsonParser().parse(body).getAsJsonObject();
            String mn = req.get("methodName").getAsString();
            JsonArray pv = req.has("paramValues") && req.get("paramValues").isJsonArray() ? req.getAsJsonArray("paramValues") : new JsonArray();
            data = call(mn.substring(mn.lastIndexOf('.') + 1), pv.size() > 0 ? pv.get(0) : JsonNull.INSTANCE, session);
        } catch (Fail f) {
            code = f.code; desc = f.getMessage(); data = f.data;
        } catch (RuntimeException e) {
            code = 400; desc = "bad request: " + e.getMessage(); data = null;
        }
        return GSON.toJson(m("code", code, "desc", desc, "data", data));
    }

    private static String s(JsonElement p) { return p != null && p.isJsonPrimitive() ? p.getAsString().trim() : ""; }
    private static String f(JsonElement p, String k) { return p != null && p.isJsonObject() ? s(p.getAsJsonObject().get(k)) : ""; }
    private static int num(String v, int def) { try { return Integer.parseInt(v); } catch (NumberFormatException e) { return def; } }

    private static Object call(String name, JsonElement p, String session) {
        if (name.equals("anonymousregister")) return register(f(p, "androidId"));
        if (name.equals("getalladvertisinglist")) return ads(p);
        User u = sessions.get(session == null ? "" : session);
        if (u == null && name.equals("getuserbasedata")) return baseData(null);
        if (u == null) throw new Fail(401, "session invalid", null);
        u.days.add(today());
        switch (name) {
            case "getuserbasedata": return baseData(u);
            case "getusermainpagedata": return m("activeDay", u.days.size(), "goldCount", u.gold);
            case "getusercenter": return center(u);
            case "usercompletequestion": return completeByType(u, s(p));
            case "usercompletequestionbyid": return completeById(u, s(p));
            case "doublequestionbyid": return doubleReward(u, s(p));
            case "userdohref": return openHref(u, s(p));
            case "getcheckinmainpage": return checkinPage(u);
            case "checkin": return checkin(u);
            case "dofragmentquestion": return fragQuestion(u);
            case "getexchangerewarddetail": return prizeView(u, prize(s(p)));
            case "exchangereward": return exchange(u, p);
            case "getfragmentdetail": return page(u.fragRecs, p, r -> r.type);
            case "getgolddetailrecord": return page(u.golds, p, r -> r.type);
            case "sendverifycode": return sendCode(f(p, "mobilePhone"), f(p, "captchaCode"));
            case "bindmobile": return bindMobile(u, f(p, "mobilePhone"), f(p, "smsCode"));
            case "doregister": return bindWx(u, session, f(p, "code"));
            case "feedback": return feedback(u, f(p, "email"), f(p, "content"));
            default: throw new Fail(404, "unknown method: " + name, null);
        }
    }

    private static Object account(User u, String session, boolean isNew) {
        return m("isNewUser", isNew, "sessionId", session, "userName", u.name, "userLogo", u.avatar, "userId", u.id);
    }

    private static Object register(String androidId) {
        if (androidId.isEmpty()) throw fail("androidId 不能为空");
        User u = byAndroid.get(androidId);
        boolean isNew = u == null;
        if (isNew) {
            u = new User(); u.id = ++userSeq; u.androidId = androidId;
            u.name = "用户" + (100000 + u.id); u.avatar = ApiServer.BASE + "img/avatar.png";
            byAndroid.put(androidId, u);
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, u);
        u.days.add(today());
        return account(u, session, isNew);
    }

    private static Object ads(JsonElement p) {
        Set<Integer> want = new HashSet<>();
        JsonElement ids = p.isJsonObject() ? p.getAsJsonObject().get("appAdsenseId") : null;
        if (ids != null && ids.isJsonArray()) for (JsonElement e : ids.getAsJsonArray()) want.add(e.getAsInt());
        List<Object> out = new ArrayList<>();
        for (JsonElement pe : CAT.adPositions) {
            JsonObject po = pe.getAsJsonObject();
            int id = po.get("appAdsenseId").getAsInt();
            if (!want.contains(id)) continue;
            List<Object> list = new ArrayList<>();
            for (JsonElement ae : po.getAsJsonArray("ads")) {
                JsonObject a = ae.getAsJsonObject();
                list.add(m("adsenseId", s(a.get("adsenseId")), "adsenseType", s(a.get("adsenseType")),
                        "advertisingExtendData", GSON.toJson(a.get("extend")), "advertisingId", s(a.get("advertisingId")),
                        "advertisingName", s(a.get("advertisingName")), "advertisingType", s(a.get("advertisingType")), "appAdsenseId", id));
            }
            out.add(m("advertisingDataList", list, "appAdsenseId", id, "poolType", s(po.get("poolType"))));
        }
        return out;
    }

    private static Object baseData(User u) {
        Config c = CAT.config;
        return m("downloadUrl", c.downloadUrl, "bindWxStatus", u != null && u.wxCode != null ? 1 : 0,
                "bindMobilephoneStatus", u != null && u.phone != null ? 1 : 0, "advFlag", c.advFlag, "closeButtons", c.closeButtons,
                "newsUrl", c.newsUrl, "insideDialogIntevalSecond", c.insideDialogIntevalSecond,
                "hotOpenAppIntevalSecond", c.hotOpenAppIntevalSecond, "outsideDialogIntevalSecond", c.outsideDialogIntevalSecond);
    }

    static String yuan(long gold) {
        return BigDecimal.valueOf(gold).divide(BigDecimal.valueOf(CAT.config.goldPerYuan), 2, RoundingMode.DOWN).toPlainString();
    }

    private static Object center(User u) {
        long d = today();
        int todayGold = u.golds.stream().filter(r -> r.type == 0 && r.day == d).mapToInt(r -> r.goldCount).sum();
        List<Object> q = new ArrayList<>();
        for (Task t : CAT.tasks)
            q.add(m("id", t.id, "logo", t.logo, "name", t.name, "redirectUrl", t.redirectUrl,
                    "rewardGoldCount", t.reward, "status", status(u, t), "type", t.type));
        return m("canWithdrawAmount", yuan(u.gold), "imageHead", u.avatar, "questionLists", q,
                "todayGold", todayGold, "totalGold", u.gold, "username", u.name);
    }

    private static int status(User u, Task t) {
        long[] st = u.tasks.get(t.id);
        return st == null || (t.daily && st[1] != today()) ? 0 : (int) st[0];
    }
    private static void mark(User u, Task t, int status) { u.tasks.put(t.id, new long[]{status, today()}); }
    private static void taskDone(User u, String type) {
        for (Task t : CAT.tasks) if (t.type.equals(type) && status(u, t) == 0) mark(u, t, 1);
    }
    private static Task task(String id) {
        int n = num(id, -1);
        for (Task t : CAT.tasks) if (t.id == n) return t;
        throw fail("任务不存在: " + id);
    }

    private static void earn(User u, int gold, String why) {
        GoldRec r = new GoldRec();
        r.createTime = now(); r.goldCount = gold; r.questionName = why; r.type = 0; r.day = today();
        u.gold += gold; u.golds.add(r);
    }
    private static int pay(User u, int gold, String why) {
        earn(u, gold, why);
        Grant g = new Grant(); g.gold = gold; g.name = why;
        u.grants.put(++grantSeq, g);
        return grantSeq;
    }
    private static Object rocket(int gold, int doubleStatus, int id) { return m("goldCount", gold, "doubleStatus", doubleStatus, "id", id); }

    private static Object completeByType(User u, String type) {
        Task t = CAT.tasks.stream().filter(x -> x.tool && x.type.equals(type)).findFirst()
                .orElseThrow(() -> fail("未知任务类型: " + type));
        if (status(u, t) == 2) throw fail("今日" + t.name + "奖励已领取，明天再来");
        mark(u, t, 2);
        return rocket(t.reward, 1, pay(u, t.reward, t.name));
    }

    private static Object completeById(User u, String id) {
        Task t = task(id);
        int st = status(u, t);
        if (st == 0) throw fail("任务尚未完成");
        if (st == 2) throw fail("奖励已领取");
        mark(u, t, 2);
        return rocket(t.reward, 1, pay(u, t.reward, t.name));
    }

    private static Object doubleReward(User u, String id) {
        Grant g = u.grants.get(num(id, -1));
        if (g == null) throw fail("奖励不存在");
        if (g.doubled) throw fail("该奖励已翻倍领取");
        g.doubled = true;
        earn(u, g.gold, g.name + "(翻倍)");
        return rocket(g.gold * 2, 0, num(id, -1));
    }

    private static Object openHref(User u, String id) {
        Task t = task(id);
        if (!"href".equals(t.type)) throw fail("不是链接任务");
        if (status(u, t) == 0) mark(u, t, 1);
        return null;
    }

    private static List<Frag> allFrags() {
        List<Frag> all = new ArrayList<>();
        for (Prize p : CAT.prizes) all.addAll(p.fragments);
        return all;
    }
    private static int have(User u, Frag f) { return u.frags.getOrDefault(f.id, 0); }

    private static Map<Frag, Integer> grantFrags(User u, int n, String why) {
        Map<Frag, Integer> got = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            Frag best = null;
            boolean anyOpen = allFrags().stream().anyMatch(f -> have(u, f) < f.mustCount);
            for (Frag f : allFrags())
                if ((!anyOpen || have(u, f) < f.mustCount) && (best == null || have(u, f) < have(u, best))) best = f;
            u.frags.merge(best.id, 1, Integer::sum);
            got.merge(best, 1, Integer::sum);
        }
        got.forEach((f, c) -> u.fragRecs.add(fragRec(f.name, c, why, 0)));
        return got;
    }
    private static FragRec fragRec(String name, int count, String why, int type) {
        FragRec r = new FragRec();
        r.createTime = now(); r.fragmentName = name; r.fragmentCount = count; r.questionName = why; r.type = type;
        return r;
    }

    private static Object checkin(User u) {
        long d = today();
        if (u.lastCheckin == d) throw fail("今日已签到，明天再来");
        u.streak = u.lastCheckin == d - 1 && u.streak < 7 ? u.streak + 1 : 1;
        u.lastCheckin = d;
        String why = "签到第" + u.streak + "天";
        int gold = CAT.checkin.gold[u.streak - 1];
        grantFrags(u, CAT.checkin.fragments[u.streak - 1], why);
        taskDone(u, "checkin");
        return rocket(gold, 1, pay(u, gold, why));
    }

    private static Object checkinPage(User u) {
        long d = today();
        boolean done = u.lastCheckin == d;
        int cur = done ? u.streak : u.lastCheckin == d - 1 && u.streak < 7 ? u.streak : 0;
        List<Object> prizes = new ArrayList<>();
        for (Prize p : CAT.prizes) prizes.add(prizeView(u, p));
        List<String> tips = new ArrayList<>();
        for (int i = exchanges.size() - 1; i >= 0 && tips.size() < 5; i--) tips.add(exchanges.get(i));
        tips.addAll(CAT.exchangeTips);
        return m("checkInData", m("currentCompleteDay", cur, "goldList", CAT.checkin.gold, "todayCheckinStatus", done ? 1 : 0),
                "exchangeRewardDatas", prizes, "exchangeRewardTips", tips,
                "fragmentData", m("currentCompleteDay", cur, "goldList", CAT.checkin.fragments, "todayCheckinStatus", done ? 1 : 0));
    }

    private static Prize prize(String id) {
        int n = num(id, -1);
        for (Prize p : CAT.prizes) if (p.id == n) return p;
        throw fail("奖品不存在: " + id);
    }

    private static Object prizeView(User u, Prize p) {
        List<Object> fl = new ArrayList<>();
        int complete = 0;
        for (Frag f : p.fragments) {
            fl.add(m("haveCount", have(u, f), "id", f.id, "logo", f.logo, "mustCount", f.mustCount, "name", f.name));
            if (have(u, f) >= f.mustCount) complete++;
        }
        return m("fragmentDatas", fl, "haveFragmentCount", complete, "id", p.id, "logoUrl", p.logoUrl,
                "mustFragmentTypeCount", p.fragments.size(), "name", p.name, "placardUrl", p.placardUrl);
    }

    private static Object fragQuestion(User u) {
        long d = today();
        if (u.fragDay != d) { u.fragDay = d; u.fragCount = 0; }
        int limit = CAT.config.fragmentQuestionsPerDay;
        if (u.fragCount >= limit) throw fail("今日免费碎片已领完（每天" + limit + "次）");
        u.fragCount++;
        List<Object> out = new ArrayList<>();
        grantFrags(u, CAT.config.fragmentsPerQuestion, "免费领碎片")
                .forEach((f, c) -> out.add(m("haveCount", c, "id", f.id, "logo", f.logo, "name", f.name)));
        return out;
    }

    private static Object exchange(User u, JsonElement p) {
        Prize pr = prize(f(p, "exchangeId"));
        String name = f(p, "username"), mobile = f(p, "mobile"), address = f(p, "address");
        if (name.isEmpty() || address.isEmpty()) throw fail("请填写完整的收货信息");
        if (!mobile.matches("1\\d{10}")) throw fail("手机号格式不正确");
        for (Frag f : pr.fragments) if (have(u, f) < f.mustCount) throw fail("碎片未集齐，无法兑换" + pr.name);
        for (Frag f : pr.fragments) {
            u.frags.merge(f.id, -f.mustCount, Integer::sum);
            u.fragRecs.add(fragRec(f.name, f.mustCount, "兑换" + pr.name, 1));
        }
        exchanges.add(u.name + " 成功兑换了 " + pr.name);
        return "兑换成功，奖品将寄往 " + address;
    }

    private static <T> Object page(List<T> all, JsonElement p, java.util.function.ToIntFunction<T> type) {
        int t = num(f(p, "type"), 0), no = Math.max(1, num(f(p, "pageNo"), 1));
        int size = Math.min(100, Math.max(1, num(f(p, "pageSize"), 20)));
        List<T> sel = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) if (type.applyAsInt(all.get(i)) == t) sel.add(all.get(i));
        int from = Math.min(sel.size(), (no - 1) * size);
        return new ArrayList<>(sel.subList(from, Math.min(sel.size(), from + size)));
    }

    private static String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(RND.nextInt(10));
        return b.toString();
    }

    private static Object smsBean(String msgId, int code, String msg, String img) {
        return m("msgId", msgId, "code", code, "msg", msg, "captchaCode", img, "imgCode", null);
    }

    private static Object sendCode(String phone, String captcha) {
        if (!phone.matches("1\\d{10}")) throw fail("手机号格式不正确");
        Sms s = sms.computeIfAbsent(phone, k -> new Sms());
        long now = System.currentTimeMillis();
        String msgId = "msg" + (++msgSeq);
        if (s.sentAt != 0 && now - s.sentAt < CAT.config.smsResendSeconds * 1000L
                && (s.captcha == null || !s.captcha.equalsIgnoreCase(captcha))) {
            s.captcha = digits(4);
            String img = Base64.getEncoder().encodeToString(ApiServer.captchaPng(s.captcha));
            return smsBean(msgId, -69, "请输入图形验证码", img);
        }
        s.captcha = null; s.code = digits(6); s.sentAt = now; s.used = false;
        System.out.println("[sms-gateway] to " + phone + ": 验证码 " + s.code + " (" + msgId + ")");
        return smsBean(msgId, 0, "验证码已发送", null);
    }

    private static Object bindMobile(User u, String phone, String code) {
        if (!phone.matches("1\\d{10}")) throw fail("手机号格式不正确");
        Sms s = sms.get(phone);
        if (s == null || s.code == null || s.used || !s.code.equals(code)) throw fail("验证码错误");
        for (User o : byAndroid.values()) if (o != u && phone.equals(o.phone)) throw fail("该手机号已绑定其他账号");
        s.used = true;
        u.phone = phone;
        taskDone(u, "bindMoblilephone");
        return phone;
    }

    private static Object bindWx(User u, String session, String code) {
        if (code.isEmpty()) throw fail("微信授权失败");
        if (!usedWxCodes.add(code)) throw fail("微信授权码已使用");
        u.wxCode = code;
        u.name = "微信用户" + code.substring(Math.max(0, code.length() - 4));
        u.avatar = ApiServer.BASE + "img/wx-avatar.png";
        taskDone(u, "bindWechat");
        return account(u, session, false);
    }

    private static Object feedback(User u, String email, String content) {
        if (content.isEmpty()) throw fail("反馈内容不能为空");
        u.feedback.add(email + " | " + content);
        return "感谢您的反馈";
    }
}
