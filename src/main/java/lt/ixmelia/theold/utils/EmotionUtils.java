/*
 * Turns ten specific symbol characters in text into matching images, set as ImageSpans on a
 * SpannableStringBuilder. charList and drawableList are parallel arrays, so the character at index
 * k is drawn with the drawable at index k, and both must keep the same length and order. One
 * instance, created on first request, holds both arrays.
 */
package lt.ixmelia.theold.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import lt.ixmelia.theold.R;

public class EmotionUtils {
	private static EmotionUtils mEmotionUtils;
	private String[] charList = new String[]{"☕", "✿", "♥", "♫", "✈", "☻", "★", "☀", "☔", "✌"};
	private int[] drawableList = new int[]{R.drawable.emoj_coffee2615,
			R.drawable.emoj_flower273f,R.drawable.emoj_heart2665,
			R.drawable.emoj_music_266b,R.drawable.emoj_plane2708	,
			R.drawable.emoj_smile263b,R.drawable.emoj_start2605,
			R.drawable.emoj_sun2600,R.drawable.emoj_umbra2614,
			R.drawable.emoj_ye270c};

	public static EmotionUtils getInstance(){
		if (mEmotionUtils==null){
			mEmotionUtils=new EmotionUtils();
		}

		return mEmotionUtils;
	}
	/**
	 * Copies the text one char at a time and covers a matching char with an image span over just
	 * that position, so other text stays as is. A null string gives null, and each match decodes
	 * its own bitmap.
	 */
	public SpannableStringBuilder convertToEmoj(Context mContext,String str){
		if (str==null){
			return null;
		}
		SpannableStringBuilder spannableStringBuilder=new SpannableStringBuilder();
         for (int i = 0; i < str.length(); i++) {
			          // Single-char matching works because each listed symbol is one UTF-16 char.
			          String infoChar=str.substring(i,i+1);
					  spannableStringBuilder.append(infoChar);

			for (int k = 0; k < charList.length; k++) {
				if (charList[k].equals(infoChar)){
					Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), drawableList[k]);
					spannableStringBuilder.setSpan(new ImageSpan(mContext, bitmap), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return spannableStringBuilder;
	}

	/**
	 * Both getters return the live arrays, so a caller's change to them alters later conversions.
	 */
	public String[] getCharList() {
		return charList;
	}

	public int[] getDrawableList() {
		return drawableList;
	}
}
