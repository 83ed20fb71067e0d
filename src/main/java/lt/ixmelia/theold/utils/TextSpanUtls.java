/*
 * Builds styled text where the first occurrence of a target substring, stretched by outOf extra
 * characters, is shown bold at a given size in sp. One overload also applies a colour.
 */
package lt.ixmelia.theold.utils;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class TextSpanUtls {

    /**
     * 设置文本部分颜色
     */
    public static SpannableStringBuilder getSpanString(String text, String SpanTarget, int outOf, int textSize, int col) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text);// 注意这个必须要设置否则没效果
        int start = text.indexOf(SpanTarget);// 需要设置特殊样式的文本
        // outOf extends the range past the target. Example: text "Score 98 pts", target "98" and
        // outOf 4 give start 6 and end 12, which styles "98 pts". If the target is absent, start
        // is -1 and setSpan throws; an end past the text length also throws.
        int end = start + SpanTarget.length() + outOf;
        builder.setSpan(new AbsoluteSizeSpan(textSize, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体大小（true表示按照sp为单位）
        builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体样式
        // 这里设置颜色
        builder.setSpan(new ForegroundColorSpan(col), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }



    /**
     * 设置文本部分字号和粗体
     */
    public static SpannableStringBuilder getSpanString(String text, String SpanTarget, int outOf, int textSize) {
        // Uses the same range rules as the colour overload but adds no colour span.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text);// 注意这个必须要设置否则没效果
        int start = text.indexOf(SpanTarget);// 需要设置特殊样式的文本
        int end = start + SpanTarget.length() + outOf;
        builder.setSpan(new AbsoluteSizeSpan(textSize, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体大小（true表示按照sp为单位）
        builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体样式


        return builder;
    }
}
