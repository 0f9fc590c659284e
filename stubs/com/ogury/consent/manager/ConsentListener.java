// Stand-in for Ogury Presage (not rebuilt here): the consent callbacks.
package com.ogury.consent.manager;

import com.ogury.consent.manager.util.consent.ConsentException;

public interface ConsentListener {
    void onComplete(ConsentManager.Answer answer);

    void onError(ConsentException e);
}
