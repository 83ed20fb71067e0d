package lt.ixmelia.theold.broadcast;

/**
 * One callback per push type; each receives the id of the device the push refers to.
 */
public interface OnPushRecrivedListener {
    //中心绑定成功
    void onBindSuccess(String devid);
    //消息反馈
    void onMsgFeedback(String devid,String token,String feedback);
    //正常定位
    void onNormalLoc(String devid);
    //求助定位
    void onUrgentLoc(String devid);
    //实时监听
    void onRecordLoc(String devid);
    //系统消息
    void onSystemMsg(String devid,String msg);
    //取消求助
    void onCancelSOS(String devid);
    //SOS定位
    void onSOSLoc(String devid);
    //微聊SOS
    void onSosRecord(String devid);//sos_record
    //微聊hello
    void onHelloRecord(String devid);//hello_record
    //新手机上线  new_sim_loc
    void onNewSim(String devid);
    //interactive_message
    void onInteractiveMsg(String devid);
}
