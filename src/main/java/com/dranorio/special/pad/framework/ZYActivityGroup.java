/*
 * Base for container activities that host pages through LocalActivityManager and show the current
 * page's decor view. Subclasses decide how to go back, how to return to the first page, how to
 * clear pages and how to display a started view. Key events and activity results go down to the
 * manager's current activity, recursing through nested groups. destroy stops a page and then
 * removes its id from the manager's private map and list through reflection.
 */
package com.dranorio.special.pad.framework;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

@SuppressWarnings("deprecation")
public abstract class ZYActivityGroup extends ActivityGroup {

    /**
     * Called by an embedded ZYActivity when it is asked to close, so the group chooses the page to
     * show next.
     */
    public abstract void back();

    public abstract void backToFront();

    public abstract void clearAllActivity();

    /**
     * Receives the decor view of the page just started or restored.
     */
    protected abstract void zySetContentView(View view);


    /**
     * No-op here. ZYActivityStackGroup overrides it, but ZYActivityMapGroup only adds an overload
     * with an id, so the one-argument call from ZYActivity.startLeActivity does nothing on a map
     * group.
     */
    public void startActivityInGroup(Intent intent) {

    }

    /**
     * Same ancestor walk as ZYActivity.getMainActivity: returns the outermost group, or this when
     * there is no parent.
     */
    public Context getMainActivity() {

        Context ctx = this;
        ZYActivityGroup leg = (ZYActivityGroup) this.getParent();

        while (leg != null) {
            ctx = leg;
            leg = (ZYActivityGroup) leg.getParent();
        }

        return ctx;
    }

    /**
     * A plain ZYActivity gets the key only when this group is a ZYActivityStackGroup; a nested
     * group recurses. The result is false when there is no current activity or when the key is not
     * handled.
     */
    protected boolean notifyKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        LocalActivityManager mManager = getLocalActivityManager();
        Activity a = mManager.getCurrentActivity();
        if (a != null) {
            if (a instanceof ZYActivity) {
                if (this instanceof ZYActivityStackGroup) {
                    result = ((ZYActivity) a).notifyKeyDown(keyCode, event);
                }
            } else if (a instanceof ZYActivityGroup) {
                result = ((ZYActivityGroup) a).notifyKeyDown(keyCode, event);
            }
        }
        return result;
    }

    /**
     * Passes the result only to the current page or nested group; other pages in the manager never
     * see it, and the page's return value is dropped.
     */
    protected void notifyActivityResult(int requestCode, int resultCode, Intent data) {
        LocalActivityManager mManager = getLocalActivityManager();
        Activity a = mManager.getCurrentActivity();
        if (a != null) {
            if (a instanceof ZYActivity) {
                ((ZYActivity) a).notifyActivityResult(requestCode, resultCode, data);
            } else if (a instanceof ZYActivityGroup) {
                ((ZYActivityGroup) a).notifyActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        notifyActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true after the page is destroyed and its id is removed from both private records. It
     * returns false when the manager is null or any reflective step throws; a removal that already
     * succeeded is not undone.
     */
    public static boolean destroy(ActivityGroup ag, String id) {
        boolean result = true;

        LocalActivityManager manager = ag.getLocalActivityManager();
        if (manager != null) {
            manager.destroyActivity(id, false);

            // 通过反射从 LocalActivityManager 内部记录中移除该页面
            try {
                {
                    // These are private framework field names; if they are not found, the
                    // exception is caught and logged, and the result is false.
                    Field map = LocalActivityManager.class
                            .getDeclaredField("mActivities");
                    if (map != null) {
                        map.setAccessible(true);
                        // The private map is keyed by page id; removing the entry leaves the
                        // manager with no stored record under that id.
                        Map<String, Object> aMap = (Map<String, Object>) map
                                .get(manager);
                        if (aMap != null)
                            aMap.remove(id);
                    }
                }

                {
                    Field array = LocalActivityManager.class
                            .getDeclaredField("mActivityArray");
                    if (array != null) {
                        array.setAccessible(true);
                        ArrayList<Object> aArray = (ArrayList<Object>) array
                                .get(manager);
                        if (aArray != null)
                            for (Object item : aArray) {
                                // The element class must declare a field named "id"; if it does
                                // not, the exception is caught below and the result is false.
                                Field itemId = item.getClass().getDeclaredField("id");
                                if (itemId != null) {
                                    itemId.setAccessible(true);
                                    String curId = (String) itemId.get(item);
                                    if (id.equals(curId)) {
                                        aArray.remove(item);
                                        // The break must stay: it leaves the for-each right after
                                        // removing from the list being iterated, before the
                                        // iterator is used again.
                                        break;
                                    }
                                }
                            }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }


    /**
     * Destroys with the caller's finish flag; destroy(id) then calls destroyActivity again with
     * false and strips the private records.
     */
    protected void destroyZyActivity(String id, boolean flag) {
        LocalActivityManager manager = this.getLocalActivityManager();
        manager.destroyActivity(id, flag);
        destroy(id);
    }

    /**
     * Same as the static destroy for this group's own manager.
     */
    public boolean destroy(String id) {
        // Same steps as the static version; a change to one copy has to be made in the other as
        // well.
        boolean result = true;

        LocalActivityManager manager = getLocalActivityManager();
        if (manager != null) {
            manager.destroyActivity(id, false);

            // 通过反射从 LocalActivityManager 内部记录中移除该页面
            try {
                {
                    Field map = LocalActivityManager.class
                            .getDeclaredField("mActivities");
                    if (map != null) {
                        map.setAccessible(true);
                        Map<String, Object> aMap = (Map<String, Object>) map
                                .get(manager);
                        if (aMap != null)
                            aMap.remove(id);
                    }
                }

                {
                    Field array = LocalActivityManager.class
                            .getDeclaredField("mActivityArray");
                    if (array != null) {
                        array.setAccessible(true);
                        ArrayList<Object> aArray = (ArrayList<Object>) array
                                .get(manager);
                        if (aArray != null)
                            for (Object item : aArray) {
                                Field itemId = item.getClass().getDeclaredField("id");
                                if (itemId != null) {
                                    itemId.setAccessible(true);
                                    String curId = (String) itemId.get(item);
                                    if (id.equals(curId)) {
                                        aArray.remove(item);
                                        break;
                                    }
                                }
                            }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void showToastMsg(String msg) {
        msg = TextUtils.isEmpty(msg) ? "信息为空" : msg;
        // Uses the group itself as the toast context; empty messages get the same placeholder as
        // in ZYActivity.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showToastMsg(int resId) {
        showToastMsg(getString(resId));
    }
}
