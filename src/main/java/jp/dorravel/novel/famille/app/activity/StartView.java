/*
 * Full-screen surface that plays a splash sequence of two bitmaps, each stretched over a black
 * background. When the surface is created, a background thread runs the sequence once. The first
 * image is held opaque for two seconds, then fades to transparent in steps of 10. The second image
 * is drawn once fully opaque. After that, the activity's handler receives the INIT process
 * message. The screen size is read once in the constructor and used as the drawing rectangle.
 */
package jp.dorravel.novel.famille.app.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorsabex.famille.gulu.R;

/**
 * スタートビュー
 */
public class StartView extends SurfaceView implements SurfaceHolder.Callback {

    /** スタートビューは既に表示済みか */
    private boolean alreadyLaunch;

    /** スタートビュー表示 */
    private Bitmap[] startViews;

    /** 現在表示されているロゴ */
    private Bitmap currentLogo;

    /** 現在のアルファ値 */
    private int currentAlpha = 0;
    /** スリープ間隔 */
    private int sleepSpan = 10;

    /** 画面サイズ:横幅 */
    private int width;
    /** 画面サイズ:縦幅 */
    private int height;
    /** 描写クラス */
    private Paint paint;
    /** ゲームアクティビティ */
    private Game activity;

    /**
     * コンストラクタ
     */
    public StartView(Game activity) {
        super(activity);
        this.activity = activity;
        // 画面サイズ取得
        DisplayMetrics metrics = new DisplayMetrics();
        Display disp = activity.getWindowManager().getDefaultDisplay();
        disp.getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        getHolder().addCallback(this);

        //描写クラス
        paint = new Paint();
        paint.setAntiAlias(true);
        // スタートイメージロード
        startViews = new Bitmap[2];
        startViews[0] = BitmapFactory.decodeResource(activity.getResources(), R.drawable.start_view);
        startViews[1] = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ready_view);
    }

    /**
     * 描写
     *
     * @param canvas
     */
    public void drawBitmap(Canvas canvas) {
        // 初期化
        paint.setColor(Color.BLACK);
        // setColor with opaque black also resets the paint's alpha to 255, so each frame is
        // cleared fully even after a faded logo was drawn.
        canvas.drawRect(0, 0, width, height, paint);
        // ロゴ

        if (currentLogo != null) {
            paint.setAlpha(currentAlpha);
            // A null source rectangle takes the whole bitmap and the destination is the whole
            // screen, so the image is stretched without keeping its aspect ratio.
            canvas.drawBitmap(currentLogo, null, new RectF(0, 0, width, height), paint);
        }
    }

    /**
     * 画像リサイズ
     *
     * <pre>
     * 画像のアスペクト比を保持したまま、対角線の長さが「サイズ」で指定された値に
     * なるようにリサイズします。
     *
     * @param imgSrc 変換元イメージ
     * @param size 対角線の長さ指定
     * @return 変換したイメージを返す
     */
    private Bitmap resize(Bitmap imgSrc, int size) {
        final int iw = imgSrc.getWidth();
        final int ih = imgSrc.getHeight();
        // Keeps the ratio a = w/h and makes the diagonal equal size: with l = sqrt(a²+1), nw =
        // size·a/l and nh = size/l, so nw²+nh² = size². For example, 300×400 with size 100 gives a
        // = 0.75, l = 1.25, and 60×80.
        final double a = iw * 1.0 / ih;
        final double l = Math.sqrt(a * a + 1);
        final double nw = size * (a / l);
        final double nh = size * (1 / l);
        final float sw = (float) (nw / iw);
        final float sh = (float) (nh / ih);
        final Matrix mat = new Matrix();
        mat.postScale(sw, sh);
        return Bitmap.createBitmap(imgSrc, 0, 0, iw, ih, mat, true);
    }

    /**
     * スタートビュー表示
     */
    private void showStartView() {
        for (int i = 0; i < startViews.length; i++) {
            currentLogo = startViews[i];
            // For the first image alpha runs 255, 245, …, 5, -5 and then stops; the last pass is
            // clamped to 0, so the image ends fully transparent.
            for (int alpha = 0xff; alpha > (0x00 - 10); alpha -= 10) {
                // For the second image alpha is forced to 0, so after one opaque frame the
                // decrement to -10 ends the loop.
                if (i == 1) {
                    currentAlpha = 0xff;
                    alpha = 0x00;
                } else {
                    currentAlpha = alpha;
                }
                if (currentAlpha < 0x00)
                    currentAlpha = 0x00;

                SurfaceHolder holder = getHolder();
                // If lockCanvas returns null, drawBitmap throws, the catch logs it, and unlocking
                // is skipped.
                Canvas c = holder.lockCanvas();
                try {
                    synchronized (holder) {
                        drawBitmap(c);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (c != null) {
                        holder.unlockCanvasAndPost(c);
                    }
                }

                try {
                    // Only the first, fully opaque frame of the first image gets the extra two
                    // seconds; every frame then waits sleepSpan milliseconds.
                    if (alpha == 0xff)
                        Thread.sleep(2000);
                    Thread.sleep(sleepSpan);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // The sequence sleeps for seconds, so it runs on a new thread instead of inside the
        // surface callback.
        new Thread() {
            @Override
            public void run() {
                if (!alreadyLaunch) {
                    // The flag is set before the animation, so a surface recreated while it runs
                    // starts no second one; INIT is sent once, after the animation.
                    alreadyLaunch = true;
                    showStartView();
                    // Sending through the handler moves the next step onto the handler's thread
                    // instead of this worker thread.
                    activity.handler.sendEmptyMessage(MainActivity.Process.INIT.ordinal());
                }
            }
        }.start();
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
