/*
 * Turns server responses into a device id list, user and device beans, and location beans. For
 * beans it uses Gson that fills only @Expose fields; the id list uses org.json. Location parsing
 * stamps each bean with the caller's local device id and, when its from field is 1, shifts its
 * coordinates with GpsCorrect. It then saves the beans through LocationHistory, and for a single
 * location on request also caches it in LocationUtils as that device's latest position.
 */
package lt.ixmelia.theold.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zendatro.oauth.MiscUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import lt.ixmelia.theold.bean.Device;
import lt.ixmelia.theold.bean.LocBean;
import lt.ixmelia.theold.bean.UserInfo;
import lt.ixmelia.theold.db.LocationHistory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON等格式的解析方法
 */
public class JsonUtils {
    private static final String TAG=JsonUtils.class.toString();

    /**
     * Expects an array of objects with an int "p" and a string "id", keeping only ids that start
     * with c or C and storing p as text. Example: [{"p":1,"id":"c1"},{"p":2,"id":"x9"}] yields one
     * map {p:"1", id:"c1"}. Empty or "{}" input gives an empty list, and a JSON error ends the
     * loop, returning the entries parsed so far.
     */
    public static ArrayList<HashMap<String, String>> parseDevidListJson(String jsonStr) {
        ArrayList<HashMap<String, String>> deviceIdArray = new ArrayList<>();
        if (TextUtils.isEmpty(jsonStr) || "{}".equals(jsonStr))
            return deviceIdArray;
        try {
            JSONArray ja = new JSONArray(jsonStr);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject object = ja.getJSONObject(i);
                int p = object.getInt("p");
                String id = object.getString("id");
                if ((!id.startsWith("c")) && (!id.startsWith("C")))
                    continue;
                HashMap<String, String> map = new HashMap<>();
                map.put("p", p + "");
                map.put("id", id);
                deviceIdArray.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return deviceIdArray;
    }

    /** 解析客户信息，从服务器中get到的byte[]信息*/

    public static UserInfo parseUserInfoByte(byte[] respons) {

        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation().create();
        // This default is returned only when fromJson throws; if fromJson returns null, the null
        // check skips the phone fill and null is returned.
        UserInfo userinfo=new UserInfo();
        try {
             userinfo= gson.fromJson(new String(respons), UserInfo.class);
        }catch (Exception e){

            LogUtils.e(TAG,e.toString());
        }
        if (userinfo!=null){
            // A missing phone number is filled from MiscUtil.getNumber applied to the account id.
            if (TextUtils.isEmpty(userinfo.getPhone()))
                userinfo.setPhone(MiscUtil.getNumber(userinfo.getAccID()));
        }
        return userinfo;
    }
    /** 解析设备信息，从服务器中get到的byte[]信息
     * 从服务器get到设备信息时，
     *                               deviceid 为本地存储id，不是来自服务器的信息
     *                               response 从网络返回的信息
     * */

    public static Device parseDeviceInfoByte(String deviceid,byte[] response) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        // Nothing catches a parse failure here, so it reaches the caller; a null result is
        // replaced by an empty Device so the id is always set.
        Device device = gson.fromJson(new String(response), Device.class);
        if (device == null) device = new Device();
        device.setDevID(deviceid);
        return device;
    }

    /** 解析定位信息，从服务器中get到的String信息
     * 从服务器get到定位信息时，
     *                               deviceid 为本地存储id，不是来自服务器的信息
     *                               locJson 从网络返回的信息
     *
     * */
    public static LocBean parseLocationInfoString(Context context, String deviceid, String locJson, boolean isSaveToShowInMap) {
        // Empty or "{}" gives null. Otherwise the location is always written to history, and it is
        // cached for the map only when isSaveToShowInMap is true.
        if (TextUtils.isEmpty(locJson) || "{}".equals(locJson))
            return null;
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        LocBean locBean = gson.fromJson(locJson, LocBean.class);
        locBean.setDeviceid(deviceid);
        // Only from == 1 triggers the shift; any other value keeps the coordinates as received.
        if (locBean.getFrom() == 1) {
            double[] gg = new GpsCorrect().transform(locBean.getLatitude(), locBean.getLongitude());
            locBean.setLatitude(gg[0]);
            locBean.setLongitude(gg[1]);
        }
        // Saved after the shift, so history holds the corrected coordinates.
        new LocationHistory(context).save(locBean);
        if (isSaveToShowInMap)
            LocationUtils.getInstance().saveLastLocation(deviceid, locBean);
        return locBean;
    }

    /** 解析定位信息，从服务器中get array形式的String信息
     * 从服务器get到定位信息时，
     *                               deviceid 为本地存储id，不是来自服务器的信息
     *                               locJson 从网络返回的信息
     *
     * */
    public static ArrayList<LocBean> parseLocationArrayInfoString(Context context, String deviceid, String locJson) {
        // Empty or "[]" gives null, not an empty list. Every bean is stamped and corrected before
        // the whole list is saved in one call, and none goes into the LocationUtils cache.
        if (TextUtils.isEmpty(locJson) || "[]".equals(locJson))
            return null;
        ArrayList<LocBean> array = new ArrayList<>();
        Type collectionType = new TypeToken<ArrayList<LocBean>>() {
        }.getType();
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        // The list created above is replaced by the one Gson builds.
        array = gson.fromJson(locJson, collectionType);
        LocBean bean = null;
        for (int i = 0; i < array.size(); i++) {
            bean = array.get(i);
            bean.setDeviceid(deviceid);
            if (bean.getFrom() == 1) {
                double[] gg = new GpsCorrect().transform(bean.getLatitude(), bean.getLongitude());
                bean.setLatitude(gg[0]);
                bean.setLongitude(gg[1]);
            }
        }
        new LocationHistory(context).save(array);
        return array;
    }
}
