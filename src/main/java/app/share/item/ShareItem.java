/*
 * Base item for shared content, built from a path whose modification time, size and name are read
 * once at construction. Each instance gets a random uuid and equality compares uuids, so two items
 * for the same path differ unless a subclass overrides equals.
 */
package app.share.item;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.solnevik.share.util.FileSizeUtil;

import java.io.File;
import java.util.UUID;

public class ShareItem {
    public String uuid = UUID.randomUUID().toString();
    public long timestamp;
    public boolean isFile;
    public long lastModified;
    public String path;
    public double size      ;
    public String fileName  ;
    public double cachedSize;          //文件夹大小缓存
    public boolean checked;
    public Bitmap getThumbnail(){
        return null;
    }

    public int getType() {
        return 0;
    }

    public String getName(){
        return fileName;
    }

    /**
     * A positive cached value is returned at once; otherwise a regular file yields the size read
     * at construction and a directory asks FileSizeUtil with unit argument 1. A result of 0 or
     * less is not kept as a cache, so an empty file is re-checked on each call.
     */
    public double getSize(){
        if(cachedSize > 0){
            return cachedSize;
        }
        File item = new File(path);
        if(item.isFile()){
            return cachedSize = size;
        }else{
            cachedSize = FileSizeUtil.getSizeInUnit(path, 1);
            return cachedSize;
        }
    }

    /**
     * size stays -1 for anything that is not a regular file, such as a directory or a missing
     * path.
     */
    public ShareItem(String itemPath){
        path = itemPath;
        final File item = new File(path);
        lastModified = item.lastModified();
        size = -1;
        if(item.isFile()){
            isFile = true;
            size = item.length();
        }else{
            isFile = false;
        }
        fileName = item.getName();
    }

    /**
     * Leaves path null and the file fields at their default values.
     */
    public ShareItem(){

    }

    @Override
    public boolean equals(Object obj) {
        if(TextUtils.isEmpty(uuid)){
            return false;
        }else if(obj instanceof ShareItem){
            ShareItem toCheck = (ShareItem) obj;
            return uuid.equals(toCheck.uuid);
        }
        return super.equals(obj);
    }
}
