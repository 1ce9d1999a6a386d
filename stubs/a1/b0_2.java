package a1;

// Stand-in for the billing library's receiver of purchase updates (obfuscated a1.b0_2), which
// keeps the client's PurchasesUpdatedListener in field a.
public final class b0_2 {

    public final j_2 a;

    public b0_2(j_2 listener) {
        this.a = listener;
    }
}
