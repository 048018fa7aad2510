/*
 * Quotes tool messages holding sonic webpage content as Markdown blockquotes.
 */
package unnamed;

class SonicWebpageRenderer extends FormattingRenderer {
    SonicWebpageRenderer() {
        super(m -> m.author().isTool() && m.content().isSonicWebpage(),
                FormattingRenderer::quote);
    }
}
