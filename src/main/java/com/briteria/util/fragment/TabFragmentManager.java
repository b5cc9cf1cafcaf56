// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.util.fragment;

/** Tab fragment manager; the code names it only as a parameter type (phone MainActivity.addTab). */
public class TabFragmentManager {
}
