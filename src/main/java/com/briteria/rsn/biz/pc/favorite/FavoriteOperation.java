/*
 * Contract for adding or removing one favorite described by a Bundle of fields.
 */
package com.briteria.rsn.biz.pc.favorite;

import android.content.Context;
import android.os.Bundle;

interface FavoriteOperation {
    void addFavorite(Context context, Bundle bundle);

    void removeFavorite(Context context, Bundle bundle);
}
