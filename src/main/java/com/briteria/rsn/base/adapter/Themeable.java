// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.rsn.base.adapter;

import com.briteria.util.theme.Theme;

/** Something that can redraw itself in a theme. */
public interface Themeable {
    /**
     * Implementers restyle their own views from the given theme each time this is called.
     */
    void applyTheme(Theme theme);
}
