package com.galvivex;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvivex.library.expanddrag.Model.ParentListItem;

import java.util.ArrayList;

/**
 * 设备分组：组名和组内设备 id 列表
 */
public class GroupDrag extends ParentListItem implements Parcelable {

    private String mName;
    private ArrayList<String> mDevices;

    public GroupDrag(String name, ArrayList<String> devices) {
        mName = name;
        mDevices = devices;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: the name, then the device list.
     */
    protected GroupDrag(Parcel in) {
        mName = in.readString();
        mDevices = in.createStringArrayList();
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Returns the live list the adapter reads, so a moved device must be changed here before
     * notifyParentDataChanged.
     */
    @Override
    public ArrayList getChildItemList() {
        return mDevices;
    }

    @Override
    public boolean isInitiallyExpanded() {
        // Starts expanded, so its device rows show without a click.
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeStringList(mDevices);
    }

    public static final Creator<GroupDrag> CREATOR = new Creator<GroupDrag>() {
        @Override
        public GroupDrag createFromParcel(Parcel in) {
            return new GroupDrag(in);
        }

        @Override
        public GroupDrag[] newArray(int size) {
            return new GroupDrag[size];
        }
    };
}
