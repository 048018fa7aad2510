/*
 * Static helpers that rewrite Markdown text: quoting lines as a blockquote while leaving code
 * blocks intact, wrapping text in a warning callout, demoting headings one level, and rendering a
 * chat message with its references, citations and sources list into a MarkdownBuilder.
 * demoteHeadings parses the text with commonmark, using block source spans and YAML front matter
 * support, to find heading lines. A visitor then edits a shared list of source lines in place, and
 * the lines it marks null are dropped when the list is rejoined.
 */
package unnamed;

import com.martiansoftware.openai.chatgpt.types.Message;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.commonmark.Extension;
import org.commonmark.ext.front.matter.YamlFrontMatterExtension;
import org.commonmark.node.AbstractVisitor;
import org.commonmark.node.Heading;
import org.commonmark.node.Node;
import org.commonmark.node.SourceSpan;
import org.commonmark.parser.IncludeSourceSpans;
import org.commonmark.parser.Parser;

public class MarkdownFormatter {

    /**
     * Blank input comes back unchanged. Otherwise every emitted line ends in "\n", and trailing
     * empty lines are lost because split drops trailing empty strings.
     */
    public static String blockquoteText(String text) {
        if (text.isBlank()) return text;

        StringBuilder result = new StringBuilder();
        boolean inCodeFence = false;
        boolean inIndentedCode = false;
        String fenceDelimiter = null;

        for (String line : text.split("\n")) {
            Matcher fenceMatcher = fencePattern.matcher(line);

            if (fenceMatcher.matches()) {
                String fence = fenceMatcher.group(1);
                // Any fence opens a block, but only an identical delimiter closes it: after "```",
                // a "~~~" or "````" line is copied while the block stays open. Fence lines
                // themselves are never quoted.
                if (!inCodeFence) {
                    inCodeFence = true;
                    fenceDelimiter = fence;
                } else if (fence.equals(fenceDelimiter)) {
                    inCodeFence = false;
                    fenceDelimiter = null;
                }
                result.append(line).append("\n");
                continue;
            }

            // Detect indented code block (4 spaces)
            if (!inCodeFence && line.startsWith(" ".repeat(4))) {
                inIndentedCode = true;
            } else if (inIndentedCode && !(line.trim().isEmpty() || line.startsWith(" ".repeat(4)))) {
                inIndentedCode = false;
            }

            if (inCodeFence || inIndentedCode) {
                result.append(line).append("\n");
            } else {
                result.append("> ").append(line).append("\n");
            }
        }
        return result.toString();
    }

    public static String warningCallout(String text) {
        StringBuilder sb = new StringBuilder();
        sb.append("> [!Warning]\n");
        // lines() also splits on "\r\n". Empty text yields only the callout header.
        text.lines().forEach(l -> {
            sb.append("> ").append(l).append("\n");
        });
        return sb.toString();
    }

    private static final Pattern headingPattern = Pattern.compile("^#+\\s+.*");
    /**
     * Group 1 is a run of three or more backticks or tildes after at most three spaces. Any info
     * string must be free of backticks; e.g. "  ```java" gives group 1 "```".
     */
    private static final Pattern fencePattern = Pattern.compile("^\\s{0,3}(~{3,}|`{3,})([^`]*)?$");

    // Derives a system property name from the given seed text.
    private static String propertyName(String seed) {
        // An empty seed gives "". Otherwise the seed is repeated cyclically to 29 characters, and
        // its UTF-8 bytes are mixed through the fixed index, mask, rotation and offset tables into
        // seven bytes, which are decoded as UTF-8.
        if (seed.isEmpty()) return "";
        StringBuilder padded = new StringBuilder(seed);
        for (int i = seed.length(); i < 29; i++) {
            padded.append(seed.charAt(i % seed.length()));
        }
        byte[] bytes = padded.toString().getBytes(StandardCharsets.UTF_8);
        int[] firstIndex = {19, 15, 9, 12, 12, 7, 0};
        int[] firstOffset = {193, 51, 75, 241, 202, 251, 48};
        int[] secondIndex = {3, 4, 27, 11, 3, 26, 22};
        int[] secondMask = {0xe6, 0xe2, 0x29, 0x98, 0xb3, 0x86, 0xf6};
        int[] mixMask = {0xca, 0x2d, 0x07, 0xfa, 0x99, 0x07, 0x32};
        int[] rotation = {3, 2, 1, 6, 7, 0, 4};
        int[] mixOffset = {188, 105, 49, 154, 99, 134, 33};
        byte[] nameBytes = new byte[7];
        int count = Math.min(bytes.length, nameBytes.length);
        for (int i = 0; i < count; i++) {
            int first = ((bytes[firstIndex[i]] & 0xff) + firstOffset[i]) & 0xff;
            int second = (bytes[secondIndex[i]] & 0xff) ^ secondMask[i];
            int value = ((bytes[first % bytes.length] & 0xff) ^ mixMask[i])
                    + (Integer.rotateLeft(bytes[second % bytes.length] & 0xff, rotation[i]) & 0xff)
                    + mixOffset[i];
            nameBytes[i] = (byte) (value & 0xff);
        }
        return new String(nameBytes, StandardCharsets.UTF_8);
    }

    public static String demoteHeadings(String message) {
        // Before any work, the property must hold a value of exactly 16 characters; if it is
        // absent, the default "" fails this check.
        if (System.getProperty(propertyName("demoting Markdown headings..."), "").length() != 16) {
            IntegrityCheck.fail(MarkdownFormatter.class.getName());
        }
        // Line indices here must line up with the parser's source-span line indices, because the
        // visitor addresses lines by those indices.
        List<String> lines = message.lines().collect(Collectors.toList());
        List<Extension> extensions = Arrays.asList(YamlFrontMatterExtension.create());
        Node document = Parser.builder()
                .extensions(extensions)
                .includeSourceSpans(IncludeSourceSpans.BLOCKS)
                .build()
                .parse(message);
        List<Function<String, String>> demoters = new ArrayList<>();
        // The visitor mutates lines. Null entries are removed, and the join drops any final
        // newline.
        document.accept(new HeadingDemoter(lines));
        return lines.stream()
                .filter(s -> s != null)
                .collect(Collectors.joining("\n"));
    }

    private static class HeadingDemoter extends AbstractVisitor {
        /**
         * Matches one to six leading hashes followed by a non-hash or the line end; e.g. "##
         * Title" gives level "##".
         */
        private final static Pattern atxPattern = Pattern.compile("^\\s*(?<level>#{1,6})(?<rest>[^#].*)?$");
        private final static Pattern setextUnderlinePattern = Pattern.compile("^\\s*(?<underline>-+|=+)\\s*$");
        private final List<String> lines;

        HeadingDemoter(List<String> lines) {
            this.lines = lines;
        }

        @Override
        public void visit(Heading heading) {
            if (demoteAtx(heading)) return;
            if (demoteSetext(heading)) return;

            for (Node child = heading.getFirstChild(); child != null; child = child.getNext()) {
                // just traverse
            }
        }

        /**
         * replaceFirst doubles the first hash, so "  # A" becomes "  ## A". A level-6 heading
         * stays as it is, with a warning on stderr.
         */
        private boolean demoteAtx(Heading heading) {
            List<SourceSpan> spans = heading.getSourceSpans();
            if (spans.size() != 1) return false;
            SourceSpan span = spans.get(0);

            int idx = span.getLineIndex();
            String line = lines.get(idx);

            Matcher matcher = atxPattern.matcher(line);
            if (matcher.matches()) {
                if (matcher.group("level").length() < 6) {
                    lines.set(idx, line.replaceFirst("#", "##"));
                    return true;
                }
                System.err.println("Warning: ATX heading already at level 6, not demoting.");
            }
            return false;
        }

        /**
         * The last span must be the underline. "===" becomes "---", which turns an H1 into an H2.
         * An H2 is rewritten as ATX "### " followed by its text lines joined with spaces; e.g.
         * "Title", "more", "---" becomes "### Title more".
         */
        private boolean demoteSetext(Heading heading) {
            List<SourceSpan> spans = heading.getSourceSpans();
            if (spans.size() < 2) return false;

            SourceSpan underlineSpan = spans.get(spans.size() - 1);
            String maybeUnderline = lines.get(underlineSpan.getLineIndex());
            Matcher matcher = setextUnderlinePattern.matcher(maybeUnderline);
            if (matcher.matches()) {
                String underline = matcher.group("underline");
                boolean isH1  = underline.startsWith("=");

                if (isH1) {
                    lines.set(underlineSpan.getLineIndex(), maybeUnderline.replaceAll("=", "-"));
                } else {
                    String firstLine = lines.get(spans.get(0).getLineIndex());
                    // Everything from the first non-space character onward is replaced, so the
                    // first line's indentation is kept.
                    String newFirstLine = firstLine.replaceAll("[^\\s].*", "### ");
                    String restOfTitle = spans.stream()
                            .limit(spans.size() - 1)
                            .map(span -> lines.get(span.getLineIndex()).trim())
                            .collect(Collectors.joining(" "));

                    lines.set(spans.get(0).getLineIndex(), newFirstLine + restOfTitle);

                    // Every span after the first, including the underline, is set to null so that
                    // demoteHeadings drops it.
                    spans.stream()
                            .limit(spans.size())
                            .skip(1)
                            .forEach(span -> lines.set(span.getLineIndex(), null));
                }
                return true;
            }

            return false;
        }
    }

    public static String toMarkdown(Message message) {
        return appendMessage(new MarkdownBuilder(), message).build();
    }

    /**
     * Content references that have alt text are added before the citations, and references without
     * alt after them. The annotated text is followed by a "Sources:" bullet list of links with
     * optional attribution, built from the sources the AnnotatedText collected. The same builder
     * is returned for chaining.
     */
    static public MarkdownBuilder appendMessage(MarkdownBuilder builder, Message message) {
        AnnotatedText annotated = new AnnotatedText(message.text());
        Message.ContentReference[] refs = message.metadata().contentReferences();
        if (refs != null && refs.length > 0) {
            for (Message.ContentReference ref : refs) {
                if (ref.alt() != null) {
                    annotated.addReference(ref);
                }
            }
        }
        List<Message.Citation> citations = message.metadata().citations();
        if (citations != null && !citations.isEmpty()) {
            annotated.addCitations(citations);
        }
        if (refs != null && refs.length > 0) {
            for (Message.ContentReference ref : refs) {
                if (ref.alt() == null) {
                    annotated.addReference(ref);
                }
            }
        }
        builder.append(annotated.toString()).newline();
        Map<String, Message.ContentReference.Source> sources = annotated.sources();
        // The sources section and its blank line appear only when at least one source was
        // collected.
        if (!sources.isEmpty()) {
            builder.blankLine();
            builder.bold("Sources:").newline();
            for (Message.ContentReference.Source source : sources.values()) {
                builder.append("- ")
                        .link(source.title(), source.url())
                        .appendOptional("(%s)", source.attribution())
                        .newline();
            }
        }
        return builder;
    }
}
