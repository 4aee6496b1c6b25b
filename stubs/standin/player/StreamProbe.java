/*
 * Stand-in helper shared by the player stand-ins (ijkplayer, libvlc) — not part of any real library.
 * It opens the address a player is given, the way a player would before playing it: an http(s)
 * address must answer 2xx, a file must exist. An HLS playlist (#EXTM3U) is read for its length
 * (sum of #EXTINF; a playlist without #EXT-X-ENDLIST is live, length 0) and, for a master playlist,
 * the first variant and its RESOLUTION are followed; an MP4 file is read for its length (moov/mvhd).
 * Nothing is decoded or rendered.
 */
package standin.player;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class StreamProbe {

    /** What opening the address found. */
    public static final class Result {
        /** null when the address could be opened */
        public String error;
        /** length in ms; 0 = unknown or live */
        public long durationMs;
        public int width;
        public int height;

        public boolean ok() {
            return error == null;
        }
    }

    private static final int TIMEOUT_MS = 8000;
    private static final int MAX_PLAYLIST_BYTES = 512 * 1024;

    private StreamProbe() {
    }

    /** Opens the address; call off the main thread. Never throws. */
    public static Result probe(Context context, Uri uri, Map<String, String> headers) {
        Result r = new Result();
        try {
            probe(context, uri, headers, r, 0);
        } catch (Exception e) {
            r.error = e.getClass().getSimpleName() + ": " + e.getMessage();
        }
        return r;
    }

    private static void probe(Context context, Uri uri, Map<String, String> headers, Result r, int depth)
            throws IOException {
        if (uri == null || uri.toString().length() == 0) {
            r.error = "no address";
            return;
        }
        String scheme = uri.getScheme() == null ? "file" : uri.getScheme().toLowerCase();
        InputStream in;
        boolean playlist;
        HttpURLConnection conn = null;
        if (scheme.equals("http") || scheme.equals("https")) {
            conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setInstanceFollowRedirects(true);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                conn.disconnect();
                r.error = "HTTP " + code;
                return;
            }
            String type = conn.getContentType() == null ? "" : conn.getContentType().toLowerCase();
            in = conn.getInputStream();
            playlist = type.contains("mpegurl") || isPlaylistPath(uri);
        } else if (scheme.equals("file")) {
            File f = new File(uri.getPath());
            if (!f.isFile()) {
                r.error = "no such file: " + f;
                return;
            }
            in = new FileInputStream(f);
            playlist = isPlaylistPath(uri);
        } else if (scheme.equals("content") || scheme.equals("android.resource")) {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                r.error = "cannot open " + uri;
                return;
            }
            playlist = isPlaylistPath(uri);
        } else {
            r.error = "unsupported protocol: " + scheme;
            return;
        }
        try {
            if (!playlist) {
                // peek: a playlist may be served without its type or extension
                in = new java.io.BufferedInputStream(in);
                in.mark(16);
                byte[] head = new byte[7];
                int n = in.read(head);
                in.reset();
                playlist = n == 7 && "#EXTM3U".equals(new String(head, "US-ASCII"));
            }
            if (playlist) {
                readPlaylist(context, uri, headers, in, r, depth);
            } else {
                readMp4(new java.io.DataInputStream(in), r);
            }
        } finally {
            in.close();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Walks the MP4 boxes to moov/mvhd: timescale and duration give the length. */
    private static void readMp4(java.io.DataInputStream in, Result r) throws IOException {
        try {
            while (true) {
                long size = in.readInt() & 0xffffffffL;
                String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "US-ASCII");
                if (type.equals("moov")) {
                    continue;
                }
                if (type.equals("mvhd")) {
                    int version = in.readInt() >>> 24;
                    in.skipBytes(version == 1 ? 16 : 8);
                    long timescale = in.readInt() & 0xffffffffL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    if (timescale > 0) {
                        r.durationMs = duration * 1000 / timescale;
                    }
                    return;
                }
                if (size < 8 || in.skipBytes((int) (size - 8)) < size - 8) {
                    return;
                }
            }
        } catch (java.io.EOFException e) {
            // not an MP4, or no mvhd: length unknown
        }
    }

    private static boolean isPlaylistPath(Uri uri) {
        String path = uri.getPath();
        return path != null && (path.endsWith(".m3u8") || path.endsWith(".m3u"));
    }

    private static void readPlaylist(Context context, Uri uri, Map<String, String> headers, InputStream in,
            Result r, int depth) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        double seconds = 0;
        boolean ended = false;
        boolean variantNext = false;
        int read = 0;
        String line;
        while ((line = reader.readLine()) != null && read < MAX_PLAYLIST_BYTES) {
            read += line.length() + 1;
            line = line.trim();
            if (line.length() == 0) {
                continue;
            }
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                int i = line.indexOf("RESOLUTION=");
                if (i >= 0) {
                    String res = line.substring(i + 11).split(",")[0];
                    String[] wh = res.split("x");
                    if (wh.length == 2) {
                        try {
                            r.width = Integer.parseInt(wh[0].trim());
                            r.height = Integer.parseInt(wh[1].trim());
                        } catch (NumberFormatException e) {
                            // keep unknown size
                        }
                    }
                }
                variantNext = true;
            } else if (line.startsWith("#EXTINF:")) {
                String v = line.substring(8).split(",")[0].trim();
                try {
                    seconds += Double.parseDouble(v);
                } catch (NumberFormatException e) {
                    // a bad segment length counts as 0
                }
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            } else if (!line.startsWith("#") && variantNext) {
                // master playlist: the first variant decides
                if (depth < 3) {
                    Uri variant = resolve(uri, line);
                    int w = r.width;
                    int h = r.height;
                    probe(context, variant, headers, r, depth + 1);
                    if (r.width == 0) {
                        r.width = w;
                        r.height = h;
                    }
                }
                return;
            }
        }
        r.durationMs = ended ? Math.round(seconds * 1000) : 0;
    }

    private static Uri resolve(Uri base, String ref) {
        if (ref.contains("://")) {
            return Uri.parse(ref);
        }
        try {
            return Uri.parse(new URL(new URL(base.toString()), ref).toString());
        } catch (IOException e) {
            String b = base.toString();
            return Uri.parse(b.substring(0, b.lastIndexOf('/') + 1) + ref);
        }
    }
}
