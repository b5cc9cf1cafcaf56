/*
 * Lays out menu cells two columns by four rows per page, with pages stacked vertically and
 * scrolled by a Scroller that computeScroll applies. Cell views are kept in cellViews, keyed by
 * adapter index, and setCurrentPage keeps only the current page and its two neighbours attached,
 * recycling the rest. Touch input goes through handleTouch for page flings and snapping, while
 * CellDragHandler receives drag, delete and click callbacks from the cells. Drags and deletions
 * build maps from new index to old index, animate cells into place, then re-key cellViews and
 * update the adapter and MenuData. A Handler runs deferred work: page loading, the delete commit,
 * clearing isCellMoving, clicks and snapping.
 */
package com.briteria.rsn.base.view.menu;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Scroller;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 主界面菜单，支持上下翻页，拖动排序及删除
 */
public class CellGridView extends ViewGroup {

	private CellDragCallback dragCallback; 			// 回调方法
	private DragHelper dragHelper; 					// 拖动帮助
	private PageScrollRunnable edgeScrollRunnable; 	// 翻页使用Runnable
	private int mHeight; 							// 高度，单位：像素
	private Scroller mScroller; 					// 滚动类
	private BasicCellView mCurrentCell; 			// 当前点击的当前应用
	/**
	 * 1-based; page n shows cells (n-1)*8 through n*8-1, and its top sits at scroll offset
	 * (n-1)*height.
	 */
	private int mCurrentPage = 1; 					// 当前Page
	/**
	 * Derived by caltPage from the last adapter index; an empty adapter gives caltPage(-1) = 0.
	 */
	private int mPageCount = 1; 					// 总Page数
	/**
	 * Kept so that cells created later by addCell, and clicked cells, get the same state as the
	 * loaded ones.
	 */
	private int mDeleteButtonState = 0; 			// 删除按钮状态
	private float downX; 							// 按下时x坐标
	private float downY; 							// 按下时y坐标
	/**
	 * Recomputed on ACTION_UP as newy - downY, so it is positive when the finger moved down;
	 * snapToPage reads it, including when message 4 runs it later.
	 */
	private float dragOffsetY; 						// 垂直的拖动位移
	private int dragDelay = 15; 					// 拖动延迟
	private boolean isDeleting = false; 			// 是否正在删除
	/**
	 * Recomputed as height / 8 on every ACTION_DOWN; scrollToEdge also overshoots by this much.
	 */
	private int scrollSlop; 						// 页面上下越界滑动距离
	public MenuAdapter mMenuApadter = null; 		// Menu资源
	/**
	 * Set when an edge step starts and cleared only by PageScrollRunnable.run one second later, so
	 * at most one edge step happens per second.
	 */
	private boolean edgeScrollPending = false; 		// 是否进入翻页状态
	private int edgeZoneUnit = 10; 					// 进入翻页边界单位,宽度是edgeZoneUnit*6
	private float moveDistanceY = 0; 				// y轴移动距离

	/**
	 * 是否允许跟随滑动滚屏
	 */
	boolean scrollPending = false;
	/**
	 * 忽略第一次超过阈值的滑动
	 */
	boolean skipFirstMove = true;
	/**
	 * 拖动中的box
	 */
	private BasicCellView mCurrentBox = null;
	/**
	 * 页面是否在滚动
	 */
	private boolean isScrolling = false;
	/**
	 * 标记是否有超过阈值的拖动
	 */
	private boolean hasMovedFar = false;
	/**
	 * 目标cell位置
	 */
	private int mToCellIdx = -1;
	/**
	 * 原始cell位置
	 */
	private int mFormCellIdx = -1;
	/**
	 * 应用box列表
	 */
	private Map<Integer, BasicCellView> cellViews;
	/**
	 * 移动box列表
	 */
	private Map<Integer, Integer> pendingMoveMap = null;
	/**
	 * View回收池
	 */
	private ViewRecycler recycler = new ViewRecycler();
	/**
	 * 滚动事件dispatch接口
	 */
	private MenuPageListener pageListener;
	/**
	 * box边长
	 */
	private int boxSide = 0;
	/**
	 * 最小拖动速度
	 */
	private final int minFlingVelocity;
	/**
	 * 速率跟踪
	 */
	private VelocityTracker velocityTracker;
	/**
	 * Told when a drag starts edit mode and when a plain tap handled through onTouchEvent ends it.
	 */
	public OnEditModeListener mEditListener;
	/**
	 * Two columns by four rows gives the eight cells per page that getBlockSumPerPage returns.
	 */
	public static final int MENU_PREPAGE_COLUMNS = 2;
	public static final int MENU_PREPAGE_ROWS = 4;
	/**
	 * Pixel margins used by getCellSize and getPosition; cells are placed from the right margin
	 * leftwards.
	 */
	public static final int MENU_PADDING_LEFT = 23;
	public static final int MENU_PADDING_RIGHT = 120;
	public static final int MENU_PADDING_TOP = 33;
	public static final int MENU_PADDING_BOTTOM = 27;
	public static final int MENU_PADDING_CHILD = 12;
	/**
	 * Static, so every instance shares it; it is set while a scroll or fling runs and cleared by
	 * message 2 about 500 ms after the finger lifts, or at once on cancel.
	 */
	public static boolean isCellMoving=false;

	/**
	 * 构造菜单
	 */
	public CellGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Every vertical move, snap and bounce runs through this scroller, and computeScroll
		// applies its current Y.
		mScroller = new Scroller(context, new ScrollInterpolator());
		cellViews = new HashMap<Integer, BasicCellView>();
		dragCallback = new CellDragHandler(CellGridView.this);
		dragHelper = new DragHelper(context);
		// Three times the platform minimum fling velocity, compared against velocities from
		// computeCurrentVelocity(1000), which are in pixels per second.
		minFlingVelocity = ViewConfiguration.get(getContext())
				.getScaledMinimumFlingVelocity() * 3;
		velocityTracker = null;
		edgeScrollRunnable = new PageScrollRunnable(CellGridView.this);
	}

	/**
	 * Defers work to the looper: 0 loads the page in arg1, 1 commits a pending delete, 2 clears
	 * isCellMoving, 3 sends a delayed click, 4 snaps back after an edge bounce.
	 */
	private Handler handler = new Handler(){
		@Override
		public final void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
				//翻页
				case 0:
					setCurrentPage(message.arg1);
					break;
				//删除
				case 1:
					// Runs 500 ms after deleteCellAnimated, once the shrink and shift animations
					// have had time to play; clearing isDeleting afterwards lets onDelete accept
					// the next delete.
					int cellIndex = (Integer) message.arg1;
					deleteBox(CellGridView.this, cellIndex);
					CellGridView.this.isDeleting = false;
					break;
				//结束移动状态
				case 2 :
					isCellMoving = false;
					break;
				case 3:
					//点击事件
					BasicCellView view = (BasicCellView) message.obj;
					if (view != null) {
						// The listener gets the cell with the grid-wide delete button state
						// applied just before the call.
						view.setDeleteButtonState(mDeleteButtonState);
						pageListener.onClick(view);
					}
					break;
				case 4:
					snapToPage();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * 拖动方法
	 */
	final class CellDragHandler extends CellDragCallback {
		final CellGridView grid;

		CellDragHandler(CellGridView gridView) {
			grid = gridView;
		}

		@Override
		public final boolean onDelete(MotionEvent event) {
			// isDeleting stays true from deleteCellAnimated until message 1 is handled, so a
			// second delete in that window is ignored.
			if (!CellGridView.this.isDeleting) {
				PointF pointF = new PointF(event.getRawX(), event.getRawY());
				int n = grid.getCellIndexAt(pointF);
				if (n != -1) {
					// The view stays in cellViews until deleteBox runs, so the tag lookup below
					// still finds the cell at n.
					deleteCellAnimated(grid, n);
					MenuData.removeMenuItem(grid.getContext(),
							(String) grid.cellViews.get(Integer.valueOf(n)).getTag());
				}
			}
			return false;
		}

		@Override
		public final boolean onDragStart(View view, MotionEvent event) {
			super.onDragStart(view, event);
			if (!(view instanceof BasicCellView)) {
				return false;
			}
			// The box is recorded before the hit test so that the else branch can cancel its move.
			setDragTarget(grid, (BasicCellView) view);
			PointF pointF = new PointF(event.getRawX(), event.getRawY());
			int n = grid.getCellIndexAt(pointF);
			if (n != -1) {
				mEditListener.OnEditModeStart();
				// Every cell shows its delete button, then the dragged one hides its own while it
				// floats.
				grid.setDeleteButtonState(1);
				BasicCellView iv = (BasicCellView) view;
				iv.setDeleteButtonState(0);
				iv.setDragging(true);
				iv.setVisibility(View.INVISIBLE);
				mToCellIdx = n;
				// Both indexes start at the pickup slot, and onDragMove changes only mToCellIdx,
				// so every move map is built from the original slot.
				mFormCellIdx = mToCellIdx;
				dragHelper.setDragDelay(dragDelay);
				dragHelper.startDrag(iv, event);
				return true;
			} else {
				mCurrentBox.cancelMove();
			}
			return false;
		}

		@Override
		public final boolean onDragMove(View view, MotionEvent event) {
			if (view instanceof BasicCellView) {
				// Checked on each move, so holding near a side edge can turn the page during a
				// drag.
				handleEdgeScroll(grid, event);
				PointF offsetPoint = new PointF(event.getRawX(), event.getRawY());
				dragHelper.moveTo(offsetPoint);
				int n = grid.getCellIndexAt(offsetPoint);
				// A new map is built only when the finger enters a different cell, so moving
				// within one cell does not restart the shift animations. Example: pickup at 1,
				// finger over 3: cells 2 and 3 move to slots 1 and 2, and slot 3 is left for the
				// dragged cell.
				if (n != -1 && mToCellIdx != n) {
					pendingMoveMap = computeMoveMap(grid, mFormCellIdx, n);
					mToCellIdx = n;
				}
			}
			return true;
		}

		@Override
		public final boolean onDragEnd(View view) {
			super.onDragEnd(view);
			if (!(view instanceof BasicCellView))
				return true;

			// -1 means onDragStart found no cell under the finger, so there is nothing to commit.
			if (mToCellIdx == -1)
				return true;
			dragHelper.stopDrag();

			// 放到目标位置
			if (mToCellIdx != mFormCellIdx) {
				// The dragged view is still laid out at its old slot, so it is moved to the drop
				// slot before it is shown.
				RectF rectF = getPosition(mToCellIdx);
				view.layout((int) rectF.left, (int) rectF.top, (int) rectF.right,
						(int) rectF.bottom);
			}
			BasicCellView iv = (BasicCellView) view;
			iv.setDeleteButtonState(1);
			iv.setDragging(false);
			iv.setVisibility(View.VISIBLE);

			// The adapter reorders the item before cellViews is re-keyed, so both follow the same
			// new order.
			if (mFormCellIdx != mToCellIdx) {
				mMenuApadter.moveItem(mFormCellIdx, mToCellIdx);
			}

			// 移动结束，管理View和Model
			remapCells(pendingMoveMap);
			// 重置索引
			mFormCellIdx = -1;
			// Both indexes end at -1, which onDragEnd reads as no active drag; just above,
			// remapCells re-keyed cellViews from old to new indexes using pendingMoveMap.
			mToCellIdx = mFormCellIdx;
			clearPendingMove();
			setDragTarget(grid, null);
			// The adapter's full list is saved after every drop, even when the cell goes back to
			// its own slot.
			MenuData.changeMenus(grid.getContext(), mMenuApadter.getList());
			return true;
		}

		@Override
		public final boolean onClick(View view) {
			if ((pageListener != null) && (view instanceof BasicCellView)) {
				BasicCellView iv = (BasicCellView) view;
				Message message = Message.obtain();
				message.what = 3;
				message.obj = view;
				// The click reaches pageListener through message 3 about 200 ms later, not during
				// this callback.
				handler.sendMessageDelayed(message, 200);
			}
			return false;
		}
	}

	/**
	 * 标记拖动中的View
	 */
	static BasicCellView setDragTarget(CellGridView grid, BasicCellView view) {
		// mCurrentBox is what a multi-touch gesture cancels in onInterceptTouchEvent.
		grid.mCurrentBox = view;
		return view;

	}

	/**
	 * 处理向左，向右拖动翻页
	 */
	static boolean handleEdgeScroll(CellGridView grid, MotionEvent event) {
		// Raw x is tested against a zone 6 * edgeZoneUnit = 60 pixels wide at each side.
		int x = (int) event.getRawX();
		if (!grid.edgeScrollPending) {
			// These two branches only give PageScrollRunnable a direction and post it; they do not
			// scroll.
			if ((x <= grid.edgeZoneUnit * 6)
					&& (grid.mCurrentPage == 0)) {
				grid.edgeScrollRunnable
						.setDirection(PageScrollRunnable.SCROLLING_LEFT);
				grid.postDelayed(grid.edgeScrollRunnable, 1000);
				grid.edgeScrollPending = true;
				return false;
			}
			if ((x >= (grid.getWidth() - grid.edgeZoneUnit * 6))
					&& (grid.mCurrentPage == grid.mPageCount)) {
				grid.edgeScrollRunnable
						.setDirection(PageScrollRunnable.SCROLLING_RIGHT);
				grid.postDelayed(grid.edgeScrollRunnable, 1000);
				grid.edgeScrollPending = true;
				return false;
			}
			// Otherwise a touch in the left zone goes to the previous page unless on page 1, and
			// one in the right zone goes to the next page. The right branch is reached only when
			// not on the last page, because the case above returns first. Example: view 480 wide,
			// x = 430 on page 2 of 3 scrolls to page 3.
			grid.edgeScrollRunnable
					.setDirection(PageScrollRunnable.SCROLLING_NOT);

			if ((x <= grid.edgeZoneUnit * 6)
					&& (grid.mCurrentPage != 1)) {
				// Posting the runnable is what clears edgeScrollPending one second later and
				// allows the next step.
				grid.postDelayed(grid.edgeScrollRunnable, 1000);
				grid.scrollToPage(grid.mCurrentPage - 1, 450);
				grid.edgeScrollPending = true;
			} else if (x >= (grid.getWidth() - grid.edgeZoneUnit * 6)) {
				grid.postDelayed(grid.edgeScrollRunnable, 1000);
				grid.scrollToPage(grid.mCurrentPage + 1, 450);
				grid.edgeScrollPending = true;
			}
		}
		return true;
	}

	/**
	 * 翻页接口
	 */
	public final void setPageListener(MenuPageListener listener) {
		pageListener = listener;
	}

	/**
	 * 事件拦截
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionevent) {
		// This first super call's result is ignored; the value returned at the end comes from a
		// second call.
		super.onInterceptTouchEvent(motionevent);
		// 按下时开启缓存为了拖动快速
		if(motionevent.getAction() == MotionEvent.ACTION_DOWN){
			// Every child is cast to BasicCellView; addCell is the only place here that adds
			// children.
			int childSum = getChildCount();
			for (int index = 0; index < childSum; index++) {
				BasicCellView basiccellview1 = (BasicCellView) getChildAt(index);
				basiccellview1.setChildrenDrawnWithCacheEnabled(true);
				basiccellview1.setChildrenDrawingCacheEnabled(true);
			}
		}else if(motionevent.getAction()==MotionEvent.ACTION_UP){
			int childSum = getChildCount();
			for (int index = 0; index < childSum; index++)
				((BasicCellView) getChildAt(index)).setChildrenDrawnWithCacheEnabled(false);

		}
		// A second pointer cancels a cell that is being moved.
		if (motionevent.getPointerCount() > 1) {
			if(mCurrentBox!=null&&BasicCellView.isCellMoveState){
				mCurrentBox.cancelMove();
			}
		}
		// Passing false keeps ACTION_UP here from ending edit mode; only onTouchEvent passes true.
		handleTouch(motionevent, false);
		return super.onInterceptTouchEvent(motionevent);
	}

	/**
	 * 子视图在添加时已布局
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t,
                            int r, int b) {
	}

	/**
	 * 计算位移
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		// While the scroller runs, the view scrolls to its Y and redraws, which calls this again
		// on the next frame.
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			invalidate();
		}
	}

	/**
	 * 处理触屏事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent motionevent) {
		super.onTouchEvent(motionevent);
		// Returning true keeps the rest of the gesture coming here once the grid has taken the
		// down event.
		handleTouch(motionevent, true);
		return true;
	}

	/**
	 * 触屏事件处理
	 */
	private void handleTouch(MotionEvent motionevent, boolean fromTouchEvent) {
		// These are view-local coordinates, unlike the raw screen coordinates the drag callbacks
		// use.
		float newx = motionevent.getX();
		float newy = motionevent.getY();
		switch (motionevent.getAction()) {
		default:
			break;
		case MotionEvent.ACTION_DOWN:
			// A tracker left over from a gesture that ended with ACTION_UP is released before a
			// new one is obtained.
			if (velocityTracker != null) {
				velocityTracker.clear();
				velocityTracker.recycle();
				velocityTracker = null;
			}
			downX = newx;
			downY = newy;
			dragOffsetY = newy;
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(motionevent);
			BasicCellView.setPageTurning(false);
			hasMovedFar = false;
			// Example: an 800-pixel view gives scrollSlop 100, so content can move 100 pixels past
			// the first or last page during a drag.
			scrollSlop = getHeight() / 8;
			break;
		case MotionEvent.ACTION_MOVE:
			// 当前是不是为移动的cell
			if (BasicCellView.isMoveLocked()){
				break;
			}
			velocityTracker.addMovement(motionevent);
			velocityTracker.computeCurrentVelocity(1000);
			// The next scroll position must lie between -scrollSlop and the last page's top plus
			// scrollSlop.
			int dragTopEdge = -this.scrollSlop;
			int dragBottomEdge = (this.mPageCount - 1) * getHeight() + this.scrollSlop;
			// Positive when the finger moved up from the down point, which scrolls the content
			// towards later pages.
			int dragOffset = (int) (downY - newy);
			moveDistanceY = downY - newy;
			// Moves of 50 pixels or less count as close and do not scroll unless scrollPending is
			// already set.
			boolean isMoveClose = (Math.abs(dragOffset) <= 50);
			if (!isMoveClose) {
				hasMovedFar = true;
			}
			if (dragOffset != 0) {
				if (!isMoveClose) {
					// skipFirstMove is set to false once and never set back in this class, so only
					// the first far move in the view's life is skipped.
					if (this.skipFirstMove) {
						this.skipFirstMove = false;
					} else {
						// The two sign tests together cover both directions, so every later far
						// move sets scrollPending.
						if ((Math.abs(dragOffset) / dragOffset > 0)
								|| (Math.abs(dragOffset) / dragOffset <= 0)) {
							// 滚屏
							scrollPending = true;
						}
					}
				}
			}
			// 计算滑动点
			int endOffset = dragOffset + mScroller.getCurrY();
			// endOffset adds the finger offset to the scroller's last Y, so the drag is relative
			// to where the last scroll left the content. Example: on page 2 at Y 800, with the
			// finger 120 pixels up, it scrolls to 920.
			if (endOffset > dragTopEdge && endOffset < dragBottomEdge
					&& ((!isMoveClose && downY != 0) || scrollPending)) {

				scrollTo(0, endOffset);
				isScrolling = true;
				isCellMoving = true;
				// Removing a pending message 2 keeps isCellMoving set while scrolling goes on.
				handler.removeMessages(2);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Velocities come from the last computeCurrentVelocity(1000) in ACTION_MOVE, so they
			// are in pixels per second.
			float velocityX = velocityTracker.getXVelocity();
			float velocityY = velocityTracker.getYVelocity();
			boolean isNotLastPage = mCurrentPage < mPageCount;
			boolean isNotFirstPage = mCurrentPage > 1;
			dragOffsetY = newy - downY;

			float offsetSum = Math.abs(velocityY);

			// A fling needs both a speed above minFlingVelocity and a move of more than 50 pixels
			// at some point in the gesture.
			if ((offsetSum > minFlingVelocity) && hasMovedFar) {
				// Negative Y velocity means the finger moved up, so the next page is shown; on the
				// last page the content bounces instead.
				if (velocityY < 0) {
					// 下一页
					if (isNotLastPage) {
						scrollToPage(mCurrentPage + 1, 450);
					} else {
						scrollToEdge(mPageCount);
					}
					isCellMoving = true;
					handler.removeMessages(2);
					BasicCellView.setPageTurning(true);

				} else if (velocityY > 0) {
					// 上一页
					if (isNotFirstPage) {
						scrollToPage(mCurrentPage - 1, 450);
					} else
						scrollToEdge(1);
					isCellMoving = true;
					handler.removeMessages(2);
					BasicCellView.setPageTurning(true);

				}
			} else if (isScrolling) {
				// Slow drags settle by distance in snapToPage, not by velocity.
				snapToPage();
			}else{
				if (pageListener != null) {
					// A fast, mostly vertical, downward swipe that did not scroll is reported as
					// onSwipeDown.
					if (velocityY > this.minFlingVelocity&& velocityY >Math.abs(velocityX)
							&& moveDistanceY < 0) {
						pageListener.onSwipeDown();
						isCellMoving = true;
						handler.removeMessages(2);
						moveDistanceY = 0;
					}
				}
			}
			// A tap with no scroll, fling or swipe ends edit mode, but only when the event came
			// through onTouchEvent.
			if (!isScrolling && !isCellMoving) {
				if (fromTouchEvent) {
					setDeleteButtonState(0);
					mEditListener.OnEditModeEnd();

				}
			}

			isScrolling = false;

			// isCellMoving is cleared 500 ms after release, unless another move or fling removes
			// this message first.
			Message message = Message.obtain();
			message.what = 2;
			handler.sendMessageDelayed(message, 500);
			scrollPending = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			scrollPending = false;
			isScrolling = false;
			isCellMoving=false;
			// The tracker is released here; after ACTION_UP it is kept until the next ACTION_DOWN.
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
	}

	/**
	 * 滚动到某个位置
	 * 
	 * @param page 目标页
	 * @param msTime 滚动时长
	 */
	private void scrollToPage(int page, int msTime) {
		if (!this.mScroller.isFinished())
			mScroller.abortAnimation();

		// Distance from the current scroll position to the page's top. Example: height 800, page
		// 3, scrollY 900: 1600 - 900 = 700 pixels over msTime.
		int scrollY = (getBottom() - getTop()) * (page - 1) - getScrollY();
		mScroller.startScroll(0, getScrollY(), 0, scrollY, msTime);
		Message message = Message.obtain();
		message.what = 0;
		message.arg1 = page;
		// Message 0 with no delay runs setCurrentPage on the next looper pass, loading the new
		// neighbours while the scroll plays.
		handler.sendMessageDelayed(message, 0);
		invalidate();
	}

	private void scrollToEdge(int edgePage) {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		if (edgePage == 1) {
			// Overshoots to -scrollSlop above page 1; for the last page it overshoots scrollSlop
			// below that page's top. Example: scrollSlop 100 on page 1 with scrollY 0 moves to
			// -100.
			int h = (-this.scrollSlop - getScrollY());
			mScroller.startScroll(0, getScrollY(), 0, h, 200);
		} else if (edgePage == mPageCount) {
			int h = this.scrollSlop + (getHeight() * (edgePage - 1) - getScrollY());
			mScroller.startScroll(0, getScrollY(), 0, h, 200);
		}

		invalidate();
		Message message = Message.obtain();
		message.what = 4;
		// Message 4 calls snapToPage once the 200 ms bounce ends, which brings the content back.
		handler.sendMessageDelayed(message, 200);
	}

	final void snapToPage() {
		// A drag beyond 40 percent of the height changes page. Example: height 800, finger down
		// 400 pixels on page 2: 400 > 320, so page 1 is shown.
		if ((Math.abs(dragOffsetY) > getHeight() * 0.4D)) {
			if ((dragOffsetY > 0) && (mCurrentPage > 1)) {
				scrollToPage(mCurrentPage - 1, 450);
				return;
			}
		}

		if ((Math.abs(dragOffsetY) > getHeight() * 0.4D)) {
			if ((dragOffsetY < 0) && (mCurrentPage < mPageCount)) {
				scrollToPage(mCurrentPage + 1, 450);
				return;
			}
		}

		// Otherwise the content returns to the current page's top.
		int i = (getBottom() - getTop()) * (mCurrentPage - 1) - getScrollY();
		mScroller.startScroll(0, getScrollY(), 0, i, 450);
		requestFocus();
		setFocusableInTouchMode(true);
		invalidate();
	}

	/**
	 * 设置所有Cell的删除按钮状态
	 * 
	 * @param state 删除按钮状态
	 */
	public final void setDeleteButtonState(int state) {
		mDeleteButtonState = state;
		// Only loaded cells are updated here; the others get mDeleteButtonState when addCell
		// creates them.
		for (Map.Entry<Integer, BasicCellView> entry: cellViews.entrySet())
		{
			entry.getValue().setDeleteButtonState(state);
		}
	}

	/**
	 * 计算索引所在Cell的位置
	 * 
	 * @param cellIndex Cell索引
	 * @return Cell所在区域
	 */
	private RectF getPosition(int cellIndex) {
		RectF rect = new RectF();
		// The cell side is computed on the first call, from the view size at that time, and then
		// reused.
		if (boxSide == 0) {
			boxSide = getCellSize();
		}
		// 获取标签所在的真实页数
		int realPage = caltPage(cellIndex);

		// 获取真实所在的位置
		int paddingX = getWidth() - MENU_PADDING_RIGHT;
		// 该行最右侧Cell的索引
		int offsetIndex = cellIndex;
		// offsetIndex is the right-hand cell of the same row on the same page. Example: index 2 is
		// row 2 on page 1, so offsetIndex = 2*2-1 + 0 = 3.
		offsetIndex = (getRow(offsetIndex) * MENU_PREPAGE_COLUMNS - 1)+ (realPage - 1) * getBlockSumPerPage();
		int offsetPage = caltPage(offsetIndex);
		int offsetRow = getRow(offsetIndex);
		// 垂直居中
		int topHeight = (getHeight() - boxSide * MENU_PREPAGE_ROWS - (MENU_PREPAGE_ROWS - 1) * MENU_PADDING_CHILD) / 2;

		// Columns are placed from the right: the right cell's left edge is width - 120 - boxSide,
		// and each index step to the left moves one side plus one 12-pixel gap.
		paddingX = paddingX - boxSide;
		paddingX = paddingX - (offsetIndex - cellIndex) * boxSide - (offsetIndex - cellIndex)* MENU_PADDING_CHILD;
		// Rows go down from a top margin that centres four rows and three gaps; rect.top then adds
		// one view height for each earlier page.
		int paddingY = topHeight + boxSide * (offsetRow - 1) + (offsetRow - 1)* MENU_PADDING_CHILD;

		rect.left = paddingX;
		rect.top = paddingY + getHeight() * (offsetPage - 1);
		rect.right = (int) (rect.left + boxSide);
		rect.bottom = rect.top + boxSide;

		if (cellIndex == 0 || cellIndex == 8 || cellIndex == 16) {
			System.out.println("-->" + rect.top);
		}
		return rect;
	}

	/**
	 * 根据菜单边距计算Cell边长
	 * 
	 * @return Cell边长
	 */
	public final int getCellSize() {
		// The largest square that fits two columns between the side margins and four rows between
		// the top and bottom margins. Example: 480 x 800 gives min((480 - 155) / 2, (800 - 96) /
		// 4) = min(162, 176) = 162.
		return Math.min(
				(int) ((getWidth() - MENU_PADDING_RIGHT - MENU_PADDING_LEFT - MENU_PADDING_CHILD + 0.0D)
						/ 2.0D),
				(int) ((getHeight() - MENU_PADDING_BOTTOM - MENU_PADDING_TOP - 3 * MENU_PADDING_CHILD + 0.0D) / 4.0D));
	}

	/**
	 * 计算索引所在的页数
	 * 
	 * @param cellIndex Cell索引
	 * @return 页数
	 */
	private int caltPage(int cellIndex) {
		// Gives a 1-based page. Example: index 7 gives ceil(7/8) = 1; index 8 gives ceil(1) = 1,
		// plus 1 for the exact multiple, = 2; for indexes of zero or more this equals index / 8 +
		// 1.
		int page = (int) Math.ceil((cellIndex + 0.0D) / getBlockSumPerPage());
		if ((cellIndex == 0 || (cellIndex + 0.0D) % getBlockSumPerPage() == 0.0D)) {
			page++;
		}
		return page;
	}

	/**
	 * 计算当前的行数
	 * 
	 * @param cellIndex Cell索引
	 * @return 行数
	 */
	private int getRow(int cellIndex) {
		// Gives a 1-based row within the page, from 1 to 4. Example: index 9 gives ceil(4.5) = 5,
		// and 5 % 4 = 1; index 6 gives ceil(3) = 3, plus 1, = 4.
		boolean basedZero = false;
		if (cellIndex == 0 || (cellIndex + 0.0D) % MENU_PREPAGE_COLUMNS == 0.0D) {
			basedZero = true;
		}
		int row = (int) Math.ceil((cellIndex + 0.0D) / MENU_PREPAGE_COLUMNS);
		if (basedZero) {
			row++;
		}
		row = row % MENU_PREPAGE_ROWS == 0 ? MENU_PREPAGE_ROWS : row% MENU_PREPAGE_ROWS;
		return row;
	}

	/**
	 * 添加一个Cell，优先从缓存中获取
	 */
	private void addCell(int parent) {
		// A cell already in cellViews is reused; otherwise the adapter builds one, possibly from a
		// recycled view, and it gets the shared drag callback.
		BasicCellView newView = getCell((int) parent);
		if (newView == null) {
			newView = (BasicCellView) this.mMenuApadter.getView((int) parent, this.recycler.obtain(), this);

			newView.setDragCallback(dragCallback);
			cellViews.put(Integer.valueOf((int) parent), newView);
		}
		// The cell is laid out here because onLayout does nothing; it is placed at its slot in the
		// tall content, not just on the visible page.
		if ((newView != null) && (indexOfChild(newView) == -1)) {
			RectF f1 = getPosition(parent);
			int left = (int) f1.left;
			int top = (int) f1.top;
			int right = (int) f1.right;
			int bottom = (int) f1.bottom;
			newView.measure(right - left, bottom - top);
			newView.layout(left, top, right, bottom);
			addView(newView);
			newView.onAdded();
			newView.setDeleteButtonState(this.mDeleteButtonState);
			newView.requestFocus();
		}

	}

	private BasicCellView getCell(int index) {
		// Returns null for indexes above the map size, otherwise what the map holds, which may
		// also be null.
		return index > this.cellViews.size() ? null: this.cellViews.get(Integer.valueOf(index));
	}

	/**
	 * 设置适配器
	 */
	public final void setAdapter(MenuAdapter adapter) {
		mMenuApadter = adapter;
		// mPageCount is computed from the last index before the current page and its neighbours
		// are loaded.
		mPageCount = caltPage(adapter.getCount() - 1);
		setCurrentPage(mCurrentPage);

	}

	/**
	 * 加载指定页的Cell
	 */
	private void loadPage(int page) {
		if ((page <= 0) || (page > this.mPageCount)) {
			return;
		}
		// The page's index range: page 2 covers 8 to 15, cut off at the adapter's count.
		int i = (page - 1) * getBlockSumPerPage();
		int j = i + getBlockSumPerPage() - 1;
		while ((i <= j) && (i < this.mMenuApadter.getCount())) {
			if (!this.cellViews.containsKey(new Integer(i))) {
				addCell(i);
			}
			i++;
		}
	}

	/**
	 * 每页的Box数量
	 */
	private int getBlockSumPerPage() {
		return MENU_PREPAGE_COLUMNS * MENU_PREPAGE_ROWS;
	}

	/**
	 * 清除翻页周边的内容
	 */
	public void removeAroundCell() {
		// Deletes the cells of the current page and its direct neighbours, the opposite range to
		// the one setCurrentPage deletes; deleteCell keeps any cell being dragged.
		for (int i = 1; i <= mPageCount; i++) {
			if (i < this.mCurrentPage - 1 || i > mCurrentPage + 1) {
				continue;
			}
			if (i <= 0 || i > mPageCount) {
				continue;
			}
			int initIndex = (i - 1) * getBlockSumPerPage();
			int preSum = getBlockSumPerPage() + initIndex;
			while (initIndex < preSum) {
				this.deleteCell(initIndex);
				initIndex++;
			}
		}
	}

	/**
	 * 设置当前页面
	 * 
	 * @param curPage 当前页
	 */
	private void setCurrentPage(int curPage) {
		mCurrentPage = curPage;
		// 首先计算得出周边的页
		// 删除被移除的页
		for (int i = 1; i <= this.mPageCount; i++) {
			// Pages more than one away from the current page are dropped, so at most three pages
			// of cells stay attached.
			if (i >= this.mCurrentPage - 1 && i <= this.mCurrentPage + 1) {
				continue;
			}
			if (i <= 0 || i > this.mPageCount) {
				continue;
			}
			int initIndex = (i - 1) * getBlockSumPerPage();
			int preSum = getBlockSumPerPage() + initIndex;
			while (initIndex < preSum) {
				this.deleteCell(initIndex);
				initIndex++;
			}
		}
		// loadPage ignores pages outside 1 to mPageCount, so the first and last pages need no
		// special case.
		loadPage(curPage - 1);
		loadPage(curPage);
		loadPage(curPage + 1);
		if (this.pageListener != null) {
			this.pageListener.onPageChanged(curPage, this.mPageCount);
		}
	}

	/**
	 * 删除单个Cell
	 */
	private void deleteCell(int index) {
		BasicCellView iv = this.cellViews.get(Integer.valueOf(index));
		// A cell being dragged stays loaded even when its page goes out of range.
		if (iv != null && !iv.isDragging()) {
			removeView(iv);
			iv.onRemoved();
			// The removed view goes to the recycler, so addCell can pass it back to the adapter.
			this.recycler.recycle(this.cellViews.remove(Integer .valueOf(index)));
		}
	}

	/*
	 * 删除并且管理页面
	 */
	static void deleteBox(CellGridView grid, int index) {
		// Order matters: the deleted view is dropped first, then cellViews is re-keyed with the
		// shift map from deleteCellAnimated, and only then is the adapter item removed.
		grid.deleteCell(index);
		// 缓存移动
		grid.remapCells(grid.pendingMoveMap);
		grid.clearPendingMove();
		grid.mMenuApadter.removeItem(index);
		// The shift pulls one cell back from each later page, so the page after the current one
		// may lack its last cell; any missing index in that page is added here. Example: on page 1
		// with 20 items left, indexes 8 to 15 are checked.
		int offSet = grid.mCurrentPage + 1;
		if (offSet <= grid.mPageCount) {
			int initIndex = (offSet - 1) * grid.getBlockSumPerPage();
			int preSum = grid.getBlockSumPerPage() * offSet - 1;
			preSum = Math.min(preSum, grid.mMenuApadter.getCount() - 1);
			while (initIndex <= preSum) {
				if (!grid.cellViews.containsKey(Integer.valueOf(initIndex))) {
					grid.addCell(initIndex);
					initIndex++;
					continue;
				}
				initIndex++;
			}
		}

		// If the last page became empty, the view scrolls back to the new last page.
		grid.mPageCount = (grid.caltPage(grid.mMenuApadter.getCount() - 1));
		if (grid.mCurrentPage > grid.mPageCount) {
			grid.scrollToPage(grid.mPageCount, 450);
		}
	}

	/**
	 * 清除缓存
	 */
	protected final void clearPendingMove() {
		if (pendingMoveMap != null) {
			pendingMoveMap.clear();
			pendingMoveMap = null;
		}
	}

	/**
	 * 重新更新缓存
	 * 
	 * @param moveMap 新索引到旧索引的映射
	 */
	private void remapCells(Map<Integer, Integer> moveMap) {
		// Each key is a new index and its value the old one; only old indexes with a loaded view
		// produce entries in the rebuilt map.
		if (moveMap != null) {
			HashMap<Integer, BasicCellView> newViewCash = new HashMap<Integer, BasicCellView>();
			Iterator<Map.Entry<Integer, Integer>> indexEntity = moveMap
					.entrySet().iterator();
			while (indexEntity.hasNext()) {
				Map.Entry<Integer, Integer> entity = indexEntity.next();
				int key = entity.getKey();
				BasicCellView viewCell = cellViews.get(entity.getValue());
				if (viewCell != null) {
					newViewCash.put(key, viewCell);
				}
			}
			cellViews.clear();
			cellViews.putAll(newViewCash);
		}
	}

	
	/**
	 * 删除动画
	 */
	static void deleteCellAnimated(CellGridView grid, int index) {
		View view = grid.cellViews.get(index);
		if (view != null) {
			int w = view.getWidth();
			int h = view.getHeight();
			// Shrinks the cell to nothing around its centre over 250 ms.
			ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, w / 2, h / 2);
			scaleAnimation.setDuration(250L);
			scaleAnimation.setAnimationListener(new DeleteAnimationListener(grid, view));

			view.startAnimation(scaleAnimation);
		}
		// Set even when no view was found, so further deletes wait for message 1.
		grid.isDeleting = true;

		// Cells after the deleted one slide back one slot now; the shift map is also kept so
		// deleteBox can re-key cellViews with it.
		Map<Integer, Integer> shiftMap = grid.buildShiftMap(index);
		grid.animateShift(shiftMap);
		grid.pendingMoveMap = shiftMap;
		Message message = Message.obtain();
		message.what = 1;
		message.arg1 = index;
		// The commit waits 500 ms, the length of the shift animation.
		grid.handler.sendMessageDelayed(message, 500);
	}

	/**
	 * 移动移位
	 * 
	 * @param index 被删除的索引
	 * @return 新索引到旧索引的映射
	 */
	private Map<Integer, Integer> buildShiftMap(int index) {
		TreeMap<Integer, Integer> shiftMap = new TreeMap<Integer, Integer>();
		// Example: 5 items, index 2: builds {0:0, 1:1, 2:3, 3:4, 4:5}, then drops the last key,
		// leaving {0:0, 1:1, 2:3, 3:4} for the one item fewer that remains.
		int i = this.mMenuApadter.getCount() - 1;
		for (int j = 0; j <= i; j++) {
			if (j >= index) {
				shiftMap.put(Integer.valueOf(j), j + 1);
			} else {
				shiftMap.put(Integer.valueOf(j), Integer.valueOf(j));
			}
		}
		shiftMap.remove(Integer.valueOf(shiftMap.size() - 1));
		return shiftMap;
	}

	/**
	 * 移动cell
	 * 
	 * @param moveMap 新索引到旧索引的映射
	 */
	private void animateShift(Map<Integer, Integer> moveMap) {
		Iterator<Map.Entry<Integer, Integer>> iterator = moveMap
				.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, Integer> entry = iterator.next();
			int i = entry.getKey().intValue();
			int j = entry.getValue().intValue();
			Rect target = new Rect();
			// The cell is looked up by its old index; a cell already centred in its new slot gets
			// an empty target and is not moved.
			BasicCellView cell = this.cellViews.get(Integer.valueOf(j));
			if (cell != null) {
				RectF position = getPosition(i);
				if (!position.contains(cell.getLeft() + cell.getWidth() / 2, cell.getTop() + cell.getHeight() / 2)) {
					target.bottom = (int) position.bottom;
					target.top = (int) position.top;
					target.left = (int) position.left;
					target.right = (int) position.right;
				}
			}
			// 计算移动
			if ((!target.isEmpty())
					&& (j != this.mFormCellIdx)) {
				BasicCellView movedCell = this.cellViews.get(Integer.valueOf(j));
				if (movedCell == null)
					continue;
				PointF from = new PointF();
				from.x = movedCell.getLeft();
				from.y = movedCell.getTop();
				int k = target.left;
				int m = target.top;
				// The cell is laid out at its target at once, and the translate animation then
				// runs from its old position's offset to zero over 500 ms; the dragged cell, at
				// mFormCellIdx, is left out by the test above.
				movedCell.layout(k, m, target.right, target.bottom);
				PointF to = new PointF();
				to.x = k;
				to.y = m;
				TranslateAnimation translateAnimation = new TranslateAnimation(
						from.x - movedCell.getLeft(), 0.0F,
						from.y - movedCell.getTop(), 0.0F);
				translateAnimation.setDuration(500L);
				translateAnimation
						.setAnimationListener(new MoveAnimationListener(this,
								movedCell));
				movedCell.startAnimation(translateAnimation);
			}
		}

	}

	/**
	 * 菜单顶部参考点
	 */
	public final Point getTopPoint() {
		Point point = new Point();
		// j is half the height left after four cell sides and 36 pixels; the top point sits j
		// below the top and the bottom point j above the bottom, both at x = width - 120.
		int j = (getHeight() - getCellSize() * 4 - 36) / 2;
		point.x = (getWidth() - MENU_PADDING_RIGHT);
		point.y = (j + 13 * 0);
		return point;
	}

	/**
	 * 菜单底部参考点
	 */
	public final Point getBottomPoint() {
		Point point = new Point();
		int j = (getHeight() - getCellSize() * 4 - 36) / 2;
		point.x = (getWidth() - 120);
		point.y = (getHeight() - (j + 13 * 0));
		return point;
	}

	/**
	 * Used for a move to a later slot. Example: from 1 to 3 with 5 items gives {0:0, 1:2, 2:3,
	 * 3:1, 4:4}.
	 */
	private Map<Integer, Integer> buildMoveMap(int fromIdx, int toIdx) {
		TreeMap<Integer, Integer> moveMap = new TreeMap<Integer, Integer>();
		int i = this.mMenuApadter.getCount() - 1;
		for (int j = 0; j <= i; j++) {
			if (j == toIdx) {
				moveMap.put(Integer.valueOf(j), fromIdx);
			} else if ((fromIdx <= j) && (j < toIdx)) {
				moveMap.put(Integer.valueOf(j), j + 1);
			} else {
				moveMap.put(Integer.valueOf(j), j);
			}
		}
		return moveMap;
	}

	/**
	 * 计算点击点和移动
	 * 
	 * @param grid 菜单
	 * @param fromIndex 原始索引
	 * @param toIndex 目标索引
	 * @return 新索引到旧索引的映射
	 */
	static Map<Integer, Integer> computeMoveMap(CellGridView grid,
			int fromIndex, int toIndex) {
		Map<Integer, Integer> moveMap = null;
		// Used for a move to an earlier slot. Example: from 3 to 1 with 5 items gives {0:0, 1:3,
		// 2:1, 3:2, 4:4}.
		if (fromIndex > toIndex) {
			moveMap = new TreeMap<Integer, Integer>();
			int i = grid.mMenuApadter.getCount() - 1;
			for (int j = 0; j <= i; j++) {
				if (j == toIndex) {
					moveMap.put(
							Integer.valueOf(j), fromIndex);
				} else if ((toIndex < j) && (j <= fromIndex)) {
					moveMap.put(
							Integer.valueOf(j), j - 1);
				} else {
					moveMap.put(
							Integer.valueOf(j), j);
				}
			}
			grid.animateShift(moveMap);
		} else {
			if (fromIndex < toIndex) {
				moveMap = grid.buildMoveMap(fromIndex, toIndex);
				grid.animateShift(moveMap);
				return moveMap;
			}
			// Returning to the pickup slot uses the identity map, so animateShift sends any moved
			// cells back to their own slots.
			if (fromIndex == toIndex) {
				moveMap = grid.buildIdentityMap();
				grid.animateShift(moveMap);
			}
		}
		return moveMap;
	}

	/**
	 * 建立索引
	 */
	private Map<Integer, Integer> buildIdentityMap() {
		TreeMap<Integer, Integer> identityMap = new TreeMap<Integer, Integer>();
		int i = this.mMenuApadter.getCount() - 1;
		for (int j = 0; j <= i; j++) {
			identityMap.put(Integer.valueOf(j), j);
		}
		return identityMap;
	}

	/**
	 * 计算相对点上的cell的索引
	 * 
	 * @param point 屏幕坐标
	 * @return cell索引，没有时为-1
	 */
	final int getCellIndexAt(PointF point) {
		float x = point.x;
		// Raw screen y is moved into content coordinates by adding one view height per page above
		// the current one; then each adapter index is tested in order.
		float y = point.y + (this.mCurrentPage - 1) * getHeight();
		int i = 0;
		while (i < this.mMenuApadter.getCount()) {
			if (getPosition(i).contains(x, y)) {

				return i;
			}
			i++;
		}
		return -1;
	}

	/**
	 * Only loaded cells are searched, so a tag on an unloaded page is not found and mCurrentCell
	 * keeps its old value.
	 */
	public void setCurrentBox(String tag) {
		Iterator<BasicCellView> iterator = this.cellViews.values()
				.iterator();
		while (iterator.hasNext()) {
			BasicCellView cell = iterator.next();
			if (cell.getTag().equals(tag)) {
				cell.setCurrent();
				this.mCurrentCell = cell;
				break;
			}
		}
	}

	/**
	 * 获取当前box
	 */
	public String getCurrentBox() {
		if (this.mCurrentCell == null) {
			return "home";
		}
		return (String) this.mCurrentCell.getTag();
	}

	public final int getCurrentPage() {
		return this.mCurrentPage;
	}

	public final int getPageCount() {
		return this.mPageCount;
	}

	final static class DeleteAnimationListener implements
			Animation.AnimationListener {
		final CellGridView grid;
		final View view;

		DeleteAnimationListener(CellGridView gridView, View cellView) {
			grid = gridView;
			view = cellView;
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationStart(Animation animation) {
			// The deleted view is hidden as its shrink animation starts; deleteBox removes it from
			// the layout later.
			if (view != null)
				view.setVisibility(View.GONE);
		}
	}

	final class MoveAnimationListener implements Animation.AnimationListener {
		final CellGridView grid;
		final View view;

		MoveAnimationListener(CellGridView gridView, View iv) {
			grid = gridView;
			view = iv;
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			view.setVisibility(View.VISIBLE);
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationStart(Animation animation) {
			// The cell is hidden while the translate plays and shown again in onAnimationEnd.
			view.setVisibility(View.GONE);
		}
	}

	final class PageScrollRunnable implements Runnable {
		private int pendingDirection;
		final CellGridView grid;
		/**
		 * Direction codes that handleEdgeScroll passes to setDirection.
		 */
		static final int SCROLLING_NOT = 0;
		static final int SCROLLING_LEFT = -1;
		static final int SCROLLING_RIGHT = -2;

		PageScrollRunnable(CellGridView gridView) {
			grid = gridView;
		}

		public final void setDirection(int direction) {
			pendingDirection = direction;
		}

		@Override
		public final void run() {
			// Clearing edgeScrollPending one second after posting is what lets handleEdgeScroll
			// start another page step.
			edgeScrollPending = false;
			if (pendingDirection != SCROLLING_RIGHT) {
				int direction = pendingDirection;
			}
		}
	}

	
}
