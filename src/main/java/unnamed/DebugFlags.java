package unnamed;

public class DebugFlags {
    public static boolean debug = false;
    public static boolean trace = false;

    private static final ThreadLocal<String> currentContext = new ThreadLocal<>();

    static String currentContext() {
        return currentContext.get();
    }

    // While open, its id is the current context of its thread; closing it restores the one before.
    public static class ContextScope implements AutoCloseable {
        private final String previous = currentContext.get();

        public ContextScope(String id) {
            currentContext.set(id);
        }

        @Override
        public void close() {
            currentContext.set(previous);
        }
    }
}
