package com.caltelin.tabgame.system;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.dorvario.core.callbacks.Callback;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the text of a task aloud. The text is spoken sentence by sentence, so that pause() and
 * speak() continue with the sentence that was interrupted.
 */
public class TTS {

    private static final String LOG_TAG = TTS.class.getSimpleName();
    public static final int REQUEST_CODE_CHECK_TTS = 4711;

    private final Context context;
    private TextToSpeech textToSpeech;
    private boolean initialized = false;

    private String speechText = "";
    private final List<String> sentences = new ArrayList<>();
    private volatile int currentSentence = 0;

    public TTS(Context context) {
        this.context = context;
    }

    /**
     * Starts the speech engine; onReady is called once it is ready.
     *
     * @return false if there is no speech engine on the device
     */
    public boolean startUp(final Callback onReady) {
        if (textToSpeech != null && initialized) {
            if (onReady != null) {
                onReady.call();
            }
            return true;
        }
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        initialized = false;
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    initialized = true;
                    if (onReady != null) {
                        onReady.call();
                    }
                } else {
                    Log.w(LOG_TAG, "speech engine could not be initialized: " + status);
                }
            }
        });
        if (textToSpeech.getEngines() == null || textToSpeech.getEngines().isEmpty()) {
            textToSpeech.shutdown();
            textToSpeech = null;
            return false;
        }
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                try {
                    int done = Integer.parseInt(utteranceId);
                    currentSentence = done + 1 >= sentences.size() ? 0 : done + 1;
                } catch (NumberFormatException e) {
                    Log.w(LOG_TAG, "unknown utterance " + utteranceId);
                }
            }

            @Override
            public void onError(String utteranceId) {
                Log.w(LOG_TAG, "error speaking utterance " + utteranceId);
            }
        });
        return true;
    }

    /**
     * Asks the system whether speech data is installed; the answer arrives in onActivityResult.
     */
    public void checkIfTtsEngineIsInstalled(Activity activity) {
        try {
            activity.startActivityForResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), REQUEST_CODE_CHECK_TTS);
        } catch (ActivityNotFoundException e) {
            Log.w(LOG_TAG, "no speech engine installed", e);
        }
    }

    /**
     * Handles the answer of checkIfTtsEngineIsInstalled; without speech data the installation is offered.
     *
     * @return true if the speech engine is ready to be started
     */
    public boolean onCheckIfTtsEngineIsInstalled(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_CHECK_TTS) {
            return false;
        }
        if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            return true;
        }
        try {
            activity.startActivity(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
        } catch (ActivityNotFoundException e) {
            Log.w(LOG_TAG, "speech data cannot be installed", e);
        }
        return false;
    }

    /**
     * @return true if the language is available
     */
    public boolean setLanguage(Locale locale) {
        if (textToSpeech == null || locale == null) {
            return false;
        }
        return textToSpeech.setLanguage(locale) >= TextToSpeech.LANG_AVAILABLE;
    }

    /**
     * Takes the text to speak; a new text stops the current speech and starts from the beginning.
     */
    public void checkIfSpeechHasChanged(String text) {
        String newText = text != null ? text : "";
        if (newText.equals(speechText)) {
            return;
        }
        stop();
        speechText = newText;
        sentences.clear();
        BreakIterator iterator = BreakIterator.getSentenceInstance(Locale.getDefault());
        iterator.setText(newText);
        int start = iterator.first();
        for (int end = iterator.next(); end != BreakIterator.DONE; start = end, end = iterator.next()) {
            String sentence = newText.substring(start, end).trim();
            if (!sentence.isEmpty()) {
                sentences.add(sentence);
            }
        }
    }

    public boolean isSpeaking() {
        return textToSpeech != null && textToSpeech.isSpeaking();
    }

    /**
     * Speaks the text from the current sentence on.
     */
    public void speak() {
        if (textToSpeech == null || !initialized || sentences.isEmpty()) {
            return;
        }
        if (currentSentence >= sentences.size()) {
            currentSentence = 0;
        }
        for (int i = currentSentence; i < sentences.size(); i++) {
            int queueMode = i == currentSentence ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD;
            textToSpeech.speak(sentences.get(i), queueMode, null, String.valueOf(i));
        }
    }

    /** Stops speaking; speak() continues with the interrupted sentence. */
    public void pause() {
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
    }

    /** Stops speaking; speak() starts from the beginning. */
    public void stop() {
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
        currentSentence = 0;
    }

    public void shutdown() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        initialized = false;
    }
}
