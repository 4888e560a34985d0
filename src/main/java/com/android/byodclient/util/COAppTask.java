/*
 * Holds the title, index, icon and session for one task entry.
 */
package com.android.byodclient.util;

import android.graphics.Bitmap;

import lanrira.android.afreerdp.application.SessionState;

public class COAppTask {

	private String title;
	private SessionState session;
	private int index;
	private Bitmap icon;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public COAppTask() {
		session = new SessionState();
	}

	public SessionState getSession() {
		return session;
	}

	public void setSession(SessionState session) {
		// Copies only the instance value into the session made in the constructor, so an object
		// already returned by getSession stays the same one.
		this.session.setInstance(session.getInstance());
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap bm) {
		// A null bitmap is ignored and the old icon kept; otherwise a new bitmap built from it is
		// stored.
		if (bm != null)
			icon = Bitmap.createBitmap(bm);
	}

}
