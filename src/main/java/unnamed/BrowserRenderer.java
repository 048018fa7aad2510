/*
 * Quotes browser tool errors and any tether browsing display or quote content, whatever author
 * sent it.
 */
package unnamed;

class BrowserRenderer extends FormattingRenderer {
    BrowserRenderer() {
        super(m -> (m.author().isTool() && "browser".equals(m.author().rawName()) && m.content().isSystemError())
                        || m.content().isTetherBrowsingDisplay() || m.content().isTetherQuote(),
                FormattingRenderer::quote);
    }
}
