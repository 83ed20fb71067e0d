/*
 * Lists contacts and shows a letter header above the first contact of each initial. Also builds
 * the letter-to-position index that the quick alphabetic bar uses. The constructor walks the list
 * once, records for each initial the first position where it occurs, and passes that map to the
 * bar. getView compares each contact's initial with the previous contact's initial to decide
 * whether the header is shown. getAlpha uppercases a leading Latin letter; any other leading
 * character is encoded in GBK and its two-byte code is looked up in a table of ranges, one range
 * per letter.
 */
package lt.ixmelia.theold.adapter;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.bean.ContactBean;
import lt.ixmelia.theold.view.QuickAlphabeticBar;

public class SystemContactListAdapter extends BaseAdapter {

    /**
     * Held by reference, so remove() changes the caller's list.
     */
    private List<ContactBean> list;
    private LayoutInflater inflater;
    /**
     * Maps each initial to the first position whose sort key yields it, which gives the bar a jump
     * target per letter.
     */
    private HashMap<String, Integer> alphaIndexer;
    private String[] sections;

    public SystemContactListAdapter(Context context, List<ContactBean> list, QuickAlphabeticBar qb) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        alphaIndexer = new HashMap<String, Integer>();
        sections = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // 当前汉语拼音首字母
            String currentStr = getAlpha(list.get(i).getSortKey());
            // Only the first occurrence is kept: sort keys "Bob", "Ann", "Bill" give B→0 and A→1,
            // and the second B is skipped.
            if (!alphaIndexer.containsKey(currentStr)){
                alphaIndexer.put(currentStr, i);
            }
        }
        Set<String> sectionLetters = alphaIndexer.keySet();
        // sectionList,为了让首字母有序
        ArrayList<String> sectionList =  new ArrayList<String>(sectionLetters);
        // Sorting the key set gives a fixed order that HashMap does not. "#" and digits sort
        // before the letters because their character codes are lower.
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
        qb.setAlphaIndexer(alphaIndexer);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void remove(int position){
        // Only the backing list changes; alphaIndexer keeps the positions computed in the
        // constructor.
        list.remove(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are looked up once per inflated row and reached afterwards through the tag of the
        // recycled row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contact_list_item_new,
                    null);
            holder = new ViewHolder();
            holder.quickContactBadge = (QuickContactBadge) convertView
                    .findViewById(R.id.qcb);
            holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
            holder.name = (TextView) convertView
                    .findViewById(R.id.name);
            holder.number = (TextView) convertView
                    .findViewById(R.id.number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContactBean user = list.get(position);
        String name = user.getDesplayName();
        String number = user.getPhoneNum();
        holder.name.setText(name);
        holder.number.setText(number);
        Uri uri = ContactsContract.Contacts.getLookupUri(user.getContactId(),user.getLookUpKey());
        // The badge opens the contact through a lookup URI built from its ID and lookup key. Its
        // image is set on every bind because a recycled row still carries the previous contact's
        // badge.
        holder.quickContactBadge.assignContactUri(uri);
        holder.quickContactBadge
                .setImageResource(R.drawable.icon_head_device_default);

        // 当前汉语拼音首字母
        String currentStr = getAlpha(user.getSortKey());
        // 上一个汉语拼音首字母，如果不存在为“ ”
        int index = position - 1;
        // Row 0 is compared with " ", which getAlpha never returns, so the first row always shows
        // its header.
        String previewStr = index >= 0? getAlpha(list
                .get(index).getSortKey()) : " ";
        if (!previewStr.equals(currentStr)) {
            holder.alpha.setVisibility(View.VISIBLE);
            holder.alpha.setText(currentStr);
        } else {
            // Hiding has to be explicit because a recycled row may still have a visible header
            // from its previous position.
            holder.alpha.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        QuickContactBadge quickContactBadge;
        TextView alpha;
        TextView name;
        TextView number;
    }

    /**
     * 获得汉语拼音首字母
     */
    public String getAlpha(String str) {
        if(str == null){
            return "#";
        }

        // Because of trim, a whitespace-only key counts as blank and leading spaces are skipped
        // before the first character is taken.
        if (str.trim().length() == 0) {
            return "#";
        }

        char c = str.trim().substring(0, 1).charAt(0);
        // 正则表达式，判断首字母是否是英文字母
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        // A Latin letter is uppercased directly ("zhang" gives "Z"). Anything else goes through
        // getPYIndexStr: "5x" gives "5" via the single-byte path, and a null result from an
        // encoding failure becomes "#".
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            String pyStr = getPYIndexStr(c+"", true);
            if (pyStr == null) {
                return "#";
            } else {
                return pyStr.toUpperCase();
            }
        }
    }

    /**
     * Maps a GBK code, passed as a char that holds the combined two-byte value, to the letter of
     * the range containing it. For example, 45253 falls in 45253..45760 and gives 'B'. When
     * bUpCase is false the letter is lowercased, and '#' is left as is.
     */
    private static char getPYIndexChar(char strChinese, boolean bUpCase) {
        int charGBK = strChinese;
        char result = 'A';

        // The ranges are checked in ascending order and run without gaps from 45217 to 55289.
        // Every code in that span gets a letter, and any code below or above it gives '#'.
        if (charGBK >= 45217 && charGBK <= 45252) {
            result = 'A';
        }
        else if (charGBK >= 45253 && charGBK <= 45760) {
            result = 'B';
        }
        else if (charGBK >= 45761 && charGBK <= 46317) {
            result = 'C';
        }
        else if (charGBK >= 46318 && charGBK <= 46825) {
            result = 'D';
        }
        else if (charGBK >= 46826 && charGBK <= 47009) {
            result = 'E';
        }
        else if (charGBK >= 47010 && charGBK <= 47296) {
            result = 'F';
        }
        else if (charGBK >= 47297 && charGBK <= 47613) {
            result = 'G';
        }
        else if (charGBK >= 47614 && charGBK <= 48118) {
            result = 'H';
        }
        else if (charGBK >= 48119 && charGBK <= 49061) {
            result = 'J';
        }
        else if (charGBK >= 49062 && charGBK <= 49323) {
            result = 'K';
        }
        else if (charGBK >= 49324 && charGBK <= 49895) {
            result = 'L';
        }
        else if (charGBK >= 49896 && charGBK <= 50370) {
            result = 'M';
        }
        else if (charGBK >= 50371 && charGBK <= 50613) {
            result = 'N';
        }
        else if (charGBK >= 50614 && charGBK <= 50621) {
            result = 'O';
        }
        else if (charGBK >= 50622 && charGBK <= 50905) {
            result = 'P';
        }
        else if (charGBK >= 50906 && charGBK <= 51386) {
            result = 'Q';
        }
        else if (charGBK >= 51387 && charGBK <= 51445) {
            result = 'R';
        }
        else if (charGBK >= 51446 && charGBK <= 52217) {
            result = 'S';
        }
        else if (charGBK >= 52218 && charGBK <= 52697) {
            result = 'T';
        }
        else if (charGBK >= 52698 && charGBK <= 52979) {
            result = 'W';
        }
        else if (charGBK >= 52980 && charGBK <= 53688) {
            result = 'X';
        }
        else if (charGBK >= 53689 && charGBK <= 54480) {
            result = 'Y';
        }
        else if (charGBK >= 54481 && charGBK <= 55289) {
            result = 'Z';
        }
        else {
            result = '#';
        }

        if (!bUpCase)
        {
            result = Character.toLowerCase(result);
        }

        return result;
    }

    /**
     * Encodes the string in GBK and walks the bytes. A byte above 128 starts a two-byte pair that
     * is combined and passed to getPYIndexChar. Any other byte is copied as a character. An
     * exception makes the method return null, which getAlpha turns into "#".
     */
    public static String getPYIndexStr(String strChinese, boolean bUpCase) {
        try {
            StringBuilder buffer = new StringBuilder();
            byte gb[] = strChinese.getBytes("GBK");
            for (int j = 0; j < gb.length; j++) {
                // The test is strictly above 128, so a byte of exactly 0x80 takes the single-byte
                // path. Example: bytes 0xB0, 0xC5 give (176 << 8) + 197 = 45253, which maps to
                // 'B'. The ++j consumes the low byte so the loop does not read it again.
                if ((gb[j] & 0xFF) > 128) {
                    int hightByte = gb[j] & 0xFF;
                    int lowByte = gb[++j] & 0xFF;
                    int ascill = lowByte + (hightByte << 8);
                    char pyIndexChar = getPYIndexChar((char) ascill, bUpCase);
                    buffer.append(pyIndexChar);
                } else {
                    char ascii = (char) gb[j];
                    // Characters that cannot appear in a Java identifier, such as '-' or '!',
                    // become 'A'. Letters, digits, '_' and '$' are kept.
                    if (!Character.isJavaIdentifierPart(ascii)) {
                        ascii = 'A';
                    }
                    buffer.append(ascii);
                }
            }
            return buffer.toString();
        } catch (Exception e) {
            System.out.println("取中文拼音有错" + e.getMessage());
            return null;
        }
    }
}
