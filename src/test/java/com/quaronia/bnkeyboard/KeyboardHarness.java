/*
 * Test helper that builds a Robolectric SoftKeyboard service, starts it on a fresh EditText
 * through the input method interface and shows its window. Tests can then send key codes and read
 * the editor text. The constructor's order matters: input starts first, then the window gets a
 * token and is shown, and the looper is drained before the keyboard view is looked up. The
 * accessors find views, keys and text through the shown window.
 */
package com.quaronia.bnkeyboard;

import android.inputmethodservice.Keyboard;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives SoftKeyboard as the system does: created, started on an editor, its window shown, keys
 * sent as the keyboard view sends them.
 */
public class KeyboardHarness {
    public final SoftKeyboard service;
    public final EditText editor;
    // The root of the keyboard's window, which holds the input view.
    public final View inputView;

    public KeyboardHarness(int inputType, int imeOptions) throws Exception {
        service = Robolectric.buildService(SoftKeyboard.class).create().get();
        editor = new EditText(RuntimeEnvironment.getApplication());
        editor.setInputType(inputType);
        editor.setImeOptions(imeOptions);
        EditorInfo info = new EditorInfo();
        InputMethod im = (InputMethod) service.onCreateInputMethodInterface();
        // The editor's onCreateInputConnection runs first and copies its input type and IME
        // options into info, so startInput sees the editor as configured above.
        im.startInput(editor.onCreateInputConnection(info), info);
        // Robolectric attaches no window token; the system would.
        Object window = service.getWindow();
        // Reflection is used because setToken is not public on the window class.
        Method setToken = window.getClass().getDeclaredMethod("setToken", IBinder.class);
        setToken.setAccessible(true);
        setToken.invoke(window, new Binder());
        service.showWindow(true);
        // Runs the work queued while showing the window, so the input view exists before it is
        // looked up.
        idle();
        // Takes the root of the window that holds R.id.keyboard, so the suggestion and emoji views
        // can also be found from it.
        inputView = service.getWindow().getWindow().getDecorView().findViewById(R.id.keyboard).getRootView();
    }

    public KeyboardHarness() throws Exception {
        this(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
    }

    // The user hides the keyboard and the system hides its window, then shows it on the next input.
    public void hideAndShow() {
        service.requestHideSelf(0);
        service.hideWindow();
        service.showWindow(true);
    }

    public static void idle() {
        // Runs every task waiting on the paused main looper, such as results posted by background
        // tasks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public LatinKeyboardView keyboardView() {
        return inputView.findViewById(R.id.keyboard);
    }

    public Keyboard keyboard() {
        return keyboardView().getKeyboard();
    }

    public void type(int... codes) {
        // Calls the keyboard listener directly, skipping touch handling, and passes null for the
        // alternate codes.
        for (int code : codes) service.onKey(code, null);
    }

    public Keyboard.Key key(int code) {
        // Returns the first key in the current layout whose primary code matches, or null. Tests
        // use null to show that a key has been swapped out.
        for (Keyboard.Key key : keyboard().getKeys()) if (key.codes[0] == code) return key;
        return null;
    }

    public String text() {
        return editor.getText().toString();
    }
}
