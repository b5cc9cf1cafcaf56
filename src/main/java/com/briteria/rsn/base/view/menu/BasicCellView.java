/*
 * Builds the cell in code: the icon fills it, the title sits bottom-left and a hidden delete
 * button sits top-right. A DOWN records the point and a copy of the event. It also checks whether
 * the touch hit the delete button and, if not, posts a long-press timer. The timer starts a drag
 * through onDragStart. Moves then go to onDragMove and the lift to onDragEnd, while a still tap
 * goes to onClick or onDelete. Static fields shared by every cell allow only one drag at a time
 * and keep the highlight across recycled cells.
 */
package com.briteria.rsn.base.view.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 菜单中的一个Box（Cell）：图标、标题、删除按钮。
 * 长按开始拖动，点击、拖动和删除都通过CellDragCallback交给CellGridView。
 * 视图的tag是菜单的tag。
 */
public class BasicCellView extends FrameLayout {
	/**
	 * True while a cell is being dragged; the grid then neither scrolls nor lets a second finger
	 * go on with the drag.
	 */
	public static boolean isCellMoveState = false;
	/**
	 * The grid sets this through setPageTurning. While it is true, no drag starts and taps are
	 * dropped.
	 */
	private static boolean pageTurning = false;
	/**
	 * Tag of the highlighted (current) box, kept across recycled views.
	 */
	private static String currentTag;

	private final ImageView icon;
	private final TextView title;
	private final ImageView deleteButton;
	private final int touchSlop;
	private CellDragCallback dragCallback;
	private boolean deletable;
	/**
	 * The value is kept so that bind can re-apply it to a recycled cell against the new item's
	 * deletable flag.
	 */
	private int deleteButtonState;
	private boolean dragging;
	private boolean moving;
	/**
	 * Set once the finger leaves the touch slop or the move is cancelled; the following UP then
	 * does not count as a tap.
	 */
	private boolean movedAway;
	/**
	 * Records whether DOWN landed inside the delete button. It decides between onDelete and
	 * onClick on UP and keeps the long-press timer from being posted.
	 */
	private boolean deletePressed;
	private float downX;
	private float downY;
	/**
	 * A copy is kept because the passed event is not held past dispatch. The copy is recycled on
	 * the next DOWN and given to onDragStart.
	 */
	private MotionEvent downEvent;

	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			startMove();
		}
	};

	public BasicCellView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(0xFF2D89EF));
		bg.addState(new int[0], new ColorDrawable(0x33FFFFFF));
		setBackgroundDrawable(bg);

		icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
		title.setSingleLine(true);
		int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
		title.setPadding(pad, pad, pad, pad);
		addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.BOTTOM));

		deleteButton = new ImageView(context);
		deleteButton.setImageResource(android.R.drawable.ic_delete);
		deleteButton.setVisibility(View.GONE);
		addView(deleteButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.TOP));
	}

	/**
	 * Shows a menu entry in this cell (the cell may be a recycled one, hidden by a delete).
	 */
	void bind(MenuItem item) {
		// Undoes any animation or hiding left on a cell that is being reused.
		clearAnimation();
		setVisibility(View.VISIBLE);
		setTag(item.getTag());
		icon.setImageResource(item.getImgId());
		title.setText(item.getTitle());
		deletable = item.isDeletable();
		setDeleteButtonState(deleteButtonState);
		setSelected(item.getTag() != null && item.getTag().equals(currentTag));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// the grid passes the box side as plain sizes: the cell fills exactly that square
		super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
	}

	public static void setPageTurning(boolean turning) {
		pageTurning = turning;
	}

	public static boolean isMoveLocked() {
		return isCellMoveState;
	}

	public void setDragCallback(CellDragCallback callback) {
		dragCallback = callback;
	}

	public void setDragging(boolean dragging) {
		this.dragging = dragging;
	}

	public boolean isDragging() {
		return dragging;
	}

	/**
	 * 1 shows the delete button (on deletable boxes), 0 hides it.
	 */
	public void setDeleteButtonState(int state) {
		deleteButtonState = state;
		// The button shows only when the state is 1 and the bound item is deletable.
		deleteButton.setVisibility(state == 1 && deletable ? View.VISIBLE : View.GONE);
		// the grid places its cells itself and never lays them out again: do it here
		if (getWidth() > 0) {
			// A raw width such as 200 has no mode bits, so it reads as an UNSPECIFIED spec of size
			// 200, which onMeasure turns into EXACTLY 200.
			measure(getWidth(), getHeight());
			layout(getLeft(), getTop(), getRight(), getBottom());
		}
	}

	/**
	 * Makes this box the highlighted one; the other boxes of the grid lose the highlight.
	 */
	public void setCurrent() {
		// The parent is the grid, so every sibling's highlight is re-evaluated.
		setCurrentTag((String) getTag(), getParent());
	}

	static void setCurrentTag(String tag, Object grid) {
		// Stored statically, so a cell bound or added later picks up the highlight. A null tag
		// clears every cell, and a parent that is not a ViewGroup only stores the tag.
		currentTag = tag;
		if (grid instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) grid;
			for (int i = 0; i < g.getChildCount(); i++) {
				View child = g.getChildAt(i);
				child.setSelected(tag != null && tag.equals(child.getTag()));
			}
		}
	}

	public void onAdded() {
		setSelected(getTag() != null && getTag().equals(currentTag));
	}

	public void onRemoved() {
		// Drops a pending long press, so a removed cell cannot start a drag.
		removeCallbacks(longPress);
		clearAnimation();
	}

	/**
	 * Stops a pending or running drag of this cell.
	 */
	public void cancelMove() {
		removeCallbacks(longPress);
		// Marking the touch as moved keeps the following UP from counting as a click.
		movedAway = true;
		if (moving) {
			moving = false;
			if (dragging && dragCallback != null) {
				dragCallback.onDragEnd(this);
			}
			// The shared move flag is cleared only when this cell was the one moving.
			isCellMoveState = false;
		}
	}

	@Override
	public void setChildrenDrawnWithCacheEnabled(boolean enabled) {
		super.setChildrenDrawnWithCacheEnabled(enabled);
	}

	@Override
	public void setChildrenDrawingCacheEnabled(boolean enabled) {
		super.setChildrenDrawingCacheEnabled(enabled);
	}

	/**
	 * Runs from the long-press timer, on the UI thread, after getLongPressTimeout.
	 */
	private void startMove() {
		// the "+" box stays in place; no drag while the grid is turning or scrolling
		if (dragCallback == null || downEvent == null || pageTurning || CellGridView.isCellMoving
				|| "addmenu".equals(getTag())) {
			return;
		}
		// The flags are set before onDragStart runs, and undone if it refuses. The gesture then
		// goes on as an ordinary touch, so an UP without movement still counts as a click.
		moving = true;
		isCellMoveState = true;
		if (!dragCallback.onDragStart(this, downEvent)) {
			moving = false;
			isCellMoveState = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			movedAway = false;
			moving = false;
			if (downEvent != null) {
				downEvent.recycle();
			}
			downEvent = MotionEvent.obtain(event);
			// The event's x and y and the child's bounds are both in this cell's coordinates, so
			// they compare directly.
			deletePressed = deleteButton.getVisibility() == View.VISIBLE
					&& downX >= deleteButton.getLeft() && downX <= deleteButton.getRight()
					&& downY >= deleteButton.getTop() && downY <= deleteButton.getBottom();
			if (!deletePressed) {
				postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (moving) {
				if (dragCallback != null) {
					dragCallback.onDragMove(this, event);
				}
			} else if (Math.abs(event.getX() - downX) > touchSlop
					|| Math.abs(event.getY() - downY) > touchSlop) {
				movedAway = true;
				removeCallbacks(longPress);
			}
			return true;
		case MotionEvent.ACTION_UP:
			removeCallbacks(longPress);
			if (moving) {
				moving = false;
				if (dragCallback != null) {
					dragCallback.onDragEnd(this);
				}
				isCellMoveState = false;
			} else if (!movedAway && !pageTurning && dragCallback != null) {
				if (deletePressed) {
					dragCallback.onDelete(event);
				} else {
					dragCallback.onClick(this);
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// CANCEL ends a drag like UP but never produces a click or a delete.
			cancelMove();
			return true;
		default:
			return true;
		}
	}
}
