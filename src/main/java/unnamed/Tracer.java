/*
 * Appends value to the list under key, creating the list on the first use of key.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Tracer {
    static void record(Map<String, List<String>> traceData, String key, String value) {
        traceData.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }
}
