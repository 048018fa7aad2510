/*
 * Renders tool messages with that raw author name, sent to user, through toMarkdown.
 */
package unnamed;

class ToolRenderer extends FormattingRenderer {
    ToolRenderer() {
        super(m -> m.author().isTool() && "a8km123".equals(m.author().rawName()) && "user".equals(m.recipient()),
                MarkdownFormatter::toMarkdown);
    }
}
