package com.hihonor.healthservice;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

/**
 * Stands in for the Honor Health app's AIDL parcelable FileRequest: one file of a transfer, by id
 * and open descriptor.
 */
public class FileRequest implements Parcelable {
    public String fileId;

    public ParcelFileDescriptor fileDescriptor;

    public FileRequest() {
    }

    protected FileRequest(Parcel in) {
        fileId = in.readString();
        if (in.readInt() != 0) {
            fileDescriptor = ParcelFileDescriptor.CREATOR.createFromParcel(in);
        }
    }

    public static final Creator<FileRequest> CREATOR = new Creator<FileRequest>() {
        @Override
        public FileRequest createFromParcel(Parcel in) {
            return new FileRequest(in);
        }

        @Override
        public FileRequest[] newArray(int size) {
            return new FileRequest[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileId);
        if (fileDescriptor != null) {
            dest.writeInt(1);
            fileDescriptor.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
    }

    @Override
    public int describeContents() {
        return fileDescriptor != null ? CONTENTS_FILE_DESCRIPTOR : 0;
    }
}
