package lt.ixmelia.theold.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import lt.ixmelia.theold.bean.TimeLineBean;
import lt.ixmelia.theold.db.TimeLineDBManager;

/**
 * The type Time line db task.
 * 获得时间线数据
 */
public class TimeLineDbTask extends AsyncTask<String, Void, ArrayList<TimeLineBean>> {

    /**
     * The constant DB_LIST_EMPTY.
     */
    public static final int DB_LIST_EMPTY = 43;

    /**
     * The constant UPDATE_LIST.
     */
    public static final int UPDATE_LIST = 44;

    private ArrayList<TimeLineBean> mList;
    private Handler mHandler;
    private Context mContext;
    private String deviceId;
    //时间线是否正在读数据库
    private boolean isReading;

    private boolean firstGetDb;

    /**
     * Instantiates a new Time line db task.
     *
     * @param contxt   the contxt
     * @param handler  the handler
     * @param deviceid the deviceid
     */
    public TimeLineDbTask(Context contxt, Handler handler, String deviceid) {
        mContext = contxt;
        deviceId = deviceid;
        mHandler = handler;
        isReading = true;
    }

    /**
     * Must be called before execute(): doInBackground reads mList.size() and onPostExecute adds to
     * mList.
     */
    public void setList(ArrayList<TimeLineBean> list, boolean firstGetDb) {
        mList = list;
        this.firstGetDb = firstGetDb;
    }

    @Override
    protected ArrayList<TimeLineBean> doInBackground(String... params) {
        // The number of entries already held is passed to query along with the device id.
        return TimeLineDBManager.getInstance(mContext).query(deviceId, mList.size());
    }


    @Override
    protected void onPostExecute(ArrayList<TimeLineBean> resultList) {
        super.onPostExecute(resultList);
        // An empty read is reported as DB_LIST_EMPTY only after the first load. On the first load
        // nothing is sent.
        if (resultList.size() == 0) {
            if (!firstGetDb)
                mHandler.sendEmptyMessage(DB_LIST_EMPTY);
        } else {
            // Database rows go in front of the entries already held. For an empty list both
            // branches give the same result.
            if (mList.size() != 0)
                mList.addAll(0, resultList);
            else
                mList.addAll(resultList);
            // arg1 carries the number of rows added, and obj carries the firstGetDb flag as a
            // Boolean.
            Message msg = Message.obtain(mHandler, UPDATE_LIST);
            msg.arg1 = resultList.size();
            msg.obj = firstGetDb;
            mHandler.sendMessage(msg);
        }
        // isReading is true from construction until this point, so it stays true if the task never
        // reaches onPostExecute.
        isReading = false;
    }

    /**
     * Is reading boolean.
     *
     * @return the boolean
     */
    public boolean isReading() {
        return isReading;
    }
}
