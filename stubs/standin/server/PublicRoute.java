/*
 * Stand-in server: the operator's public files (/public), not the operator's software. Serves
 * the files under stubs/data/public by path: the client configuration /public/apk/config_me.xml
 * that ConfigManager reads, the upgrade description upgrade/ysj/android-phone/config.ini that
 * com.base.upgrade.CheckTask reads and its package, the pages and images the other data point at.
 * In text files (xml, json, html, ini) "{host}" stands for this server's own host:port. Also the content service's
 * client token (/public/ysjContent/ysj/getClientToken, com.zalritix.auth.LoginManager): the token of the
 * client whose appKey and clientkey are listed in stubs/data/auth/clients.json, else an empty one.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class PublicRoute extends Route {

    @Override
    protected void handle(Call call) throws Exception {
        if (!"GET".equals(call.method) && !"POST".equals(call.method)) {
            call.send(405, "text/plain", new byte[0]);
            return;
        }
        File base = new File(server.dataDir, "public").getCanonicalFile();
        String rest = call.path.substring("/public".length());
        if (rest.equals("/ysjContent/ysj/getClientToken")) {
            clientToken(call);
            return;
        }
        File f = new File(base, rest).getCanonicalFile();
        if (!f.getPath().startsWith(base.getPath() + File.separator) || !f.isFile()) {
            call.notFound();
            return;
        }
        String name = f.getName();
        byte[] data = Files.readAllBytes(f.toPath());
        String type;
        if (name.endsWith(".xml")) {
            type = "text/xml; charset=utf-8";
        } else if (name.endsWith(".json")) {
            type = "application/json; charset=utf-8";
        } else if (name.endsWith(".ini")) {
            type = "text/plain; charset=utf-8";
        } else if (name.endsWith(".html")) {
            type = "text/html; charset=utf-8";
        } else if (name.endsWith(".png")) {
            type = "image/png";
        } else if (name.endsWith(".jpg")) {
            type = "image/jpeg";
        } else {
            type = "application/octet-stream";
        }
        if (type.startsWith("text/") || type.startsWith("application/json")) {
            data = new String(data, StandardCharsets.UTF_8).replace("{host}", server.httpHost())
                    .getBytes(StandardCharsets.UTF_8);
        }
        call.send(200, type, data);
    }

    private void clientToken(Call call) throws Exception {
        String token = "";
        for (JsonElement e : new JsonParser().parse(server.store.read("auth/clients.json")).getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("appKey").getAsString().equals(call.param("appKey"))
                    && c.get("clientkey").getAsString().equals(call.param("clientkey"))) {
                token = c.get("token").getAsString();
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("firstValue", token);
        call.json(o.toString());
    }
}
