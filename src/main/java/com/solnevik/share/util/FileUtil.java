/*
 * Places received files under a storage root, sorted into subfolders by a numeric type code, and
 * opens, installs or converts them. getStoragePath picks the root, getFolderPath adds the
 * subfolder for the type, and createFile builds a File there. For backup photos createFile keeps
 * the relative path and checks it with isInsideFolder; otherwise it uses a random UUID name.
 * openFile sends a view intent that depends on the type and passes type 1 to installApk. The other
 * methods format sizes, convert bitmaps to and from Base64 PNG, and make thumbnails.
 */
package com.solnevik.share.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.UUID;

public class FileUtil {
    /**
     * Shows up to two decimals with no trailing zeros, so 1.50 prints as "1.5"; used by
     * formatFileSize.
     */
    public static final DecimalFormat sizeFormat = new DecimalFormat("####.##");
    private static DecimalFormat sizeFormat2 = new DecimalFormat("####.#");

    public static String getStoragePath() {
        // When external storage isn't mounted, a fixed fallback path is used.
        boolean mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        String rootPath;
        if (mounted) {
            rootPath = Environment.getExternalStorageDirectory() + "/webshare/";
        } else {
            rootPath = "/mnt/download/kuaichuan/";
        }
        return rootPath;
    }

    public static String getFileName(String filePath) {
        if (filePath != null && !filePath.equals("")) {
            // Keeps the text after the last '/'. With no slash, lastIndexOf gives -1 and the whole
            // string is returned; a path ending in '/' gives "".
            int start = filePath.lastIndexOf("/");
            return filePath.substring(start + 1);
        } else {
            return "";
        }
    }

    /**
     * Type codes: 1 apk, 2 jpg, 3 mp3, 4 mp4, and any other value "other"; when isroot is true the
     * type is ignored. Every result ends in '/', so a name can be appended directly.
     */
    public static String getFolderPath(int type, boolean isroot) {
        String rootPath = getStoragePath();
        if (isroot) {
            return rootPath;
        } else {
            switch (type) {
                case 2:
                    return rootPath + "jpg/";
                case 1:
                    return rootPath + "apk/";
                case 3:
                    return rootPath + "mp3/";
                case 4:
                    return rootPath + "mp4/";
                default:
                    return rootPath + "other/";
            }
        }
    }

    public static File createFile(String filePath, int type, boolean isBackupPhoto) {
        String fileName = getFileName(filePath);
        String rootPath = getFolderPath(type, false);
        File folder = new File(rootPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Backup photos keep the sender's relative path under the type folder, so "DCIM/a.jpg"
        // becomes <root>jpg/DCIM/a.jpg and nested folders are rebuilt.
        if (isBackupPhoto) {

            String abFilePath = folder.getAbsoluteFile() + "/" + filePath;
            File file = new File(abFilePath);
            // A path that resolves outside the folder, for example through "..", falls back to the
            // bare file name; if even that resolves outside, a random UUID name is used.
            if (!isInsideFolder(folder, file)) {
                file = new File(folder, fileName);
                if (!isInsideFolder(folder, file)) {
                    file = new File(folder, UUID.randomUUID().toString());
                }
            }
            // Creates the nested directories the relative path needs; the file itself is not
            // created here.
            file.getParentFile().mkdirs();
            return file;
        } else {
            String randomName;
            // The extension is everything after the first dot, so "song.live.mp3" becomes
            // "<uuid>.live.mp3"; the file is only named, not created.
            if (fileName.contains(".")) {
                randomName = UUID.randomUUID().toString() + "." + fileName.substring(fileName.indexOf(".") + 1);
            } else {
                randomName = UUID.randomUUID().toString();
            }
            return new File(rootPath, randomName);
        }
    }


    private static boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath();
            String path = file.getCanonicalPath();
            // Canonical paths resolve ".." and links before the prefix test. The added separator
            // stops a sibling such as ".../jpg2" from matching ".../jpg". If the path can't be
            // resolved, the file is treated as outside.
            return path.startsWith(folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A negative count gives "0B", and under 1024 bytes the exact count is shown. Below 1 MB it
     * shows KB with up to two decimals, so 1536 gives "1.5KB". Below 1 GB it shows MB, and above
     * that GB.
     */
    public static String formatFileSize(long bytes) {
        if (bytes < 0) {
            return "0B";
        } else {
            long kilobytes = bytes / 1024;
            if (kilobytes / 1 < 1) {
                return "" + bytes + "B";
            } else if (kilobytes / 1024 < 1) {
                return sizeFormat.format((float) bytes / 1024) + "KB";
            } else if (kilobytes / (1024 * 1024) < 1) {
                // MB and GB are cut, not rounded, to two decimals by integer division before
                // dividing by 100f; for example 1,599,999 bytes gives 152 and then "1.52MB".
                return sizeFormat.format(bytes * 100 / (1024 * 1024) / 100f) + "MB";
            } else {
                return sizeFormat.format(bytes * 100 / (1024 * 1024 * 1024) / 100f) + "GB";
            }
        }
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 70 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 70, baos);

                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // data afterwards, and the second close in finally does no harm.
                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT inserts line breaks, and base64ToBitmap decodes with the same
                // flag, which accepts them.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static Bitmap base64ToBitmap(String base64Code) {
        byte[] bytes = Base64.decode(base64Code, Base64.DEFAULT);
        // BitmapFactory returns null when the bytes aren't an image, while badly formed Base64
        // throws IllegalArgumentException from Base64.decode.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {

        if (drawable == null) {
            return null;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // The drawable needs a positive intrinsic width and height, because createBitmap rejects a
        // size of zero or less. ARGB_4444 uses half the memory of ARGB_8888, with less color
        // depth.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static void openFile(Context context, String path, int type) {
        // The analytics event is reported before any checks, so it is counted even when the path
        // doesn't exist.
        if (type == 1) {
            Analytics.report("communication.install.CK", null);
        } else {
            Analytics.report("communication.open.CK", null);
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // Directories aren't opened; a toast only shows their absolute path.
            Toast.makeText(context, "path:" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            return;
        }
        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The type codes match getFolderPath: 2 image, 3 audio, 4 video, 1 apk, and any other code
        // sends the URI with no MIME type.
        switch (type) {
            case 2:
                intent.setDataAndType(uri, "image/*");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // Unlike installApk, this doesn't set FLAG_ACTIVITY_NEW_TASK, so context needs to
                // be an Activity for startActivity to succeed.
                context.startActivity(intent);
                break;
            case 3:
                intent.setDataAndType(uri, "audio/*");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                context.startActivity(intent);
                break;
            case 4:
                intent.setDataAndType(uri, "video/*");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                context.startActivity(intent);
                break;
            case 1:
                // installApk builds its own intent, with the package-archive MIME type.
                FileUtil.installApk(context, path);
                break;
            default:
                intent.setData(uri);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                context.startActivity(intent);
                break;
        }
    }

    public static void installApk(Context context, String apkPath) {

        if (context == null) {
            // A null context throws at once instead of returning silently.
            throw new RuntimeException("ApkUtils install apk method and parameter context  == null?");
        }

        final File file = new File(apkPath);
        if (!file.exists()) {
            return;
        }

        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this start the installer from any context, not only an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");

        context.startActivity(intent);
    }

    public static Bitmap decodeThumbnail(String filePath) {
        // isEmpty is true for both null and "".
        if (TextUtils.isEmpty(filePath))
            return null;

        Bitmap thumbnail = null;
        try {
            // Decodes the whole image at full size before scaling it down. Any exception, such as
            // a missing file, is swallowed and leads to a null return.
            FileInputStream input = new FileInputStream(new File(filePath));
            thumbnail = BitmapFactory.decodeStream(input);
            input.close();
        } catch (Exception e) {
        }
        if (thumbnail == null) {
            return null;
        }

        // extractThumbnail scales and center-crops the image to exactly 100 by 100 pixels.
        return ThumbnailUtils.extractThumbnail(thumbnail, 100, 100);
    }
}
