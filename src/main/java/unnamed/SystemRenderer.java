/*
 * Quotes every message from the system author, whatever its content type.
 */
package unnamed;

class SystemRenderer extends FormattingRenderer {
    SystemRenderer() {
        super(m -> m.author().isSystem(),
                FormattingRenderer::quote);
    }
}
