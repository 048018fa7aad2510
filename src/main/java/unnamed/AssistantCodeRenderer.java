/*
 * Renders assistant messages whose content is code as fenced code blocks.
 */
package unnamed;

class AssistantCodeRenderer extends FormattingRenderer {
    AssistantCodeRenderer() {
        super(m -> m.author().isAssistant() && m.content().isCode(),
                FormattingRenderer::codeBlock);
    }
}
