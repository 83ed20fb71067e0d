/*
 * Holder for a message row that looks up every view a message item may show, such as a date, a
 * sender head and nickname, and a message container with text or recording content. It also finds
 * an SOS label and the progress, resend, state and reload controls. Each field is looked up by id
 * on the given view, so any id missing from the inflated layout leaves that field null. Binding
 * code must check before using it.
 */
package lt.ixmelia.theold.viewholder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.view.RoundImageView;

/**
 * 互动的viewholder
 *
 */
public class InteractiveViewHolder extends BaseViewHolder{
    public TextView tvDate;

    public RoundImageView ivHead;
    public TextView tvNickName;
    public LinearLayout llMsg;
    public TextView tvMsg;
    public ImageView ivRecord;
    public TextView tvLen;
    public TextView tvSos;

    public ProgressBar progress;
    public ImageButton ibResend;
    public TextView tvMessageState;

    public TextView tvReload;

    public InteractiveViewHolder(View v,int viewType, RecyclerItemClickListener clickListener, RecyclerItemLongClickListener longClickListener) {
        super(v, clickListener, longClickListener);

        // The date label is looked up first, apart from the sender and content views that follow.
        tvDate = (TextView) v.findViewById(R.id.tv_date);

        ivHead = (RoundImageView) v.findViewById(R.id.iv_head);
        tvNickName = (TextView) v.findViewById(R.id.tv_nickname);
        llMsg = (LinearLayout) v.findViewById(R.id.ll_msg);

        tvMsg = (TextView) v.findViewById(R.id.tv_msg);
        ivRecord = (ImageView) v.findViewById(R.id.iv_record);
        tvLen = (TextView) v.findViewById(R.id.tv_record_len);
        tvSos = (TextView) v.findViewById(R.id.tv_sos);
        progress = (ProgressBar) v.findViewById(R.id.progress);
        ibResend = (ImageButton) v.findViewById(R.id.ib_resend);
        tvMessageState  = (TextView) v.findViewById(R.id.tv_msg_state);
        tvReload = (TextView) v.findViewById(R.id.tv_reload);
    }
}
