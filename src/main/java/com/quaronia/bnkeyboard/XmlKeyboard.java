/*
 * A keyboard parsed from an XML layout that finds its key with code 10 and keeps that key's label
 * from the layout. load then relabels the key from the editor's imeOptions. Any action it does not
 * handle, or the no-enter-action flag, puts back the layout's own label.
 */
package com.quaronia.bnkeyboard;

import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

/**
 * A keyboard read from an XML key layout. load labels its enter key (code 10) after the editor's
 * action.
 */
public class XmlKeyboard extends Keyboard {

    private Key enterKey;
    private CharSequence enterLabel;

    public XmlKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
        // If several keys have code 10, the last one in layout order is kept.
        for (Key key : getKeys()) {
            if (key.codes[0] == 10) {
                enterKey = key;
                enterLabel = key.label;
            }
        }
    }

    public void load(Resources res, int imeOptions) {
        // Layouts without an enter key are left as they are.
        if (enterKey == null) return;
        // The mask keeps the action bits plus IME_FLAG_NO_ENTER_ACTION. An editor that sets that
        // flag therefore matches no case and falls to the default. For example, IME_ACTION_SEARCH
        // alone gives the search label, while SEARCH together with the flag keeps the layout
        // label.
        switch (imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
            case EditorInfo.IME_ACTION_GO:
                enterKey.label = res.getText(R.string.label_go_key);
                break;
            case EditorInfo.IME_ACTION_NEXT:
                enterKey.label = res.getText(R.string.label_next_key);
                break;
            case EditorInfo.IME_ACTION_SEARCH:
                enterKey.label = res.getText(R.string.label_search_key);
                break;
            case EditorInfo.IME_ACTION_SEND:
                enterKey.label = res.getText(R.string.label_send_key);
                break;
            case EditorInfo.IME_ACTION_DONE:
                enterKey.label = res.getText(R.string.label_done_key);
                break;
            default:
                // The default has to restore enterLabel because the same key object keeps whatever
                // label an earlier load gave it.
                enterKey.label = enterLabel;
                break;
        }
    }
}
