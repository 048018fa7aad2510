/*
 * Renders every tool message, of any content type, as a code block.
 */
package unnamed;

class ToolOutputRenderer extends FormattingRenderer {
    ToolOutputRenderer() {
        super(m -> m.author().isTool(),
                FormattingRenderer::codeBlock);
    }
}
