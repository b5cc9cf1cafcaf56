/*
 * Base class whose hooks do nothing and return false. BasicCellView abandons a drag when
 * onDragStart returns false and ignores the other return values.
 */
package com.briteria.rsn.base.view.menu;

import android.view.MotionEvent;
import android.view.View;

/**
 * Cell的拖动回调。BasicCellView在删除、长按拖动开始、拖动、结束和点击时调用；
 * 默认实现不处理（返回false）。
 */
public abstract class CellDragCallback {
	public boolean onDelete(MotionEvent event) {
		return false;
	}

	public boolean onDragStart(View view, MotionEvent event) {
		return false;
	}

	public boolean onDragMove(View view, MotionEvent event) {
		return false;
	}

	public boolean onDragEnd(View view) {
		return false;
	}

	public boolean onClick(View view) {
		return false;
	}
}
