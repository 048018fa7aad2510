/*
 * Per-render state handed to renderers: a mutable map of trace lists and a factory for fresh log
 * lines.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RenderContext {
    private final Map<String, List<String>> traceData = new HashMap<>();

    public Map<String, List<String>> traceData() {
        return traceData;
    }

    public LogLine logger() {
        return new LogLine();
    }
}
