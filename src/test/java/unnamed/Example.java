/*
 * Builds one cited assistant message by hand and prints its Markdown, a blockquote and a warning
 * callout to the console. Where a display exists, it then opens a window with one web link, one
 * mail link and one action link.
 */
package unnamed;

import com.martiansoftware.openai.chatgpt.types.Message;
import com.martiansoftware.openai.chatgpt.types.Message.Citation;
import com.martiansoftware.openai.chatgpt.types.Message.ContentReference;
import com.martiansoftware.openai.chatgpt.types.Message.ContentReference.Source;

import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

// The README's example: run with `mvn -q test-compile exec:java`.
public class Example {
    public static void main(String[] args) {
        // Each character here is one Java char, so the indices count directly: the citation covers
        // 5 to 15, and the two references cover 34 to 37 and 51 to 54.
        String text = "Paris【1†source】 is the capital of 【2】, on the Seine【3】.";
        Source wiki = new Source("Paris", "https://en.wikipedia.org/wiki/Paris", "Wikipedia");
        Source seine = new Source("Seine", "https://seine.example", null);
        // With an alt and no sources, this marker should read as France; river has no alt, so its
        // marker should go and its source should be listed, as the formatter tests expect.
        ContentReference france = new ContentReference(34, 37, "France", List.of());
        ContentReference river = new ContentReference(51, 54, null, List.of(seine));
        Message message = new Message("m1", new Message.Author("assistant", null), "all",
                new Message.Content("text"), text,
                new Message.Metadata(new ContentReference[] { france, river }, List.of(new Citation(5, 15, wiki))));
        System.out.println(MarkdownFormatter.toMarkdown(message));
        System.out.println(MarkdownFormatter.blockquoteText("Run this:\n```sh\nmvn test\n```\nThen read the output."));
        System.out.println(MarkdownFormatter.warningCallout("The export is incomplete.\nSome messages were skipped."));

        // A headless system can show no window, so there the console output is all this gives.
        if (GraphicsEnvironment.isHeadless()) return;
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("LinkLabel");
            frame.setLayout(new FlowLayout());
            frame.add(new LinkLabel("ChatKeeper", "https://example.com/chatkeeper"));
            frame.add(new LinkLabel("Write to us", "mailto:support@example.com?subject=ChatKeeper"));
            frame.add(new LinkLabel("Say hello", () -> JOptionPane.showMessageDialog(frame, "Hello!")));
            // Closing disposes the frame instead of calling exit, so the JVM can end once no
            // window is left.
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.pack();
            frame.setVisible(true);
        });
    }
}
