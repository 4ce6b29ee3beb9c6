/*
 * Share item with an extra checked2 flag set at construction and an enabled flag that changes how
 * equality is decided.
 */
package app.share.item;

import android.text.TextUtils;

public class CheckableItem extends ShareItem {
    public boolean checked2 = false;
    public boolean enabled = true;
    public CheckableItem setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public CheckableItem(String path,boolean checked) {
        super(path);
        checked2 = checked;
    }

    /**
     * While enabled, equal to any ShareItem with the same path, such as two items for one file,
     * and never equal with an empty path; when disabled it uses ShareItem's uuid comparison.
     */
    @Override
    public boolean equals(Object obj) {
        if(!enabled){
            return super.equals(obj);
        }
        if(TextUtils.isEmpty(path)){
            return false;
        }else if(obj instanceof ShareItem){
            ShareItem toCheck = (ShareItem) obj;
            return path.equals(toCheck.path);
        }
        return super.equals(obj);
    }
}
