/*
 * Wraps one Android TextToSpeech engine behind a lazily created shared instance. Language, pitch
 * and rate are set asynchronously once the engine reports successful initialization. speak sends
 * text to the engine, replacing anything still queued.
 */
package app.course.db;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

public class SpeechUtils {
    private TextToSpeech tts;
    private static final String TAG = "SpeechUtils";
    private Context context;
    private static SpeechUtils instance;

    public SpeechUtils(Context context) {
        this.context = context;


        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                Log.d(TAG, status + "====0=====");
                // Settings apply only on success; speech requested before initialization finishes
                // uses the engine defaults.
                if (status == TextToSpeech.SUCCESS) {
                    tts.setLanguage(Locale.CHINA);
                    tts.setPitch(1.4f);//音调
                    tts.setSpeechRate(1.0f);//语速
                }

            }
        });
    }

    public static SpeechUtils getInstance(Context context) {
        // Only the first context passed is kept; later calls return the existing instance and
        // ignore their context.
        if (instance == null) {
            // 加锁，防止多线程同时访问
            synchronized (SpeechUtils.class) {
                // 再次检查实例是否已经被创建
                if (instance == null) {
                    instance = new SpeechUtils(context);
                }
            }
        }
        return instance;

    }

    public void speak(String text) {
        Log.d(TAG, text);
        Log.d(TAG, tts.toString());
        if (tts != null) {
            // QUEUE_FLUSH drops any utterance still playing or queued before speaking the new
            // text.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }
}
