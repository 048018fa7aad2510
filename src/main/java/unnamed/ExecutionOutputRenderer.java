/*
 * Renders tool messages holding execution output as fenced code blocks.
 */
package unnamed;

class ExecutionOutputRenderer extends FormattingRenderer {
    ExecutionOutputRenderer() {
        super(m -> m.author().isTool() && m.content().isExecutionOutput(),
                FormattingRenderer::codeBlock);
    }
}
