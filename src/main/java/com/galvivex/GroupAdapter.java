package com.galvivex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvivex.library.expanddrag.Adapter.ExpandableRecyclerAdapter;
import com.galvivex.library.expanddrag.Model.ParentListItem;

import java.util.List;

import lt.ixmelia.theold.R;

public class GroupAdapter extends ExpandableRecyclerAdapter<GroupViewHolder, ItemViewHolder> {

    private LayoutInflater mInflator;
    private Context context;


    public GroupAdapter(Context context, List<? extends ParentListItem> parentItemList) {
        super(parentItemList);
        this.context = context ;
        mInflator = LayoutInflater.from(context);
    }

    @Override
    public GroupViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View recipeView = mInflator.inflate(R.layout.group_view, parentViewGroup, false);
        return new GroupViewHolder(recipeView);
    }

    @Override
    public ItemViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View ingredientView = mInflator.inflate(R.layout.child_view, childViewGroup, false);
        return new ItemViewHolder(ingredientView, context);
    }

    @Override
    public void onBindParentViewHolder(GroupViewHolder recipeViewHolder, int position,
                                       ParentListItem parentListItem) {
        Group recipe = (Group) parentListItem;
        recipeViewHolder.bind(recipe);
    }

    @Override
    public void onBindChildViewHolder(ItemViewHolder ingredientViewHolder, int position,
                                      Object childListItem) {
        String ingredient = (String) childListItem;
        ingredientViewHolder.bind((String) ingredient);
    }
}
