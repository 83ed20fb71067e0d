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
        this.itemClickListener = itemClickListener;
    }

    public void setData(String[] data) {
        this.data = data;
    }


    @Override
    public AccAndSecViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.acc_sec_recycler_list_item, viewGroup, false);
        return new AccAndSecViewHolder(v, itemClickListener, null);
    }

    @Override
    public void onBindViewHolder(AccAndSecViewHolder accAndSecViewHolder, int i) {
        accAndSecViewHolder.title.setText(data[i]);
        accAndSecViewHolder.name.setText("");
    }

    @Override
    public int getItemCount() {
        if (data != null) {
            return data.length;
        }
        return 0;
    }
}
