/*
 * Listener that AccountManager notifies when the account changes. saveAccount calls onUidChanged
 * and then reloadAccount, and logout calls clearUserInfo. saveNickname calls setNickname, and
 * saveAvatar calls setAvatar and then onAvatarChanged.
 */
package com.briteria.rsn.biz.pc.a;

/**
 * Told by AccountManager when the logged-in account changes. The person centre and the profile
 * screen each care about a different part, so every method does nothing unless overridden.
 */
public interface AccountCallback {

    /** A user logged in; the profile should be loaded again. */
    default void reloadAccount(String nickname) {
    }

    default void setNickname(String nickname) {
    }

    default void setAvatar(String avatarUrl) {
    }

    /** The user logged out. */
    default void clearUserInfo() {
    }

    default void onUidChanged(String newUserUid) {
    }

    default void onTokenChanged(String newTokenId) {
    }

    default void onAvatarChanged(String newAvatarImageUrl) {
    }

    default void onSyncDone() {
    }
}
