/*
 * A value object: the page number is fixed once built and is read directly from the public field.
 */
package tabs;

/**
 * Asks the files screen to show page {@code tab} (1 downloading, 2 completed).
 */
public class TabSwitchEvent {
    public final int tab;

    public TabSwitchEvent(int tab) {
        this.tab = tab;
    }
}
