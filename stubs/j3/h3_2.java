package j3;

// Stand-in for the billing library's log entry of a failed call (obfuscated j3.h3_2): the result,
// which call (apiType) and extra details.
public final class h3_2 {

    /**
     * These are plain fields rather than protobuf message fields, so nothing is serialized.
     */
    n3_2 result;
    int apiType;
    u3_2 details;

    public static u0 q() {
        return new u0(new h3_2());
    }

    public static void t(h3_2 entry, n3_2 result) {
        entry.result = result;
    }

    public static void p(h3_2 entry, int apiType) {
        entry.apiType = apiType;
    }

    public static void u(h3_2 entry, u3_2 details) {
        entry.details = details;
    }

    @Override
    public String toString() {
        return "api " + apiType + ", " + result + (details == null ? "" : ", " + details);
    }
}
