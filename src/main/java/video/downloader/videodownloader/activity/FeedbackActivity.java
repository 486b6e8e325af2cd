/*
 * Waits for the send button, reads the typed text and ignores it if blank; otherwise it mails the
 * text with a tag naming the source screen, reports RESULT_OK and closes the screen.
 */
package video.downloader.videodownloader.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import feedback.FeedbackEmail;

import java.util.ArrayList;

/**
 * Takes the user's feedback text and sends it by e-mail (FeedbackEmail), with the screen it was
 * opened from ("source" extra) as a tag. Sending returns RESULT_OK to the caller, which started it
 * for FeedbackIntentSender.feedbackRequestCode.
 */
public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StringIds.feedbackTitle);
        setContentView(LayoutIds.activityFeedback);
        final EditText text = findViewById(ViewIds.feedbackText);
        findViewById(ViewIds.feedbackSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = text.getText().toString().trim();
                // Text that is empty after trimming, for instance only spaces, sends nothing and
                // leaves the screen open.
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                ArrayList<String> tags = new ArrayList<>();
                // A missing extra reads as 0, so the tag becomes "source 0"; with a source of 3 it
                // reads "source 3".
                tags.add("source " + getIntent().getIntExtra("source", 0));
                FeedbackEmail.INSTANCE.sendFeedbackEmail(FeedbackActivity.this, content, tags);
                // The result is set before finish so that it reaches the caller.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
