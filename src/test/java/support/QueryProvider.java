package support;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/** A provider of the phone (contacts, pictures) as the app uses it: it only answers queries. */
public abstract class QueryProvider extends ContentProvider {
	/**
	 * Loads without setup; every write does nothing and reports nothing changed.
	 */
	public boolean onCreate() { return true; }
	public String getType(Uri uri) { return null; }
	public Uri insert(Uri uri, ContentValues values) { return null; }
	public int delete(Uri uri, String selection, String[] args) { return 0; }
	public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
