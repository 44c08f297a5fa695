// Stand-in for the voice input trigger, which no registry serves here: it starts the installed
// speech recognizer through RecognizerIntent.
package com.google.android.voiceime;

import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.speech.RecognizerIntent;

public class VoiceRecognitionTrigger {
    private final InputMethodService service;

    public VoiceRecognitionTrigger(InputMethodService service) {
        this.service = service;
    }

    // Whether a speech recognizer is installed.
    public boolean isInstalled() {
        return !service.getPackageManager().queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty();
    }

    // Starts recognition in the given language.
    public void startVoiceRecognition(String language) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // No recognized text ever reaches the service here, whereas the real trigger commits it
        // when input restarts.
        service.startActivity(intent);
    }

    // The start-of-input hook: the stand-in has no result pending to hand in.
    public void onStartInputView() {
    }
}
