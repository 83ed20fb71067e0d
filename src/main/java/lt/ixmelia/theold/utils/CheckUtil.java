package lt.ixmelia.theold.utils;

import android.text.InputFilter;
import android.util.Patterns;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

/**
 * 输入校验
 */
public class CheckUtil {

    /**
     * 限制输入长度
     */
    public static void insertLimit(EditText editText, int maxLength) {
        // This replaces any filters already set on the field.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * 是否含有手表不能显示的字符(emoji等四字节字符)
     */
    public static boolean isCharIllegal(String str) {
        for (int i = 0; i < str.length(); i++) {
            // Any surrogate half marks a code point beyond U+FFFF, such as most emoji.
            if (Character.isSurrogate(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmail(String str) {
        return Patterns.EMAIL_ADDRESS.matcher(str).matches();
    }

    /**
     * 设置输入框提示: 为空时显示在输入框内, 获得焦点或有内容时上浮为标题(TextInputLayout自带)
     */
    public static void setOnInputLayoutHintChange(TextInputLayout inputLayout, EditText editText, String hint) {
        // Clearing the field's own hint keeps it from overlapping the layout's floating label.
        editText.setHint(null);
        inputLayout.setHint(hint);
    }
}
