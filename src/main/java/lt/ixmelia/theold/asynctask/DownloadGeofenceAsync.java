/*
 * Downloads the safe zones of device devid, mirrors them into the local safe_zone_table and
 * reports them to an OnGetGeoResultListener. doInBackground calls HttpUtils.getSafeZone.
 * onPostExecute shows a toast for failures and, on status 200, passes the reply to
 * getListFromJSON, which parses each zone by its numeric id, inserts it through addToDatabases and
 * collects it. After parsing, one delete statement removes this device's stored zones whose ids
 * were not in the reply. A listener, if set, receives the status and a list, which stays empty
 * unless the status is 200.
 */
package lt.ixmelia.theold.asynctask;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.zendatro.API.CSSResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.bean.GeofenceBean;
import lt.ixmelia.theold.db.Geofence;
import lt.ixmelia.theold.interf.OnGetGeoResultListener;
import lt.ixmelia.theold.utils.HttpUtils;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据deviceid下载安全区域信息
 */
public class DownloadGeofenceAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {

    private Activity activity;
    private OnGetGeoResultListener resultListener;
    private String devid;

    public DownloadGeofenceAsync(Activity activity, String currentID, OnGetGeoResultListener onGetGeoResultListener) {
        this.activity = activity;
        resultListener = onGetGeoResultListener;
        this.devid = currentID;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        HttpUtils utils = HttpUtils.newInstance(activity.getApplicationContext());
        CSSResult<Integer, String> cssResult = utils.getSafeZone(devid);
        System.out.println("respone:" + cssResult.getResp());
        return cssResult;
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> resultString) {
        super.onPostExecute(resultString);
        ArrayList<GeofenceBean> list = new ArrayList<GeofenceBean>();
        // Case order does not matter in a Java switch: -1 still reaches its own case with the
        // network hint, while every status other than 200 and -1 goes to default, whose message is
        // formatted with the status code.
        switch (resultString.getStatus()) {
            case 200:
                String respone = resultString.getResp();
                list = getListFromJSON(respone);
                break;
            default:
                // 获取失败
                ToastUtil.show(activity, String.format(activity.getString(R.string.get_geo_list_fail), resultString.getStatus()));
                break;
            case -1:
                ToastUtil.show(activity, R.string.check_network);
                break;
        }
        if (resultListener != null) {
            resultListener.onResult(resultString.getStatus(), list);
        }
    }

    /**
     * Expects an object whose keys are decimal geofence ids, each holding a "p" object with the
     * zone fields, e.g. {"7":{"p":{...}}} gives fid 7; Integer.parseInt is applied to every key.
     */
    private ArrayList<GeofenceBean> getListFromJSON(String respone) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        JSONObject jo;
        String addr;
        String name;
        ArrayList<GeofenceBean> geofenceList = new ArrayList<GeofenceBean>();
        // A null reply or an empty object returns an empty list and skips the delete step, so the
        // stored zones are left as they are.
        if (respone != null && !"{}".equals(respone)) {
            try {
                JSONObject o = new JSONObject(respone);
                Iterator<String> it = o.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    int fid = Integer.parseInt(key);
                    // The id is recorded before the zone is parsed, so a zone whose encoding
                    // conversion fails is still kept out of the delete.
                    ids.add(fid);
                    jo = o.optJSONObject(key).optJSONObject("p");
                    try {
                        addr = jo.optString("addr");
                        // Round-trips the string through its default-charset bytes, decoded as
                        // UTF-8.
                        addr = new String(addr.getBytes(), "UTF-8");
                        name = jo.optString("alias");
                        name = new String(name.getBytes(), "UTF-8");
                        int days = jo.optInt("days");
                        int enter = jo.optInt("in_ts");
                        double la = jo.optDouble("latitude");
                        double lo = jo.optDouble("longitude");
                        int leave = jo.optInt("out_ts");
                        int radius = jo.optInt("radius");
                        Log.wtf("alias =" + name, "day =" + days);
                        GeofenceBean geofenceBean = new GeofenceBean(devid, fid, name, addr, la, lo, enter, leave, days, radius, 6);

                        // 启动更新数据库
                        addToDatabases(geofenceBean);
                        // 结束更新数据库

                        // 添加到list用于显示
                        geofenceList.add(geofenceBean);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 把多的安全区域删除
            if (ids.size() > 0) {
                StringBuffer sb = new StringBuffer();
                sb.append("delete from safe_zone_table where id_device='" + String.valueOf(devid).replace("'", "''") + "' and (geofenceid!=");
                for (int i = 0; i < ids.size(); i++) {
                    sb.append(ids.get(i));
                    // The last id closes the bracket instead of adding another condition.
                    if (i + 1 != ids.size()) {
                        sb.append(" and geofenceid!=");
                    } else {
                        sb.append(")");
                    }
                }
                String sql = sb.toString();
                LogUtils.e(" ", "safezone sql:" + sql);
                Geofence geofence = new Geofence.Builder(activity)
                        .build();
                geofence.execSql(sql);
            }
        }

        return geofenceList;
    }

    /**
     * 把安全区域添加到数据库
     * @param geofenceBean
     */
    private void addToDatabases(GeofenceBean geofenceBean) {
        Geofence geofence = new Geofence.Builder(activity)
                .devID(devid)
                .geofenceID(geofenceBean.getGeofenceID())
                .safeLevel(geofenceBean.getSafeLevel())
                .longitude(geofenceBean.getLongitude())
                .latitude(geofenceBean.getLatitude())
                .radius(geofenceBean.getRadius())
                .geofenceAddr(geofenceBean.getGeofenceAddr())
                .workDay(geofenceBean.getWorkDay())
                .enterTime(geofenceBean.getEnterTime())
                .leaveTime(geofenceBean.getLeaveTime())
                .geofenceName(geofenceBean.getGeofenceName())
                .build();

        geofence.insert();
    }
}
