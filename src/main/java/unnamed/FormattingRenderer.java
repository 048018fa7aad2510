/*
 * Pairs a match rule with a format function: canRender asks the rule, and render appends the
 * formatted message to the output. Subclasses just pass both functions to the constructor.
 */
package unnamed;

import com.martiansoftware.chatkeeper.lib.RenderOutput;
import com.martiansoftware.openai.chatgpt.types.Conversation;
import com.martiansoftware.openai.chatgpt.types.Message;

import java.util.function.Function;
import java.util.function.Predicate;

// Renders the messages that its rule matches as the Markdown that its format gives; blank text is left to others.
abstract class FormattingRenderer implements Renderer {
    private final Predicate<Message> rule;
    private final Function<Message, String> format;

    FormattingRenderer(Predicate<Message> rule, Function<Message, String> format) {
        this.rule = rule;
        this.format = format;
    }

    static String codeBlock(Message message) {
        // Fences the text without a language tag and ends with a newline after the closing fence.
        return "```\n%s\n```\n".formatted(message.text());
    }

    static String quote(Message message) {
        return MarkdownFormatter.blockquoteText(message.text());
    }

    @Override
    public boolean canRender(Message message) {
        return rule.test(message);
    }

    @Override
    public RenderStatus render(RenderContext context, Message message, Conversation conversation, RenderOutput output) {
        // Blank text returns NOT_HANDLED before format runs, so nothing is appended.
        if (message.text().isBlank()) return RenderStatus.NOT_HANDLED;
        output.append(format.apply(message));
        return RenderStatus.HANDLED;
    }
}
