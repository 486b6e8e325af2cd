/*
 * Adds a mutable selection flag to StatusRecord and exposes the inherited absolute path for image
 * loading. New items start unselected.
 */
package unnamed;

import java.io.File;

/**
 * A status in the grid: the record, and whether it is selected for a bulk save.
 */
public class StatusItem extends StatusRecord {
    private boolean selected;

    public StatusItem(File file) {
        super(file);
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
