/*
 * Lists directories for browsing, starting at the filesystem root. Each listing rebuilds the items
 * list and its adapter, so a row's position always indexes the current items; row zero always
 * jumps to the external storage root, and other rows open a directory or show a dialog for a plain
 * file.
 */
package com.daldefen.alarm1;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.LogCatBroadcaster;

public class DirBrowser extends ListActivity {

	// listed paths
	private List<String> items = null;

	@Override
	public void onCreate( Bundle icicle ) {

        LogCatBroadcaster.start( this );
		  
		super.onCreate( icicle );

		setContentView( R.layout.main );
		File root = new File( "/" );
		getFiles( root.listFiles() );

	}

	
	@Override
	protected void onListItemClick( ListView l, View v, int positionOnScreen, long idItemInDb ) {
		// ArrayAdapter returns the position as the item id, so idi indexes items directly.
		final int idi = (int)idItemInDb;
		
		if (idi == 0) {
			//first entry is the external storage root
			getFiles( new File( Environment.getExternalStorageDirectory() + "/" ).listFiles() );
		} else {
			File file = new File( items.get( idi  ) );
			if ( file.isDirectory() )
				getFiles( file.listFiles() );
			else
				new AlertDialog.Builder( this ).setTitle( "This file is not a directory" ).setNeutralButton( "OK", new NeutralOkListener() ).show();
		}
		
	}

	
	/**
	 * Replaces items entirely, so the storage-root row is always at index zero and an earlier
	 * listing never lingers.
	 */
	private void getFiles( File[] listFiles ) {

		items = new ArrayList<String>();
		//the external storage root always comes first
		

		items.add( Environment.getExternalStorageDirectory() + "/" );

		
		// listFiles gives null for unreadable paths, which leaves only the storage-root row.
		if (listFiles != null) {
			for (int i = 0; i < listFiles.length; i++) {
				File file = listFiles[i]; items.add( file.getPath() );
			}
		}

		ArrayAdapter<String> fileList = new ArrayAdapter<String>( this, R.layout.file_list_row, items );

		setListAdapter( fileList );
	}

	
	class NeutralOkListener implements DialogInterface.OnClickListener {
	
	
		public void onClick( DialogInterface dialog, int which ) {
			//do nothing
		}
	}

}
