/*
 * error prints the tag, a colon and then the throwable's stack trace; the throwable must not be
 * null.
 */
package de.elroren.dhub2;

/**
 * Writes log entries to standard error.
 */
public final class Log {
    private Log() {
    }

    public static void error(String tag, Throwable error) {
        System.err.print(tag + ": ");
        error.printStackTrace(System.err);
    }
}
