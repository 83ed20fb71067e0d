package lt.ixmelia.theold.historyUtils;

import android.content.Context;

import com.zendatro.API.CSSResult;

import java.util.ArrayList;

import lt.ixmelia.theold.bean.LocBean;
import lt.ixmelia.theold.db.HistoryStoreFlag;
import lt.ixmelia.theold.db.LocationHistory;
import lt.ixmelia.theold.utils.ConvertUtil;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.JsonUtils;
import lt.ixmelia.theold.utils.LogUtils;

/**
 * Handle how to get history data  from sqlLite or Server.
 *
 * 取得歷史軌跡
 *
 */
public class GetHistoryData {
    private static final String TAG = "GetHistoryData";

    private Context context;
    private String currentID;

    public GetHistoryData(Context context, String currentID) {
        this.context = context;
        this.currentID = currentID;
    }

    /**
     * Today's data is always downloaded again; other days come from the DB once downloaded.
     * @param dateStamp
     *  the day to search, in the format of ConvertUtil.convertToHistory
     */
    public ArrayList<LocBean> searchHisData(String dateStamp){
        // Today's points are fetched every time, and the flag call gets false instead of true.
        if (ConvertUtil.convertToHistory(System.currentTimeMillis()).equals(dateStamp)) {
            return downloadHisFromSrv(false, dateStamp, currentID);
        }

        // A past day hits the server until a successful download saves its flag.
        if(isDownload(dateStamp))
            return searchHisFromDB(dateStamp, currentID);
        else
            return downloadHisFromSrv(true, dateStamp, currentID);
    }

    private ArrayList<LocBean> searchHisFromDB(String dateStamp, String currentID) {
        return new LocationHistory(context).queryLocHis(dateStamp, currentID);

    }

    /**
     * The result always comes from the DB, even when the request fails. A failed download returns
     * whatever is already stored and saves no flag.
     */
    private ArrayList<LocBean> downloadHisFromSrv(boolean needStore, String dateStamp, String currentID) {
        // download from server

        String startStr = dateStamp + "T00:00:00";
        // The request covers dateStamp + "T00:00:00" through dateStamp + "T23:59:59". Both ends
        // are plain text with no zone suffix.
        String endStr = dateStamp + "T23:59:59";
        CSSResult<Integer, String> result = HttpUtils.newInstance(context).getGPSHistory(currentID, startStr, endStr, true);
        int status = result.getStatus();
        String resp = result.getResp();
        LogUtils.e(TAG, resp);
        // store in DB
        if (status == 200) {
            // Parsing happens before the flag is saved, so the flag is never set ahead of the
            // parsed data.
            JsonUtils.parseLocationArrayInfoString(context, currentID, resp);

            // set download flag
            new HistoryStoreFlag(context).save(dateStamp, currentID, needStore);
        }

        // get data from DB
        return searchHisFromDB(dateStamp, currentID);
    }

    /**
     *
     * @param dateStamp
     *  the day to check
     * @return
     *  whether the day has already been downloaded
     */
    private boolean isDownload(String dateStamp) {
        return new HistoryStoreFlag(context).isDownLoad(dateStamp,currentID);
    }
}
