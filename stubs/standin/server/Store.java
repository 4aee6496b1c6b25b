/* Stand-in server: the data folder (stubs/data) it serves, and what clients post to it, kept in memory. */
package standin.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Store {
    private final File dir;
    private final Map<String, List<String>> posted = new ConcurrentHashMap<String, List<String>>();

    Store(File dir) {
        this.dir = dir;
    }

    /** A file of the data folder as text, or null when it is absent. */
    public String read(String name) throws IOException {
        File f = new File(dir, name);
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
    }

    /** Adds a posted item (a comment, a history record ...) under a key. */
    public void add(String key, String item) {
        List<String> list = posted.get(key);
        if (list == null) {
            list = Collections.synchronizedList(new ArrayList<String>());
            List<String> old = posted.putIfAbsent(key, list);
            if (old != null) {
                list = old;
            }
        }
        list.add(item);
    }

    /** The items posted under a key, oldest first. */
    public List<String> list(String key) {
        List<String> list = posted.get(key);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    public void remove(String key, String item) {
        List<String> list = posted.get(key);
        if (list != null) {
            list.remove(item);
        }
    }
}
