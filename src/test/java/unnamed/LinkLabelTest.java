/*
 * Checks that an action link runs its action when clicked, that mail and web links get different
 * copy tooltips, and that a link that is not a valid URI shows the parse error as its text.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

// Runs headless (see pom.xml): no browser, so a link offers its copy label as its tooltip.
class LinkLabelTest {

    @Test
    void actionLinkRunsItsActionOnAClick() {
        AtomicInteger clicks = new AtomicInteger();
        LinkLabel label = new LinkLabel("Show", clicks::incrementAndGet);
        // dispatchEvent handles the event at once on this thread, so the count can be read right
        // after; this is one click at point (1,1).
        label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
        assertEquals(1, clicks.get());
    }

    @Test
    void mailAndWebLinksOfferTheirOwnCopyLabel() {
        assertEquals("Copy email address to clipboard",
                new LinkLabel("Mail", "mailto:someone@example.com?subject=Hi").getToolTipText());
        assertEquals("Copy link to clipboard", new LinkLabel("Docs", "https://example.com/docs").getToolTipText());
    }

    @Test
    void unparsableLinkShowsTheParseError() {
        String href = "https://example.com/a b";
        // The space makes URI parsing fail; taking the message from URI itself keeps the test free
        // of its exact wording.
        String error = assertThrows(URISyntaxException.class, () -> new URI(href)).getMessage();
        assertEquals(error, new LinkLabel("Docs", href).getText());
    }
}
