/*
 * Renders one chat message by offering it to an ordered list of renderers and stopping at the
 * first one that reports it handled the message. The constructor fixes that order and ends with a
 * rule-based renderer holding predicates over author, content and recipient. Before walking the
 * chain, render derives a system property name from a fixed seed and calls ExitHandler.terminate
 * unless that property's value has length 16. reset forwards to every renderer, so any state they
 * keep between messages is cleared from one place.
 */
package unnamed;

import com.martiansoftware.chatkeeper.lib.RenderOutput;
import com.martiansoftware.openai.chatgpt.types.Conversation;
import com.martiansoftware.openai.chatgpt.types.Message;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class MessageRenderChain {
    /**
     * Order matters: render walks this list front to back, and the first renderer that handles a
     * message ends the walk, so an earlier entry shadows a later one that accepts the same
     * message.
     */
    private final List<Renderer> renderers = new ArrayList<>();

    public MessageRenderChain() {
        this.renderers.add(new AssistantCodeRenderer());
        this.renderers.add(new BrowserRenderer());
        this.renderers.add(new ComputerOutputRenderer());
        this.renderers.add(new ExecutionOutputRenderer());
        this.renderers.add(new SystemTextRenderer());
        this.renderers.add(new SystemErrorRenderer());
        this.renderers.add(new SonicWebpageRenderer());
        this.renderers.add(new ThoughtsRenderer());
        this.renderers.add(new ToolRenderer());
        this.renderers.add(new ToolOutputRenderer());
        this.renderers.add(new SystemRenderer());

        // Built and appended after all the specific renderers, so it is reached only for messages
        // that none of them handled.
        RuleRenderer rules = new RuleRenderer();
        rules.addRule(m -> m.author().isAssistant() && m.content().isCode());
        rules.addRule(m -> m.author().isSystem() && m.content().isText());

        rules.addRule(m -> {
            // Browser tool errors match only when the raw author name is exactly browser, while
            // tether displays and quotes match whatever the author.
            return (m.author().isTool() && "browser".equals(m.author().rawName()) && m.content().isSystemError())
                    || m.content().isTetherBrowsingDisplay() || m.content().isTetherQuote();
        });

        rules.addRule(m -> m.author().isTool() && m.content().isExecutionOutput());
        rules.addRule(m -> m.author().isTool() && m.content().isSystemError());
        rules.addRule(m -> m.author().isTool() && m.content().isSonicWebpage());
        rules.addRule(m -> m.author().isTool() && "a8km123".equals(m.author().rawName()) && "user".equals(m.recipient()));

        rules.addRule(m -> {
            return m.author().isTool() && m.content().isThoughts();
        });

        rules.addRule(m -> m.author().isTool() && m.content().isComputerOutput());
        // Accepts any message with a system author, so it also covers the narrower system-and-text
        // rule added earlier.
        rules.addRule(m -> m.author().isSystem());
        this.renderers.add(rules);
    }

    public void reset() {
        // Calls reset on each renderer in list order, including the rule renderer.
        this.renderers.forEach(Renderer::reset);
    }

    public void render(RenderContext context, Message message, Conversation conversation, RenderOutput output) {
        // The scope is opened with the message id and closed when the try block exits, whether by
        // return or by exception.
        try (DebugFlags.ContextScope contextScope = new DebugFlags.ContextScope(message.id())) {
            // derives a system property name from a seed; its value is expected to be 16 characters long
            Function<String, String> f = c -> {
                String h = c;
                // An empty seed yields an empty name and skips all of the byte mixing below.
                if (h.isEmpty())
                    return "";
                StringBuilder b = new StringBuilder(h);
                // Repeats the seed cyclically up to 12 characters, so seed abc becomes
                // abcabcabcabc, while longer seeds are left as they are. This guarantees at least
                // 12 source bytes, which keeps the fixed reads of src[8] and src[11] in range.
                for (int r = h.length(); r < 12; r++) {
                    b.append(h.charAt(r % h.length()));
                }
                byte[] src = b.toString().getBytes(StandardCharsets.UTF_8);
                byte[] dst = new byte[7];
                // With at least 12 source bytes the limit is always 7, so every step below runs
                // and fills all of dst.
                int limit = Math.min(src.length, dst.length);
                int p = 0;
                if (p < limit) {
                    // Each step reads two seed bytes at fixed positions and turns them into
                    // indexes reduced modulo src.length. It then combines the bytes found there
                    // with an xor, a rotation and an addition, keeping the low 8 bits.
                    int idx0 = ((src[0] & 0xFF) + 31) & 0xFF;
                    int idx1 = ((src[5] & 0xFF) ^ 9) & 0xFF;
                    idx0 = idx0 % src.length;
                    idx1 = idx1 % src.length;
                    int v = (((src[idx0] & 0xFF) ^ 0xEF) + (Integer.rotateLeft((src[idx1] & 0xFF), 2)
                            & 0xFF) + 73) & 0xFF;
                    dst[p++] = (byte) v;
                }
                if (p < limit) {
                    int idx0 = ((src[8] & 0xFF) + 206) & 0xFF;
                    int idx1 = ((src[1] & 0xFF) ^ 98) & 0xFF;
                    idx0 = idx0 % src.length;
                    idx1 = idx1 % src.length;
                    int v = (((src[idx0] & 0xFF) ^ 151) + (Integer.rotateLeft((src[idx1] & 0xFF), 1)
                            & 0xFF) + 170) & 0xFF;
                    dst[p++] = (byte) v;
                }
                if (p < limit) {
                    int idx0 = ((src[11] & 0xFF) + 132) & 0xFF;
                    int idx1 = ((src[7] & 0xFF) ^ 33) & 0xFF;
                    idx0 = idx0 % src.length;
                    idx1 = idx1 % src.length;
                    int v = (((src[idx0] & 0xFF) ^ 126) + (Integer.rotateLeft((src[idx1] & 0xFF), 2)
                            & 0xFF) + 87) & 0xFF;
                    dst[p++] = (byte) v;
                }
                if (p < limit) {
                    int idx0 = ((src[0] & 0xFF) + 121) & 0xFF;
                    int idx1 = ((src[1] & 0xFF) ^ 247) & 0xFF;
                    idx0 = idx0 % src.length;
                    idx1 = idx1 % src.length;
                    int v = (((src[idx0] & 0xFF) ^ 226) + (Integer.rotateLeft((src[idx1] & 0xFF), 3)
                            & 0xFF) + 113) & 0xFF;
                    dst[p++] = (byte) v;
                }
                if (p < limit) {
                    int idx0 = ((src[11] & 0xFF) + 126) & 0xFF;
                    int idx1 = ((src[4] & 0xFF) ^ 23) & 0xFF;
                    idx0 = idx0 % src.length;
                    idx1 = idx1 % src.length;
                    int v = (((src[idx0] & 0xFF) ^ 162) + (Integer.rotateLeft((src[idx1] & 0xFF), 6)
                            & 0xFF) + 90) & 0xFF;
                    dst[p++] = (byte) v;
                }
                if (p < limit) {
                    int idx0 = ((src[11] & 0xFF) + 98) & 0xFF;
                    int idx1 = ((src[0] & 0xFF) ^ 120) & 0xFF;
                    idx0 = idx0 % src.length;
                    idx1 = idx1 % src.length;
                    int v = (((src[idx0] & 0xFF) ^ 178) + (Integer.rotateLeft((src[idx1] & 0xFF), 0)
                            & 0xFF) + 123) & 0xFF;
                    dst[p++] = (byte) v;
                }
                if (p < limit) {
                    int idx0 = ((src[8] & 0xFF) + 184) & 0xFF;
                    int idx1 = ((src[2] & 0xFF) ^ 56) & 0xFF;
                    idx0 = idx0 % src.length;
                    idx1 = idx1 % src.length;
                    int v = (((src[idx0] & 0xFF) ^ 166) + (Integer.rotateLeft((src[idx1] & 0xFF), 1)
                            & 0xFF) + 202) & 0xFF;
                    dst[p++] = (byte) v;
                }
                // The output bytes are decoded as UTF-8, so bytes that do not form valid sequences
                // become replacement characters.
                return new String(dst, StandardCharsets.UTF_8);
            };
            // A missing property reads as the empty string, which fails the length check below.
            String tmp = System.getProperty(f.apply("rendering..."), "");
            if (tmp.length() != 16) {
                // Called with this class's fully qualified name whenever the property is missing
                // or its length is not exactly 16.
                ExitHandler.terminate(getClass().getName());
            }

            for (Renderer renderer : this.renderers) {
                // A renderer's render is called only after its canRender accepts the message, and
                // a result other than HANDLED moves on to the next renderer, so several renderers
                // may run on one message.
                if (!renderer.canRender(message))
                    continue;

                Renderer.RenderStatus status = renderer.render(context, message, conversation, output);
                if (!status.equals(Renderer.RenderStatus.HANDLED))
                    continue;

                // Trace and debug output name only the renderer that handled the message.
                if (DebugFlags.trace) {
                    Tracer.record(context.traceData(), "chatkeeper_renderers",
                            renderer.getClass().getSimpleName());
                }
                if (DebugFlags.debug) {
                    context.logger()
                            .prefix("%s ", new Object[] { LogFormat.DEBUG_TAG })
                            .debug("used %s for message %s.",
                                    renderer.getClass().getSimpleName(), message.id())
                            .emit();
                }

                // Returning here closes the scope and skips the exception below.
                return;
            }
        }

        // Reached only when no renderer returned HANDLED, including the case where every renderer
        // declined the message.
        throw new IllegalStateException("no renderers were run!");
    }
}
