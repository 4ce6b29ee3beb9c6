/*
 * Presents a range of a TaskItem list as one item, taking its source from the first element, so
 * the list must not be empty.
 */
package app.share.item;

import java.util.List;

public class TaskItemSlice extends TaskItem{
    private List<TaskItem> items;
    private int start = 0;
    private int end   = 0   ;
    public TaskItemSlice(List<TaskItem> items,int start,int end) {
        super(items.get(0).source);
        this.items = items;
        this.start = start;
        this.end   = end  ;
    }

    /**
     * Adds start to the index and treats end as inclusive: with start 1 and end 3, index 2 maps to
     * item 3 and index 3 returns null.
     */
    public TaskItem getItem(int index){
        if(items != null && !items.isEmpty()){
            index += start;
            if(index >= items.size() || index > end){
                return null;
            }
            return items.get(index);
        }
        return null;
    }
}
