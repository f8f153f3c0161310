/*
 * Draws a horizontal level bar: a grey track, a coloured segment up to the current progress, a
 * marker drawable at the progress point and a label under it. onMeasure sizes an offscreen bitmap,
 * builds the shared paint and computes the marker position from progress. onDraw then paints the
 * two lines into that bitmap, copies it to the screen and draws the marker and text on top.
 * onMeasure must therefore run before onDraw, since paint, canvas and nodePosition are only
 * created there.
 */
package com.dallario.show.muse.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dallario.show.muse.R;

/**
 * 等级百分比
 */
public class LevelProgressOne extends View {
	private float textSize;// 字体大小
	private int lineWidth;// 线的宽度
	private int progress; // 进度
	private int nodeRadius; // 结点半径
	private String levelText; // 级别文字
	private String finalText; // 首尾文字
	private Drawable progressingDrawable; // 证书
	private Drawable finishDrawable; // 终点终章
	private int progressColor; // 进度颜色
	private Paint paint;
	int measuredWidth;
	int measuredHeight;
	private Canvas canvas;
	private Bitmap bitmap;
	private Point nodePosition;
	private int defaultColor = 0xFF0000FF;
	Context context;
	public LevelProgressOne(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// Attributes are read by index into the LevelProgress styleable; progress defaults to 1,
		// node radius to 10 px, line width to 5 px and text size to 20.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LevelProgress);
		progress = array.getInt(8, 1);
		nodeRadius = array.getDimensionPixelSize(0, 10); // 默认半径10px
		lineWidth = array.getDimensionPixelSize(1, 5); // 默认5px
		textSize = array.getDimension(4, 20);
		// A missing level text becomes an empty string, so measureText in onDraw never receives
		// null for it.
		levelText = array.getText(5) != null ? array.getText(5).toString() : "";
		finalText = array.getText(6) + "";
		progressingDrawable = array.getDrawable(2);
		finishDrawable = array.getDrawable(3);
		progressColor = array.getColor(7, defaultColor);
		array.recycle();
	}
	public LevelProgressOne(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public LevelProgressOne(Context context) {
		this(context, null);
	}
	/**
	 * 设置节点半径
	 * @param nodeRadius
	 */
	public void setNodeRadius(int nodeRadius) {
		this.nodeRadius = nodeRadius;
	}
	/**
	 * 设置进度
	 * 
	 * @param progress
	 */
	public void setProgress(int progress) {
		// Only stores the value; the marker position derived from it is computed in onMeasure.
		this.progress = progress;
	}
	/**
	 * 获取提示语文字
	 * @return
	 */
	public String getLeveltext() {
		return levelText;
	}
	/**
	 * 设置提示语文字
	 */
	public void setLeveltext(String levelText) {
		this.levelText=levelText;
	}
	/**
	 * 获取首位文字
	 * @return
	 */
	public String getFinalText() {
		return finalText;
	}
	/**
	 * 设置首尾文字
	 * @param finalText
	 */
	public void setFinalText(String finalText) {
		this.finalText = finalText;
	}
	/**
	 * 获取进行动画
	 * @return
	 */
	public Drawable getProgressingDrawable() {
		return progressingDrawable;
	}
	/**
	 * 设置进行动画
	 */
	public void setProgressingDrawable(Drawable progressingDrawable) {
		this.progressingDrawable = progressingDrawable;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuredWidth = getMeasuredWidth();
		measuredHeight = getMeasuredHeight();
		bitmap = Bitmap.createBitmap(Math.max(1, measuredWidth), Math.max(1, measuredHeight), Bitmap.Config.ARGB_8888);
		paint = new Paint();
		paint.setColor(progressColor); // 设置默认颜色
		paint.setAntiAlias(true); // 抗锯齿
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND); // 圆角
		canvas = new Canvas(bitmap);
		// Maps progress, read as a percentage, to an x coordinate: with progress 50 and a width of
		// 400 the point is 200, so the marker's left edge becomes 190 for a radius of 10.
		double pro = progress / 100.0;
		pro = pro * measuredWidth; // 进度所在的位置
		// Below 4 percent the marker is held at 4 percent of the width, e.g. x = 16 - 10 = 6 for
		// width 400 and radius 10, keeping it near the start of the track.
		if (progress < 4) {
			// 进度太短则自适应
			nodePosition = new Point((int)(0.04*measuredWidth) -  nodeRadius, measuredHeight / 2 - nodeRadius);
		} else {
			nodePosition = new Point((int)pro -  nodeRadius, measuredHeight / 2 - nodeRadius);
		}
	}
	@Override
	protected void onDraw(Canvas canvas1) {
		super.onDraw(canvas1);
		// Repaints the track into the offscreen bitmap first and leaves paint set to
		// progressColor, which the bitmap copy and the label below then use.
		drawProgress(); // 画进度
		Log.v("ondraw", "mBitmap=" + bitmap);
		// 开始画静态底图
		if (bitmap != null) {
			canvas1.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0,
					bitmap.getWidth(), bitmap.getHeight()), paint);
		}
		// 画动态的图片
		Log.v("ondraw",nodePosition.x + ";y=" + nodePosition.y);
		paint.setTextSize(textSize);
		// From 95 percent on, the marker is pinned to the right end instead of following progress:
		// with width 400 and radius 10 its bounds run from x 375 to 395.
		if (progress < 95) {
			progressingDrawable.setBounds(nodePosition.x, nodePosition.y, nodePosition.x + nodeRadius * 2, nodePosition.y + nodeRadius * 2);
			Rect rect = progressingDrawable.getBounds();
			progressingDrawable.draw(canvas1);
			// 画文字
			float toffset = paint.measureText(levelText);
			canvas1.drawText(levelText, rect.centerX() - toffset / 2, rect.centerY() + (measuredHeight / 3) + 10, paint);
		} else {
			progressingDrawable.setBounds(measuredWidth - nodeRadius * 2 - 5, nodePosition.y, measuredWidth - 5, nodePosition.y + nodeRadius * 2);
			Rect rect = progressingDrawable.getBounds();
			progressingDrawable.draw(canvas1);
			// 画文字
			float toffset = paint.measureText(levelText);
			canvas1.drawText(levelText, rect.centerX()-toffset / 2-5, rect.centerY()+ (measuredHeight / 3) + 10, paint);
		}
		
	}
	private void drawProgress() {
		Paint p = new Paint();
		p.setColor(Color.TRANSPARENT);
		canvas.drawRect(0, 0, measuredWidth, measuredHeight, p);
		paint.setStrokeWidth(lineWidth);
		paint.setColor(Color.parseColor("#dddddd")); // 设置灰色的线
		// The grey track spans the full width along the vertical centre, inset at each end by half
		// the node radius plus 5 px.
		canvas.drawLine(nodeRadius / 2 + 5, measuredHeight / 2, measuredWidth - nodeRadius/2-5, measuredHeight / 2, paint);
		paint.setColor(progressColor);
		// The coloured segment is drawn 8 px thinner over the track and ends at nodePosition.x
		// plus half the radius; its end y, nodePosition.y + nodeRadius, equals the vertical
		// centre.
		paint.setStrokeWidth(lineWidth-8);
		canvas.drawLine(nodeRadius / 2 + 5, measuredHeight / 2, nodePosition.x - nodeRadius / 2 + nodeRadius,
				nodePosition.y + nodeRadius, paint);
	}
}
