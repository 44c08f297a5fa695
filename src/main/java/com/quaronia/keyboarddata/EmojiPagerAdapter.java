/*
 * Supplies the emoji panel's ViewPager with six grid pages. Page 0 is built from the stored recent
 * emoji and pages 1 to 5 from fixed code point ranges. Each page is a new eight-column GridView
 * backed by EmojiAdapter, added to and removed from the pager container directly. The static
 * currentPage and shouldRefresh fields are shared with the panel code. Because getItemPosition
 * returns POSITION_NONE, refresh makes the pager rebuild every page.
 */
package com.quaronia.keyboarddata;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * The emoji panel's pages: page 0 the recent emoji, pages 1-5 fixed sets, each a grid of
 * EmojiAdapter.
 */
public class EmojiPagerAdapter extends PagerAdapter {
    /**
     * Must equal pages.length, because instantiateItem indexes pages by position.
     */
    public static final int pageCount = 6;
    public static int currentPage = 0;
    /**
     * Set when an emoji is tapped on page 1, so returning to page 0 rebuilds it.
     */
    public static boolean shouldRefresh = false;

    /**
     * Entry 0 stays null because page 0 reads the recent list instead.
     */
    private static final int[][] pages = {
            null,
            range(0x1F600, 0x1F637), // faces
            range(0x1F440, 0x1F46F), // people and hands
            range(0x1F400, 0x1F43C), // animals
            range(0x1F345, 0x1F37B), // food and drink
            range(0x1F380, 0x1F3A9)  // objects and events
    };

    private final Context context;

    public EmojiPagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Both ends are included. range(0x1F600, 0x1F637) holds 0x37 + 1 = 56 codes, which is seven
     * full rows of eight.
     */
    private static int[] range(int first, int last) {
        int[] codes = new int[last - first + 1];
        for (int i = 0; i < codes.length; i++) codes[i] = first + i;
        return codes;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView grid = new GridView(context);
        grid.setNumColumns(8);
        // The recent list is read again each time the page is built, so a rebuild after refresh
        // shows emoji added since the last build.
        grid.setAdapter(new EmojiAdapter(context, position == 0 ? KeyboardSettings.getRecentEmoji(context) : pages[position]));
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // Every page is rebuilt on refresh, so page 0 shows the newest recent emoji.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
