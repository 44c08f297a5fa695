/*
 * Robolectric tests that drive SoftKeyboard through KeyboardHarness. Each test sends key codes,
 * then checks the editor text, the shown layout, key labels, suggestion buttons, started intents
 * and toasts. setUp resets static state in SoftKeyboard, EmojiPagerAdapter and LatinKeyboardView,
 * because those fields outlive a test and would carry a shift lock, an emoji page or dirty flags
 * into the next. Native graphics mode lets the drawing test read real pixel colours.
 */
package com.quaronia.bnkeyboard;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.inputmethodservice.Keyboard;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.quaronia.keyboarddata.EmojiPagerAdapter;
import com.quaronia.keyboarddata.KeyboardSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoftKeyboardTest {
    private Application app;
    private KeyboardHarness kb;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The copy and suggestion tasks run at once; their results still go through the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SoftKeyboard.shiftLocked = false;
        EmojiPagerAdapter.currentPage = 0;
        EmojiPagerAdapter.shouldRefresh = false;
        // Both flags start true, so the first draw builds paints and drawables from the current
        // settings.
        LatinKeyboardView.paintsDirty = true;
        LatinKeyboardView.drawablesDirty = true;
        kb = new KeyboardHarness();
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    private String suggestion(int id) {
        // Suggestion buttons sit in the window root rather than the keyboard view. An empty label
        // means that slot has no suggestion.
        return ((Button) kb.inputView.findViewById(id)).getText().toString();
    }

    @Test
    public void banglaConsonantTurnsVowelKeysIntoMatrasAndMatraTurnsThemBack() {
        // 2438 is the decimal code point of vowel AA (U+0986), which the key shows before any
        // consonant.
        assertEquals("\u0986", kb.key(2438).label.toString());
        // Typing consonant KA (2453) replaces the vowel keys with matra codes. The 2438 key is
        // gone, and 2494, the AA matra, takes its place.
        kb.type(2453);
        assertNull(kb.key(2438));
        assertEquals("\u09be", kb.key(2494).label.toString());
        // In the consonant state, key 56001 is drawn with an icon.
        assertNotNull(kb.key(56001).icon);
        kb.type(2494);
        // A matra commits after KA and ends the consonant state, so the vowel labels return.
        assertEquals("\u0995\u09be", kb.text());
        assertEquals("\u0986", kb.key(2438).label.toString());
        // The next input restores the labels even when another layout is shown.
        kb.type(2453, 55015);
        kb.hideAndShow();
        assertEquals("\u0986", kb.key(2438).label.toString());
    }

    @Test
    public void pageKeysCycleAndPhalasCompose() {
        // Page keys 55001 to 55003 each open the next page, and the third brings back the same
        // Keyboard object.
        Keyboard first = kb.keyboard();
        kb.type(55001);
        assertNotNull(kb.key(55002));
        kb.type(55002);
        assertNotNull(kb.key(55003));
        kb.type(55003);
        assertSame(first, kb.keyboard());
        // 56002 after KA adds virama and YA, and 56003 after PA adds virama and RA. The space
        // between them is committed as typed.
        kb.type(2453, 56002, 32, 2474, 56003);
        assertEquals("\u0995\u09cd\u09af \u09aa\u09cd\u09b0", kb.text());
    }

    @Test
    public void rephGoesBeforeTheLetterAndItsMatra() {
        // Reph 56001 typed after a letter is inserted before it as RA plus virama: A, KA, reph
        // gives A, RA, virama, KA.
        kb.type(2437, 2453, 56001);
        assertEquals("\u0985\u09b0\u09cd\u0995", kb.text());
        // When the letter already has a matra, the reph still goes in front of the letter and the
        // matra.
        kb.type(32, 2453, 2494, 56001);
        assertEquals("\u0985\u09b0\u09cd\u0995 \u09b0\u09cd\u0995\u09be", kb.text());
    }

    @Test
    public void englishShiftAndDoubleTapLock() {
        // 55012 switches to the English layout.
        kb.type(55012);
        assertSame(SoftKeyboard.englishKeyboard, kb.keyboard());
        // One shift capitalizes only the next letter.
        kb.type(Keyboard.KEYCODE_SHIFT, 'h', 'i');
        assertEquals("Hi", kb.text());
        // Two shifts in a row lock shift, so both letters come out as capitals.
        kb.type(Keyboard.KEYCODE_SHIFT, Keyboard.KEYCODE_SHIFT, 'o', 'k');
        assertTrue(SoftKeyboard.shiftLocked);
        assertEquals("HiOK", kb.text());
    }

    @Test
    public void englishIsRememberedAndCapsModeShifts() throws Exception {
        // Choosing English is stored, so the next input starts in English.
        kb.type(55012);
        assertTrue(KeyboardSettings.isEnglishDefault(app));
        // The cap-sentences input type starts the keyboard shifted, and IME_ACTION_SEARCH relabels
        // the enter key.
        kb = new KeyboardHarness(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, EditorInfo.IME_ACTION_SEARCH);
        assertSame(SoftKeyboard.englishKeyboard, kb.keyboard());
        assertEquals("Search", kb.key(10).label.toString());
        assertTrue(kb.keyboardView().isShifted());
        kb.type('h', 'i');
        assertEquals("Hi", kb.text());
        // 55011 returns to Bangla and clears the stored choice, so the Bangla page key 55001 is
        // back.
        kb.type(55011);
        assertFalse(KeyboardSettings.isEnglishDefault(app));
        assertNotNull(kb.key(55001));
    }

    @Test
    public void symbolsShowTheNumberNoticeOnceFromBanglaAndGoBack() {
        Keyboard bangla = kb.keyboard();
        // The first switch to symbols from Bangla launches the dialog activity with code 102.
        kb.type(55015);
        assertSame(SoftKeyboard.symbolKeyboard, kb.keyboard());
        assertEquals(102, started().getIntExtra("dialog_code", 0));
        // 46 is '.'.
        kb.type('1', 46);
        // 55016 goes back to the layout that symbols were opened from.
        kb.type(55016);
        assertSame(bangla, kb.keyboard());
        // Opening symbols from English starts no dialog.
        kb.type(55012, 55015);
        assertNull(started());
        kb.type(55016);
        assertSame(SoftKeyboard.englishKeyboard, kb.keyboard());
        assertEquals("1.", kb.text());
    }

    @Test
    public void editorKindsChooseTheLayout() throws Exception {
        // Number editors open on symbols, and phone editors open on English.
        kb = new KeyboardHarness(InputType.TYPE_CLASS_NUMBER, 0);
        assertSame(SoftKeyboard.symbolKeyboard, kb.keyboard());
        kb = new KeyboardHarness(InputType.TYPE_CLASS_PHONE, 0);
        assertSame(SoftKeyboard.englishKeyboard, kb.keyboard());
        // A password field gets no suggestions even for a known prefix, and its enter key reads
        // Go.
        kb = new KeyboardHarness(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, EditorInfo.IME_ACTION_GO);
        assertEquals("Go", kb.key(10).label.toString());
        kb.type(55012, 't', 'h');
        KeyboardHarness.idle();
        assertEquals("", suggestion(R.id.btn_suggestion2));
    }

    @Test
    public void deleteTakesTheSelectionFirstThenOneCharacter() {
        kb.type(55012, 'h', 'e', 'l', 'l', 'o');
        // With positions 1 to 3 of "hello" selected, one delete removes "el".
        kb.editor.setSelection(1, 3);
        kb.type(Keyboard.KEYCODE_DELETE);
        assertEquals("hlo", kb.text());
        // With the caret at the end of "hlo", two deletes remove "o" and "l".
        kb.editor.setSelection(3);
        kb.type(Keyboard.KEYCODE_DELETE, Keyboard.KEYCODE_DELETE);
        assertEquals("h", kb.text());
        // The second delete meets empty text and leaves it empty.
        kb.type(Keyboard.KEYCODE_DELETE, Keyboard.KEYCODE_DELETE);
        assertEquals("", kb.text());
    }

    @Test
    public void typedPrefixShowsTheThreeMostFrequentWordsAndTappingOneReplacesTheWord() {
        // Suggestion results are posted to the looper, so it is drained first. The three buttons
        // show words starting with "th", most frequent first.
        kb.type(55012, 't', 'h');
        KeyboardHarness.idle();
        assertEquals("the", suggestion(R.id.btn_suggestion1));
        assertEquals("this", suggestion(R.id.btn_suggestion2));
        assertEquals("that", suggestion(R.id.btn_suggestion3));
        // Tapping a suggestion replaces the typed prefix and adds a space.
        kb.inputView.findViewById(R.id.btn_suggestion2).performClick();
        assertEquals("this ", kb.text());
    }

    @Test
    public void deleteIntoAWordReloadsItFromTheLastSeparator() {
        // Deleting the space after "work" makes it the current word again.
        kb.type(55012, 'a', 32, 'w', 'o', 'r', 'k', 32, Keyboard.KEYCODE_DELETE);
        KeyboardHarness.idle();
        // The reloaded word keeps its separator, and a tap replaces all of it.
        kb.inputView.findViewById(R.id.btn_suggestion1).performClick();
        assertEquals("a work ", kb.text());
        // Three deletes remove the space and "rk", leaving "wo" as the word.
        kb.type(Keyboard.KEYCODE_DELETE, Keyboard.KEYCODE_DELETE, Keyboard.KEYCODE_DELETE);
        KeyboardHarness.idle();
        assertEquals("a wo", kb.text());
        assertEquals("work", suggestion(R.id.btn_suggestion2));
        kb.inputView.findViewById(R.id.btn_suggestion2).performClick();
        assertEquals("a work ", kb.text());
    }

    @Test
    public void separatorsEndTheWord() {
        // A space ends the word and clears the suggestions, and the settings button shows instead.
        kb.type(55012, 'h', 'e', 32);
        KeyboardHarness.idle();
        assertEquals("", suggestion(R.id.btn_suggestion1));
        assertEquals(View.VISIBLE, kb.inputView.findViewById(R.id.btn_settings).getVisibility());
        // A further space and '.' are committed as typed.
        kb.type(32, 46);
        assertEquals("he .", kb.text());
    }

    @Test
    public void emojiPanelCommitsRecordsAndErases() {
        // 55021 opens the emoji panel and hides the key layout group.
        kb.type(55012, 'h', 'i', 55021);
        KeyboardHarness.idle();
        assertEquals(View.GONE, kb.inputView.findViewById(R.id.group_keyboard_layout).getVisibility());
        ViewPager pager = kb.inputView.findViewById(R.id.layout_viewpager);
        // The tabs and the indicator follow the pager.
        pager.setCurrentItem(2, false);
        // Each of the six tabs is a sixth of the screen wide, so for page 2 the indicator sits at
        // 2 * tabWidth, within one pixel.
        int tabWidth = app.getResources().getDisplayMetrics().widthPixels / EmojiPagerAdapter.pageCount;
        assertEquals(2 * tabWidth, kb.inputView.findViewById(R.id.iv_indicator).getX(), 1f);
        // The tab for the current page is fully opaque.
        assertEquals(255, ((ImageView) kb.inputView.findViewById(R.id.iv_tab3)).getImageAlpha());
        ImageView tab2 = kb.inputView.findViewById(R.id.iv_tab2);
        // Tab 2 selects pager page 1, the faces range that starts at 0x1F600.
        tab2.performClick();
        KeyboardHarness.idle();
        assertEquals(1, EmojiPagerAdapter.currentPage);
        assertEquals(255, tab2.getImageAlpha());
        GridView faces = page(pager, 0x1F600);
        // Item 1 of the faces page is 0x1F601; clicking its view commits the emoji after "hi".
        faces.getAdapter().getView(1, null, faces).performClick();
        assertEquals("hi" + new String(Character.toChars(0x1F601)), kb.text());
        // Going back to tab 1 rebuilds the recent page, which now starts with the emoji just used.
        kb.inputView.findViewById(R.id.iv_tab1).performClick();
        KeyboardHarness.idle();
        assertEquals(0x1F601, page(pager, 0x1F601).getAdapter().getItem(0));
        // The first erase removes the whole emoji, two UTF-16 chars, in one step; the second
        // removes one letter.
        kb.inputView.findViewById(R.id.btn_emoji_earse).performClick();
        assertEquals("hi", kb.text());
        kb.inputView.findViewById(R.id.btn_emoji_earse).performClick();
        assertEquals("h", kb.text());
        kb.inputView.findViewById(R.id.btn_emoji_close).performClick();
        // Close brings back the key layout and hides the emoji grid.
        assertEquals(View.VISIBLE, kb.inputView.findViewById(R.id.group_keyboard_layout).getVisibility());
        assertEquals(View.GONE, kb.inputView.findViewById(R.id.group_emoji_grid).getVisibility());
    }

    /**
     * Finds a built page by its first code rather than by child index.
     */
    private static GridView page(ViewPager pager, int firstCode) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            // Empty pages, such as a recent page with nothing stored, are skipped.
            if (grid.getAdapter().getCount() > 0 && grid.getAdapter().getItem(0).equals(firstCode)) return grid;
        }
        throw new AssertionError("no page starts with " + firstCode);
    }

    @Test
    public void closingEmojiInTheRateUsWindowStartsThePrompt() {
        // Four uses put the count inside the rate-us window, so closing the emoji panel launches
        // dialog 101.
        for (int i = 0; i < 4; i++) ActivityLessDialog.incrementRateUsCount(app, false);
        kb.type(55021);
        kb.inputView.findViewById(R.id.btn_emoji_close).performClick();
        assertEquals(101, started().getIntExtra("dialog_code", 0));
    }

    @Test
    public void longPressesCutCopyPasteAndMapKeys() {
        LatinKeyboardView view = kb.keyboardView();
        kb.type(55012, 'h', 'i');
        kb.editor.selectAll();
        // A long press on x cuts the whole selection to the clipboard.
        view.onLongPress(kb.key('x'));
        assertEquals("", kb.text());
        assertEquals("Saved to Clipboard", ShadowToast.getTextOfLatestToast());
        // After the cut nothing is selected, so a long press on c only shows a toast.
        view.onLongPress(kb.key('c'));
        assertEquals("Select text to copy", ShadowToast.getTextOfLatestToast());
        view.onLongPress(kb.key('v'));
        // A long press on v pastes "hi", and a long press on '.' enters ','.
        view.onLongPress(kb.key(46));
        assertEquals("hi,", kb.text());
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
        // With the clipboard cleared, paste shows a toast instead of typing.
        view.onLongPress(kb.key('v'));
        assertEquals("Clipboard Empty!", ShadowToast.getTextOfLatestToast());
        // A long press on shift locks it.
        view.onLongPress(kb.key(Keyboard.KEYCODE_SHIFT));
        assertTrue(SoftKeyboard.shiftLocked);
        kb.type(55015);
        // On symbols, a long press on 5 enters the Bangla digit five (U+09EB).
        view.onLongPress(kb.key('5'));
        assertEquals("hi,\u09eb", kb.text());
    }

    @Test
    public void banglaCopyAndPasteKeysToastInBangla() {
        // On the Bangla layout the copy toast uses the Bangla string resource.
        kb.keyboardView().onLongPress(kb.key(2453));
        assertEquals(app.getString(R.string.msg_selected_nothing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressOnSpaceReachesEachVoiceOutcome() {
        LatinKeyboardView view = kb.keyboardView();
        // With no speech recognizer installed, a long press on space launches the voice dialog
        // 103.
        view.onLongPress(kb.key(32));
        assertEquals(103, started().getIntExtra("dialog_code", 0));

        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "com.example.speech";
        recognizer.activityInfo.name = "Recognizer";
        // Once a recognizer resolves but the Google voice input method is not enabled, input
        // settings open with a toast.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        view.onLongPress(kb.key(32));
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, started().getAction());
        assertEquals(app.getString(R.string.msg_google_voice_enable), ShadowToast.getTextOfLatestToast());

        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo("com.google.android.googlequicksearchbox", "Voice", "Voice", null)));
        // With that input method enabled, speech recognition starts with language en-US.
        view.onLongPress(kb.key(32));
        Intent recognition = started();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognition.getAction());
        assertEquals("en-US", recognition.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
    }

    @Test
    public void backgroundFollowsTheChosenThemeOrCropDarkenedByTheLevel() throws Exception {
        // Index 2 selects theme_3, the third background. Level 40 gives a black SRC_ATOP filter of
        // alpha 40 * 255 / 100 = 102.
        KeyboardSettings.setThemeIndex(app, 2);
        KeyboardSettings.setThemeBgLevel(app, 40);
        kb = new KeyboardHarness();
        ImageView background = kb.inputView.findViewById(R.id.iv_kb_background);
        assertEquals(R.drawable.theme_3, shadowOf(background.getDrawable()).getCreatedFromResId());
        assertEquals(new PorterDuffColorFilter(Color.argb(102, 0, 0, 0), PorterDuff.Mode.SRC_ATOP), background.getColorFilter());

        // A stored 4x2 crop with theme index -1 becomes the background, and its width of 4
        // identifies it.
        KeyboardSettings.saveCropImage(app, Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888));
        KeyboardSettings.setThemeIndex(app, -1);
        kb = new KeyboardHarness();
        background = kb.inputView.findViewById(R.id.iv_kb_background);
        assertEquals(4, background.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void keysDrawWithTheStoredAlphaAndTextLevel() {
        kb.type(55012);
        Keyboard.Key q = kb.key('q');
        // The settings change after the layout is already shown.
        KeyboardSettings.setKeysBgAlpha(app, 40);
        KeyboardSettings.setKeysTextLevel(app, 100);
        int[] dark = draw(q);
        // Alpha 40 * 2.5 = 100 of 255 over nothing; black text at level 100.
        assertEquals(100, Color.alpha(dark[0]));
        assertTrue(dark[1] > 0);

        KeyboardSettings.setKeysBgAlpha(app, 100);
        KeyboardSettings.setKeysTextLevel(app, 0);
        // The flags are set again so the second draw rebuilds paints and drawables from the new
        // settings.
        LatinKeyboardView.paintsDirty = true;
        LatinKeyboardView.drawablesDirty = true;
        int[] light = draw(q);
        // Alpha level 100 gives 250, that is 100 * 2.5, and text level 0 leaves no dark text
        // pixels.
        assertEquals(250, Color.alpha(light[0]));
        assertEquals(0, light[1]);
    }

    // Draws the keyboard view; returns the key's corner pixel and how many dark text pixels it has.
    private int[] draw(Keyboard.Key key) {
        LatinKeyboardView view = kb.keyboardView();
        // The bitmap matches the view's size, so key coordinates map directly to pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.onDraw(new Canvas(bitmap));
        int dark = 0;
        // Counts pixels 5 pixels in from each key edge. A pixel counts as dark text when its alpha
        // is above 200 and its red is below 40.
        for (int x = key.x + 5; x < key.x + key.width - 5; x++) {
            for (int y = key.y + 5; y < key.y + key.height - 5; y++) {
                int p = bitmap.getPixel(x, y);
                if (Color.alpha(p) > 200 && Color.red(p) < 40) dark++;
            }
        }
        // The background sample is at mid-width, 4 pixels below the key's top edge.
        return new int[]{bitmap.getPixel(key.x + key.width / 2, key.y + 4), dark};
    }

    @Test
    public void settingsButtonOpensTheLauncher() {
        // The settings button opens the launcher activity.
        kb.inputView.findViewById(R.id.btn_settings).performClick();
        assertEquals(ActivitySplash.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void bannerFollowsTheAdTimer() {
        View banner = (View) kb.inputView.findViewById(R.id.ad_view).getParent();
        kb.hideAndShow();
        // The banner's parent container is what the ad timer shows or hides.
        assertEquals(View.GONE, banner.getVisibility());

        // A timer of 0 is in the past, so the next show displays the banner and its spacer.
        KeyboardSettings.setAdTimer(app, 0);
        kb.hideAndShow();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.VISIBLE, kb.inputView.findViewById(R.id.extra_view_height).getVisibility());

        // Hiding while the banner is shown hides it and moves the ad timer into the future.
        kb.service.requestHideSelf(0);
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(KeyboardSettings.getAdTimer(app) > System.currentTimeMillis());
    }
}
