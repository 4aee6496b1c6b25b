/*
 * Stand-in server: the media server beside the OIS (port 5000 when the OIS is on 5001), not the
 * operator's software. Answers the play URLs that com.base.player.media.UrlUtil builds from mop://
 * addresses: GET /<bid>.m3u8?protocal=hls&user=..&token=.. (the OIS token must belong to the user,
 * else 403) and the playlist's segments /<bid>_<n>.ts, from stubs/data/media.
 */
package standin.server;

import java.io.File;
import java.nio.file.Files;

public final class MediaRoute extends Route {

    @Override
    protected void handle(Call call) throws Exception {
        String name = call.path.substring(1);
        File base = new File(server.dataDir, "media").getCanonicalFile();
        File f = new File(base, name).getCanonicalFile();
        if (!f.getPath().startsWith(base.getPath() + File.separator) || !f.isFile()) {
            call.notFound();
            return;
        }
        if (name.endsWith(".m3u8")) {
            String user = OisRoute.userOfToken(server.store, call.param("token"));
            if (user == null || !user.equals(call.param("user"))) {
                call.send(403, "text/plain", new byte[0]);
                return;
            }
            call.send(200, "application/vnd.apple.mpegurl", Files.readAllBytes(f.toPath()));
        } else {
            call.send(200, "video/mp2t", Files.readAllBytes(f.toPath()));
        }
    }
}
