/*
 * Parcelable holder for one playlist entry with public fields. The Parcel constructor reads the
 * fields back in exactly the order writeToParcel writes them.
 */
package androidx.appcompat.view.menu;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the player's playlist: file path, duration (ms), name, position to resume at (ms), record id, page
 * url, and the player setting of remote config.
 */
public class PlaylistItem implements Parcelable {
    public String path;
    public long duration;
    public String name;
    public long resumePosition;
    public long recordId;
    public String pageUrl;
    public int playerSetting;

    public PlaylistItem() {
    }

    /**
     * The reads must match writeToParcel field by field. Adding, removing or reordering a field on
     * one side only shifts every later value and corrupts the item.
     */
    protected PlaylistItem(Parcel in) {
        path = in.readString();
        duration = in.readLong();
        name = in.readString();
        resumePosition = in.readLong();
        recordId = in.readLong();
        pageUrl = in.readString();
        playerSetting = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(duration);
        dest.writeString(name);
        dest.writeLong(resumePosition);
        dest.writeLong(recordId);
        dest.writeString(pageUrl);
        dest.writeInt(playerSetting);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild items, and arrays of items, from a Parcel, as it does when a list is
     * passed in an intent or bundle.
     */
    public static final Creator<PlaylistItem> CREATOR = new Creator<PlaylistItem>() {
        @Override
        public PlaylistItem createFromParcel(Parcel in) {
            return new PlaylistItem(in);
        }

        @Override
        public PlaylistItem[] newArray(int size) {
            return new PlaylistItem[size];
        }
    };
}
