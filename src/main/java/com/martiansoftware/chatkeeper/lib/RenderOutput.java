/*
 * Collects rendered Markdown in one growing buffer; append chains, and toString returns everything
 * appended so far.
 */
package com.martiansoftware.chatkeeper.lib;

// Where the renderers write their Markdown.
public class RenderOutput {
    private final StringBuilder sb = new StringBuilder();

    public RenderOutput append(String s) {
        sb.append(s);
        return this;
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
