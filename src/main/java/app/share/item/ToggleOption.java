/*
 * Toggle state with a label and a sort order, where the label alone decides equality.
 */
package app.share.item;

import android.text.TextUtils;

public class ToggleOption extends ToggleState{
    public int sortOrder;
    public String label ;
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Equal to another ToggleOption whose label matches ignoring case, such as "Photos" and
     * "PHOTOS"; an empty label makes it unequal to everything, itself included.
     */
    @Override
    public boolean equals(Object obj) {
        if(TextUtils.isEmpty(label)){
            return false;
        }
        if(obj instanceof ToggleOption){
            return label.equalsIgnoreCase(((ToggleOption)obj).label);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
