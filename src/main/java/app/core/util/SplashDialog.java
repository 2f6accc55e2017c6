/*
 * A dialog the user cannot cancel. Its text rotates through a message array on a main-looper
 * handler, and its bar shows a fraction as progress. Callers drive it with setMessages,
 * setProgress and setProgressVisible, and the rotation stops once the dialog stops.
 */
package app.core.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilarel.minigame.R;

/**
 * The splash over the activity: the current message, cycling through the ones given, and a
 * progress bar from 0 to 1.
 */
public class SplashDialog extends Dialog {
    /**
     * Milliseconds between messages.
     */
    public static final long MESSAGE_INTERVAL = 500;

    public final TextView messageView;
    public final ProgressBar progressBar;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public String[] messages = new String[0];
    public int messageIndex = 0;

    public final Runnable nextMessage = new Runnable() {
        @Override
        public void run() {
            // Wraps at the end, so with three messages the index goes 0, 1, 2, 0. Reposting itself
            // keeps the cycle going until it is removed.
            messageIndex = (messageIndex + 1) % messages.length;
            messageView.setText(messages[messageIndex]);
            handler.postDelayed(this, MESSAGE_INTERVAL);
        }
    };

    public SplashDialog(Activity activity) {
        super(activity);
        // Must come before setContentView, because Android rejects window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(R.layout.dialog_splash);
        messageView = findViewById(R.id.splash_message);
        progressBar = findViewById(R.id.splash_progress);
    }

    public void setMessages(String[] messages) {
        // Removing the pending step first keeps a single chain running; otherwise each call would
        // add another chain and the messages would change faster.
        handler.removeCallbacks(nextMessage);
        this.messages = messages;
        messageIndex = 0;
        // The array needs at least one message.
        messageView.setText(messages[0]);
        if (messages.length > 1) {
            handler.postDelayed(nextMessage, MESSAGE_INTERVAL);
        }
    }

    public void setProgress(double progress) {
        // Scales the fraction to the bar's maximum. With a maximum of 100, 0.375 gives 37.5, which
        // rounds to 38.
        progressBar.setProgress((int) Math.round(progress * progressBar.getMax()));
    }

    public void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the self-reposting runnable once the dialog is no longer shown.
        handler.removeCallbacks(nextMessage);
    }
}
