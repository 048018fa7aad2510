/*
 * Holds the tag that Log.debug puts before its lines.
 */
package unnamed;

class LogFormat {
    static final String DEBUG_TAG = "[debug]";
}
