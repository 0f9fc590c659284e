// Stand-in for DBFlow 4 (not served by any registry here): a transaction ready to run.
package com.raizlabs.android.dbflow.structure.database.transaction;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

public final class Transaction {

    private final ITransaction transaction;

    private final DatabaseDefinition databaseDefinition;

    private Transaction(Builder builder) {
        transaction = builder.transaction;
        databaseDefinition = builder.databaseDefinition;
    }

    /**
     * Runs on the calling thread, and any exception propagates, since this stub has no success or
     * error callbacks, unlike DBFlow's Transaction.
     */
    public void executeSync() {
        databaseDefinition.executeTransaction(transaction);
    }

    public static final class Builder {

        private final ITransaction transaction;

        private final DatabaseDefinition databaseDefinition;

        public Builder(ITransaction transaction, DatabaseDefinition databaseDefinition) {
            this.transaction = transaction;
            this.databaseDefinition = databaseDefinition;
        }

        public Transaction build() {
            return new Transaction(this);
        }
    }
}
