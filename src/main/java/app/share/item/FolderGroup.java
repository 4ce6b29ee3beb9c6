package app.share.item;

import java.io.File;

/**
 * Pictures of one folder; the label is the folder's name.
 */
public class FolderGroup extends ToggleOption {
    public void setPath(String path) {
        setLabel(path == null ? null : new File(path).getName());
    }
}
