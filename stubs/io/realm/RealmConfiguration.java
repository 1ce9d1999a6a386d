package io.realm;

import android.content.Context;

// Stand-in for Realm's RealmConfiguration: here only the file name counts, as the name of an
// in-memory store. Nothing is written to disk, so nothing is encrypted and schema versions don't
// matter.
public final class RealmConfiguration {

    final String name;

    RealmConfiguration(String name) {
        this.name = name;
    }

    public static final class Builder {

        /** file name */
        public String b = "default.realm";
        /** schema version */
        public long d;

        public Builder(Context context) {
            if (context == null) throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }

        public Builder encryptionKey(byte[] key) {
            // This stub ignores the key, while Realm keeps it and rejects any key that is not 64
            // bytes long.
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(b);
        }
    }
}
