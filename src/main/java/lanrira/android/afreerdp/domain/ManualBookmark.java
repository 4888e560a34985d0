/*
 * A single-host bookmark that moves between screens as a Parcelable through CREATOR. The
 * ScreenSettings and AdvancedSettings holders are created with the bookmark and handed out live by
 * the getters, so edits through them change this bookmark. Only width, height and remote program
 * of those holders travel in the parcel.
 */
package lanrira.android.afreerdp.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bookmark to one host: label, host name and port, the screen size asked for and the remote
 * program to start. The parcel form appends label, host name, port, width, height and remote
 * program to the base fields, in that order.
 */
public class ManualBookmark extends BookmarkBase {

	private String label = "";
	private String hostname = "";
	/**
	 * The default port. Both BookmarkActivity and SessionActivity keep it when their port input is
	 * unusable or blank.
	 */
	private int port = 3389;
	/**
	 * Width and height start at 0. SessionActivity.connect sets them from the display before the
	 * session is created.
	 */
	private ScreenSettings screenSettings = new ScreenSettings();
	/**
	 * Public, and SessionActivity writes the remote program straight through this field as well as
	 * through the getter.
	 */
	public AdvancedSettings advancedSettings = new AdvancedSettings();

	public ManualBookmark() {
		super();
	}

	/**
	 * Private, so only CREATOR builds a bookmark from a parcel. The super call comes first because
	 * the base fields lead the parcel.
	 */
	private ManualBookmark(Parcel parcel) {
		super(parcel);
		label = parcel.readString();
		hostname = parcel.readString();
		port = parcel.readInt();
		// The holders are fresh objects here, so these setters fill new ScreenSettings and
		// AdvancedSettings instead of shared ones.
		screenSettings.setWidth(parcel.readInt());
		screenSettings.setHeight(parcel.readInt());
		advancedSettings.setRemoteProgram(parcel.readString());
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public ScreenSettings getActiveScreenSettings() {
		return screenSettings;
	}

	public AdvancedSettings getAdvancedSettings() {
		return advancedSettings;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Keep this order in step with the Parcel constructor.
		super.writeToParcel(out, flags);
		out.writeString(label);
		out.writeString(hostname);
		out.writeInt(port);
		out.writeInt(screenSettings.getWidth());
		out.writeInt(screenSettings.getHeight());
		// Parcel's string methods carry null, so a missing remote program comes back as null, not
		// as an empty string.
		out.writeString(advancedSettings.getRemoteProgram());
	}

	/**
	 * The Parcelable contract requires this field. Android uses it to rebuild the bookmark on the
	 * receiving side.
	 */
	public static final Parcelable.Creator<ManualBookmark> CREATOR = new Parcelable.Creator<ManualBookmark>() {
		public ManualBookmark createFromParcel(Parcel in) {
			return new ManualBookmark(in);
		}

		public ManualBookmark[] newArray(int size) {
			return new ManualBookmark[size];
		}
	};

	/**
	 * The remote screen size in pixels.
	 */
	public static class ScreenSettings {
		private int width = 0;
		private int height = 0;

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}
	}

	/**
	 * The remote program started once the session's shell is ready. Null or "123" starts none and
	 * suspends the session instead (SessionState.onRapShellReady).
	 */
	public static class AdvancedSettings {
		private String remoteProgram = null;

		public String getRemoteProgram() {
			return remoteProgram;
		}

		public void setRemoteProgram(String remoteProgram) {
			this.remoteProgram = remoteProgram;
		}
	}
}
