/*
 * Draws an interactive parametric-EQ graph on a SurfaceView. The x axis is logarithmic from 20 Hz
 * to 20 kHz, the y axis runs from -20 to +20 dB, and the graph shows the combined response curve,
 * a filled envelope for one chosen filter, and a draggable marker for each filter. The FILTER
 * object holds the filter parameters and supplies 241-sample response arrays in dB. UpdatePoint
 * turns those arrays into pixel arrays and marker positions, and a background thread started in
 * surfaceCreated redraws them in a loop. Touch handling picks a marker or bandwidth handle on
 * ACTION_DOWN, edits that FILTER entry on ACTION_MOVE, and reports changes and the final release
 * through the listener interfaces.
 */
package com.example.mixer48.oscilloscope;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.example.mixer48.R;
import com.example.mixer48.managers.ChType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import timber.log.Timber;

/**
 * The view is its own Runnable, so the thread started in surfaceCreated runs run() against this
 * instance's fields, and the UI thread mutates those same fields from touch and setter calls.
 */
public class EQSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private final static String TAG = "SurfaceView";

    private SurfaceHolder mHolder;
    private Canvas canvas;

    /**
     * Set true in surfaceCreated and false in surfaceDestroyed; the render loop checks it between
     * frames, so a frame already in progress is still finished and posted.
     */
    private boolean mIsDrawing;

    private Bitmap mPointBitmap;//point image

    private Bitmap mPointSelBitmap;//select point image

    private Bitmap mRightTriangleBitmap;
    private Bitmap mLeftTriangleBitmap;
    private Paint mPaintCurve, mPaintPoint, mPainImage, mPaintText, paintXy , mPaintPass, mWrapPaint;

    private boolean isFoucus = false;
    private boolean isLeftFoucus = false;
    private boolean isRightFoucus = false;
    private Point mDownPoint = new Point();
    /**
     * Source of every parameter and response array the view shows; changCh swaps in a different
     * instance, after which all getters and drawing read the new one.
     */
    private FILTER filter = new FILTER();
    public ChType nChType = ChType.IN_CH;
    /**
     * Index of the channel passed back to the listeners; the view itself only forwards it.
     */
    public int nCurCH = 0;
    /**
     * Index into the filter list of the marker drawn highlighted, whose envelope is filled and
     * whose details are printed.
     */
    public int nCurEQ = 0; // 选中的EQ索引值
    /**
     * Index of the last touched type 8 or 9 entry; kept apart from nCurEQ so selecting a pass
     * filter does not move the highlight off the current band.
     */
    public int nHLEq = 0;
    /**
     * Only drawEqPass reads this: a non-zero value makes it draw the bypass text in the centre.
     */
    private byte passByte=0x00;

    int[] pointColor = {Color.BLUE, Color.RED};
    /**
     * Marker centres in pixels, one per filter and in filter order, rebuilt by UpdatePoint and
     * read by drawing and hit testing.
     */
    private ArrayList<Point> pointsList = new ArrayList<>();
    /**
     * Bandwidth handle rectangles, added only for filters whose type is neither 8 nor 9. The index
     * therefore matches pointsList only for filters that come before any type 8 or 9 entry; InitEq
     * appends those two last.
     */
    private ArrayList<RectF> pointsLeftList = new ArrayList<>();
    private ArrayList<RectF> pointsRightList = new ArrayList<>();
    private Point hPFPoint = new Point();
    private Point lPFPoint = new Point();
    private boolean isDrawWrap = true;
    private boolean isDrawHLPF = false;
    /**
     * Pixel x of each of the 241 response samples, filled by freqCurve; eqX is made to point at
     * this same array in surfaceCreated.
     */
    private double[] freqX = new double[241];
    /**
     * Pixel y of the combined response; UpdatePoint replaces the whole array instead of writing
     * into it, so a frame never reads a half-updated curve from that path.
     */
    private double[] freqY = new double[241];
    private double[] eqX = new double[241];
    private double[] eqY = new double[241];
    /**
     * Labels for the horizontal grid lines, drawn bottom to top. Nine labels give eight gaps
     * across yHeight, so each gap is 5 dB.
     */
    private String[] xLineStr = {"-20", "-15", "-10", "-5","0dB","5", "10", "15", "20"};
    /**
     * Labels for the vertical grid lines, consumed in order by drawLineXY at the indices where
     * yLin holds these exact frequencies.
     */
    private String[] yLineStr = {"20", "50", "100", "200", "500", "1k", "2k", "5k", "10k", "20k"};
    /**
     * All 28 vertical grid frequencies: 20 to 100 in steps of 10, then hundreds and thousands up
     * to 20000.
     */
    private float[] yLin = {20, 30, 40, 50, 60, 70, 80, 90, 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000, 20000};

    private int mGridWidth, mGridHeight;//horizontal(纵) vertical(行) spacing

    float mTextSize = 16;//Default text size
    /**
     * The four margins below are reserved around the plot area for axis labels and are subtracted
     * from the view size to get xWeith and yHeight.
     */
    private int mTopUnitHeight;//距离控件上方
    private int mLeftTextWidth;//距离控件左侧
    private int mRightTextWidth;//距离控件右侧
    private int mBottomTextHeight;//距离控件下方
    int mImageWidth = 30;
    int mTriangleWidth = 30;
    private Context mContext;
    private boolean isFristDraw = false;
    private int nCout = 0;
    private String passText = "EQ BYPASS";

    Executor threadPool = Executors.newFixedThreadPool(5);

    public EQSurfaceView(Context context) {
        super(context);
        mContext = context;
        initView(null);
    }

    public EQSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(attrs);
    }

    public EQSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        initView(attrs);
    }

    public FILTER loadCurrentFilter() {
        return this.filter;
    }

    public EqParam getCurrentEqParam() {
        return this.filter.getFilter(nCurEQ);
    }

    public EqParam getHpfLpfEqParam() {
        return this.filter.getFilter(nHLEq);
    }

    /**
     * Linear scan for the first entry with type 8, the one drawn as "H". If there is none it
     * returns DefData.PeqFreqMin.
     */
    public int getHpfFreq() {
        for (int i = 0; i < this.filter.eqParamList.size(); i++) {
            if (this.filter.eqParamList.get(i).getType() == 8) return this.filter.eqParamList.get(i).getFreq();
        }
        return DefData.PeqFreqMin;//没有找到高通滤波 返回20，否则返回高通滤波的频率值
    }

    /**
     * Updates the first type 8 entry. It recomputes the whole FILTER response (-1) and then the
     * view's pixels with that entry's index, so the filled envelope switches to it. Returns the
     * index, or -1 when no such entry exists and nothing changes.
     */
    public int setHpfFreq(short f) {
        for (int i = 0; i < this.filter.eqParamList.size(); i++) {
            if (this.filter.eqParamList.get(i).getType() == 8) {
                this.filter.eqParamList.get(i).setFreq(f);
                this.filter.UpdatePoint(-1);
                UpdatePoint(i);
                return i;//没有找到高通滤波 返回一个-1，否则返回一个当前高通滤波的index
            }
        }
        return -1;
    }

    /**
     * Same scan as getHpfFreq but for type 9, the entry drawn as "L"; the fallback is
     * DefData.PeqFreqMax.
     */
    public int getLpfFreq() {
        for (int i = 0; i < this.filter.eqParamList.size(); i++) {
            if (this.filter.eqParamList.get(i).getType() == 9) return this.filter.eqParamList.get(i).getFreq();
        }
        return DefData.PeqFreqMax;
    }

    public int setLpfFreq(short f) {
        for (int i = 0; i < this.filter.eqParamList.size(); i++) {
            if (this.filter.eqParamList.get(i).getType() == 9) {
                this.filter.eqParamList.get(i).setFreq(f);
                this.filter.UpdatePoint(-1);
                UpdatePoint(i);
                return i;
            }
        }
        return -1;
    }

    /*
    * @Desscript 这里更新的是LPF的type和oct
    * */
    public int setLpfTypeOrOct(byte type, byte oct) {
        for (int i = 0; i < this.filter.eqParamList.size(); i++) {
            if (this.filter.eqParamList.get(i).getType() == 9) {
                if (type >= 0) this.filter.eqParamList.get(i).setGain(type);
                if (oct >= 0) this.filter.eqParamList.get(i).setShf_db(oct);
                this.filter.UpdatePoint(-1);
                UpdatePoint(i);
                return i;
            }
        }
        return -1;
    }

    /**
     * Mirror of setLpfTypeOrOct for the first type 8 entry, with the same negative-means-unchanged
     * rule and the same -1 result when none exists.
     */
    public int setHpfTypeOrOct(byte type, byte oct) {
        for (int i = 0; i < this.filter.eqParamList.size(); i++) {
            if (this.filter.eqParamList.get(i).getType() == 8) {
                if (type >= 0) this.filter.eqParamList.get(i).setGain(type);
                if (oct >= 0) this.filter.eqParamList.get(i).setShf_db(oct);
                this.filter.UpdatePoint(-1);
                UpdatePoint(i);
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds the paints and measures the margins. mTextSize must already be set, which initView
     * does before calling this, because the left margin is the measured width of "0dB" in the
     * label paint.
     */
    void initPain() {
        paintXy = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paintXy.setStrokeWidth(dp2px(1));
        paintXy.setColor(Color.parseColor("#71737171"));

        mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaintText.setColor(0xFFFFFFFF);
        mPaintText.setTextAlign(Paint.Align.CENTER);
        mPaintText.setTextSize(mTextSize);

        mPaintPass = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaintPass.setColor(Color.GRAY);

        mWrapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);


        mPaintCurve = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaintCurve.setColor(0xFF00FF00);

        mPaintPoint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaintPoint.setColor(0xFFFF0000);
        mPaintPoint.setStrokeWidth(10);
        mPaintPoint.setStyle(Paint.Style.FILL);
        mPaintPoint.setTextSize(mTextSize);
        mPaintPoint.setDither(true);

        mPainImage = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        mPainImage.setAntiAlias(true);
        mPainImage.setStyle(Paint.Style.FILL);
        mPainImage.setStrokeWidth(10);
        mPainImage.setTextAlign(Paint.Align.CENTER);
        // Margins come from dimension resources in pixels, so they scale with screen density.
        mBottomTextHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.dp_30);
        mLeftTextWidth = getTextWidth(mPaintText, "0dB");
        mRightTextWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.dp_25);
        mTopUnitHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.dp_25);
    }

    /**
     * Resolves sizes and text size, starts four asynchronous Glide loads for the marker and handle
     * images, builds the paints and registers for surface callbacks. The bitmap fields stay null
     * until Glide delivers each resource through onResourceReady.
     */
    private void initView(AttributeSet attrs) {
        mHolder = this.getHolder();
        mImageWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_35);
        mTriangleWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_18);

        if (attrs != null) {
            // Reads the first attribute of the EQSurfaceView styleable as a dimension in pixels,
            // falling back to 15 px when it is absent.
            TypedArray t = mContext.obtainStyledAttributes(attrs, R.styleable.EQSurfaceView, 0, 0);
            mTextSize = t.getDimension(0, 15);
            t.recycle();
        } else {
            mTextSize = mContext.getResources().getDimensionPixelOffset(R.dimen.sp_15);
        }


        // Each image is scaled to a square of mImageWidth (markers) or mTriangleWidth (handles),
        // and drawing offsets by half that width to centre it on a point.
        Glide.with(mContext).asBitmap().load(R.mipmap.ic_point_one)
                .apply(new RequestOptions().override(mImageWidth, mImageWidth)).into(new CustomTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                mPointBitmap = resource;
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });

        Glide.with(mContext).asBitmap().load(R.mipmap.ic_point_one_move)
                .apply(new RequestOptions().override(mImageWidth, mImageWidth)).into(new CustomTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                mPointSelBitmap = resource;
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });

        Glide.with(mContext).asBitmap().load(R.mipmap.ic_triangle_right)
                .apply(new RequestOptions().override(mTriangleWidth, mTriangleWidth)).into(new CustomTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                mRightTriangleBitmap = resource;
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });

        Glide.with(mContext).asBitmap().load(R.mipmap.ic_triangle_left)
                .apply(new RequestOptions().override(mTriangleWidth, mTriangleWidth)).into(new CustomTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                mLeftTriangleBitmap = resource;
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });

        initPain();
        mHolder.addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);
    }

    /**
     * Switches to another channel's FILTER, resets the selection to entry 0 and recomputes all
     * pixels. The listener is called without a null check, so setOnStateChangeListener must be
     * called before this.
     */
    public void changCh(ChType chtype, int nCh, FILTER filter) {
        this.nChType = chtype;
        this.nCurCH = nCh;
        this.nCurEQ = 0;
        this.filter = filter;
        this.filter.UpdatePoint(-1);
        UpdatePoint(nCurEQ);
        this.listener.onEQSurfaceChange(this, getCurrentEqParam(), nCurEQ);
    }

    /**
     * Changes the highlighted entry and rebuilds its envelope. Like changCh it calls the listener
     * unconditionally, and curEQ must be a valid filter index because getCurrentEqParam looks it
     * up.
     */
    public void changSelEQ( int curEQ) {
        this.nCurEQ = curEQ;
        this.filter.UpdatePoint(-1);
        UpdatePoint(nCurEQ);
        this.listener.onEQSurfaceChange(this, getCurrentEqParam(), nCurEQ);
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Timber.d("生命周期surface------------surfaceCreated");

        mIsDrawing = true;
        isFristDraw = true;
        // Plot size is the view size minus padding and the four label margins. freqCurve,
        // UpdatePoint and every coordinate conversion depend on these, so they are computed first.
        // Until then both are 0.
        this.yHeight = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom() - mBottomTextHeight - mTopUnitHeight;
        this.xWeith = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight() - mLeftTextWidth - mRightTextWidth;
        freqCurve();
        // Shares one array, so the envelope uses exactly the same x positions as the response
        // curve.
        eqX = freqX;
        UpdatePoint(nCurEQ);
        // 绘制线程在尺寸和标志就绪后启动
        new Thread(this).start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Timber.d("生命周期surface------------surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Timber.d("生命周期surface------------surfaceDestroyed");
        mIsDrawing = false;
    }

    /**
     * Redraws back to back with no delay between frames for as long as mIsDrawing is true.
     */
    @Override
    public void run() {
        while (mIsDrawing) {
            draw();
        }
    }

    /**
     * lockCanvas may give null before the surface is usable. The resulting exception is caught and
     * counted, and the loop simply tries again. A locked canvas is always posted, so the surface
     * lock is released even when surfaceDestroyed has cleared mIsDrawing meanwhile.
     */
    private void draw() {
        try {
            // The shared canvas field is reused by drawSinglePoint, which draws through the field
            // instead of a parameter, so it must be assigned before drawPoint runs.
            canvas = mHolder.lockCanvas();
            canvas.drawRGB(0, 0, 0);
            // Order sets stacking: grid first, then envelope fill, then response line, then
            // markers on top.
            drawLineXY(canvas);
            drawWrap(canvas);
            drawFrequencyCurve(canvas);
            drawPoint(canvas);
        } catch (Exception e) {
            nCout++;
            e.printStackTrace();
            Timber.e("次数" + nCout);
        } finally {
            if (canvas != null) {
                mHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Draws nine horizontal dB lines from the bottom edge upward and 28 vertical frequency lines.
     * mGridHeight is an integer division, so with yHeight 400 each step is 50 px, and with 403 the
     * top line lands 3 px below the plot top.
     */
    private void drawLineXY(Canvas canvas) {
        Point startP = new Point();
        Point endP = new Point();

        int xNub = xLineStr.length;
        mGridHeight = yHeight / (xNub - 1);
        for (int i = 0; i < xNub; i++) {
            startP.x = this.getPaddingLeft() + mLeftTextWidth;
            startP.y = this.getHeight() - this.getPaddingBottom() - mBottomTextHeight - i * mGridHeight;
            endP.x = this.getWidth() - this.getPaddingRight() - mRightTextWidth;
            endP.y = startP.y;
            canvas.drawLine(startP.x, startP.y, endP.x, endP.y, paintXy);
            String str = xLineStr[i];
            Paint.FontMetrics fontMetrics = mPaintPoint.getFontMetrics();
            float baseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
            // The label paint is centre-aligned, so shifting x by half the text width puts the
            // label's left edge at the left padding.
            canvas.drawText(str, this.getPaddingLeft() + mPaintText.measureText(str) / 2, startP.y + baseline, mPaintText);
        }
        int line = 0;
        // Offsets from the plot's left edge, not absolute x, so the left margin is added when
        // drawing.
        double[] y1Lin = calcYlin(xWeith);
        for (int i = 0; i < y1Lin.length; i++) {
            startP.x = (int) (this.getPaddingLeft() + mLeftTextWidth + y1Lin[i]);
            startP.y = this.getPaddingTop() + mTopUnitHeight;
            endP.x = startP.x;
            endP.y = this.getHeight() - mBottomTextHeight - this.getPaddingBottom();
            canvas.drawLine(startP.x, startP.y, endP.x, endP.y, paintXy);
            // 只在20、50、100、200、500、1k、2k、5k、10k、20k的竖线下方标注频率
            if (i == 0 || i == 3 || i == 8 || i == 9 || i == 12 || i == 17 || i == 18 || i == 21 || i == 26 || i == 27) {
                String str = yLineStr[line];
                Paint.FontMetricsInt fontMetricsInt = mPaintText.getFontMetricsInt();
                int height = fontMetricsInt.bottom - fontMetricsInt.top;
                float baseline = (height / 2 + fontMetricsInt.bottom) / 2;
                float y = this.getHeight() - this.getPaddingBottom() - mBottomTextHeight / 2 + baseline;
                canvas.drawText(str, startP.x, y, mPaintText);
                line++;
            }
        }
    }

    /**
     * Fills the area between the chosen filter's own response (eqY) and the 0 dB line. The path
     * starts at 0 dB on the left, follows the samples, returns to 0 dB at the right edge and
     * closes.
     */
    private void drawWrap(Canvas canvas) {
        //画包络曲线
        Path path = new Path();
        path.moveTo((float) this.eqX[0], (float) calcPointY(0));
        for (int i = 0; i < this.eqX.length; i++) {
            // Larger y is lower on screen, so taking the minimum with the bottom edge keeps a deep
            // cut from filling below the grid.
            float y = Math.min(this.getHeight() - this.getPaddingBottom() - mBottomTextHeight, (float) this.eqY[i]);
            path.lineTo((float) this.eqX[i], y);
        }
        path.lineTo((float) this.getWidth() - mRightTextWidth - this.getPaddingRight(), (float) calcPointY(0));
        path.close();

        //填充绘制
        mWrapPaint.setStyle(Paint.Style.FILL);
        mWrapPaint.setColor(Color.parseColor("#71c2bbbb"));
        canvas.drawPath(path, mWrapPaint);
    }

    /**
     * Draws every other marker first and the selected one last so it stays on top. Holding the
     * view's lock stops UpdatePoint from clearing pointsList while the markers are read.
     */
    private synchronized void drawPoint(Canvas canvas) {
        for (int i = 0; i < this.pointsList.size(); i++) {
            if (i != this.nCurEQ) drawSinglePoint(i);
        }
        drawSinglePoint(this.nCurEQ);
    }

    /**
     * The image is the selected variant only for the current entry, and never for types 8 and 9.
     * Those show "H" or "L" and, when current, only their frequency. Other types show their
     * 1-based index and, when current, a title and frequency, Q and gain text.
     */
    void drawSinglePoint(int drawEQIndex) {
            EqParam eqParam = filter.getFilter(drawEQIndex);
            int px = pointsList.get(drawEQIndex).x;
            int py = pointsList.get(drawEQIndex).y;
            String str;
            float baseline;
            Paint.FontMetrics fontMetrics = mPaintPoint.getFontMetrics();
            baseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
            mPaintPoint.setColor(pointColor[0]);
            Bitmap drawBmp = (this.nCurEQ == drawEQIndex) ? mPointSelBitmap : mPointBitmap;
            drawBmp = (eqParam.getType() == 8 || eqParam.getType() == 9) ? mPointBitmap : drawBmp;
            canvas.drawBitmap(drawBmp, px - mImageWidth / 2, py - mImageWidth / 2, mPaintPoint);
            if (eqParam.getType() == 8) {//type=8
                if (this.nCurEQ == drawEQIndex) {
                    str = String.format("F:%dHz", eqParam.getFreq());
                    canvas.drawText(str, px, py + mImageWidth, mPaintText);
                }
                str = "H";
            } else if (eqParam.getType() == 9) {//type=9
                if (this.nCurEQ == drawEQIndex) {
                    str = String.format("F:%dHz", eqParam.getFreq());
                    canvas.drawText(str, px, py + mImageWidth, mPaintText);
                }
                str = "L";
            } else {
                str = String.format("%d", drawEQIndex + 1);
                if (this.nCurEQ == drawEQIndex) {
                    if ((eqParam.getType() == 2 || eqParam.getType() == 7) && nChType != ChType.IN_CH_GEQ) {
                        // Bandwidth handles appear only on the current entry, only for types 2 and
                        // 7, and not on IN_CH_GEQ channels. They are centred on the handle
                        // rectangles that UpdatePoint placed.
                        canvas.drawBitmap(mLeftTriangleBitmap, pointsLeftList.get(drawEQIndex).centerX() - mTriangleWidth, pointsLeftList.get(drawEQIndex).centerY() - mLeftTriangleBitmap.getHeight() / 2, mPaintPoint);//左边的 三角
                        canvas.drawBitmap(mRightTriangleBitmap, pointsRightList.get(drawEQIndex).centerX(), pointsLeftList.get(drawEQIndex).centerY() - mLeftTriangleBitmap.getHeight() / 2, mPaintPoint);//右边的三角
                    }
                    // Compares against half the plot height: a marker nearer the top gets its text
                    // below it, and one nearer the bottom gets it above, keeping the text inside
                    // the view.
                    if (py < (yHeight / 2)) {
                        String strTitle = String.format("EQ %d", drawEQIndex + 1);
                        canvas.drawText(strTitle, px, py + mImageWidth, mPaintText);
                        // getQ() is an index into the EqParam.m_nQ table, and the printed Q is the
                        // table value at that index.
                        String strContent = String.format("F:%dHz Q:%.3f G:%.2f", eqParam.getFreq(), EqParam.m_nQ[eqParam.getQ()], eqParam.getGaindB());
                        canvas.drawText(strContent, px, py + mImageWidth + baseline * 2 + 10, mPaintText);
                    } else {
                        String strTitle = String.format("EQ %d", drawEQIndex + 1);
                        canvas.drawText(strTitle, px, py - mImageWidth, mPaintText);
                        String strContent = String.format("F:%dHz Q:%.3f G:%.2f", eqParam.getFreq(), EqParam.m_nQ[eqParam.getQ()], eqParam.getGaindB());
                        canvas.drawText(strContent, px, py - mImageWidth - baseline * 2 - 10, mPaintText);
                    }
                }
            }
            canvas.drawText(str, px, py + baseline, mPaintText);
    }

    private void drawEqPass(Canvas canvas) {
        if (this.passByte == 0) return;
        float passTextWidth = mPaintPass.measureText(passText);
        canvas.drawText(passText, (this.getWidth() / 2) - passTextWidth / 2,
                (this.getHeight() / 2) + dp2px(40) / 2, mPaintPass);
    }

    /**
     * Strokes the combined response. Samples below the bottom edge are pinned to it: the first one
     * below draws down to the bottom, later ones only move the pen, and the next sample above
     * draws up from the bottom. Runs along the bottom therefore leave no line.
     */
    private void drawFrequencyCurve(Canvas canvas) {
        //画频响曲线，低于底线的部分贴着底线
        Path path = new Path();
        path.moveTo((float) this.freqX[0], (float) this.freqY[0]);
        boolean last = this.freqY[0] > (this.getHeight() - this.getPaddingBottom() - mBottomTextHeight);
        for (int i = 1; i < this.freqX.length; i++) {
            boolean now = this.freqY[i] > (this.getHeight() - this.getPaddingBottom() - mBottomTextHeight);
            if (now) {
                if (last) {
                    path.moveTo((float) freqX[i], (float) this.getHeight() - this.getPaddingBottom() - mBottomTextHeight);
                } else {
                    path.lineTo((float) freqX[i], (float) this.getHeight() - this.getPaddingBottom() - mBottomTextHeight);
                    last = true;
                }
            } else {
                path.lineTo((float) freqX[i], (float) this.freqY[i]);
                last = false;
            }
        }
        mPaintCurve.setStrokeWidth(dp2px(1));
        mPaintCurve.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, mPaintCurve);
    }

    public void setCurveColor(int color) {
        mPaintCurve.setColor(color);
    }

    /**
     * Sums each character's width rounded up to whole pixels, so the result is at least the drawn
     * width; an empty string gives 0.
     */
    private int getTextWidth(Paint paint, String str) {
        int iRet = 0;
        if (!str.isEmpty()) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }

    /**
     * Converts an offset from the plot's left edge to a frequency, spreading three decades across
     * xWeith: f = 20·10^(w/(xWeith/3)). With xWeith 900 an offset of 300 gives 200 Hz. The result
     * is clamped to the DefData range and truncated to a whole number.
     */
    double WidthToDoc(double nWidth, double xWeith) {
        double nDoc = (Math.pow(10, nWidth / (xWeith / 3))) * 20;
        if (nDoc > DefData.PeqFreqMax) nDoc = DefData.PeqFreqMax;
        nDoc = nDoc < DefData.PeqFreqMin ? DefData.PeqFreqMin : nDoc;
        return (int) (nDoc);
    }

    /**
     * Inverse of WidthToDoc without clamping, giving an offset from the plot's left edge. For
     * example 2000 Hz maps to two thirds of xWeith.
     */
    double DocToWidthF(double nDoc, double xWeith) {
        return xWeith / 3 * (Math.log10(nDoc / 20));
    }

    /**
     * Turns a dragged handle position into a bandwidth in octaves from the current entry's
     * frequency: log2(f/fx) for the left handle and log2(fx/f) for the right. The value is clamped
     * to 0.05..3 and stored as a Q index using (bw-0.05)/0.01.
     */
    boolean PointToBW(Point point) {
        if (this.isLeftFoucus) {
            short freq = this.filter.getFilter(this.nCurEQ).getFreq();
            double bw = Math.log10(freq / WidthToDoc(point.x - (this.getPaddingLeft() + this.mLeftTextWidth), this.xWeith)) / Math.log10(2.0); //当前的八度宽度
            bw = (bw > 3) ? 3 : bw;
            //根据求得的宽度反推到当前是第多少个选项每个选项之间的差值是0.01,根据这个求q的值
            bw = (bw < 0.05) ? 0.05 : bw;
            // The added 0.05 keeps a floating result such as 94.9999 from truncating to 94. For
            // example bw 1.0 gives 95.05, which becomes 95, and UpdatePoint maps it back as
            // 95·0.01+0.05 = 1.0.
            short intBw = (short) ((((bw - 0.05) / 0.01) + 0.05));
            this.filter.setFilterQ(this.nCurEQ, intBw);
        } else if (this.isRightFoucus) {
            short freq = this.filter.getFilter(this.nCurEQ).getFreq();
            double bw = Math.log10(WidthToDoc(point.x - (this.getPaddingLeft() + this.mLeftTextWidth), this.xWeith) / freq) / Math.log10(2.0);//当前的八度宽度
            bw = (bw > 3) ? 3 : bw;
            bw = (bw < 0.05) ? 0.05 : bw;
            short intBw = (short) ((((bw - 0.05) / 0.01) + 0.05));
            this.filter.setFilterQ(this.nCurEQ, intBw);
        }
        return true;
    }

    /**
     * Positions of yLin frequencies on the same log scale as calcPointX, as offsets from the
     * plot's left edge: 200 Hz sits at one third of weith and 20000 Hz at the full width.
     */
    private double[] calcYlin(int weith) {
        double max = logarithm(20000, 10) - logarithm(20, 10);
        double[] newYList = new double[yLin.length];

        for (int i = 0; i < yLin.length; i++) {
            newYList[i] = ((logarithm(yLin[i], 10) - logarithm(20, 10)) / max) * weith;
        }
        return newYList;
    }

    /**
     * Recomputes only the current entry's response in FILTER, then rebuilds all pixels with that
     * entry as the envelope.
     */
    public void refreshSingleEq() {
        this.filter.UpdatePoint(this.nCurEQ);
        UpdatePoint(nCurEQ);
    }

    /**
     * Converts FILTER's dB arrays (total, and the nSelEQ entry alone) to pixel y, then rebuilds
     * every marker and handle rectangle. The new arrays are built first and swapped in, and the
     * lock is shared with drawPoint. FILTER's arrays are assumed to be no longer than 241.
     */
    public synchronized void UpdatePoint(int nSelEQ) {
        double[] tempTotalY = new double[241];
        double[] tempSingleY = new double[241];
        double[] tempTotal = filter.getPoint();
        double[] tempSingle = filter.getFilterPoint(nSelEQ);

        for (int i = 0; i < tempTotal.length; i++)//every dot
        {
            tempTotalY[i] = calcPointY(tempTotal[i]);
            tempSingleY[i] = calcPointY(tempSingle[i]);
        }
        freqY = tempTotalY;
        eqY = tempSingleY;
        pointsList.clear();
        pointsRightList.clear();
        pointsLeftList.clear();
        for (int i = 0; i < this.filter.getFilterSize(); i++) {
            EqParam params = this.filter.getFilter(i);
            float gain = params.getGaindB();//多少db
            short freq = params.getFreq();
            // Inverse of the Q-index encoding in PointToBW, so a Q index of 0 gives the minimum
            // 0.05 octave.
            double bw = params.getQ() * 0.01 + 0.05;
            // Type 8 and 9 markers are pinned at the -15 dB height at their frequency, since only
            // their frequency is dragged.
            if (params.getType() == 8)
            {
                pointsList.add(calcPoint(-15.0f, freq));
            } else if (params.getType() == 9)
            {
                pointsList.add(calcPoint(-15.0f, freq));
            } else {
                Point point = calcPoint(gain, freq);
                pointsList.add(point);
                // The right handle starts half a marker width beyond the x of freq·2^bw. For
                // example 1 kHz with bw 1.0 uses the x of 2 kHz.
                double qRight = DocToWidthF(freq * Math.pow(2, bw), this.xWeith) + (this.getPaddingLeft() + mLeftTextWidth);//根据选择的freq和当前的bw宽度算出bw内的指定的两个x值的范围，然后生成相应的右边的rect
                RectF rightRect = new RectF();
                rightRect.left = (float) qRight + mImageWidth / 2;
                rightRect.right = rightRect.left + mImageWidth / 2;
                rightRect.top = point.y - mImageWidth / 4;
                rightRect.bottom = rightRect.top + mImageWidth / 2;

                RectF leftRect = new RectF();
                // Mirrored across the marker on the pixel axis. On this log scale that is the x of
                // freq/2^bw, less the same half-width gap.
                leftRect.right = point.x - Math.abs(rightRect.left - point.x);
                leftRect.left = leftRect.right - mImageWidth / 2;
                leftRect.top = point.y - mImageWidth / 4;
                leftRect.bottom = leftRect.top + mImageWidth / 2;
                //左侧的rect与右侧的rect关于选中的中心点x轴对称
                pointsRightList.add(rightRect);
                pointsLeftList.add(leftRect);
            }
        }
    }

    /**
     * Builds two default EqParams and copies the nCh-th one's response into freqY and eqY in
     * place. nCh must be 0 or 1 because InitEq returns a two-element array.
     */
    public void setEq(int nCh, EQ[] arryEqParam, FILTER filterHP, FILTER filterLP, byte passByte) {
        EqParam[] params = InitEq(arryEqParam, filterHP, filterLP, 0);
        DrawEQ param = Constants.DRAW_EQ;
        this.isDrawHLPF = false;
        this.isDrawWrap = true;
        for (int i = 0; i < this.eqY.length; i++) {
            double db = params[nCh].getPoint()[i];
            this.freqY[i] = calcPointY(db);
            this.eqY[i] = calcPointY(db);
        }
    }

    /**
     * Places hPFPoint and lPFPoint at -15 dB at the frequency from calcHLPFFreq, then returns two
     * fresh EqParams on which UpDataPEQ has been called.
     */
    public EqParam[] InitEq(EQ[] arryEqParam, FILTER filterHP, FILTER filterLP, int nCHindex) {
        hPFPoint = calcPoint(-15, calcHLPFFreq(filterHP));
        lPFPoint = calcPoint(-15, calcHLPFFreq(filterLP));
        EqParam[] params = {new EqParam(), new EqParam()};
        params[0].UpDataPEQ();
        params[1].UpDataPEQ();
        return params;
    }

    /**
     * Appends one entry per EQ with ids 0..n-1 and its frequency, gain, Q, slope and type copied.
     * A non-null high pass follows with id n and type 8, then a low pass with id n+1 and type 9.
     * Entries are appended to the current filter, so calling this twice duplicates them.
     */
    public void InitEq(EQ[] arryEqParam, Xover filerHP, Xover filterLP) {
        for (int i = 0; i < arryEqParam.length; i++) {
            EqParam paramInit = new EqParam();
            paramInit.setId((byte) i);
            paramInit.setType((byte) 2);
            paramInit.setFreq(arryEqParam[i].getFreq());
            paramInit.setGain(arryEqParam[i].getGain());
            paramInit.setQ(arryEqParam[i].getQ());
            paramInit.setShf_db(arryEqParam[i].getShf_db());
            paramInit.setType(arryEqParam[i].getType());
            filter.AddFilter(paramInit);
        }
        if (filerHP != null) {
            EqParam paramHP = new EqParam();
            paramHP.setId((byte) arryEqParam.length);
            paramHP.setType((byte) 8);
            // Xover's filter value is kept in the gain field and its level in shf_db, the same
            // packing that setHpfTypeOrOct and setLpfTypeOrOct write.
            paramHP.setGain((short) filerHP.getFilter());
            paramHP.setShf_db((byte) filerHP.getLevel());
            paramHP.setFreq(filerHP.getFreq());
            filter.AddFilter(paramHP);
        }
        if (filterLP != null) {
            EqParam paramLP = new EqParam();
            paramLP.setId((byte) (arryEqParam.length + 1));
            paramLP.setType((byte) 9);
            paramLP.setGain((short) filterLP.getFilter());
            paramLP.setShf_db((byte) filterLP.getLevel());
            paramLP.setFreq(filterLP.getFreq());
            filter.AddFilter(paramLP);
        }
    }

    /**
     * 241 evenly spaced samples with a step of xWeith/240, so the last one sits on the right edge.
     * For example, with xWeith 960 the step is 4 and the last x is left + 960.
     */
    private void freqCurve() {
        double offsetX = xWeith / 240.0;
        freqX[0] = this.getPaddingLeft() + mLeftTextWidth;
        for (int i = 1; i < freqX.length; i++) {
            freqX[i] = freqX[i - 1] + offsetX;//在上一个点的基础上加一个步长
        }
    }

    /**
     * Returns the first value of Constants.LHFP_freq capped at DefData.PeqFreqMax.
     */
    private float calcHLPFFreq(FILTER param) {
        float hzF = (float) Constants.LHFP_freq[0];
        return hzF > DefData.PeqFreqMax ? DefData.PeqFreqMax : hzF;
    }

    /**
     * Handles one gesture in three phases. DOWN chooses mCurSelType and the target index, MOVE
     * applies edits for that mode, and UP/CANCEL reports the end and resets to NONE. Disabled
     * views consume nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownPoint.x = (int) event.getX();
                mDownPoint.y = (int) event.getY();
                // Tests each marker's square of mImageWidth in list order. The first hit ends the
                // search even when its type leaves the mode at NONE, and so does a bandwidth
                // handle hit on an earlier entry.
                for (int i = 0; i < pointsList.size(); i++) {
                    RectF pointRect = new RectF(pointsList.get(i).x - mImageWidth / 2, pointsList.get(i).y - mImageWidth / 2,
                            pointsList.get(i).x + mImageWidth / 2, pointsList.get(i).y + mImageWidth / 2);
                    boolean isContain = pointRect.contains(event.getX(), event.getY());
                    byte typeContain = this.filter.getFilter(i).getType();
                    if (isContain) {
                        switch (typeContain) {
                            // Types 2, 3 and 4 drag both frequency and gain; types 0, 1, 6 and 7
                            // drag frequency only.
                            case 2:
                            case 3:
                            case 4://说明type2 3 4 这三个
                                this.mCurSelType = StaticType.EQ_ALL_CHANGE;
                                this.nCurEQ = i;
                                Timber.d("Event: 点击——常规EQ点");
                                if (listener != null) {
                                    this.listener.onEQSurfaceChange(this, getCurrentEqParam(), i);
                                }
                                break;
                            case 0:
                                this.mCurSelType = StaticType.EQ_FRE_CHANGE;
                                this.nCurEQ = i;
                                Timber.d("Event: 点击——常规EQ  StaticType.LP2_HP2点");
                                if (listener != null) {
                                    this.listener.onEQSurfaceChange(this, getCurrentEqParam(), i);
                                }
                                break;

                            case 1:
                                this.mCurSelType = StaticType.EQ_FRE_CHANGE;
                                this.nCurEQ = i;
                                Timber.d("Event: 点击——常规EQ  StaticType.LP2_HP2点");
                                if (listener != null) {
                                    this.listener.onEQSurfaceChange(this, getCurrentEqParam(), i);
                                }
                                break;
                            case 6:
                            case 7:
                                this.mCurSelType = StaticType.EQ_FRE_CHANGE;
                                this.nCurEQ = i;
                                Timber.d("Event: 点击——常规EQ  StaticType.LP2_HP2点");
                                if (listener != null) {
                                    this.listener.onEQSurfaceChange(this, getCurrentEqParam(), i);
                                }
                                break;
                            case 8:
                            case 9://high/low pass
                                // In FIR mode a touch on a pass marker still stops the search but
                                // leaves the mode at NONE, so nothing moves.
                                if (this.filter.is_fir) break;//FIR模式下不处理高低通
                                this.mCurSelType = StaticType.EQ_LPF_HPF;
                                this.nHLEq = i;//记录被点击的高低通index
                                Timber.d("Event: 点击——高低通");
                                if (this.mHpfLpfEqChangeListener != null) {
                                    // Pass filters are reported through the HP/LP listener with
                                    // typeContain == 8 marking the high pass, and nCurEQ is left
                                    // unchanged.
                                    this.mHpfLpfEqChangeListener.onHpfLpfEQChange(typeContain == 8, nCurCH, this.filter.getFilter(nHLEq));
                                }
                                break;
                            // Type 11 drags gain only.
                            case 11://Gain
                                this.mCurSelType = StaticType.EQ_GAIN_CHANGE;
                                this.nCurEQ = i;
                                if (listener != null) {
                                    this.listener.onEQSurfaceChange(this, getCurrentEqParam(), i);
                                }
                                break;
                            default:
                                break;
                        }
                        break;//在switch之上的处理结束后break;
                    }
                    // Handles can only exist for indices present in pointsLeftList. Each is
                    // hit-tested with a 40 dp square around its centre, larger than the drawn
                    // triangle, so it is easy to grab.
                    if (i < pointsLeftList.size()) {
                        if (typeContain == 2 || typeContain == 7) {
                            RectF leftRect = pointsLeftList.get(i);
                            RectF leftRectClick = new RectF(leftRect.centerX() - dp2px(20), leftRect.centerY() - dp2px(20)
                                    , leftRect.centerX() + dp2px(20), leftRect.centerY() + dp2px(20));
                            RectF rightRect = pointsRightList.get(i);
                            RectF rightRectClick = new RectF(rightRect.centerX() - dp2px(20), rightRect.centerY() - dp2px(20)
                                    , rightRect.centerX() + dp2px(20), rightRect.centerY() + dp2px(20));
                            if (leftRectClick.contains(event.getX(), event.getY())) {
                                this.mCurSelType = StaticType.EQ_LEFT_Q_CHANGE;
                                this.isLeftFoucus = true;
                                Timber.d("Event: 点击——常规EQ两侧 左");
                                this.nCurEQ = i;
                                if (listener != null) {
                                    this.listener.onEQSurfaceChange(this, getCurrentEqParam(), i);
                                }
                                break;
                            } else if (rightRectClick.contains(event.getX(), event.getY())) {
                                this.isRightFoucus = true;
                                Timber.d("Event: 点击——常规EQ两侧 右");
                                this.mCurSelType = StaticType.EQ_RIGHT_Q_CHANGE;
                                this.nCurEQ = i;
                                if (listener != null) {
                                    this.listener.onEQSurfaceChange(this, getCurrentEqParam(), i);
                                }
                                break;
                            }
                        }
                    }
                }
                Timber.d("----------------------------------------");
                break;
            case MotionEvent.ACTION_MOVE:
                switch (mCurSelType) {
                    case EQ_ALL_CHANGE:
                    case EQ_GAIN_CHANGE:
                    case EQ_LPF_HPF:
                    case EQ_FRE_CHANGE:
                        currentEqMove(event, mCurSelType);
                        break;
                    case EQ_LEFT_Q_CHANGE:
                    case EQ_RIGHT_Q_CHANGE:
                        // mDownPoint still holds the previous event here, so the bandwidth is taken
                        // from this event's position.
                        PointToBW(new Point((int) event.getX(), (int) event.getY()));
                        this.filter.UpdatePoint(this.nCurEQ);
                        UpdatePoint(nCurEQ);
                        if (this.listener != null) {
                            Timber.e("Event: 移动——常规EQ左右两侧");
                            this.listener.onEQSurfaceChange(this, this.filter.getFilter(this.nCurEQ), this.nCurEQ);
                        }
                        break;
                }
                // Storing the position after the mode-specific work is what leaves mDownPoint
                // holding the previous event during that work.
                mDownPoint.x = (int) event.getX();
                mDownPoint.y = (int) event.getY();
                invalidate();
                // Returns early, so MOVE skips the invalidate at the end of the method.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                switch (mCurSelType) {
                    case EQ_ALL_CHANGE:
                    case EQ_GAIN_CHANGE:
                    case EQ_FRE_CHANGE:
                    case EQ_LEFT_Q_CHANGE:
                    case EQ_RIGHT_Q_CHANGE:
                        // Regular edits report a stop on every release, even when no move followed
                        // the DOWN.
                        if (this.listener != null) {
                            Timber.e("Event: 抬起——常规EQ");
                            this.listener.onEQSurfaceStopChange(this.nChType, this.nCurCH, nCurEQ, getCurrentEqParam());
                        }
                        break;
                    case EQ_LPF_HPF:
                        byte type = this.filter.getFilter(nHLEq).getType();
                        // Pass filters report a stop only if currentEqMove ran during this
                        // gesture, so a plain tap sends no stop event.
                        if (isMove && this.mHpfLpfEqStopChangeListener != null) {
                            Timber.e("Event: 抬起——高低通");
                            this.mHpfLpfEqStopChangeListener.onHpfLpfEQStopChange(type == 8, nCurCH, this.filter.getFilter(nHLEq));
                        }
                        break;
                }
                this.isMove = false;
                this.isLeftFoucus = false;
                this.isRightFoucus = false;
                this.mCurSelType = StaticType.NONE;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Set by currentEqMove and cleared on UP/CANCEL; it marks whether the current gesture dragged
     * anything.
     */
    boolean isMove = false;
    StaticType mCurSelType = StaticType.NONE;

    /**
     * Applies one drag step. The finger's x becomes the frequency and its y the gain.
     * Frequency-only modes recompute the whole FILTER response, while gain modes recompute only
     * the edited entry. The listener matching the mode is notified, then the pixels are rebuilt
     * with the edited entry as the envelope.
     */
    private void currentEqMove(MotionEvent event, StaticType type) {
        isMove = true;
        int nCurrentEqIndex = this.nCurEQ;
        if(type == StaticType.EQ_LPF_HPF) {
            nCurrentEqIndex = nHLEq;
        }
        float gain = calcYToGain((int) event.getY());
        float freq = calcXToFreq((int) event.getX());
        //频率型只移动频率，其余的同时修改频率和增益
        if (type == StaticType.EQ_LPF_HPF || type == StaticType.EQ_FRE_CHANGE) {
            this.filter.setFilterFreq(nCurrentEqIndex, (short) freq);
            this.filter.UpdatePoint(-1);
        } else if(type == StaticType.EQ_GAIN_CHANGE) {
            // Gain is stored in 0.1 dB steps offset by 20 dB: for example -20 dB gives 0 and 10 dB
            // gives 300.
            this.filter.setFilterGain(nCurrentEqIndex, (short) ((gain + 20)/0.1f));
            this.filter.UpdatePoint(nCurrentEqIndex);
        } else {
            //修改点的频率freq和增益gain
            this.filter.setFilterFreq(nCurrentEqIndex, (short) freq);
            this.filter.setFilterGain(nCurrentEqIndex, (short) ((gain + 20)/0.1f));
            this.filter.UpdatePoint(nCurrentEqIndex);
        }
        EqParam param = this.filter.getFilter(nCurrentEqIndex);

        if (type == StaticType.EQ_LPF_HPF) {
            if (this.mHpfLpfEqChangeListener != null)
                this.mHpfLpfEqChangeListener.onHpfLpfEQChange(param.getType() == 8, nCurCH, param);
        } else {
            if (this.listener != null) {
                this.listener.onEQSurfaceChange(this, param, nCurrentEqIndex);
            }
        }
        UpdatePoint(nCurrentEqIndex);
        mDownPoint.x = (int) event.getX();
        mDownPoint.y = (int) event.getY();
    }

    // event listener
    public void setHpfLpfChangeListener(HpfLpfEQChangeListener hpfLpfListener) {
        this.mHpfLpfEqChangeListener = hpfLpfListener;
    }

    public void setHpfLpfEQStopChangeListener(HpfLpfEQStopChangeListener hpfLpfListener) {
        this.mHpfLpfEqStopChangeListener = hpfLpfListener;
    }

    public interface HpfLpfEQChangeListener {
        void onHpfLpfEQChange(Boolean isHpf, int nCh, EqParam eqParam);
    }

    public interface HpfLpfEQStopChangeListener {
        void onHpfLpfEQStopChange(Boolean isHpf, int nCh, EqParam eqParam);
    }

    /**
     * Drag mode chosen on ACTION_DOWN: NONE ignores moves; the two Q modes edit bandwidth from a
     * handle; ALL edits frequency and gain; GAIN and FRE edit one of them; LPF_HPF edits a pass
     * filter's frequency through nHLEq.
     */
    enum StaticType {
        NONE,
        EQ_LEFT_Q_CHANGE,
        EQ_RIGHT_Q_CHANGE,
        EQ_ALL_CHANGE,
        EQ_GAIN_CHANGE,
        EQ_FRE_CHANGE,
        EQ_LPF_HPF,
    }

    private HpfLpfEQChangeListener mHpfLpfEqChangeListener;
    private HpfLpfEQStopChangeListener mHpfLpfEqStopChangeListener;


    public void setOnStateChangeListener(OnEQSurfaceChangedListener onStateChangeListener) {
        this.listener = onStateChangeListener;
    }

    private OnEQSurfaceChangedListener listener;

    /**
     * onEQSurfaceChange fires on selection and on every drag step; onEQSurfaceStopChange fires
     * once when the finger is lifted or the gesture is cancelled.
     */
    public interface OnEQSurfaceChangedListener {
        void onEQSurfaceChange(View view, EqParam param, int nCurEQ);

        void onEQSurfaceStopChange(ChType chtype, int nCH, int nCurEQ, EqParam param);
    }

    private Point calcPoint(float gain, float freq) {
        return new Point((int) calcPointX(freq), (int) calcPointY(gain));//实时计算x y值
    }

    /**
     * Inverse of calcPointY, rounded to 0.1 dB and clamped to -20..12. With yHeight 400, a y that
     * is 300 px above the bottom edge gives 300/400·40-20 = 10 dB.
     */
    private float calcYToGain(int y) {
        float nDB = (float) (this.getHeight() - this.getPaddingBottom() - mBottomTextHeight - y)
                / yHeight * 40f - 20;//(maxdb-mindb)->yheight(纵坐标高度)
        nDB = new BigDecimal(nDB).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();//保留一位小数
        if (nDB > 12) {
            nDB = 12;
        } else if (nDB < -20) {
            nDB = -20;
        }
        return nDB;
    }

    /**
     * Inverse of calcPointX, rounded to 0.1 Hz and clamped to the DefData range. For example x at
     * one third of xWeith past the left edge gives 10^(1+log10 20) = 200 Hz.
     */
    private float calcXToFreq(int x) {
        float nWidth = x - (this.getPaddingLeft() + mLeftTextWidth);
        double fracionX = (double) nWidth / xWeith;
        float freq = (float) (Math.pow(10, (logarithm(20000, 10) - logarithm(20, 10)) * fracionX + logarithm(20, 10)));
        freq = new BigDecimal(freq).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        if (freq < DefData.PeqFreqMin) {
            freq = DefData.PeqFreqMin;
        } else if (freq > DefData.PeqFreqMax) {
            freq = DefData.PeqFreqMax;
        }
        return freq;
    }

    /**
     * Linear dB scale over the plot height: yHeight covers 40 dB. With yHeight 400, 0 dB lands 200
     * px above the bottom edge, and values outside ±20 dB fall outside the plot.
     */
    private double calcPointY(double nDB) {
        //-20dB对应底线，+20dB对应顶部
        return (this.getHeight() - this.getPaddingBottom() - mBottomTextHeight) - (nDB - (-20)) * yHeight / 40;
    }

    /**
     * For example 200 Hz gives (2.301-1.301)/3, one third of xWeith, past the left margin; 20 Hz
     * sits on the left edge and 20 kHz on the right.
     */
    private double calcPointX(double freq) {
        double fracion = (logarithm(20000, 10) - logarithm(20, 10));
        //按对数比例把20-20000范围内的freq映射到x方向的偏移量
        return (this.getPaddingLeft() + mLeftTextWidth) + (logarithm(freq, 10) - logarithm(20, 10)) / fracion * xWeith;
    }

    /**
     * Change of base via natural logs; callers use base 10.
     */
    private double logarithm(double value, double base) {
        return Math.log(value) / Math.log(base);
    }

    /**
     * Converts dp to pixels with the display density and truncates toward zero.
     */
    private int dp2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    private int sp2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dpValue, getResources().getDisplayMetrics());
    }

    /**
     * Plot width and height in pixels, set in surfaceCreated and used as the scale for every
     * conversion between pixels, frequency and dB.
     */
    private int xWeith;
    private int yHeight;

}
