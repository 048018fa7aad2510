package unnamed;

// One line of the log: its prefix, the current context where one is open, and its message.
public class LogLine {
    private String prefix = "";
    private String message = "";

    public LogLine prefix(String format, Object[] args) {
        prefix = format.formatted(args);
        return this;
    }

    public LogLine debug(String format, Object... args) {
        message = format.formatted(args);
        return this;
    }

    public void emit() {
        String context = DebugFlags.currentContext();
        System.err.println(prefix + (context == null ? "" : "[%s] ".formatted(context)) + message);
    }
}
