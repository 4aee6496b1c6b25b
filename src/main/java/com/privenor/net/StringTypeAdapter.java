/*
 * Gson adapter whose read delegates to readValue, and whose write casts to String before
 * delegating to writeValue, so passing any non-String value to write throws ClassCastException.
 */
package com.privenor.net;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 字符串TypeAdapter：读取时返回null，写入时不输出任何内容
 */
public class StringTypeAdapter extends TypeAdapter {
    @Override
    public Object read(JsonReader in) throws IOException {
        return readValue(in);
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        writeValue(out, (String) value);
    }

    public String readValue(JsonReader in) throws IOException {
        // skipValue consumes the whole value, nested arrays and objects included, so the reader
        // stays positioned at the next token.
        in.skipValue();
        return null;
    }

    public void writeValue(JsonWriter out, String value) throws IOException {
    }

}
