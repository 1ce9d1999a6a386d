/*
 * A Realm.Transaction that, in execute, hands the l0_2 item it was built with to realm.q.
 */
package app.billing;

import io.realm.Realm;
import io.realm.l0_2;

public final class RealmUpsertTransaction implements Realm.Transaction {

    public final l0_2 item;

    public RealmUpsertTransaction(l0_2 o) {
        this.item = o;
    }

    @Override
    public void execute(Realm realm) {
        realm.q(item);
    }

}
