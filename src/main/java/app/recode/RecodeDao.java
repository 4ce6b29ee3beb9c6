/*
 * Writes and reads file records in the recode table that RecodeDbHelper owns. Sent and received
 * entries share one table and differ only in recode_type, 0 or 1. Each insert stamps update_time
 * with the current time in milliseconds, and queryByType reads one kind back, newest first.
 */
package app.recode;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class RecodeDao {
    private static RecodeDao instance;

    private RecodeDao() {
    }

    /**
     * Lazily creates the single instance; synchronization stops concurrent first calls from
     * building two.
     */
    public synchronized static RecodeDao getInstance() {
        if (instance == null) {
            instance = new RecodeDao();
        }
        return instance;
    }

    /**
     * 插入 recode_type 为 0 的文件记录
     */
    public void insertSent(String fileName, String filePath, int fileType) {
        long currentTimeMillis = System.currentTimeMillis();
        // The database comes from the shared helper, which keeps the opened connection after the
        // first call.
        SQLiteDatabase writableDatabase = RecodeDbHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("file_name", fileName);
        values.put("update_time", currentTimeMillis);
        values.put("file_path", filePath);
        values.put("file_type", fileType);
        values.put("recode_type", 0);
        writableDatabase.insert("recode", null, values);
    }

    /**
     * 按 recode_type 查询记录，按更新时间倒序
     */
    public Cursor queryByType(int recodeType) {
        // The caller owns the returned Cursor and must close it; a type with no rows gives an
        // empty cursor, not null.
        SQLiteDatabase db = RecodeDbHelper.getInstance().getReadableDatabase();
        return db.rawQuery("select * from recode where recode_type=" + recodeType + " order by " + "update_time desc", null);
    }

    /**
     * 插入 recode_type 为 1 的文件记录
     */
    public void insertReceived(String fileName, String filePath, int fileType) {
        long currentTimeMillis = System.currentTimeMillis();
        SQLiteDatabase writableDatabase = RecodeDbHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("file_name", fileName);
        values.put("update_time", currentTimeMillis);
        values.put("file_path", filePath);
        values.put("file_type", fileType);
        values.put("recode_type", 1);
        writableDatabase.insert("recode", null, values);
    }


}
