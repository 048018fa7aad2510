/*
 * Matches a message when any added rule accepts it, and renders it by writing nothing and
 * reporting it handled.
 */
package unnamed;

import com.martiansoftware.chatkeeper.lib.RenderOutput;
import com.martiansoftware.openai.chatgpt.types.Conversation;
import com.martiansoftware.openai.chatgpt.types.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

// Takes the known kinds of message that their renderer passed over, and leaves them out.
class RuleRenderer implements Renderer {
    /**
     * Empty until addRule is called; with no rules canRender is false for every message.
     */
    private final List<Predicate<Message>> rules = new ArrayList<>();

    /**
     * Rules are kept in order and duplicates are allowed.
     */
    void addRule(Predicate<Message> rule) {
        rules.add(rule);
    }

    @Override
    public boolean canRender(Message message) {
        return rules.stream().anyMatch(rule -> rule.test(message));
    }

    @Override
    public RenderStatus render(RenderContext context, Message message, Conversation conversation, RenderOutput output) {
        return RenderStatus.HANDLED;
    }
}
