// Stand-in for Ogury Presage (not rebuilt here): the consent answer the stand-in reports.
package io.presage.com.ogury.consent.manager;

public class ConsentManager {
    public enum Answer {
        REFUSAL
    }
}
