// Stand-in for the Adjust SDK's LogLevel: only the level the app sets.
package com.adjust.sdk;

public enum LogLevel {
    /**
     * This stub has only VERBOSE. The Adjust SDK's LogLevel also has the lower levels, from DEBUG
     * up.
     */
    VERBOSE
}
