/*
 * Names the source a key pair comes from, as a few shared constants, each wrapping one string.
 * parse turns a stored string back into one of those constants. writeToParcel and CREATOR carry
 * that one string through Android Parcels, so a value survives the round trip as a new object.
 * Equality and hashing look only at the string.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.Serializable;

public final class KeysSourceIdentifier implements Parcelable, Serializable {
    /**
     * The only state. parse matches against it, writeToParcel writes it, and equals and hashCode
     * compare it.
     */
    private final String value;

    /**
     * Android looks this field up by name to rebuild instances; createFromParcel reads back the
     * single string that writeToParcel wrote.
     */
    public static final Creator<KeysSourceIdentifier> CREATOR = new Creator<KeysSourceIdentifier>() {
        @Override
        public KeysSourceIdentifier createFromParcel(Parcel in) {
            return new KeysSourceIdentifier(in);
        }

        @Override
        public KeysSourceIdentifier[] newArray(int size) {
            return new KeysSourceIdentifier[size];
        }
    };

    /**
     * Package-private, but still reachable through parse("local").
     */
    static KeysSourceIdentifier localInstance = new KeysSourceIdentifier("local");

    /**
     * The default source: parse falls back to it, and KeyInfo sets it in each shown constructor
     * and when no source is stored in JSON.
     */
    public static KeysSourceIdentifier localGeneric = new KeysSourceIdentifier("localGeneric");

    public static KeysSourceIdentifier rutokenNFC = new KeysSourceIdentifier("rutokenNFC");

    /**
     * Never returns null. A null or unrecognised string yields localGeneric; only the unrecognised
     * case logs a warning.
     */
    public static KeysSourceIdentifier parse(String type) {
        if (type == null) {
            return localGeneric;
        } else if (type.equals(localGeneric.value)) {
            return localGeneric;
        } else if (type.equals(localInstance.value)) {
            return localInstance;
        } else if (type.equals(rutokenNFC.value)) {
            return rutokenNFC;
        }

        AppLogger.logWarn("KeysSourceIdentifier", "Failed parse from string: " + type);
        return localGeneric;
    }

    private KeysSourceIdentifier(String type) {
        this.value = type;
    }

    /**
     * Parcel and Java deserialization create new objects instead of the shared constants. Compare
     * instances with equals, not ==.
     */
    private KeysSourceIdentifier(Parcel in) {
        this.value = in.readString();
    }

    @Override
    public int describeContents() {
        // Only a string is written, with no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }

    @Override
    public boolean equals(Object other){
        if (other == this) {
            return true;
        }

        if (!(other instanceof KeysSourceIdentifier)){
            return false;
        }

        KeysSourceIdentifier otherKeysSourceIdentifier = (KeysSourceIdentifier) other;
        // Equality depends only on the string value.
        return value.equals(otherKeysSourceIdentifier.value);
    }

    @Override
    public int hashCode() {
        // Agrees with equals for non-null values; a null value hashes to 0.
        return value != null ? value.hashCode() : 0;
    }

    public String getValue() {
        return value;
    }

    @NonNull
    @Override
    public String toString() {
        return "KeysSourceIdentifier{" +
                "value='" + value + '\'' +
                '}';
    }
}
