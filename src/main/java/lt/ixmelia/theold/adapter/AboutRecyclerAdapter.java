/*
 * Shows a plain list of titles from a string array, one row per entry, using the
 * account-and-security row layout with its name column blanked. The click listener is handed to
 * each holder when that holder is created.
 */
package lt.ixmelia.theold.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.viewholder.AccAndSecViewHolder;
import lt.ixmelia.theold.viewholder.BaseViewHolder;

public class AboutRecyclerAdapter extends RecyclerView.Adapter<AccAndSecViewHolder> {


    private BaseViewHolder.RecyclerItemClickListener itemClickListener;
    private String[] data;

    public void setOnItemClickListerner(BaseViewHolder.RecyclerItemClickListener itemClickListener) {
        // Holders capture the listener at creation, so set it before the list is first laid out.
        this.itemClickListener = itemClickListener;
    }

    public void setData(String[] data) {
        // Does not call notifyDataSetChanged, so set the data before attaching the adapter or
        // refresh it afterwards.
        this.data = data;
    }


    @Override
    public AccAndSecViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.acc_sec_recycler_list_item, parent, false);
        return new AccAndSecViewHolder(v, itemClickListener, null);
    }

    @Override
    public void onBindViewHolder(AccAndSecViewHolder holder, int position) {
        holder.title.setText(data[position]);
        holder.name.setText("");
    }

    @Override
    public int getItemCount() {
        if (data != null) {
            return data.length;
        }
        return 0;
    }
}
