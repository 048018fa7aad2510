/*
 * Quotes tool messages whose content type is thoughts as blockquotes.
 */
package unnamed;

class ThoughtsRenderer extends FormattingRenderer {
    ThoughtsRenderer() {
        super(m -> m.author().isTool() && m.content().isThoughts(),
                FormattingRenderer::quote);
    }
}
