/*
 * Creates a music folder holding tone.wav, plus notes.txt, under the external storage directory.
 * It then starts DirBrowser and clicks through its list by path, checking what each level shows
 * and that opening a file gives the not-a-directory dialog.
 */
package com.daldefen.alarm1;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Job 13: the directory browser. */
@RunWith(RobolectricTestRunner.class)
public class DirBrowserTest {

	private static List<String> shown(ListView list) {
		List<String> items = new ArrayList<String>();
		// Each item is cast to String, so the list's adapter must hold path strings.
		for (int i = 0; i<list.getCount(); i++) items.add((String) list.getItemAtPosition(i));
		return items;
	}

	private static void open(ListView list, String path) {
		// indexOf matches the path exactly and gives -1 for a path that is not shown.
		int position = shown(list).indexOf(path);
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		Launch.idle(5);
	}

	@Test
	public void browsesFromTheRootThroughTheStorageRoot() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		File music = new File(storage, "music");
		music.mkdirs();
		new File(music, "tone.wav").createNewFile();
		new File(storage, "notes.txt").createNewFile();
		Intent intent = new Intent(Launch.context(), DirBrowser.class);
		assertNotNull(Launch.context().getPackageManager().resolveActivity(intent, 0));
		ListView list = Robolectric.buildActivity(DirBrowser.class, intent).setup().get().getListView();

		List<String> root = new ArrayList<String>();
		root.add(storage + "/");
		// The root level lists the storage path with a trailing slash first, then every entry of /
		// in listFiles order.
		for (File file : new File("/").listFiles()) root.add(file.getPath());
		assertEquals(root, shown(list));

		open(list, storage + "/");
		// Inside a folder the storage path stays first as the way back; the rest is compared as a
		// set because listFiles has no fixed order.
		assertEquals(storage + "/", shown(list).get(0));
		assertEquals(new HashSet<String>(Arrays.asList(storage + "/", music.getPath(), storage + "/notes.txt")),
				new HashSet<String>(shown(list)));

		open(list, music.getPath());
		assertEquals(Arrays.asList(storage + "/", music + "/tone.wav"), shown(list));

		// The test goes back to storage first, since notes.txt is listed there and not inside
		// music.
		open(list, storage + "/");
		open(list, storage + "/notes.txt");
		assertEquals("This file is not a directory", Launch.title(Launch.latestDialog()));
	}
}
