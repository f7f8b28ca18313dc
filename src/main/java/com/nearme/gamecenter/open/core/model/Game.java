/*
 * Holds one game's catalogue data and carries it between Android components as a Parcelable. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them, so adding or
 * moving a field means changing both together. Equality and hashing use only packageName, so two
 * entries for the same package are equal whatever their other fields hold. Size text is built by
 * parseGameSize and cached on first request.
 */
package com.nearme.gamecenter.open.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Game implements Parcelable {

    public int id = -1;

    public String name;

    public String iconUrl;

    public int size;

    public String downloadUrl;

    public int versionCode;

    public String packageName;

    public String downloadedCount;

    public String recommendCount;

    public String forumUrl;

    public int recommend;

    public int starsDouble;

    public int categoryId;

    public String categoryName;

    /**
     * M and K are literal suffixes; the M pattern keeps at most two decimals and drops trailing
     * zeros, so 1536 becomes 1.5M and 2048 becomes 2M.
     */
    private static final NumberFormat SIZE_FORMAT_M = new DecimalFormat("###.##M");

    private static final NumberFormat SIZE_FORMAT_K = new DecimalFormat("####K");

    private String sizeString = null;

    /**
     * Filled by the first getPatchSizeString call; later calls return this cached text whatever
     * size they pass.
     */
    private String patchSizeString = null;

    public Game() {
    }

    public Game(Parcel in) {
        id = in.readInt();
        name = in.readString();
        iconUrl = in.readString();
        size = in.readInt();
        downloadUrl = in.readString();
        versionCode = in.readInt();
        packageName = in.readString();
        downloadedCount = in.readString();
        recommendCount = in.readString();
        forumUrl = in.readString();
        recommend = in.readInt();
        starsDouble = in.readInt();
        categoryId = in.readInt();
        categoryName = in.readString();
    }

    public static final Parcelable.Creator<Game> CREATOR = new Creator<Game>() {
        public Game createFromParcel(Parcel source) {
            return new Game(source);
        }

        public Game[] newArray(int size) {
            return new Game[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // Game.
        if (getClass() != obj.getClass()) return false;
        Game other = (Game) obj;
        if (packageName == null) {
            if (other.packageName != null) return false;
        } else if (!packageName.equals(other.packageName)) return false;
        return true;
    }

    public int describeContents() {
        return 0;
    }

    public String getSizeString() {
        if (sizeString == null) {
            sizeString = parseGameSize(size);
        }
        return sizeString;
    }

    public String getPatchSizeString(int newpatchsize) {
        if (patchSizeString == null) {
            patchSizeString = parseGameSize(newpatchsize);
        }
        return patchSizeString;
    }

    /**
     * Treats size as kilobytes: above 1024 it is divided by 1024 and shown in M, so 1024 itself
     * shows as 1024K while 1025 shows as 1M (1.00098 rounded to two decimals).
     */
    public static String parseGameSize(long size) {
        if (size > 1024) {
            return SIZE_FORMAT_M.format(size / 1024f);
        } else {
            return SIZE_FORMAT_K.format(size);
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the same single field that equals compares, so equal games always get equal
        // hashes; a null packageName hashes to 31.
        result = prime * result
                + ((packageName == null) ? 0 : packageName.hashCode());
        return result;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(iconUrl);
        dest.writeInt(size);
        dest.writeString(downloadUrl);
        dest.writeInt(versionCode);
        dest.writeString(packageName);
        dest.writeString(downloadedCount);
        dest.writeString(recommendCount);
        dest.writeString(forumUrl);
        dest.writeInt(recommend);
        dest.writeInt(starsDouble);
        dest.writeInt(categoryId);
        dest.writeString(categoryName);
    }
}
