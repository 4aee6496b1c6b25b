/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client.xml;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Reads an XMPP stream from a Reader: the stream header is reported through
 * {@link Handler#onStreamStart}, every top-level child (a stanza or a stream
 * element) is reported complete through {@link Handler#onElement}.
 * Handles elements, attributes, text, the five entities and numeric
 * references; skips the XML declaration, comments and processing instructions.
 */
public class XmlStreamParser {

    public interface Handler {
        void onStreamStart(Element streamHeader);

        void onElement(Element element);

        void onStreamEnd();
    }

    private final Reader reader;
    private final Handler handler;
    private final Deque<DefaultElement> stack = new ArrayDeque<DefaultElement>();
    private int pushedBack = -2;

    public XmlStreamParser(Reader reader, Handler handler) {
        this.reader = reader;
        this.handler = handler;
    }

    /** Starts a new stream (after SASL success the stream is restarted). */
    public void reset() {
        stack.clear();
    }

    private int read() throws IOException {
        if (pushedBack != -2) {
            int c = pushedBack;
            pushedBack = -2;
            return c;
        }
        return reader.read();
    }

    /** Parses until the stream ends or the reader is closed. */
    public void parse() throws IOException {
        StringBuilder text = new StringBuilder();
        int c;
        while ((c = read()) != -1) {
            if (c != '<') {
                text.append((char) c);
                continue;
            }
            if (stack.size() > 1 && text.length() > 0) {
                DefaultElement top = stack.peek();
                String t = decode(text.toString());
                top.setValue(top.getValue() == null ? t : top.getValue() + t);
            }
            text.setLength(0);
            c = read();
            if (c == '?' || c == '!') {
                skipSpecial(c);
            } else if (c == '/') {
                String name = readUntil('>').trim();
                if (stack.isEmpty() || "stream:stream".equals(name) && stack.size() == 1) {
                    stack.clear();
                    handler.onStreamEnd();
                    return;
                }
                DefaultElement done = stack.pop();
                if (stack.size() == 1) {
                    handler.onElement(done);
                }
            } else {
                pushedBack = c;
                readStartTag();
            }
        }
        handler.onStreamEnd();
    }

    private void skipSpecial(int kind) throws IOException {
        if (kind == '?') {
            int prev = 0, c;
            while ((c = read()) != -1 && !(prev == '?' && c == '>')) {
                prev = c;
            }
        } else {
            int a = 0, b = 0, c;
            while ((c = read()) != -1 && !(a == '-' && b == '-' && c == '>')) {
                a = b;
                b = c;
            }
        }
    }

    private String readUntil(char end) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = read()) != -1 && c != end) {
            sb.append((char) c);
        }
        if (c == -1) {
            throw new IOException("stream closed");
        }
        return sb.toString();
    }

    private void readStartTag() throws IOException {
        StringBuilder raw = new StringBuilder();
        int c;
        char quote = 0;
        while ((c = read()) != -1) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '\'' || c == '"') {
                quote = (char) c;
            } else if (c == '>') {
                break;
            }
            raw.append((char) c);
        }
        if (c == -1) {
            throw new IOException("stream closed");
        }
        String tag = raw.toString().trim();
        boolean empty = tag.endsWith("/");
        if (empty) {
            tag = tag.substring(0, tag.length() - 1).trim();
        }
        int i = 0;
        while (i < tag.length() && !Character.isWhitespace(tag.charAt(i))) {
            i++;
        }
        DefaultElement el = new DefaultElement(tag.substring(0, i));
        while (i < tag.length()) {
            while (i < tag.length() && Character.isWhitespace(tag.charAt(i))) {
                i++;
            }
            int eq = tag.indexOf('=', i);
            if (eq < 0) {
                break;
            }
            String an = tag.substring(i, eq).trim();
            int q = eq + 1;
            while (q < tag.length() && Character.isWhitespace(tag.charAt(q))) {
                q++;
            }
            char qc = tag.charAt(q);
            int endq = tag.indexOf(qc, q + 1);
            el.setAttribute(an, decode(tag.substring(q + 1, endq)));
            i = endq + 1;
        }
        if (stack.isEmpty()) {
            if ("stream:stream".equals(el.getName())) {
                stack.push(el);
                handler.onStreamStart(el);
                return;
            }
            // an element outside a stream: treat as a top-level element
            if (empty) {
                handler.onElement(el);
                return;
            }
            stack.push(new DefaultElement("stream:stream"));
        }
        // top-level elements are handed over whole, not kept under the stream header
        if (stack.size() > 1) {
            stack.peek().addChild(el);
        }
        if (!empty) {
            stack.push(el);
        } else if (stack.size() == 1) {
            handler.onElement(el);
        }
    }

    public static String decode(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i) : -1;
            if (semi > 0) {
                String ent = s.substring(i + 1, semi);
                if (ent.equals("amp")) sb.append('&');
                else if (ent.equals("lt")) sb.append('<');
                else if (ent.equals("gt")) sb.append('>');
                else if (ent.equals("apos")) sb.append('\'');
                else if (ent.equals("quot")) sb.append('"');
                else if (ent.startsWith("#x")) sb.append((char) Integer.parseInt(ent.substring(2), 16));
                else if (ent.startsWith("#")) sb.append((char) Integer.parseInt(ent.substring(1)));
                else sb.append('&').append(ent).append(';');
                i = semi + 1;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }
}
