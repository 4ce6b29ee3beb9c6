/*
 * Opens the file_recode.db SQLite database and creates its single recode table on first use. A
 * lazily built, synchronized singleton supplies the helper that RecodeDao uses for reads and
 * writes. The table holds an id, a millisecond update time, the file path, name and type, a
 * recode_type flag, and seven TEXT columns, index0 to index6.
 */
package app.recode;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solnevik.share.base.AppContext;

public class RecodeDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases instead of
     * onCreate, and onUpgrade leaves the schema as it is.
     */
    private static final int VERSION = 1;
    private static final String TABLE_NAME = "recode";
    private static final String DB_NAME = "file_recode.db";

    private static final String TABLE_ID = "_id";
    private static final String TABLE_UPDATE_TIME = "update_time";

    private static final String TABLE_FILE_PATH = "file_path";
    private static final String TABLE_FILE_NAME = "file_name";

    private static final String TABLE_FILE_TYPE = "file_type";
    private static final String TABLE_RECODE_TYPE = "recode_type";

    private static final String TABLE_INDEX0 = "index0";

    private static final String TABLE_INDEX1 = "index1";
    private static final String TABLE_INDEX2 = "index2";
    private static final String TABLE_INDEX3 = "index3";
    private static final String TABLE_INDEX4 = "index4";
    private static final String TABLE_INDEX5 = "index5";

    private static final String TABLE_INDEX6 = "index6";

    private static RecodeDbHelper instance;


    public RecodeDbHelper() {
        super(AppContext.getContext(), DB_NAME, null, VERSION);
    }

    public synchronized static RecodeDbHelper getInstance() {
        if (instance == null) {
            instance = new RecodeDbHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when the database file does not exist yet. Declaring _id as INTEGER PRIMARY
        // KEY makes it SQLite's row id, so inserts that omit it get one assigned.
        sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_NAME + "(" + TABLE_ID + " INTEGER PRIMARY KEY," +
                TABLE_UPDATE_TIME + " INTEGER," +
                TABLE_FILE_PATH + " TEXT," +
                TABLE_FILE_NAME + " TEXT," +
                TABLE_FILE_TYPE + " INTEGER," +
                TABLE_RECODE_TYPE + " INTEGER," +
                TABLE_INDEX0 + " TEXT," +
                TABLE_INDEX1 + " TEXT," +
                TABLE_INDEX2 + " TEXT," +
                TABLE_INDEX3 + " TEXT," +
                TABLE_INDEX4 + " TEXT," +
                TABLE_INDEX5 + " TEXT," +
                TABLE_INDEX6 + " TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }


}
