/*
 * Builds Markdown text in a buffer through chained appends; build returns the whole text so far.
 */
package unnamed;

public class MarkdownBuilder {
    private final StringBuilder sb = new StringBuilder();

    public MarkdownBuilder append(String s) {
        sb.append(s);
        return this;
    }

    public MarkdownBuilder newline() {
        return append("\n");
    }

    public MarkdownBuilder blankLine() {
        return append("\n");
    }

    public MarkdownBuilder bold(String text) {
        // Text is inserted as given between the asterisks, with no escaping.
        return append("**%s**".formatted(text));
    }

    public MarkdownBuilder link(String text, String url) {
        // Text and url are inserted as given, with no escaping.
        return append("[%s](%s)".formatted(text, url));
    }

    // appends a space and the filled format, only where value is neither null nor blank
    public MarkdownBuilder appendOptional(String format, String value) {
        // Example: format "(%s)" with value "x" appends " (x)"; a null or blank value appends
        // nothing.
        if (value == null || value.isBlank()) return this;
        return append(" ").append(format.formatted(value));
    }

    public String build() {
        return sb.toString();
    }
}
