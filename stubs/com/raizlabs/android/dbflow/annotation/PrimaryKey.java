// Stand-in for DBFlow 4 (not served by any registry here): a marker, the adapters are written out.
package com.raizlabs.android.dbflow.annotation;

public @interface PrimaryKey {
}
