/*
 * Pools FloorFrameLayout children taken from a FloorsView so they can be handed out again instead
 * of built anew.
 */
package com.briteria.rsn.base.view;

import java.util.ArrayList;

public class FloorFrameRecycler {
	private ArrayList recycledFrames = new ArrayList();

	public void recycleChildren(FloorsView floors) {
		for (int i = floors.getChildCount() - 1;; --i) {
			if (i < 0) {
				FloorsView.clearFrames(floors);

				return;
			}

			FloorFrameLayout frameLayout = (FloorFrameLayout) floors
					.getChildAt(i);

			this.recycledFrames.add(frameLayout);
		}
	}

	public FloorFrameLayout obtainFrame(FloorsView floors) {
		// Takes from the front of the pool, so the last child recycled comes out first; null when
		// empty, leaving creation to the caller.
		return this.recycledFrames.size() > 0 ? (FloorFrameLayout) this.recycledFrames
				.remove(0) : null;
	}

}
