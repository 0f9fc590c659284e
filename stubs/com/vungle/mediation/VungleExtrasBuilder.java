// Stand-in for Vungle mediation (not rebuilt here): the extras bundle is empty, as no network reads it.
package com.vungle.mediation;

import android.os.Bundle;

public class VungleExtrasBuilder {
    public VungleExtrasBuilder(String[] placements) {
    }

    public Bundle build() {
        return new Bundle();
    }
}
