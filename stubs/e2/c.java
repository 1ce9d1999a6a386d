package e2;

// Stand-in for the listener that app.billing.AcknowledgePurchase hands with an acknowledgement (a
// shrinker's lambda group, case 6, whose body is not in the tree). No billing service here ever
// answers an acknowledgement, so nothing calls it back and it has no callback.
public final class c {

    public c(int kind) {
    }
}
