package a1;

// Stand-in for the billing library's BillingResult (obfuscated a1.h_2): a response code and its
// debug message, as BillingManager and app/billing read them.
public final class h_2 {

    /** response code: 0 OK, 1 user cancelled, 3 billing unavailable, 5 developer error, -1 service disconnected, -2 feature not supported, -3 timeout */
    public final int a;
    /** debug message */
    public final String b;

    public h_2(int responseCode, String debugMessage) {
        this.a = responseCode;
        this.b = debugMessage;
    }
}
