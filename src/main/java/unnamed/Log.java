/*
 * Writes debug-tagged log lines to standard error only while debug is on.
 */
package unnamed;

class Log {
    static void debug(String format, Object... args) {
        if (DebugFlags.debug) {
            new LogLine().prefix("%s ", new Object[] { LogFormat.DEBUG_TAG }).debug(format, args).emit();
        }
    }
}
