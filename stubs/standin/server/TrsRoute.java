/*
 * Stand-in server: the TRS (/trs, Parameter "trs") and the multiscreen server it names (/stb),
 * not the operator's software. Answers
 *   GET  /trs/history/list?userId=  (HistoryHelper): {"code":100,"data":[...]} the user's watch history
 *        on all terminals, newest first, from stubs/data/trs/trs.json and what was posted;
 *   GET  /stb/marks/get?stbid=&phoneid=&pageidx=  (TrsMediaInfoManager.getMarksList): the box's marks;
 *   GET  /stb/playhistory/get?stbid=&phoneid=[&screencode=]&pageidx=  (TrsMediaInfoManager): the box's plays;
 *   POST /trs/history/... and /trs/marks/... a JSON record as TrsUpdataPhoneHistory builds it
 *        (phoneid, media_id, metatype, addtime in s, serial, playsecond, totaltime, title): stored in
 *        the Store ("trs:history:<phoneid>", "trs:marks:<phoneid>") and read back by the lists above;
 *        a path with "delete" removes the media's marks of that phone;
 *   POST /phone/unbindStb {phoneid, stbid} (MultiscreenUtil.unbanding): unbinds the box in the BIMS stand-in.
 * Media fields (column, image, title, actors) come from stubs/data/epgs/media.json.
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

public final class TrsRoute extends Route {

    private static final int PAGE_SIZE = 20;

    @Override
    protected void handle(Call call) throws Exception {
        String p = call.path;
        if ("POST".equals(call.method) && (p.startsWith("/trs/history/") || p.startsWith("/trs/marks/"))) {
            post(call, p.startsWith("/trs/history/") ? "history" : "marks", p.contains("delete"));
        } else if ("POST".equals(call.method) && p.equals("/phone/unbindStb")) {
            unbind(call);
        } else if (p.equals("/trs/history/list")) {
            historyList(call);
        } else if (p.equals("/stb/marks/get")) {
            boxList(call, "marks", "marks");
        } else if (p.equals("/stb/playhistory/get")) {
            boxList(call, "plays", "plays");
        } else {
            call.notFound();
        }
    }

    private JsonObject data() throws Exception {
        String s = server.store.read("trs/trs.json");
        return s == null ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
    }

    private JsonObject media(String id) throws Exception {
        String s = server.store.read("epgs/media.json");
        for (JsonElement e : JsonParser.parseString(s.replace("{host}", server.httpHost())).getAsJsonArray()) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long num(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    /** The seeded records of a key (user or box) under a section, then those posted. */
    private List<JsonObject> records(String section, String key, String storeKey) throws Exception {
        List<JsonObject> out = new ArrayList<JsonObject>();
        JsonElement sec = data().get(section);
        if (sec != null && sec.getAsJsonObject().has(key)) {
            for (JsonElement e : sec.getAsJsonObject().getAsJsonArray(key)) {
                out.add(e.getAsJsonObject());
            }
        }
        for (String s : server.store.list(storeKey)) {
            out.add(JsonParser.parseString(s).getAsJsonObject());
        }
        return out;
    }

    private void post(Call call, String kind, boolean delete) throws Exception {
        JsonObject body = JsonParser.parseString(call.bodyText()).getAsJsonObject();
        String phone = str(body, "phoneid");
        String id = str(body, "media_id");
        JsonObject o = new JsonObject();
        if (phone.isEmpty() || id.isEmpty()) {
            o.addProperty("code", -1);
            o.addProperty("message", "phoneid and media_id are needed");
            call.json(o.toString());
            return;
        }
        String key = "trs:" + kind + ":" + phone;
        for (String s : server.store.list(key)) {
            // one record per media: the newer one replaces the older
            if (str(JsonParser.parseString(s).getAsJsonObject(), "media_id").equals(id)) {
                server.store.remove(key, s);
            }
        }
        if (!delete) {
            server.store.add(key, body.toString());
        }
        o.addProperty("code", 100);
        o.addProperty("message", "ok");
        call.json(o.toString());
    }

    /**
     * Unbinds the box {phoneid, stbid} from the phone user in the BIMS stand-in (the box list the app
     * shows): HTTP 200 done, 401 not bound, 402 no such user or box (as RemoteManagementActivity reads them).
     */
    private void unbind(Call call) throws Exception {
        JsonObject body = JsonParser.parseString(call.bodyText()).getAsJsonObject();
        int status = ((BimsRoute) server.routes.get("/bims")).unbind(str(body, "phoneid"), str(body, "stbid"));
        JsonObject o = new JsonObject();
        o.addProperty("code", status);
        o.addProperty("message", status == 200 ? "ok" : status == 401 ? "not bound" : "no such user or box");
        call.send(status, "application/json; charset=utf-8", o.toString().getBytes("UTF-8"));
    }

    /** A user's history as HistoryHelper reads it (YSTHisMediaBeanList), newest first. */
    private void historyList(Call call) throws Exception {
        String user = call.param("userId");
        JsonObject o = new JsonObject();
        if (user == null || user.isEmpty()) {
            o.addProperty("code", -1);
            o.addProperty("message", "userId is needed");
            call.json(o.toString());
            return;
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject r : records("history", user, "trs:history:" + user)) {
            JsonObject d = new JsonObject();
            String id = r.has("media_id") ? str(r, "media_id") : str(r, "id");
            JsonObject m = media(id);
            if (m == null) {
                continue;
            }
            d.addProperty("media_id", id);
            d.addProperty("column_id", num(m, "columnId"));
            d.addProperty("meta", num(m, "meta"));
            d.addProperty("verticalImg", str(m, "image"));
            d.addProperty("lastProgramName", str(m, "title"));
            d.addProperty("actors", str(m, "actor"));
            d.addProperty("serial", num(r, "serial"));
            d.addProperty("endWatchTime", r.has("endWatchTime") ? num(r, "endWatchTime") : num(r, "playsecond"));
            d.addProperty("totalTime", r.has("totalTime") ? num(r, "totalTime") : num(r, "totaltime"));
            d.addProperty("dateline", r.has("dateline") ? num(r, "dateline") : num(r, "addtime") * 1000);
            list.add(d);
        }
        sortDesc(list, "dateline");
        JsonArray data = new JsonArray();
        for (JsonObject d : list) {
            data.add(d);
        }
        o.addProperty("code", 100);
        o.addProperty("message", "ok");
        o.add("data", data);
        call.json(o.toString());
    }

    /**
     * The box's marks or plays, newest first, a page of PAGE_SIZE (pageidx from 0), in the form
     * TrsMediaInfoManager parses: {"pagecount","totalcount","marks"|"plays":[{id, screencode,
     * addtime (s), metatype, playsecond, totaltime, serial}]}. Marks posted by the phone are added.
     */
    private void boxList(Call call, String section, String field) throws Exception {
        String stb = call.param("stbid");
        String phone = call.param("phoneid");
        if (stb == null || stb.isEmpty()) {
            call.send(400, "text/plain", new byte[0]);
            return;
        }
        String storeKey = "trs:" + ("marks".equals(section) ? "marks" : "history") + ":" + (phone == null ? "" : phone);
        List<JsonObject> list = new ArrayList<JsonObject>();
        String screen = call.param("screencode");
        for (JsonObject r : records(section, stb, storeKey)) {
            JsonObject d = new JsonObject();
            d.addProperty("id", r.has("media_id") ? str(r, "media_id") : str(r, "id"));
            d.addProperty("screencode", str(r, "screencode"));
            d.addProperty("addtime", num(r, "addtime"));
            d.addProperty("metatype", num(r, "metatype"));
            d.addProperty("playsecond", num(r, "playsecond"));
            d.addProperty("totaltime", num(r, "totaltime"));
            d.addProperty("serial", num(r, "serial"));
            if (screen == null || screen.isEmpty() || screen.equals(str(d, "screencode"))) {
                list.add(d);
            }
        }
        sortDesc(list, "addtime");
        int page = 0;
        try {
            page = Math.max(Integer.parseInt(call.param("pageidx")), 0);
        } catch (Exception e) {
            page = 0;
        }
        JsonArray items = new JsonArray();
        for (int i = page * PAGE_SIZE; i < Math.min((page + 1) * PAGE_SIZE, list.size()); i++) {
            items.add(list.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("pagecount", Math.max((list.size() + PAGE_SIZE - 1) / PAGE_SIZE, 1));
        o.addProperty("totalcount", list.size());
        o.add(field, items);
        call.json(o.toString());
    }

    private static void sortDesc(List<JsonObject> list, final String field) {
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(num(b, field), num(a, field));
            }
        });
    }
}
