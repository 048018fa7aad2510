/*
 * Pins down MarkdownFormatter's output. Citation and content-reference spans in the text are
 * removed or replaced by their alt, and the sources of removed spans are listed once each under a
 * Sources heading. Blockquotes and warning callouts prefix lines with "> ". Every expected string
 * ends with a newline.
 */
package unnamed;

import com.martiansoftware.openai.chatgpt.types.Message;
import com.martiansoftware.openai.chatgpt.types.Message.Citation;
import com.martiansoftware.openai.chatgpt.types.Message.ContentReference;
import com.martiansoftware.openai.chatgpt.types.Message.ContentReference.Source;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MarkdownFormatterTest {

    /**
     * Only the text and the metadata vary; IntegrityCheckTest uses this helper too.
     */
    static Message message(String text, ContentReference[] refs, List<Citation> citations) {
        return new Message("m1", new Message.Author("tool", "a8km123"), "user", new Message.Content("text"),
                text, new Message.Metadata(refs, citations));
    }

    @Test
    void toMarkdownRemovesCitationAndListsItsSource() {
        String text = "Paris is the capital【1†source】.";
        Source paris = new Source("Paris", "https://en.wikipedia.org/wiki/Paris", "Wikipedia");
        // Indices 20 to 30 are exactly the marker, so removing it leaves the period right after
        // "capital".
        Message m = message(text, null, List.of(new Citation(20, 30, paris)));
        assertEquals("""
                Paris is the capital.

                **Sources:**
                - [Paris](https://en.wikipedia.org/wiki/Paris) (Wikipedia)
                """, MarkdownFormatter.toMarkdown(m));
    }

    @Test
    void toMarkdownReplacesAltSpanWithoutSources() {
        Source s = new Source("Paris", "https://paris.example", null);
        // Indices 9 to 12 cover the marker; with an alt set, the span reads as the alt, and its
        // source is not listed.
        ContentReference ref = new ContentReference(9, 12, "Paris", List.of(s));
        assertEquals("Capital: Paris.\n",
                MarkdownFormatter.toMarkdown(message("Capital: 【0】.", new ContentReference[] { ref }, null)));
    }

    @Test
    void toMarkdownListsEachUrlOnceWithOrWithoutAttribution() {
        Source wiki = new Source("Wiki", "https://wiki.example", "W");
        Source blog = new Source("Blog", "https://blog.example", null);
        // The spans 1 to 4, 6 to 9 and 11 to 14 are the three markers. Two citations share one
        // source, which is listed once, and the source with a null attribution gets no
        // parenthesis.
        List<Citation> citations = List.of(new Citation(1, 4, wiki), new Citation(6, 9, wiki));
        ContentReference ref = new ContentReference(11, 14, null, List.of(blog));
        assertEquals("""
                A B C.

                **Sources:**
                - [Wiki](https://wiki.example) (W)
                - [Blog](https://blog.example)
                """, MarkdownFormatter.toMarkdown(message("A【1】 B【2】 C【3】.", new ContentReference[] { ref }, citations)));
    }

    @Test
    void toMarkdownPassesOverAnOverlappingSpan() {
        Source s = new Source("Paris", "https://paris.example", null);
        ContentReference ref = new ContentReference(9, 12, "Paris", List.of(s));
        // The citation runs from 11 to 13, overlapping the reference's last char. It is expected
        // to be ignored: its source goes unlisted, and the period stays.
        List<Citation> citations = List.of(new Citation(11, 13, s));
        assertEquals("Capital: Paris.\n",
                MarkdownFormatter.toMarkdown(message("Capital: 【0】.", new ContentReference[] { ref }, citations)));
    }

    @Test
    void blockquoteTextQuotesProseButNotCode() {
        String text = """
                Some prose
                ```java
                int x;
                ```
                More prose
                    indented code

                End""";
        // Lines inside the fence, the four-space indented line and the blank line stay unquoted;
        // each prose line gets "> ".
        assertEquals("""
                > Some prose
                ```java
                int x;
                ```
                > More prose
                    indented code

                > End
                """, MarkdownFormatter.blockquoteText(text));
        // A whitespace-only line comes back unchanged and is not quoted.
        assertEquals("  \n", MarkdownFormatter.blockquoteText("  \n"));
    }

    @Test
    void warningCalloutQuotesEachLine() {
        // The callout header is quoted too, and a trailing newline is added.
        assertEquals("> [!Warning]\n> first\n> second\n", MarkdownFormatter.warningCallout("first\nsecond"));
    }
}
