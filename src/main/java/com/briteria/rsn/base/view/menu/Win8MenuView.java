/*
 * Lays out a CellGridView that fills the view and a page label at its right edge. The owner sets
 * mBoxes, mOpertion and the menu action, calls initMenu, then updateMenu. The adapter is attached
 * once the grid has a size, deferred to onLayout if needed. Clicks come back through
 * MenuPageListener and switch pages through IMenuAction. currentBox mirrors BasicCellView's static
 * highlight tag, and the grid reports the start and end of editing through OnEditModeListener.
 */
package com.briteria.rsn.base.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.briteria.rsn.base.view.MySlidingDrawer;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面左侧的Win8风格菜单：CellGridView分页显示菜单Box，右侧显示页码。
 * 点击Box切换页面并高亮，"+"进入更多菜单，长按拖动排序、删除。
 */
public class Win8MenuView extends FrameLayout implements MenuPageListener, OnEditModeListener {
	/**
	 * Static, so one menu is shared; getIntance creates one only when none has been set.
	 */
	private static Win8MenuView instance;

	public IOpertion mOpertion;
	public List<MenuItem> mBoxes;
	/**
	 * True from a long-press drag until a tap on the grid's empty space ends the editing.
	 */
	public boolean isEditMode = false;

	private IMenuAction menuAction;
	private final CellGridView grid;
	private final PageNumberTextView pageNumber;
	private MenuAdapter adapter;
	/**
	 * Set when updateMenu runs before the grid has a size; onLayout then finishes the work.
	 */
	private boolean adapterPending = false;
	private String currentBox = "home";

	public Win8MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		grid = new CellGridView(context, null);
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		pageNumber = new PageNumberTextView(context);
		// The page label's width is CellGridView.MENU_PADDING_RIGHT, and it is centred vertically
		// on the right.
		LayoutParams lp = new LayoutParams(CellGridView.MENU_PADDING_RIGHT, LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		addView(pageNumber, lp);
	}

	public static void setInstance(Win8MenuView view) {
		instance = view;
	}

	/**
	 * The menu of the main screen; a detached one only when no main screen has set it.
	 */
	public static Win8MenuView getIntance(Context context, AttributeSet attrs) {
		if (instance == null) {
			instance = new Win8MenuView(context, attrs);
		}
		return instance;
	}

	public void setMenuAction(IMenuAction action) {
		menuAction = action;
	}

	public void initMenu() {
		// Until this runs, clicks, page changes and edit-mode changes are not reported here.
		grid.setPageListener(this);
		grid.mEditListener = this;
	}

	/**
	 * Shows mBoxes in the grid (now, or once the grid has its size) and, when highlight is set,
	 * marks the current box.
	 */
	public void updateMenu(boolean highlight) {
		// The adapter wraps mBoxes itself, so reordering by drag changes mBoxes too.
		adapter = new MenuAdapter(getContext(), mBoxes);
		if (grid.getWidth() > 0 && grid.getHeight() > 0) {
			applyAdapter();
		} else {
			adapterPending = true;
			requestLayout();
		}
		if (highlight) {
			BasicCellView.setCurrentTag(currentBox, grid);
			grid.setCurrentBox(currentBox);
		}
	}

	private void applyAdapter() {
		adapterPending = false;
		// removeAroundCell is called only when an adapter was already set.
		if (grid.mMenuApadter != null) {
			grid.removeAroundCell();
		}
		grid.setAdapter(adapter);
		BasicCellView.setCurrentTag(currentBox, grid);
		grid.setCurrentBox(currentBox);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// CellGridView places its cells from its own size, so the boxes are added once it has one
		if (adapterPending && grid.getWidth() > 0 && grid.getHeight() > 0) {
			applyAdapter();
		}
	}

	/**
	 * Ends an editing left open when the screen goes away.
	 */
	public void pauseMenu() {
		if (isEditMode) {
			// The delete buttons are hidden before the edit mode flag is cleared.
			grid.setDeleteButtonState(0);
			OnEditModeEnd();
		}
	}

	/**
	 * Marks the box of the shown page again (it may have changed while paused).
	 */
	public void resumeMenu() {
		setCurrentBox(shownTag());
	}

	public String getCurrentBox() {
		return currentBox;
	}

	/**
	 * Highlights the box with this tag and shows its page if another page is shown.
	 */
	public void setCurrentBox(String tag) {
		if (tag == null) {
			return;
		}
		currentBox = tag;
		BasicCellView.setCurrentTag(tag, grid);
		grid.setCurrentBox(tag);
		// The page is changed only when it is not already shown. Without a MenuFragmentManager,
		// shownTag returns the just-set currentBox, so this branch never runs.
		if (menuAction != null && !tag.equals(shownTag())) {
			menuAction.changeMenuItem(tag);
		}
	}

	private String shownTag() {
		// The tag comes from the fragment manager's current tab when there is one; otherwise it
		// falls back to currentBox.
		if (menuAction instanceof MenuFragmentManager) {
			MenuFragmentManager m = (MenuFragmentManager) menuAction;
			if (m.currentTab != null) {
				return m.currentTab.tag;
			}
		}
		return currentBox;
	}

	/**
	 * Puts a hidden entry (from the more-menu list) back into the menu, after the other boxes.
	 */
	public void addNewBox(String tag) {
		if (mBoxes != null) {
			// A tag already in the menu leaves everything unchanged.
			for (MenuItem item : mBoxes) {
				if (tag.equals(item.getTag())) {
					return;
				}
			}
		}
		MenuData.addMenuItem(getContext(), tag);
		if (menuAction == null) {
			// no main screen: it reads the moved row when it builds its menu
			return;
		}
		List<MenuItem> boxes = new ArrayList<MenuItem>();
		// The whole box list is rebuilt through MenuData.createMenu and shown with the highlight
		// re-applied.
		MenuData.createMenu(getContext(), boxes, menuAction, tag);
		mBoxes = boxes;
		updateMenu(true);
	}

	@Override
	public void onClick(BasicCellView cell) {
		// Taps do nothing while editing.
		if (isEditMode) {
			return;
		}
		String tag = (String) cell.getTag();
		// The "+" box opens the more-menu screen and never becomes the current box.
		if ("addmenu".equals(tag)) {
			if (mOpertion != null) {
				mOpertion.enterMoreMenu();
			}
			return;
		}
		currentBox = tag;
		// setCurrent updates the static highlight tag and every sibling's selection.
		cell.setCurrent();
		grid.setCurrentBox(tag);
		if (menuAction != null) {
			menuAction.changeMenuItem(tag);
		}
	}

	/**
	 * A downward swipe on the menu closes it.
	 */
	@Override
	public void onSwipeDown() {
		ViewParent parent = getParent();
		// The menu closes only when its direct parent is a MySlidingDrawer.
		if (parent instanceof MySlidingDrawer) {
			((MySlidingDrawer) parent).hideLeftPane();
		}
	}

	@Override
	public void onPageChanged(int currentPage, int pageCount) {
		pageNumber.setPageInfo(currentPage, pageCount);
	}

	@Override
	public void OnEditModeStart() {
		isEditMode = true;
	}

	@Override
	public void OnEditModeEnd() {
		isEditMode = false;
	}
}
