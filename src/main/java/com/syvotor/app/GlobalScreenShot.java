/*
 * Draws a View into an ARGB_8888 bitmap on the view's UI thread and saves it as a PNG in the app's
 * external Pictures folder. The file is named by the current time. After that, the caller's
 * finisher runs.
 */
package com.syvotor.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 截屏：把View绘制成图片并保存到应用的图片目录
 */
public class GlobalScreenShot {
    private static final String TAG = "GlobalScreenShot";
    private final Context mContext;

    public GlobalScreenShot(Context context) {
        mContext = context;
    }

    /**
     * 在View所在线程截取View，保存为PNG后执行finisher
     */
    public void takeScreenshot(final View view, final Runnable finisher, boolean statusBarVisible, boolean navBarVisible) {
        // post defers the work to the view's message queue, so the measured size is read when that
        // task runs, not at call time.
        view.post(new Runnable() {
            @Override
            public void run() {
                // Uses the measured size. A view never measured gives 0, and createBitmap then
                // throws IllegalArgumentException before anything is saved or finisher runs.
                Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
                try (OutputStream out = new FileOutputStream(file)) {
                    // The quality value 100 is ignored for PNG, which is lossless.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    LogUtil.e(TAG, "截图已保存:" + file.getAbsolutePath());
                } catch (IOException e) {
                    LogUtil.e(TAG, "截图保存失败:" + e);
                } finally {
                    // Recycled in finally, so the pixel memory is freed whether or not writing
                    // succeeded.
                    bitmap.recycle();
                }
                // Runs after both a saved and a failed write, on the UI thread.
                finisher.run();
            }
        });
    }
}
