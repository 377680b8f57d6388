package com.qq.taf.jce;

/**
 * Stand-in for the outside JCE codec's struct base (com.qq.taf.jce.JceStruct): a protocol struct
 * writes its fields under numbered tags and reads them back. The wire format is this stand-in's own
 * (see JceOutputStream).
 */
public abstract class JceStruct {
    public abstract void writeTo(JceOutputStream _os);

    public abstract void readFrom(JceInputStream _is);

    public byte[] toByteArray() {
        JceOutputStream os = new JceOutputStream();
        writeTo(os);
        return os.toByteArray();
    }
}
