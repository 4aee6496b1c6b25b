/*
 * Stand-in server: the EPGX user-event service (/epgx), not the operator's software. Answers what the
 * app's ugc code builds (TempAllEventActivity, TempHistoryActivity, TempleEventActivity, ActivityUtil,
 * UserInfoManager, TempDetail*Activity1) from stubs/data/epgx ("{host}" stands for this server):
 *   GET  /epgx/activity/list                  activities.json: {totalPageCount,totalRecord,list:[...]}
 *   GET  /epgx/activity/mould/get?mouldId=     the event's template (moulds.json)
 *   GET  /epgx/activity/entered/recentList?type=0|1&mouldId=&pageindex=&pagesize=  entries, newest / most voted first
 *   GET  /epgx/activity/entered/getInfo?mouldId=    {visitsSum,userSum,votedsSum,likeSum}
 *   GET  /epgx/activity/entered/getUserInfo?mediaId=|userId=&mouldId=[&userEnteredId=]  {list:[entry]}
 *   GET  /epgx/activity/entered/search?searchValue=&mouldId=   entries whose name, title or number match
 *   GET  /epgx/activity/entered/imagelist?mouldId=&userEnteredId=   [{id,summary}] the entry's pictures
 *   POST /epgx/activity/entered/signUp         JSON of the sign-up page + marked/title/explanation: a new entry
 *   POST /epgx/activity/voteds/voteds, /epgx/activity/likes/like   once per user and entry (else code 111)
 *   POST /epgx/activity/likes/isLike           {code:100,data:1|0}
 *   GET  /epgx/media/comments/listActivity?mediaId=   POST /epgx/media/comments/addActivity
 *   GET  /epgx/activity/voteinfo/list?userId=  POST /epgx/activity/voteinfo/add
 * Entries are entries.json plus the sign-ups kept in the Store ("epgx:signup"); their pictures and
 * videos are what UisRoute stored under the sign-up's "marked" ("uis:activity:<marked>").
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class EpgxRoute extends Route {

    static final String SIGNUPS = "epgx:signup";
    /** Ids of entries signed up at run time start here. */
    private static final int SIGNUP_ID_BASE = 1000;

    @Override
    protected void handle(Call call) throws Exception {
        String p = call.path;
        if (p.equals("/epgx/activity/list")) {
            JsonArray all = array("activities.json");
            int size = intParam(call, "pagesize", 30);
            int page = intParam(call, "pageindex", 1);
            call.json(page(all, page, size).toString());
        } else if (p.equals("/epgx/activity/mould/get")) {
            JsonObject mould = find(array("moulds.json"), "id", call.param("mouldId"));
            if (mould == null) {
                call.notFound();
            } else {
                call.json(mould.toString());
            }
        } else if (p.equals("/epgx/activity/entered/recentList")) {
            List<JsonObject> list = entries(call.param("mouldId"), call.param("columnID"));
            final boolean ranking = "1".equals(call.param("type"));
            Collections.sort(list, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    String k = ranking ? "voteds" : "createUtc";
                    return Long.compare(b.get(k).getAsLong(), a.get(k).getAsLong());
                }
            });
            JsonArray arr = new JsonArray();
            for (JsonObject o : list) {
                arr.add(o);
            }
            call.json(page(arr, intParam(call, "pageindex", 1), intParam(call, "pagesize", 20)).toString());
        } else if (p.equals("/epgx/activity/entered/getInfo")) {
            JsonObject o = new JsonObject();
            int visits = 0, votes = 0, likes = 0;
            List<JsonObject> list = entries(call.param("mouldId"), call.param("columnID"));
            for (JsonObject e : list) {
                visits += e.get("visits").getAsInt();
                votes += e.get("voteds").getAsInt();
                likes += e.get("likes").getAsInt();
            }
            o.addProperty("visitsSum", visits);
            o.addProperty("userSum", list.size());
            o.addProperty("votedsSum", votes);
            o.addProperty("likeSum", likes);
            call.json(o.toString());
        } else if (p.equals("/epgx/activity/entered/getUserInfo")) {
            JsonArray arr = new JsonArray();
            for (JsonObject e : entries(call.param("mouldId"), call.param("columnID"))) {
                String entered = call.param("userEnteredId");
                if (call.param("mediaId") != null ? e.get("mediaId").getAsString().equals(call.param("mediaId"))
                        && (entered == null || entered.equals(e.get("id").getAsString()))
                        : e.get("userId").getAsString().equals(call.param("userId"))) {
                    arr.add(e);
                }
            }
            call.json(listOf(arr).toString());
        } else if (p.equals("/epgx/activity/entered/search")) {
            String q = call.param("searchValue") == null ? "" : call.param("searchValue").trim();
            JsonArray arr = new JsonArray();
            for (JsonObject e : entries(call.param("mouldId"), call.param("columnID"))) {
                if (!q.isEmpty() && (e.get("name").getAsString().contains(q) || e.get("title").getAsString().contains(q)
                        || e.get("number").getAsString().equals(q))) {
                    arr.add(e);
                }
            }
            call.json(listOf(arr).toString());
        } else if (p.equals("/epgx/activity/entered/imagelist")) {
            JsonArray arr = new JsonArray();
            JsonObject e = entry(call.param("userEnteredId"));
            if (e != null) {
                int i = 0;
                for (JsonElement url : e.getAsJsonArray("images")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", ++i);
                    o.addProperty("summary", url.getAsString());
                    arr.add(o);
                }
            }
            call.json(arr.toString());
        } else if (p.equals("/epgx/activity/entered/signUp") && "POST".equals(call.method)) {
            JsonObject o = body(call);
            if (!o.has("mouldId") || !o.has("marked") || str(o, "title").trim().isEmpty()) {
                result(call, 110, "报名信息不完整");
                return;
            }
            server.store.add(SIGNUPS, o.toString());
            result(call, 100, "报名成功");
        } else if (p.equals("/epgx/activity/voteds/voteds") && "POST".equals(call.method)) {
            once(call, "vote", "您已经投过票了");
        } else if (p.equals("/epgx/activity/likes/like") && "POST".equals(call.method)) {
            once(call, "like", "您已经点过赞了");
        } else if (p.equals("/epgx/activity/likes/isLike")) {
            JsonObject o = body(call);
            JsonObject r = new JsonObject();
            r.addProperty("code", 100);
            r.addProperty("message", "");
            r.addProperty("data", server.store.list(key("like", o)).contains(str(o, "userId")) ? 1 : 0);
            call.json(r.toString());
        } else if (p.equals("/epgx/media/comments/listActivity")) {
            JsonArray arr = new JsonArray();
            List<String> posted = server.store.list("epgx:comment:" + call.param("mediaId"));
            for (int i = posted.size() - 1; i >= 0; i--) {
                arr.add(new JsonParser().parse(posted.get(i)));
            }
            call.json(page(arr, intParam(call, "pageindex", 1), intParam(call, "pagesize", 10)).toString());
        } else if (p.equals("/epgx/media/comments/addActivity") && "POST".equals(call.method)) {
            JsonObject o = body(call);
            if (str(o, "content").isEmpty() || str(o, "mediaId").isEmpty()) {
                result(call, -1, "评论内容为空");
                return;
            }
            JsonObject c = new JsonObject();
            c.addProperty("user", str(o, "user"));
            c.addProperty("nickName", str(o, "nickName"));
            c.addProperty("content", str(o, "content"));
            c.addProperty("createUtc", System.currentTimeMillis());
            server.store.add("epgx:comment:" + str(o, "mediaId"), c.toString());
            result(call, 100, "评论成功");
        } else if (p.equals("/epgx/activity/voteinfo/list")) {
            JsonArray items = new JsonArray();
            for (JsonElement e : array("voteinfo.json")) {
                if (e.getAsJsonObject().get("userId").getAsString().equals(call.param("userId"))) {
                    items.add(e);
                }
            }
            for (String s : server.store.list("epgx:voteinfo:" + call.param("userId"))) {
                items.add(new JsonParser().parse(s));
            }
            JsonObject r = new JsonObject();
            r.add("items", items);
            call.json(r.toString());
        } else if (p.equals("/epgx/activity/voteinfo/add") && "POST".equals(call.method)) {
            JsonObject o = body(call);
            JsonObject item = new JsonObject();
            item.addProperty("name", str(o, "name"));
            item.addProperty("phone", str(o, "phone"));
            item.addProperty("quantity", o.has("isDefault") ? o.get("isDefault").getAsInt() : 0);
            server.store.add("epgx:voteinfo:" + str(o, "userId"), item.toString());
            result(call, 100, "添加成功");
        } else {
            call.notFound();
        }
    }

    /** A vote or like: counts once per user and entry. */
    private void once(Call call, String what, String again) throws Exception {
        JsonObject o = body(call);
        String user = str(o, "userId");
        if (user.isEmpty() || entry(str(o, "userEnteredId")) == null) {
            result(call, 112, "作品不存在");
            return;
        }
        String key = key(what, o);
        synchronized (this) {
            if (server.store.list(key).contains(user)) {
                result(call, 111, again);
                return;
            }
            server.store.add(key, user);
        }
        result(call, 100, "成功");
    }

    private static String key(String what, JsonObject o) {
        return "epgx:" + what + ":" + str(o, "userEnteredId");
    }

    /** The entries of a mould (or of a column when no mould is named), with the votes and likes posted. */
    private List<JsonObject> entries(String mouldId, String columnId) throws Exception {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject e : allEntries()) {
            if (mouldId != null ? mouldId.equals(e.get("mouldId").getAsString())
                    : columnId == null || columnId.equals(e.get("columnId").getAsString())) {
                out.add(e);
            }
        }
        return out;
    }

    private JsonObject entry(String id) throws Exception {
        for (JsonObject e : allEntries()) {
            if (e.get("id").getAsString().equals(id)) {
                return e;
            }
        }
        return null;
    }

    private List<JsonObject> allEntries() throws Exception {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement el : array("entries.json")) {
            out.add(el.getAsJsonObject());
        }
        List<String> signups = server.store.list(SIGNUPS);
        for (int i = 0; i < signups.size(); i++) {
            JsonObject s = new JsonParser().parse(signups.get(i)).getAsJsonObject();
            JsonObject e = new JsonObject();
            e.addProperty("id", SIGNUP_ID_BASE + i);
            e.addProperty("mouldId", s.get("mouldId").getAsInt());
            e.addProperty("number", 100 + i);
            e.addProperty("userId", str(s, "userId"));
            e.addProperty("mediaId", "ugc-" + str(s, "marked"));
            e.addProperty("columnId", s.has("columnID") ? s.get("columnID").getAsInt() : 0);
            e.addProperty("name", str(s, "name"));
            e.addProperty("title", str(s, "title"));
            e.addProperty("explanation", str(s, "explanation"));
            e.addProperty("tell", str(s, "tell"));
            e.addProperty("marked", str(s, "marked"));
            e.addProperty("likes", 0);
            e.addProperty("voteds", 0);
            e.addProperty("visits", 0);
            e.addProperty("state", 1);
            e.addProperty("createUtc", System.currentTimeMillis() - (signups.size() - i));
            JsonArray images = new JsonArray();
            String video = null;
            for (String f : server.store.list(UisRoute.ACTIVITY + str(s, "marked"))) {
                JsonObject up = new JsonParser().parse(f).getAsJsonObject();
                if ("video".equals(str(up, "kind"))) {
                    video = str(up, "url");
                } else {
                    images.add(up.get("url"));
                }
            }
            e.addProperty("image", images.size() > 0 ? images.get(0).getAsString() : "");
            if (video != null) {
                e.addProperty("video", video);
            }
            e.add("images", images);
            out.add(e);
        }
        for (JsonObject e : out) {
            String id = e.get("id").getAsString();
            e.addProperty("voteds", e.get("voteds").getAsInt() + server.store.list("epgx:vote:" + id).size());
            e.addProperty("likes", e.get("likes").getAsInt() + server.store.list("epgx:like:" + id).size());
        }
        return out;
    }

    private JsonArray array(String name) throws Exception {
        String text = server.store.read("epgx/" + name);
        return new JsonParser().parse(text.replace("{host}", server.httpHost())).getAsJsonArray();
    }

    private static JsonObject find(JsonArray arr, String field, String value) {
        for (JsonElement e : arr) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject page(JsonArray all, int page, int size) {
        JsonArray part = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < all.size() && i < page * size; i++) {
            part.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("totalPageCount", size <= 0 ? 1 : (all.size() + size - 1) / size);
        o.addProperty("totalRecord", all.size());
        o.add("list", part);
        return o;
    }

    private static JsonObject listOf(JsonArray arr) {
        JsonObject o = new JsonObject();
        o.add("list", arr);
        return o;
    }

    private static JsonObject body(Call call) {
        JsonElement e = new JsonParser().parse(call.bodyText());
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static int intParam(Call call, String name, int def) {
        try {
            return Integer.parseInt(call.param(name));
        } catch (Exception e) {
            return def;
        }
    }

    private static void result(Call call, int code, String message) throws Exception {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        call.json(o.toString());
    }
}
