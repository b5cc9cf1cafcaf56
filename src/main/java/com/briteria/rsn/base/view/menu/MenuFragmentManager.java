/*
 * Maps menu tags to fragment descriptors and shows one fragment at a time inside a container view,
 * detaching the one shown before. Callers register tags with addMenuItem, and then changeMenuItem
 * creates a tag's fragment on first selection and reattaches it afterwards. tabMap and currentTab
 * are the state shared by the two calls, so a tag must be added before it can be selected. An
 * optional tab-change listener is told of each selection of a registered tag.
 */
package com.briteria.rsn.base.view.menu;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TabHost;

import com.briteria.util.fragment.FragmentActivity;
import com.briteria.util.fragment.FragmentMega;
import com.briteria.util.fragment.MyFragment;

import java.util.HashMap;

/**
 * 碎片菜单管理器
 * 
 */
public class MenuFragmentManager implements IMenuAction {
    private final int tabContent;
    private final FragmentActivity fragmentActivity;
    /**
     * Descriptor currently attached in the container, or null before the first selection.
     */
    FragmentMega currentTab;
    private final FragmentManager fragmentManager;
    /**
     * Tag to descriptor; adding a tag again replaces the earlier entry.
     */
    final HashMap<String, FragmentMega> tabMap = new HashMap<String, FragmentMega>();
    private TabHost.OnTabChangeListener menuChangeListenner;

    /**
     * @param fragmentActivity
     *            Activity from where we can get the FragmentManager
     * @param slideMenuLayout
     *            The view ID that will be the container for
     *            menu's fragments.
     */
    public MenuFragmentManager(FragmentActivity fragmentActivity, int slideMenuLayout) {
        this(fragmentActivity, fragmentActivity.getSupportFragmentManager(), slideMenuLayout);
    }

    public MenuFragmentManager(FragmentActivity activity, FragmentManager fm, int stubFragmentId) {
        fragmentActivity = activity;
        tabContent = stubFragmentId;
        fragmentManager = fm;
    }

    /**
     * Returns null for an empty or unregistered tag, and also when the tag's fragment has not been
     * created yet.
     */
    public MyFragment getMenuItem(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        FragmentMega fragment = tabMap.get(tag);
        if (fragment == null) {
            return null;
        }
        return (MyFragment) fragment.fragment;
    }

    public void setMenuChangeListenner(TabHost.OnTabChangeListener l) {
        menuChangeListenner = l;
    }

    @Override
    public void addMenuItem(String tag, Class _class, Bundle paras) {
        FragmentMega tabInfo = new FragmentMega(tag, _class, paras);
        // A fragment the FragmentManager already holds under this tag is reused rather than
        // duplicated. It is detached so that only the fragment chosen by changeMenuItem is shown.
        tabInfo.fragment = fragmentManager.findFragmentByTag(tag);
        if (tabInfo.fragment != null) {
            if (!tabInfo.fragment.isDetached()) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.detach(tabInfo.fragment);
                ft.commit();
            }
        }
        tabMap.put(tag, tabInfo);
    }

    @Override
    public void changeMenuItem(String menu) {
        if (menu == null || menu.equals("")) {
            return;
        }
        FragmentMega newTab = tabMap.get(menu);
        if (newTab != null) {
            // Reselecting the current tab skips the transaction but still notifies the listener
            // below.
            if (currentTab != newTab) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                if (currentTab != null) {
                    if (currentTab.fragment != null) {
                        ft.detach(currentTab.fragment);
                    }
                }
                if (newTab != null) {
                    // The first selection creates the fragment from its class and paras and adds
                    // it under its tag; later selections only reattach the existing instance.
                    if (newTab.fragment == null) {
                        newTab.fragment = MyFragment.instantiate(fragmentActivity,
                                newTab.clazz.getName(), newTab.paras);
                        ft.add(tabContent, newTab.fragment, newTab.tag);
                    } else {
                        ft.attach(newTab.fragment);
                    }
                }

                // commitAllowingStateLoss lets the switch run even after the activity has saved
                // its state. executePendingTransactions then runs it at once, so the new
                // fragment's view exists for the measuring below.
                currentTab = newTab;
                // 事务提交
                ft.commitAllowingStateLoss();
                // 立即执行事务！
                fragmentManager.executePendingTransactions();
                // 事务执行后，重新测量并布局FRAGMENT视图
                View v = fragmentActivity.findViewById(tabContent);
                // The fragment view is measured with the container's measured width as an
                // unspecified size and its height as exact, then laid out at the origin.
                View fv = newTab.fragment.getView();
                if (v != null && fv != null) {
                    int w = View.MeasureSpec.makeMeasureSpec(v.getMeasuredWidth(),
                            View.MeasureSpec.UNSPECIFIED);
                    int h = View.MeasureSpec.makeMeasureSpec(v.getMeasuredHeight(),
                            View.MeasureSpec.EXACTLY);
                    fv.measure(w, h);
                    fv.layout(0, 0, fv.getMeasuredWidth(), fv.getMeasuredHeight());
                }
            }

            // Fires only for tags found in tabMap, including reselection of the current one.
            if (menuChangeListenner != null) {
                menuChangeListenner.onTabChanged(menu);
            }
        }
    }

}
