/*
 * Stand-in for the kankan wheel library's WheelView, which no package registry serves: written
 * here from this app's calls. It shows the adapter's items around the current one and turns with
 * a vertical drag, one item a row height, while it is enabled.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {
	private ArrayWheelAdapter<?> adapter;
	private int currentItem = 0;
	private int visibleItems = 1;
	private float dragStartY;
	private int dragStartItem;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(24 * getResources().getDisplayMetrics().density);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		invalidate();
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		setCurrentItem(currentItem);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Sets the current item, kept within the adapter's items. */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		currentItem = Math.max(0, Math.min(index, count - 1));
		invalidate();
	}

	private float rowHeight() {
		return paint.getTextSize() * 1.5f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (rowHeight() * visibleItems);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		if (adapter == null)
			return;
		paint.setColor(isEnabled() ? Color.BLACK : Color.GRAY);
		float centre = getHeight() / 2f;
		for (int i = -visibleItems / 2; i <= visibleItems / 2; i++) {
			CharSequence text = adapter.getItemText(currentItem + i);
			if (text != null)
				canvas.drawText(text.toString(), getWidth() / 2f,
						centre + i * rowHeight() - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	/** A drag up turns to later items, a drag down to earlier ones. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				dragStartY = event.getY();
				dragStartItem = currentItem;
				return true;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				setCurrentItem(dragStartItem + Math.round((dragStartY - event.getY()) / rowHeight()));
				return true;
		}
		return super.onTouchEvent(event);
	}
}
