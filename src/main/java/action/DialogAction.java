/*
 * Pairs each start-up dialog with two string resource ids, its message and its confirm button
 * text, which callers read through the two getters. Both ids are fixed per constant when the enum
 * loads, and CONTINUE_PLAY and CONTINUE_BROWSE share the same confirm text.
 */
package action;

import app.res.StringIds;

/**
 * The start-up dialogs DialogManager shows: each with its message and the text of its confirm
 * button.
 */
public enum DialogAction {
    RESUME_DOWNLOAD(StringIds.dialogResumeDownload, StringIds.dialogResume),
    START_PLAY(StringIds.dialogStartPlay, StringIds.dialogPlay),
    CONTINUE_PLAY(StringIds.dialogContinuePlay, StringIds.dialogContinue),
    CONTINUE_BROWSE(StringIds.dialogContinueBrowse, StringIds.dialogContinue);

    private final int messageRes;
    private final int confirmRes;

    DialogAction(int messageRes, int confirmRes) {
        this.messageRes = messageRes;
        this.confirmRes = confirmRes;
    }

    public int getMessageRes() {
        return messageRes;
    }

    public int getConfirmRes() {
        return confirmRes;
    }
}
