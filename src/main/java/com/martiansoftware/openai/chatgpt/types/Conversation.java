package com.martiansoftware.openai.chatgpt.types;

// The conversation a message belongs to.
public class Conversation {
}
