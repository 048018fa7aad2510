package com.martiansoftware.openai.chatgpt.types;

import java.util.List;

// One message of a ChatGPT conversation, as ChatGPT's data export holds it.
public record Message(String id, Author author, String recipient, Content content, String text, Metadata metadata) {

    public record Author(String role, String rawName) {
        public boolean isAssistant() { return "assistant".equals(role); }
        public boolean isSystem() { return "system".equals(role); }
        public boolean isTool() { return "tool".equals(role); }
    }

    public record Content(String contentType) {
        public boolean isCode() { return "code".equals(contentType); }
        public boolean isText() { return "text".equals(contentType); }
        public boolean isSystemError() { return "system_error".equals(contentType); }
        public boolean isTetherBrowsingDisplay() { return "tether_browsing_display".equals(contentType); }
        public boolean isTetherQuote() { return "tether_quote".equals(contentType); }
        public boolean isExecutionOutput() { return "execution_output".equals(contentType); }
        public boolean isSonicWebpage() { return "sonic_webpage".equals(contentType); }
        public boolean isThoughts() { return "thoughts".equals(contentType); }
        public boolean isComputerOutput() { return "computer_output".equals(contentType); }
    }

    // either may be null
    public record Metadata(ContentReference[] contentReferences, List<Citation> citations) {}

    // covers text[startIndex, endIndex); alt, where not null, is shown in its place
    public record ContentReference(int startIndex, int endIndex, String alt, List<Source> sources) {
        // attribution may be null
        public record Source(String title, String url, String attribution) {}
    }

    // covers text[startIndex, endIndex)
    public record Citation(int startIndex, int endIndex, ContentReference.Source source) {}
}
