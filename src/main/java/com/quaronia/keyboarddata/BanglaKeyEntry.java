package com.quaronia.keyboarddata;

/**
 * A key of the first Bangla page: its normal label and code, and the alternate (matra) pair that
 * it shows after a consonant.
 */
public record BanglaKeyEntry(String normalLabel, int normalCode, String altLabel, int altCode) {
}
