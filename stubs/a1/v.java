package a1;

// Stand-in for the billing library's table of ready-made results (obfuscated a1.v), each named by
// the letter its callers use; codes and texts follow what the callers log around each one.
public final class v {

    public static final h_2 a = new h_2(0, "");
    public static final h_2 b = new h_2(5, "Pending purchases are not enabled.");
    public static final h_2 c = new h_2(3, "Billing service unavailable on device.");
    public static final h_2 d = new h_2(5, "Client is already in the process of connecting to billing service.");
    public static final h_2 e = new h_2(5, "SKU type can't be empty.");
    public static final h_2 f = new h_2(5, "Product type can't be empty.");
    public static final h_2 g = new h_2(-2, "Extra params for the buy intent are not supported.");
    public static final h_2 h = new h_2(5, "Invalid purchase token.");
    public static final h_2 j = new h_2(0, "");
    public static final h_2 k = new h_2(-1, "Service not connected.");
    public static final h_2 l = new h_2(-3, "Timeout communicating with service.");
    public static final h_2 m = new h_2(-2, "Client does not support subscriptions.");
    public static final h_2 n = new h_2(-2, "Multi-item purchases are not supported.");
    public static final h_2 o = new h_2(-2, "Offer id tokens are not supported.");
    public static final h_2 p = new h_2(-2, "Purchases with product details are not supported.");
    public static final h_2 r = new h_2(5, "No purchases updated listener is set.");

    private v() {
    }

    /** a result with the given debug message and response code */
    public static h_2 a(String debugMessage, int responseCode) {
        return new h_2(responseCode, debugMessage);
    }
}
