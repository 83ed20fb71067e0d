/*
 * Holder for a contact-style row that finds a group label, an item container, a head image, a
 * name, a phone number and an edit label in the inflated view. It leaves filling them to code that
 * writes these public fields.
 */
package lt.ixmelia.theold.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lt.ixmelia.theold.R;

public class ContactsViewHolder extends BaseViewHolder{
	
	public LinearLayout layoutItem;
    public TextView tvGroup;
    public ImageView ivHeadImg;
    public TextView tvName;
    public TextView tvPhoneNum;
    public TextView tvEdit;

	public ContactsViewHolder(View v, RecyclerItemClickListener clickListener, RecyclerItemLongClickListener longClickListener) {
		super(v, clickListener, longClickListener);
		// findViewById returns null when the inflated layout lacks that id, so a missing view
		// leaves its field null.
		tvGroup = (TextView) v.findViewById(R.id.tv_group);
		layoutItem = (LinearLayout) v.findViewById(R.id.layout_item);
        ivHeadImg = (ImageView) v.findViewById(R.id.iv_head_img);
        tvName = (TextView) v.findViewById(R.id.tv_name);
        tvPhoneNum = (TextView) v.findViewById(R.id.tv_phone_num);
        tvEdit = (TextView) v.findViewById(R.id.tv_edit);
	}

}
