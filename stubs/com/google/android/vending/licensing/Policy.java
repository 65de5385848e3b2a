package com.google.android.vending.licensing;

/** Stand-in for the licensing library's Policy (not served here): the answers a licence check gives. */
public interface Policy {
    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;
}
