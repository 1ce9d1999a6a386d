package j3;

// Stand-in for the billing library's log message of a result (obfuscated j3.n3_2): response code,
// debug message and the reason it was logged.
public final class n3_2 {

    /**
     * Plain fields rather than a protobuf message, so these values are never serialized.
     */
    int code;
    String message;
    int reason;

    public static u0 q() {
        return new u0(new n3_2());
    }

    public static void s(n3_2 details, int code) {
        details.code = code;
    }

    public static void t(n3_2 details, String message) {
        details.message = message;
    }

    public static void p(n3_2 details, int reason) {
        details.reason = reason;
    }

    @Override
    public String toString() {
        return "code " + code + " reason " + reason + (message == null || message.isEmpty() ? "" : ": " + message);
    }
}
