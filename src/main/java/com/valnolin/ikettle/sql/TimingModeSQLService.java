/*
 * Persists timed kettle modes as rows of the SQLite table timingTable and converts them to and
 * from TimingModeBin objects. Writes pass through bin2ContentValues and reads through cursor2bin,
 * so those two methods must stay in step with each other and with the column list in getTable.
 * Every call opens a database from the single SQLiteHelp held in sqLite. delete, update and the
 * three select methods close that database again before returning.
 */
package com.valnolin.ikettle.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valnolin.ikettle.bin.TimingModeBin;

import java.util.ArrayList;
import java.util.List;

public class TimingModeSQLService {

    /**
     * Source of every readable or writable database handle used below; it is created once per
     * service in the constructor.
     */
    private SQLiteHelp sqLite;

    protected TimingModeSQLService(Context mContext) {
        sqLite = new SQLiteHelp(mContext);
    }

    /**
     * Returns the CREATE TABLE statement for timingTable. id is an autoincrement key, and flags
     * such as isUse, boilOpen and keepwarmOpen are stored as integers. Hour and minute share the
     * single integer column time.
     */
    protected static String getTable() {
        return "create table timingTable(id integer primary key autoincrement, modeNumber integer," +
                "weekValue integer,timingId integer,isUse integer ,time integer,name Text,modeLanguage Text,imagePath Text,message Text," +
                "temper integer,boilOpen integer,keepwarmOpen integer,keepwarmTemper integer," +
                "keepwarmTime integer,purifiTime integer,modeType integer) ";
    }

    /**
     * Adds a row built from every field except id, so SQLite assigns the next autoincrement key.
     * The returned value is that new row id, or -1 when SQLiteDatabase.insert reports a failure.
     */
    protected long insert(TimingModeBin homeBin) {
        SQLiteDatabase mSqLiteDatabase = sqLite.getWritableDatabase();
        long id = mSqLiteDatabase.insert("timingTable", null, bin2ContentValues(homeBin));
        return id;
    }

    /**
     * Removes the row whose primary key equals id; an id with no matching row deletes nothing.
     */
    protected void delete(int id) {
        SQLiteDatabase mSqLiteDatabase = sqLite.getWritableDatabase();
        mSqLiteDatabase.delete("timingTable", "id =? ", new String[]{id + ""});
        mSqLiteDatabase.close();
    }

    /**
     * Overwrites every mapped column of the row whose id matches bin.getId(), so the bin must
     * carry the key it was read with. A bin whose id has no row changes nothing.
     */
    public void update(TimingModeBin bin) {
        SQLiteDatabase mSqLiteDatabase = sqLite.getWritableDatabase();
        mSqLiteDatabase.beginTransaction();
        mSqLiteDatabase.update("timingTable", bin2ContentValues(bin), "id=?", new String[]{"" + bin.getId()});
        // Marking the transaction successful before endTransaction is what commits it; without
        // this call endTransaction rolls the update back.
        mSqLiteDatabase.setTransactionSuccessful();
        mSqLiteDatabase.endTransaction();
        mSqLiteDatabase.close();
    }

    /**
     * Reads every row of the table and converts each one through cursor2bin.
     */
    public List<TimingModeBin> selectAll() {
        SQLiteDatabase mSqLiteDatabase = null;
        Cursor mCursor = null;
        List<TimingModeBin> list = new ArrayList<TimingModeBin>();
        // If any step throws, the exception is dropped and the rows converted so far are returned,
        // so a caller may get an empty or shorter list instead of an error.
        try {
            mSqLiteDatabase = sqLite.getReadableDatabase();
            mCursor = mSqLiteDatabase.query("timingTable", null, null, null, null, null, null);
            while (mCursor.moveToNext()) {
                TimingModeBin bin = cursor2bin(mCursor);
                list.add(bin);
            }
        } catch (Exception e) {
        } finally {
            if (mSqLiteDatabase != null) mSqLiteDatabase.close();
            if (mCursor != null) mCursor.close();
        }
        return list;
    }

    /**
     * Builds the column map shared by insert and update. id is left out, so it is never written.
     * Booleans become 1 or 0, and the time of day is packed into minutes since midnight.
     */
    private ContentValues bin2ContentValues(TimingModeBin bin) {
        ContentValues mContentValues = new ContentValues();
        mContentValues.put("timingId", bin.getTimingId());
        mContentValues.put("isUse", bin.isUse() ? 1 : 0);
        mContentValues.put("name", bin.getName());
        mContentValues.put("modeLanguage", bin.getLanguage());
        mContentValues.put("message", bin.getMessage());
        mContentValues.put("imagePath", bin.getImagePath());
        mContentValues.put("modeNumber",bin.getModeNumber());
        mContentValues.put("modeType", bin.getModeType());
        mContentValues.put("temper", bin.getTemper());
        mContentValues.put("purifiTime", bin.getPurifiTime());
        mContentValues.put("keepwarmOpen", bin.isKeepwarm() ? 1 : 0);
        mContentValues.put("keepwarmTemper", bin.getKeepwarmTemper());
        mContentValues.put("keepwarmTime", bin.getKeepwarmTime());
        mContentValues.put("boilOpen", bin.isBoil() ? 1 : 0);
        mContentValues.put("weekValue", bin.getWeekValue());
        // Packs hour and minute into one number; for example, 7:30 becomes 7 * 60 + 30 = 450.
        mContentValues.put("time", bin.getHour() * 60 + bin.getMinute());
        return mContentValues;
    }

    /**
     * Rebuilds a bin from the cursor's current row by looking up columns by name. Each query here
     * passes null for the column list, which returns every column these lookups need.
     */
    private TimingModeBin cursor2bin(Cursor mCursor) {
        TimingModeBin bin = new TimingModeBin();
        bin.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
        bin.setName(mCursor.getString(mCursor.getColumnIndex("name")));
        bin.setMessage(mCursor.getString(mCursor.getColumnIndex("message")));
        bin.setImagePath(mCursor.getString(mCursor.getColumnIndex("imagePath")));
        bin.setLanguage(mCursor.getString(mCursor.getColumnIndex("modeLanguage")));
        bin.setModeNumber(mCursor.getInt(mCursor.getColumnIndex("modeNumber")));
        bin.setModeType(mCursor.getInt(mCursor.getColumnIndex("modeType")));
        bin.setTemper(mCursor.getInt(mCursor.getColumnIndex("temper")));
        // A flag reads as true only when the stored value is exactly 1, matching the 1 or 0
        // written by bin2ContentValues.
        bin.setKeepwarm(mCursor.getInt(mCursor.getColumnIndex("keepwarmOpen")) == 1);
        bin.setKeepwarmTemper(mCursor.getInt(mCursor.getColumnIndex("keepwarmTemper")));
        bin.setKeepwarmTime(mCursor.getInt(mCursor.getColumnIndex("keepwarmTime")));
        bin.setBoil(mCursor.getInt(mCursor.getColumnIndex("boilOpen")) == 1);
        bin.setPurifiTime(mCursor.getInt(mCursor.getColumnIndex("purifiTime")));
        bin.setTimingId(mCursor.getInt(mCursor.getColumnIndex("timingId")));
        bin.setUse(mCursor.getInt(mCursor.getColumnIndex("isUse")) == 1);
        bin.setWeekValue(mCursor.getInt(mCursor.getColumnIndex("weekValue")));
        // Unpacks the minute count: 450 gives hour 450 / 60 = 7 and minute 450 % 60 = 30.
        bin.setHour(mCursor.getInt(mCursor.getColumnIndex("time")) / 60);
        bin.setMinute(mCursor.getInt(mCursor.getColumnIndex("time")) % 60);

        return bin;
    }


    /**
     * Returns the bin whose primary key is id, or null when no row matches. At most one row can
     * match because id is the primary key.
     */
    public TimingModeBin selectById(int id){
        TimingModeBin bin = null;
        SQLiteDatabase mSqLiteDatabase = sqLite.getReadableDatabase();
        Cursor mCursor = mSqLiteDatabase.query("timingTable", null, "id=?", new String[]{id + ""}, null, null, null);
        if (mCursor.moveToNext()) {
            bin = cursor2bin(mCursor);
        }
        mSqLiteDatabase.close();
        mCursor.close();
        return bin;
    }

    /**
     * Returns every row whose modeType equals the argument, or an empty list when none match.
     */
    public List<TimingModeBin> selectByType(int modeType){
        List<TimingModeBin> list = new ArrayList<TimingModeBin>();
        SQLiteDatabase mSqLiteDatabase = sqLite.getReadableDatabase();
        Cursor mCursor = mSqLiteDatabase.query("timingTable", null, "modeType=?", new String[]{modeType + ""}, null, null, null);
        while (mCursor.moveToNext()) {
            TimingModeBin bin = cursor2bin(mCursor);
            list.add(bin);
        }
        mSqLiteDatabase.close();
        mCursor.close();
        return list;
    }

}
