/*
 * Group whose pages are switched by ids the caller chooses rather than stacked. It records every
 * id it has started in a set, which clearAllActivity and keepCurrentActivity use to tear pages
 * down. clearAllActivity recurses into nested groups, and keepCurrentActivity spares only the
 * current page. Back, whether by key or by backToFront, leaves through the outermost group instead
 * of going to an earlier page.
 */
package com.dranorio.special.pad.framework;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.dranorio.special.pad.activity.Main;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class ZYActivityMapGroup extends ZYActivityGroup {

    /**
     * Ids started in this group; created in onCreate, so pages can only be started after it has
     * run.
     */
    private Set<String> mIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIds = new HashSet<String>();
    }

    /**
     * 在组内以指定 id 启动页面
     */
    public void startActivityInGroup(Intent intent, String id) {

        // Marks the page as embedded so its own navigation goes through this group.
        intent.putExtra(ZYActivity.TAG_IN_GROUP, true);
        LocalActivityManager mManager = getLocalActivityManager();

        mManager.getCurrentId();
        Activity preA = mManager.getCurrentActivity();
        View preView = null;
        if (preA != null)
            preView = preA.getWindow().getDecorView();

        // Reusing an id asks the manager for that same id again; the set holds each id once.
        View inView = mManager.startActivity(id, intent).getDecorView();
        if (!mIds.contains(id))
            mIds.add(id);
        zySetContentView(inView);
    }

    public void clearAllActivity() {

        Iterator<String> ist = mIds.iterator();
        LocalActivityManager mManager = getLocalActivityManager();
        while (ist.hasNext()) {
            String key = ist.next();
            // An id whose activity is gone yields null, which matches neither branch; the page is
            // then only destroyed.
            Activity a = mManager.getActivity(key);
            if (a instanceof ZYActivity) {
                ZYActivity zyActivity = (ZYActivity) a;
                zyActivity.clearActivity();
            } else if (a instanceof ZYActivityGroup) {
                ZYActivityGroup leGroup = (ZYActivityGroup) a;
                leGroup.clearAllActivity();
            }
            destroyZyActivity(key, true);
        }
        mIds.clear();
    }

    /**
     * Destroys every recorded page except the current one. A current nested map group trims itself
     * the same way; a current stack group is left whole. Afterwards the set holds only the current
     * id, and a current id must exist or equals throws.
     */
    public void keepCurrentActivity() {
        Iterator<String> ist = mIds.iterator();
        LocalActivityManager mManager = getLocalActivityManager();
        String currentActivityId = mManager.getCurrentId();
        while (ist.hasNext()) {
            String key = ist.next();
            Activity a = getLocalActivityManager().getActivity(key);
            if (a instanceof ZYActivity) {
                if (currentActivityId.equals(key)) {
                    continue;
                }
                ZYActivity zyActivity = (ZYActivity) a;
                zyActivity.clearActivity();
            } else if (a instanceof ZYActivityMapGroup) {
                ZYActivityMapGroup leGroup = (ZYActivityMapGroup) a;
                if (currentActivityId.equals(key)) {
                    leGroup.keepCurrentActivity();
                    continue;
                }
                leGroup.clearAllActivity();
            } else if (a instanceof ZYActivityStackGroup) {
                ZYActivityStackGroup leGroup = (ZYActivityStackGroup) a;
                if (currentActivityId.equals(key)) {
                    continue;
                }
                leGroup.clearAllActivity();
            }
            destroyZyActivity(key, true);
        }
        mIds.clear();
        mIds.add(currentActivityId);
        System.gc();
    }

    @Override
    public void back() {

        Log.i("onKeyDown", "back  ");
        Context ctx = this;
        ZYActivityGroup leg = (ZYActivityGroup) this.getParent();

        while (leg != null) {
            ctx = leg;
            leg = (ZYActivityGroup) leg.getParent();
        }

        if (ctx instanceof Main) {
            ((Main) ctx).exitApp();
            return;
        } else {
            ZYActivityGroup activity = (ZYActivityGroup) ctx;
            activity.clearAllActivity();
            finish();
        }

    }

    @Override
    public void backToFront() {
        back();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("onKeyDown", "key code  " + keyCode);
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
