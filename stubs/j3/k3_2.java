package j3;

// Stand-in for the billing library's log entry of a successful call (obfuscated j3.k3_2): which
// call (apiType) and extra details.
public final class k3_2 {

    /**
     * Plain fields, not a protobuf message, so nothing is serialized.
     */
    int apiType;
    u3_2 details;

    public static u0 p() {
        return new u0(new k3_2());
    }

    public static void s(k3_2 entry, int apiType) {
        entry.apiType = apiType;
    }

    public static void r(k3_2 entry, u3_2 details) {
        entry.details = details;
    }

    @Override
    public String toString() {
        return "api " + apiType + (details == null ? "" : ", " + details);
    }
}
