/*
 * Shows a device's chat timeline, where each TimeLineBean becomes one of four row types chosen by
 * sender and command. Messages from the signed-in account count as admin rows and all others as
 * follower rows. Hello and voice commands count as normal rows, and any other command counts as a
 * command row. Binding fills in the date header, emoji text, nickname, avatar, send state and, for
 * audio commands, the reload marker, duration, bubble width and a click that either downloads or
 * plays the file. Playback is tracked in currentPlayingPosition and isPlaying. Resend requests,
 * downloads and the restart signal after playback are all posted to mHandler, so setHandler must
 * be called before any of them happen.
 */
package lt.ixmelia.theold.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.oauth.MiscUtil;

import java.io.File;
import java.util.ArrayList;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.activity.InteractiveActivity;
import lt.ixmelia.theold.asynctask.DownLoadFnRTask;
import lt.ixmelia.theold.asynctask.TimeLineServerTaskNew;
import lt.ixmelia.theold.bean.TimeLineBean;
import lt.ixmelia.theold.db.TimeLineDBManager;
import lt.ixmelia.theold.dialog.BaseDialog;
import lt.ixmelia.theold.utils.AudioUtils;
import lt.ixmelia.theold.utils.Config;
import lt.ixmelia.theold.utils.ConvertUtil;
import lt.ixmelia.theold.utils.EmotionUtils;
import lt.ixmelia.theold.utils.SPUtils;
import lt.ixmelia.theold.utils.ToastUtil;
import lt.ixmelia.theold.viewholder.InteractiveViewHolder;

/**
 * 功能描述：互动交流的RecyclerView的数据适配器
 */

public class InteractiveAdapter extends RecyclerView.Adapter<InteractiveViewHolder> {
    /**
     * The sign separates follower rows (negative) from admin rows (positive), and magnitude 1
     * versus 2 separates normal rows from command rows.
     */
    public static final int FOLLOW_NOMAL = -1;//关注人的普通对话跟语音
    public static final int ADMIN_NOMAL = 1;//管理员的普通对话跟语音
    public static final int FOLLOW_COMMAND = -2;//关注人的对讲对话
    public static final int ADMIN_COMMAND = 2;//管理员的对讲
    /**
     * These three values are not view types: they are message codes posted to mHandler for the
     * playback restart and the two kinds of resend.
     */
    public static final int RESTART_LOOP = -10;
    public static final int RESEND_MSG_RECORD = -11;
    public static final int RESEND_MSG_TEXT = -12;
    public static final String VOICE_FILE_NAME = "voice_file_name";

    private Context mContext;
    private ArrayList<TimeLineBean> mList;
    private String mPid;
    /**
     * -1 means nothing is playing; the row whose position equals this value shows the running play
     * animation.
     */
    private int currentPlayingPosition = -1;
    private Handler mHandler;
    private boolean isPlaying = false;
    /**
     * Read once in the constructor; a message whose sender equals this account is drawn as the
     * admin's own message.
     */
    private String mAdminAccount;

    public InteractiveAdapter(Context context) {
        mContext = context;
        mAdminAccount = SPUtils.getAccountName(context);
    }

    public void setDeviceId(String deviceId) {
        this.mPid = deviceId;
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    /**
     * Returns null only for a missing or empty list; an out-of-range position on a non-empty list
     * still throws.
     */
    private TimeLineBean getItem(int position) {
        if (mList == null || mList.size() == 0) return null;
        return mList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        TimeLineBean message = getItem(position);
        if (message != null) {
            String by = message.getBy();  //发消息的人
            String cmd = message.getCmd();
            // For example, a message from the admin account with a record command is not normal,
            // so it gets ADMIN_COMMAND (2).
            boolean isNormal = cmd.equals(TimeLineServerTaskNew.CMD_HELLO_LT) || cmd.equals(TimeLineServerTaskNew.CMD_VOICE);
            if (by.equals(mAdminAccount)) {
                return isNormal ? ADMIN_NOMAL : ADMIN_COMMAND;
            } else {
                return isNormal ? FOLLOW_NOMAL : FOLLOW_COMMAND;
            }
        }
        // Reached only when there is no item, and it falls back to the default type.
        return super.getItemViewType(position);
    }

    @Override
    public InteractiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Maps each of the four view types to its own row layout.
        int layoutID = -1;
        if (viewType == FOLLOW_NOMAL) {
            layoutID = R.layout.item_interactive_follow;
        } else if (viewType == ADMIN_NOMAL) {
            layoutID = R.layout.item_interactive_admin;
        } else if (viewType == FOLLOW_COMMAND) {
            layoutID = R.layout.item_interactive_follow_commad;
        } else if (viewType == ADMIN_COMMAND) {
            layoutID = R.layout.item_interactive_admin_command;
        }
        View view = LayoutInflater.from(mContext).inflate(layoutID, parent, false);
        // No click listeners are handed to the holder; onBindViewHolder installs the click and
        // long-press handlers on the message bubble itself.
        return new InteractiveViewHolder(view, viewType, null, null);
    }

    @Override
    public void onBindViewHolder(InteractiveViewHolder vh, int position) {
        TimeLineBean item = mList.get(position);
        long ts = item.getTs();
        String cmd = item.getCmd();
        String by = item.getBy();
        //设置时间显示
        showDate(vh.tvDate, ts, position);
        //显示内容
        vh.tvMsg.setText(EmotionUtils.getInstance().convertToEmoj(mContext, item.getText()));
        // Recomputed from the item so the branches below match the layout that was chosen when the
        // holder was created.
        int viewType = getItemViewType(position);
        //显示昵称
        showRelationship(vh.tvNickName, by);
        if (viewType == ADMIN_NOMAL) { //管理员的消息
            showOrHideView(vh.ivRecord, cmd.equals(TimeLineServerTaskNew.CMD_VOICE));
            boolean needProgress = item.isNeedProgress();
            showOrHideView(vh.progress, needProgress);
            //发送失败的消息
            boolean needResend = item.isSendFailer();
            // The resend button shows only for a failed message that is not currently sending.
            showOrHideView(vh.ibResend, !needProgress && needResend);
            if (!needProgress && needResend) {
                doResendClick(vh.ibResend, item, position);
            } else {
                // Clears any resend handler left over from the message this recycled holder showed
                // before; the "sent" text may then be replaced or hidden by showMessageState.
                vh.ibResend.setOnClickListener(null);
                vh.tvMessageState.setText(R.string.str_sent);
            }
            //显示消息的发送状态
            boolean isShowState = cmd.equals(TimeLineServerTaskNew.CMD_HELLO_LT) || cmd.equals(TimeLineServerTaskNew.CMD_VOICE);
            showMessageState(isShowState, vh.tvMessageState, item.getIsRead());
        } else if (viewType == ADMIN_COMMAND) {
            showOrHideView(vh.ivRecord, cmd.equals(TimeLineServerTaskNew.CMD_RECORD));
            boolean needProgress = item.isNeedProgress();
            showOrHideView(vh.progress, needProgress);
        } else if (viewType == FOLLOW_NOMAL) {
            showOrHideView(vh.ivRecord, cmd.equals(TimeLineServerTaskNew.CMD_VOICE));
            // For incoming audio, the send-failure flag serves as the listened marker: doRecord
            // sets it when a follower's recording is played, and showRedDot then removes the dot.
            boolean isRead = item.isSendFailer();
            showRedDot(isRead, vh.tvLen);
        } else if (viewType == FOLLOW_COMMAND) {
            // Follower command rows show the record icon only for the three recording commands.
            if (cmd.equals(TimeLineServerTaskNew.CMD_RECORD) || cmd.equals(TimeLineServerTaskNew.CMD_HELLO_RECORD) || cmd.equals(TimeLineServerTaskNew.CMD_SOS_RECORD)) {
                showOrHideView(vh.ivRecord, true);
                boolean isRead = item.isSendFailer();
                showRedDot(isRead, vh.tvLen);
            } else {
                showOrHideView(vh.ivRecord, false);
            }
            showOrHideView(vh.tvSos, cmd.equals(TimeLineServerTaskNew.CMD_SOS_RECORD));
            boolean needProgress = item.isNeedProgress();
            showOrHideView(vh.progress, needProgress);
        }
        //显示头像
        showHeadIcon(vh.ivHead, by);
        // These layout params are changed in place, and every branch below sets the width, so a
        // recycled holder never keeps the previous row's width.
        LayoutParams layoutParams = vh.tvMsg.getLayoutParams();
        //显示录音项
        if (cmd.equals(TimeLineServerTaskNew.CMD_VOICE) || cmd.equals(TimeLineServerTaskNew.CMD_RECORD) || cmd.equals(TimeLineServerTaskNew.CMD_HELLO_RECORD) || cmd.equals(TimeLineServerTaskNew.CMD_SOS_RECORD)) {
            // The audio file is found by the item's file name in the app's audio-record storage
            // directory.
            File file = Config.getStorageFile(mContext, Config.DIRECTORY_AUDIO_RECORD, item.getFn());
            boolean isFileExist = file.exists();
            // The reload marker shows only when the file is missing and no download is in
            // progress.
            if (!item.isNeedProgress()) {
                if (!isFileExist) { //文件不存在 并且不需要进度条
                    showOrHideView(vh.tvReload, true);
                } else {//文件存在，
                    showOrHideView(vh.tvReload, false);
                }
            } else { //需要显示进度条
                showOrHideView(vh.tvReload, false);
            }
            //显示录音时长
            String len = item.getLen();
            // When the length is missing or zero, it is measured from the file, written back to
            // the item and saved to the database; with no file it stays blank.
            if ("0".equals(len) || "".equals(len) || len == null) {
                if (isFileExist) {
                    String recordLen = InteractiveActivity.getRecordLen(mContext, file.getPath());
                    len = recordLen;
                    item.setLen(recordLen);    //记录文件的长度
                    TimeLineDBManager.getInstance(mContext).updateUploadRcordMessage(mPid, item);
                } else {
                    len = "";
                }
            }
            String msgText;
            if (!"".equals(len)) {
                // For example, a length of "7" gives the label "7s".
                msgText = len + "s";
            } else {
                msgText = "";
            }
            //是否红点
            showOrHideView(vh.tvLen, viewType != ADMIN_NOMAL);
            vh.tvLen.setText("");
            //计算录音项的宽度
            if (cmd.equals(TimeLineServerTaskNew.CMD_VOICE)) {
                vh.tvMsg.setText(msgText);
                DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
                if (!"".equals(len)) {
                    // The width is the length in seconds, at least 4, times 6 dp. "2" gives 24 dp
                    // and "10" gives 60 dp, which is 180 px at a density of 3.
                    int i = Integer.parseInt(len);
                    if (i < 4) i = 4;
                    layoutParams.width = (int) (i * 6 * dm.density);
                    vh.tvMsg.setGravity(Gravity.CENTER);
                } else {
                    layoutParams.width = LayoutParams.WRAP_CONTENT;
                    vh.tvMsg.setGravity(Gravity.CENTER_VERTICAL);
                }
                vh.tvMsg.setText(msgText);
            } else {
                layoutParams.width = LayoutParams.WRAP_CONTENT;
                vh.tvMsg.setGravity(Gravity.CENTER_VERTICAL);
                // Audio commands other than voice keep their text, followed by the length label,
                // for example "text 7s".
                vh.tvMsg.setText(item.getText() + " " + msgText);
            }
            //录音项的录音图标
            if (viewType == ADMIN_COMMAND || viewType == FOLLOW_COMMAND) {
                // Command rows show the record icon only once the file exists, overriding the icon
                // choice made above.
                showOrHideView(vh.ivRecord, isFileExist);
            }
            doRecord(item, vh.llMsg, vh.ivRecord, position, file.getPath(), isFileExist);
        } else {//不是录音项
            // A non-audio row clears the markers and click handler that a recycled holder may
            // still carry from an audio row.
            showOrHideView(vh.tvReload, false);
            vh.tvReload.setOnClickListener(null);
            showOrHideView(vh.tvLen, false);
            vh.llMsg.setOnClickListener(null);
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            vh.tvMsg.setGravity(Gravity.CENTER_VERTICAL);
        }

        // Every row, of any type, gets the long-press delete prompt.
        deleItme(vh.llMsg, position, false);
    }

    /**
     * Marks the message as sending again and redraws it. The resend itself is not done here: a
     * message carrying the row position in arg1 is posted to mHandler, with RESEND_MSG_RECORD for
     * voice and RESEND_MSG_TEXT for anything else.
     */
    private void doResendClick(ImageButton ibResend, final TimeLineBean mlBean, final int position) {
        final String cmd = mlBean.getCmd();
        ibResend.setOnClickListener(v -> {
            //重发的时候,把failer 属性置为false
            //设置为正在发送，并且标志为发送正常
            mlBean.setSendFailer(false);
            mlBean.setNeedProgress(true);
            notifyItemChanged(position);
            Message msg = new Message();
            msg.arg1 = position;
            if (TimeLineServerTaskNew.CMD_VOICE.equals(cmd)) {
                msg.what = RESEND_MSG_RECORD;
            } else {
                msg.what = RESEND_MSG_TEXT;
            }
            mHandler.sendMessage(msg);
        });
    }


    /**
     * When the first flag is false, the state view is hidden; otherwise the isRead text is shown
     * as it is, or hidden when it is empty or null.
     */
    private void showMessageState(boolean isAdminNomal, TextView tvMessageState, String isRead) {
        if (isAdminNomal) {
            if (!"".equals(isRead) && isRead != null) {
                tvMessageState.setVisibility(View.VISIBLE);
                tvMessageState.setText(isRead);
            } else {
                tvMessageState.setVisibility(View.GONE);
            }
        } else {
            tvMessageState.setVisibility(View.GONE);
        }
    }

    /**
     * The first row always shows its date. Any later row shows its date only when its ts is at
     * least 300 greater than the previous row's: previous 1000 and current 1250 hides it, while
     * current 1300 shows it. A smaller or negative gap hides it.
     */
    private void showDate(TextView tvDate, long ts, int position) {
        boolean show = false;
        if (position == 0) {
            show = true;
        } else if (position > 0) { //前一个item与当前item的时间差不小于300，则显示时间
            long deltaTime = ts - mList.get(position - 1).getTs();
            show = deltaTime >= 300;
        }
        showOrHideView(tvDate, show);
        if (show) {
            Log.wtf("showDate", "ts =" + ts);
            tvDate.setText(ConvertUtil.convertToTimelineDate(ts));
        }
    }

    /**
     * Loads the sender's avatar from a picture file named after the sender's number, with the
     * account's country-code prefix removed. For example, with code 44 the number 447700 gives the
     * file name 7700. An empty sender means the device itself, whose file is named after mPid. A
     * missing or undecodable file falls back to the default head icon.
     */
    private void showHeadIcon(ImageView ivHead, String byWho) {
        File f;
        if (!"".equals(byWho) && byWho != null) {
            String countryCode = SPUtils.getCountryCode(mContext);
            if (MiscUtil.getNumber(byWho).startsWith(countryCode)) {
                byWho = MiscUtil.getNumber(byWho).substring(countryCode.length());
            }
            f = Config.getStorageFile(ivHead.getContext(), Environment.DIRECTORY_PICTURES, MiscUtil.getNumber(byWho));
        } else { //by为空，则是设备的头像
            f = Config.getStorageFile(ivHead.getContext(), Environment.DIRECTORY_PICTURES, mPid);
        }
        Log.wtf("byWho =" + byWho, "path =" + f.getPath());
        if (f.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
            if (bitmap == null) {
                ivHead.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_head_device_default));
            } else {
                ivHead.setImageBitmap(bitmap);
            }
        } else {
            ivHead.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_head_device_default));
        }
    }

    /**
     * The long-press listener returns false, so the press is not reported as consumed.
     */
    private void deleItme(final LinearLayout llMsg, final int position, boolean itemMenu) {
        llMsg.setOnLongClickListener(v -> {
            showMessageDialog(position);
            return false;
        });
    }

    /**
     * Confirming stops any playback, which also posts RESTART_LOOP, then removes the item at the
     * position captured when the row was bound and deletes it from the database.
     */
    private void showMessageDialog(final int position) {
        final BaseDialog dialog = new BaseDialog(mContext);
        dialog.setTitle(R.string.prompt);
        dialog.setMessage(R.string.need_del_this_msg);
        dialog.setNegativeButton(null);
        dialog.setPositiveButton(v -> {
            if (isPlaying) {
                releaseRecord(true, true);
            }
            TimeLineBean item = mList.get(position);
            mList.remove(item);
            // A full refresh rebinds every row, so the positions captured by the click handlers
            // are recomputed after the removal.
            notifyDataSetChanged();

            TimeLineDBManager.getInstance(mContext).delete(mPid, item);
            dialog.dismiss();
        });
    }

    /**
     * Shows the running animation only on the playing row. A tap on a missing file either shows a
     * toast while a download is in progress, or clears the progress flag and starts a
     * DownLoadFnRTask that reports to mHandler. A tap on an existing file marks a follower's
     * recording as listened and toggles playback.
     */
    private void doRecord(TimeLineBean mlBean, LinearLayout llMsg, ImageView ivRecord, final int position, final String path, final boolean isFileExist) {
        final String by = mlBean.getBy();
        final boolean isNeedProgress = mlBean.isNeedProgress();
        AnimationDrawable adRecord = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.anim_play);
        if (position == currentPlayingPosition) {
            ivRecord.setImageDrawable(adRecord);
            adRecord.start();
        } else {
            ivRecord.setImageResource(R.drawable.anim_play_2);
        }
        llMsg.setOnClickListener(v -> {
            if (!isFileExist) {//文件不存在
                if (isNeedProgress) {
                    ToastUtil.show(mContext, R.string.getting_record);
                    return;
                } else {
                    TimeLineBean item = mList.get(position);
                    notifyItemChangeState(position);
                    DownLoadFnRTask task = new DownLoadFnRTask(mContext, mPid, item);
                    task.setHandler(mHandler);
                    task.execute();
                }
            } else {//文件存在

                if (!by.equals(mAdminAccount)) {
                    TimeLineBean item = mList.get(position);
                    item.setSendFailer(true);
                    TimeLineDBManager.getInstance(mContext).updateUploadRcordMessage(mPid, item);
                }
                // Tapping the row that is already playing stops and releases the player. Otherwise
                // playback starts here, and the old and new rows are redrawn so only the new one
                // animates.
                if (position == currentPlayingPosition && isPlaying) {
                    releaseRecord(true, true);
                } else {
                    isPlaying = true;
                    AudioUtils.newIntance().playAudio(mContext, path);
                    notifyItemChanged(currentPlayingPosition);
                    currentPlayingPosition = position;
                    notifyItemChanged(position);
                    // When playback finishes, the state is reset without releasing the player and
                    // RESTART_LOOP is posted.
                    AudioUtils.mediaplayer().setOnCompletionListener(
                            mediaPlayer -> releaseRecord(false, true));
                }
            }
        });
    }

    /**
     * Also reloads mPid from the application's current id, replacing any value set through
     * setDeviceId.
     */
    public void setList(ArrayList<TimeLineBean> list) {
        mList = list;
        mPid = BearApplication.getInstance().getCurrentId();
        notifyDataSetChanged();
    }

    /**
     * Adds the argument as an offset to the playing position, but only while something is playing;
     * for example, 3 with an offset of 2 becomes 5.
     */
    public void setCurrentPosition(int position) {
        if (currentPlayingPosition != -1) {
            currentPlayingPosition += position;
        }
    }

    /**
     * Replaces the playing position only while something is playing, so the -1 idle state is never
     * overwritten.
     */
    public void setcurrentPlayingPos(int postion) {
        if (currentPlayingPosition != -1) {//非默认状态
            currentPlayingPosition = postion;
        }
    }

    public int getcurrentPlayingPos() {
        return currentPlayingPosition;
    }

    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * Turns off the progress flag and redraws the row; only the upper bound of the position is
     * checked.
     */
    public void notifyItemChangeState(int position) {
        if (mList != null && position < mList.size()) {
            mList.get(position).setNeedProgress(false);
            notifyItemChanged(position);
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * When something is playing, this optionally releases the player, clears the playing state and
     * redraws every row. With isNext set, RESTART_LOOP is posted even if nothing was playing, so
     * mHandler must be set.
     */
    public void releaseRecord(boolean releasePlayer, boolean isNext) {
        if (isPlaying) {
            if (releasePlayer) {
                AudioUtils.mediaplayer().release();
            }
            isPlaying = false;
            currentPlayingPosition = -1;
            notifyDataSetChanged();
        }

        if (isNext) {
            mHandler.sendEmptyMessage(RESTART_LOOP);
        }
    }


    /**
     * GONE rather than INVISIBLE, so hidden views take up no space in the row.
     */
    private void showOrHideView(View view, boolean isVisible) {
        if (isVisible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * When not yet read, an oval drawable is shown above the length view as a dot; when read, all
     * compound drawables are removed.
     */
    private void showRedDot(boolean isRead, TextView tvLen) {
        if (isRead) {
            tvLen.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            tvLen.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.shape_oval, 0, 0);
        }
    }

    /**
     * Shows the sender's relation name for this device, or the device's name when the sender is
     * empty, and does nothing when the layout has no nickname view.
     */
    private void showRelationship(TextView nameview, String by) {
        if (null != nameview) {
            if (!"".equals(by) && by != null) {
                nameview.setText(BearApplication.getInstance().getRelation(mPid, by));
            } else {
                nameview.setText(BearApplication.getInstance().getDeviceName(mPid));
            }
        }
    }
}
