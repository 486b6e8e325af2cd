/*
 * Shows an alert dialog with the page url as its message and a text field for the report. Send
 * passes the typed text to FeedbackEmail, with the url and then the title as tags. Cancel only
 * closes the dialog.
 */
package dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.res.StringIds;

import feedback.FeedbackEmail;

import java.util.ArrayList;

/**
 * Reports a page: the user describes the problem, and the text goes out by feedback e-mail with
 * the page's url and title as tags.
 */
public class FeedbackDialog {

    private final Context context;

    public FeedbackDialog(Context context) {
        this.context = context;
    }

    public void show(final String url, final String title) {
        // Declared final so the click listener can read its text when Send is pressed.
        final EditText input = new EditText(context);
        input.setHint(StringIds.feedbackHint);
        new AlertDialog.Builder(context)
                .setTitle(StringIds.feedbackReportTitle)
                .setMessage(url)
                .setView(input)
                .setPositiveButton(StringIds.feedbackSend, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sending needs an Activity; with any other context the click only closes
                        // the dialog and nothing is sent.
                        if (context instanceof Activity) {
                            ArrayList<String> tags = new ArrayList<>();
                            tags.add(url);
                            tags.add(title);
                            FeedbackEmail.INSTANCE.sendFeedbackEmail((Activity) context,
                                    input.getText().toString(), tags);
                        }
                    }
                })
                .setNegativeButton(StringIds.cancel, null)
                .show();
    }
}
