/*
 * Receives a user name from AccountManager.saveUsername, which calls every registered implementer.
 */
package com.briteria.rsn.biz.pc.a;

/**
 * Told the user name to put in a login form (after a registration).
 */
public interface AccountInputListener {
    void setUserName(String name);
}
