package com.google.android.vending.licensing;

/** Stand-in for the licensing library's Obfuscator (not served here). */
public interface Obfuscator {
}
