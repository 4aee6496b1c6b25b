/*
 * Stand-in server: the EPGS (/epgs), not the operator's software. Answers the requests that the
 * app's com.jalnotor.sdk managers build (columns, categories, media lists/detail/search, EPG,
 * recommendations, comments, hot words, skin, follow-drama lists, qualities) from the files in
 * stubs/data/epgs, and serves the placeholder media files under /epgs/files/. "{host}" in the
 * data stands for this server's own host:port. Comments that clients post are kept in the Store.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

public final class EpgsRoute extends Route {

    private static final long DAY_MS = 24 * 60 * 60 * 1000L;
    /** Time zone of the EPG and follow-drama schedules when the request names none (hours). */
    private static final int DEFAULT_TZ = 8;

    private final AtomicInteger commentIds = new AtomicInteger();

    @Override
    protected void handle(Call call) throws Exception {
        String rest = call.path.substring("/epgs".length());
        if (rest.startsWith("/")) {
            rest = rest.substring(1);
        }
        if (rest.startsWith("files/")) {
            serveFile(call, rest.substring("files/".length()));
            return;
        }
        if (rest.equals("image/get")) {
            channelImages(call);
            return;
        }
        if (rest.equals("media/people/list")) {
            if (checkToken(call, true)) {
                people(call);
            }
            return;
        }
        if (rest.equals("quality/get")) {
            if (checkToken(call, true)) {
                call.json(text("quality.json"));
            }
            return;
        }
        int slash = rest.indexOf('/');
        if (slash <= 0) {
            call.notFound();
            return;
        }
        String api = rest.substring(slash + 1);
        boolean publicData = api.equals("skin/manger/get") || api.equals("rcmb/v2/get");
        if (!checkToken(call, !publicData)) {
            return;
        }
        if (api.equals("column/get")) {
            call.json(text("columns.json"));
        } else if (api.equals("category/get")) {
            categories(call);
        } else if (api.equals("media/get")) {
            mediaList(call);
        } else if (api.equals("media/detail")) {
            mediaDetail(call);
        } else if (api.equals("media/relate")) {
            mediaRelate(call);
        } else if (api.equals("media/search")) {
            mediaSearch(call);
        } else if (api.equals("epg/get")) {
            epg(call);
        } else if (api.equals("epg/sync")) {
            call.json(sync("epg.json"));
        } else if (api.equals("rcmb/map")) {
            call.json(text("rcmb.json"));
        } else if (api.equals("rcmb/get")) {
            JsonElement e = json("rcmb.json").getAsJsonObject().get(param(call, "columnid", "0"));
            call.json(e == null ? "[]" : e.toString());
        } else if (api.equals("rcmb/v2/get")) {
            JsonObject all = json("recommend.json").getAsJsonObject();
            String col = param(call, "columnid", "0");
            JsonElement e = all.get(col + "_" + param(call, "code", "0"));
            if (e == null) {
                e = all.get(col);
            }
            call.json(e == null ? "[]" : e.toString());
        } else if (api.equals("media/data/post") || api.equals("media/query/data/post")) {
            historyData(call, api.startsWith("media/query") ? "ids" : "screenCodes");
        } else if (api.equals("comment/get")) {
            comments(call);
        } else if (api.equals("comment/add")) {
            addComment(call);
        } else if (api.equals("hotword/get")) {
            hotwords(call);
        } else if (api.equals("skin/manger/get")) {
            call.json(text("skin.json"));
        } else if (api.equals("channel/follow/sync")) {
            call.json(sync("follow.json"));
        } else if (api.equals("channel/follow/list")) {
            followList(call);
        } else if (api.equals("ad/get")) {
            ads(call);
        } else if (api.equals("column/sync")) {
            columnVersions(call);
        } else {
            call.notFound();
        }
    }

    // ---------------------------------------------------------------- ads, column sync

    /** The ads of a place (type) for a column: those of that column, and those for every column (0). */
    private void ads(Call call) throws Exception {
        String type = param(call, "type", "0");
        String column = param(call, "columnid", "0");
        JsonArray out = new JsonArray();
        for (JsonElement e : json("ads.json").getAsJsonArray()) {
            JsonObject ad = e.getAsJsonObject();
            String c = ad.has("columnid") ? ad.get("columnid").getAsString() : "0";
            if (ad.get("type").getAsString().equals(type) && (c.equals("0") || c.equals(column))) {
                out.add(ad);
            }
        }
        call.json(out.toString().replace("{host}", server.httpHost()));
    }

    /** The version of each column, as the columns file holds it (1 when it names none). */
    private void columnVersions(Call call) throws Exception {
        JsonArray out = new JsonArray();
        for (JsonElement e : json("columns.json").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            JsonObject v = new JsonObject();
            v.addProperty("columnid", c.get("id").getAsInt());
            v.addProperty("version", c.has("version") ? c.get("version").getAsInt() : 1);
            out.add(v);
        }
        call.json(out.toString());
    }

    // ---------------------------------------------------------------- common

    /**
     * A request needs a token: a session token must be one that the login stand-in (OisRoute)
     * issued (strict); the app's built-in tokens of the public calls (skin, default
     * recommendation) only need to be present.
     */
    private boolean checkToken(Call call, boolean strict) throws Exception {
        String token = call.param("token");
        if (token == null && call.bodyText().startsWith("{")) {
            JsonElement t = JsonParser.parseString(call.bodyText()).getAsJsonObject().get("token");
            token = t == null || t.isJsonNull() ? null : t.getAsString();
        }
        boolean ok = token != null && !token.isEmpty()
                && (!strict || server.store.list(OisRoute.EPGS_TOKENS).contains(token));
        if (!ok) {
            call.send(200, "text/plain; charset=utf-8", "invalid token".getBytes("UTF-8"));
        }
        return ok;
    }

    private String text(String name) throws Exception {
        String s = server.store.read("epgs/" + name);
        if (s == null) {
            throw new IllegalStateException("missing data file epgs/" + name);
        }
        return s.replace("{host}", server.httpHost());
    }

    private JsonElement json(String name) throws Exception {
        return JsonParser.parseString(text(name));
    }

    private static String param(Call call, String name, String def) {
        String v = call.param(name);
        return v == null || v.isEmpty() ? def : v;
    }

    private static int intParam(Call call, String name, int def) {
        try {
            return Integer.parseInt(param(call, name, "" + def).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private String sync(String name) throws Exception {
        JsonObject o = new JsonObject();
        o.addProperty("sync", Integer.toHexString((text(name) + dayStart(System.currentTimeMillis(), DEFAULT_TZ)).hashCode()));
        return o.toString();
    }

    private void serveFile(Call call, String name) throws Exception {
        File base = new File(server.dataDir, "epgs/files").getCanonicalFile();
        File f = new File(base, name).getCanonicalFile();
        if (!f.getPath().startsWith(base.getPath() + File.separator) || !f.isFile()) {
            call.notFound();
            return;
        }
        String type = name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                : name.endsWith(".ts") ? "video/mp2t" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        call.send(200, type, Files.readAllBytes(f.toPath()));
    }

    /** Pages a list: pageIndex from 1 (0 counts as 1), pageSize 0 = everything. */
    private static JsonObject page(List<JsonObject> items, int pageIndex, int pageSize) {
        int total = items.size();
        int index = Math.max(pageIndex, 1);
        int size = pageSize <= 0 ? Math.max(total, 1) : pageSize;
        int pageCount = Math.max((total + size - 1) / size, 1);
        JsonArray list = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(index * size, total); i++) {
            list.add(items.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("pageindex", index);
        o.addProperty("pagecount", pageCount);
        o.addProperty("totalcount", total);
        o.add("list", list);
        return o;
    }

    // ---------------------------------------------------------------- columns, categories, media

    private List<JsonObject> columns() throws Exception {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : json("columns.json").getAsJsonArray()) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private List<JsonObject> media() throws Exception {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : json("media.json").getAsJsonArray()) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static boolean hasCategory(JsonObject media, String categoryId) {
        JsonArray ids = media.getAsJsonArray("categoryIds");
        if (ids != null) {
            for (JsonElement e : ids) {
                if (e.getAsString().equals(categoryId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Does the media belong to the column: its own column, a sub-column of it, or the topic's category. */
    private static boolean inColumn(JsonObject media, int columnId, List<JsonObject> columns) {
        int c = num(media, "columnId");
        for (int guard = 0; guard < 10 && c != 0; guard++) {
            if (c == columnId) {
                return true;
            }
            int parent = 0;
            for (JsonObject col : columns) {
                if (num(col, "id") == c) {
                    parent = num(col, "pid");
                }
            }
            c = parent;
        }
        for (JsonObject col : columns) {
            if (num(col, "id") == columnId && !str(col, "categoryId").isEmpty()) {
                return hasCategory(media, str(col, "categoryId"));
            }
        }
        return false;
    }

    private void categories(Call call) throws Exception {
        int columnId = intParam(call, "columnid", 0);
        int type = intParam(call, "type", -1);
        String pid = call.param("pid");
        List<JsonObject> columns = columns();
        List<JsonObject> media = media();
        JsonArray out = new JsonArray();
        for (JsonElement e : json("categories.json").getAsJsonArray()) {
            JsonObject cat = e.getAsJsonObject();
            if (num(cat, "columnId") != columnId || (type >= 0 && num(cat, "type") != type)
                    || (pid != null && !pid.isEmpty() && !pid.equals(str(cat, "pid")))) {
                continue;
            }
            int total = 0;
            for (JsonObject m : media) {
                if (inColumn(m, columnId, columns) && hasCategory(m, str(cat, "id"))) {
                    total++;
                }
            }
            cat.addProperty("total", total);
            out.add(cat);
        }
        call.json(out.toString());
    }

    private static boolean contains(JsonObject o, String field, String value) {
        return value == null || value.isEmpty()
                || str(o, field).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
    }

    private static boolean same(JsonObject o, String field, String value) {
        return value == null || value.isEmpty() || "-1".equals(value) || str(o, field).equals(value);
    }

    private static void sort(List<JsonObject> list, String sort) {
        if ("chnlnum".equals(sort)) {
            Collections.sort(list, byNumber("channelNumber", false));
        } else if ("score".equals(sort)) {
            Collections.sort(list, byNumber("score", true));
        } else if ("year".equals(sort) || "new".equals(sort)) {
            Collections.sort(list, byNumber("year", true));
        } else if ("hot".equals(sort) || "playcount".equals(sort)) {
            Collections.sort(list, byNumber("playCount", true));
        }
        // "sort" and the rest: the operator's order, that of the data file
    }

    private static Comparator<JsonObject> byNumber(final String field, final boolean desc) {
        return new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int r = Integer.compare(num(a, field), num(b, field));
                return desc ? -r : r;
            }
        };
    }

    private void mediaList(Call call) throws Exception {
        int columnId = intParam(call, "columnid", 0);
        String category = call.param("categoryid");
        List<JsonObject> columns = columns();
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject m : media()) {
            if (!inColumn(m, columnId, columns)) {
                continue;
            }
            if (category != null && !category.isEmpty() && !"0".equals(category) && !"-1".equals(category)
                    && !hasCategory(m, category)) {
                continue;
            }
            if (same(m, "meta", call.param("meta")) && contains(m, "area", call.param("area"))
                    && same(m, "year", call.param("year")) && same(m, "tag", call.param("tag"))
                    && contains(m, "actor", call.param("actor")) && contains(m, "director", call.param("director"))
                    && contains(m, "title", call.param("title")) && same(m, "provider", call.param("provider"))) {
                found.add(m);
            }
        }
        sort(found, call.param("sort"));
        // the app counts media list pages from 0
        JsonObject pg = page(found, intParam(call, "pageindex", 0) + 1, intParam(call, "pagesize", 0));
        pg.addProperty("pageindex", pg.get("pageindex").getAsInt() - 1);
        call.json(pg.toString());
    }

    private JsonObject findMedia(String id) throws Exception {
        for (JsonObject m : media()) {
            if (str(m, "id").equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** Detail: the play URLs paged by episode (pageindex from 1, pagesize 0 = all), optionally of one quality. */
    private void mediaDetail(Call call) throws Exception {
        JsonObject m = findMedia(param(call, "id", ""));
        if (m == null) {
            call.send(404, "text/plain", new byte[0]);
            return;
        }
        String quality = call.param("quality");
        JsonArray urls = m.getAsJsonArray("urls");
        List<Integer> serials = new ArrayList<Integer>();
        for (JsonElement e : urls) {
            int s = num(e.getAsJsonObject(), "serial");
            if (!serials.contains(s)) {
                serials.add(s);
            }
        }
        Collections.sort(serials);
        int size = intParam(call, "pagesize", 0);
        int index = Math.max(intParam(call, "pageindex", 1), 1);
        if (size <= 0) {
            size = Math.max(serials.size(), 1);
        }
        List<Integer> shown = serials.subList(Math.min((index - 1) * size, serials.size()),
                Math.min(index * size, serials.size()));
        JsonArray out = new JsonArray();
        for (JsonElement e : urls) {
            JsonObject u = e.getAsJsonObject();
            if (shown.contains(num(u, "serial"))
                    && (quality == null || quality.isEmpty() || str(u, "quality").equals(quality))) {
                out.add(u);
            }
        }
        m.add("urls", out);
        m.addProperty("pagecount", Math.max((serials.size() + size - 1) / size, 1));
        m.addProperty("totalcount", serials.size());
        call.json(m.toString());
    }

    private void mediaRelate(Call call) throws Exception {
        String id = param(call, "id", "");
        int count = intParam(call, "count", 10);
        JsonObject target = findMedia(id);
        int columnId = target == null ? intParam(call, "columnid", 0) : num(target, "columnId");
        List<JsonObject> sameCategory = new ArrayList<JsonObject>();
        List<JsonObject> sameColumn = new ArrayList<JsonObject>();
        for (JsonObject m : media()) {
            if (str(m, "id").equals(id) || num(m, "columnId") != columnId) {
                continue;
            }
            boolean shared = false;
            if (target != null && target.getAsJsonArray("categoryIds") != null) {
                for (JsonElement c : target.getAsJsonArray("categoryIds")) {
                    shared |= hasCategory(m, c.getAsString());
                }
            }
            (shared ? sameCategory : sameColumn).add(m);
        }
        sameCategory.addAll(sameColumn);
        JsonArray out = new JsonArray();
        for (int i = 0; i < Math.min(count, sameCategory.size()); i++) {
            out.add(sameCategory.get(i));
        }
        call.json(out.toString());
    }

    /** Search by keyword in title, actor, director and category; live channels also by their programmes. */
    private void mediaSearch(Call call) throws Exception {
        String keyword = param(call, "keyword", "").trim();
        if (keyword.isEmpty()) {
            call.json(page(new ArrayList<JsonObject>(), 1, 0).toString());
            return;
        }
        String column = call.param("columnid");
        String category = call.param("categoryid");
        List<JsonObject> columns = columns();
        JsonObject epg = json("epg.json").getAsJsonObject();
        long now = System.currentTimeMillis();
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject m : media()) {
            if (column != null && !column.isEmpty() && !inColumn(m, Integer.parseInt(column), columns)) {
                continue;
            }
            if (!same(m, "meta", call.param("meta"))
                    || (category != null && !category.isEmpty() && !hasCategory(m, category))) {
                continue;
            }
            boolean hit = contains(m, "title", keyword) || contains(m, "actor", keyword)
                    || contains(m, "director", keyword) || contains(m, "category", keyword);
            String channel = str(m, "id");
            if (num(m, "meta") == 0 && epg.has(channel)) {
                // programmes of the last 7 days that match, for playback
                JsonArray matches = new JsonArray();
                for (JsonObject p : programmes(channel, epg, dayStart(now, DEFAULT_TZ) - 6 * DAY_MS,
                        dayStart(now, DEFAULT_TZ) + DAY_MS, DEFAULT_TZ, now)) {
                    if (contains(p, "title", keyword) && p.getAsJsonArray("urls").size() > 0) {
                        JsonObject s = new JsonObject();
                        s.addProperty("title", str(p, "title"));
                        s.addProperty("channelId", channel);
                        s.addProperty("imageUrl", str(m, "image"));
                        s.addProperty("description", str(p, "description"));
                        s.addProperty("utc", p.get("utc").getAsLong());
                        s.addProperty("endUtc", p.get("endUtc").getAsLong());
                        s.addProperty("type", "hk");
                        s.add("urls", p.get("urls"));
                        matches.add(s);
                    }
                }
                if (matches.size() > 0) {
                    m.add("epgs", matches);
                    hit = true;
                }
            }
            if (hit) {
                found.add(m);
            }
        }
        sort(found, call.param("sort"));
        call.json(page(found, intParam(call, "pageindex", 1), intParam(call, "pagesize", 0)).toString());
    }

    // ---------------------------------------------------------------- EPG

    /** Start of the day (in the time zone given in hours) that contains the instant. */
    private static long dayStart(long ms, int tzHours) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:00", tzHours)));
        cal.setTimeInMillis(ms);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    private static long parseDay(String day, int tzHours) {
        String[] p = day.split("-");
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:00", tzHours)));
        cal.clear();
        cal.set(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]), 0, 0, 0);
        return cal.getTimeInMillis();
    }

    private static long clock(long day, String hhmm) {
        String[] p = hhmm.split(":");
        return day + (Integer.parseInt(p[0]) * 60L + Integer.parseInt(p[1])) * 60 * 1000;
    }

    /** The channel's programmes that overlap [from, to), from its daily schedule; past ones carry a playback URL. */
    private List<JsonObject> programmes(String channel, JsonObject epg, long from, long to, int tz, long now) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        JsonArray schedule = epg.getAsJsonArray(channel);
        if (schedule == null || to <= from) {
            return list;
        }
        for (long day = dayStart(from, tz); day < to; day += DAY_MS) {
            for (JsonElement e : schedule) {
                JsonArray slot = e.getAsJsonArray();
                long start = clock(day, slot.get(0).getAsString());
                long end = clock(day, slot.get(1).getAsString());
                if (end <= from || start >= to) {
                    continue;
                }
                JsonObject p = new JsonObject();
                p.addProperty("channelId", channel);
                p.addProperty("title", slot.get(2).getAsString());
                p.addProperty("utc", start);
                p.addProperty("endUtc", end);
                p.addProperty("type", end <= now ? "hk" : start <= now ? "live" : "future");
                p.addProperty("description", slot.get(2).getAsString());
                p.addProperty("screenCode", channel + "_" + start / 1000);
                JsonArray urls = new JsonArray();
                if (end <= now) {
                    JsonObject u = new JsonObject();
                    u.addProperty("url", "http://" + server.httpHost() + "/epgs/files/live/" + channel
                            + ".m3u8?starttime=" + start / 1000 + "&endtime=" + end / 1000);
                    u.addProperty("quality", 1);
                    urls.add(u);
                }
                p.add("urls", urls);
                list.add(p);
            }
        }
        return list;
    }

    private void epg(Call call) throws Exception {
        String channel = param(call, "channelid", "");
        int tz = intParam(call, "timezone", DEFAULT_TZ);
        long from;
        long to;
        if (call.param("day") != null) {
            from = parseDay(call.param("day"), tz);
            to = from + Math.max(intParam(call, "days", 1), 1) * DAY_MS;
        } else {
            from = Long.parseLong(param(call, "start", "0"));
            to = Long.parseLong(param(call, "end", "" + (from + DAY_MS)));
        }
        JsonArray out = new JsonArray();
        for (JsonObject p : programmes(channel, json("epg.json").getAsJsonObject(), from, to, tz,
                System.currentTimeMillis())) {
            out.add(p);
        }
        call.json(out.toString());
    }

    // ---------------------------------------------------------------- comments, hot words

    private void comments(Call call) throws Exception {
        String mediaId = param(call, "mediaid", "");
        List<JsonObject> all = new ArrayList<JsonObject>();
        JsonElement seeded = json("comments.json").getAsJsonObject().get(mediaId);
        if (seeded != null) {
            for (JsonElement e : seeded.getAsJsonArray()) {
                all.add(e.getAsJsonObject());
            }
        }
        for (String posted : server.store.list("comments:" + mediaId)) {
            all.add(JsonParser.parseString(posted).getAsJsonObject());
        }
        Collections.sort(all, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(a.get("createUtc").getAsLong(), b.get("createUtc").getAsLong());
            }
        });
        if (!"asc".equals(call.param("order"))) {
            Collections.reverse(all);
        }
        int size = intParam(call, "pagesize", 10);
        JsonObject page = page(all, intParam(call, "pageindex", 1), size);
        JsonObject o = new JsonObject();
        o.add("pageindex", page.get("pageindex"));
        o.addProperty("pagesize", size);
        o.add("totalPageCount", page.get("pagecount"));
        o.add("total", page.get("totalcount"));
        o.add("commentList", page.get("list"));
        call.json(o.toString());
    }

    private void addComment(Call call) throws Exception {
        String mediaId = param(call, "mediaid", "");
        String content = param(call, "content", "");
        JsonObject o = new JsonObject();
        if (!"POST".equals(call.method)) {
            call.send(405, "text/plain", new byte[0]);
            return;
        }
        if (findMedia(mediaId) == null) {
            o.addProperty("code", -1);
            o.addProperty("message", "媒资不存在");
        } else if (content.trim().isEmpty() || content.length() > 1000) {
            o.addProperty("code", -2);
            o.addProperty("message", "评论内容为空或过长");
        } else {
            JsonObject c = new JsonObject();
            String id = "p" + commentIds.incrementAndGet();
            c.addProperty("id", id);
            c.addProperty("mediaId", mediaId);
            c.addProperty("user", param(call, "user", ""));
            c.addProperty("nickname", param(call, "nickname", ""));
            c.addProperty("photo", "");
            c.addProperty("content", content);
            c.addProperty("level", intParam(call, "level", 0));
            c.addProperty("createUtc", System.currentTimeMillis());
            server.store.add("comments:" + mediaId, c.toString());
            JsonObject data = new JsonObject();
            data.addProperty("id", id);
            data.addProperty("state", 1);
            o.addProperty("code", 100);
            o.addProperty("message", "评论成功");
            o.add("data", data);
        }
        call.json(o.toString());
    }

    private void hotwords(Call call) throws Exception {
        int columnId = intParam(call, "columnid", 0);
        JsonArray out = new JsonArray();
        for (JsonElement e : json("hotwords.json").getAsJsonArray()) {
            if (columnId == 0 || num(e.getAsJsonObject(), "columnId") == columnId) {
                out.add(e);
            }
        }
        call.json(out.toString());
    }

    // ---------------------------------------------------------------- follow dramas (追剧)

    /**
     * ?day=yyyy-MM-dd: the shows with an episode on that day, each with its episodes up to that day;
     * ?code=...&days=-N: that show with its episodes of the last N days up to today.
     */
    private void followList(Call call) throws Exception {
        long now = System.currentTimeMillis();
        long today = dayStart(now, DEFAULT_TZ);
        String code = call.param("code");
        long from;
        long to;
        if (code != null && !code.isEmpty()) {
            from = today - Math.abs(intParam(call, "days", -6)) * DAY_MS;
            to = today + DAY_MS;
        } else {
            from = parseDay(param(call, "day", "1970-01-01"), DEFAULT_TZ);
            to = from + DAY_MS;
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : json("follow.json").getAsJsonArray()) {
            JsonObject show = e.getAsJsonObject();
            if (code != null && !code.isEmpty() && !code.equals(str(show, "code"))) {
                continue;
            }
            JsonArray detail = new JsonArray();
            long airing = -1;
            for (JsonElement ee : show.getAsJsonArray("episodes")) {
                JsonObject ep = ee.getAsJsonObject();
                long day = today + num(ep, "day") * DAY_MS;
                long start = clock(day, str(ep, "start"));
                long end = clock(day, str(ep, "end"));
                if (start >= to || (code != null && !code.isEmpty() && start < from)) {
                    continue;
                }
                if (start >= from) {
                    airing = start;
                }
                JsonObject d = new JsonObject();
                d.addProperty("startUtc", start);
                d.addProperty("endUtc", end);
                d.addProperty("series", str(ep, "series"));
                JsonArray urls = new JsonArray();
                JsonObject u = new JsonObject();
                u.addProperty("url", str(ep, "url"));
                urls.add(u);
                d.addProperty("urls", urls.toString());
                detail.add(d);
            }
            if (airing < 0) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("mediaId", str(show, "mediaId"));
            o.addProperty("meta", num(show, "meta"));
            o.addProperty("columnId", num(show, "columnId"));
            o.addProperty("startUtc", airing);
            o.addProperty("title", str(show, "title"));
            o.addProperty("imageUrl", str(show, "imageUrl"));
            o.addProperty("code", str(show, "code"));
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
            f.setTimeZone(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:00", DEFAULT_TZ)));
            o.addProperty("startDate", f.format(new Date(airing)));
            o.add("detail", detail);
            out.add(o);
        }
        call.json(out.toString());
    }

    // ---------------------------------------------------------------- channel images, people, history

    /** ?cids=["cctv1",...]: {"urls":{"cctv1":"<image of the channel>"}} for the live channels named. */
    private void channelImages(Call call) throws Exception {
        JsonObject urls = new JsonObject();
        JsonArray cids = JsonParser.parseString(param(call, "cids", "[]")).getAsJsonArray();
        for (JsonElement cid : cids) {
            JsonObject m = findMedia(cid.getAsString());
            if (m != null && num(m, "meta") == 0) {
                urls.addProperty(cid.getAsString(), str(m, "image"));
            }
        }
        JsonObject o = new JsonObject();
        o.add("urls", urls);
        call.json(o.toString());
    }

    /** ?type=1&names=["..."]: the people of that type with those names. */
    private void people(Call call) throws Exception {
        String type = call.param("type");
        JsonArray names = JsonParser.parseString(param(call, "names", "[]").replace(",]", "]")).getAsJsonArray();
        JsonArray out = new JsonArray();
        for (JsonElement e : json("people.json").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            if ((type == null || type.isEmpty() || type.equals(str(p, "type"))) && names.contains(p.get("name"))) {
                out.add(p);
            }
        }
        call.json(out.toString());
    }

    /**
     * POST {"token":..,"ids"|"screenCodes":[{id, screenCode, addTime, playSecond, totalTime, serial}]}:
     * the play records completed with the media (by id) or the programme (by screen code "channel_utcSeconds").
     */
    private void historyData(Call call, String key) throws Exception {
        JsonObject body = JsonParser.parseString(call.bodyText()).getAsJsonObject();
        JsonArray records = body.getAsJsonArray(key);
        JsonObject epg = json("epg.json").getAsJsonObject();
        long now = System.currentTimeMillis();
        JsonArray out = new JsonArray();
        for (int i = 0; records != null && i < records.size(); i++) {
            JsonObject r = records.get(i).getAsJsonObject();
            JsonObject d = new JsonObject();
            for (String f : new String[] {"id", "screenCode", "addTime", "playSecond", "totalTime", "serial"}) {
                if (r.has(f)) {
                    d.add(f, r.get(f));
                }
            }
            String code = str(r, "screenCode");
            int cut = code.lastIndexOf('_');
            JsonObject m = findMedia("ids".equals(key) || cut < 0 ? str(r, "id") : code.substring(0, cut));
            if (m == null) {
                continue;
            }
            d.addProperty("id", str(m, "id"));
            d.addProperty("columnId", num(m, "columnId"));
            d.addProperty("imageUrl", str(m, "image"));
            d.addProperty("copyright", str(m, "copyright"));
            d.addProperty("title", str(m, "title"));
            d.addProperty("meta", num(m, "meta"));
            d.addProperty("actor", str(m, "actor"));
            d.addProperty("category", str(m, "category"));
            if (num(m, "meta") == 0 && cut > 0) {
                long utc = Long.parseLong(code.substring(cut + 1)) * 1000;
                for (JsonObject p : programmes(str(m, "id"), epg, utc, utc + 1, DEFAULT_TZ, now)) {
                    d.addProperty("title", str(p, "title"));
                    d.addProperty("utc", p.get("utc").getAsLong());
                    d.addProperty("endUtc", p.get("endUtc").getAsLong());
                }
            }
            out.add(d);
        }
        call.json(out.toString());
    }
}
