package androidx.appcompat.view.menu;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the player's playlist: a file path, b duration (ms), c name, d position to resume at (ms),
 * e record id, g page url, h the player setting of remote config.
 */
public class t_2 implements Parcelable {
    public String a;
    public long b;
    public String c;
    public long d;
    public long e;
    public String g;
    public int h;

    public t_2() {
    }

    protected t_2(Parcel in) {
        a = in.readString();
        b = in.readLong();
        c = in.readString();
        d = in.readLong();
        e = in.readLong();
        g = in.readString();
        h = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(a);
        dest.writeLong(b);
        dest.writeString(c);
        dest.writeLong(d);
        dest.writeLong(e);
        dest.writeString(g);
        dest.writeInt(h);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<t_2> CREATOR = new Creator<t_2>() {
        @Override
        public t_2 createFromParcel(Parcel in) {
            return new t_2(in);
        }

        @Override
        public t_2[] newArray(int size) {
            return new t_2[size];
        }
    };
}
