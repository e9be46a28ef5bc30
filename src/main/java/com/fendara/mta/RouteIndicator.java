/*
 * Custom view that paints itself as one rounded rectangle filling its measured size, in the color
 * last given to setColor, which must be called before the view is drawn.
 */
package com.fendara.mta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RouteIndicator extends View {
  private RectF _rect = new RectF();
  private Paint _color;

  public RouteIndicator(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public RouteIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setColor(int color) {
    _color = colorToPaint(color);
  }

  private static Paint colorToPaint(int color) {
    Paint paint = new Paint();
    paint.setColor(color);
    paint.setAntiAlias(true);

    return paint;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int w = getMeasuredWidth();
    int h = getMeasuredHeight();
    _rect.set(0, 0, w, h);

    // The corner radius is a fifth of the width: a 20-pixel-wide view gets 4-pixel corners.
    float r = w * 0.2f;
    System.out.println("w: " + w + " h: " + h + " r: " + r);
    canvas.drawRoundRect(_rect, r, r, _color);
  }
}
