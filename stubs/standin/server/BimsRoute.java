/*
 * Stand-in server: the BIMS (/bims), not the operator's software. Answers the requests of the app's
 * Retrofit APIs in com.zalritix.videoplus.client.jxsdk.api (boot/register, anonymous login, user
 * login, XMPP account (jid), "together" reports that bind a TV box, the box list, play history and
 * collections) from stubs/data/bims/bims.json. The first request also starts the XMPP stand-in
 * (XmppBoxServer) with this route's accounts and boxes. Bindings, history and collections are kept
 * in memory; what the boxes receive is recorded in the Store (see XmppBoxServer).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class BimsRoute extends Route {

    /** A phone user (registered or anonymous). */
    static final class User {
        final long uid;
        final String phoneNo;
        final String userName;
        final String userPwd;
        String nickName;
        String xmppCode;
        /** tvUids bound to this user, in binding order. */
        final List<String> boxes = new ArrayList<String>();

        User(long uid, String phoneNo, String userName, String userPwd, String nickName) {
            this.uid = uid;
            this.phoneNo = phoneNo;
            this.userName = userName;
            this.userPwd = userPwd;
            this.nickName = nickName;
        }
    }

    private JsonObject data;
    private String xmppDomain;
    private final Map<Long, User> users = new ConcurrentHashMap<Long, User>();
    private final Map<String, Long> anonymous = new ConcurrentHashMap<String, Long>();
    /** tvUid -> box nickname */
    final Map<String, String> boxes = new LinkedHashMap<String, String>();
    private final AtomicLong anonymousUids = new AtomicLong(50000);
    private final AtomicInteger zalritixIds = new AtomicInteger(1);
    private XmppBoxServer xmpp;

    private synchronized void init() throws Exception {
        if (data != null) {
            return;
        }
        String text = server.store.read("bims/bims.json");
        data = new JsonParser().parse(text).getAsJsonObject();
        xmppDomain = data.get("xmppDomain").getAsString();
        for (JsonElement e : data.getAsJsonArray("boxes")) {
            JsonObject b = e.getAsJsonObject();
            boxes.put(b.get("tvUid").getAsString(), b.get("nickName").getAsString());
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = new User(u.get("uid").getAsLong(), u.get("phoneNo").getAsString(),
                    u.get("userName").getAsString(), u.get("userPwd").getAsString(), u.get("nickName").getAsString());
            for (JsonElement b : u.getAsJsonArray("boxes")) {
                user.boxes.add(b.getAsString());
            }
            users.put(user.uid, user);
        }
        xmpp = XmppBoxServer.attach(this);
    }

    String xmppDomain() {
        return xmppDomain;
    }

    Store store() {
        return server.store;
    }

    /** The XMPP localpart of a user's account. */
    static String localpart(long uid) {
        return "u" + uid;
    }

    /** True when localpart/password is a user's XMPP account as getJid gave it out. */
    boolean checkXmpp(String localpart, String password) {
        for (User u : users.values()) {
            if (localpart.equals(localpart(u.uid))) {
                return u.xmppCode != null && u.xmppCode.equals(password);
            }
        }
        return false;
    }

    synchronized String boxName(String tvUid) {
        return boxes.get(tvUid);
    }

    @Override
    protected void handle(Call call) throws Exception {
        init();
        String rest = call.path.substring("/bims".length());
        if (rest.equals("/yst-bims-mobile-api/mobile/register.json")) {
            register(call);
        } else if (rest.equals("/yst-bims-mobile-api/mobile/boot.json")) {
            boot(call);
        } else if (rest.equals("/seen/userservice/anonymous/login")) {
            anonymousLogin(call);
        } else if (rest.equals("/bss/mobile/doLogin")) {
            doLogin(call);
        } else if (rest.equals("/ms/getJid")) {
            getJid(call);
        } else if (rest.equals("/ms/ms_is_together")) {
            together(call);
        } else if (rest.equals("/ms/ms_get_tvList")) {
            tvList(call);
        } else if (rest.startsWith("/seen/integration/2.0/")) {
            records(call, rest.substring("/seen/integration/2.0/".length()));
        } else if (rest.equals("/qr")) {
            // the page a box's QR code points at
            String tvUid = call.param("userid");
            if (tvUid == null || boxName(tvUid) == null) {
                call.notFound();
            } else {
                call.send(200, "text/plain; charset=utf-8", ("TV box " + tvUid).getBytes("UTF-8"));
            }
        } else {
            call.notFound();
        }
    }

    private String host() {
        return server.httpHost();
    }

    private void register(Call call) throws Exception {
        JsonObject req = new JsonParser().parse(call.bodyText()).getAsJsonObject();
        JsonObject res = new JsonObject();
        if (!req.has("device") || !req.has("version")) {
            res.addProperty("resultcode", "1");
            res.addProperty("zalritixId", "");
        } else {
            res.addProperty("resultcode", "0");
            res.addProperty("zalritixId", "ZX" + String.format("%08d", zalritixIds.getAndIncrement()));
        }
        call.json(res.toString());
    }

    private void boot(Call call) throws Exception {
        JsonObject req = new JsonParser().parse(call.bodyText()).getAsJsonObject();
        JsonObject res = new JsonObject();
        String zalritixId = req.has("zalritixId") ? req.get("zalritixId").getAsString() : "";
        if (zalritixId.isEmpty()) {
            zalritixId = "ZX" + String.format("%08d", zalritixIds.getAndIncrement());
        }
        JsonObject config = data.getAsJsonObject("config");
        res.addProperty("resultcode", "0");
        res.addProperty("screenId", config.get("STBext").getAsString());
        res.addProperty("zalritixId", zalritixId);
        JsonArray sys = new JsonArray();
        for (Map.Entry<String, JsonElement> e : config.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("key", e.getKey());
            item.addProperty("text", e.getValue().getAsString().replace("{host}", host()));
            sys.add(item);
        }
        res.add("sysconfig", sys);
        call.json(res.toString());
    }

    private String domain() {
        return data.getAsJsonObject("config").get("BIMS_DOMAIN").getAsString();
    }

    private void anonymousLogin(Call call) throws Exception {
        String deviceId = call.param("deviceid");
        JsonObject res = new JsonObject();
        if (deviceId == null || deviceId.isEmpty() || !domain().equals(call.param("domain"))) {
            res.addProperty("uid", 0);
            res.addProperty("resultCode", "101");
            res.addProperty("resultMessage", "参数错误");
        } else {
            Long uid = anonymous.get(deviceId);
            if (uid == null) {
                uid = anonymousUids.incrementAndGet();
                anonymous.put(deviceId, uid);
                users.put(uid, new User(uid, null, null, null, "游客" + uid));
            }
            res.addProperty("uid", uid);
            res.addProperty("resultCode", "000");
            res.addProperty("resultMessage", "成功");
        }
        call.json(res.toString());
    }

    static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private void doLogin(Call call) throws Exception {
        String phoneNo = call.param("phoneNo");
        String userName = call.param("userName");
        String userPwd = call.param("userPwd");
        String screenId = data.getAsJsonObject("config").get("STBext").getAsString();
        JsonObject res = new JsonObject();
        User found = null;
        for (User u : users.values()) {
            if (u.userName != null && u.userName.equals(userName)) {
                found = u;
            }
        }
        if (phoneNo == null || !md5(phoneNo + URLEncoder.encode(screenId, "utf-8")).equals(call.param("token"))) {
            res.addProperty("resultCode", "102");
            res.addProperty("resultMessage", "token错误");
        } else if (found == null || !found.userPwd.equals(userPwd) || !phoneNo.equals(found.phoneNo)) {
            res.addProperty("resultCode", "101");
            res.addProperty("resultMessage", "用户名或密码错误");
        } else {
            if (call.param("nickName") != null && !call.param("nickName").isEmpty()) {
                found.nickName = call.param("nickName");
            }
            res.addProperty("resultCode", "000");
            res.addProperty("resultMessage", "成功");
            JsonObject d = new JsonObject();
            d.addProperty("uid", found.uid);
            d.addProperty("phoneNo", found.phoneNo);
            res.add("data", d);
        }
        call.json(res.toString());
    }

    private User user(String uid) {
        try {
            return uid == null ? null : users.get(Long.parseLong(uid));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void getJid(Call call) throws Exception {
        User user = user(call.param("uid"));
        JsonObject res = new JsonObject();
        if (user == null) {
            res.addProperty("code", "1");
            res.addProperty("message", "用户不存在");
        } else {
            synchronized (user) {
                if (user.xmppCode == null) {
                    user.xmppCode = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                }
            }
            res.addProperty("code", "0");
            res.addProperty("message", "成功");
            res.addProperty("jid", localpart(user.uid) + "@" + xmppDomain);
            res.addProperty("xmppCode", user.xmppCode);
        }
        call.json(res.toString());
    }

    /** "Together" report: SCANCODE binds the scanned box to the phone user and tells the phone over XMPP. */
    private void together(Call call) throws Exception {
        JsonObject res = new JsonObject();
        String statesText = call.param("states");
        JsonObject states = statesText == null ? null : new JsonParser().parse(statesText).getAsJsonObject();
        User user = states == null || !states.has("typeId") ? null : user(states.get("typeId").getAsString());
        if (user == null) {
            res.addProperty("code", 1);
            res.addProperty("message", "用户不存在");
        } else if ("SCANCODE".equals(call.param("reportType"))) {
            String tvUid = states.has("tvAnonymousUid") ? states.get("tvAnonymousUid").getAsString() : "";
            if (boxName(tvUid) == null) {
                res.addProperty("code", 2);
                res.addProperty("message", "终端不存在");
            } else {
                synchronized (user) {
                    if (!user.boxes.contains(tvUid)) {
                        user.boxes.add(tvUid);
                    }
                }
                res.addProperty("code", 0);
                res.addProperty("message", "成功");
                xmpp.notifyDevicesChanged(localpart(user.uid) + "@" + xmppDomain, tvUid);
            }
        } else {
            server.store.add("bims.reports." + user.uid, statesText);
            res.addProperty("code", 0);
            res.addProperty("message", "成功");
        }
        call.json(res.toString());
    }

    /** Unbinds a box from the phone user (by phone number): 200 done, 401 not bound, 402 no such user or box. */
    int unbind(String phoneNo, String tvUid) throws Exception {
        init();
        for (User u : users.values()) {
            if (phoneNo != null && phoneNo.equals(u.phoneNo)) {
                if (boxName(tvUid) == null) {
                    return 402;
                }
                synchronized (u) {
                    return u.boxes.remove(tvUid) ? 200 : 401;
                }
            }
        }
        return 402;
    }

    private void tvList(Call call) throws Exception {
        User user = user(call.param("phoneId"));
        JsonObject res = new JsonObject();
        if (user == null) {
            res.addProperty("code", "1");
            res.addProperty("message", "用户不存在");
            call.json(res.toString());
            return;
        }
        JsonArray owners = new JsonArray();
        List<String> bound;
        synchronized (user) {
            bound = new ArrayList<String>(user.boxes);
        }
        boolean first = true;
        for (String tvUid : bound) {
            JsonObject owner = new JsonObject();
            owner.addProperty("ownerUid", tvUid);
            owner.addProperty("ownerNickName", boxName(tvUid));
            owner.addProperty("relationType", first ? "DEFAULTUSER" : "FAMILY");
            JsonArray tvs = new JsonArray();
            JsonObject tv = new JsonObject();
            tv.addProperty("tvUid", tvUid);
            tv.addProperty("tvJid", tvUid + "@" + xmppDomain);
            tv.addProperty("state", xmpp.isOnline(tvUid) ? "TOGETHER_SAME_NET" : "OFFLINE");
            tvs.add(tv);
            owner.add("tvList", tvs);
            owners.add(owner);
            first = false;
        }
        res.addProperty("code", "0");
        res.addProperty("message", "成功");
        res.add("ownerList", owners);
        call.json(res.toString());
    }

    /** Play history and collections (addHistory, deleteHistory, addCollection, deleteCollection) by uid, kept in the Store. */
    private void records(Call call, String op) throws Exception {
        User user = user(call.param("uid"));
        JsonObject res = new JsonObject();
        String kind = op.endsWith("History") ? "history" : op.endsWith("Collection") ? "collection" : null;
        if (user == null || kind == null) {
            res.addProperty("resultCode", "101");
            res.addProperty("resultMessage", user == null ? "用户不存在" : "未知操作");
        } else {
            String key = "bims." + kind + "." + user.uid;
            String id = call.param("programSeriesId") != null ? call.param("programSeriesId") : call.param("programId");
            for (String item : server.store.list(key)) {
                JsonObject o = new JsonParser().parse(item).getAsJsonObject();
                String oid = o.has("programSeriesId") ? o.get("programSeriesId").getAsString()
                        : o.has("programId") ? o.get("programId").getAsString() : null;
                if (id != null && id.equals(oid)) {
                    server.store.remove(key, item);
                }
            }
            if (op.startsWith("add")) {
                JsonObject o = new JsonObject();
                for (Map.Entry<String, String> p : call.params.entrySet()) {
                    o.addProperty(p.getKey(), p.getValue());
                }
                server.store.add(key, o.toString());
            }
            res.addProperty("resultCode", "000");
            res.addProperty("resultMessage", "成功");
        }
        call.json(res.toString());
    }
}
