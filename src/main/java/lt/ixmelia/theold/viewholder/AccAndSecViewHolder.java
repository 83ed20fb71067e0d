package lt.ixmelia.theold.viewholder;

import android.view.View;
import android.widget.TextView;

import lt.ixmelia.theold.R;

public class AccAndSecViewHolder extends BaseViewHolder {

    /**
     * 条目名称
     */
    public TextView title;
    /**
     * 条目内容
     */
    public TextView name;
    /**
     * 修改提示
     */
    public TextView modify;

    /**
     * The item layout must hold title, name and modify. A missing id leaves that field null.
     */
    public AccAndSecViewHolder(View v, RecyclerItemClickListener clickListener, RecyclerItemLongClickListener longClickListener) {
        super(v, clickListener, longClickListener);
        title = (TextView) v.findViewById(R.id.title);
        name = (TextView) v.findViewById(R.id.name);
        modify = (TextView) v.findViewById(R.id.modify);
    }

}
