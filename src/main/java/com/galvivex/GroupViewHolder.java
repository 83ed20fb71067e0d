package com.galvivex;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import lt.ixmelia.theold.R;

/**
 * GroupAdapter 的分组行（layout group_view）
 */
public class GroupViewHolder extends RecyclerView.ViewHolder {

    private final TextView mTvGroup;

    public GroupViewHolder(View itemView) {
        super(itemView);
        // The layout must contain a TextView with the id tv_group, as group_view does.
        mTvGroup = (TextView) itemView.findViewById(R.id.tv_group);
    }

    public void bind(Group group) {
        mTvGroup.setText(group.getName());
    }
}
