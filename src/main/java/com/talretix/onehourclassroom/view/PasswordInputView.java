package com.talretix.onehourclassroom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The six-digit pay password field: an EditText that takes at most six digits and, instead of
 * its text, draws a row of six boxes with a dot in each box already typed. The text itself is
 * read and watched as with any EditText (getText, setText, addTextChangedListener).
 */
public class PasswordInputView extends EditText {

	private static final int LENGTH = 6;
	private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDot = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public PasswordInputView(Context context) {
		this(context, null);
	}

	public PasswordInputView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public PasswordInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		mFill.setColor(Color.WHITE);
		mBorder.setColor(0xFFCCCCCC);
		mBorder.setStyle(Paint.Style.STROKE);
		mBorder.setStrokeWidth(Math.max(1f, density));
		mDot.setColor(0xFF333333);
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(LENGTH) });
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		setCursorVisible(false);
		setLongClickable(false);
		setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int h = getMeasuredWidth() / LENGTH; // square boxes
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				h = Math.min(h, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), Math.max(h, getSuggestedMinimumHeight()));
		}
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		// keep the caret at the end: digits are only appended or deleted from the end
		int len = length();
		if (selStart >= 0 && (selStart != len || selEnd != len)) {
			setSelection(len);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = mBorder.getStrokeWidth() / 2f;
		mRect.set(half, half, getWidth() - half, getHeight() - half);
		float corner = getResources().getDisplayMetrics().density * 4;
		canvas.drawRoundRect(mRect, corner, corner, mFill);
		canvas.drawRoundRect(mRect, corner, corner, mBorder);
		float box = getWidth() / (float) LENGTH;
		for (int i = 1; i < LENGTH; i++) {
			canvas.drawLine(box * i, half, box * i, getHeight() - half, mBorder);
		}
		int typed = Math.min(LENGTH, length());
		float radius = Math.min(box, getHeight()) / 8f;
		for (int i = 0; i < typed; i++) {
			canvas.drawCircle(box * i + box / 2f, getHeight() / 2f, radius, mDot);
		}
	}
}
