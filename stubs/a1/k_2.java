package a1;

import java.util.ArrayList;

// Stand-in for the billing library's SkuDetailsParams (obfuscated a1.k_2).
public final class k_2 {

    /** SKU type ("subs" or "inapp") */
    public String a;
    /** SKU ids */
    public ArrayList<String> b;
}
