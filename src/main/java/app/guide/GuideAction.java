/*
 * Abstract base whose members are all abstract. Every guide entry must therefore supply three
 * Context-taking texts, one icon resource id and two Context-taking callbacks.
 */
package app.guide;

import android.content.Context;

/**
 * One entry of the host's guide panel: its title, icon and button texts, what a tap on the button
 * does, and what happens when the panel shows it.
 */
public abstract class GuideAction {

    public abstract String getTitle(Context context);

    public abstract int getIconRes();

    public abstract String getButtonText(Context context);

    public abstract String getSecondaryButtonText(Context context);

    public abstract void onClick(Context context);

    public abstract void onShown(Context context);
}
