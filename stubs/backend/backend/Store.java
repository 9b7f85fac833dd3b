package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Json.list;
import static backend.Json.obj;

/** 替身后端的内存数据和各接口的处理 */
final class Store {

    // ---------- 数据 ----------

    static final class User {
        String userId, userName, pwHash, realName, userNick, duty, mail, telphone, sex, userType, imageId;
        final List<String> classIds = new ArrayList<String>();
    }

    static final class Clazz {
        String classId, className;
    }

    static final class Subject {
        int subjectId;
        String subjectTitle, classId, year, term, remark, summaryContent, creatorId;
        String isopen = "1";
        long lastUpdateTime;
        final List<String> teacherIds = new ArrayList<String>();
    }

    static final class Parse {
        String parseId, parseTitle, conclusion, beginTime, endTime;
        int subjectId;
    }

    static final class Activity {
        int activityId;
        Integer subjectId;
        String parseId, activityTitle, activityContent = "", teacherSupport = "", creatorId;
        long createTime, updateTime;
        final List<String> materialIds = new ArrayList<String>();
    }

    static final class Record {
        String recordId, userId, recordContent;
        int activityId;
        long createTime;
        final List<String> materialIds = new ArrayList<String>();
    }

    static final class Material {
        String materialId, materialName, userId, uploadStatus;
        long gatherTime;
        byte[] data;
    }

    static final class Msg {
        String msgId, userId, msgContent, isAllTeachers, isAllParents;
        long createTime;
        final List<String> materialIds = new ArrayList<String>();
        final List<String> groupIds = new ArrayList<String>();
        final List<String> userIds = new ArrayList<String>();
    }

    static final class Comment {
        String commentId, msgId, fromUserId, toUserId, type, content;
        long time;
        boolean read;
    }

    static final class ThumbUp {
        String upId, msgId, userId;
        long time;
        boolean read;
    }

    static final String SCHOOL_ID = "1";
    static final String SCHOOL_NAME = "阳光幼儿园";
    static final String REALM = "kinder";
    static final List<String> YEARS = java.util.Arrays.asList("2023-2024", "2024-2025", "2025-2026");
    static final List<String> TERMS = java.util.Arrays.asList("第一学期", "第二学期");

    private final Map<String, User> users = new LinkedHashMap<String, User>();          // userId -> user
    private final Map<String, Clazz> classes = new LinkedHashMap<String, Clazz>();
    private final Map<String, String> tokens = new HashMap<String, String>();             // utoken -> userId
    private final Map<String, String> nonces = new HashMap<String, String>();             // nonce -> userName
    private final Map<Integer, Subject> subjects = new LinkedHashMap<Integer, Subject>();
    private final Map<String, Parse> parses = new LinkedHashMap<String, Parse>();
    private final Map<Integer, Activity> activities = new LinkedHashMap<Integer, Activity>();
    private final Map<String, Record> records = new LinkedHashMap<String, Record>();
    private final Map<String, Material> materials = new LinkedHashMap<String, Material>();
    private final Map<String, byte[]> cloudFiles = new LinkedHashMap<String, byte[]>(); // 云路径 -> 内容
    private final Set<String> cloudDirs = new LinkedHashSet<String>();
    private final Map<String, Msg> msgs = new LinkedHashMap<String, Msg>();
    private final Map<String, Comment> comments = new LinkedHashMap<String, Comment>();
    private final Map<String, ThumbUp> thumbs = new LinkedHashMap<String, ThumbUp>();
    private final Set<String> validatedPhones = new LinkedHashSet<String>();
    private final SecureRandom random = new SecureRandom();
    private int seq = 1000;
    private long lastTime;

    Store() {
        addClass("101", "小一班");
        addClass("102", "中一班");
        addClass("103", "大一班");
        addUser("10001", "teacher", "kinder123", "张老师", "班主任", "13800000001", "2", "101", "102");
        addUser("10002", "teacher2", "kinder123", "李老师", "配班老师", "13800000002", "2", "101");
        addUser("10003", "teacher3", "kinder123", "王老师", "保育员", "13800000003", "1", "103");
    }

    private void addClass(String id, String name) {
        Clazz c = new Clazz();
        c.classId = id;
        c.className = name;
        classes.put(id, c);
    }

    private User addUser(String id, String userName, String password, String realName, String duty, String tel,
                         String sex, String... classIds) {
        User u = new User();
        u.userId = id;
        u.userName = userName;
        u.pwHash = md5(userName + ":" + password);
        u.realName = realName;
        u.duty = duty;
        u.telphone = tel;
        u.sex = sex;
        u.userType = "1";
        u.imageId = "null";
        Collections.addAll(u.classIds, classIds);
        users.put(id, u);
        return u;
    }

    // ---------- 路由 ----------

    synchronized Backend.Reply handle(Req r) {
        String op = r.query.containsKey("op") ? r.query.get("op").get(0) : "";
        if (op.equals("mkdir") || op.equals("upload")) {
            return cloud(r, op);
        }
        String p = r.path;
        if (p.equals("/") || p.isEmpty()) {
            return Backend.Reply.text(200, "<html><body>" + r.method + " " + r.header("Host") + " ok</body></html>");
        }
        if (p.equals("/tokenProxy/auth")) {
            return auth(r);
        }
        if (p.startsWith("/static/")) {
            return file(p.substring("/static/".length()));
        }
        if (p.startsWith("/user/")) {
            return register(p.substring("/user/".length()), r);
        }
        String name;
        if (p.startsWith("/proxy/")) {
            name = p.substring("/proxy/".length());
        } else if (p.startsWith("/uploadProxy/upload/")) {
            name = "upload/" + p.substring("/uploadProxy/upload/".length());
        } else {
            return file(p.substring(1));
        }
        User me = users.get(tokens.get(r.p("utoken")));
        if (me == null || (r.has("userName") && !r.p("userName").isEmpty() && !r.p("userName").equals(me.userName))) {
            return Backend.Reply.json(obj("errCode", "10001", "msg", "utoken无效,请重新登录"));
        }
        Object data = api(name, r, me);
        if (data == null) {
            return Backend.Reply.json(404, obj("errCode", "404", "msg", "no such method: " + name));
        }
        if (data instanceof Backend.Reply) {
            return (Backend.Reply) data;
        }
        return Backend.Reply.json(data);
    }

    /** 返回应答 JSON (Map) 或 Reply; 不认识的方法返回 null */
    private Object api(String name, Req r, User me) {
        switch (name) {
            // 用户、学校
            case "user/userDetail": return ok(obj("detail", userDetail(me)));
            case "user/updateUser": return updateUser(r, me);
            case "class/classList": return classList(r, me);
            case "teacher/teacherList": return teacherList(me);
            case "user/userAndGroupList": return userAndGroupList(r.decoded("keyword"), me);
            case "message/recentRevGroupUsers": return recentRevGroupUsers(me);
            // 专题
            case "subject/subjectList": return subjectList(r, me, false);
            case "subject/subjectListForApp": return subjectList(r, me, true);
            case "subject/subjectDetail": return subjectDetail(r);
            case "subject/subjectDetailInfoForApp": return subjectDetailInfo(r);
            case "subject/insertSubject": return saveSubject(r, me, true);
            case "subject/editSubject": return saveSubject(r, me, false);
            case "subject/subjectSummary": return subjectSummary(r);
            case "subject/updateSubjectSummary": return updateSubjectSummary(r);
            // 阶段
            case "subject/addSubjectParseForApp": return addParse(r);
            case "subject/subjectParseList": return parseList(r);
            case "subject/updateSubjectParseSummary": return updateParseSummary(r);
            // 活动
            case "subject/addActivityForApp": return addActivity(r, me);
            case "subject/activityListForApp": return activityList(r, me);
            case "subject/subjectActivityDetailForApp": return activityDetail(r);
            case "subject/subjectParseActivityContentDetail": return activityContentDetail(r);
            case "subject/updateActivityContentForApp": return updateActivityContent(r);
            case "subject/updateSubjectParseActivitySummary": return updateActivitySummary(r);
            // 观察记录
            case "subject/addActivityRecord": return addRecord(r, me);
            case "subject/updateSubjectParseActivityRecord": return updateRecord(r, me);
            case "subject/deleteSubjectParseActivityRecord": return deleteRecord(r, me);
            // 素材回调
            case "subject/updateRecordMaterialState":
            case "subject/updateActivityMaterialState":
            case "message/updateMsgMaterialState": return materialState(r);
            // 动态
            case "message/addMessage": return addMessage(r, me);
            case "message/messageList": return messageList(r, me);
            case "message/messageDetail": return messageDetail(r, me);
            case "message/deleteMessage": return deleteMessage(r, me);
            case "message/addComment": return addComment(r, me);
            case "message/messageCommentList": return commentList(r, me);
            case "message/thumbsUp": return thumbsUp(r, me);
            case "message/thumbsUpList": return thumbsUpList(r);
            case "message/noReadCommentCount": return ok(obj("count", String.valueOf(myNews(me, true).size())));
            case "message/userCommentList": return userCommentList(r, me);
            case "message/readComment": return readComment(r, me);
            case "message/recommendList": return recommendList(r);
            // 上传
            case "upload/multiUpload": return multiUpload(r, me);
            case "upload/upload/getSign": return getSign(r, me);
            case "upload/upload/saveRecord": return saveRecord(r, me);
            default: return null;
        }
    }

    // ---------- 通用 ----------

    static Map<String, Object> ok(Object data) {
        return obj("errCode", "0", "msg", "success", "data", data);
    }

    static Map<String, Object> fail(String code, String msg) {
        return obj("errCode", code, "msg", msg);
    }

    private String nextId() {
        return String.valueOf(++seq);
    }

    /** 单调递增的毫秒时间, 保证排序稳定 */
    private long now() {
        long t = System.currentTimeMillis();
        lastTime = t > lastTime ? t : lastTime + 1;
        return lastTime;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /** 分页: pageNum 从 1 开始 */
    private static Map<String, Object> page(Req r, List<?> all, int defaultSize) {
        int size = Math.max(1, r.intP("pageSize", defaultSize));
        int num = Math.max(1, r.intP("pageNum", 1));
        int from = Math.min(all.size(), (num - 1) * size);
        int to = Math.min(all.size(), from + size);
        return obj("totalCount", all.size(), "pageNum", num, "pageSize", size,
                "list", new ArrayList<Object>(all.subList(from, to)));
    }

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() || s.equals("null") ? null : s;
    }

    private String realName(String userId) {
        User u = users.get(userId);
        return u == null ? null : u.realName;
    }

    // ---------- 登录 (摘要认证两步) ----------

    private Backend.Reply auth(Req r) {
        String userName = r.p("userName");
        if (!r.p("isLogin").equals("1")) {
            String nonce = randomHex(16);
            nonces.put(nonce, userName);
            return Backend.Reply.json(obj("realm", REALM, "nonce", nonce, "qop", "auth", "opaque", md5(nonce)));
        }
        Map<String, String> h = digestHeader(r.header("Authorization"));
        String nonce = h.get("nonce");
        if (nonce == null || !nonces.containsKey(nonce)) {
            return Backend.Reply.json(fail("401", "nonce已失效,请重新登录"));
        }
        // The nonce is dropped after a single try, whether it passes or fails, so every login
        // needs a fresh first step. Standard Digest lets a client reuse a nonce with a rising nc.
        nonces.remove(nonce);
        User u = byUserName(userName);
        if (u != null && userName.equals(h.get("username")) && REALM.equals(h.get("realm"))) {
            // Unlike RFC 2617, HA1 here takes the stored md5 of "userName:password" in place of
            // the plain password. A client's response only matches if it hashes the password that
            // same way first.
            String ha1 = md5(userName + ":" + REALM + ":" + u.pwHash);
            // HA2 always uses POST, whatever the request's method was. Standard Digest uses the
            // request's own method here.
            String ha2 = md5("POST:" + h.get("uri"));
            String expected = md5(ha1 + ":" + nonce + ":" + h.get("nc") + ":" + h.get("cnonce") + ":" + h.get("qop") + ":" + ha2);
            if (expected.equals(h.get("response"))) {
                String utoken = randomHex(16);
                tokens.put(utoken, u.userId);
                return Backend.Reply.json(obj("errCode", "0", "msg", "登录成功", "userName", u.userName, "utoken", utoken));
            }
        }
        // 用户名或密码错误: 应答里没有 errCode
        return Backend.Reply.json(obj("msg", "用户名或密码错误"));
    }

    /** "Digest username=a, realm=b, uri=http://...?x=1&y=2, ..." (值不带引号, 也接受带引号) */
    private static Map<String, String> digestHeader(String header) {
        Map<String, String> m = new HashMap<String, String>();
        String s = header.startsWith("Digest ") ? header.substring(7) : header;
        for (String part : s.split(", ")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                String v = part.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                m.put(part.substring(0, eq).trim(), v);
            }
        }
        return m;
    }

    private User byUserName(String userName) {
        for (User u : users.values()) {
            if (u.userName.equals(userName)) {
                return u;
            }
        }
        return null;
    }

    // ---------- 注册 (:8081) ----------

    private Backend.Reply register(String method, Req r) {
        String tel = r.p("telphone").trim();
        Map<String, Object> reply;
        if (method.equals("isTelphoneRegister")) {
            reply = tel.isEmpty() ? fail("1", "请输入手机号")
                    : ok(obj("isTelphoneRegister", byUserName(tel) != null || byTelphone(tel) != null ? "1" : "2"));
        } else if (method.equals("registerSMS")) {
            if (tel.isEmpty()) {
                reply = fail("1", "请输入手机号");
            } else {
                String code = String.valueOf(100000 + random.nextInt(900000));
                Backend.saveSmsCode(tel, code);
                validatedPhones.remove(tel);
                reply = obj("errCode", "0", "msg", "验证码已发送");
            }
        } else if (method.equals("validateRegisterSMS")) {
            String code = Backend.smsCode(tel);
            if (code != null && code.equals(r.p("smsCode").trim())) {
                validatedPhones.add(tel);
                reply = obj("errCode", "0", "msg", "验证成功");
            } else {
                reply = fail("2", "验证码错误");
            }
        } else if (method.equals("registerUser")) {
            String pwd = r.p("password");
            if (!validatedPhones.contains(tel)) {
                reply = fail("3", "请先验证手机号");
            } else if (byUserName(tel) != null || byTelphone(tel) != null) {
                reply = fail("4", "该手机号已注册");
            } else if (pwd.isEmpty()) {
                reply = fail("5", "请输入密码");
            } else {
                User u = addUser(nextId(), tel, pwd, tel, null, tel, null, classes.keySet().iterator().next());
                validatedPhones.remove(tel);
                reply = obj("errCode", "0", "msg", "注册成功", "data", obj("userId", u.userId, "userName", u.userName));
            }
        } else {
            return Backend.Reply.json(404, fail("404", "no such method: user/" + method));
        }
        return Backend.Reply.json(reply);
    }

    private User byTelphone(String tel) {
        for (User u : users.values()) {
            if (tel.equals(u.telphone)) {
                return u;
            }
        }
        return null;
    }

    // ---------- 用户、班级、老师 ----------

    private Map<String, Object> userDetail(User u) {
        List<Object> cls = list();
        for (String id : u.classIds) {
            cls.add(obj("classId", id, "className", classes.get(id).className));
        }
        return obj("userId", u.userId, "userName", u.userName, "userNick", u.userNick, "realName", u.realName,
                "duty", u.duty, "mail", u.mail, "telphone", u.telphone, "sex", u.sex, "userType", u.userType,
                "imageId", u.imageId,
                "schools", Collections.singletonList(obj("schoolId", SCHOOL_ID, "schoolName", SCHOOL_NAME, "classes", cls)));
    }

    private Map<String, Object> updateUser(Req r, User me) {
        if (r.has("imageId")) {
            String id = r.p("imageId");
            if (!id.equals("null") && id.split("_").length != 3) {
                return fail("2", "imageId格式错误");
            }
            me.imageId = id;
        }
        if (r.has("userNick")) me.userNick = emptyToNull(r.p("userNick"));
        if (r.has("realName")) me.realName = r.p("realName");
        if (r.has("mail")) me.mail = emptyToNull(r.p("mail"));
        if (r.has("sex")) me.sex = emptyToNull(r.p("sex"));
        if (r.has("duty")) me.duty = emptyToNull(r.p("duty"));
        return ok(obj("detail", userDetail(me)));
    }

    private Map<String, Object> classList(Req r, User me) {
        List<Object> l = list();
        boolean isMe = r.p("isMe").equals("true") || r.p("isMe").equals("1");
        for (Clazz c : classes.values()) {
            if (!isMe || me.classIds.contains(c.classId)) {
                l.add(obj("classId", c.classId, "className", c.className, "schoolId", SCHOOL_ID));
            }
        }
        return ok(page(r, l, 200));
    }

    private Map<String, Object> teacherList(User me) {
        List<Object> l = list();
        for (User u : users.values()) {
            if ("1".equals(u.userType)) {
                l.add(obj("teacherId", Integer.valueOf(u.userId), "teacherName", u.realName));
            }
        }
        return ok(obj("totalCount", l.size(), "list", l));
    }

    /** 群组即本校各班 (成员: 带这个班的老师) */
    private Map<String, Object> groupsAndUsers(List<String> groupIds, List<String> userIds) {
        List<Object> groups = list();
        for (String id : groupIds) {
            groups.add(obj("groupId", id, "groupName", classes.get(id).className));
        }
        List<Object> us = list();
        for (String id : userIds) {
            User u = users.get(id);
            us.add(obj("userId", u.userId, "realName", u.realName, "imageId", u.imageId));
        }
        return ok(obj("groupList", groups, "userList", us));
    }

    private Map<String, Object> userAndGroupList(String keyword, User me) {
        List<String> g = new ArrayList<String>();
        for (Clazz c : classes.values()) {
            if (c.className.contains(keyword)) {
                g.add(c.classId);
            }
        }
        List<String> u = new ArrayList<String>();
        for (User x : users.values()) {
            if (x != me && x.realName != null && x.realName.contains(keyword)) {
                u.add(x.userId);
            }
        }
        return groupsAndUsers(g, u);
    }

    /** 最近发送过的群组和人在前, 其后是本校其余的群组和老师 */
    private Map<String, Object> recentRevGroupUsers(User me) {
        LinkedHashSet<String> g = new LinkedHashSet<String>();
        LinkedHashSet<String> u = new LinkedHashSet<String>();
        List<Msg> mine = new ArrayList<Msg>(msgs.values());
        Collections.reverse(mine);
        for (Msg m : mine) {
            if (m.userId.equals(me.userId)) {
                for (String id : m.groupIds) {
                    if (classes.containsKey(id)) g.add(id);
                }
                for (String id : m.userIds) {
                    if (users.containsKey(id)) u.add(id);
                }
            }
        }
        g.addAll(classes.keySet());
        for (User x : users.values()) {
            if (x != me) u.add(x.userId);
        }
        return groupsAndUsers(new ArrayList<String>(g), new ArrayList<String>(u));
    }

    // ---------- 专题 ----------

    private Subject subject(Req r) {
        try {
            return subjects.get(Integer.valueOf(r.p("subjectId").trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private List<Object> subjectTeachers(Subject s, String idKey, String nameKey, boolean intIds) {
        List<Object> l = list();
        for (String id : s.teacherIds) {
            l.add(obj(idKey, intIds ? (Object) Integer.valueOf(id) : id, nameKey, realName(id)));
        }
        return l;
    }

    private List<Activity> activitiesOf(Subject s) {
        List<Activity> l = new ArrayList<Activity>();
        for (Activity a : activities.values()) {
            if (a.subjectId != null && a.subjectId == s.subjectId) {
                l.add(a);
            }
        }
        return l;
    }

    /** 专题封面: 最近更新的活动里的第一张图片, 没有图片时为空串 */
    private String cover(Subject s) {
        List<Activity> l = activitiesOf(s);
        Collections.reverse(l);
        for (Activity a : l) {
            String pic = firstPhoto(a.materialIds);
            if (pic != null) {
                return pic;
            }
        }
        return "";
    }

    private boolean involved(Subject s, User me) {
        return me.userId.equals(s.creatorId) || s.teacherIds.contains(me.userId);
    }

    private Map<String, Object> subjectList(Req r, User me, boolean forApp) {
        String keyword = r.decoded("keyword");
        String classId = r.p("classId").trim();
        String year = r.p("year").trim();
        String term = r.p("term").trim();
        String schoolId = r.p("schoolId").trim();
        String teacherId = r.p("teacherId").trim();
        boolean isMe = r.p("isMe").equals("true") || r.p("isMe").equals("1");
        boolean withStages = r.p("isFilterSubject").equals("1");
        List<Subject> found = new ArrayList<Subject>();
        for (Subject s : subjects.values()) {
            if ((!keyword.isEmpty() && !s.subjectTitle.contains(keyword))
                    || (!classId.isEmpty() && !classId.equals(s.classId))
                    || (!year.isEmpty() && !year.equals(s.year))
                    || (!term.isEmpty() && !term.equals(s.term))
                    || (!teacherId.isEmpty() && !s.teacherIds.contains(teacherId))
                    || ((isMe || forApp) && !involved(s, me))
                    || (withStages && parsesOf(s).isEmpty())
                    || (!schoolId.isEmpty() && !schoolId.equals(SCHOOL_ID))) {
                continue;
            }
            found.add(s);
        }
        Collections.sort(found, (a, b) -> Long.compare(b.lastUpdateTime, a.lastUpdateTime));
        List<Object> l = list();
        for (Subject s : found) {
            List<Activity> acts = activitiesOf(s);
            Clazz c = s.classId == null ? null : classes.get(s.classId);
            Map<String, Object> item = obj("subjectId", s.subjectId, "subjectTitle", s.subjectTitle,
                    "schoolId", SCHOOL_ID, "schoolName", SCHOOL_NAME,
                    "classId", s.classId, "className", c == null ? null : c.className,
                    "year", s.year, "term", s.term, "isopen", s.isopen, "remark", s.remark,
                    "materialId", cover(s), "summaryContent", s.summaryContent,
                    "lastUpdateTime", s.lastUpdateTime, "activityCount", String.valueOf(acts.size()),
                    "teachers", subjectTeachers(s, "teacherId", "teacherName", true));
            if (acts.size() == 1) {
                item.put("activityId", String.valueOf(acts.get(0).activityId));
            }
            l.add(item);
        }
        return ok(page(r, l, forApp ? 1000 : 10));
    }

    private Map<String, Object> subjectDetail(Req r) {
        Subject s = subject(r);
        if (s == null) {
            return fail("2", "专题不存在");
        }
        Clazz c = s.classId == null ? null : classes.get(s.classId);
        return ok(obj("detail", obj("subjectId", String.valueOf(s.subjectId), "subjectTitle", s.subjectTitle,
                "materialId", cover(s), "classId", s.classId, "className", c == null ? null : c.className,
                "year", s.year, "term", s.term, "remark", s.remark, "summaryContent", s.summaryContent,
                "lastUpdateTime", s.lastUpdateTime)));
    }

    private Map<String, Object> subjectDetailInfo(Req r) {
        Subject s = subject(r);
        if (s == null) {
            return fail("2", "专题不存在");
        }
        Clazz c = s.classId == null ? null : classes.get(s.classId);
        Map<String, Object> basic = obj("subjectId", String.valueOf(s.subjectId), "subjectTitle", s.subjectTitle,
                "classId", s.classId, "className", c == null ? null : c.className, "year", s.year, "term", s.term,
                "remark", s.remark, "summaryContent", s.summaryContent, "materialId", cover(s),
                "teachers", subjectTeachers(s, "userId", "realName", false));
        List<Object> stages = list();
        for (Parse p : parsesOf(s)) {
            List<Object> acts = list();
            for (Activity a : activitiesOf(s)) {
                if (p.parseId.equals(a.parseId)) {
                    Map<String, Object> item = obj("activityId", String.valueOf(a.activityId),
                            "activityTitle", a.activityTitle, "activityContent", a.activityContent);
                    String pic = firstPhoto(a.materialIds);
                    if (pic != null) {
                        item.put("imageId", pic);
                    }
                    acts.add(item);
                }
            }
            stages.add(obj("parseId", p.parseId, "parseTitle", p.parseTitle, "conclusion", p.conclusion,
                    "beginTime", p.beginTime, "endTime", p.endTime, "activityList", acts));
        }
        return ok(obj("basicInfo", basic, "parseList", stages));
    }

    private Map<String, Object> saveSubject(Req r, User me, boolean create) {
        Subject s;
        if (create) {
            if (r.p("subjectTitle").trim().isEmpty()) {
                return fail("2", "请输入专题名称");
            }
            s = new Subject();
            s.subjectId = Integer.parseInt(nextId());
            s.creatorId = me.userId;
        } else {
            s = subject(r);
            if (s == null) {
                return fail("2", "专题不存在");
            }
        }
        if (r.has("subjectTitle") && !r.p("subjectTitle").trim().isEmpty()) s.subjectTitle = r.p("subjectTitle");
        if (r.has("classId")) s.classId = classes.containsKey(r.p("classId")) ? r.p("classId") : null;
        if (r.has("year")) s.year = emptyToNull(r.p("year"));
        if (r.has("term")) s.term = emptyToNull(r.p("term"));
        if (r.has("remark")) s.remark = emptyToNull(r.p("remark"));
        if (r.has("isopen")) s.isopen = r.p("isopen");
        List<String> teacherIds = r.all("teacherIds[]");
        if (create || !teacherIds.isEmpty()) {
            s.teacherIds.clear();
            for (String id : teacherIds) {
                if (users.containsKey(id) && !s.teacherIds.contains(id)) {
                    s.teacherIds.add(id);
                }
            }
        }
        s.lastUpdateTime = now();
        subjects.put(s.subjectId, s);
        return ok(obj("subjectId", String.valueOf(s.subjectId)));
    }

    private Map<String, Object> subjectSummary(Req r) {
        Subject s = subject(r);
        return s == null ? fail("2", "专题不存在") : ok(obj("subjectId", String.valueOf(s.subjectId), "summaryContent", s.summaryContent));
    }

    private Map<String, Object> updateSubjectSummary(Req r) {
        Subject s = subject(r);
        if (s == null) {
            return fail("2", "专题不存在");
        }
        s.summaryContent = r.p("summaryContent");
        s.lastUpdateTime = now();
        return ok(obj("subjectId", String.valueOf(s.subjectId)));
    }

    // ---------- 阶段 ----------

    private List<Parse> parsesOf(Subject s) {
        List<Parse> l = new ArrayList<Parse>();
        for (Parse p : parses.values()) {
            if (p.subjectId == s.subjectId) {
                l.add(p);
            }
        }
        return l;
    }

    private Map<String, Object> addParse(Req r) {
        Subject s = subject(r);
        if (s == null) {
            return fail("2", "专题不存在");
        }
        if (r.p("parseTitle").trim().isEmpty()) {
            return fail("3", "请输入阶段名称");
        }
        Parse p = new Parse();
        p.parseId = nextId();
        p.subjectId = s.subjectId;
        p.parseTitle = r.p("parseTitle");
        p.beginTime = emptyToNull(r.p("beginTime"));
        p.endTime = emptyToNull(r.p("endTime"));
        parses.put(p.parseId, p);
        s.lastUpdateTime = now();
        return ok(obj("parseId", p.parseId));
    }

    private Map<String, Object> parseList(Req r) {
        Subject s = subject(r);
        if (s == null) {
            return fail("2", "专题不存在");
        }
        List<Object> l = list();
        for (Parse p : parsesOf(s)) {
            l.add(obj("subjectId", String.valueOf(s.subjectId), "parseId", p.parseId, "parseTitle", p.parseTitle,
                    "beginTime", p.beginTime, "endTime", p.endTime));
        }
        Map<String, Object> data = obj("totalCount", l.size());
        if (!l.isEmpty()) {
            data.put("list", l);
        }
        return ok(data);
    }

    private Map<String, Object> updateParseSummary(Req r) {
        Parse p = parses.get(r.p("parseId").trim());
        if (p == null) {
            return fail("2", "阶段不存在");
        }
        p.conclusion = r.p("summaryContent");
        touch(p.subjectId);
        return ok(obj("parseId", p.parseId));
    }

    private void touch(Integer subjectId) {
        Subject s = subjectId == null ? null : subjects.get(subjectId);
        if (s != null) {
            s.lastUpdateTime = now();
        }
    }

    // ---------- 活动 ----------

    private Activity activity(Req r) {
        try {
            return activities.get(Integer.valueOf(r.p("activityId").trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Map<String, Object> addActivity(Req r, User me) {
        if (r.p("activityTitle").trim().isEmpty()) {
            return fail("2", "请输入活动名称");
        }
        Activity a = new Activity();
        Subject s = subject(r);
        Parse p = parses.get(r.p("parseId").trim());
        if (p != null) {
            a.parseId = p.parseId;
            a.subjectId = p.subjectId;
        } else if (s != null) {
            a.subjectId = s.subjectId;
        }
        a.activityId = Integer.parseInt(nextId());
        a.activityTitle = r.p("activityTitle");
        a.creatorId = me.userId;
        a.createTime = a.updateTime = now();
        activities.put(a.activityId, a);
        touch(a.subjectId);
        return ok(obj("activityId", String.valueOf(a.activityId), "subjectId", a.subjectId == null ? null : String.valueOf(a.subjectId),
                "parseId", a.parseId));
    }

    private Map<String, Object> activityList(Req r, User me) {
        List<Object> l = list();
        List<Activity> all = new ArrayList<Activity>(activities.values());
        Collections.reverse(all);
        String keyword = r.decoded("keyword");
        for (Activity a : all) {
            Subject s = a.subjectId == null ? null : subjects.get(a.subjectId);
            boolean mine = me.userId.equals(a.creatorId) || (s != null && involved(s, me));
            if (!mine || (!keyword.isEmpty() && !a.activityTitle.contains(keyword))) {
                continue;
            }
            Parse p = a.parseId == null ? null : parses.get(a.parseId);
            l.add(obj("activityId", String.valueOf(a.activityId), "activityTitle", a.activityTitle,
                    "subjectId", s == null ? null : String.valueOf(s.subjectId), "subjectTitle", s == null ? null : s.subjectTitle,
                    "parseId", a.parseId, "parseTitle", p == null ? null : p.parseTitle));
        }
        return ok(page(r, l, 30));
    }

    private Map<String, Object> activityDetail(Req r) {
        Activity a = activity(r);
        if (a == null) {
            return fail("2", "活动不存在");
        }
        Subject s = a.subjectId == null ? null : subjects.get(a.subjectId);
        Map<String, Object> data = obj("activityId", String.valueOf(a.activityId),
                "isRecommendAcitivity", recommended(a) ? "1" : "0", "schoolName", SCHOOL_NAME,
                "subjectId", s == null ? null : String.valueOf(s.subjectId), "parseId", a.parseId,
                "activityTitle", a.activityTitle, "activityContent", a.activityContent,
                "teacherSupport", a.teacherSupport);
        List<Object> teachers = list();
        List<String> ids = new ArrayList<String>();
        if (s != null) {
            ids.addAll(s.teacherIds);
        }
        if (ids.isEmpty() && a.creatorId != null) {
            ids.add(a.creatorId);
        }
        for (String id : ids) {
            teachers.add(obj("userId", id, "realName", realName(id)));
        }
        data.put("teachers", teachers);
        data.put("materials", materialList(a.materialIds));
        List<Object> recs = list();
        for (Record rec : records.values()) {
            if (rec.activityId == a.activityId) {
                recs.add(obj("recordId", rec.recordId, "createTime", rec.createTime, "userId", rec.userId,
                        "realName", realName(rec.userId), "recordContent", rec.recordContent,
                        "materials", materialList(rec.materialIds)));
            }
        }
        Collections.reverse(recs);
        data.put("activityRecordsList", recs);
        return ok(data);
    }

    private Map<String, Object> activityContentDetail(Req r) {
        Activity a = activity(r);
        if (a == null) {
            return fail("2", "活动不存在");
        }
        Parse p = a.parseId == null ? null : parses.get(a.parseId);
        String pic = firstPhoto(a.materialIds);
        return ok(obj("detail", obj("subjectId", a.subjectId == null ? null : String.valueOf(a.subjectId),
                "parseId", a.parseId, "parseTitle", p == null ? null : p.parseTitle,
                "activityId", String.valueOf(a.activityId), "activityTitle", a.activityTitle,
                "materialId", pic == null ? "" : pic, "activityContent", a.activityContent, "teacherSupport", a.teacherSupport)));
    }

    private Map<String, Object> updateActivityContent(Req r) {
        Activity a = activity(r);
        if (a == null) {
            return fail("2", "活动不存在");
        }
        if (r.has("activityTitle") && !r.p("activityTitle").trim().isEmpty()) {
            a.activityTitle = r.p("activityTitle");
        }
        if (r.has("activityContent")) {
            a.activityContent = r.p("activityContent");
        }
        if (r.has("materialIds[]") || r.has("activityContent")) {
            a.materialIds.clear();
            a.materialIds.addAll(refer(r.all("materialIds[]"), null));
        }
        a.updateTime = now();
        touch(a.subjectId);
        return ok(obj("activityId", String.valueOf(a.activityId)));
    }

    private Map<String, Object> updateActivitySummary(Req r) {
        Activity a = activity(r);
        if (a == null) {
            return fail("2", "活动不存在");
        }
        a.teacherSupport = r.p("summaryContent");
        a.updateTime = now();
        touch(a.subjectId);
        return ok(obj("activityId", String.valueOf(a.activityId)));
    }

    /** 有内容的活动就是推荐活动 */
    private boolean recommended(Activity a) {
        return (a.activityContent != null && !a.activityContent.trim().isEmpty()) || !a.materialIds.isEmpty();
    }

    private Map<String, Object> recommendList(Req r) {
        List<Activity> found = new ArrayList<Activity>();
        for (Activity a : activities.values()) {
            if (recommended(a)) {
                found.add(a);
            }
        }
        Collections.sort(found, (x, y) -> Long.compare(y.updateTime, x.updateTime));
        List<Object> l = list();
        for (Activity a : found) {
            int commentCount = 0;
            int thumbCount = 0;
            String msgId = null;
            for (Msg m : msgs.values()) {
                if (String.valueOf(a.activityId).equals(moduleData(m.msgContent, "activityId"))) {
                    msgId = m.msgId;
                    commentCount += commentsOf(m.msgId, null).size();
                    thumbCount += thumbsOf(m.msgId).size();
                }
            }
            String pic = firstPhoto(a.materialIds);
            l.add(obj("materialId", pic == null ? "" : pic, "activityId", a.activityId, "activityTitle", a.activityTitle,
                    "recommendName", realName(a.creatorId), "commentCount", commentCount, "thumbUpCount", thumbCount,
                    "msgId", msgId, "subjectId", a.subjectId, "parseId", a.parseId));
        }
        return ok(page(r, l, 10));
    }

    // ---------- 观察记录 ----------

    private Map<String, Object> addRecord(Req r, User me) {
        Activity a = activity(r);
        if (a == null) {
            return fail("2", "活动不存在");
        }
        Record rec = new Record();
        rec.recordId = nextId();
        rec.activityId = a.activityId;
        rec.userId = me.userId;
        rec.recordContent = r.p("recordContent");
        rec.createTime = now();
        rec.materialIds.addAll(refer(jsonIds(r), me));
        records.put(rec.recordId, rec);
        a.updateTime = rec.createTime;
        touch(a.subjectId);
        return ok(obj("recordId", rec.recordId, "activityId", String.valueOf(a.activityId)));
    }

    private Map<String, Object> updateRecord(Req r, User me) {
        Record rec = records.get(r.p("recordId").trim());
        if (rec == null) {
            return fail("2", "记录不存在");
        }
        if (r.has("recordContent")) {
            rec.recordContent = r.p("recordContent");
        }
        rec.materialIds.clear();
        rec.materialIds.addAll(refer(jsonIds(r), me));
        Activity a = activities.get(rec.activityId);
        if (a != null) {
            touch(a.subjectId);
        }
        return ok(obj("recordId", rec.recordId, "activityId", String.valueOf(rec.activityId)));
    }

    private Map<String, Object> deleteRecord(Req r, User me) {
        Record rec = records.get(r.p("recordId").trim());
        if (rec == null) {
            return fail("2", "记录不存在");
        }
        if (!rec.userId.equals(me.userId)) {
            return fail("3", "只能删除自己的记录");
        }
        records.remove(rec.recordId);
        return ok(obj("recordId", rec.recordId));
    }

    @SuppressWarnings("unchecked")
    private static List<String> jsonIds(Req r) {
        List<String> ids = new ArrayList<String>();
        Object v = r.json.get("materialIds");
        if (v instanceof List) {
            for (Object o : (List<Object>) v) {
                ids.add(String.valueOf(o));
            }
        }
        ids.addAll(r.all("materialIds[]"));
        return ids;
    }

    // ---------- 素材 ----------

    /** "<userId>_<name>_<ext>" -> 1 图片, 2 音频, 3 视频 */
    static String typeOf(String materialId) {
        String ext = materialId.substring(materialId.lastIndexOf('_') + 1).toLowerCase();
        switch (ext) {
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp":
                return "1";
            case "mp3": case "amr": case "wav": case "aac": case "m4a": case "ogg":
                return "2";
            default:
                return "3";
        }
    }

    /** 记下被引用的素材 (文件可能稍后才到); 只保留 id 形式合法的 */
    private List<String> refer(List<String> ids, User me) {
        List<String> l = new ArrayList<String>();
        for (String id : ids) {
            id = id.trim();
            if (id.split("_").length != 3 || l.contains(id)) {
                continue;
            }
            material(id);
            l.add(id);
        }
        return l;
    }

    private Material material(String id) {
        Material m = materials.get(id);
        if (m == null) {
            m = new Material();
            m.materialId = id;
            String[] parts = id.split("_");
            m.userId = parts[0];
            m.materialName = parts[1] + "." + parts[2];
            m.gatherTime = now();
            materials.put(id, m);
        }
        return m;
    }

    private String firstPhoto(List<String> ids) {
        for (String id : ids) {
            if (typeOf(id).equals("1")) {
                return id;
            }
        }
        return null;
    }

    private List<Object> materialList(List<String> ids) {
        List<Object> l = list();
        for (String id : ids) {
            Material m = material(id);
            byte[] data = data(m);
            int[] size = data == null ? new int[]{0, 0} : Files.imageSize(data);
            l.add(obj("materialId", id, "materialName", m.materialName, "materialType", typeOf(id),
                    "gatherTime", m.gatherTime, "width", String.valueOf(size[0]), "height", String.valueOf(size[1]),
                    "uploadStatus", m.uploadStatus != null ? m.uploadStatus : data != null ? "2" : "0"));
        }
        return l;
    }

    /** 素材内容: multiUpload 存下的, 或云端同名文件 "/<u>/<n>.<ext>" */
    private byte[] data(Material m) {
        if (m.data != null) {
            return m.data;
        }
        String[] parts = m.materialId.split("_");
        return cloudFiles.get("/" + parts[0] + "/" + parts[1] + "." + parts[2]);
    }

    /** 测试读回: 用户的素材, 含内容 (multiUpload 存下的或云端同名文件) 的字节数、CRC32 与图片宽高 */
    synchronized String materialsOf(String userId) {
        List<Object> l = list();
        for (Material m : materials.values()) {
            if (m.userId.equals(userId)) {
                byte[] data = data(m);
                int[] size = data == null ? new int[]{0, 0} : Files.imageSize(data);
                l.add(obj("materialId", m.materialId, "materialName", m.materialName, "gatherTime", m.gatherTime,
                        "uploadStatus", m.uploadStatus, "bytes", data == null ? -1 : data.length,
                        "crc32", data == null ? -1 : crc32(data),
                        "width", size[0], "height", size[1]));
            }
        }
        return Json.write(l);
    }

    private static long crc32(byte[] data) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(data);
        return crc.getValue();
    }

    private Map<String, Object> materialState(Req r) {
        String id = r.p("materialId").trim();
        if (id.split("_").length != 3) {
            return fail("2", "materialId格式错误");
        }
        Material m = material(id);
        if (r.has("uploadStatus")) {
            m.uploadStatus = r.p("uploadStatus");
        }
        return ok(obj("materialId", id, "uploadStatus", m.uploadStatus, "msgId", emptyToNull(r.p("msgId"))));
    }

    private Map<String, Object> multiUpload(Req r, User me) {
        List<Object> results = list();
        for (Req.Part part : r.parts) {
            if (part.fileName == null) {
                continue;
            }
            String given = r.p(part.name + "_materialId").trim();
            String fileName = part.fileName.replace('\\', '/');
            fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
            String id = given;
            if (id.split("_").length != 3) {
                int dot = fileName.lastIndexOf('.');
                String ext = dot < 0 ? "jpg" : fileName.substring(dot + 1).toLowerCase();
                String base = (dot < 0 ? fileName : fileName.substring(0, dot)).replaceAll("[^A-Za-z0-9]", "");
                id = me.userId + "_" + (base.isEmpty() ? "f" : base) + nextId() + "_" + ext;
            }
            Material m = material(id);
            m.data = part.data;
            m.materialName = fileName;
            m.uploadStatus = "2";
            String gather = r.p(part.name + "_gatherTime").trim();
            if (gather.matches("\\d+")) {
                m.gatherTime = Long.parseLong(gather);
            }
            int[] size = Files.imageSize(part.data);
            results.add(obj("materialId", id, "materialName", fileName, "materialType", typeOf(id),
                    "width", String.valueOf(size[0]), "height", String.valueOf(size[1])));
        }
        if (results.isEmpty()) {
            return fail("2", "没有收到文件");
        }
        return obj("errCode", "0", "msg", "success", "uploadResultList", results);
    }

    private Map<String, Object> getSign(Req r, User me) {
        String bucket = r.p("bucketName");
        long expire = System.currentTimeMillis() / 1000 + 3600;
        String sign = md5(me.userId + ":" + bucket + ":" + expire + ":" + randomHex(8));
        return obj("errCode", "0", "msg", "success", "sign", sign, "bucketName", bucket, "expired", expire);
    }

    /** 云端上传完成后登记: fileUrl = "<u>/<n>.<ext>" -> 素材 "<u>_<n>_<ext>" */
    private Map<String, Object> saveRecord(Req r, User me) {
        String url = r.p("fileUrl").trim();
        while (url.startsWith("/")) {
            url = url.substring(1);
        }
        int slash = url.lastIndexOf('/');
        int dot = url.lastIndexOf('.');
        if (slash <= 0 || dot < slash) {
            return fail("2", "fileUrl格式错误");
        }
        String id = url.substring(0, slash).replace("/", "") + "_" + url.substring(slash + 1, dot).replace("_", "")
                + "_" + url.substring(dot + 1).toLowerCase();
        Material m = material(id);
        String original = r.p("origialFileName").trim();
        if (!original.isEmpty()) {
            m.materialName = original;
        }
        if (r.p("gatherTime").trim().matches("\\d+")) {
            m.gatherTime = Long.parseLong(r.p("gatherTime").trim());
        }
        m.uploadStatus = cloudFiles.containsKey("/" + url) ? "2" : "1";
        return ok(obj("materialId", id, "fileUrl", url, "materialType", typeOf(id)));
    }

    // ---------- 腾讯云 (视频/音频) ----------

    private Backend.Reply cloud(Req r, String op) {
        String path = r.path;
        String accessUrl = "http://" + (r.header("Host").isEmpty() ? "127.0.0.1" : r.header("Host")) + path;
        if (op.equals("mkdir")) {
            String dir = path.endsWith("/") ? path : path + "/";
            if (!cloudDirs.add(dir)) {
                return Backend.Reply.json(obj("code", -178, "message", "ERROR_CMD_COS_PATH_CONFLICT: 目录已存在"));
            }
            return Backend.Reply.json(obj("code", 0, "message", "SUCCESS", "data", obj("access_url", accessUrl)));
        }
        if (r.body.length == 0) {
            return Backend.Reply.json(obj("code", -1, "message", "空文件"));
        }
        cloudFiles.put(path, r.body);
        String dir = path.substring(0, path.lastIndexOf('/') + 1);
        cloudDirs.add(dir);
        return Backend.Reply.json(obj("code", 0, "message", "SUCCESS", "data", obj("access_url", accessUrl,
                "resource_path", path, "url", accessUrl)));
    }

    // ---------- 文件 ----------

    /** "<u>/<n>_small.<ext>", "<u>/<n>_big.<ext>", "<u>/<n>.<ext>", "<u>/<n>.<ext>.f20.mp4", "<u>/<n>_big.jpg" (视频封面), "<u>_<n>_<ext>" */
    private Backend.Reply file(String path) {
        String p = path;
        if (p.endsWith(".f20.mp4")) {
            p = p.substring(0, p.length() - ".f20.mp4".length());
        }
        byte[] cloud = cloudFiles.get("/" + p);
        if (cloud != null) {
            return Files.reply(p, cloud);
        }
        int slash = p.lastIndexOf('/');
        String id;
        String variant = "";
        if (slash < 0) {
            id = p;
        } else {
            String name = p.substring(slash + 1);
            int dot = name.lastIndexOf('.');
            if (dot < 0) {
                return notFound(path);
            }
            String base = name.substring(0, dot);
            String ext = name.substring(dot + 1);
            if (base.endsWith("_small") || base.endsWith("_big")) {
                variant = base.substring(base.lastIndexOf('_') + 1);
                base = base.substring(0, base.lastIndexOf('_'));
            }
            id = p.substring(0, slash).replace("/", "") + "_" + base + "_" + ext;
        }
        Material m = materials.get(id);
        byte[] data = m == null ? null : data(m);
        if (data != null) {
            return Files.reply(id.replace('_', '.'), data);
        }
        if (variant.equals("big") && id.endsWith("_jpg")) {
            // 视频封面: 同名的视频素材 -> 由内容算出的一张图
            String prefix = id.substring(0, id.length() - "jpg".length());
            for (Material v : materials.values()) {
                byte[] vd = data(v);
                if (v.materialId.startsWith(prefix) && vd != null) {
                    return Files.poster(vd);
                }
            }
            String cloudPrefix = "/" + p.substring(0, slash + 1) + id.substring(id.indexOf('_') + 1, id.lastIndexOf('_')) + ".";
            for (Map.Entry<String, byte[]> e : cloudFiles.entrySet()) {
                if (e.getKey().startsWith(cloudPrefix)) {
                    return Files.poster(e.getValue());
                }
            }
        }
        return notFound(path);
    }

    private static Backend.Reply notFound(String path) {
        return Backend.Reply.text(404, "<html><body>404 " + path + "</body></html>");
    }

    // ---------- 动态 ----------

    private Msg msg(Req r) {
        return msgs.get(r.p("msgId").trim());
    }

    private boolean canSee(Msg m, User me) {
        if (m.userId.equals(me.userId) || "1".equals(m.isAllTeachers) && "1".equals(me.userType)
                || m.userIds.contains(me.userId)) {
            return true;
        }
        for (String g : m.groupIds) {
            if (me.classIds.contains(g)) {
                return true;
            }
        }
        return false;
    }

    /** msgContent 里 "<!--{...}-->" 的 data.key */
    @SuppressWarnings("unchecked")
    private static String moduleData(String content, String key) {
        int i = content == null ? -1 : content.indexOf('{');
        if (i < 0) {
            return null;
        }
        String json = content.substring(i);
        int end = json.lastIndexOf('}');
        Map<String, Object> o = Json.parse(end < 0 ? json : json.substring(0, end + 1));
        Object data = o.get("data");
        if (data instanceof Map) {
            Object v = ((Map<String, Object>) data).get(key);
            return v == null ? null : String.valueOf(v);
        }
        return null;
    }

    private Map<String, Object> addMessage(Req r, User me) {
        String content = r.p("msgContent");
        List<String> ids = refer(r.all("materialIds[]"), me);
        if (content.trim().isEmpty() && ids.isEmpty()) {
            return fail("2", "内容不能为空");
        }
        Msg m = new Msg();
        m.msgId = nextId();
        m.userId = me.userId;
        m.msgContent = content;
        m.createTime = now();
        m.isAllTeachers = r.has("isAllTeachers") ? r.p("isAllTeachers") : "1";
        m.isAllParents = r.has("isAllParents") ? r.p("isAllParents") : "2";
        m.materialIds.addAll(ids);
        for (String g : r.all("groupIds[]")) {
            if (!g.trim().isEmpty()) m.groupIds.add(g.trim());
        }
        for (String u : r.all("userIds[]")) {
            if (!u.trim().isEmpty()) m.userIds.add(u.trim());
        }
        msgs.put(m.msgId, m);
        return ok(obj("msgId", m.msgId));
    }

    private Map<String, Object> msgJson(Msg m, User me) {
        User u = users.get(m.userId);
        boolean liked = false;
        for (ThumbUp t : thumbsOf(m.msgId)) {
            liked |= t.userId.equals(me.userId);
        }
        int privateCount = 0;
        for (Comment c : commentsOf(m.msgId, me)) {
            if ("2".equals(c.type)) privateCount++;
        }
        return obj("msgId", m.msgId, "msgContent", m.msgContent, "createTime", String.valueOf(m.createTime),
                "cuserId", m.userId, "crealName", u.realName, "cuserNick", u.userNick, "cuserImageId", u.imageId,
                "cuserDuty", u.duty, "userType", u.userType, "classId", u.classIds.isEmpty() ? null : u.classIds.get(0),
                "schoolId", SCHOOL_ID, "schoolName", SCHOOL_NAME,
                "dzCount", String.valueOf(thumbsOf(m.msgId).size()),
                "plCount", String.valueOf(commentsOf(m.msgId, me).size() - privateCount),
                "sxCount", String.valueOf(privateCount), "thumbsUpFlag", liked ? "1" : "0",
                "isAllTeachers", m.isAllTeachers, "isAllParents", m.isAllParents,
                "materials", materialList(m.materialIds));
    }

    private Map<String, Object> messageList(Req r, User me) {
        boolean isMe = r.p("isMe").equals("true") || r.p("isMe").equals("1");
        String userId = r.p("userId").trim();
        if (isMe && userId.isEmpty()) {
            userId = me.userId;
        }
        List<Object> l = list();
        List<Msg> all = new ArrayList<Msg>(msgs.values());
        Collections.reverse(all);
        for (Msg m : all) {
            if (canSee(m, me) && (userId.isEmpty() || m.userId.equals(userId))) {
                l.add(msgJson(m, me));
            }
        }
        return ok(page(r, l, 9));
    }

    private Map<String, Object> messageDetail(Req r, User me) {
        Msg m = msg(r);
        if (m == null || !canSee(m, me)) {
            return fail("2", "动态不存在");
        }
        return ok(obj("detail", msgJson(m, me)));
    }

    private Map<String, Object> deleteMessage(Req r, User me) {
        Msg m = msg(r);
        if (m == null) {
            return fail("2", "动态不存在");
        }
        if (!m.userId.equals(me.userId)) {
            return fail("3", "只能删除自己的动态");
        }
        msgs.remove(m.msgId);
        comments.values().removeIf(c -> c.msgId.equals(m.msgId));
        thumbs.values().removeIf(t -> t.msgId.equals(m.msgId));
        return ok(obj("msgId", m.msgId));
    }

    /** 一条动态的评论; viewer 不为 null 时私评只给相关的人看 */
    private List<Comment> commentsOf(String msgId, User viewer) {
        List<Comment> l = new ArrayList<Comment>();
        Msg m = msgs.get(msgId);
        for (Comment c : comments.values()) {
            if (!c.msgId.equals(msgId)) {
                continue;
            }
            if (viewer != null && "2".equals(c.type) && !viewer.userId.equals(c.fromUserId)
                    && !viewer.userId.equals(c.toUserId) && (m == null || !viewer.userId.equals(m.userId))) {
                continue;
            }
            l.add(c);
        }
        return l;
    }

    private List<ThumbUp> thumbsOf(String msgId) {
        List<ThumbUp> l = new ArrayList<ThumbUp>();
        for (ThumbUp t : thumbs.values()) {
            if (t.msgId.equals(msgId)) {
                l.add(t);
            }
        }
        return l;
    }

    private Map<String, Object> addComment(Req r, User me) {
        Msg m = msg(r);
        if (m == null) {
            return fail("2", "动态不存在");
        }
        String content = r.p("commentContent");
        if (content.trim().isEmpty()) {
            return fail("3", "评论内容不能为空");
        }
        Comment c = new Comment();
        c.commentId = nextId();
        c.msgId = m.msgId;
        c.fromUserId = me.userId;
        String to = r.p("toUserId").trim();
        c.toUserId = users.containsKey(to) ? to : null;
        c.type = r.p("type").equals("2") ? "2" : "1";
        if (c.type.equals("2") && c.toUserId == null) {
            c.toUserId = m.userId;
        }
        c.content = content;
        c.time = now();
        comments.put(c.commentId, c);
        return ok(obj("commentId", c.commentId, "commentTime", c.time));
    }

    private Map<String, Object> commentList(Req r, User me) {
        Msg m = msg(r);
        if (m == null) {
            return fail("2", "动态不存在");
        }
        List<Object> l = list();
        for (Comment c : commentsOf(m.msgId, me)) {
            User from = users.get(c.fromUserId);
            User to = c.toUserId == null ? null : users.get(c.toUserId);
            l.add(obj("commentId", c.commentId, "msgId", c.msgId, "commentContent", c.content, "commentTime", c.time,
                    "type", c.type, "fromUserId", from.userId, "fromUserNick", from.userNick, "fromRealName", from.realName,
                    "fromUserImageId", from.imageId, "toUserId", to == null ? null : to.userId,
                    "toUserNick", to == null ? null : to.userNick, "toRealName", to == null ? null : to.realName));
        }
        return ok(page(r, l, 100));
    }

    private Map<String, Object> thumbsUp(Req r, User me) {
        Msg m = msg(r);
        if (m == null) {
            return fail("2", "动态不存在");
        }
        for (ThumbUp t : thumbsOf(m.msgId)) {
            if (t.userId.equals(me.userId)) {
                return ok(obj("upId", t.upId, "dzCount", thumbsOf(m.msgId).size()));
            }
        }
        ThumbUp t = new ThumbUp();
        t.upId = nextId();
        t.msgId = m.msgId;
        t.userId = me.userId;
        t.time = now();
        thumbs.put(t.upId, t);
        return ok(obj("upId", t.upId, "dzCount", thumbsOf(m.msgId).size()));
    }

    private Map<String, Object> thumbsUpList(Req r) {
        Msg m = msg(r);
        if (m == null) {
            return fail("2", "动态不存在");
        }
        List<Object> l = list();
        for (ThumbUp t : thumbsOf(m.msgId)) {
            User u = users.get(t.userId);
            l.add(obj("upId", t.upId, "userId", u.userId, "userNick", u.userNick, "realName", u.realName,
                    "userImageId", u.imageId, "createTime", String.valueOf(t.time)));
        }
        return ok(page(r, l, 20));
    }

    /** 与我有关的评论/私评/赞 (别人给我的动态的, 或回复我的), 新的在前 */
    private List<Object[]> myNews(User me, boolean unreadOnly) {
        List<Object[]> l = new ArrayList<Object[]>();
        for (Comment c : comments.values()) {
            Msg m = msgs.get(c.msgId);
            boolean forMe = !c.fromUserId.equals(me.userId)
                    && (me.userId.equals(c.toUserId) || (c.toUserId == null && m != null && m.userId.equals(me.userId)));
            if (forMe && (!unreadOnly || !c.read)) {
                l.add(new Object[]{c.time, c});
            }
        }
        for (ThumbUp t : thumbs.values()) {
            Msg m = msgs.get(t.msgId);
            if (m != null && m.userId.equals(me.userId) && !t.userId.equals(me.userId) && (!unreadOnly || !t.read)) {
                l.add(new Object[]{t.time, t});
            }
        }
        Collections.sort(l, (a, b) -> Long.compare((Long) b[0], (Long) a[0]));
        return l;
    }

    private Map<String, Object> userCommentList(Req r, User me) {
        List<Object> l = list();
        for (Object[] e : myNews(me, r.p("isRead").equals("1"))) {
            if (e[1] instanceof Comment) {
                Comment c = (Comment) e[1];
                User from = users.get(c.fromUserId);
                Msg m = msgs.get(c.msgId);
                l.add(obj("msgId", c.msgId, "msgContent", m == null ? "" : m.msgContent, "upId", "",
                        "commentId", c.commentId, "commentContent", c.content, "commentTime", String.valueOf(c.time),
                        "fromUserId", from.userId, "fromUserNick", from.userNick, "fromRealName", from.realName,
                        "fromUserImageId", from.imageId, "type", c.type, "isRead", c.read ? "1" : "0"));
            } else {
                ThumbUp t = (ThumbUp) e[1];
                User from = users.get(t.userId);
                Msg m = msgs.get(t.msgId);
                l.add(obj("msgId", t.msgId, "msgContent", m == null ? "" : m.msgContent, "upId", t.upId,
                        "commentId", "", "commentContent", "", "commentTime", String.valueOf(t.time),
                        "fromUserId", from.userId, "fromUserNick", from.userNick, "fromRealName", from.realName,
                        "fromUserImageId", from.imageId, "type", "3", "isRead", t.read ? "1" : "0"));
            }
        }
        return ok(page(r, l, 10));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> readComment(Req r, User me) {
        int n = 0;
        Object reads = r.json.get("reads");
        if (reads instanceof List) {
            for (Object o : (List<Object>) reads) {
                if (!(o instanceof Map)) {
                    continue;
                }
                Map<String, Object> read = (Map<String, Object>) o;
                Comment c = comments.get(String.valueOf(read.get("commentId")));
                ThumbUp t = thumbs.get(String.valueOf(read.get("upId")));
                if (c != null && !c.fromUserId.equals(me.userId)) {
                    c.read = true;
                    n++;
                } else if (t != null && !t.userId.equals(me.userId)) {
                    t.read = true;
                    n++;
                }
            }
        }
        return ok(obj("readCount", n, "count", myNews(me, true).size()));
    }
}
