// Stand-in for Ogury Presage (not rebuilt here): the consent callbacks.
package io.presage.com.ogury.consent.manager;

import io.presage.com.ogury.consent.manager.util.consent.ConsentException;

public interface ConsentListener {
    void onComplete(ConsentManager.Answer answer);

    void onError(ConsentException e);
}
