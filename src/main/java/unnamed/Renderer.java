/*
 * Contract for turning one message into Markdown: callers check canRender, then render, which
 * appends to the output and reports whether it handled the message.
 */
package unnamed;

import com.martiansoftware.chatkeeper.lib.RenderOutput;
import com.martiansoftware.openai.chatgpt.types.Conversation;
import com.martiansoftware.openai.chatgpt.types.Message;

interface Renderer {
    enum RenderStatus { HANDLED, NOT_HANDLED }

    boolean canRender(Message message);

    RenderStatus render(RenderContext context, Message message, Conversation conversation, RenderOutput output);

    // no renderer here keeps state between conversations
    default void reset() {}
}
