/*
 * Stand-in for the Fast Android Networking library's request priority; OkHttp sends every
 * request alike.
 */
package com.androidnetworking.common;

public enum Priority {
    MEDIUM
}
