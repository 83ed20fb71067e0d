package lt.ixmelia.theold.netUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.collection.LruCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lt.ixmelia.theold.utils.LogUtils;

/**
 * desc: ThreadPool - ExcutorPool - ImageCacheUtils - 图片下载、压缩
 */
public class EventHandlingPoolUtils {

    private final int IMAGE_CACHE_SIZE;
    private final BlockingQueue<Runnable> mEnventHandleQueue;
    private final BlockingQueue<Runnable> mAudioQueue;
    private final LruCache<String, byte[]> mPhotoCache;
    private final TimeUnit KEEP_ALIVE_TIME_UNIT;
    //分辨率
    private final int mMaxWidth = 100;
    private final int mMaxHeight = 100;
    private ThreadPoolExecutor threadQueue;
    private static EventHandlingPoolUtils imageHandlingUtils = null;
    private ThreadPoolExecutor theadPoolExcutor;
    private static final int KEEP_ALIVE_TIME = 1;

    //设置缩放的比例
    private static final float size = 960f;

    /**
     * Two fixed workers share an unbounded queue, so extra tasks wait instead of being rejected.
     */
    private EventHandlingPoolUtils() {
        // Cache budget in KiB, one eighth of the heap limit; e.g. a 256 MiB limit gives 32768.
        IMAGE_CACHE_SIZE = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
        mEnventHandleQueue = new LinkedBlockingQueue<>();
        mAudioQueue = new LinkedBlockingQueue<>();
        KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

        mPhotoCache = new LruCache<String, byte[]>(IMAGE_CACHE_SIZE) {
            @Override
            protected int sizeOf(String key, byte[] value) {
                // Sizes are counted in KiB to match the budget; entries under 1 KiB count as 0.
                return value.length / 1024;
            }
        };

        // 创建执行事件的线程池
        theadPoolExcutor = new ThreadPoolExecutor(2, 2, KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT, mEnventHandleQueue);
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    synchronized public static EventHandlingPoolUtils newInstance() {
        if (imageHandlingUtils == null) {
            imageHandlingUtils = new EventHandlingPoolUtils();
        }
        return imageHandlingUtils;
    }

    /**
     * Created on first call; with one thread, tasks run one at a time in submission order.
     */
    public ThreadPoolExecutor newQueue() {
        if (threadQueue == null) {
            threadQueue = new ThreadPoolExecutor(1, 1, KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT, mAudioQueue);
        }
        return threadQueue;
    }

    /**
     * 图片压缩
     */
    public byte[] decodeImage(final Bitmap bitmap, int quality) {
        // Encodes once at the given quality, 0 to 100, with no size target.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        byte[] imageBuffer = baos.toByteArray();
        LogUtils.e("imageBuffer.length", imageBuffer.length + " ");
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageBuffer;
    }

    public byte[] compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // The first pass repeats quality 100, then each pass drops 10 until the output is below
        // 101 KiB (103424 bytes). If quality 0 is still too large, the next pass gets a negative
        // quality, which Bitmap.compress rejects with IllegalArgumentException.
        int options = 100;
        //循环判断如果压缩后图片是否大于100kb,大于继续压缩
        while (baos.toByteArray().length / 1024 > 100) {
            //重置baos即让下一次写入的数据覆盖之前的数据
            baos.reset();
            //将其他的进行压缩
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            //每次都减少10
            options -= 10;
        }
        return baos.toByteArray();
    }

    /**
     * 图片压缩
     */

    public byte[] getimage(String srcPath) {
        // If the file cannot be decoded, the second decode yields null and compressImage throws
        // NullPointerException.
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and the returned
        // bitmap is null.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

        //此时返回bitmap为null
        newOpts.inJustDecodeBounds = false;//false

        //获取图像的宽高
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        //想要缩放的目标尺寸
        float hh = size;

        float ww = size;
        int be = 1;
        // Sample size is the longer side over 960, truncated; e.g. 3000x2000 gives 3, which the
        // decoder may round down to 2.
        if (w >= h && w > ww) {
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        //设置缩放比例
        newOpts.inSampleSize = be;
        LogUtils.e("getimage  ", newOpts.outWidth + "   " + be);
        //读取图片生成缩放后的bitmap
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        //然后对图片进行压缩
        return compressImage(bitmap);
    }

    public byte[] comp(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //质量压缩方法，100表示不压缩质量，将压缩后的图片保存在baos中
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Output over 1024 KiB at quality 100 is re-encoded once at 50 before its bounds are read.
        if (baos.toByteArray().length / 1024 > 1024) {
            // 判断如果图片大于1M,进行质量压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);

        //此时返回bitmap为null
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;

        // Targets 480 for a landscape width and 800 for a portrait height; e.g. 1920x1080 gives
        // 1920 / 480 = 4.
        float hh = 800f;// 设置高度
        float ww = 480f;// 设置宽度
        int be = 1;
        if (w >= h && w > ww) {
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;// 设置采样率

        LogUtils.e("comp  ", newOpts.outWidth + "   " + be);
        // Uses a fresh stream over the same bytes, since the bounds pass has already read isBm.
        bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(
                baos.toByteArray()), null, newOpts);
        // 压缩好比例大小后再进行质量压缩
        return compressImage(bitmap);
    }

    /**
     * 图片分辨率压缩
     */
    public Bitmap parseByteArray(byte[] data) {
        // If we have to resize this image, first get the natural bounds.
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
        // A bounds-only decode, so nothing is allocated for pixels yet.
        int actualWidth = decodeOptions.outWidth;
        int actualHeight = decodeOptions.outHeight;

        // Then compute the dimensions we would ideally like to decode to.
        int desiredWidth = getResizedDimension(mMaxWidth, mMaxHeight,
                actualWidth, actualHeight);
        int desiredHeight = getResizedDimension(mMaxHeight, mMaxWidth,
                actualHeight, actualWidth);

        // Decode to the nearest power of two scaling factor.
        decodeOptions.inJustDecodeBounds = false;
        // A power of two, so the decoder applies it exactly; e.g. 400x200 to 100x50 gives ratio 4
        // and sample 4.
        decodeOptions.inSampleSize = findBestSampleSize(actualWidth,
                actualHeight, desiredWidth, desiredHeight);
        Bitmap tempBitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
                decodeOptions);

        // If necessary, scale down to the maximal acceptable size.
        if (tempBitmap != null
                && (tempBitmap.getWidth() > desiredWidth || tempBitmap
                .getHeight() > desiredHeight)) {
            // Only shrinks: an image already within the target is returned as decoded, never
            // enlarged.
            Bitmap bitmap = Bitmap.createScaledBitmap(tempBitmap, desiredWidth,
                    desiredHeight, true);
            // The intermediate bitmap is freed once the scaled copy exists.
            tempBitmap.recycle();
            return bitmap;
        } else {
            return tempBitmap;
        }
    }


    /**
     * Returns the largest power-of-two divisor for use in downscaling a bitmap
     * that will not result in the scaling past the desired dimensions.
     *
     * @param actualWidth   Actual width of the bitmap
     * @param actualHeight  Actual height of the bitmap
     * @param desiredWidth  Desired width of the bitmap
     * @param desiredHeight Desired height of the bitmap
     */
    static int findBestSampleSize(int actualWidth, int actualHeight,
                                  int desiredWidth, int desiredHeight) {
        // The smaller ratio is used so neither side drops below its desired size.
        double wr = (double) actualWidth / desiredWidth;
        double hr = (double) actualHeight / desiredHeight;
        double ratio = Math.min(wr, hr);
        float n = 1.0f;
        while ((n * 2) <= ratio) {
            n *= 2;
        }

        return (int) n;
    }

    public byte[] getCachedImage(String btmapName) {
        // Returns null when the name was never cached or has been evicted.
        return mPhotoCache.get(btmapName);
    }


    public void cacheImage(String btmpName, byte[] imageBuffer) {
        // LruCache evicts least recently used entries once the total KiB exceeds the budget.
        mPhotoCache.put(btmpName, imageBuffer);
    }

    /**
     * Scales one side of a rectangle to fit aspect ratio.
     *
     * @param maxPrimary      Maximum size of the primary dimension (i.e. width for
     *                        max width), or zero to maintain aspect ratio with secondary
     *                        dimension
     * @param maxSecondary    Maximum size of the secondary dimension, or zero to
     *                        maintain aspect ratio with primary dimension
     * @param actualPrimary   Actual size of the primary dimension
     * @param actualSecondary Actual size of the secondary dimension
     */
    private static int getResizedDimension(int maxPrimary, int maxSecondary,
                                           int actualPrimary, int actualSecondary) {
        // If no dominant value at all, just return the actual.
        if ((maxPrimary == 0) && (maxSecondary == 0)) {
            return actualPrimary;
        }

        // If primary is unspecified, scale primary to match secondary's scaling
        // ratio.
        if (maxPrimary == 0) {
            double ratio = (double) maxSecondary / (double) actualSecondary;
            return (int) (actualPrimary * ratio);
        }

        if (maxSecondary == 0) {
            return maxPrimary;
        }

        // Starts from the primary maximum and shrinks it only if the other side would pass its
        // maximum.
        double ratio = (double) actualSecondary / (double) actualPrimary;
        int resized = maxPrimary;
        if (resized * ratio > maxSecondary) {
            resized = (int) (maxSecondary / ratio);
        }
        return resized;
    }

    public void execute(Runnable runnable) {
        // Runs on the two-thread pool; tasks wait in an unbounded queue.
        theadPoolExcutor.execute(runnable);
    }

    public void shutDown() {
        // shutdownNow interrupts running tasks and drops queued ones. The singleton keeps this
        // pool, so later execute calls throw RejectedExecutionException.
        theadPoolExcutor.shutdownNow();
    }


}
