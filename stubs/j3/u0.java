package j3;

// Stand-in for the protobuf-lite message builder (obfuscated j3.u0) that the billing library's log
// entries are built with. The messages here are plain objects, so there is nothing to copy.
public final class u0 {

    /** the message being built */
    public final Object d;

    public u0(Object message) {
        this.d = message;
    }

    /** readies the message for a change (copy-on-write in protobuf; nothing to do here) */
    public void f() {
    }

    /** the built message */
    public Object c() {
        return d;
    }
}
