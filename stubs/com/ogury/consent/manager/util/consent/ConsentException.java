// Stand-in for Ogury Presage (not rebuilt here): the consent error type; the stand-in never raises it.
package com.ogury.consent.manager.util.consent;

public class ConsentException extends Exception {
}
