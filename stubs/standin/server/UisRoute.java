/*
 * Stand-in server: the FILES/UIS upload server (/uis) and the cloud-space media server it binds users
 * to (/mss, /getBindMediaServerInfoByUserId), not the operator's software. Answers what the app's
 * upload code sends (multipart/form-data with text fields and the file as "uploadfile"):
 *   POST /uis/index.php/Sinkiang/Activity/babyActivityUpload{Pic,Video}  (com.privenor.children.upload.*):
 *        userId, marked (the sign-up the file belongs to), mainImg; stored under "uis:activity:<marked>"
 *        and listed back by EpgxRoute as the entry's pictures / video. Answer {"status":"1","message":...}.
 *   GET  /getBindMediaServerInfoByUserId?userId=  {"status":"1","data":{"ip","port"}}: this server
 *   POST /mss/index.php/Multimedia/Pic/uploadPic, /mss/index.php/Multimedia/Vedio/uploadVedio  (cloud space)
 *   GET  /mss/index.php/Multimedia/Pic/getUserPicInfoByPage?userId=&pageNo=&pageSize=
 *   GET  /mss/index.php/Multimedia/Vedio/getUserVideoInfoByPage?userId=&pageNo=&pageSize=
 *   POST /mss/index.php/Multimedia/Pic/delPics, /mss/index.php/Multimedia/Vedio/delVideos  {userId,pics|videos:[id]}
 *   GET  /mss/index.php/Multimedia/Statistics/getCapacityInfoByUserId?userId=
 *   GET  /uis/files/<n>/<name>  the stored file.
 * Files are kept in memory; their records (JSON) in the Store.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class UisRoute extends Route {

    static final String ACTIVITY = "uis:activity:";
    static final String CLOUD = "uis:cloud:";
    /** Cloud space each user may fill (MB, the unit the client shows sizes in). */
    private static final double LIMIT = 500;
    private static final double MB = 1024 * 1024;

    private static final Map<Integer, byte[]> files = new ConcurrentHashMap<Integer, byte[]>();
    private static final AtomicInteger ids = new AtomicInteger();

    @Override
    protected void handle(Call call) throws Exception {
        String p = call.path;
        if (p.startsWith("/uis/index.php/Sinkiang/Activity/babyActivityUpload") && "POST".equals(call.method)) {
            boolean video = p.endsWith("UploadVideo");
            Map<String, String> fields = new HashMap<String, String>();
            Object[] file = multipart(call, fields);
            String marked = fields.get("marked");
            if (file == null || marked == null || marked.isEmpty()) {
                status(call, "0", "缺少文件或报名标记");
                return;
            }
            JsonObject rec = store(file, video);
            rec.addProperty("userId", fields.get("userId"));
            rec.addProperty("mainImg", fields.get("mainImg"));
            server.store.add(ACTIVITY + marked, rec.toString());
            status(call, "1", "上传成功");
        } else if (p.equals("/getBindMediaServerInfoByUserId")) {
            JsonObject data = new JsonObject();
            String host = server.httpHost();
            data.addProperty("ip", host.substring(0, host.indexOf(':')));
            data.addProperty("port", Integer.parseInt(host.substring(host.indexOf(':') + 1)));
            JsonObject o = new JsonObject();
            o.addProperty("status", "1");
            o.add("data", data);
            call.json(o.toString());
        } else if ((p.equals("/mss/index.php/Multimedia/Pic/uploadPic") || p.equals("/mss/index.php/Multimedia/Vedio/uploadVedio"))
                && "POST".equals(call.method)) {
            boolean video = p.endsWith("uploadVedio");
            Map<String, String> fields = new HashMap<String, String>();
            Object[] file = multipart(call, fields);
            String user = fields.get("userId");
            if (file == null || user == null || user.isEmpty()) {
                status(call, "0", "缺少文件或用户");
                return;
            }
            JsonObject rec = store(file, video);
            rec.addProperty("userId", user);
            server.store.add(CLOUD + user, rec.toString());
            status(call, "1", "上传成功");
        } else if (p.equals("/mss/index.php/Multimedia/Pic/getUserPicInfoByPage")
                || p.equals("/mss/index.php/Multimedia/Vedio/getUserVideoInfoByPage")) {
            cloudList(call, p.contains("Vedio"));
        } else if ((p.equals("/mss/index.php/Multimedia/Pic/delPics") || p.equals("/mss/index.php/Multimedia/Vedio/delVideos"))
                && "POST".equals(call.method)) {
            JsonObject o = new JsonParser().parse(call.bodyText()).getAsJsonObject();
            String user = o.has("userId") ? o.get("userId").getAsString() : "";
            JsonArray del = o.has(p.endsWith("delPics") ? "pics" : "videos")
                    ? o.getAsJsonArray(p.endsWith("delPics") ? "pics" : "videos") : new JsonArray();
            for (String s : server.store.list(CLOUD + user)) {
                JsonObject rec = new JsonParser().parse(s).getAsJsonObject();
                for (JsonElement id : del) {
                    if (id.getAsInt() == rec.get("id").getAsInt()) {
                        server.store.remove(CLOUD + user, s);
                        files.remove(rec.get("id").getAsInt());
                    }
                }
            }
            status(call, "1", "删除成功");
        } else if (p.equals("/mss/index.php/Multimedia/Statistics/getCapacityInfoByUserId")) {
            int pics = 0, videos = 0;
            double picSize = 0, videoSize = 0;
            for (String s : server.store.list(CLOUD + call.param("userId"))) {
                JsonObject rec = new JsonParser().parse(s).getAsJsonObject();
                if ("video".equals(rec.get("kind").getAsString())) {
                    videos++;
                    videoSize += rec.get("size").getAsLong();
                } else {
                    pics++;
                    picSize += rec.get("size").getAsLong();
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("limitSize", LIMIT);
            data.addProperty("picCount", pics);
            data.addProperty("picSize", picSize / MB);
            data.addProperty("videoCount", videos);
            data.addProperty("videoSize", videoSize / MB);
            JsonObject o = new JsonObject();
            o.addProperty("status", "1");
            o.add("data", data);
            call.json(o.toString());
        } else if (p.startsWith("/uis/files/")) {
            String rest = p.substring("/uis/files/".length());
            byte[] data = files.get(Integer.parseInt(rest.substring(0, rest.indexOf('/'))));
            if (data == null) {
                call.notFound();
            } else {
                call.send(200, "application/octet-stream", data);
            }
        } else {
            call.notFound();
        }
    }

    private void cloudList(Call call, boolean video) throws Exception {
        JsonArray all = new JsonArray();
        List<String> recs = server.store.list(CLOUD + call.param("userId"));
        for (int i = recs.size() - 1; i >= 0; i--) {
            JsonObject rec = new JsonParser().parse(recs.get(i)).getAsJsonObject();
            if ("video".equals(rec.get("kind").getAsString()) != video) {
                continue;
            }
            JsonObject r = new JsonObject();
            r.addProperty("id", rec.get("id").getAsInt());
            r.addProperty("user_id", rec.get("userId").getAsString());
            r.addProperty("utc", rec.get("utc").getAsLong());
            if (video) {
                r.addProperty("vedio_url", rec.get("url").getAsString());
                r.addProperty("vedio_size", rec.get("size").getAsLong());
                r.addProperty("pic_url", "public/images/col_topic.png"); // no frame is grabbed: a fixed thumbnail
                r.addProperty("note", rec.get("name").getAsString());
            } else {
                r.addProperty("pic_url", rec.get("url").getAsString());
                // the client puts the server's address before the thumbnail's path
                r.addProperty("thumb_url", rec.get("url").getAsString().substring(("http://" + server.httpHost()).length()));
                r.addProperty("pic_size", rec.get("size").getAsLong());
                r.addProperty("describe", rec.get("name").getAsString());
            }
            all.add(r);
        }
        int size = 20, page = 1;
        try {
            size = Integer.parseInt(call.param("pageSize"));
            page = Integer.parseInt(call.param("pageNo"));
        } catch (Exception ignored) {
        }
        JsonArray part = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < all.size() && i < page * size; i++) {
            part.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalCount", all.size());
        data.add("records", part);
        JsonObject o = new JsonObject();
        o.addProperty("status", "1");
        o.add("data", data);
        call.json(o.toString());
    }

    private JsonObject store(Object[] file, boolean video) {
        int id = ids.incrementAndGet();
        byte[] data = (byte[]) file[1];
        files.put(id, data);
        JsonObject rec = new JsonObject();
        rec.addProperty("id", id);
        rec.addProperty("kind", video ? "video" : "pic");
        rec.addProperty("name", (String) file[0]);
        rec.addProperty("size", data.length);
        rec.addProperty("utc", System.currentTimeMillis());
        rec.addProperty("url", "http://" + server.httpHost() + "/uis/files/" + id + "/" + file[0]);
        return rec;
    }

    /** Parses a multipart body: text fields into the map; returns {file name, bytes} of "uploadfile" or null. */
    static Object[] multipart(Call call, Map<String, String> fields) {
        String type = call.header("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return null;
        }
        String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).trim();
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] body = call.body;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Object[] file = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int dataEnd = next - 2; // the CRLF before the next delimiter
            if (dataEnd < dataStart) {
                dataEnd = dataStart;
            }
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            if (filename != null) {
                byte[] data = new byte[dataEnd - dataStart];
                System.arraycopy(body, dataStart, data, 0, data.length);
                if ("uploadfile".equals(name)) {
                    file = new Object[]{filename, data};
                }
            } else if (name != null) {
                fields.put(name, new String(body, dataStart, dataEnd - dataStart, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return file;
    }

    private static String attr(String head, String key) {
        // Parameters are found only when written as "; name=" with exactly one space after the
        // semicolon, and a quoted value ends at the next quote. The multipart/form-data header
        // syntax also allows other spacing, such as "form-data;name=", which this lookup does not
        // match.
        int i = head.indexOf("; " + key + "=");
        if (i < 0) {
            return null;
        }
        i += key.length() + 3;
        if (i < head.length() && head.charAt(i) == '"') {
            int end = head.indexOf('"', i + 1);
            return head.substring(i + 1, end);
        }
        int end = i;
        while (end < head.length() && head.charAt(end) != ';' && head.charAt(end) != '\r' && head.charAt(end) != '\n') {
            end++;
        }
        return head.substring(i, end).trim();
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void status(Call call, String status, String message) throws Exception {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        call.json(o.toString());
    }
}
