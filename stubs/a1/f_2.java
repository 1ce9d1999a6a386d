package a1;

// Stand-in for the billing library's BillingClientStateListener (obfuscated a1.f_2), as
// BillingManager.executeWhenReady implements it.
public interface f_2 {

    /** onBillingSetupFinished */
    void a(h_2 billingResult);
}
