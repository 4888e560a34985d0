/*
 * Base of the bookmarks, holding the store id, the credentials and the first part of their
 * Parcelable form. A subclass's Parcel constructor must call this one first and then read its own
 * fields. Its writeToParcel must call super first, so that both sides walk the same order.
 */
package lanrira.android.afreerdp.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What every bookmark holds: the store id (-1 until stored) and the credentials. The parcel form
 * writes the id, user name and password in that order; subclasses append their own fields.
 */
public abstract class BookmarkBase implements Parcelable {

	/**
	 * -1 marks a bookmark that is not stored. BookmarkActivity.save inserts when the id is
	 * negative and updates otherwise.
	 */
	protected long id = -1;
	protected String username = "";
	protected String password = "";

	public BookmarkBase() {

	}

	/**
	 * Must read exactly the order writeToParcel writes, or every later field, including the
	 * subclass's, is read from the wrong place.
	 */
	protected BookmarkBase(Parcel parcel) {
		id = parcel.readLong();
		username = parcel.readString();
		password = parcel.readString();
	}

	/**
	 * Returns this bookmark; callers cast it to the concrete type.
	 */
	public BookmarkBase get() {
		return this;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public int describeContents() {
		// No file descriptors go into the parcel, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeString(username);
		out.writeString(password);
	}
}
