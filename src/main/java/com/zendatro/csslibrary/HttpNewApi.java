/*
 * Wraps a CSSApi: each method packs its arguments into a string map or a chat packet and forwards
 * it to the api's resource, control, dev, download/upload or TCP-send call, mostly with the
 * synchronous flag set and a fixed device type of pt30 or pt33. getchat_grp holds the only
 * multi-step logic. It lists the devices and, for a device whose p flag is nonzero, polls
 * chat_grp. When that group comes back empty, it creates the group through setGroupIsOk and
 * editchat_grp and then reads it again. The api instance is the only state, and checkCssApi
 * replaces it for all later calls.
 */
package com.zendatro.csslibrary;

import android.text.TextUtils;

import com.zendatro.API.CSSApi;
import com.zendatro.API.CSSLog;
import com.zendatro.API.CSSResult;
import com.zendatro.Test.HttpUrlCallback;
import com.zendatro.infs.OnChatListener;
import com.zendatro.moudles.ChatPakg;
import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.UploadParam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpNewApi {
    /**
     * Every request goes to this api; the constructor sets it and checkCssApi can replace it.
     */
    private CSSApi cssApi;

    /**
     * Kind codes passed as the second ChatPakg argument: plain text, MIME content, and actions
     * such as likes.
     */
    public static final int CHAT_KIND_text=0;
    public static final int CHAT_KIND_mime=1;
    public static final int CHAT_KIND_action=2;

    public static final int hasDev=1;
    /**
     * When a device's p field in the dev list equals this value, getchat_grp reads chat_grp
     * directly and skips the empty-group check.
     */
    public static final int noDev=0;

    HttpNewApi(CSSApi api){
        this.cssApi=api;
    }

    /**
     * Rebinds this wrapper to another api and returns itself so the call can be chained; all later
     * requests through this instance go to the new api.
     */
    HttpNewApi checkCssApi(CSSApi api){
        this.cssApi=api;
        return this;
    }

    public void setTestCallBack(HttpUrlCallback callBack){

    }

    /**
     * 获取指定设备的时间线
     * @param devID
     * @param start
     */
    CSSResult<Integer,String> timeline(String devID,int start,boolean isSync){

        // start is sent as decimal text, so 0 becomes "0". isSync is passed straight through,
        // while most methods here always request synchronously.
        HashMap<String,String> param=new HashMap<>();
        param.put("start",start+"");
        return cssApi.resource("pt30",devID,"timeline",param,isSync);
    }

    /**
     * 获取指定设备的大文件片段，begin开始位置 end结束位置 usage用途
     * @param devID
     * @param target
     * @param begin
     * @param end
     */
    CSSResult<Integer,String> getbigfile(String devID,String target,String begin,String end,String usage){

        // All four values are stored in the map as given, null included; the request is always
        // synchronous and targets pt30.
        HashMap<String,String> param=new HashMap<>();
        param.put("target",target);
        param.put("begin",begin);
        param.put("end",end);
        param.put("usage",usage);
        return cssApi.resource("pt30",devID,"bigfile_range",param,true);
    }

    /**
     * 获取指定设备的语音元数据，空参数不提交
     * @param devId
     * @param c_gid
     * @param roll
     */
    CSSResult<Integer,String> voc_metas(String devId,String roll,String c_gid){
        HashMap<String,String> param=new HashMap<>();
        // Null and empty values are left out of the map, so calling with both empty sends an empty
        // map rather than blank keys.
        if(roll!=null&&!"".equals(roll)){
            param.put("roll",roll);
        }
        if(c_gid!=null&&!"".equals(c_gid)){
            param.put("c_gid",c_gid);
        }
        return  cssApi.resource("pt33",devId,"voc_metas",param,true);
    }

    /**
     * 语音学习，range：时间范围
     * @param devId
     * @param range
     */
    CSSResult<Integer,String> voc_study(String devId,String range){
        HashMap<String,String> param=new HashMap<>();
        param.put("range",range);
        // Issued as a control command, not a resource read, with the range string unchanged.
        return  cssApi.control("pt33",devId,"voc_study",param,true);
    }


    /**
     * 获取tk_sn资源
     * @param devId
     * @param isSync
     */
    CSSResult<Integer,String> getSmsTk(String devId,boolean isSync){

        // Passes a null parameter map, so only device type, id and resource name identify the
        // request.
        return cssApi.resource("pt33",devId,"tk_sn",null,isSync);
    }

    /**
     * The params string is forwarded unparsed under the key params; the caller must build its
     * format.
     */
    CSSResult<Integer,String> editWhiteListMulti(String devId,String params){
        HashMap<String,String> param=new HashMap<>();
        param.put("params",params);
        return cssApi.control("pt33",devId,"cus_wl_multi",param,true);
    }

    /**
     * 根据二维码验证IOT设置
     */
    CSSResult<Integer,String> judgeSettingIOT(String qr){
        HashMap<String,String> param=new HashMap<>();
        param.put("qr",qr);
        // Same dev endpoint as judgeSettingIOTByid; this variant identifies the device by QR text
        // instead of a pid/ak pair.
        return cssApi.dev("verify_iot",param,true);
    }

    CSSResult<Integer,String> judgeSettingIOTByid(String sno,String ak){
        HashMap<String,String> param=new HashMap<>();
        // The serial argument is sent under the key pid.
        param.put("pid",sno);
        param.put("ak",ak);
        return cssApi.dev("verify_iot",param,true);
    }

    /**提交设备profile参数
     */
    CSSResult<Integer,String> profile(String params){

        HashMap<String,String> parameter=new HashMap<>();
        parameter.put("params",params);
        return cssApi.dev("profile",parameter,true);
    }

    /**
     * 根据二维码提交号码 /dev/patch_tid
     */
    CSSResult<Integer,String> sendWatchNum(String no,String qr){
        HashMap<String,String> param=new HashMap<>();
        param.put("no",no);
        param.put("qr",qr);
        // Same patch_tid endpoint as sendWatchNumById, keyed by QR text instead of pid and ak.
        return cssApi.dev("patch_tid",param,true);
    }

    /**
     * 根据pid和ak提交号码 /dev/patch_tid
     */
    CSSResult<Integer,String> sendWatchNumById(String no,String pid,String ak){
        HashMap<String,String> param=new HashMap<>();
        param.put("no",no);
        param.put("pid",pid);
        param.put("ak",ak);
        return cssApi.dev("patch_tid",param,true);
    }

    /**
     * 移除粉丝
     * @param fo_list
     */
    CSSResult<Integer,String> remove_follow(String pid,ArrayList<String> fo_list){
        HashMap<String,String> param=new HashMap<>();
        StringBuilder stringBuilder=new StringBuilder();
        // Joins the accounts with commas after removing the mail-domain suffix, e.g. ["a"+suffix,
        // "b"] gives "a,b". replace removes every occurrence of the suffix, not only the trailing
        // one.
        for (String account:fo_list) {

            if(account.endsWith("@mail.example")){
                stringBuilder.append(account.replace("@mail.example",""));
                stringBuilder.append(",");
            }else{
                stringBuilder.append(account);
                stringBuilder.append(",");
            }
        }
        // Drops the trailing comma. fo_list must hold at least one entry: on an empty list
        // length()-1 is -1 and deleteCharAt throws.
        stringBuilder.deleteCharAt(stringBuilder.length()-1);
        param.put("pid",pid);
        param.put("fo_list",stringBuilder.toString());

        return cssApi.dev("remove_fo",param,true);
    }

    /**
     * 下载文件，设备类型固定为pt33
     * @param param
     * @return
     */
    byte[] download(DownloadParam param){
        // Overwrites devType on the caller's object, so the same DownloadParam stays set to pt33
        // after the call.
        param.devType = "pt33";
        return cssApi.download(param);
    }

    /**
     * 批量获取文件
     * @param params
     * @return
     */
    byte[] downloadMultiFile(String params){
        HashMap<String,String> param=new HashMap<>();
        param.put("params",params);

        return cssApi.downloadMultiFile(param);
    }

    /**
     * 批量获取文件
     * @param param
     * @return
     */
    JSONObject downloadMultiTk(List<DownloadParam> param){
        return cssApi.downloadMultiFileTK(param);
    }

    /**
     * 上传文件，设备类型固定为pt33
     * @param param
     * @param content
     * @return
     */
    String[] upload(UploadParam param,byte[] content){
        // Like download, this sets the caller's UploadParam to pt33 before uploading content.
        param.devType = "pt33";
        return cssApi.upload(param,content);
    }

    /**
     * 获取录音文件信息
     * @param ts
     */
    CSSResult<Integer,String> getRecordFileInfos(String devId,String ts){
        HashMap<String,String> param=new HashMap<>();
        // The ts argument is sent under the key params, not ts.
        param.put("params",ts);
        return cssApi.resource("pt33",devId,"rec_mnf_multi",param,true);
    }

    /**
     * 设置睡眠模式
     */
    public CSSResult<Integer,String> addSleepMode(String devId,String in_ts,String out_ts,String stable_ts,String up_freq){
        HashMap<String,String> param=new HashMap<>();
        param.put("in_ts",in_ts);
        param.put("out_ts",out_ts);
        param.put("stable_ts",stable_ts);
        param.put("up_freq",up_freq);
        // All four timing values are sent as strings without checks, as a pt33 control command.
        return cssApi.control("pt33",devId,"sleep_mode",param,true);
    }

    /**
     * Returns the device's chat group. It first fetches the account's device list. If that status
     * is not 200, the body is empty, no entry parses, or sno is not listed, it returns the list
     * status with an empty body. A matching entry whose p equals noDev returns the chat_grp read
     * at once. Otherwise the read is retried, and an empty group triggers setGroupIsOk and one
     * more read.
     */
    public CSSResult<Integer,String> getchat_grp(String sno,String userId){

        CSSResult<Integer,String> result=new CSSResult<>();

        // Lists devices with a null map; the status kept here is the one reported by every
        // fallback result below.
        CSSResult<Integer,String> groups=this.cssApi.dev("list",null,true);
        String resp=groups.getResp();
        int status=groups.getStatus();
        if(200== status&&!TextUtils.isEmpty(resp)){
            //取得群信息
            ArrayList<DevInfo_inside> devInfos=new ArrayList<>();
            // A parse error stops the loop but keeps entries already added, so a partly valid list
            // is still searched.
            try {
                JSONArray jsonArray=new JSONArray(resp);
                for(int j=0;j<jsonArray.length();j++){
                    JSONObject jsonJ= jsonArray.getJSONObject(j);
                    // Each list item needs an integer p and a string id; a missing field throws
                    // JSONException and ends parsing.
                    int p=jsonJ.getInt("p");
                    String id=jsonJ.getString("id");
                    DevInfo_inside devInfo_inside=new DevInfo_inside(p,id);
                    devInfos.add(devInfo_inside);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(devInfos.size()>0){
                boolean isHaveDev=false;
                // The loop does not break, so a later entry with the same id and p of noDev still
                // returns directly even after isHaveDev was set.
                for(DevInfo_inside devinfo_inside:devInfos){
                    if(devinfo_inside.getId().equals(sno)){
                        if(devinfo_inside.getP()==noDev){
                            // p为0时直接获取群信息
                            return cssApi.resource("pt30",
                                    sno, "chat_grp", null, true);
                        }else{
                            isHaveDev=true;
                        }
                    }
                }

                if(isHaveDev){
                    // n counts attempts. It is incremented before the check n <= 3, so the body
                    // runs at most four times (n = 1 to 4).
                    int n=0;
                    do {
                        n++;
                        // 取群的条目
                        CSSResult<Integer,String> r=this.cssApi.resource(
                                "pt30", sno, "chat_grp", null,
                                true);
                        resp=r.getResp();
                        // A non-200 status just moves on to the next attempt.
                        if (200== r.getStatus()) {
                            // 测试是不是空
                            if (resp.length() < 12) {
                                // 空,需要设置chat_grp
                                if (this.setGroupIsOk(sno,userId)) {
                                    // 再次取群
                                    return this.cssApi.resource("pt30", sno, "chat_grp", null, true);
                                }
                            } else {
                                // 取到了
                                return r;
                            }

                        }
                    } while (n <= 3);

                    // After four attempts without a group, this returns the list call's status,
                    // normally 200, with an empty body, so callers must check the body and not
                    // only the status.
                    result.set(status, "");
                    return result;
                }else{
                    result.set(status, "");
                    return result;
                }
            }else{
                result.set(status, "");
                return result;
            }


        }else {
            result.set(status, "");
            return result;
        }

    }

    /**
     * Creates the chat group for sno by calling editchat_grp with group name sno plus "A", the
     * user to add, sno in the remove list and fromTX false. That selects action 2 and sends
     * "2,<sno>A,<user>". Returns true only for status 200 and a JSON body whose state is the
     * string "0".
     */
    private boolean setGroupIsOk(String sno,String user){
        final ArrayList<String> add_list = new ArrayList<String>();
        final ArrayList<String> rm_list = new ArrayList<String>();
        add_list.add(user);
        rm_list.add(sno);

        CSSResult<Integer,String> returnResult=editchat_grp(sno,sno+"A",add_list,rm_list,false);
        String r = returnResult.getResp();
        int status = returnResult.getStatus();
        if (200 == status) {
            try {
                JSONObject jsonO = new JSONObject(r);
                // A body that is not JSON or lacks state throws JSONException, which is caught and
                // falls through to false.
                String state = (String) jsonO.get("state");
                if (state.equals("0")) {
                    //设置群成功
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            //设置群失败
            return false;
        }
        return false;
    }

    /**
     *
     * @param sno 服务器中的sno
     * @param new_grp 新组
     * @param add_list 添加的id
     * @param rm_list 移除的id，决定动作码
     * @param fromTX 决定动作码
     * @return
     */
    public CSSResult<Integer,String> editchat_grp(String sno,String new_grp,ArrayList<String> add_list,
                                 ArrayList<String> rm_list, boolean fromTX) {

        StringBuffer params = new StringBuffer();
        String actions = "";

        // Two flags choose the action code. A non-empty rm_list gives 3 with fromTX and 2 without;
        // an empty or null rm_list gives 1 with fromTX and 0 without. rm_list contributes only its
        // size, and its entries are never written into params.
        int rm_count = rm_list != null ? rm_list.size() : 0;
            if (rm_count >= 1) {
                if (fromTX) {
                    actions = "3";
                } else {
                    actions = "2";
                }
            } else {
                if (fromTX) {
                    actions = "1";
                } else {
                    actions = "0";
                }
            }
        // Parses the single digit back to an int, so params starts with that digit.
        int action=Integer.parseInt(actions, 10);
        CSSLog.e("bbs","ac ="+action);
        params.append(action);

        params.append(",");
        params.append(new_grp);


        // Add ids follow a comma and are joined with colons. For example, action 0, new_grp "g1"
        // and add_list [a, b] give "0,g1,a:b"; an empty or null add_list gives just "0,g1".
        if (add_list != null && add_list.size() > 0) {
            params.append(",");
            for (int i = 0; i < add_list.size(); i++) {
                params.append(add_list.get(i));
                if (i < add_list.size() - 1) {
                    params.append(":");
                }
            }
        }
        HashMap<String,String> param=new HashMap<>();
        CSSLog.e("bbs","params ="+params.toString());
        param.put("params",params.toString());
        return cssApi.control("pt30",sno,"chat_grp",param,true);
    }

// 聊天相关的请求

    public class DevInfo_inside{
        /**
         * Holds one dev-list entry. p is compared against noDev in getchat_grp and id is matched
         * against sno. As a non-static inner class, each instance is tied to an enclosing
         * HttpNewApi.
         */
        private int p;
        private String id;
        DevInfo_inside(int p,String id){
            this.p=p;
            this.id=id;
        }
        public void setP(int p){
            this.p=p;
        }
        public int getP(){
            return this.p;
        }

        public void setId(String id){
            this.id=id;
        }

        public String getId(){
            return this.id;
        }
    }

    public CSSResult<Integer,String> setDevAvatar(String sno,String img_num){

        HashMap<String,String> param=new HashMap<>();
        // The serial goes under pid and the image number under mt.
        param.put("pid",sno);
        param.put("mt",img_num);

        return cssApi.dev("avatar",param,true);
    }

    /**
     * 用于获取好友信息
     * @param sno
     * @return
     */
    public CSSResult<Integer,String> getcp_ls(String sno){
        return cssApi.resource("pt30",sno,"cp_ls",null,true);
    }

    /**
     * 获取SOS号码
     * @param sno
     * @return
     */
    public CSSResult<Integer,String> getSos_list(String sno){
        return cssApi.resource("pt30",sno,"sos_list",null,true);
    }



    /**
     * 设置SOS 电话
     * @param isBan
     * @param values
     * @return
     */
    public CSSResult<Integer,String> editsos_list(String sno,boolean isBan,String... values){

        //拼sos
        StringBuffer stringBuffer=new StringBuffer();
        // Each value becomes "flag,value|", with the same flag on every entry and the trailing
        // separator kept. isBan true with "a","b" gives "1,a|1,b|"; no values gives an empty
        // params string.
        for (String str:values) {
            stringBuffer.append((isBan?1:0)+","+str+"|");
        }

        HashMap<String,String> map =new HashMap<>();
        map.put("params", stringBuffer.toString());
        return cssApi.control("pt30",sno,"sos_list",map,true);

    }

    /**
     * 设置SOS 电话
     * @param values
     * @return
     */
    public CSSResult<Integer,String> editsos_list(String sno,ArrayList<String> values,boolean isBan){

        //拼sos

        StringBuilder stringBuilder=new StringBuilder();
        // Unlike the varargs version, the flag appears once, values are joined with colons, and
        // the command goes to pt33. isBan false with [a, b] gives "0,a:b"; an empty list gives
        // "0,".
        stringBuilder.append((isBan?1:0)+",");
        for (int i=0;i<values.size();i++) {
            stringBuilder.append(values.get(i));

            if(i<values.size()-1){
                stringBuilder.append(":");
            }
        }

        HashMap<String,String> map =new HashMap<>();
        map.put("params", stringBuilder.toString());
        return cssApi.control("pt33",sno,"sos_list",map,true);
    }


    public CSSResult<Integer,String> sendLike(String sno){
        // No parameters; the device serial alone selects the target.
        return cssApi.control("pt30",sno,"like",null,true);
    }

    public CSSResult<Integer,String> setbif_usage(String sno,String bif_usage,String mt){
        HashMap<String, String> map = new HashMap<>();
        map.put("usage", bif_usage);
        map.put("mt", mt);
        return cssApi.control("pt30", sno,
                "bif_usage", map, true);
    }

    public CSSResult<Integer,String> addFriendByApp(String sno,String followId){
        HashMap<String,String> map =new HashMap<>();
        // The id to befriend is sent as dst.
        map.put("dst", followId);
        return cssApi.control("pt30", sno,
                "cp_apply", map, true);
    }

    /**
     * 设定好友别名
     * @param sno
     * @param friendID
     * @param friendName
     * @return
     */
    public CSSResult<Integer,String> setDevFriendALias(String sno,String friendID,String friendName){
        HashMap<String,String> map =new HashMap<>();
        map.put("dst", friendID);
        map.put("name", friendName);

        return cssApi.control("pt30", sno, "cp_alias", map,
                true);
    }

    /**
     * 删除设备的好友
     * @param sno
     * @param friendID
     * @return
     */
    public CSSResult<Integer,String> delDevFriendALias(String sno,String friendID){
        HashMap<String,String> map =new HashMap<>();
        map.put("dst", friendID);

        return cssApi.control( "pt30", sno, "cp_rm", map,
                true);
    }

    public CSSResult<Integer,String> makePhoto(String sno,boolean isFront){

        HashMap<String,String> map=new HashMap<>();
        // Only two camera choices exist: true sends front and false sends rear.
        map.put("how", isFront?"front":"rear");
        return cssApi.control("pt30",sno, "snap", map, true);
    }

    /**
     *
     * @param sno
     * @param subType 验证码类别
     * @param sub_acc 子账号
     * @return
     */
    public CSSResult<Integer,String> getValCode(String sno,String subType,String sub_acc){
        HashMap<String,String> map=new HashMap<>();
        map.put("cat", subType);
        map.put("sub_acc",sub_acc);

        return cssApi.resource("pt30", sno, "val_code", map,
                true);
    }

    public CSSResult<Integer,String> bbsDevSetting(String sno,GeneralSettingInf.GSobj gsObj){
        HashMap<String ,String> map=new HashMap<>();
        // The setting's own key names the second entry, so a key of act would overwrite the action
        // entry.
        map.put("act", gsObj.getAct());
        map.put(gsObj.getKey(), gsObj.getValue());
        return cssApi.control("pt30",sno,"smp_cfg",map,true);
    }

 /*
 设备
  */

    public CSSResult<Integer,String> finddev(String sno){

       return cssApi.control("pt30",
               sno, "find_dev", null,
               true);


    }




    public void chat_2grpLike(String from,String toGroup, OnChatListener listener){
        // Action packet with third argument 1, the target group, content "like:" and "$-1" in the
        // recipient slot.
        ChatPakg chatPakg = new ChatPakg( from,CHAT_KIND_action
                ,1, toGroup, "like:", "$-1");

        this.cssApi.sendTcpPak_file(chatPakg,listener);
    }

    public void chat_2devLike(String from, OnChatListener listener){
        // Same like action as chat_2grpLike, but "$-1" fills the group slot as well as the
        // recipient slot.
        ChatPakg chatPakg = new ChatPakg(from,CHAT_KIND_action
                ,1, "$-1", "like:", "$-1");

        this.cssApi.sendTcpPak_file(chatPakg,listener);

    }

    public void chat_app2app(String from,String to,String content,OnChatListener listener){
        // Removes the mail-domain suffix only when the recipient ends with it, so plain ids pass
        // unchanged. This is the only send here that uses 0 as the third ChatPakg argument, with
        // "$-1" as the group.
        if(to.endsWith("@mail.example")){
            to=to.replace("@mail.example","");
        }
        ChatPakg chatPakg = new ChatPakg( from,CHAT_KIND_text
                ,0, "$-1", content, to);
        CSSLog.w("chat_app2app","chatPakg = "+chatPakg.toString());

        this.cssApi.sendTcpPak_file(chatPakg,listener);

    }

    /**
     *
     * @param from
     * @param to_group
     * @param to
     * @param content
     * @param listener
     */
    public void chat_app2group(String from,String to_group,String to
            ,String content,OnChatListener listener){

        // Text packet with third argument 1 that carries both the group and an individual
        // recipient.
        ChatPakg chatPakg = new ChatPakg( from
                ,CHAT_KIND_text,1, to_group, content, to);
        CSSLog.w("chat_app2group","chatPakg = "+chatPakg.toString());

        this.cssApi.sendTcpPak_file(chatPakg,listener);

    }

    //给聊天群组发送照片消息
    public void chat_app2group_MIME(String from,String to_group,String to
            ,String content,OnChatListener listener){

        // Same layout as chat_app2group but with the MIME kind.
        ChatPakg chatPakg = new ChatPakg( from
                ,CHAT_KIND_mime,1, to_group, content, to);
        CSSLog.w("chat_app2group","chatPakg = "+chatPakg.toString());

        this.cssApi.sendTcpPak_file(chatPakg,listener);

    }

    /**
     *
     * @param from
     * @param content
     * @param listener
     */
    public void chat_app2dev(String from,String content,OnChatListener listener){

        // Text to the device: both the group and recipient slots hold "$-1".
        ChatPakg chatPakg = new ChatPakg(from,CHAT_KIND_text
                ,1, "$-1", content, "$-1");
        CSSLog.w("chat_app2group","chatPakg = "+chatPakg.toString());

        this.cssApi.sendTcpPak_file(chatPakg,listener);

    }

    //给设备发送图片
    public void chat_app2devMIME(String from,String content,OnChatListener listener){

        // MIME counterpart of chat_app2dev, with the same "$-1" slots.
        ChatPakg chatPakg = new ChatPakg(from,CHAT_KIND_mime
                ,1, "$-1", content, "$-1");
        CSSLog.w("chat_app2group","chatPakg = "+chatPakg.toString());

        this.cssApi.sendTcpPak_file(chatPakg,listener);

    }


    public boolean getHistoryOfChat(String sno,String from,int startIndex) throws IOException {
        // Returns whatever the api's history send reports; I/O failures reach the caller as
        // IOException.
        return this.cssApi.sendTcpPak_fileOfhIST(sno,from,startIndex);



    }

    private void getIDHexStr(String str, StringBuffer stringBuffer) {
        int n = str.length() / 2;
        for (int i = 1, pos = 0; i <= n; i++) {
            String st = str.substring(pos, pos + 2);
            char r = (char) Integer.valueOf(st, 16).intValue();
            stringBuffer.append(r);
            pos += 2;
        }
    }


}
