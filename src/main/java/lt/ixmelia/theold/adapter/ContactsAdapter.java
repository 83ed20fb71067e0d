/*
 * Binds member entries into cards for two screens, selected by itemViewType. Mode 0 prefixes
 * numbers with a phone label and offers an edit action; mode 1 adds main-account labels and offers
 * delete. Each card shows a head image loaded from app storage by phone number, a relation label
 * built from the member's flag, and the number. Editable members get an action that calls back
 * into the hosting ContactsActivity or MemberActivity. The first editable row after non-editable
 * rows carries a group title with a count against limit.
 */
package lt.ixmelia.theold.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.oauth.MiscUtil;

import java.io.File;
import java.util.ArrayList;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.activity.ContactsActivity;
import lt.ixmelia.theold.activity.MemberActivity;
import lt.ixmelia.theold.bean.MemberBean;
import lt.ixmelia.theold.utils.Config;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.viewholder.BaseViewHolder;
import lt.ixmelia.theold.viewholder.ContactsViewHolder;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsViewHolder> {

    private static final String TAG = ContactsAdapter.class.getSimpleName();

    private Activity activity;
    private ArrayList<MemberBean> mList;
    private BaseViewHolder.RecyclerItemLongClickListener mClickLongListener;
    /**
     * Either 0 or 1. Set it before binding, because setItemViewType does not refresh the list.
     */
    private int itemViewType = 0;
    private int limit;
    /**
     * Number of list entries excluded from the group total; it is subtracted from the list size in
     * the group title.
     */
    private int unWhiteSize;

    public ContactsAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setList(ArrayList<MemberBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void setUnWhiteSize(int unWhiteSize, int limit) {
        this.limit = limit;
        // Both values are only stored and appear in the group title at the next bind.
        this.unWhiteSize = unWhiteSize;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void onBindViewHolder(ContactsViewHolder holder, int position) {
        MemberBean bean = mList.get(position);
        String relation = bean.getRelation();
        boolean canEdit = bean.isCanEdit();
        String account = bean.getAccount();
        int flag = bean.getFlag();

        showHeadIcon(holder.ivHeadImg, account, relation);

        LogUtils.e(TAG, "position:" + position + "  relation:" + relation + " flag:" + flag);
        // In mode 1, flag 0 prefixes the me label, flag 2 also appends the main-account label, and
        // flag 1 prefixes the main-account label. Any other flag keeps the bare relation.
        if (itemViewType == 1) {
            if (flag == 0) {
                relation = activity.getString(R.string.me) + "(" + relation + ")";
            } else if (flag == 2) {
                relation = activity.getString(R.string.me) + "(" + relation + ")" + activity.getString(R.string.main_acc);
            } else if (flag == 1) {
                relation = activity.getString(R.string.main_acc) + "(" + relation + ")";
            }
        } else {
            // In mode 0, flags 0 and 2 both put the me label in parentheses before the relation.
            if (flag == 0 || flag == 2) {
                relation = "(" + activity.getString(R.string.me) + ")" + relation;
            }
        }
        holder.tvName.setText(relation);
        String phoneNum = MiscUtil.getNumber(account);
        if (itemViewType == 0) {
            phoneNum = activity.getString(R.string.phone) + phoneNum;
            holder.tvEdit.setText(R.string.edit);
        } else {
            holder.tvEdit.setText(R.string.delete);
        }
        // Reset on every bind because holders are recycled; only the branch below makes the title
        // visible.
        holder.tvGroup.setVisibility(View.GONE);
        holder.tvPhoneNum.setText(phoneNum);
        if (canEdit) {
            // The title appears on an editable row whose previous row is not editable, so a row at
            // position 0 never gets one. For example, with 5 members, unWhiteSize 2 and limit 10,
            // the title is followed by "(3/10)".
            if (position > 0 && !mList.get(position - 1).isCanEdit()) {
                holder.tvGroup.setVisibility(View.VISIBLE);
                String title = activity.getString(R.string.diy_white_list);
                if (itemViewType == 1) {
                    title = activity.getString(R.string.invite_list);
                }
                holder.tvGroup.setText(title + "(" + (mList.size() - unWhiteSize) + "/" + limit + ")");
            }
            holder.tvEdit.setVisibility(View.VISIBLE);
            doEdite(position, holder.tvEdit);
            holder.layoutItem.setBackgroundResource(R.drawable.bg_shape_geofence_list);

        } else {
            holder.tvEdit.setVisibility(View.GONE);
            holder.layoutItem.setBackgroundResource(R.drawable.bg_shape_geofence_list_normal);
        }
    }

    private void showHeadIcon(ImageView ivHeadImg, String account, String relation) {
        // The file is named after the number taken from the account and lives in the app's
        // pictures storage.
        File headFile = Config.getStorageFile(ivHeadImg.getContext(), Environment.DIRECTORY_PICTURES, MiscUtil.getNumber(account));
        if (headFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(headFile.getPath());
            if (bitmap != null) {
                ivHeadImg.setImageBitmap(bitmap);
                return;
            }
        }
        // Clears any image left in a recycled view when no decodable file exists.
        ivHeadImg.setImageDrawable(null);
    }

    /**
     * 编辑
     */
    private void doEdite(final int position, TextView tvEdit) {
        // position is captured at bind time, and the bean is looked up from mList only when the
        // view is clicked.
        tvEdit.setOnClickListener(v -> {
            MemberBean bean = mList.get(position);
            if (activity instanceof ContactsActivity) {
                ((ContactsActivity) activity).showEditMembersDialog(activity.getString(R.string.modify), bean, position);
            } else if (activity instanceof MemberActivity) {
                ((MemberActivity) activity).showDeletInvitatesDialog(bean, position);
            }
        });
    }

    public void setOnItemLongClickListener(BaseViewHolder.RecyclerItemLongClickListener clickLongListener) {
        this.mClickLongListener = clickLongListener;
    }

    @Override
    public ContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View holdView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false);
        // The long-click listener is captured when the holder is created, so set it before the
        // list lays out.
        return new ContactsViewHolder(holdView, null, mClickLongListener);
    }

    public void setItemViewType(int mItemViewType) {
        this.itemViewType = mItemViewType;
    }

}
