/*
 * Runs a Bangla and English soft keyboard as an input method service. onCreateInputView inflates
 * the layout and builds the five XML layouts. onStartInputView then picks a layout from the
 * editor's input class and applies the theme, and onKey routes each key code to page switching,
 * clipboard, voice, shift, delete or commitKey. Letters typed build up composingText, which
 * fetchSuggestions hands to a background SuggestionTask; its ranked words come back to
 * updateSuggestions for the three suggestion buttons. Bangla page 1 swaps its key labels and codes
 * between a normal and an alternate set through updateKeyLabels, tracked by normalLabelsShown,
 * while an emoji pager, a timer-gated banner ad and several dialogs hang off the same view.
 */
package com.quaronia.bnkeyboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.annimon.stream.Stream;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.voiceime.VoiceRecognitionTrigger;
import com.quaronia.keyboarddata.BanglaKeyEntry;
import com.quaronia.keyboarddata.EmojiPagerAdapter;
import com.quaronia.keyboarddata.KeyboardSettings;
import com.quaronia.keyboarddata.WordEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts both as the service and as the listener for its own KeyboardView, so every key on the shown
 * layout ends up in onKey or onText.
 */
public class SoftKeyboard extends InputMethodService implements KeyboardView.OnKeyboardActionListener {

	// Held weakly by the suggestion task
	private SoftKeyboard keyboardService;
	/**
	 * Static so other classes can reach them; both are reassigned every time onCreateInputView
	 * runs.
	 */
	public static XmlKeyboard symbolKeyboard;
	public static XmlKeyboard englishKeyboard;
	/**
	 * Stays null until onCreateInputView runs; onKey, isBanglaKeyboard, commitKey and others use
	 * it without a check, so they need the input view to exist.
	 */
	private KeyboardView keyboardView;
	/**
	 * The three Bangla pages. The current language is decided by comparing the view's keyboard
	 * against these fields by identity, and only page 1 has its labels swapped by updateKeyLabels.
	 */
	private XmlKeyboard bangKeyboard1;
	private XmlKeyboard bangKeyboard2;
	private XmlKeyboard bangKeyboard3;
	/**
	 * Characters read from a string resource; isWordSeparator also treats code 2404 as a
	 * separator.
	 */
	private String wordSeparators;
	/**
	 * Characters of the word being typed since the last separator. It mirrors text already
	 * committed to the editor, not a composing span, and is cleared on language switch,
	 * separators, done, hide and finish.
	 */
	private StringBuilder composingText = new StringBuilder();

	private ImageView keyboardBackground;
	/**
	 * Cleared for password variations in onStartInputView so fetchSuggestions starts no search
	 * there.
	 */
	private boolean suggestionsEnabled = true;
	/**
	 * Set when symbols are opened from the English layout, so the back-from-symbols key restores
	 * English rather than Bangla page 1.
	 */
	private boolean returnToEnglish = false;
	/**
	 * The latest search; each fetchSuggestions call cancels it before starting another.
	 */
	private AsyncTask suggestionTask;
	private View adSpacerView;

	// Views
	private ImageButton settingsButton;
	private TextView dividerText1, dividerText2;
	private Button suggestionButton1, suggestionButton2, suggestionButton3;
	/**
	 * Shown one at a time: the emoji key hides the key group and shows the grid, and the close
	 * button reverses it.
	 */
	private ViewGroup keyboardLayoutGroup, emojiGrid;

	// Emoji panel
	private ImageView tabIcon1, tabIcon2, tabIcon3, tabIcon4, tabIcon5,tabIcon6;
	private VoiceRecognitionTrigger voiceInput;
	private Context appContext;
	/**
	 * Used to size and move the emoji tab indicator; it stays 0 if appContext is null.
	 */
	private int screenWidth;
	/**
	 * Toggled by a double tap on shift. While true, handleShift and updateShiftState keep the
	 * English layout shifted regardless of auto-caps.
	 */
	public static boolean shiftLocked = false;
	/**
	 * Time of the last single shift tap; reset to 0 after a double tap so that a third tap starts
	 * a new pair.
	 */
	private long lastShiftTapTime;
	private ImageView tabIndicator;
	private EmojiPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private AdView adView;
	/**
	 * True while Bangla page 1 shows its normal labels, false while it shows the alternate set.
	 * The checks before each updateKeyLabels call use it to avoid repeating a swap.
	 */
	private boolean normalLabelsShown = true;
	/**
	 * Assigned when an ad loads; resetInputState uses it to hide the ad again.
	 */
	private ViewGroup adContainer;
	/**
	 * Starts true, so no ad is requested until requestHideSelf clears it; onStartInputView sets it
	 * again before loading, allowing at most one request per hide.
	 */
	private boolean adPending = true;

	/**
	 * Holds 10 plus the codes onKey handles as switch to Bangla, switch to English and symbols.
	 */
	public static Integer[] modeSwitchCodes = {
			10,
			55011,
			55012,
			55015
	};

	/**
	 * Lists the page, language, symbol, back-from-symbols and emoji codes handled in onKey,
	 * together with 10, delete, shift and 46.
	 */
	public static Integer[] specialKeyCodes = {
			55001,
			55002,
			55003,
			55011,
			55012,
			55015,
			55016,
			55021,
			10,
			Keyboard.KEYCODE_DELETE,
			Keyboard.KEYCODE_SHIFT,
			46
	};

	/**
	 * Its codes equal, in order, the alternate codes of the entries added in onCreate. Typing one
	 * returns to page 1 with normal labels, and after a delete a trailing one restores normal
	 * labels. Codes 56001 to 56003 are synthetic; commitKey expands them into fixed two-character
	 * sequences.
	 */
	public static Integer[] banglaMatraCodes = {
			2434,
			56001,
			2494,
			2495,
			2496,
			2497,
			2498,
			2499,
			2503,
			2504,
			2507,
			2508,
			56002,
			56003,
			2509
	};

	/**
	 * Its codes equal, in order, the normal codes of the entries added in onCreate.
	 */
	public static Integer[] banglaVowelCodes = {
			2524,
			2437,
			2438,
			2439,
			2440,
			2525,
			2441,
			2442,
			2447,
			2448,
			2527,
			2443,
			2510,
			2451,
			2452
	};

	/**
	 * Typing one of these in onKey switches page 1 to its alternate labels so a sign can follow;
	 * the last three codes also appear in banglaVowelCodes.
	 */
	private Integer[] banglaConsonantCodes = {
			2453,
			2454,
			2455,
			2456,
			2457,
			2458,
			2459,
			2460,
			2461,
			2462,
			2463,
			2464,
			2465,
			2466,
			2467,
			2468,
			2469,
			2470,
			2471,
			2472,
			2474,
			2475,
			2476,
			2477,
			2478,
			2479,
			2480,
			2482,
			2486,
			2487,
			2488,
			2489,
			2524,
			2525,
			2527
	};


	/*
	 * Suggestion search *******************************************
	 */
	private static class SuggestionTask extends AsyncTask {

		/**
		 * Weak so a task outliving the service does not keep it alive; both the background step
		 * and the result step check it for null.
		 */
		WeakReference<SoftKeyboard> keyboardRef;

		SuggestionTask(SoftKeyboard keyboardService) {
			keyboardRef = new WeakReference<SoftKeyboard>(keyboardService);
		}

		/**
		 * Runs on the background thread and picks the Bangla or English list by the layout shown
		 * when the search runs, matching on the trimmed key. Returns null when the key is null or
		 * the service is gone.
		 */
		protected ArrayList<String> suggest(String... params) {
			SoftKeyboard keyboard = keyboardRef.get();
			String searchKey = params[0];
			if (searchKey == null || keyboard == null) {
				return null;
			}
			if (keyboard.isBanglaKeyboard()) {
				return keyboard.searchSuggestions(searchKey.trim(), KeyboardSettings.banglaWords);
			} else {
				return keyboard.searchSuggestions(searchKey.trim(), KeyboardSettings.englishWords);
			}

		}

		@Override
		protected Object doInBackground(Object[] params) {
			// The task is a raw AsyncTask, so the varargs arrive as Object[]; the cast holds
			// because fetchSuggestions passes a String[].
			return suggest((String[]) params);
		}

		/**
		 * Runs on the main thread after a search ends. A cancelled AsyncTask does not reach
		 * onPostExecute, so only the latest uncancelled search updates the buttons.
		 */
		protected void showResults(ArrayList<String> results) {
			super.onPostExecute(results);
			SoftKeyboard keyboard = keyboardRef.get();
			if (keyboard != null) {
				keyboard.updateSuggestions(results);
			}

		}

		@Override
		protected void onPostExecute(Object results) {
			showResults((ArrayList<String>) results);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		keyboardService = this;

		// Read once here; isWordSeparator depends on it for every key.
		wordSeparators = getResources().getString(R.string.word_separators);
		// Starts the database copy only when the Bangla list is missing or empty; until a list
		// exists, searchSuggestions returns null and the buttons show only the typed word.
		if (KeyboardSettings.banglaWords == null || KeyboardSettings.banglaWords.size() == 0) {
			new WordDatabaseHelper(this).startCopyTask();
		}

		// Fills the shared key table once per process. Each entry pairs a normal label and code
		// with an alternate label and code, which updateKeyLabels swaps between on page 1.
		if (KeyboardSettings.banglaKeys.size() == 0) {
			KeyboardSettings.banglaKeys.add(new BanglaKeyEntry("\u09dc", 2524, "\u0982", 2434));
			KeyboardSettings.banglaKeys.add(new BanglaKeyEntry("\u0985", 2437, "\u09b0\u09cd", 56001));
			KeyboardSettings.banglaKeys.add(new BanglaKeyEntry("\u0986", 2438, "\u09be", 2494));
			KeyboardSettings.banglaKeys.add(new BanglaKeyEntry("\u0987", 2439, "\u09bf", 2495));
			KeyboardSettings.banglaKeys.add(new BanglaKeyEntry("\u0988", 2440, "\u09c0", 2496));
			KeyboardSettings.banglaKeys.add(new BanglaKeyEntry("\u09dd", 2525, "\u09c1", 2497));
			KeyboardSettings.banglaKeys.add(new BanglaKeyEntry("\u0989", 2441, "\u09c2", 2498));
			KeyboardSettings.banglaKeys.add(new BanglaKeyEntry("\u098a", 2442, "\u09c3", 2499));
			KeyboardSettings.banglaKeys.add(new BanglaKeyEntry("\u098f", 2447, "\u09c7", 2503));
			KeyboardSettings.banglaKeys.add(new BanglaKeyEntry("\u0990", 2448, "\u09c8", 2504));
			KeyboardSettings.banglaKeys.add(new BanglaKeyEntry("\u09df", 2527, "\u09cb", 2507));
			KeyboardSettings.banglaKeys.add(new BanglaKeyEntry("\u098b", 2443, "\u09cc", 2508));
			KeyboardSettings.banglaKeys.add(new BanglaKeyEntry("\u09ce", 2510, "\u09cd\u09af", 56002));
			KeyboardSettings.banglaKeys.add(new BanglaKeyEntry("\u0993", 2451, "\u09cd\u09b0", 56003));
			KeyboardSettings.banglaKeys.add(new BanglaKeyEntry("\u0994", 2452, "\u09cd", 2509));
		}

		// When stored data is due for refresh, marks it refreshed and pushes the ad timer
		// 54,000,000 ms ahead, so onStartInputView requests no ad before then.
		if (KeyboardSettings.needsDataRefresh(appContext)) {
			KeyboardSettings.markDataRefreshed(appContext);
			// 15 hours
			KeyboardSettings.setAdTimer(appContext, System.currentTimeMillis() + 54000000L);
		}

		MobileAds.initialize(appContext, getResources().getString(R.string.ads_app_id));


		voiceInput = new VoiceRecognitionTrigger(this);
	}



	@Override
	public View onCreateInputView() {

		// Caches the cropped background image in shared settings before the views are built.
		KeyboardSettings.currentBackground = KeyboardSettings.getCropImage(appContext);
		if (appContext != null) {
			screenWidth = appContext.getResources().getDisplayMetrics().widthPixels;
		}
		// Keyboards for each language
		bangKeyboard1 = new XmlKeyboard(this, R.xml.qwerty_bang_1);
		bangKeyboard2 = new XmlKeyboard(this, R.xml.qwerty_bang_2);
		bangKeyboard3 = new XmlKeyboard(this, R.xml.qwerty_bang_3);
		englishKeyboard = new XmlKeyboard(this, R.xml.qwerty_eng);
		symbolKeyboard = new XmlKeyboard(this, R.xml.qwerty_symbol_1);

		// Inflated without a parent; the service attaches the returned view itself.
		ViewGroup mainView = (ViewGroup) getLayoutInflater().inflate(R.layout.keyboard_layout, null);
		keyboardBackground = mainView.findViewById(R.id.iv_kb_background);
		keyboardView = mainView.findViewById(R.id.keyboard);
		keyboardView.setOnKeyboardActionListener(this);
		keyboardView.setPreviewEnabled(false);

		adView = mainView.findViewById(R.id.ad_view);
		adSpacerView = mainView.findViewById(R.id.extra_view_height);

		// Views
		suggestionButton1 = mainView.findViewById(R.id.btn_suggestion1);
		suggestionButton2 = mainView.findViewById(R.id.btn_suggestion2);
		suggestionButton3 = mainView.findViewById(R.id.btn_suggestion3);
		dividerText1 = mainView.findViewById(R.id.tv_divider_1);
		dividerText2 = mainView.findViewById(R.id.tv_divider_2);
		settingsButton = mainView.findViewById(R.id.btn_settings);

		emojiGrid = mainView.findViewById(R.id.group_emoji_grid);
		// The grid starts hidden so the keys are shown first.
		emojiGrid.setVisibility(View.GONE);
		keyboardLayoutGroup = mainView.findViewById(R.id.group_keyboard_layout);

		View emojiCloseBtn = mainView.findViewById(R.id.btn_emoji_close);
		// Leaving the emoji grid is the point where the rate-us dialog may open, when both
		// settings checks allow it; the new-task flag is required to start an activity from a
		// service context.
		emojiCloseBtn.setOnClickListener(view -> {
			emojiGrid.setVisibility(View.GONE);
			keyboardLayoutGroup.setVisibility(View.VISIBLE);
			if (ActivityLessDialog.shouldShowRateUs(appContext) && KeyboardSettings.canShowPrompt(appContext)) {
				Intent i = new Intent(appContext, ActivityLessDialog.class);
				i.putExtra("dialog_code", ActivityLessDialog.rateUsDialogCode);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		});
		View emojiDeleteBtn = mainView.findViewById(R.id.btn_emoji_earse);
		emojiDeleteBtn.setOnClickListener(view -> {
			InputConnection inputConnection = getCurrentInputConnection();
			if (inputConnection != null) {
				// Removes one character: two UTF-16 units for a surrogate pair, else one.
				CharSequence before = inputConnection.getTextBeforeCursor(2, 0);
				boolean pair = before != null && before.length() == 2 && Character.isSurrogatePair(before.charAt(0), before.charAt(1));
				inputConnection.deleteSurroundingText(pair ? 2 : 1, 0);
			}
		});

		// Each button commits its own current text, so what is shown is exactly what gets typed.
		View.OnClickListener suggestionClickListener = view -> commitSuggestion(suggestionButton1.getText().toString());
		suggestionButton1.setOnClickListener(suggestionClickListener);

		suggestionButton2.setOnClickListener(view -> commitSuggestion(suggestionButton2.getText().toString()));

		suggestionButton3.setOnClickListener(view -> commitSuggestion(suggestionButton3.getText().toString()));

		settingsButton.setOnClickListener(view -> {
			Intent i = new Intent(appContext, ActivitySplash.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		});

		tabIcon1 = mainView.findViewById(R.id.iv_tab1);
		tabIcon2 = mainView.findViewById(R.id.iv_tab2);
		tabIcon3 = mainView.findViewById(R.id.iv_tab3);
		tabIcon4 = mainView.findViewById(R.id.iv_tab4);
		tabIcon5 = mainView.findViewById(R.id.iv_tab5);
		tabIcon6 = mainView.findViewById(R.id.iv_tab6);

		tabIcon1.setOnClickListener(view -> {
			viewPager.setCurrentItem(0);
			highlightTab(0);
		});

		tabIcon2.setOnClickListener(view -> {
			viewPager.setCurrentItem(1);
			highlightTab(1);
		});

		tabIcon3.setOnClickListener(view -> {
			viewPager.setCurrentItem(2);
			highlightTab(2);
		});

		tabIcon4.setOnClickListener(view -> {
			viewPager.setCurrentItem(3);
			highlightTab(3);
		});

		tabIcon5.setOnClickListener(view -> {
			viewPager.setCurrentItem(4);
			highlightTab(4);
		});
		tabIcon6.setOnClickListener(view -> {
			viewPager.setCurrentItem(5);
			highlightTab(5);
		});

		tabIndicator = mainView.findViewById(R.id.iv_indicator);
		// Each tab gets an equal share of the screen in whole pixels; for example, with a
		// pageCount of 6 and a 1080-pixel screen the indicator is 180 pixels wide.
		tabIndicator.getLayoutParams().width = screenWidth / EmojiPagerAdapter.pageCount;
		viewPager = mainView.findViewById(R.id.layout_viewpager);
		pagerAdapter = new EmojiPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps tab highlight and the adapter's shared current page in step. Moving past
				// page 1 clears the refresh flag, and landing on page 0 while it is still set
				// calls refresh.
				highlightTab(position);
				EmojiPagerAdapter.currentPage = position;
				if (position > 1) EmojiPagerAdapter.shouldRefresh = false;
				if (position == 0 && EmojiPagerAdapter.shouldRefresh) pagerAdapter.refresh();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// positionOffset runs from 0 to 1 during a swipe, so the indicator slides between
				// tabs; with a tab width of 180, position 2 and offset 0.5, x is 450.
				float tabWidth = screenWidth / EmojiPagerAdapter.pageCount;
				tabIndicator.setX(position * tabWidth + (tabWidth * positionOffset));
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		return mainView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a pending search so it cannot post results after the service is gone.
		if (suggestionTask != null) {
			suggestionTask.cancel(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

			case KeyEvent.KEYCODE_BACK:
				// On the first back press, lets the keyboard view close an open popup and consume
				// the event.
				if (event.getRepeatCount() == 0 && keyboardView != null && keyboardView.handleBack()) {
					return true;
				}
				break;

			case KeyEvent.KEYCODE_DEL:

				// While a word is being built, a hardware delete goes through the soft delete path
				// so composingText and suggestions stay in step; otherwise the system handles it.
				if (composingText.length() > 0) {
					onKey(Keyboard.KEYCODE_DELETE, null);
					return true;
				}
				break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
		// While shifted, send arrow keys with shift held
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				// Only the key-up is rebuilt, carrying both shift meta flags so the editor sees
				// shift held; the original up event is consumed and not passed on.
				if (keyboardView != null && keyboardView.isShown()) {
					if (keyboardView.isShifted()) {
						KeyEvent upEvent = new KeyEvent(
								keyEvent.getDownTime(), keyEvent.getEventTime(), keyEvent.getAction(),
								keyEvent.getKeyCode(), keyEvent.getRepeatCount(),
								KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON
						);
						InputConnection inputConnection = getCurrentInputConnection();
						if (inputConnection != null) {
							inputConnection.sendKeyEvent(upEvent);
						}
						return true;
					}
				}

		}
		return super.onKeyUp(keyCode, keyEvent);
	}

	@Override
	public void requestHideSelf(int flags) {
		// Clears typing state and any shown ad first; clearing adPending lets the next
		// onStartInputView request an ad once the timer has passed.
		resetInputState();
		adPending = false;
		super.requestHideSelf(flags);
	}

	@Override
	public void onStartInputView(EditorInfo attribute, boolean restarting) {
		super.onStartInputView(attribute, restarting);
		if (voiceInput != null) voiceInput.onStartInputView();

		// Apply the selected keyboard to the input view.
		suggestionsEnabled = true;
		XmlKeyboard keyboardToLoad;
		// The input class picks the layout: number and date fields get symbols, phone fields
		// English, and all others the saved language default. Password variations keep the text
		// layout but switch suggestions off.
		switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
			default:
				int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
				if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
					suggestionsEnabled = false;
				}

				if (KeyboardSettings.isEnglishDefault(appContext)) {
					keyboardToLoad = englishKeyboard;
				} else {
					keyboardToLoad = bangKeyboard1;
					if (!normalLabelsShown) {
						// updateKeyLabels acts on the shown layout, so the Bangla page is shown first.
						keyboardView.setKeyboard(bangKeyboard1);
						updateKeyLabels(true);
					}
				}
				break;
			case InputType.TYPE_CLASS_NUMBER:
			case InputType.TYPE_CLASS_DATETIME:
				keyboardToLoad = symbolKeyboard;
				break;
			case InputType.TYPE_CLASS_PHONE:
				keyboardToLoad = englishKeyboard;
				break;
		}

		// Passes the editor's IME options to the chosen layout's load before the layout is set on
		// the view.
		keyboardToLoad.load(getResources(), attribute.imeOptions);

		// Clear old Text
		composingText.setLength(0);

		if (keyboardView != null) {

			if (keyboardBackground != null) {
				// An index of -1 selects the user's cropped image when one exists; any other
				// out-of-range index falls back to theme 0. A black filter at the stored level is
				// then drawn over the image.
				int selectedBackground = KeyboardSettings.getThemeIndex(appContext);

				if (selectedBackground == -1 && KeyboardSettings.getCropImage(appContext) != null) {
					keyboardBackground.setImageBitmap(KeyboardSettings.getCropImage(appContext));
				} else {
					if (selectedBackground < 0 || selectedBackground >= KeyboardSettings.themeBackgrounds.length) {
						selectedBackground = 0;
					}
					keyboardBackground.setImageResource(KeyboardSettings.themeBackgrounds[selectedBackground]);
				}
				keyboardBackground.setColorFilter(KeyboardSettings.colorWithAlpha(Color.BLACK,
						KeyboardSettings.getThemeBgLevel(appContext)), PorterDuff.Mode.SRC_ATOP);
			}

			// closing dismisses any popup left from the previous field.
			keyboardView.setKeyboard(keyboardToLoad);
			keyboardView.closing();
			// Only the English layout follows the editor's auto-caps mode; each language also
			// highlights the emoji tab index stored for it.
			if (!isBanglaKeyboard()) {
				updateShiftState(attribute);
				highlightTab(KeyboardSettings.englishTab);
			} else {
				highlightTab(KeyboardSettings.banglaTab);
			}

		}

		// A request is made only after requestHideSelf has cleared adPending and the stored timer
		// has passed; adPending is set first so the request is not repeated.
		if (adView != null && !adPending && KeyboardSettings.getAdTimer(appContext) < System.currentTimeMillis()) {
			adPending = true;
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() { // Ad loaded
					// When loading finishes, the ad's parent is shown and animated in from the
					// bottom; resetInputState later hides it through adContainer.
					adContainer = (ViewGroup) adView.getParent();
					adContainer.setVisibility(View.VISIBLE);
					if (adSpacerView != null) adSpacerView.setVisibility(View.VISIBLE);
					adContainer.startAnimation(AnimationUtils.makeInChildBottomAnimation(adView.getContext()));
				}
			});
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}

	@Override
	public void onFinishInput() {
		super.onFinishInput();
		// Drops the partial word so the next field starts without stale suggestions or labels.
		composingText.setLength(0);
		if (keyboardView != null) {
			keyboardView.closing();
		}
	}

	@Override
	public void onPress(int primaryCode) {
	}

	@Override
	public void onRelease(int primaryCode) {}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		InputConnection inputConnection = getCurrentInputConnection();
		// Without an editor connection no key has any effect, page switches included.
		if (inputConnection == null) return;

		// Captured before any switch so that cases compare against the layout the key came from.
		Keyboard currentKb = keyboardView.getKeyboard();

		switch (primaryCode) {
			case 55001: // Bangla page 1
				// On page 1 with alternate labels, this key restores normal labels instead of
				// turning the page; otherwise it moves to page 2. The three page keys cycle 1, 2,
				// 3, 1.
				if (!normalLabelsShown) {
					updateKeyLabels(true);
				} else {
					keyboardView.setKeyboard(bangKeyboard2);
				}
				break;

			case 55002: // Bangla page 2
				keyboardView.setKeyboard(bangKeyboard3);
				break;

			case 55003: // Bangla page 3
				keyboardView.setKeyboard(bangKeyboard1);
				if (!normalLabelsShown) updateKeyLabels(true);
				break;

			case 55011: // Switch to Bangla
				// Language switches drop the partial word and save the choice, so onStartInputView
				// reopens the same language.
				composingText.setLength(0);
				keyboardView.setKeyboard(bangKeyboard1);
				if (!normalLabelsShown) updateKeyLabels(true);
				highlightTab(KeyboardSettings.banglaTab);
				KeyboardSettings.setEnglishDefault(appContext, false);
				break;

			case 55012: // Switch to English
				composingText.setLength(0);
				keyboardView.setKeyboard(englishKeyboard);
				highlightTab(KeyboardSettings.englishTab);
				KeyboardSettings.setEnglishDefault(appContext, true);
				break;

			case 55015: // Symbols
				composingText.setLength(0);
				// Remembers the source layout for the back-from-symbols key; coming from Bangla, a
				// number hint dialog opens once if not already shown.
				returnToEnglish = currentKb == englishKeyboard;
				keyboardView.setKeyboard(symbolKeyboard);
				if (!returnToEnglish && !ActivityLessDialog.isBanglaNumberShown(appContext)) {
					Intent i = new Intent(appContext, ActivityLessDialog.class);
					i.putExtra("dialog_code", ActivityLessDialog.banglaNumberDialogCode);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
				break;

			case 55016: // Back from symbols
				composingText.setLength(0);
				if (returnToEnglish) {
					keyboardView.setKeyboard(englishKeyboard);
				} else {
					keyboardView.setKeyboard(bangKeyboard1);
				}
				break;

			case 55021: // Show emoji
				keyboardLayoutGroup.setVisibility(View.GONE);
				emojiGrid.setVisibility(View.VISIBLE);
				break;

			// Custom Actions
			case 62000:
				openVoiceInput();
				break;

			case 61001:
				cutText();
				break;

			case 61002:
				copyText();
				break;

			case 61003:
				pasteText();
				break;

			// Other Actions
			case Keyboard.KEYCODE_SHIFT: {
				handleShift();
				break;
			}

			case Keyboard.KEYCODE_DELETE:
				handleDelete(inputConnection);
				break;

			case Keyboard.KEYCODE_DONE:
				// Done ends the word, restores normal labels and sends an enter key pair instead
				// of committing text.
				composingText.setLength(0);
				if (!normalLabelsShown) updateKeyLabels(true);
				sendKeyPress(KeyEvent.KEYCODE_ENTER);
				break;

			default:
				// Consonants switch page 1 to alternate labels so the next key offers signs. A
				// sign returns to page 1 with normal labels, and any other key pressed on page 3
				// also returns to page 1. The key is committed in every case.
				if (Arrays.asList(banglaConsonantCodes).contains(primaryCode)) {
					if (normalLabelsShown)
						updateKeyLabels(false);
				} else if (Arrays.asList(banglaMatraCodes).contains(primaryCode)) {
					keyboardView.setKeyboard(bangKeyboard1);
					if (!normalLabelsShown)
						updateKeyLabels(true);
				} else if (currentKb == bangKeyboard3) {
					keyboardView.setKeyboard(bangKeyboard1);
					if (!normalLabelsShown) updateKeyLabels(true);
				}
				commitKey(primaryCode, inputConnection);

		}

	}

	@Override
	public void onText(CharSequence text) {
		// Handles keys that carry a text string: commits it, extends composingText and refreshes
		// suggestions. From page 2 or 3 it returns to page 1 with alternate labels, as after a
		// consonant.
		InputConnection inputConnection = getCurrentInputConnection();
		if (inputConnection != null) {
			inputConnection.commitText(text, 1);
			composingText.append(text);
			fetchSuggestions(composingText.toString());
			Keyboard current = keyboardView.getKeyboard();
			if (current == bangKeyboard2 || current == bangKeyboard3) {
				keyboardView.setKeyboard(bangKeyboard1);
				if (normalLabelsShown)
					updateKeyLabels(false);
			}
		}

	}

	@Override
	public void swipeLeft() {

	}

	@Override
	public void swipeRight() {

	}

	@Override
	public void swipeUp() {

	}

	@Override
	public void swipeDown() {
		// A downward swipe hides the keyboard through requestHideSelf, which also resets state.
		requestHideSelf(0);
	}

	public void highlightTab(int currentTabView) {
		ImageView[] tabs = {tabIcon1, tabIcon2, tabIcon3, tabIcon4, tabIcon5,tabIcon6};
		// The chosen index is drawn fully opaque and the others at alpha 150; an index outside the
		// range dims every tab.
		for (int i = 0; i < EmojiPagerAdapter.pageCount; i++) {
			if (i == currentTabView) tabs[i].setImageAlpha(255);
			else tabs[i].setImageAlpha(150);
		}
	}

	private void commitSuggestion(String suggestion) {
		InputConnection inputConnection = getCurrentInputConnection();
		if (inputConnection != null) {

			// Replace the partially typed word with the suggestion
			String compText= composingText.toString().trim();
			inputConnection.deleteSurroundingText(compText.length(), 0);
			composingText.replace(0, composingText.length(), suggestion);
			if (composingText.length() > 0) {
				inputConnection.commitText(composingText+" ", 1);
				composingText.setLength(0);
				// Passing the now-empty text clears the buttons through updateSuggestions.
				fetchSuggestions(composingText.toString());
			}

			Keyboard kb = keyboardView.getKeyboard();

			// A new word starts on the plain page: pages 2 and 3 return to page 1 and normal
			// labels are restored.
			if (kb == bangKeyboard2 || kb == bangKeyboard3) {
				keyboardView.setKeyboard(bangKeyboard1);
			}
			if (!normalLabelsShown) {
				updateKeyLabels(true);
				keyboardView.invalidateAllKeys();
			}
		}

	}

	private void handleDelete(InputConnection inputConnection) {
		// If we have a selected text, delete it first
		if (!TextUtils.isEmpty(inputConnection.getSelectedText(0))) {
			// Committing an empty string replaces the selection, deleting it without touching
			// composingText.
			inputConnection.commitText("", 1);

		} else {
			String lastWordToEdit = getWordBeforeCursor();
			// After the cursor moves composingText is empty, so the word before the cursor is
			// reloaded into it; deleting then keeps producing suggestions for that word.
			if (composingText.length() == 0 && lastWordToEdit != null) {
				composingText.replace(0, lastWordToEdit.length(), lastWordToEdit);
			}
			if (composingText != null && composingText.length() > 0) {
				// One UTF-16 unit is removed from both the buffer and the editor.
				composingText.delete(composingText.length() - 1, composingText.length());
				inputConnection.deleteSurroundingText(1, 0);
			}
			updateShiftState(getCurrentInputEditorInfo());
			fetchSuggestions(composingText.toString());

			// Labels follow the new last character: an empty buffer, a space or a sign restores
			// normal labels, anything else shows the alternate set.
			if (composingText.length() == 0) {
				if (!normalLabelsShown) {
					updateKeyLabels(true);
				}
			} else if (composingText.length() > 0) {
				char check = composingText.charAt(composingText.length() - 1);
				if (check == ' ' || Arrays.asList(banglaMatraCodes).contains((int) check)) {
					if (!normalLabelsShown)
						updateKeyLabels(true);
				} else {
					if (normalLabelsShown)
						updateKeyLabels(false);
				}

			}
		}
	}

	public void commitKey(int primaryCode, InputConnection inputConnection) {
		// Separators end the word and go through handleCharacterKey, which may drop a space before
		// certain marks.
		if (isWordSeparator(primaryCode)) {
			// A separator ends the current word
			composingText.setLength(0);
			handleCharacterKey(primaryCode);
			if (!normalLabelsShown) {
				updateKeyLabels(true);
			}
		} else if (primaryCode == 56001) {
			// Moves the last letter behind a fixed two-character prefix. If a sign follows the
			// letter, both characters are taken: with "XY" before the cursor and Y a sign, two are
			// deleted and prefix plus "XY" is committed. composingText is shortened by the same
			// count when long enough, and with fewer than two characters before the cursor nothing
			// is inserted.
			String textToAdd = "";
			CharSequence seq = inputConnection.getTextBeforeCursor(2, 0);
			if (seq != null && seq.length() == 2) {
				if (Arrays.asList(banglaMatraCodes).contains((int) seq.charAt(1))) {
					textToAdd = "\u09b0\u09cd" + seq.charAt(0) + seq.charAt(1);
					inputConnection.deleteSurroundingText(2, 0);
					if (composingText.length() > 1) composingText.setLength(composingText.length() - 2);
				} else {
					textToAdd = "\u09b0\u09cd" + seq.charAt(1);
					inputConnection.deleteSurroundingText(1, 0);
					if (composingText.length() > 0) composingText.setLength(composingText.length() - 1);
				}
			}
			composingText.append(textToAdd);
			inputConnection.commitText(textToAdd, 1);
		} else if (primaryCode == 56002) {
			// Both synthetic codes append a fixed two-character sequence to the buffer and the
			// editor alike.
			composingText.append("\u09cd\u09af");
			inputConnection.commitText("\u09cd\u09af", 1);
		} else if (primaryCode == 56003) {
			composingText.append("\u09cd\u09b0");
			inputConnection.commitText("\u09cd\u09b0", 1);

		} else {

			// Shift changes only codes that have an upper-case form.
			if (keyboardView.isShifted()) {
				primaryCode = Character.toUpperCase(primaryCode);
			}
			// Only letters and signs extend composingText; other characters are committed but
			// leave the buffer unchanged.
			if (Character.isLetter(primaryCode) || Arrays.asList(banglaMatraCodes).contains(primaryCode)) {
				composingText.append((char) primaryCode);
				inputConnection.commitText(String.valueOf((char) primaryCode), 1);
			} else {
				inputConnection.commitText(String.valueOf((char) primaryCode), 1);
			}
		}
		// Every path rechecks auto-caps and refreshes suggestions from the updated buffer.
		updateShiftState(getCurrentInputEditorInfo());
		fetchSuggestions(composingText.toString());
	}

	private void updateKeyLabels(boolean toNormal) {

		// Acts only while Bangla page 1 is shown, which is why callers show it first. Each key's
		// code is looked up on the opposite side of banglaKeys and swapped. For example, going to
		// alternate, the key with the second entry's normal code gets code 56001 and an icon
		// instead of a label. Unmatched keys and the last key stay as they are.
		Keyboard kb = keyboardView.getKeyboard();
		if (kb == bangKeyboard1) {
			List<Keyboard.Key> keys = kb.getKeys();
			for (int i = 0; i < keys.size() - 1; i++) {
				Keyboard.Key key = keys.get(i);

				if (toNormal) {
					normalLabelsShown = true;
					List<BanglaKeyEntry> list = Stream.of(KeyboardSettings.banglaKeys)
							.filter(entry -> entry.altCode() == key.codes[0])
							.toList();
					if (list.size() > 0) {
						key.label = list.get(0).normalLabel();
						key.codes[0] = list.get(0).normalCode();
					}

				} else {
					normalLabelsShown = false;
					List<BanglaKeyEntry> list = Stream.of(KeyboardSettings.banglaKeys)
							.filter(entry -> entry.normalCode() == key.codes[0])
							.toList();
					if (list.size() > 0) {
						if (list.get(0).altCode() == 56001) {
							key.label = null;
							key.icon = getResources().getDrawable(R.mipmap.img_kb_refh);
							key.codes[0] = list.get(0).altCode();
						} else {
							key.label = list.get(0).altLabel();
							key.codes[0] = list.get(0).altCode();
						}
					}
				}

			}
		}

	}

	private void resetInputState() {
		// Besides clearing typing state, a shown ad is hidden and destroyed and the ad timer is
		// moved 14,400,000 ms ahead.
		composingText.setLength(0);
		if (keyboardView != null) keyboardView.closing();
		if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
			adContainer.setVisibility(View.GONE);
			if (adSpacerView != null) adSpacerView.setVisibility(View.GONE);
			if (adView != null) adView.destroy();
			// 4 hours
			KeyboardSettings.setAdTimer(appContext, System.currentTimeMillis() + 14400000L);
		}
	}

	private void handleCharacterKey(int primaryCode) {
		switch (primaryCode) {

			case 10:
				// Code 10 becomes an enter key pair rather than a committed character.
				sendKeyPress(KeyEvent.KEYCODE_ENTER);
				break;

			default:
				if (primaryCode >= 0 && primaryCode <= 9) {
					sendKeyPress((primaryCode - '0') + KeyEvent.KEYCODE_0);
				} else {
					InputConnection inputConnection = getCurrentInputConnection();
					if (inputConnection != null) {

						// A space right before the cursor is removed ahead of any of the five
						// listed codes, so the mark attaches to the previous word: "word "
						// followed by code 44 leaves "word" plus that character.
						CharSequence lastChar = inputConnection.getTextBeforeCursor(1, 0);
						if (lastChar != null) {
							if (lastChar.equals(" ") && (
									primaryCode == 44 ||
											primaryCode == 46 ||
											primaryCode == 59 ||
											primaryCode == 63 ||
											primaryCode == 2404)
							) {
								inputConnection.deleteSurroundingText(1, 0);
							}
						}
						inputConnection.commitText(String.valueOf((char) primaryCode), 1);
					}
				}

		}
	}

	private void sendKeyPress(int keyEventCode) {
		InputConnection inputConnection = getCurrentInputConnection();
		if (inputConnection != null) {
			// Sends a down and an up event, as a physical key press would.
			inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
			inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
		}
	}

	private boolean isBanglaKeyboard() {
		Keyboard currentKeyboard = keyboardView.getKeyboard();
		// Compares by identity against the three Bangla pages, so the symbol and English layouts
		// both count as not Bangla.
		return (currentKeyboard == bangKeyboard1 || currentKeyboard == bangKeyboard2 || currentKeyboard == bangKeyboard3);
	}

	public boolean isWordSeparator(int code) {
		return (code == 2404 || wordSeparators.contains(String.valueOf((char) code)));
	}

	public void commitCodePoint(int unicode) {

		// Character.toChars yields one or two UTF-16 units, so code points outside the basic plane
		// are committed whole.
		String newWord = new String(Character.toChars(unicode));
		InputConnection inputConnection = getCurrentInputConnection();
		if (inputConnection != null) {
			inputConnection.commitText(newWord, 1);
		}
	}

	private void openVoiceInput() {
		// Scans the enabled input methods for the package named below; if the manager is absent,
		// the method returns without acting.
		boolean googleVoiceIMFound = false;
		InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (mInputMethodManager != null) {
			List<InputMethodInfo> mInputMethodProperties = mInputMethodManager.getEnabledInputMethodList();
			for (int i = 0; i < mInputMethodProperties.size(); i++) {
				googleVoiceIMFound = "com.google.android.googlequicksearchbox".equalsIgnoreCase(mInputMethodProperties.get(i).getPackageName());
				if (googleVoiceIMFound) {
					break;
				}
			}
		} else {
			return;
		}

		// When isInstalled() is false a dialog is shown. When it is true but the package is not an
		// enabled input method, input method settings open with a hint. Otherwise recognition
		// starts in en-US.
		if (!voiceInput.isInstalled()) {
			Intent googleVoiceIntent = new Intent(appContext, ActivityLessDialog.class);
			googleVoiceIntent.putExtra("dialog_code", ActivityLessDialog.googleVoiceDialogCode);
			googleVoiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(googleVoiceIntent);

		} else if (!googleVoiceIMFound) {
			Intent settingsIntent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
			settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(settingsIntent);
			Toast.makeText(appContext,
					appContext.getResources().getString(R.string.msg_google_voice_enable),
					Toast.LENGTH_LONG).show();

		} else {
			voiceInput.startVoiceRecognition("en-US");
		}
	}

	public void cutText() {
		InputConnection inputConnection = getCurrentInputConnection();
		if (inputConnection != null) {
			// Acts only on a non-empty selection: it is deleted through an empty commit, placed on
			// the clipboard and confirmed with a message in the current language.
			CharSequence selectedText = inputConnection.getSelectedText(0);
			if (!TextUtils.isEmpty(selectedText)) {
				inputConnection.commitText("", 1);
				ClipboardManager clipboard = (ClipboardManager) appContext.getSystemService(CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("Label", selectedText.toString());
				if (clipboard != null) {
					clipboard.setPrimaryClip(clip);
					String message = isBanglaKeyboard()
							? appContext.getResources().getString(R.string.msg_save_done)
							: "Saved to Clipboard";
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

	public void copyText() {
		InputConnection inputConnection = getCurrentInputConnection();
		if (inputConnection != null) {
			// Unlike cutText, an empty selection here shows a prompt to select text.
			CharSequence selectedText = inputConnection.getSelectedText(0);
			if (!TextUtils.isEmpty(selectedText)) {
				ClipboardManager clipboard = (ClipboardManager) appContext.getSystemService(CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("Label", selectedText.toString());
				if (clipboard != null) {
					clipboard.setPrimaryClip(clip);
					String message = isBanglaKeyboard()
							? appContext.getResources().getString(R.string.msg_copy_done)
							: "Copied to Clipboard";
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				}
			} else {
				String message = isBanglaKeyboard()
						? appContext.getResources().getString(R.string.msg_selected_nothing)
						: "Select text to copy";
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void pasteText() {
		InputConnection inputConnection = getCurrentInputConnection();
		if (inputConnection != null) {
			ClipboardManager clipboard = (ClipboardManager) appContext.getSystemService(CLIPBOARD_SERVICE);

			if (clipboard != null) {
				// Commits the first item's text; a missing clip or one without text shows the
				// empty message.
				ClipData clip = clipboard.getPrimaryClip();
				if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
					inputConnection.commitText(clip.getItemAt(0).getText().toString(), 1);
				} else {
					String message = isBanglaKeyboard()
							? appContext.getResources().getString(R.string.msg_clipboard_empty)
							: "Clipboard Empty!";
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void handleShift() {
		if (keyboardView == null) {
			return;
		}
		// Shift acts only on the English layout. When locked the view stays shifted; otherwise
		// each tap toggles. Two taps within 800 ms: the first flips the shift state, the second
		// turns the lock on and forces shifted.
		if (keyboardView.getKeyboard() == englishKeyboard) {
			handleShiftTap();
			keyboardView.setShifted(shiftLocked || !keyboardView.isShifted());
		}
	}

	// A second tap within 800 ms toggles the shift lock
	private void handleShiftTap() {
		long now = System.currentTimeMillis();
		// lastShiftTapTime is 0 after a pair, so the next tap always starts a new pair.
		if (lastShiftTapTime + 800 > now) {
			shiftLocked = !shiftLocked;
			lastShiftTapTime = 0;
		} else {
			lastShiftTapTime = now;
		}
	}

	public void setSuggestionsVisible(boolean visible) {
		// The settings button and the dividers share the strip: the dividers show with
		// suggestions, the button without.
		if (visible) {
			settingsButton.setVisibility(View.GONE);
			dividerText1.setVisibility(View.VISIBLE);
			dividerText2.setVisibility(View.VISIBLE);
		} else {
			dividerText1.setVisibility(View.INVISIBLE);
			dividerText2.setVisibility(View.INVISIBLE);
			settingsButton.setVisibility(View.VISIBLE);
		}
	}

	private String getWordBeforeCursor() {
		InputConnection ic = getCurrentInputConnection();
		if (ic == null) return null;
		// Reads up to 100 characters and returns the text from the last separator found, that
		// separator included, to the end. For example, "ab cd" returns " cd". Without a separator
		// the whole text is returned, and the final character is never checked.
		int maxLength = 100;
		CharSequence charSequence = ic.getTextBeforeCursor(maxLength, 0);

		// If there is no text before the cursor, return null.
		if (charSequence == null || charSequence.length() == 0) return null;

		// Find the last word separator
		int lastSpace = 0;
		for (int i = 0; i < charSequence.length() - 1; i++) {
			if (isWordSeparator(charSequence.charAt(i))) {
				lastSpace = i;
			}
		}
		return charSequence.toString().substring(lastSpace, charSequence.length());
	}

	public void updateShiftState(EditorInfo attr) {
		if (attr == null || englishKeyboard == null) {
			return;
		}
		Keyboard currentKeyboard = keyboardView.getKeyboard();
		if (englishKeyboard == currentKeyboard) {
			int caps = 0;
			InputConnection ic = getCurrentInputConnection();
			if (ic != null) {
				// getCursorCapsMode is nonzero where the editor wants a capital, such as at the
				// start of a sentence; the lock overrides it, and other layouts are left
				// untouched.
				caps = ic.getCursorCapsMode(attr.inputType);
			}
			keyboardView.setShifted(shiftLocked || caps != 0);
		}
	}

	public void fetchSuggestions(String suggestion) {
		// The previous search is cancelled first so stale results never land. A null, empty or
		// single-space key clears the buttons directly; otherwise a search starts only when
		// suggestions are enabled, so in password fields the buttons are left as they were.
		if (suggestionTask != null) {
			suggestionTask.cancel(true);
		}
		if (suggestion == null || suggestion.equals(" ") || suggestion.length() <= 0) {
			updateSuggestions(null);
		} else if (suggestionsEnabled) {
			suggestionTask = new SuggestionTask(keyboardService).execute(new String[]{suggestion});
		}
	}

	public ArrayList<String> searchSuggestions(String searchKey, List<WordEntry> words) {
		// Matches a case-insensitive prefix, sorts by descending frequency through the negated key
		// and keeps at most three words. Returns null when the list is absent, which
		// updateSuggestions treats as no matches.
		ArrayList<String> wordList = null;

		if (words == null) {
			return null;
		}
		wordList = new ArrayList<String>();
		int maxCount = 3;
		if (Build.VERSION.SDK_INT > 23) {
			List<WordEntry> temp = Stream.of(words)
					.filter(entry -> entry.word().toLowerCase().startsWith(searchKey.toLowerCase()))
					.sortBy(entry -> -entry.frequency())
					.limit(maxCount)
					.toList();
			for (int i = 0; i < temp.size(); i++) {
				wordList.add(temp.get(i).word());
			}
		} else {
			List<WordEntry> temp = Stream.of(words)
					.filter(entry -> entry.word().toLowerCase().startsWith(searchKey.toLowerCase()))
					.sortBy(entry -> -entry.frequency())
					.limit(maxCount)
					.toList();
			for (int i = 0; i < temp.size(); i++) {
				wordList.add(temp.get(i).word());
			}
		}


		return wordList;
	}

	// Suggestions display
	private void updateSuggestions(ArrayList<String> words) {

		// With no matches, the first button falls back to the typed word so it can still be
		// committed; an empty or single-space word hides the dividers and shows settings. Buttons
		// two and three are cleared and disabled when fewer results exist, so two results fill
		// buttons one and two and leave three blank.
		int wordCount = 0;
		if (words != null) wordCount = words.size();
		String word = (wordCount > 0) ? words.get(0) : composingText.toString();
		if (word.equals(" ") || word.length() <= 0) {
			suggestionButton1.setText(word);
			setSuggestionsVisible(false);
		} else {
			suggestionButton1.setText(word);
			suggestionButton1.setEnabled(true);
			setSuggestionsVisible(true);
		}

		if (wordCount > 1) {
			suggestionButton2.setText(words.get(1));
			suggestionButton2.setEnabled(true);
		} else {
			suggestionButton2.setText("");
			suggestionButton2.setEnabled(false);
		}

		if (wordCount > 2) {
			suggestionButton3.setText(words.get(2));
			suggestionButton3.setEnabled(true);
		} else {
			suggestionButton3.setText("");
			suggestionButton3.setEnabled(false);
		}

	}

}
