/*
 * A Swing label that shows its text as an HTML anchor and runs an action when clicked. For URI
 * links it opens the target through the desktop browse action where the platform offers it;
 * otherwise it copies the link text to the system clipboard and shows a dialog. The class-wide
 * browser handle, resolved once, decides the tooltip, the click behaviour and whether the
 * right-click popup offers an open item next to the copy item. A LinkInfo subclass chosen by URI
 * scheme supplies every user-facing string: mailto links work with the bare address, and all other
 * links with the full URI.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class LinkLabel extends JLabel {
    /**
     * Null when the desktop API or its BROWSE action is unavailable, or when probing it threw (for
     * example in a headless environment). Every user path then falls back to copying the link.
     */
    private final static Desktop BROWSER;

    static {
        Desktop desktop = null;
        try {
            // isDesktopSupported is checked first because getDesktop throws when the desktop API
            // is unsupported.
            desktop = Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE) ? Desktop.getDesktop() : null;
        } catch (Exception ignored) {}
        BROWSER = desktop;
    }

    /**
     * Stays null for action-only labels and is set only by a setLink call whose href parsed;
     * isExternal reports exactly this.
     */
    private LinkInfo link;
    /**
     * setLink adds items to this menu and never clears it, so each successful call appends another
     * set of items.
     */
    private final JPopupMenu popupMenu = new JPopupMenu();
    /**
     * Must be assigned before setClickAction or setLink runs, because styleAttribute reads it
     * while the HTML text is built.
     */
    private String style = null;

    LinkLabel(String label, Runnable doAction, String style) {
        this.style = style;
        setClickAction(label, doAction);
    }

    LinkLabel(String label, Runnable doAction) {
        this(label, doAction, null);
    }

    /**
     * Produces text to insert after the href attribute, e.g. style "color:red" gives "
     * style='color:red'"; null gives nothing.
     */
    private String styleAttribute() {
        if (style == null) return "";
        return " style='%s'".formatted(style);
    }

    Runnable clickHandler = null;
    /**
     * The label is inserted into the HTML unescaped. Clicks are handled only by the listener,
     * since a JLabel does not follow anchors. Each call registers one more listener and keeps the
     * earlier ones, so a later call adds an action rather than replacing one.
     */
    final void setClickAction(String label, Runnable action) {
        clickHandler = action;
        setText("<html><a href='x'%s>%s</a></html>".formatted(styleAttribute(),label));
        setCursor(new Cursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                action.run();
            }
        });
    }

    boolean isExternal() {
        return link != null;
    }

    LinkLabel(String label, String uri, String style) {
        this.style = style;
        setLink(label, uri);
    }

    LinkLabel(String label, String uri) {
        setLink(label, uri);
    }

    /**
     * On a URISyntaxException the parser's message becomes the label text, and the method returns
     * before the tooltip and popup are set up. In that case link keeps its previous value, which
     * is null on a fresh label.
     */
    void setLink(String label, String href) {
        try {
            URI uri = new URI(href);
            if ("mailto".equalsIgnoreCase(uri.getScheme())) {
                String address = uri.getRawSchemeSpecificPart();
                int queryIndex = address.indexOf('?');
                if (queryIndex >= 0) address = address.substring(0, queryIndex);
                link = new MailtoLink(uri, address);
            } else {
                link = new UriLink(uri);
            }

            setClickAction(label, () -> {
                // Without a browser, a click copies the link and always shows the success dialog.
                if (BROWSER == null) copyLink(true);
                else openInBrowser();
            });
        } catch (URISyntaxException e) {
            setText(e.getMessage());
            e.printStackTrace();
            return;
        }

        // Without a browser the tooltip names the copy action, because clicking copies instead of
        // opening.
        if (BROWSER == null) setToolTipText(link.copyLabel);
        else setToolTipText(link.tooltipText);

        popupMenu.add(new AbstractAction(link.copyLabel) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The popup copy item copies without showing a dialog.
                copyLink(false);
            }
        });
        if (BROWSER != null) {
            popupMenu.add(new AbstractAction(link.tooltipText) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    openInBrowser();
                }
            });
        }
        addMouseListener(new MouseAdapter() {
            // The trigger is checked on both press and release because platforms differ in which
            // event reports isPopupTrigger.
            private void maybeShowPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    popupMenu.show(LinkLabel.this, e.getX(), e.getY());
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                maybeShowPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                maybeShowPopup(e);
            }
        });
    }

    /**
     * Reached only when BROWSER is non-null. An IOException turns into a copy with a warning
     * dialog; other exceptions from browse are not caught here.
     */
    private void openInBrowser() {
        try {
            Log.debug("Visiting link [%s]", link.uri);
            BROWSER.browse(link.uri);
        } catch (IOException e) {
            copyAndNotify(link.fallbackTitle,link.fallbackMessage, JOptionPane.WARNING_MESSAGE, true);
        }
    }

    private void copyLink(boolean andNotify) {
        copyAndNotify(link.successTitle, link.successMessage, JOptionPane.INFORMATION_MESSAGE, andNotify);
    }

    /**
     * Copies copyText and, if asked, shows the HTML message. Any failure from the clipboard or the
     * dialog is printed and swallowed.
     */
    private void copyAndNotify(String title, String dialogMessage, int messageType, boolean andNotify) {
        try {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(new StringSelection(link.copyText), null);
            if (andNotify) {
                JOptionPane.showMessageDialog(this, dialogMessage, title, messageType);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Subclass constructors fill every field. tooltipText doubles as the label of the popup's open
     * item.
     */
    private class LinkInfo {
        String tooltipText = null;
        String copyLabel;
        String copyText;
        URI uri;
        String fallbackTitle;
        String fallbackMessage;
        String successTitle;
        String successMessage;
    }

    private class UriLink extends LinkInfo {
        UriLink(URI uri) {
            super();

            tooltipText = "<html>Visit <b>%s</b> in your browser...</html>".formatted(uri);

            copyLabel = "Copy link to clipboard";
            copyText = uri.toString();
            this.uri = uri;
            fallbackTitle  = "Link Copied Instead";
            fallbackMessage = """
                <html>I was unable to open your browser, so I copied <b>%s</b> to your clipboard instead.<br><br>
                Paste it into your browser to visit.</html>
                """.formatted(uri);
            successTitle  = "Link Copied";
            successMessage = """
                <html>Link copied to clipboard: <b>%s</b><br><br>Paste it into your browser to visit.</html>""".formatted(uri);

        }
    }

    /**
     * copyText is only the address, while uri keeps the whole mailto URI so that browse receives
     * the query as well.
     */
    private class MailtoLink extends LinkInfo {
        MailtoLink(URI uri, String emailAddress) {
            super();
            tooltipText = "<html>Send an email to <b>%s</b>...</html>".formatted(emailAddress);
            copyLabel = "Copy email address to clipboard";
            copyText = emailAddress;
            this.uri = uri;
            fallbackTitle  = "Email Address Copied Instead";
            fallbackMessage = """
                <html>I was unable to open your email program, so I copied <b>%s</b> to your clipboard instead.<br><br>
                Paste it into your email program to continue.</html>
                """.formatted(emailAddress);
            successTitle  = "Email Address Copied";
            successMessage = """
                <html>EmailAddress copied to clipboard: <b>%s</b><br><br>Paste it into your browser to visit.</html>""".formatted(emailAddress);
        }
    }
}
