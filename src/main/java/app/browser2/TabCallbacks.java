/*
 * Receives tab list events: a tab selected, closed or moved by position, and general changes.
 */
package app.browser2;

public interface TabCallbacks {

    void onTabSelected(int position);

    void onTabClosed(int position);

    void onTabsChanged();

    void onTabMoved(int position);
}
