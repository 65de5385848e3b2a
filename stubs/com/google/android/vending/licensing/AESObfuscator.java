package com.google.android.vending.licensing;

/** Stand-in for the licensing library's AESObfuscator (not served here); nothing is stored to obfuscate. */
public class AESObfuscator implements Obfuscator {
    /**
     * All three values are ignored, whereas the library derives an AES key from them.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
