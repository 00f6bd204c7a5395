// Replacement for Adjust's LogLevel (Adjust is not served by Maven Central; see Adjust).
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}
