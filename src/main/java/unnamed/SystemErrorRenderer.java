/*
 * Renders tool system errors as a warning callout built from their text.
 */
package unnamed;

class SystemErrorRenderer extends FormattingRenderer {
    SystemErrorRenderer() {
        super(m -> m.author().isTool() && m.content().isSystemError(),
                m -> MarkdownFormatter.warningCallout(m.text()));
    }
}
