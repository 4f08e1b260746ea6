/*
 * Carries a template's name, its list position and the online and local locations of its video,
 * mask and frame from one screen to another inside an Intent. A Parcel is read by position, so
 * writeToParcel and readFromParcel must list the seven strings and then the int in the same order.
 * CREATOR rebuilds an instance through the protected constructor, which hands the parcel to
 * readFromParcel.
 */
package amazing.mypic.lyricalvideostatusmaker.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Online and local paths of a template's video, mask and frame. Passed as the "download" extra.
 */
public class Download implements Parcelable {

    /**
     * Public and also reachable through setters. Any of them may be null, and
     * writeString/readString carry a null through as null.
     */
    public String name, VideoOnline, VideoOffline, MaskOnline, MaskOffline, FrameOnline, FrameOffline;
    /**
     * Stays 0 unless setPosition is called.
     */
    public int position;

    public Download() {
    }

    protected Download(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<Download> CREATOR = new Creator<Download>() {
        @Override
        public Download createFromParcel(Parcel in) {
            return new Download(in);
        }

        @Override
        public Download[] newArray(int size) {
            return new Download[size];
        }
    };

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(VideoOnline);
        dest.writeString(VideoOffline);
        dest.writeString(MaskOnline);
        dest.writeString(MaskOffline);
        dest.writeString(FrameOnline);
        dest.writeString(FrameOffline);
        // A new field has to be added both here and in readFromParcel at the same place. Otherwise
        // every field read after it picks up the wrong value.
        dest.writeInt(position);
    }

    /** Reads the fields in the order writeToParcel wrote them. */
    public void readFromParcel(Parcel in) {
        name = in.readString();
        VideoOnline = in.readString();
        VideoOffline = in.readString();
        MaskOnline = in.readString();
        MaskOffline = in.readString();
        FrameOnline = in.readString();
        FrameOffline = in.readString();
        position = in.readInt();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVideoOnline(String videoOnline) {
        VideoOnline = videoOnline;
    }

    public void setVideoOffline(String videoOffline) {
        VideoOffline = videoOffline;
    }

    public String getVideoOffline() {
        return VideoOffline;
    }

    public void setMaskOnline(String maskOnline) {
        MaskOnline = maskOnline;
    }

    public void setMaskOffline(String maskOffline) {
        MaskOffline = maskOffline;
    }

    public void setFrameOnline(String frameOnline) {
        FrameOnline = frameOnline;
    }

    public void setFrameOffline(String frameOffline) {
        FrameOffline = frameOffline;
    }
}
