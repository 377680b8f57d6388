package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

/**
 * Stand-in for the outside JCE codec's writer (com.qq.taf.jce.JceOutputStream), with a format of
 * its own: each field is a tag byte, a type byte and the value. Numbers are 8 bytes; strings a
 * length and their UTF-8 bytes; lists a count and the elements under tag 0; maps a count and the
 * pairs under tags 0 and 1; structs their fields and an END head. A null element is a NULL head.
 */
public class JceOutputStream {
    static final int NUMBER = 0, STRING = 1, LIST = 2, MAP = 3, STRUCT = 4, END = 5, NULL = 6;

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }

    public void write(int n, int tag) {
        write((long) n, tag);
    }

    public void write(long n, int tag) {
        // Numbers always take 8 bytes here, whatever their value. JCE instead writes the narrowest
        // width that holds the value, and writes zero as a bare head.
        head(tag, NUMBER);
        io(() -> out.writeLong(n));
    }

    public void write(String s, int tag) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        head(tag, STRING);
        io(() -> {
            out.writeInt(b.length);
            out.write(b);
        });
    }

    public void write(Collection<?> list, int tag) {
        head(tag, LIST);
        io(() -> out.writeInt(list.size()));
        for (Object o : list) {
            writeObject(o, 0);
        }
    }

    public void write(Map<?, ?> map, int tag) {
        head(tag, MAP);
        io(() -> out.writeInt(map.size()));
        for (Map.Entry<?, ?> e : map.entrySet()) {
            writeObject(e.getKey(), 0);
            writeObject(e.getValue(), 1);
        }
    }

    public void write(JceStruct struct, int tag) {
        head(tag, STRUCT);
        struct.writeTo(this);
        head(0, END);
    }

    private void writeObject(Object o, int tag) {
        if (o == null) {
            head(tag, NULL);
        } else if (o instanceof Number) {
            write(((Number) o).longValue(), tag);
        } else if (o instanceof String) {
            write((String) o, tag);
        } else if (o instanceof Collection) {
            write((Collection<?>) o, tag);
        } else if (o instanceof Map) {
            write((Map<?, ?>) o, tag);
        } else if (o instanceof JceStruct) {
            write((JceStruct) o, tag);
        } else {
            throw new IllegalArgumentException("cannot write " + o.getClass());
        }
    }

    private void head(int tag, int type) {
        if (tag < 0 || tag > 255) {
            throw new IllegalArgumentException("tag out of range: " + tag);
        }
        io(() -> {
            out.writeByte(tag);
            out.writeByte(type);
        });
    }

    private interface Io {
        void run() throws IOException;
    }

    private static void io(Io io) {
        try {
            io.run();
        } catch (IOException e) {
            throw new IllegalStateException(e); // a ByteArrayOutputStream does not fail
        }
    }
}
