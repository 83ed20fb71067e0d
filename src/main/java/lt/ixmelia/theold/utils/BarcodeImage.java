/*
 * Turns text into QR code bitmaps with ZXing. One method renders a plain code whose side scales
 * with screen density. The other renders a fixed 300-pixel code with a small rounded image pasted
 * at its centre. Both map each set module of the BitMatrix to opaque black and each clear one to
 * opaque white, then copy the int array into an ARGB_8888 bitmap. For the centred version, the
 * image is first scaled to 48 by 48 and clipped by getRoundedCornerBitmap before its pixels
 * overwrite the middle square.
 */
package lt.ixmelia.theold.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class BarcodeImage {

	/**
	 * Half the side of the centre image. 24 gives the 48-pixel square that both the scale factors
	 * and the pasted region use.
	 */
	private final static int IMAGE_HALFWIDTH = 24;

	public static Bitmap bitmap(Context context, String data) {
		// Density is truncated to an int, so 1.5 gives 1 and 2.75 gives 2. The side is then
		// 300*dd, for example 600 pixels when dd is 2.
		int dd = (int) context.getResources().getDisplayMetrics().density;
		Bitmap output = null;
		try {
			QRCodeWriter writer = new QRCodeWriter();
			// Null or empty text returns null before any encoding.
			if (data == null || "".equals(data) || data.length() < 1) {
				return null;
			}
			// 生成二维矩阵
			int widths = 300*dd, heights = 300*dd;
			BitMatrix encode = writer.encode(data, BarcodeFormat.QR_CODE,
					widths, heights);
			int w = encode.getWidth();
			int h = encode.getHeight();
			System.out.println("w:" + w + "h:" + h);
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

			// The pixels come from this second matrix, encoded with a UTF-8 character set hint.
			BitMatrix bitMatrix = new QRCodeWriter().encode(data,
					BarcodeFormat.QR_CODE, 300*dd, 300*dd, hints);
			int[] pixels = new int[300 * dd * 300 * dd];
			for (int y = 0; y < 300*dd; y++) {
				for (int x = 0; x < 300*dd; x++) {
					if (bitMatrix.get(x, y)) {
						 // Row-major index: pixel (x, y) lands at y times the row width plus x.
						 pixels[y * 300*dd + x] = 0xff000000;
					} else {
						pixels[y * 300*dd + x] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(300*dd, 300*dd, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, 300*dd, 0, 0, 300*dd, 300*dd);
			output = bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return output;
	}
	
	//二维码显示图片
	public static Bitmap bitmap(String url, Bitmap bitmap){
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // These factors map any input size to 48 by 48. For example, a 96 by 120 image gets 0.5
        // and 0.4.
        float scaleWidth = ((float) IMAGE_HALFWIDTH * 2) / w;
        float scaleHeight = ((float) IMAGE_HALFWIDTH * 2) / h;
        
        Matrix matrix = new Matrix();
        matrix.setScale(scaleWidth, scaleHeight);
        Bitmap newBmp = Bitmap.createBitmap(bitmap, 0, 0,
                                  w,h,matrix,false);
        
      //圆角显示图片
        newBmp = getRoundedCornerBitmap(newBmp);
        
        Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType,String>();
        hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix2 = null;
        Bitmap bitmap2 = null;
        try {
       	 	matrix2 = new MultiFormatWriter().encode(url, BarcodeFormat.QR_CODE, 300, 300,hst);
       	 	int width = matrix2.getWidth();
       	 	int height = matrix2.getHeight();
       	 	int halfW = width/2;
       	 	int halfH = height/2;
       	 	   
       	 	int[] pixels = new int[width*height];
       	 	for (int y = 0; y < height; y++) {
       	 		for (int x = 0; x < width; x++) {
					// The strict bounds with the requested width of 300 give halfW 150, so x runs
					// from 127 to 173, 47 columns. newBmp is then read at x-126, columns 1 to 47.
					// Corners left transparent by the rounding stay transparent in the output.
					if(x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH
       	 				   && y > halfH - IMAGE_HALFWIDTH && y < halfH + IMAGE_HALFWIDTH){
							pixels[y*width+x] = newBmp.getPixel(x-halfW+IMAGE_HALFWIDTH, y-halfH+IMAGE_HALFWIDTH);
					}else{
						   if(matrix2.get(x, y)){
							   pixels[y*width+x] =0xff000000;
						   }else{
							   pixels[y*width+x] =0xffffffff;
						   }
					}
       	 		}
       	 	}
       	 	bitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
       	 	bitmap2.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
       	 e.printStackTrace();
        }
        return bitmap2;
	}
	
	
	    /** 
	     * 把图片变成圆角 
	     * @param bitmap 需要修改的图片 
	     * @return 圆角图片 
	     */  
	    private  static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {  

	        int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

    	    //这里先画了一个矩形   因为我们要保留的是四个圆角坐标 刚好左右边的点就是 0，0 右下角点就是 bitmap的宽高 
            final int color = 0xff000000;
    	    final Paint paint = new Paint();
    	    final Rect rect = new Rect(0, 0,  width,height);
    	    final RectF rectF = new RectF(rect);
    	    //　用这个方法画一个四角都是圆角的矩形
    	    final float roundPx = width/2;

    	    paint.setAntiAlias(true);
    	    // Clears the canvas to alpha 0, so everything outside the rounded shape ends up
    	    // transparent.
    	    canvas.drawARGB(0, 0, 0, 0);
    	    paint.setColor(color);
    	    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

    	    //这用 SRC_IN 来取上层绘制的图片和ＳＲＣ相交的部分　
    	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    	    canvas.drawBitmap(bitmap, rect, rect, paint);

    	    return output;
	} 
}
