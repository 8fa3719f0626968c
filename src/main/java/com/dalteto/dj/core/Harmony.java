/*
 * Represents one playable media file by its URI, display name and uid, and turns a URI into a
 * stored record. getByUri first checks the file extension. It then reuses a row already stored
 * under that exact URI string, or creates one with a fresh random uid and the file's name and
 * inserts it through HarmonyTerminal's factory.
 */
package com.dalteto.dj.core;

import android.net.Uri;
import android.util.Log;

import com.dalteto.dj.data.HarmonyTerminal;

import java.io.File;
import java.util.UUID;

public class Harmony   {
	private static final String SUPPORTED_FORMATS = "mp3|wav|aac|m4a|mid|ogg|3gp";
	private static final int NOT_FOUND = -1;
	private static final String TAG = "Harmony";
	private final String uid;
	
	private Uri mediaUri;
	private String name;

	public static Harmony getByUri(Uri uri) {
		if(!isHarmonyCompatible(uri)){
			Log.d(TAG, "Harmony Not Compatible");
			// Callers get null for an unsupported extension, and nothing is stored.
			return null;
		}
		// The lookup compares the URI's full string form, so the same file reached through a
		// differently written URI gets its own record.
		Harmony harmony = HarmonyTerminal.getInstance().getFactory().getHarmony(uri);
		if(harmony!=null) return harmony;
		harmony = new Harmony();
		File f = new File(uri.getPath());
		harmony.setMediaUri(uri);
		harmony.setName(f.getName());
		HarmonyTerminal.getInstance().getFactory().insert(harmony);
		return harmony;
	}

	private static boolean isHarmonyCompatible(Uri uri) {
		File file = new File(uri.getPath());
		String absolutePath = file.getAbsolutePath();
		// The extension is the text after the last dot, lowercased before the check, e.g.
		// /music/Song.MP3 gives "mp3"; it must be one of SUPPORTED_FORMATS as a whole.
		int dotIndex = absolutePath.lastIndexOf(".");
		String ext = "";
		if(dotIndex != NOT_FOUND){
			ext = absolutePath.substring(dotIndex+1);
		}
		Log.d(TAG, "File ext : "+ext);
		// matches() must match the whole string, so a path with no dot gives "" and fails; a dot
		// only in a folder name, as in /a.b/song, gives "b/song" and fails too.
		return ext.toLowerCase().matches(SUPPORTED_FORMATS);
	}


	/**
	 * Used when rebuilding a stored row, so the object keeps the uid it was saved with.
	 */
	public Harmony(String uid) {
		this.uid = uid;
	}

	public Harmony() {
		this.uid = UUID.randomUUID().toString();
	}

	public String getUid() {
		return uid;
	}

	/**
	 * Returns the name of the folder that holds the file; it returns "" when mediaUri is null or
	 * the path has no parent folder, since both throw inside the try.
	 */
	public String getHarmonyTag() {
		try {
			File file = new File(this.mediaUri.getPath());
			return file.getParentFile().getName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public Uri getMediaUri() {
		return mediaUri;
	}

	public void setMediaUri(Uri mediaUri) {
		this.mediaUri = mediaUri;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
