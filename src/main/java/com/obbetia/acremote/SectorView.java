/*
 * Draws a half ring to the right of a centre point, split into five 36-degree sectors labelled
 * with the five AC modes, and turns touches on it into sector numbers. A press inside the ring
 * works out the touch angle, reports the matching sector through SectorListener and redraws that
 * sector enlarged; any release reports an up event and redraws the chosen sector at normal width.
 * selectNumber carries the chosen sector from touch handling to onDraw. A listener must be set
 * before the first touch, since both handlers call it.
 */
package com.obbetia.acremote;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.obbetia.skyairconditioning.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class SectorView extends View {

    // 扇形圆弧的大的半径
    private float Radius;
    // 扇形圆弧的小的半径
    private float radius;
    // 圆环的宽度
    private float ringWidth;
    // 圆心位置
    private int centre_x;
    private int centre_y;
    // 画笔
    private Paint textPaint;
    private Paint pathPaint;
    private Paint arcPaint;
    private Paint bgPaint;
    // 文字
    private List<Point> text_locations;
    private String[] texts;
    // 各扇区的边界角度（弧度）
    private double[] angles;
    @SuppressWarnings("unused")
    private final float SCALE = 1.1f;
    @SuppressWarnings("unused")
    private final float PI = 3.14f;
    private int offset_angle = 36;
    // 圆弧的角度
    private int[] arcAangles = {270, 306, 342, 18, 54, 90};
    private float offset;
    private double current_angle;
    /**
     * Static, so every SectorView shares one rectangle; each constructor replaces it and setCenter
     * moves it.
     */
    private static RectF rect_bg;
    private boolean drawable;
    private boolean actionUp;
    // 点击按钮对应编号
    private int selectNumber;
    private SectorListener sListener;


    /**
     * Goes through the AttributeSet constructor, which sets the paints, radii and text positions
     * that onDraw uses.
     */
    public SectorView(Context context) {
        this(context, null);
        angles = new double[]{1.57, 0.942, 0.314, -0.314, -0.942, -1.57};
        texts = new String[]{getResources().getString(R.string.ac_FunctionKeys_mode_auto),getResources().getString(R.string.ac_FunctionKeys_mode_cooling),getResources().getString(R.string.ac_FunctionKeys_mode_desiccant)
                ,getResources().getString(R.string.ac_FunctionKeys_mode_supplyAir),getResources().getString(R.string.ac_FunctionKeys_mode_heating)
        };
    }

    public SectorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 常量
        angles = new double[]{1.57, 0.942, 0.314, -0.314, -0.942, -1.57};
        texts = new String[]{getResources().getString(R.string.ac_FunctionKeys_mode_auto),getResources().getString(R.string.ac_FunctionKeys_mode_cooling),getResources().getString(R.string.ac_FunctionKeys_mode_desiccant)
                ,getResources().getString(R.string.ac_FunctionKeys_mode_supplyAir),getResources().getString(R.string.ac_FunctionKeys_mode_heating)
        };

        // 计算各种长度
        Resources r = context.getResources();
        Radius = r.getDimension(R.dimen.Sector_Radius);
        radius = r.getDimension(R.dimen.Sector_radius);
        ringWidth = Radius - radius;
        // The centre sits Radius plus half of the ACRemote_ModePopup_Offset dimension below the
        // top, leaving that half-offset as a margin above the ring; offset adds the same margin to
        // the label positions.
        centre_y = (int) (Radius + (r.getDimension(R.dimen.ACRemote_ModePopup_Offset)/2));

        offset = r.getDimension(R.dimen.ACRemote_ModePopup_Offset)/2;
        // Paint
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(r.getDimension(R.dimen.Sector_textSize));
        pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setColor(Color.WHITE);
        pathPaint.setMaskFilter(new BlurMaskFilter(10.0f, BlurMaskFilter.Blur.SOLID));
        pathPaint.setStrokeWidth(ringWidth);
        pathPaint.setStyle(Paint.Style.STROKE);

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setColor(r.getColor(R.color.Sector_color_blue_select));
        arcPaint.setStrokeWidth(ringWidth);
        arcPaint.setStyle(Paint.Style.STROKE);

        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(r.getColor(R.color.Sector_color_blue_bg));
        bgPaint.setAlpha(240);
        bgPaint.setStrokeWidth(ringWidth);
        bgPaint.setStyle(Paint.Style.STROKE);

        // 文字
        text_locations = new ArrayList<Point>();
        // 顶点1
        Point point1 = new Point();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so descent - ascent is the full text height, rounded up and padded
        // by 2 pixels.
        int yOffset = (int) Math.ceil(fm.descent - fm.ascent) + 2;
        point1.x = (int) r.getDimension(R.dimen.Sector_text_offset);
        point1.y = (int) (ringWidth / 2 + yOffset / 2 + offset);
        text_locations.add(point1);
        // 顶点2
        Point point2 = new Point();
        point2.x = (int) (Math.cos(offset_angle * PI / 180) * radius) + 4;
        point2.y = (int) (Math.sin(offset_angle * PI / 180) * Radius + offset) - 4;
        text_locations.add(point2);
        // 顶点3
        Point point3 = new Point();
        point3.x = (int) radius + 4;
        point3.y = (int) (Radius + yOffset / 2 + offset) - 4;
        text_locations.add(point3);
        // 顶点4
        Point point4 = new Point();
        point4.x = (int) (Math.cos(offset_angle * PI / 180) * radius);
        point4.y = (int) (Radius + Math.sin(offset_angle * PI / 180) * Radius - yOffset / 2 + offset) + 8;
        text_locations.add(point4);
        // 顶点5
        Point point5 = new Point();
        point5.x = (int) r.getDimension(R.dimen.Sector_text_offset);
        point5.y = (int) (Radius + radius + ringWidth / 2 + offset);
        text_locations.add(point5);

        // 总的背景区域
        rect_bg = new RectF(-Radius + ringWidth / 2, centre_y - Radius
                + ringWidth / 2, Radius - ringWidth / 2, centre_y + Radius
                - ringWidth / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // rect_bg is a circle around (0, centre_y) whose radius is Radius - ringWidth/2, the
        // ring's midline, so a stroke ringWidth wide covers radius to Radius (Radius 100 and
        // radius 60 give a path at 80 and a stroke from 60 to 100). Start -90 with sweep 180 runs
        // from the top through the right to the bottom.
        canvas.save();

        // 画背景
        canvas.drawArc(rect_bg, -90, 180, false, bgPaint);
        canvas.restore();

        // drawable is set only by a press inside the ring; this branch finds the sector holding
        // the press angle, outlines its two edges with thin blurred white arcs, fills it with the
        // enlarged stroke and stores its index in selectNumber.
        if (drawable) {

            for (int i = 0; i < angles.length - 1; i++) {
                if (current_angle < angles[i] && current_angle > angles[i + 1]) {
                    canvas.save();
                    canvas.drawArc(rect_bg, arcAangles[i] - 0.5f, 0.5f, false,
                            pathPaint);
                    canvas.drawArc(rect_bg, arcAangles[i] + offset_angle, 0.5f,
                            false, pathPaint);
                    canvas.drawArc(rect_bg, arcAangles[i], offset_angle, false,
                            arcPaint);
                    canvas.restore();
                    selectNumber = i;
                    Log.d("wwj", ">>> onDraw selectNumber == " + selectNumber);
                    break;
                }
            }
        } else {
            // After a release the canvas is cleared before the background and selected sector are
            // redrawn at normal width; before any touch this branch draws the sector set by
            // setArcLocation.
            if (actionUp) {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            }
            canvas.save();
            canvas.drawArc(rect_bg, -90, 180, false, bgPaint);
            canvas.restore();

            canvas.save();
            canvas.drawArc(rect_bg, arcAangles[selectNumber], offset_angle,
                    false, arcPaint);
            canvas.restore();
        }

        // 画文字
        for (int i = 0; i < texts.length; i++) {
            canvas.save();
            canvas.drawText(texts[i], text_locations.get(i).x,
                    text_locations.get(i).y, textPaint);
            canvas.restore();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_UP:

                // Any release reports an up event, even when the press was outside the ring; the
                // stroke width is reset so the redraw shows normal width.
                sListener.onItemClickUpListener();
                arcPaint.setStrokeWidth(ringWidth);
                actionUp = true;
                drawable = false;
                invalidate();
                break;
            default:
                break;
        }
        // Returning true keeps this view receiving the gesture, so the release that follows a
        // press reaches the ACTION_UP case.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                float x = event.getX();
                float y = event.getY();
                // Screen y grows downward, so the atan result is negated to make angles above the
                // centre positive. A touch straight above or below gives an infinite ratio and
                // atan of about ±1.5708, outside the ±1.57 bounds, so nothing is selected; a touch
                // at 0.5 rad falls between 0.942 and 0.314, which is sector 1.
                current_angle = -Math.atan((y - centre_y) / (x - centre_x));
                double len = Math.sqrt((x - centre_x) * (x - centre_x)
                        + (y - centre_y) * (y - centre_y));
                // Only touches between the inner and outer radius count, which also excludes the
                // centre, where the angle is undefined.
                if (len > radius && len < Radius) {
                    for (int i = 0; i < angles.length - 1; i++) {
                        if (current_angle < angles[i]
                                && current_angle > angles[i + 1]) {
                            sListener.onItemClickDownListener(i);
                            arcPaint.setStrokeWidth(ringWidth * SCALE);
                            actionUp = false;

                            drawable = true;
                            invalidate();
                        }
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public void setCenter(int x, int y) {
        // The ring and the labels move with the centre that the touches are measured from.
        rect_bg.offset(x - centre_x, y - centre_y);
        for (Point p : text_locations) {
            p.offset(x - centre_x, y - centre_y);
        }
        centre_x = x;
        centre_y = y;
    }

    public void setArcLocation(int location) {
        // Shows the current mode before any touch; values 0 to 4 match the five labels.
        this.selectNumber = location;
    }

    public void setonItemClickListener(SectorListener listener) {
        this.sListener = listener;
    }

    public interface SectorListener {
        public void onItemClickUpListener();

        public void onItemClickDownListener(int location);
    }
}
