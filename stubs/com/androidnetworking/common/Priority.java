// Stand-in for Fast Android Networking's Priority (android-networking is not served by any
// registry here): the two levels the app passes. Every request runs on OkHttp's dispatcher, so
// the level is accepted and does not change the order.
package com.androidnetworking.common;

/**
 * The library's Priority also has LOW and IMMEDIATE.
 */
public enum Priority {
    MEDIUM,
    HIGH
}
