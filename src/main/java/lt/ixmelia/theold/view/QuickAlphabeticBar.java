package lt.ixmelia.theold.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

/**
 * 联系人列表右侧的 #、A-Z 索引条：按住某个字母时列表跳到该字母开头的第一个联系人
 */
public class QuickAlphabeticBar extends View {

    /**
     * Row order on screen: '#' is row 0 and 'Z' is row 26. Touch and drawing both split the height
     * into LETTERS.length equal rows.
     */
    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private ListView mList;
    private HashMap<String, Integer> alphaIndexer;
    /**
     * Only onTouchEvent reads this, and only when it is above 0. onDraw always uses getHeight(),
     * so a value that differs from the laid-out height shifts touch rows away from drawn rows.
     */
    private int mHight;
    /**
     * -1 means no letter is held. It is set back to -1 on UP or CANCEL.
     */
    private int choose = -1;
    /** 屏幕中间显示当前字母 */
    private TextView mDialogText;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QuickAlphabeticBar(Context context) {
        this(context, null);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Adds the centred letter overlay to the activity's content frame only once. Later calls just
     * hide it again. The overlay is 80dp square, for example 240 px at density 3.
     */
    public void init(Activity ctx) {
        if (mDialogText == null) {
            mDialogText = new TextView(ctx);
            mDialogText.setTextSize(40);
            mDialogText.setTextColor(0xffffffff);
            mDialogText.setBackgroundColor(0x99000000);
            mDialogText.setGravity(Gravity.CENTER);
            int size = (int) (80 * getResources().getDisplayMetrics().density);
            ((ViewGroup) ctx.findViewById(android.R.id.content)).addView(mDialogText,
                    new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        }
        mDialogText.setVisibility(View.INVISIBLE);
    }

    public void setListView(ListView mList) {
        this.mList = mList;
    }

    public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
        this.alphaIndexer = alphaIndexer;
    }

    public void setHight(int mHight) {
        this.mHight = mHight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 布局前取到的高度可能为 0
        float height = mHight > 0 ? mHight : getHeight();
        // Example: height 540 gives 20 px per row, so y = 45 gives index 2, which is "B". The int
        // cast truncates toward zero, so y from -20 to 0 still gives 0, which is '#'.
        int index = (int) (event.getY() / (height / LETTERS.length));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Moving within the row already chosen does not reselect or redraw.
                if (index >= 0 && index < LETTERS.length && index != choose) {
                    choose = index;
                    String key = LETTERS[index];
                    if (alphaIndexer != null && alphaIndexer.containsKey(key) && mList != null) {
                        // The indexer's positions leave out list headers, so the header count is
                        // added.
                        mList.setSelection(alphaIndexer.get(key) + mList.getHeaderViewsCount());
                    }
                    if (mDialogText != null) {
                        mDialogText.setText(key);
                        mDialogText.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (mDialogText != null) {
                    mDialogText.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
        }
        // Always true, so the view keeps getting MOVE and UP after DOWN.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float single = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? 0xff2196F3 : 0xff666666);
            paint.setFakeBoldText(i == choose);
            // The baseline is the row's centre plus a third of the text size, which roughly
            // centres the glyph. Example: row 20 px, text 36 px; row 2's baseline is 40 + 10 + 12
            // = 62.
            canvas.drawText(LETTERS[i], getWidth() / 2f, single * i + single / 2 + paint.getTextSize() / 3, paint);
        }
    }
}
