/*
 * Item for a file shown with a title, subtitle and extra text; its name is the title, or the file
 * name when the title is empty, and its type code is 3.
 */
package app.share.item;

import android.text.TextUtils;

public class TextItem extends ShareItem {
    public String title ;
    public String subtitle;
    public String extra;
    public TextItem(String path, String title, String subtitle, String extra) {
        super(path);
        this.title = title;
        this.subtitle = subtitle;
        this.extra = extra;
    }

    @Override
    public String getName() {
        if(TextUtils.isEmpty(title)){
            return fileName;
        }
        return title;
    }

    @Override
    public int getType() {
        return 3;
    }
}
