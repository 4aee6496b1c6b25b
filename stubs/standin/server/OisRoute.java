/*
 * Stand-in for the operator's OIS (login server), not the operator's software. Answers what
 * com.jalnotor.sdk.soap.SoapClientJustLogin / SoapClient post (XML built by SoapBase):
 *   POST /ois/user/login       <login user_id password terminal_id ... epg token/>
 *        200 + headers Token, EPGS-Token, OIS, EPGS, UTC, Epg_Id, Is_Local, EPGX, FILES, EPGX_HTTPS,
 *        SMPAPI_HTTPS, MPS_HTTP, mobile, group_id (all hosts point at this stand-in) and a body
 *        <Envelope><Body><user .../> + pending NMP commands</Body></Envelope>;
 *        400 bad request, 402 no such user, 403 user not enabled, 404 wrong password.
 *        The app posts the login again every minute: that is its heartbeat.
 *   POST /ois/user/logout      <logout user_id terminal_id token/>  200, or 402 for an unknown user
 *   POST /ois/terminal/enable  <enable terminal_id .../>             200, or 400 without a terminal
 * Users: stubs/data/ois/users.xml (see Users). NMP commands for the next login/heartbeat are
 * queued in the Store under "ois/nmp" as XML elements, e.g. <message user="*" title="t" content="c"/>,
 * and are handed out once. Live tokens: Store "ois/token/<token>" -> user id, and the EPGS tokens in
 * "ois/epgs-tokens" (for the EPGS stand-in to check).
 */
package standin.server;

import java.util.Map;
import java.util.UUID;

public class OisRoute extends Route {
    static final String NMP = "ois/nmp";
    static final String EPGS_TOKENS = "ois/epgs-tokens";

    @Override
    protected void handle(Call call) throws Exception {
        if (!"POST".equals(call.method)) {
            call.send(405, "text/plain", new byte[0]);
            return;
        }
        if (call.path.equals("/ois/user/login")) {
            login(call);
        } else if (call.path.equals("/ois/user/logout")) {
            logout(call);
        } else if (call.path.equals("/ois/terminal/enable")) {
            enable(call);
        } else {
            call.notFound();
        }
    }

    private void login(Call call) throws Exception {
        Map<String, String> req = Users.element(call.bodyText(), "login");
        if (req == null || empty(req.get("user_id"))) {
            call.send(400, "text/plain", new byte[0]);
            return;
        }
        String userId = req.get("user_id");
        Map<String, String> user = Users.find(server.store, userId);
        if (user == null) {
            call.send(402, "text/plain", new byte[0]);
            return;
        }
        if ("false".equals(user.get("enabled"))) {
            call.send(403, "text/plain", new byte[0]);
            return;
        }
        if (!value(user.get("password")).equals(value(req.get("password")))) {
            call.send(404, "text/plain", new byte[0]);
            return;
        }
        String oldToken = req.get("token");
        if (!empty(oldToken)) {
            server.store.remove("ois/token/" + oldToken, userId);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        String epgsToken = UUID.randomUUID().toString().replace("-", "");
        server.store.add("ois/token/" + token, userId);
        server.store.add(EPGS_TOKENS, epgsToken);

        String epg = !empty(user.get("epg")) ? user.get("epg") : value(req.get("epg"));
        com.sun.net.httpserver.Headers h = call.exchange.getResponseHeaders();
        h.add("Token", token);
        h.add("EPGS-Token", epgsToken);
        h.add("OIS", server.httpsHost());
        h.add("EPGS", server.httpHost());
        h.add("UTC", String.valueOf(System.currentTimeMillis() / 1000));
        if (!empty(epg)) {
            h.add("Epg_Id", epg);
        }
        h.add("Is_Local", empty(user.get("is_local")) ? "0" : user.get("is_local"));
        h.add("EPGX", server.httpHost());
        h.add("FILES", server.httpHost());
        h.add("EPGX_HTTPS", server.httpsHost());
        h.add("SMPAPI_HTTPS", server.httpsHost());
        h.add("MPS_HTTP", server.httpsHost());
        if (!empty(user.get("mobile"))) {
            h.add("mobile", user.get("mobile"));
        }
        if (!empty(user.get("group_id"))) {
            h.add("group_id", user.get("group_id"));
        }

        StringBuilder body = new StringBuilder();
        body.append("<user id=\"").append(Users.escape(userId)).append("\" terminal_id=\"")
                .append(Users.escape(req.get("terminal_id"))).append("\"/>");
        String terminalId = value(req.get("terminal_id"));
        for (String cmd : server.store.list(NMP)) {
            Map<String, String> attrs = firstAttrs(cmd);
            if (attrs == null) {
                continue;
            }
            String peer = attrs.get("peer_id");
            String to = attrs.get("user");
            boolean forMe = (peer == null || peer.equals("*") || peer.equals(terminalId))
                    && (to == null || to.equals("*") || to.equals(userId));
            if (forMe) {
                body.append(cmd);
                server.store.remove(NMP, cmd);
            }
        }
        call.xml(Users.envelope(body.toString()));
    }

    private void logout(Call call) throws Exception {
        Map<String, String> req = Users.element(call.bodyText(), "logout");
        if (req == null || empty(req.get("user_id"))) {
            call.send(400, "text/plain", new byte[0]);
            return;
        }
        if (Users.find(server.store, req.get("user_id")) == null) {
            call.send(402, "text/plain", new byte[0]);
            return;
        }
        if (!empty(req.get("token"))) {
            server.store.remove("ois/token/" + req.get("token"), req.get("user_id"));
        }
        call.xml(Users.envelope("<logout user_id=\"" + Users.escape(req.get("user_id")) + "\"/>"));
    }

    private void enable(Call call) throws Exception {
        Map<String, String> req = Users.element(call.bodyText(), "enable");
        if (req == null || empty(req.get("terminal_id"))) {
            call.send(400, "text/plain", new byte[0]);
            return;
        }
        if (!server.store.list("ois/terminals").contains(req.get("terminal_id"))) {
            server.store.add("ois/terminals", req.get("terminal_id"));
        }
        call.xml(Users.envelope("<enable terminal_id=\"" + Users.escape(req.get("terminal_id")) + "\"/>"));
    }

    /** The user id a live OIS token belongs to, or null. */
    static String userOfToken(Store store, String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        java.util.List<String> users = store.list("ois/token/" + token);
        return users.isEmpty() ? null : users.get(users.size() - 1);
    }

    private static Map<String, String> firstAttrs(String elementXml) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<(\\w+)").matcher(elementXml);
        return m.find() ? Users.element(elementXml, m.group(1)) : null;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }
}
