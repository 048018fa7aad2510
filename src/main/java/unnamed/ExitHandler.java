package unnamed;

class ExitHandler {
    // Ends the program: it does not return.
    static void terminate(String source) {
        System.err.println(source + ": integrity check failed");
        System.exit(1);
    }
}
