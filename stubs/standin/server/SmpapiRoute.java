/*
 * Stand-in for the operator's SMPAPI (user, profile and order platform), not the operator's software.
 * JSON calls the app makes ({"code":100,"message":..,"data":..}; -3 = access token not valid):
 *   GET  /smpapi/token/v2?clientid=&secret=   and  GET /smpapi/token?granttype=&clientid=&secret=
 *        -> data {"access_token","expires_in"}; clients in stubs/data/smpapi/clients.xml
 *   POST /smpapi/users/v2/ysj/register  {thirdpartId, mobile, ...}  -> data {userId,password,thirdpartyId,mobile}
 *   POST /smpapi/users/v2/smsLogin      {mobile, verifyCode}        -> data {userId,password,mobile}; -1012 wrong code
 *   POST /smpapi/users/listUser         {userId}                    -> data {"user":{userId,nickName,photo}}
 *   POST /smpapi/users/v2/modifyName    {userId, nickName}          -> stored, read back by listUser
 *   POST /smpapi/users/v2/saveUserPhoto multipart userId + uploadfile -> stored; photo URL served at
 *   GET  /smpapi/users/photo/<userId>
 *   GET  /smpapi/users/order/findProduct?userId=  -> data [{productId,vip,desc}] of the user's valid orders
 * XML calls of com.jalnotor.sdk.soap.SoapClient (<Envelope><Body><cmd attr=".."/></Body></Envelope>):
 *   /smpapi/user/phonecode   <phonecode mobile/>               200; 429 within 60 s; 400 no mobile
 *   /smpapi/user/forgetpwd   <forgetpwd mobile password code/> 200; 401 wrong code; 402 code older than 5 min;
 *                                                             403 mobile not registered
 *   /smpapi/user/feedback    <feedback user_id info advises phone/> 200, stored under "smpapi/feedback"
 *   /smpapi/order/authen     <authen user_id stb_user_id media_id token/> <authen result="true|false"/>;
 *                            401 without a live OIS token
 *   /smpapi/order/list       <subscribelist user_id stb_user_id type/>  <subscribe service_id price start_utc end_utc/>...
 *   /smpapi/order/subscribe, cardsubscribe, payurl, renew  402 (payment is not taken here), 404 unknown product
 *   /smpapi/order/cancelrenew  200 when the user holds the order, else 404
 *   /smpapi/order/bindbank     403 (bank binding refused)
 * Billing stays unpaid: orders exist only when a test puts them in the Store itself, under
 * "smpapi/orders/<userId>" as "service_id,price,start_utc,end_utc" (seconds). Service "PALL_0"
 * covers every media; any other service id covers the media with that id.
 * Verification codes sent: Store "smpapi/phonecode/<mobile>" as "code,timeMs".
 * Push messages (com.quabera.msg.MessageManager, http on port 7000 of the OIS host):
 *   POST /smpapi/message/queryMessage {userId, groupid, create_utc, group_utc}
 *        -> {"code":200,"listData":[{idx,title,types,content,url,mId,create_utc,columnid}]}: the messages
 *        newer than create_utc, newest first, from stubs/data/smpapi/messages.json (one object a line) and those a test
 *        adds to the Store under "smpapi/messages" (a JSON object each); a message with a "userId" is
 *        only for that user. "{host}" in them stands for this server's http host.
 */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmpapiRoute extends Route {
    private static final String TOKENS = "smpapi/tokens";
    private static final long CODE_INTERVAL_MS = 60 * 1000;
    private static final long CODE_VALID_MS = 5 * 60 * 1000;

    private final Map<String, byte[]> photos = new ConcurrentHashMap<String, byte[]>();
    private final Random random = new Random();

    @Override
    protected void handle(Call call) throws Exception {
        String p = call.path;
        if (p.equals("/smpapi/token/v2") || p.equals("/smpapi/token")) {
            token(call);
        } else if (p.equals("/smpapi/users/v2/ysj/register")) {
            register(call);
        } else if (p.equals("/smpapi/users/v2/smsLogin")) {
            smsLogin(call);
        } else if (p.equals("/smpapi/users/listUser")) {
            listUser(call);
        } else if (p.equals("/smpapi/users/v2/modifyName")) {
            modifyName(call);
        } else if (p.equals("/smpapi/users/v2/saveUserPhoto")) {
            saveUserPhoto(call);
        } else if (p.startsWith("/smpapi/users/photo/")) {
            byte[] data = photos.get(p.substring("/smpapi/users/photo/".length()));
            if (data == null) {
                call.notFound();
            } else {
                call.send(200, "application/octet-stream", data);
            }
        } else if (p.equals("/smpapi/users/order/findProduct")) {
            findProduct(call);
        } else if (p.equals("/smpapi/user/phonecode")) {
            phoneCode(call);
        } else if (p.equals("/smpapi/user/forgetpwd")) {
            forgetPwd(call);
        } else if (p.equals("/smpapi/message/queryMessage")) {
            queryMessage(call);
        } else if (p.equals("/smpapi/user/feedback")) {
            feedback(call);
        } else if (p.startsWith("/smpapi/order/")) {
            order(call, p.substring("/smpapi/order/".length()));
        } else {
            call.notFound();
        }
    }

    // ---- JSON calls ----

    private void token(Call call) throws Exception {
        String id = call.param("clientid");
        String secret = call.param("secret");
        boolean ok = false;
        for (Map<String, String> c : Users.elements(server.store.read("smpapi/clients.xml"), "client")) {
            if (c.get("id") != null && c.get("id").equals(id) && c.get("secret") != null && c.get("secret").equals(secret)) {
                ok = true;
            }
        }
        if (!ok) {
            call.json(result(-2, "invalid client", null));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        server.store.add(TOKENS, token);
        call.json(result(100, "ok", "{\"access_token\":" + q(token) + ",\"expires_in\":7200}"));
    }

    private boolean tokenOk(Call call) throws Exception {
        String token = call.header("ACCESS_TOKEN");
        if (token != null && server.store.list(TOKENS).contains(token)) {
            return true;
        }
        call.json(result(-3, "access token not valid", null));
        return false;
    }

    private void register(Call call) throws Exception {
        if (!tokenOk(call)) {
            return;
        }
        Map<String, String> req = jsonFields(call.bodyText());
        String thirdId = req.get("thirdpartId");
        String mobile = req.get("mobile");
        if (empty(thirdId)) {
            call.json(result(-1, "thirdpartId missing", null));
            return;
        }
        String channel = empty(req.get("thirdpartChannel")) ? "ysj" : req.get("thirdpartChannel");
        String userId = channel + "_" + thirdId;
        Map<String, String> user = Users.find(server.store, userId);
        if (user == null) {
            Map<String, String> fields = new LinkedHashMap<String, String>();
            fields.put("password", UUID.randomUUID().toString().substring(0, 8));
            fields.put("mobile", value(mobile));
            fields.put("nick_name", value(req.get("nickName")));
            fields.put("photo", value(req.get("photo")));
            fields.put("thirdparty_id", thirdId);
            Users.create(server.store, userId, fields);
            user = Users.find(server.store, userId);
        }
        call.json(result(100, "ok", "{\"userId\":" + q(userId) + ",\"password\":" + q(user.get("password"))
                + ",\"thirdpartyId\":" + q(thirdId) + ",\"mobile\":" + q(user.get("mobile")) + "}"));
    }

    private void smsLogin(Call call) throws Exception {
        if (!tokenOk(call)) {
            return;
        }
        Map<String, String> req = jsonFields(call.bodyText());
        String mobile = req.get("mobile");
        if (empty(mobile) || checkCode(mobile, req.get("verifyCode")) != 200) {
            call.json(result(-1012, "verify code not correct", null));
            return;
        }
        for (String c : server.store.list("smpapi/phonecode/" + mobile)) {
            server.store.remove("smpapi/phonecode/" + mobile, c);
        }
        String userId = Users.findByMobile(server.store, mobile);
        if (userId == null) {
            userId = "m_" + mobile;
            Map<String, String> fields = new LinkedHashMap<String, String>();
            fields.put("password", UUID.randomUUID().toString().substring(0, 8));
            fields.put("mobile", mobile);
            Users.create(server.store, userId, fields);
        }
        Map<String, String> user = Users.find(server.store, userId);
        call.json(result(100, "ok", "{\"userId\":" + q(userId) + ",\"password\":" + q(user.get("password"))
                + ",\"mobile\":" + q(mobile) + "}"));
    }

    private void listUser(Call call) throws Exception {
        if (!tokenOk(call)) {
            return;
        }
        String userId = jsonFields(call.bodyText()).get("userId");
        Map<String, String> user = Users.find(server.store, userId);
        if (user == null) {
            call.json(result(-4, "user not found", null));
            return;
        }
        call.json(result(100, "ok", "{\"user\":{\"userId\":" + q(userId) + ",\"nickName\":" + q(user.get("nick_name"))
                + ",\"photo\":" + q(user.get("photo")) + ",\"mobile\":" + q(user.get("mobile")) + "}}"));
    }

    private void modifyName(Call call) throws Exception {
        if (!tokenOk(call)) {
            return;
        }
        Map<String, String> req = jsonFields(call.bodyText());
        String userId = req.get("userId");
        if (Users.find(server.store, userId) == null) {
            call.json(result(-4, "user not found", null));
            return;
        }
        // the app sends the nick name url-encoded and decodes what listUser answers
        Users.set(server.store, userId, "nick_name", value(req.get("nickName")));
        call.json(result(100, "ok", null));
    }

    private void saveUserPhoto(Call call) throws Exception {
        if (!tokenOk(call)) {
            return;
        }
        String type = call.header("Content-Type");
        Matcher b = Pattern.compile("boundary=([^;]+)").matcher(type == null ? "" : type);
        if (!b.find()) {
            call.json(result(-1, "multipart expected", null));
            return;
        }
        Map<String, byte[]> parts = multipart(call.body, b.group(1).trim());
        String userId = parts.containsKey("userId") ? new String(parts.get("userId"), StandardCharsets.UTF_8).trim() : null;
        byte[] file = parts.get("uploadfile");
        if (Users.find(server.store, userId) == null || file == null) {
            call.json(result(-4, "user or file missing", null));
            return;
        }
        photos.put(userId, file);
        String url = "https://" + server.httpsHost() + "/smpapi/users/photo/" + userId;
        Users.set(server.store, userId, "photo", url);
        call.json(result(100, "ok", "{\"photo\":" + q(url) + "}"));
    }

    private void queryMessage(Call call) throws Exception {
        Map<String, String> req = jsonFields(call.bodyText());
        long since = toLong(value(req.get("create_utc")));
        List<String> all = new ArrayList<String>();
        for (String line : server.store.read("smpapi/messages.json").split("\n")) {
            line = line.trim();
            if (line.startsWith("{")) {
                all.add(line.endsWith(",") ? line.substring(0, line.length() - 1) : line);
            }
        }
        all.addAll(server.store.list("smpapi/messages"));
        java.util.Collections.sort(all, new java.util.Comparator<String>() { // newest first
            @Override
            public int compare(String a, String b) {
                return Long.compare(toLong(value(jsonFields(b).get("create_utc"))), toLong(value(jsonFields(a).get("create_utc"))));
            }
        });
        StringBuilder data = new StringBuilder();
        for (String msg : all) {
            Map<String, String> f = jsonFields(msg);
            String to = f.get("userId");
            if (toLong(value(f.get("create_utc"))) <= since || (!empty(to) && !to.equals(req.get("userId")))) {
                continue;
            }
            data.append(data.length() == 0 ? "" : ",").append(msg.replace("{host}", server.httpHost()));
        }
        call.json("{\"code\":200,\"message\":\"ok\",\"listData\":[" + data + "]}");
    }

    private void findProduct(Call call) throws Exception {
        String userId = call.param("userId");
        StringBuilder data = new StringBuilder("[");
        long now = System.currentTimeMillis() / 1000;
        for (String[] o : orders(userId)) {
            if (now >= toLong(o[2]) && now < toLong(o[3])) {
                if (data.length() > 1) {
                    data.append(',');
                }
                String desc = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(toLong(o[3]) * 1000));
                data.append("{\"productId\":").append(q(o[0])).append(",\"vip\":\"1\",\"desc\":").append(q(desc)).append('}');
            }
        }
        data.append(']');
        call.json(result(100, "ok", data.toString()));
    }

    // ---- XML calls of SoapClient ----

    private void phoneCode(Call call) throws Exception {
        Map<String, String> req = Users.element(call.bodyText(), "phonecode");
        String mobile = req == null ? null : req.get("mobile");
        if (empty(mobile)) {
            status(call, 400);
            return;
        }
        List<String> sent = server.store.list("smpapi/phonecode/" + mobile);
        if (!sent.isEmpty()) {
            long last = toLong(sent.get(sent.size() - 1).split(",")[1]);
            if (System.currentTimeMillis() - last < CODE_INTERVAL_MS) {
                status(call, 429);
                return;
            }
        }
        String code = String.format("%06d", random.nextInt(1000000));
        server.store.add("smpapi/phonecode/" + mobile, code + "," + System.currentTimeMillis());
        call.xml(Users.envelope("<phonecode mobile=\"" + Users.escape(mobile) + "\"/>"));
    }

    /** 200 when the code is the last one sent to the mobile and still valid, 402 expired, 401 otherwise. */
    private int checkCode(String mobile, String code) {
        List<String> sent = server.store.list("smpapi/phonecode/" + mobile);
        if (sent.isEmpty() || empty(code)) {
            return 401;
        }
        String[] last = sent.get(sent.size() - 1).split(",");
        if (!last[0].equals(code)) {
            return 401;
        }
        return System.currentTimeMillis() - toLong(last[1]) > CODE_VALID_MS ? 402 : 200;
    }

    private void forgetPwd(Call call) throws Exception {
        Map<String, String> req = Users.element(call.bodyText(), "forgetpwd");
        if (req == null || empty(req.get("mobile")) || empty(req.get("password"))) {
            status(call, 400);
            return;
        }
        String mobile = req.get("mobile");
        String userId = Users.findByMobile(server.store, mobile);
        if (userId == null) {
            status(call, 403);
            return;
        }
        int check = checkCode(mobile, req.get("code"));
        if (check != 200) {
            status(call, check);
            return;
        }
        Users.set(server.store, userId, "password", req.get("password"));
        for (String c : server.store.list("smpapi/phonecode/" + mobile)) {
            server.store.remove("smpapi/phonecode/" + mobile, c);
        }
        call.xml(Users.envelope("<forgetpwd user_id=\"" + Users.escape(userId) + "\"/>"));
    }

    private void feedback(Call call) throws Exception {
        Map<String, String> req = Users.element(call.bodyText(), "feedback");
        if (req == null) {
            status(call, 400);
            return;
        }
        server.store.add("smpapi/feedback", value(req.get("user_id")) + "\t" + value(req.get("phone")) + "\t"
                + value(req.get("advises")) + "\t" + value(req.get("info")));
        call.xml(Users.envelope("<feedback result=\"true\"/>"));
    }

    private void order(Call call, String command) throws Exception {
        String text = call.bodyText();
        if (command.equals("authen")) {
            Map<String, String> req = Users.element(text, "authen");
            if (req == null || OisRoute.userOfToken(server.store, req.get("token")) == null) {
                status(call, 401);
                return;
            }
            boolean ok = covers(req.get("user_id"), req.get("media_id")) || covers(req.get("stb_user_id"), req.get("media_id"));
            call.xml(Users.envelope("<authen media_id=\"" + Users.escape(req.get("media_id")) + "\" result=\"" + ok + "\"/>"));
        } else if (command.equals("list")) {
            Map<String, String> req = Users.element(text, "subscribelist");
            if (req == null) {
                status(call, 400);
                return;
            }
            boolean validOnly = "1".equals(req.get("type"));
            long now = System.currentTimeMillis() / 1000;
            List<String[]> all = new ArrayList<String[]>(orders(req.get("user_id")));
            if (!empty(req.get("stb_user_id")) && !req.get("stb_user_id").equals(req.get("user_id"))) {
                all.addAll(orders(req.get("stb_user_id")));
            }
            StringBuilder body = new StringBuilder();
            for (String[] o : all) {
                if (validOnly && !(now >= toLong(o[2]) && now < toLong(o[3]))) {
                    continue;
                }
                body.append("<subscribe service_id=\"").append(Users.escape(o[0])).append("\" price=\"").append(o[1])
                        .append("\" start_utc=\"").append(o[2]).append("\" end_utc=\"").append(o[3]).append("\"/>");
            }
            call.xml(Users.envelope(body.toString()));
        } else if (command.equals("cancelrenew")) {
            Map<String, String> req = Users.element(text, "cancelrenew");
            boolean held = false;
            if (req != null) {
                for (String[] o : orders(req.get("user_id"))) {
                    held |= o[0].equals(req.get("service_id"));
                }
            }
            if (held) {
                call.xml(Users.envelope("<cancelrenew service_id=\"" + Users.escape(req.get("service_id")) + "\"/>"));
            } else {
                status(call, 404);
            }
        } else if (command.equals("bindbank")) {
            status(call, 403);
        } else if (command.equals("subscribe") || command.equals("cardsubscribe") || command.equals("payurl")
                || command.equals("renew")) {
            Map<String, String> req = Users.element(text, command.equals("renew") ? "renew" : command);
            String product = req == null ? null : (command.equals("renew") ? req.get("service_id") : req.get("product_id"));
            if (!empty(product) && !productKnown(product)) {
                status(call, 404);
            } else {
                status(call, 402);
            }
        } else {
            call.notFound();
        }
    }

    /** The user's orders put in the Store by a test: service_id, price, start_utc, end_utc. */
    private List<String[]> orders(String userId) {
        List<String[]> list = new ArrayList<String[]>();
        if (empty(userId)) {
            return list;
        }
        for (String o : server.store.list("smpapi/orders/" + userId)) {
            String[] f = o.split(",");
            if (f.length == 4) {
                list.add(f);
            }
        }
        return list;
    }

    private boolean covers(String userId, String mediaId) {
        long now = System.currentTimeMillis() / 1000;
        for (String[] o : orders(userId)) {
            if (now >= toLong(o[2]) && now < toLong(o[3]) && (o[0].equals("PALL_0") || o[0].equals(mediaId))) {
                return true;
            }
        }
        return false;
    }

    private boolean productKnown(String productId) throws Exception {
        for (Map<String, String> p : Users.elements(server.store.read("smpapi/products.xml"), "product")) {
            if (productId.equals(p.get("id"))) {
                return true;
            }
        }
        return false;
    }

    // ---- helpers ----

    private static void status(Call call, int code) throws java.io.IOException {
        call.send(code, "text/xml; charset=utf-8", new byte[0]);
    }

    private static String result(int code, String message, String dataJson) {
        return "{\"code\":" + code + ",\"message\":" + q(message) + (dataJson == null ? "" : ",\"data\":" + dataJson) + "}";
    }

    /** The string and number fields of a flat JSON object. */
    static Map<String, String> jsonFields(String json) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|-?[0-9.]+|true|false)").matcher(json == null ? "" : json);
        while (m.find()) {
            map.put(unjson(m.group(1)), m.group(3) != null ? unjson(m.group(3)) : m.group(2));
        }
        return map;
    }

    private static String unjson(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                switch (n) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                        i += 4;
                        break;
                    default: sb.append(n);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String q(String s) {
        if (s == null) {
            return "\"\"";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                Matcher n = Pattern.compile("name=\"?([^\";\r\n]+)\"?").matcher(headers);
                int dataStart = headerEnd + 4;
                int dataEnd = next - 2; // the CRLF before the delimiter
                if (n.find() && dataEnd >= dataStart) {
                    byte[] data = new byte[dataEnd - dataStart];
                    System.arraycopy(body, dataStart, data, 0, data.length);
                    parts.put(n.group(1), data);
                }
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }
}
