/*
 * Shows a dialog that lists country names from a string array resource. Tapping a row highlights
 * it, finds an integer resource named after that country plus "Code", and passes the number as a
 * string to the caller's callback. It also saves the tapped position through SPUtils. The adapter
 * and its holders share the selectedNameView/selectedItemView pair, so the previous highlight is
 * reset before a new one is painted. Each bind compares its position with the saved one so the
 * remembered row is repainted. A locale helper reports whether the default locale maps to a
 * Simplified or Traditional Chinese tag.
 */
package lt.ixmelia.theold.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.utils.LogUtils;
import lt.ixmelia.theold.utils.SPUtils;

public class ContrycodeChooceDialog extends Dialog{
    /**
     * Set once in the constructor from the ItalyCode integer resource.
     */
    public int defaultContryCode;
    private Activity context;
    private CountryCodeCallBack ccb;

    public ContrycodeChooceDialog(Activity context, CountryCodeCallBack ccb) {
        super(context);
        this.context = context;
        this.ccb = ccb;
        defaultContryCode = context.getResources().getInteger(R.integer.ItalyCode);

        View view =context.getLayoutInflater().inflate(R.layout.countrycodechoice,null);

        String[] arr_contry = context.getResources().getStringArray(R.array.country_name);
        RecyclerView countrylist = (RecyclerView)view.findViewById(R.id.countrylist);
        countrylist.setLayoutManager(new LinearLayoutManager(context));
        // The adapter uses the array in its given order, so a list position is an index into it,
        // and that index is what gets saved on a tap.
        countrylist.setAdapter(new RecycleAdapter(arr_contry));

        this.setContentView(view);
        this.setTitle(R.string.choocecc);
    }

    class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.RecycleHolder>{
        private String[] countries;
        /**
         * These point at the last highlighted row's views and are shared by all holders. Both are
         * assigned together, and a later tap paints them back to black on white.
         */
        public TextView selectedNameView;
        public View selectedItemView;
        private final LayoutInflater inflater;

        public RecycleAdapter(String[] arr_contry){
            super();
            countries = arr_contry;
            selectedNameView = null;
            inflater = LayoutInflater.from(ContrycodeChooceDialog.this.context);
        }


        @Override
        public RecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.countrylistitem, parent, false);
            // The fixed height of 120 pixels replaces whatever params the item layout declares,
            // and the width follows the parent.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120);
            itemView.setLayoutParams(lp);
            return new RecycleHolder(itemView);

        }

        @Override
        public void onBindViewHolder(RecycleHolder holder, int position) {

            // A null or empty array, or a position past its end, leaves the recycled text
            // unchanged, but the colors are still reset below.
            if( countries != null && countries.length > 0){
                if(position < countries.length){
                    holder.tv_coutrynameitem.setText(countries[position]);

                }
            }

            // This must run on every bind because holders are recycled. It records the new
            // position and repaints the row as selected or plain.
            holder.setItselfPosition(position);
        }

        @Override
        public int getItemCount() {
            // A null array shows an empty list instead of throwing.
            if(countries == null){
                return 0;
            }
            return countries.length;
        }

        class RecycleHolder extends RecyclerView.ViewHolder   {
            public final TextView tv_coutrynameitem;
            private final View  mItemView;
            private int mposition;

            public RecycleHolder(View itemView) {
                super(itemView);
                mItemView = itemView;
                tv_coutrynameitem = (TextView)itemView.findViewById(R.id.tv_coutrynameitem);

                itemView.setOnClickListener(v -> {
                    //恢复以前
                    if( selectedNameView != null){
                        selectedNameView.setTextColor(context.getResources().getColor(android.R.color.black));
                        selectedItemView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
                    }

                    //改变现在
                    String contryitem = tv_coutrynameitem.getText().toString();
                    // The resource name is the row text with "Code" appended. For example, "Italy"
                    // gives "ItalyCode", and "United States" is first mapped to "UnitedStates" to
                    // give "UnitedStatesCode". getIdentifier returns 0 for a name with no integer
                    // resource, and getInteger(0) then throws Resources.NotFoundException.
                    String newresourceID = contryitem;
                    if(contryitem.equals("United States")){
                        newresourceID = "UnitedStates";
                    }
                    mItemView.setBackgroundColor(context.getResources().getColor(R.color.base_color_press));
                    tv_coutrynameitem.setTextColor(context.getResources().getColor(android.R.color.white));
                    selectedNameView = tv_coutrynameitem;
                    selectedItemView = mItemView;

                    int countryidintager =  context.getResources().getIdentifier(newresourceID + "Code" , "integer", context.getPackageName());
                    int coocode = context.getResources().getInteger(countryidintager);
                    LogUtils.wtf("d", "integer =" + coocode);
                    // The integer is sent as its decimal string.
                    ccb.chooseCountryCodeResult(""+coocode);
                    // Saving the position lets setItselfPosition highlight this row the next time
                    // it is bound.
                    SPUtils.storeCountryNamePosition(context, mposition);
                });
            }

            /**
             * The row is compared with the saved position, and a match also becomes the shared
             * selection, so a later tap can clear its colors.
             */
            public void setItselfPosition(int position) {
                mposition = position;
                if(position == SPUtils.getContryNamePosition(context)){
                    mItemView.setBackgroundColor(context.getResources().getColor(R.color.base_color_press));
                    tv_coutrynameitem.setTextColor(context.getResources().getColor(android.R.color.white));
                    selectedNameView = tv_coutrynameitem;
                    selectedItemView = mItemView;
                } else {
                    mItemView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
                    tv_coutrynameitem.setTextColor(context.getResources().getColor(android.R.color.black));
                }
            }
        }


    }




    public interface CountryCodeCallBack{
        public void chooseCountryCodeResult(String result);
    }

    /**
     * Returns true only for the tags "zh-CN" and "zh-TW". For example, a zh_HK locale yields plain
     * "zh" and gives false.
     */
    public boolean isLunarSetting(){
        String tag = getLanguageEnv();
        if( tag != null){
            if(tag.trim().equals("zh-CN")|| tag.trim().equals("zh-TW")){
                return true;
            }
        }
        return false;
    }

    /**
     * The country is lowercased before matching, and only zh with cn/tw or pt with br/pt get a
     * region suffix. Any other locale returns just its language code, for example en_US gives
     * "en".
     */
    private String getLanguageEnv() {
        Locale l = Locale.getDefault();
        String language = l.getLanguage();
        String country = l.getCountry().toLowerCase();
        if ("zh".equals(language)) {
            if ("cn".equals(country)) {
                language = "zh-CN";
            } else if ("tw".equals(country)) {
                language = "zh-TW";
            }
        } else if ("pt".equals(language)) {
            if ("br".equals(country)) {
                language = "pt-BR";
            } else if ("pt".equals(country)) {
                language = "pt-PT";
            }
        }
        return language;
    }
}
