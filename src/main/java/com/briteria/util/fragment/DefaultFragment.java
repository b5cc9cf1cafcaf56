// Stand-in for the app's missing base framework class (written from what its callers use).
package com.briteria.util.fragment;

/** A plain fragment of the app (gets key presses through MyFragment). */
public class DefaultFragment extends MyFragment {
}
