/*
 * Carries a code, index, size, mask and a list of bytes across a Parcel. writeToParcel and CREATOR
 * must keep the same field order (code, index, size, mask, list), because a Parcel is read back
 * strictly in the order it was written.
 */
package sms.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SmsParcelData implements Parcelable {
    private int code = 0;
    private int index = 0;
    private int size = 0;
    private int mask = 0;
    private ArrayList<Byte> entries = new ArrayList<>();
    /**
     * The argument order is code, size, index, mask, which differs from the parcel order, so
     * CREATOR passes size and index in swapped positions.
     */
    public SmsParcelData(int code,int size,int index,int mask,ArrayList<Byte> entries){
        this.code = code;
        this.size = size;
        this.index = index;
        this.mask = mask;
        this.entries = entries;
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(code);
        parcel.writeInt(index);
        parcel.writeInt(size);
        parcel.writeInt(mask);
        parcel.writeList(entries);
    }

    public static final Creator<SmsParcelData> CREATOR = new Creator<SmsParcelData>() {
        @Override
        public SmsParcelData createFromParcel(Parcel parcel) {
            int code = parcel.readInt();
            int index = parcel.readInt();
            int size = parcel.readInt();
            int mask = parcel.readInt();
            // readArrayList, using Byte's class loader, restores the list that writeList wrote,
            // with its elements as boxed Bytes.
            ArrayList<Byte> entries = parcel.readArrayList(Byte.class.getClassLoader());
            return new SmsParcelData(code,size,index,mask,entries);
        }
        @Override
        public SmsParcelData[] newArray(int size) {
            return new SmsParcelData[size];
        }
    };
}
