package com.raizlabs.android.dbflow.annotation;

// Stand-in for DBFlow 4 (not served by any registry here): a marker, the adapters are written out.
public @interface ColumnIgnore {
}
