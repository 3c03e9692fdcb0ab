// Stand-in for WheelPicker (cn.aigestudio.wheelpicker:WheelPicker), which is not served here.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Shows the selected item of its data with two neighbours on each side. A drag that ends whole
 * rows away selects the item there and calls the listener; setting the position does not.
 */
public class WheelPicker extends View {

	public interface OnItemSelectedListener {
		void onItemSelected(WheelPicker picker, Object data, int position);
	}

	private static final int VISIBLE_ITEMS = 5;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float itemHeight;
	private List data = Collections.emptyList();
	private int position;
	private float downY;
	private OnItemSelectedListener listener;

	public WheelPicker(Context context) {
		this(context, null);
	}

	public WheelPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
		// Text size and row height are fixed and the layout attributes are not read, unlike the
		// library's picker, which takes them from its styled attributes.
		itemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
	}

	public void setData(List data) {
		this.data = data;
		setSelectedItemPosition(position);
		requestLayout();
	}

	/**
	 * A position outside the data is brought to its nearest end.
	 */
	public void setSelectedItemPosition(int position) {
		this.position = Math.max(0, Math.min(position, data.size() - 1));
		invalidate();
	}

	public int getCurrentItemPosition() {
		return position;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float width = 0;
		for (Object item : data) {
			width = Math.max(width, paint.measureText(String.valueOf(item)));
		}
		setMeasuredDimension(resolveSize((int) width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float baseline = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2;
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			if (position + i >= 0 && position + i < data.size()) {
				canvas.drawText(String.valueOf(data.get(position + i)), getWidth() / 2f, baseline + i * itemHeight, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			return true;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			// The selection jumps straight to the row nearest where the drag ends, with no
			// scrolling or fling, unlike the library's wheel, which scrolls and settles before it
			// selects.
			int rows = Math.round((downY - event.getY()) / itemHeight);
			if (rows != 0 && !data.isEmpty()) {
				setSelectedItemPosition(position + rows);
				if (listener != null) {
					listener.onItemSelected(this, data.get(position), position);
				}
			} else {
				performClick();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
