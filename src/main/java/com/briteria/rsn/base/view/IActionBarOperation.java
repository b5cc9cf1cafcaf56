// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.rsn.base.view;

/** Receives the clicks of an Actionbar. */
public interface IActionBarOperation {
    /** An action button (id, position 0) or a spinner item (spinner id, item position). */
    void clickActionBarButtons(int id, int position);

    /**
     * Called when the back (home) icon is clicked, only if the bar has this listener set.
     */
    void clickActionBarBackButton();

    /** The bar itself (title area). */
    void clickActionBar();
}
