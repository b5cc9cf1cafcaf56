/*
 * Callbacks that a favorites screen forwards to its presenter, implemented by FavoritePresenter.
 */
package com.briteria.rsn.biz.pc.favorite;

import com.briteria.util.theme.Theme;

interface FavoriteView {

    void loadData();

    void onItemClick2(int position);

    void onThemeChanged(Theme theme);

    void onResume2();

    void onItemDelete(int position);
}
