package a1;

// Stand-in for the billing library's holder of the purchase-updates receiver (the type of the
// client's field g, which the code reaches as client.g.b but never names).
public final class c0_2 {

    /** the receiver, an a1.b0_2 */
    public final Object b;

    public c0_2(Object receiver) {
        this.b = receiver;
    }
}
