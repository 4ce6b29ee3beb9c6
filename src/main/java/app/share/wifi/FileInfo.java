/*
 * Describes one shared file as it is exchanged in JSON between sender and receiver. fastjson maps
 * the annotated fields to keys, while thumbnail and localPath are never serialized. Equality and
 * hashing go by uuid alone, ignoring case.
 */
package app.share.wifi;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

public class FileInfo {
    @JSONField(name = "filePath")
    public String filePath;

    @JSONField(name = "uuid")
    public String uuid = null;

    @JSONField(name = "fileSize")
    public double fileSize;

    @JSONField(name = "fileName")
    public String fileName;

    @JSONField(name = "fileType")
    public int fileType;

    /**
     * The bitmap travels as thumbString, Base64 text that the receiver decodes back into a bitmap.
     */
    @JSONField(serialize = false)
    public Bitmap thumbnail;

    @JSONField(name = "thumString")
    public String thumbString;

    @JSONField(serialize = false)
    public String localPath;

    public String getUuid() {
        return uuid;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FileInfo) {
            FileInfo info = (FileInfo) obj;
            // An argument with a null or empty uuid is never equal, not even to itself.
            if (!TextUtils.isEmpty(info.getUuid())) {
                return info.getUuid().equalsIgnoreCase(getUuid());

            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Lower-casing keeps the hash consistent with the case-insensitive equals, so "ABC" and
        // "abc" hash alike.
        return uuid == null ? 0 : uuid.toLowerCase().hashCode();
    }
}
