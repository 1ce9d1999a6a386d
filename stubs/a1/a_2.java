package a1;

// Stand-in for the billing library's AcknowledgePurchaseParams (obfuscated a1.a_2).
public final class a_2 {

    /** purchase token */
    public String a;
}
