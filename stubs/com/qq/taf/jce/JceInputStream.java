/*
 * Reads a layout of its own: a tag byte, a type byte, numbers always as 8-byte longs and lengths
 * as 4-byte ints. The real JCE reader decodes heads that pack tag and type into one byte, with
 * numbers stored in the fewest bytes that hold them, so data from the real encoder does not parse
 * here. A missing required tag throws IllegalStateException here rather than the library's own
 * decode exception.
 */
package com.qq.taf.jce;

import static com.qq.taf.jce.JceOutputStream.END;
import static com.qq.taf.jce.JceOutputStream.LIST;
import static com.qq.taf.jce.JceOutputStream.MAP;
import static com.qq.taf.jce.JceOutputStream.NULL;
import static com.qq.taf.jce.JceOutputStream.NUMBER;
import static com.qq.taf.jce.JceOutputStream.STRING;
import static com.qq.taf.jce.JceOutputStream.STRUCT;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the outside JCE codec's reader (com.qq.taf.jce.JceInputStream); reads the format of
 * JceOutputStream. Fields are read in rising tag order: fields the reader does not ask for are
 * skipped, and an absent tag gives the default handed in (null for objects), or an error when the
 * field is required. Lists, maps and structs are built after a prototype: the element, key and value
 * types come from the prototype's first element or entry.
 */
public class JceInputStream {
    private final ByteBuffer in;

    public JceInputStream(byte[] data) {
        in = ByteBuffer.wrap(data);
    }

    public int read(int n, int tag, boolean isRequire) {
        return find(tag, isRequire, NUMBER) ? (int) in.getLong() : n;
    }

    public long read(long n, int tag, boolean isRequire) {
        return find(tag, isRequire, NUMBER) ? in.getLong() : n;
    }

    public String readString(int tag, boolean isRequire) {
        return find(tag, isRequire, STRING) ? string() : null;
    }

    public Object read(Object prototype, int tag, boolean isRequire) {
        int type = find(tag, isRequire);
        return type < 0 ? null : value(type, prototype);
    }

    /** Moves to the field with this tag and consumes its head; returns its type, -1 if absent. */
    private int find(int tag, boolean isRequire) {
        while (in.hasRemaining()) {
            int t = in.get(in.position()) & 0xff;
            int type = in.get(in.position() + 1);
            if (type == END || t > tag) {
                break;
            }
            in.position(in.position() + 2);
            if (t == tag) {
                return type;
            }
            skip(type);
        }
        if (isRequire) {
            throw new IllegalStateException("required tag " + tag + " not found");
        }
        return -1;
    }

    private boolean find(int tag, boolean isRequire, int expected) {
        int type = find(tag, isRequire);
        if (type >= 0 && type != expected) {
            throw new IllegalStateException("tag " + tag + " has type " + type + ", not " + expected);
        }
        return type >= 0;
    }

    private Object value(int type, Object prototype) {
        switch (type) {
            case NUMBER:
                long n = in.getLong();
                return prototype instanceof Integer ? (Object) (int) n : (Object) n;
            case STRING:
                return string();
            case LIST:
                Object element = prototype instanceof Collection && !((Collection<?>) prototype).isEmpty()
                        ? ((Collection<?>) prototype).iterator().next() : null;
                int size = in.getInt();
                ArrayList<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(read(element, 0, true));
                }
                return list;
            case MAP:
                Map.Entry<?, ?> entry = prototype instanceof Map && !((Map<?, ?>) prototype).isEmpty()
                        ? ((Map<?, ?>) prototype).entrySet().iterator().next() : null;
                size = in.getInt();
                HashMap<Object, Object> map = new HashMap<>();
                for (int i = 0; i < size; i++) {
                    Object key = read(entry == null ? null : entry.getKey(), 0, true);
                    map.put(key, read(entry == null ? null : entry.getValue(), 1, true));
                }
                return map;
            case STRUCT:
                if (!(prototype instanceof JceStruct)) {
                    throw new IllegalStateException("no struct prototype for a struct field");
                }
                JceStruct struct;
                try {
                    struct = (JceStruct) prototype.getClass().getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                struct.readFrom(this);
                skip(STRUCT);
                return struct;
            case NULL:
                return null;
            default:
                throw new IllegalStateException("bad type " + type);
        }
    }

    private String string() {
        byte[] b = new byte[in.getInt()];
        in.get(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    /** Skips a value whose head is consumed; for a struct, the rest of its fields and its END. */
    private void skip(int type) {
        switch (type) {
            case NUMBER:
                in.getLong();
                break;
            case STRING:
                int length = in.getInt();
                in.position(in.position() + length);
                break;
            case LIST:
            case MAP:
                int fields = in.getInt() * (type == MAP ? 2 : 1);
                for (int i = 0; i < fields; i++) {
                    in.get();
                    skip(in.get());
                }
                break;
            case STRUCT:
                for (int t = in.get(in.position() + 1); t != END; t = in.get(in.position() + 1)) {
                    in.get();
                    skip(in.get());
                }
                in.position(in.position() + 2);
                break;
            case NULL:
                break;
            default:
                throw new IllegalStateException("bad type " + type);
        }
    }
}
