/*
 * Base RecyclerView holder that makes the whole row view clickable and long-clickable and passes
 * each tap on to optional listeners, along with the holder's position in the list. Subclasses call
 * this constructor and then look up their own child views.
 */
package lt.ixmelia.theold.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder implements
		View.OnClickListener, View.OnLongClickListener {

	private RecyclerItemClickListener mClickListener;
	private RecyclerItemLongClickListener mLongClickListener;

	public BaseViewHolder(View v, RecyclerItemClickListener clickListener,
			RecyclerItemLongClickListener longClickListener) {
		super(v);
		// The holder itself listens on the root view, so a subclass gets both kinds of tap
		// handling just by calling super.
		v.setOnClickListener(this);
		v.setOnLongClickListener(this);
		mClickListener = clickListener;
		mLongClickListener = longClickListener;
	}

	@Override
	public void onClick(View v) {
		// Either listener may be null, and a null listener turns that kind of tap into a no-op.
		if (mClickListener != null) {
			mClickListener.onItemClick(v, getPosition());
		}
	}

	@Override
	public boolean onLongClick(View view) {
		if (mLongClickListener != null) {
			mLongClickListener.onItemLongClick(view, getPosition());
		}
		// Returns true even when no listener is set, so every long press is consumed and no
		// ordinary click follows it.
		return true;
	}

	public interface RecyclerItemClickListener {
		void onItemClick(View view, int position);
	}

	public interface RecyclerItemLongClickListener {
		void onItemLongClick(View view, int position);
	}

}
