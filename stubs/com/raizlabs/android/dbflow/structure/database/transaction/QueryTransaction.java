// Stand-in for DBFlow 4 (not served by any registry here): runs a query on a background thread and
// hands the rows to the callback on the main thread.
package com.raizlabs.android.dbflow.structure.database.transaction;

import android.os.Handler;
import android.os.Looper;

import com.raizlabs.android.dbflow.sql.language.From;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class QueryTransaction<T> {

    public interface QueryResultListCallback<T> {
        void onListQueryResult(QueryTransaction<T> transaction, List<T> tResult);
    }

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DBFlow query");
        thread.setDaemon(true);
        return thread;
    });

    private final From<T> query;

    private QueryResultListCallback<T> callback;

    public QueryTransaction(From<T> query) {
        this.query = query;
    }

    public QueryTransaction<T> queryListResultCallback(QueryResultListCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    public void execute() {
        EXECUTOR.execute(() -> {
            List<T> result = query.queryList();
            new Handler(Looper.getMainLooper()).post(() -> callback.onListQueryResult(this, result));
        });
    }
}
