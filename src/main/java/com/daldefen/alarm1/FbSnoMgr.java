package com.daldefen.alarm1;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Manages a two-column table in a SQLite database.
 */
public class FbSnoMgr {

	
	/**
	 * Database file name.
	 */
	private String DB_NAME = "sNoAlarmPremium";

	/**
	 * Context
	 */
	Context cont1;

	/**
	 * Database Version
	 */
	private int DB_VERSION = 1;

	/**
	 * Table Name
	 */
	private String TABLE_NAME = "sNoTable";

	/**
	 * Table columns
	 */
	private String TABLE_ROW_ID = "id";
	private String TABLE_ROW_ONE = "table_row_one";
	private String TABLE_ROW_TWO = "table_row_two";

	/**
	 * SQLite database
	 */
	protected SQLiteDatabase db;

	/**
	 * Opens the database, creating it if needed.
	 * @param c the context Context of the parent
	 */
	public FbSnoMgr( Context c ) {
		cont1 = c;
		CustomSQLiteOpenHelper helper = new CustomSQLiteOpenHelper( cont1 );
		// The first open creates the database file and calls onCreate; later opens reuse it.
		db = helper.getWritableDatabase();
	}


	private class CustomSQLiteOpenHelper extends SQLiteOpenHelper {

		public CustomSQLiteOpenHelper( Context context ) {
			super( context, DB_NAME, null, DB_VERSION );
		}

		
		/**
		 * Create database schema. 
		 */
		public void onCreate( SQLiteDatabase db ) {
			
			String newTableQueryString = 
				"create table " +
					TABLE_NAME +
					" (" +
					TABLE_ROW_ID +
					" integer primary key autoincrement not null," +
					TABLE_ROW_ONE +
					" text," +
					TABLE_ROW_TWO +
					" text" +
					");";
			db.execSQL( newTableQueryString );
		}

		
		
		/**
		 * Only version 1 exists. Raising DB_VERSION would keep the old table, because no upgrade
		 * steps run.
		 */
		public void onUpgrade( SQLiteDatabase db,
					 int oldVersion,
					int newVersion ) {}
	}

	
	/**
	 * Insert a new row into the database.
	 * @param newTblRowOne String to store as a new row.
	 * @param newTblRowTwo String to store
	 * @return int 0 on success, -1 on failure
	 */
	public int addRow( String newTblRowOne, String newTblRowTwo ) {
		ContentValues cVals = new ContentValues();
		cVals.put( TABLE_ROW_ONE, newTblRowOne );
		cVals.put( TABLE_ROW_TWO, newTblRowTwo );
		// insert returns -1 as the row id when it fails without throwing.
		int ret = -1;
		try{
		if (db.insert( TABLE_NAME, null, cVals ) != -1) ret = 0;
		} catch(Exception e){
			e.printStackTrace(  );
		}
		return ret;
	}

	
	/**
	 * Update a Row from the database.
	 * @param updateRowId 
	 * @param updateTblRowOne 
	 * @param updateTblRowTwo 
	 */
	public void updateRow(
			long updateRowId, String updateTblRowOne,
	        String updateTblRowTwo ) {

		ContentValues cVals = new ContentValues();
		cVals.put( TABLE_ROW_ONE, updateTblRowOne );
		cVals.put( TABLE_ROW_TWO, updateTblRowTwo );

		// E.g. updateRowId 5 gives the clause "id=5"; a long can only add digits and a minus sign.
		String thisTable_row_id = TABLE_ROW_ID + "=" + updateRowId;
		
		try{
			// A missing id updates no row and raises no error.
			db.update( TABLE_NAME, cVals,
				thisTable_row_id,
				null 
			);

		} catch(Exception e){
			e.printStackTrace(  );
		}
		
	}


	/**
	 * Retrieve specified row as array.
	 * @param getRowNum 
	 * @return ArrayList<Object> with the id, column one and column two of the row
	 */
	public ArrayList<Object> getRowAsArray( long getRowNum ) {

		ArrayList<Object> rowArray = new ArrayList<Object>();
		Cursor cursor = null;
		try {
			String thisTable_row_id = TABLE_ROW_ID + "=" + getRowNum;
			
			cursor = db.query( TABLE_NAME,
					new String[] { TABLE_ROW_ID, TABLE_ROW_ONE,
							TABLE_ROW_TWO },
					thisTable_row_id,
					null,
					null,
					null,
					null,
					null );
			// With no matching row the list stays empty; id is the primary key, so a match adds
			// exactly three items.
			cursor.moveToFirst();
			if ( !cursor.isAfterLast() ) {
				do {
					rowArray.add( cursor.getLong( 0 ) );
					rowArray.add( cursor.getString( 1 ) );
					rowArray.add( cursor.getString( 2 ) );
				} while ( cursor.moveToNext() );
			}
			cursor.close();

		} catch ( SQLException e ) {
			e.printStackTrace();
		}
		
		
		return rowArray;
	}
	
	
}
