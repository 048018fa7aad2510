/*
 * Renders tool messages holding computer output as fenced code blocks.
 */
package unnamed;

class ComputerOutputRenderer extends FormattingRenderer {
    ComputerOutputRenderer() {
        super(m -> m.author().isTool() && m.content().isComputerOutput(),
                FormattingRenderer::codeBlock);
    }
}
