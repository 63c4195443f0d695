package cn.selrilor.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * ImageView whose picture is cut to rounded corners (used for avatars).
 */
public class RoundedImageView extends ImageView {

	private float cornerRadius;
	private final RectF rect = new RectF();
	private final Path corners = new Path();
	private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context) {
		super(context);
		// Paints over the corners with "erase": what lies outside the rounded rectangle is cleared.
		cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}

	/**
	 * Corner radius in pixels.
	 */
	public void setCornerRadius(float radius) {
		cornerRadius = radius;
		invalidate();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDraw(Canvas canvas) {
		// A radius of 0 or less draws as a plain ImageView, with no layer.
		if (cornerRadius <= 0) {
			super.onDraw(canvas);
			return;
		}
		rect.set(0, 0, getWidth(), getHeight());
		// An offscreen layer, so DST_OUT clears the picture's corners only, not what lies under
		// the view.
		int count = canvas.saveLayer(rect, null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		// The view's rectangle minus the rounded one: the four corners.
		corners.reset();
		// With EVEN_ODD the overlap of the two shapes, the rounded rectangle, stays empty, and
		// only the corners are filled.
		corners.setFillType(Path.FillType.EVEN_ODD);
		corners.addRect(rect, Path.Direction.CW);
		corners.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
		canvas.drawPath(corners, cornerPaint);
		// Restoring puts the layer, corners cleared, onto the canvas.
		canvas.restoreToCount(count);
	}
}
