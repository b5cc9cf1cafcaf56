// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.util.fragment;

/** A plain fragment of the app (gets key presses through MyFragment). */
public class DefaultFragment extends MyFragment {
}
