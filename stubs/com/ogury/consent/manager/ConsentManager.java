// Stand-in for Ogury Presage (not rebuilt here): the consent answer the stand-in reports.
package com.ogury.consent.manager;

public class ConsentManager {
    public enum Answer {
        REFUSAL
    }
}
