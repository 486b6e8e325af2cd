/*
 * Declares one argument-free callback, so an implementer learns only that the screen opened.
 */
package app.drawer;

/**
 * Told by the drawer's record list (FileSelectAdapter) when a row opened the files screen.
 */
public interface RecordActionListener {
    void onFilesOpened();
}
