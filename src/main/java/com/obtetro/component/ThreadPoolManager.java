package com.obtetro.component;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared background executor. It has a single thread because PolygonSvgLoader keeps static
 * state, so two SVG loads must never run at the same time.
 */
public class ThreadPoolManager {
    private static ThreadPoolManager instance;
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
