// Stand-in for the app's missing base framework class (written from what its callers use).
package com.briteria.util.fragment;

/** Tab fragment manager; the code names it only as a parameter type (phone MainActivity.addTab). */
public class TabFragmentManager {
}
