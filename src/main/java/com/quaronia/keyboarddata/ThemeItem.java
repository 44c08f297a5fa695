/*
 * Immutable row of the theme list holding a number, a name and a tag. The number also picks the
 * row's background drawable.
 */
package com.quaronia.keyboarddata;

/**
 * A row of the theme list. Numbers start at 1.
 */
public class ThemeItem {
    private final int number;
    private final String name;
    private final String tag;

    public ThemeItem(int number, String name, String tag) {
        this.number = number;
        this.name = name;
        this.tag = tag;
    }

    public int getNumber() {
        return number;
    }

    public int getImageRes() {
        // Number 1 reads index 0. A number outside 1 to themeBackgrounds.length throws
        // ArrayIndexOutOfBoundsException.
        return KeyboardSettings.themeBackgrounds[number - 1];
    }
}
