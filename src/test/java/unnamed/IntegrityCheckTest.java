/*
 * Checks that two calls end the JVM with exit code 1 and the integrity message before they return.
 * Each case starts a child JVM on this class's main with the call's name, then checks the child's
 * exit code and both output streams.
 */
package unnamed;

import com.martiansoftware.chatkeeper.lib.RenderOutput;
import com.martiansoftware.openai.chatgpt.types.Conversation;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

// Without a key, both calls end the program at the integrity check: each runs in a JVM of its own.
class IntegrityCheckTest {

    /**
     * Runs in the child JVM: any argument other than demote runs the render chain.
     */
    public static void main(String[] args) {
        if (args[0].equals("demote")) {
            MarkdownFormatter.demoteHeadings("# Title");
        } else {
            new MessageRenderChain().render(new RenderContext(),
                    MarkdownFormatterTest.message("text", null, null), new Conversation(), new RenderOutput());
        }
        // Runs only if the call returns, and any output here fails the empty-stdout check.
        System.out.println("not stopped");
    }

    @ParameterizedTest
    @CsvSource({ "demote, unnamed.MarkdownFormatter", "render, unnamed.MessageRenderChain" })
    void endsTheProgramWithoutAKey(String call, String source) throws Exception {
        // Uses the running JVM's own launcher and classpath, so the child loads the same classes.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                IntegrityCheckTest.class.getName(), call).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String err = new String(p.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(1, p.waitFor());
        assertEquals("", out);
        // Matches the line ExitHandler.terminate prints, with the second CSV column as its source.
        assertTrue(err.contains(source + ": integrity check failed"), err);
    }
}
