package com.quaronia.keyboarddata;

/**
 * A suggestion word and its frequency, as read from the word database.
 */
public record WordEntry(String word, int frequency) {
}
