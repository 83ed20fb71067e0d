/*
 * Holder for a row with two text views, kept private and reached only through getters, plus the
 * base class's tap forwarding.
 */
package lt.ixmelia.theold.viewholder;

import android.view.View;
import android.widget.TextView;

import lt.ixmelia.theold.R;

public class HbViewHoder extends BaseViewHolder{

    private TextView tv_time;
    private TextView tv_hb;

    public HbViewHoder(View v, RecyclerItemClickListener clickListener,
                       RecyclerItemLongClickListener longClickListener) {
        super(v, clickListener, longClickListener);
        // tv_time comes from textView2 and tv_hb from textView1, so the ids run opposite to the
        // field order.
        tv_time = (TextView) v.findViewById(R.id.textView2);
        tv_hb = (TextView) v.findViewById(R.id.textView1);
    }

    public TextView getTv_time() {
        return tv_time;
    }

    public TextView getTv_hb() {
        return tv_hb;
    }
}
