/*
 * Quotes system-authored messages whose content type is text, as blockquotes.
 */
package unnamed;

class SystemTextRenderer extends FormattingRenderer {
    SystemTextRenderer() {
        super(m -> m.author().isSystem() && m.content().isText(),
                FormattingRenderer::quote);
    }
}
