/*
 * Row holder that adds one head image view to the base class's click and long-click forwarding,
 * looked up once when the holder is created.
 */
package lt.ixmelia.theold.viewholder;

import android.view.View;
import android.widget.ImageView;

import lt.ixmelia.theold.R;

public class AccAndSecHeadViewHolder  extends BaseViewHolder{
	
	 /**
	 * 头像
	 */
	public ImageView headImg;
	
	public AccAndSecHeadViewHolder(View v, RecyclerItemClickListener clickListener, RecyclerItemLongClickListener longClickListener) {
		super(v, clickListener, longClickListener);
		headImg = (ImageView) v.findViewById(R.id.img_head);
	}

}
