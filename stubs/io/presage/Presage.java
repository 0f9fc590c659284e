// Stand-in for Ogury Presage (not rebuilt here): starts nothing; consent completes at once with no consent given.
package io.presage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ogury.consent.manager.ConsentListener;
import com.ogury.consent.manager.ConsentManager;

public class Presage {
    private static final Presage INSTANCE = new Presage();

    public static Presage getInstance() {
        return INSTANCE;
    }

    public void start(String assetKey, Context context) {
    }

    public void showConsentAndStart(Context context, String assetKey, final ConsentListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(ConsentManager.Answer.REFUSAL));
    }
}
