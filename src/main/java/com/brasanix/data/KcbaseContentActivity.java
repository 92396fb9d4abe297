/*
 * Keeps a local SQLite table of call records for an Activity and reads the system call log.
 * OpenDatabase must run first, because every Record method and OpenOrCreatTable works through the
 * database handle it sets. Inserts, updates and deletes fill and trim the table, RecordQueryAll
 * reads it back, and getCallLogCursor reads newer entries from the platform call log. Database
 * failures are caught and printed rather than passed to the caller.
 */
package com.brasanix.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

import com.brasanix.tools.KcDatabaseHelper;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcCallLogItem;

public class KcbaseContentActivity extends Activity {
    public final String TAG = "KcbaseContentActivity";
    /**
     * Set from the instance itself, so the helper created in OpenDatabase is bound to this
     * Activity's context.
     */
    public Context mContext = this;

	public static final String CALLNAME = "callname";
	public static final String CALLNUMBER = "callnumber";
	public static final String CALLTIMESTAMP = "calltimestamp";
	public static final String CALLTIMELLENGTH = "calltimelength";
	public static final String CALLTYPE = "calltype";
	public static final String PHONECALLHISTORY_DIRECTCALL= "directCall";
	public static final String PHONECALLHISTORY_LOCAL = "calllocal";
	public static final String CALLDISTINCTNUM = "calldistinctnum";
	
    protected static Uri SCONTENT_URI = null;
    protected static String SContactsiD = null;
    protected static String SCONTACT_ID = null;
    protected static String SNUMBER = null;
    protected static String SLookupname = null;
    protected static Uri ScontactUri = null;
    protected static String Sdisplayname = null;
    
    
    private KcDatabaseHelper mDatabaseHelper = null;
    private SQLiteDatabase mSQLiteDatabase = null;

    public static final String TABLE_NAME = "kccallrecord";
    /**
     * The "if not exists" clause lets OpenOrCreatTable run on every start without failing when the
     * table is already there.
     */
    public static final String CREAT_TABLE =
            "CREATE TABLE if not exists "
            + TABLE_NAME
            + " (ID INTEGER PRIMARY KEY autoincrement ,"
            + CALLNAME + " TEXT , "
            + CALLNUMBER + " TEXT , "
            + CALLTYPE+ " TEXT , "
            + CALLTIMESTAMP + " LONG , "
            + CALLTIMELLENGTH + " LONG , "
            + PHONECALLHISTORY_DIRECTCALL + " TEXT "
            + ");";
    
    
    /**
     * If building the helper or opening the database throws, mSQLiteDatabase stays null and every
     * later call on it fails.
     */
    public void OpenDatabase() {
        CustomLog.i(TAG, "OpenDatabase ok222");
        try{
        	mDatabaseHelper = new KcDatabaseHelper(mContext, CREAT_TABLE, TABLE_NAME);
        	mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
        	CustomLog.i(TAG, "OpenDatabase ok");
        }catch(Exception e){
        	CustomLog.i(TAG, "OpenDatabase fail");
        	e.printStackTrace();
        }
    }

    public void CloseDatabase() {
        try{
        	mSQLiteDatabase.close();
        	CustomLog.i(TAG, "CloseDatabase ok");
        }catch(Exception e){
        	CustomLog.i(TAG, "CloseDatabase fail");
        	e.printStackTrace();
        }
    }

    /**
     * Only SQLException is caught here, so a NullPointerException from calling this before
     * OpenDatabase reaches the caller.
     */
    public void OpenOrCreatTable(){
        try {
        	CustomLog.i(TAG, "creat msql=" + CREAT_TABLE);
			mSQLiteDatabase.execSQL(CREAT_TABLE);
		} catch (SQLException e) {
			CustomLog.e(TAG, "Creat exception");
			e.printStackTrace();
		}
    }
    
    /**
     * Rows come back newest first. The method returns null if the query throws, and the caller
     * must close any cursor it gets.
     */
    public Cursor RecordQueryAll(){
    	Cursor cur = null;
    	try{
        	String sqlAll = "SELECT * FROM "+TABLE_NAME+" ORDER BY "+CALLTIMESTAMP+" DESC";
        	cur = mSQLiteDatabase.rawQuery(sqlAll, null);
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        return cur;    
    } 
    
    /**
     * The number is bound as a parameter, and every row with that number is removed, not just one.
     */
    public void RecordDeleteNumber(String selectNumber){
    	String whereClause = "callnumber=?";
    	try{
    		mSQLiteDatabase.delete(TABLE_NAME, whereClause, new String[] { selectNumber });
    	}catch(Exception e){	
    		e.printStackTrace();
    	}
    }
    
    /**
     * After the drop, queries and writes fail until OpenOrCreatTable creates the table again.
     */
    public void RecordDelettTable(){
    	try{
    		String sql = "drop table "+TABLE_NAME;
    		mSQLiteDatabase.execSQL(sql);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    public void RecordUpdate(KcCallLogItem mRecord) {
		try {
			ContentValues cv = new ContentValues();
			cv.put(CALLNAME, mRecord.callName);
			cv.put(CALLNUMBER, mRecord.callNumber);
			cv.put(CALLTIMESTAMP, mRecord.calltimestamp);
			cv.put(CALLTIMELLENGTH, mRecord.calltimelength);
			cv.put(CALLTYPE, mRecord.ctype);
			cv.put(PHONECALLHISTORY_DIRECTCALL, mRecord.directCall);
		    
			// Rows are matched by timestamp alone, so a record with timestamp 12345 rewrites every
			// row whose calltimestamp is 12345.
			String whereClause = CALLTIMESTAMP + "="
					+ mRecord.calltimestamp;
			CustomLog.i(TAG, "update whereClause=" + whereClause);
			mSQLiteDatabase.update(TABLE_NAME, cv,whereClause, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    public void RecordInsert(KcCallLogItem mRecord) {
		try {
			ContentValues cv = new ContentValues();
			cv.put(CALLTIMESTAMP, mRecord.calltimestamp);
			cv.put(CALLNAME, mRecord.callName);
			cv.put(CALLNUMBER, mRecord.callNumber);
			cv.put(CALLTIMELLENGTH, mRecord.calltimelength);
			cv.put(CALLTYPE, mRecord.ctype);
			cv.put(PHONECALLHISTORY_DIRECTCALL, mRecord.directCall);
			CustomLog.i(TAG, "add ContentValues");
			// SQLiteDatabase.insert returns -1 when the row cannot be written, and then the record
			// is applied as an update keyed on its timestamp.
			if(-1== mSQLiteDatabase.insert(TABLE_NAME, null, cv)){
				RecordUpdate(mRecord);
			}
			CustomLog.i(TAG, "RecordInsert "+mRecord.callName+"xxxxxxxx ok");
		} catch (Exception e) {
			CustomLog.i(TAG, "RecordInsert "+mRecord.callName+"yyyyyyyy fail");
			e.printStackTrace();
		}
	}
    
    /**
     * Removes every row that shares the record's number, whatever its timestamp or name.
     */
    public void RecordDelete(KcCallLogItem mRecord) {// 删除
		String whereClause = CALLNUMBER + "=?";
		try {
			mSQLiteDatabase.delete(TABLE_NAME, whereClause, new String[] { mRecord.callNumber });
			CustomLog.i(TAG, "RecordDelete "+mRecord.callName+" ok");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Returns platform call log entries whose date is strictly after the given time in
     * milliseconds, oldest first. Reading them needs the call log read permission.
     */
    public Cursor getCallLogCursor(long time) {
        return getContentResolver().query(CallLog.Calls.CONTENT_URI,
                null, "date>?", new String[] { String.valueOf(time)}, CallLog.Calls.DATE);
    	}
    
    public KcbaseContentActivity() {
		
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    }

    @Override
    protected void onPause() {
    	super.onPause();
        
    }
}
