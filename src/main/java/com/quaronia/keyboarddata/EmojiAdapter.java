/*
 * Supplies one grid cell per emoji code point and turns a tap into keyboard input. getView fills a
 * recycled or newly inflated row with the code point's characters. Its click handler sends the
 * code point to the keyboard service, records it as recent, and sets the pager's refresh flag.
 */
package com.quaronia.keyboarddata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quaronia.bnkeyboard.R;
import com.quaronia.bnkeyboard.SoftKeyboard;

public class EmojiAdapter extends BaseAdapter {
    private Context context;
    private int[] emojiCodes;

    public EmojiAdapter(Context context, int[] emojiCodes) {
        this.context = context;
        this.emojiCodes = emojiCodes;
    }

    /**
     * Character.toChars gives one char up to 0xFFFF and a surrogate pair above it, so 0x1F600
     * becomes a two-char string. An invalid code point throws IllegalArgumentException.
     */
    private String codePointToString(int codePoint) {
        char[] chars = Character.toChars(codePoint);
        return new String(chars);
    }

    @Override
    public int getCount() {
        return this.emojiCodes.length;
    }

    @Override
    public Object getItem(int position) {
        return this.emojiCodes[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_emoji_icon, parent, false);
        }

        TextView tvEmoji = convertView.findViewById(R.id.tv_emoji);
        tvEmoji.setText(codePointToString(this.emojiCodes[position]));

        // The listener is replaced on each bind, so a reused row commits the code point of its
        // current position.
        convertView.setOnClickListener(v -> {
            if (context instanceof SoftKeyboard) {
                ((SoftKeyboard) context).commitCodePoint(this.emojiCodes[position]);
                KeyboardSettings.addRecentEmoji(context, this.emojiCodes[position]);
                // Overwritten on every tap: true only while the pager's current page is 1, false
                // otherwise.
                EmojiPagerAdapter.shouldRefresh = EmojiPagerAdapter.currentPage == 1;
            } else {
                Toast.makeText(context, "Instance of " + context, Toast.LENGTH_SHORT).show();
            }
        });
        return convertView;
    }

}
