/*
 * Runs a content-provider query off the main thread as an AndroidX loader and owns the Cursor it
 * returns. loadInBackground runs the query with a cancellation signal and registers a content
 * observer on the result. deliverResult swaps the cached cursor and closes the one it replaces.
 * The start, stop and reset callbacks reuse, cancel or close that cursor. The signal is shared
 * between the worker thread and the cancelling thread, so both touch it only while holding the
 * loader's lock.
 */
package com.renravo.clipcut.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.content.ContentResolverCompat;
import androidx.core.os.CancellationSignal;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

public class MediaCursorLoader extends AsyncTaskLoader<Cursor> {

	Uri uri;
	String[] projection;
	String selection;
	String[] selectionArgs;
	String sortOrder;
	
	CancellationSignal cancellationSignal;
	
	Cursor cursor;
	
	/**
	 * Registered on each loaded cursor; a change reported by the provider forces a reload while
	 * started, or marks the content changed while stopped.
	 */
	final Loader<Cursor>.ForceLoadContentObserver observer = new ForceLoadContentObserver();
	
	public MediaCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
		super(context);
		this.uri = uri;
		this.projection = projection;
		this.selection = selection;
		this.selectionArgs = selectionArgs;
		this.sortOrder = sortOrder;
	}

	@Override
	public void deliverResult(Cursor cursor) {
		// A result arriving after reset has no consumer, so it is closed instead of cached.
		if (isReset()) {
			if(cursor!=null)
				cursor.close();
			return;
		}

		Cursor oldCursor = this.cursor;
		this.cursor = cursor;

		if (isStarted()) {
			super.deliverResult(cursor);
		}

		// The old cursor is closed only after the new one is handed on, so the consumer never
		// holds a closed cursor; the identity check keeps a redelivered cached cursor open.
		if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
			oldCursor.close();
		}
	}
	
	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		cursor = null;
	}
	
	@Override
	protected void onStartLoading() {
		if(cursor != null){
			deliverResult(cursor);
		}
		// Reloads when the observer flagged a change while stopped, or when nothing is cached yet.
		if(takeContentChanged() || cursor == null){
			forceLoad();
		}
	}
	
	@Override
	protected void onStopLoading() {
		cancelLoad();
	}
	
	@Override
	public void cancelLoadInBackground() {
		super.cancelLoadInBackground();
		synchronized (this) {
			if (cancellationSignal != null) {
				cancellationSignal.cancel();
			}
		}
		
	}
	
	@Override
	public void onCanceled(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	@Override
	public Cursor loadInBackground() {
		// Checking for cancellation and creating the signal under one lock means a cancel either
		// stops the load here or reaches the running query through the signal.
		synchronized (this) {
            if (isLoadInBackgroundCanceled()) {
                return null;
            }
            cancellationSignal = new CancellationSignal();
        }
		Cursor cursor = null;
        try {
        	cursor = ContentResolverCompat.query(getContext().getContentResolver(),uri,projection, selection, selectionArgs, sortOrder, cancellationSignal);
        	if (cursor != null) {
                try {
                    // Make sure the cursor window is filled before handing it over
                    cursor.getCount();
                    cursor.registerContentObserver(observer);
                } catch (RuntimeException ex) {
                	cursor.close();
                    cursor = null;
                }
            }
        } catch (Throwable e) {
        	e.printStackTrace();
        	cursor = null;
		} finally {
			synchronized (this) {
				cancellationSignal = null;
            }
        }
		return cursor;
	}

}
