/*
 * Rewrites a message's text by swapping claimed spans for replacements and gathers the sources
 * those spans cite. Every add goes through take, which claims a span or refuses it; only claimed
 * spans list their sources, keyed by URL.
 */
package unnamed;

import com.martiansoftware.openai.chatgpt.types.Message;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// A message's text with the spans that its references and citations replace, and the sources they list.
// Spans are positions in the original text; one that overlaps a span already taken is passed over.
class AnnotatedText {
    private record Span(int start, int end, String replacement) {}

    private final String text;
    private final List<Span> spans = new ArrayList<>();
    private final Map<String, Message.ContentReference.Source> sources = new LinkedHashMap<>();

    AnnotatedText(String text) {
        this.text = text;
    }

    void addReference(Message.ContentReference ref) {
        // A reference without alt removes its span and lists its sources; one with alt shows the
        // alt and lists none.
        if (!take(ref.startIndex(), ref.endIndex(), ref.alt() == null ? "" : ref.alt())) return;
        if (ref.alt() == null) ref.sources().forEach(this::list);
    }

    void addCitations(List<Message.Citation> citations) {
        for (Message.Citation citation : citations) {
            if (take(citation.startIndex(), citation.endIndex(), "")) list(citation.source());
        }
    }

    Map<String, Message.ContentReference.Source> sources() {
        return sources;
    }

    private boolean take(int start, int end, String replacement) {
        // Spans are half-open: [2,5) and [5,8) both fit, but [4,6) arriving after [2,5) is
        // refused.
        if (spans.stream().anyMatch(s -> start < s.end() && s.start() < end)) return false;
        spans.add(new Span(start, end, replacement));
        return true;
    }

    private void list(Message.ContentReference.Source source) {
        // The first source seen for a URL wins and keeps its insertion position.
        sources.putIfAbsent(source.url(), source);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        // Spans arrive in any order, so they are sorted; since none overlap, pos never passes the
        // next start.
        for (Span span : spans.stream().sorted(Comparator.comparingInt(Span::start)).toList()) {
            sb.append(text, pos, span.start()).append(span.replacement());
            pos = span.end();
        }
        return sb.append(text.substring(pos)).toString();
    }
}
