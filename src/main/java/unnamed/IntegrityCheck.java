/*
 * Prints an integrity failure for source and exits with status 1.
 */
package unnamed;

class IntegrityCheck {
    static void fail(String source) {
        ExitHandler.terminate(source);
    }
}
