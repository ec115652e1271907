/*
 * Draws a routing matrix in which each column is an output channel and each row is an input
 * channel, with a dot at every crossing that shows whether that input feeds that output. Dot
 * states are read from DXManagerData into mPointList during onDraw, and the list is rebuilt only
 * after one of the setters or refreshPointList clears it. A tap on a dot flips its state, writes
 * the change into that output's OutPutData, sends the routing for that output and redraws.
 */
package com.example.mixer48.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.byteamaze.kotlinkit.extension.app
import com.byteamaze.kotlinkit.extension.dp
import com.example.mixer48.R
import com.example.mixer48.comunicate.dxbean.OutPutData
import com.example.mixer48.managers.ChType
import com.example.mixer48.managers.DXManagerData
import com.example.mixer48.util.ScreenUtils
import kotlin.math.ceil

class MyGridView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Horizontal distance between output columns, shared by onMeasure, initData and both drawing
     * passes.
     */
    private var length = ScreenUtils.getXmlDef(R.dimen.dp_80).toFloat()
    /**
     * Vertical distance between input rows, shared the same way as length.
     */
    private var bound = ScreenUtils.getXmlDef(R.dimen.dp_60).toFloat()
    private var mGridLinePaint = Paint()
    private var mDotPaint = Paint()
    private var mTextPaint = Paint()

    // 坐标点bean列表
    private var mPointList= ArrayList<DotPointBean>()
    // 坐标点半径
    private val mDotRadius = ScreenUtils.getXmlDef(R.dimen.dp_12).toFloat()
    // 标题头宽度
    private val mTitleHWidth = ScreenUtils.getXmlDef(R.dimen.dp_100)
    // 顶部高度
    private val mTopHeight = ScreenUtils.getXmlDef(R.dimen.dp_15)
    // 网格边距
    private val mGridMargin = ScreenUtils.getXmlDef(R.dimen.dp_25)

    // 横向坐标点数量
    var mHNum = DXManagerData.DX_IN_CH_MAX
    // 纵向坐标点数量
    var mVNum = DXManagerData.DX_OUT_CH_MAX

    // 横向标题数据源
    private val TEXT_H_LIST = arrayListOf("INA", "INB", "INC", "IND")

    // 纵向标题数据源
    private val TEXT_V_LIST = arrayListOf("OUT1", "OUT2", "OUT3", "OUT4", "OUT5", "OUT6", "OUT7", "OUT8")

    /**
     * Text size starts at 13, but when the view is inflated with attributes it is replaced by
     * textSizeShow, or by 15 if that attribute is absent; the grid line colour is set later in
     * onDraw.
     */
    init {
        mGridLinePaint.style = Paint.Style.FILL
        mGridLinePaint.isAntiAlias = true
        mGridLinePaint.strokeWidth = 1.dp().toFloat()
        mDotPaint.style = Paint.Style.FILL
        mDotPaint.isAntiAlias = true
        mDotPaint.strokeWidth = 1.dp().toFloat()
        mTextPaint.isAntiAlias = true
        mTextPaint.style = Paint.Style.FILL
        mTextPaint.strokeWidth = 10f
        mTextPaint.textSize = 13f
        mTextPaint.textAlign = Paint.Align.CENTER
        mTextPaint.color = ContextCompat.getColor(this.app, R.color.white)

        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyGridView, 0, 0)
            mTextPaint.textSize = typedArray.getDimension(R.styleable.MyGridView_textSizeShow, 15f)
            typedArray.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Size comes only from the channel counts and fixed dimensions, so the parent's measure
        // specs are ignored; the last column and last row each end mGridMargin short of the edge.
        val measureWidth = (mVNum - 1) * length.toInt() + mTitleHWidth + mGridMargin * 2
        val measureHeight = (mHNum - 1) * bound.toInt() +  mTopHeight +  mGridMargin * 2
        setMeasuredDimension(measureWidth, measureHeight)
    }

    /**
     * 初始化坐标点数据源
     */
    @Synchronized
    fun initData() {
        // 新增坐标点的序号
        var index = 0
        // 路由配置  纵向
        for (cx in 0 until mVNum) {
            // 路由配置  横向
            for (cy in 0 until mHNum) {
                // Centre of the dot for output cx and input cy, the same crossing that the grid
                // lines in onDraw pass through.
                val cxStop = mGridMargin + mTitleHWidth + length * cx
                val cyStop = mTopHeight + mGridMargin + bound * cy
                // Once the list holds one bean per crossing, this guard makes the call a no-op, so
                // the calls from every onDraw keep toggled states; clearing the list makes the
                // next call reload from saved data.
                if (mPointList.size < mHNum * mVNum) {
                    mPointList.add(DotPointBean().apply {
                        // The touch target is a 34dp square centred on the dot, larger than the
                        // drawn circle of radius mDotRadius.
                        mRectF = RectF(cxStop - 17.dp(), cyStop - 17.dp(), cxStop + 17.dp(), cyStop + 17.dp())
                        mIndex = index
                        // 取出本地已保存的路有表
                        val outData = DXManagerData.INSTANCE.getChPutData(ChType.OUT_CH, cx) as OutPutData
                        // The source list is indexed by input channel, so row cy of column cx
                        // shows whether input cy is routed to output cx.
                        mSel = outData.getSourceList()[cy]
                    })
                    index++
                }
            }
        }
    }

    /**
     * 绘制Grid
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Builds mPointList on the first draw after a clear; each later draw leaves it unchanged.
        initData()
        mGridLinePaint.color = ContextCompat.getColor(this.app, R.color.white_transparent12)

        // 纵向bg  line
        val height = mTopHeight + mGridMargin + bound * (mHNum - 1)
        for (i in 0 until mVNum) {
            canvas.drawLine(
                mTitleHWidth + mGridMargin + i * length,
                mTopHeight + mGridMargin.toFloat(),
                mTitleHWidth + mGridMargin + i * length,
                height, mGridLinePaint
            )
            // Output labels are centred on their column because the text align is CENTER, and
            // their baseline sits at the font height, which puts them along the top.
            val fontMetrics = mTextPaint.fontMetrics
            val fontHeight = fontMetrics.bottom - fontMetrics.top
            val text = TEXT_V_LIST[i]
            val textWidth = getTextWidth(mTextPaint, text)
            canvas.drawText(
                text,
                mTitleHWidth + mGridMargin + i * length,
                fontHeight,
                mTextPaint
            )
        }

        drawHorizontalInfo(canvas)

        // 坐标点
        for (i in 0 until mPointList.size) {
            if (mPointList[i].mSel) {
                mDotPaint.color = ContextCompat.getColor(this.app, R.color.routing_point_sel)
            } else {
                mDotPaint.color = ContextCompat.getColor(this.app, R.color.black)
            }
            canvas.drawCircle(
                mPointList[i].mRectF.centerX(), mPointList[i].mRectF.centerY(), mDotRadius, mDotPaint
            )
        }
    }

    private fun drawHorizontalInfo(canvas: Canvas) {
        // 横向bg  line
        for (i in 0 until mHNum) {
            // Y of this input row, the same value as cyStop in initData.
            val stopY = mTopHeight + mGridMargin + bound * (i)
            canvas.drawLine(
                (mTitleHWidth + mGridMargin).toFloat(),
                stopY,
                mTitleHWidth + mGridMargin + (mVNum - 1) * length,
                stopY, mGridLinePaint
            )
            val fontMetrics = mTextPaint.fontMetrics
            val fontHeight = fontMetrics.bottom - fontMetrics.top
            // Moves the baseline so that the middle of the text lies on the row line.
            val fontBaseline = stopY + (fontHeight / 2 - fontMetrics.bottom)
            val text = TEXT_H_LIST[i]
            val textWidth = getTextWidth(mTextPaint, text)
            // With centred alignment, an x of half the text width puts the label's left edge at
            // zero.
            canvas.drawText(text, (textWidth / 2).toFloat(), fontBaseline, mTextPaint)

            val arrowLineH = 6f
            // The arrow shaft runs from just past the label to the right edge of the title area,
            // and the next two lines draw its 6-pixel head.
            val startX = mDotRadius + textWidth
            val endX = mTitleHWidth.toFloat()
            canvas.drawLine(startX,  stopY, endX, stopY, mGridLinePaint)
            canvas.drawLine(endX, stopY, endX - arrowLineH, stopY - arrowLineH, mGridLinePaint)
            canvas.drawLine(endX, stopY, endX - arrowLineH, stopY + arrowLineH, mGridLinePaint)
        }
    }

    /**
     * 计算文字绘制宽度
     * @param paint Paint
     * @param text String
     * @return Int
     */
    private fun getTextWidth(paint: Paint, text: String): Int {
        // Adds up each character's width rounded up, so widths 7.2 and 6.5 give 8 + 7 = 15; empty
        // text returns 0.
        if (text.isNotEmpty()) {
            var iRet = 0
            val len = text.length
            val widths = FloatArray(len)
            paint.getTextWidths(text, widths)
            for (j in 0 until len) {
                iRet += ceil(widths[j]).toInt()
            }
            return iRet
        }
        return 0
    }

    /**
     * Changing a count moves every dot and renumbers them, so the list is dropped and then rebuilt
     * during the redraw that invalidate schedules.
     */
    fun setVNum(mVNum: Int) {
        this.mVNum = mVNum
        mPointList.clear()
        invalidate()
    }

    /**
     * Same as setVNum, but for the number of input rows.
     */
    fun setHNum(mHNum: Int) {
        this.mHNum = mHNum
        mPointList.clear()
        invalidate()
    }

    /**
     * Makes the next draw reread every dot state from DXManagerData.
     */
    fun refreshPointList() {
        mPointList.clear()
        invalidate()
    }

    /**
     * Sets both counts before the single clear and redraw, so the rebuild sees both new values.
     */
    fun setNum(verticalNum: Int, horizontalNum: Int) {
        mVNum = verticalNum
        mHNum = horizontalNum
        mPointList.clear()
        invalidate()
    }

    /**
     * 处理用户点击的点位所对应的输入通道
     * @param event MotionEvent
     * @return Boolean
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // Only ACTION_DOWN is handled: the first dot whose rectangle contains the touch is
            // toggled and the event is consumed, and a touch outside every dot goes to View's
            // default handling.
            MotionEvent.ACTION_DOWN -> {
                for (i in mPointList.indices) {
                    // 是否点击到了指定的小坐标点
                    if (mPointList[i].mRectF.contains(event.x, event.y)) {
                        // The bean is flipped before onPointClick, so the redraw it requests shows
                        // the new state without reloading the list.
                        mPointList[i].mSel = !mPointList[i].mSel
                        // 点击事件回调
                        onPointClick(mPointList[i].mIndex, mPointList[i].mSel)
                        return true
                    }
                }
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * 点击点位回调
     * @param nPoint Int
     * @param bSel Boolean
     */
    fun onPointClick(nPoint: Int, bSel: Boolean) {
        // 输出通道下标
        val outIndex = nPoint / mHNum
        // 输入通道下标
        val inIndex = nPoint % mHNum
        // 处理点击的输出通道已选输入列表
        val outData = DXManagerData.INSTANCE.getChPutData(ChType.OUT_CH, outIndex) as OutPutData
        // nPoint / mHNum gives the output column and the remainder gives the input row, as initData
        // numbers them. With 4, index 9 gives output 2, input 1.
        outData.setSource(inIndex, bSel)

        // 发送路由数据
        val data = DXManagerData.INSTANCE.getChPutData(ChType.OUT_CH, outIndex)
        // Sends this output's channel data, which already holds the change made by setSource
        // above.
        DXManagerData.INSTANCE.MSG_OBJ.sendRouting(outIndex, data)
        // 刷新界面
        invalidate()
    }

}
