package j3;

// Stand-in for the billing library's log message of extra call details (obfuscated j3.u3_2), one
// int that the callers set.
public final class u3_2 {

    /**
     * A plain field, not a protobuf message.
     */
    int value;

    public static u0 p() {
        return new u0(new u3_2());
    }

    public static void r(u3_2 details, int value) {
        details.value = value;
    }

    @Override
    public String toString() {
        return "details " + value;
    }
}
