/*
 * Stand-in server: the user accounts that OisRoute (login) and SmpapiRoute (register, profile,
 * password) share. Accounts come from stubs/data/ois/users.xml; what is registered or changed at
 * run time is kept in the Store ("ois/user/<id>" holds field=value changes, latest wins).
 * Not the operator's user database.
 */
package standin.server;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Users {
    static final String REGISTERED = "ois/registered";

    private static final Pattern ELEMENT = Pattern.compile("<(\\w+)((?:\\s+[\\w-]+\\s*=\\s*\"[^\"]*\")*)\\s*/?>");
    private static final Pattern ATTR = Pattern.compile("([\\w-]+)\\s*=\\s*\"([^\"]*)\"");

    private Users() {
    }

    /** The account's fields (id, password, mobile, nick_name, photo, group_id, epg, enabled ...), or null. */
    static Map<String, String> find(Store store, String id) throws IOException {
        if (id == null || id.isEmpty()) {
            return null;
        }
        Map<String, String> user = null;
        for (Map<String, String> u : elements(store.read("ois/users.xml"), "user")) {
            if (id.equals(u.get("id"))) {
                user = u;
                break;
            }
        }
        if (user == null && store.list(REGISTERED).contains(id)) {
            user = new LinkedHashMap<String, String>();
            user.put("id", id);
        }
        if (user == null) {
            return null;
        }
        for (String change : store.list("ois/user/" + id)) {
            int eq = change.indexOf('=');
            if (eq > 0) {
                user.put(change.substring(0, eq), change.substring(eq + 1));
            }
        }
        return user;
    }

    /** Id of the account with this mobile number, or null. */
    static String findByMobile(Store store, String mobile) throws IOException {
        if (mobile == null || mobile.isEmpty()) {
            return null;
        }
        for (Map<String, String> u : elements(store.read("ois/users.xml"), "user")) {
            Map<String, String> cur = find(store, u.get("id"));
            if (cur != null && mobile.equals(cur.get("mobile"))) {
                return cur.get("id");
            }
        }
        for (String id : store.list(REGISTERED)) {
            Map<String, String> cur = find(store, id);
            if (cur != null && mobile.equals(cur.get("mobile"))) {
                return id;
            }
        }
        return null;
    }

    static void set(Store store, String id, String field, String value) {
        store.add("ois/user/" + id, field + "=" + (value == null ? "" : value));
    }

    /** Creates an account that is not in the data file. */
    static void create(Store store, String id, Map<String, String> fields) {
        store.add(REGISTERED, id);
        for (Map.Entry<String, String> e : fields.entrySet()) {
            set(store, id, e.getKey(), e.getValue());
        }
    }

    /** The attributes of each element with the name given in a simple XML text (no nesting needed). */
    static java.util.ArrayList<Map<String, String>> elements(String xml, String name) {
        java.util.ArrayList<Map<String, String>> list = new java.util.ArrayList<Map<String, String>>();
        if (xml == null) {
            return list;
        }
        Matcher m = ELEMENT.matcher(xml);
        while (m.find()) {
            if (!m.group(1).equals(name)) {
                continue;
            }
            Map<String, String> attrs = new LinkedHashMap<String, String>();
            Matcher a = ATTR.matcher(m.group(2));
            while (a.find()) {
                attrs.put(a.group(1), unescape(a.group(2)));
            }
            list.add(attrs);
        }
        return list;
    }

    /** The first element with the name given, or null. */
    static Map<String, String> element(String xml, String name) {
        List<Map<String, String>> list = elements(xml, name);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" and not "<". Numeric character
     * references are left as they are, unlike an XML parser.
     */
    static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** A SOAP-style answer: &lt;Envelope&gt;&lt;Body&gt;...&lt;/Body&gt;&lt;/Envelope&gt;. */
    static String envelope(String bodyXml) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Envelope><Body>" + bodyXml + "</Body></Envelope>";
    }
}
