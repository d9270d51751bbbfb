/*
 * Group that keeps embedded pages as a back stack with ids "0", "1", "2" in push order. Pages are
 * pushed by startActivityInGroup, either directly or from a PageEvent posted on the default
 * EventBus. back pops the top page and shows the previous one, and backToFront pops everything
 * above the root. When only the root is left, back exits the app or finishes the group. The group
 * registers on the bus in onCreate and unregisters in onDestroy.
 */
package com.dranorio.special.pad.framework;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.dranorio.special.pad.activity.Main;
import com.dranorio.special.pad.event.Event;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

@SuppressWarnings("deprecation")
public abstract class ZYActivityStackGroup extends ZYActivityGroup {

    /**
     * Ids from oldest to newest, with the last one on screen. Each id equals its index as text,
     * because a push uses the current size and a pop removes from the end.
     */
    private ArrayList<String> mHistoryId;

    @Override
    public void back() {


        if (mHistoryId.size() > 1) {
            // Example: history ["0","1","2"] gives prevId "1" and currentId "2".
            String prevId = mHistoryId.get(mHistoryId.size() - 2);
            String currentId = mHistoryId.get(mHistoryId.size() - 1);

            ZYActivity previousA = (ZYActivity) getLocalActivityManager()
                    .getActivity(prevId);
            ZYActivity curA = (ZYActivity) getLocalActivityManager()
                    .getActivity(currentId);

            View preView = curA.getWindow()
                    .getDecorView();

            // prevId is still held by the manager, so it is started again with an intent for the
            // same class to bring that page back.
            Intent intent = new Intent(this, previousA
                    .getClass());
            View inView = getLocalActivityManager()
                    .startActivity(prevId, intent).getDecorView();


            // The top page is cleared and destroyed before its id is popped, so the next push
            // reuses that id.
            curA.clearActivity();
            destroyZyActivity(currentId, true);
            mHistoryId.remove(mHistoryId.size() - 1);

            zySetContentView(inView);
        } else {
            // Only the root page is left, so back leaves the app or the enclosing group instead of
            // popping.
            quitApplicationHint();
        }
    }

    private void quitApplicationHint() {
        ZYActivityGroup context = this;
        ZYActivityGroup leg = (ZYActivityGroup) this.getParent();
        while (leg != null) {
            context = leg;
            leg = (ZYActivityGroup) context.getParent();
        }
        if (context instanceof Main) {
            ((Main) context).exitApp();
            return;
        } else {
            context.clearAllActivity();
            finish();
        }
    }

    @Override
    public void backToFront() {
        if (mHistoryId.size() > 0) {
            String prevId = mHistoryId.get(0);
            // Stops before index 0 and destroys from the top down; with size 3 it destroys "2"
            // then "1" and keeps "0".
            for (int i = mHistoryId.size() - 1; i > 0; --i) {
                String currentId = mHistoryId.get(i);
                ZYActivity curA = (ZYActivity) getLocalActivityManager()
                        .getActivity(currentId);

                curA.clearActivity();
                destroyZyActivity(currentId, true);
            }
            Intent intent = new Intent(this, getLocalActivityManager()
                    .getActivity(prevId).getClass());
            View inView = getLocalActivityManager()
                    .startActivity(prevId, intent).getDecorView();
            // Shows the root with setContentView directly instead of zySetContentView.
            setContentView(inView);

            mHistoryId.clear();
            mHistoryId.add(prevId);
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        mHistoryId = new ArrayList<String>();
    }

    /**
     * The bus calls this on the main thread. Every stack group registered at that moment pushes
     * the intent.
     */
    public void onEventMainThread(Event.PageEvent pageEvent) {
        startActivityInGroup(pageEvent.pageIntent);
        Log.i("start", "onEventMainThread  pageEvent");
    }

    @Override
    public void startActivityInGroup(Intent intent) {

        intent.putExtra(ZYActivity.TAG_IN_GROUP, true);

        String id;
        // Both branches give the size as text: empty history gives "0", and two entries give "2".
        if (mHistoryId.size() == 0) {
            id = String.valueOf(0);
        } else {
            id = String.valueOf(mHistoryId.size());
        }

        LocalActivityManager mManager = getLocalActivityManager();
        Activity preA = mManager.getCurrentActivity();
        View preView = null;
        if (preA != null)
            preView = preA.getWindow().getDecorView();

        mManager.getCurrentId();

        View inView = mManager.startActivity(id, intent).getDecorView();

        mHistoryId.add(id);
        zySetContentView(inView);
    }

    /**
     * Final: every recorded page is cleared and destroyed, but mHistoryId keeps its entries. Each
     * page must be a ZYActivity, or the cast throws.
     */
    public final void clearAllActivity() {
        Iterator<String> ist = mHistoryId.iterator();
        LocalActivityManager mManager = getLocalActivityManager();
        while (ist.hasNext()) {
            String key = ist.next();
            ZYActivity previousA = (ZYActivity) getLocalActivityManager()
                    .getActivity(key);
            previousA.clearActivity();
            destroyZyActivity(key, true);
        }
    }

    @Override
    protected void zySetContentView(View view) {

    }

    @Override
    protected void onDestroy() {
        // Unregisters before super so that no further PageEvent reaches a destroyed group.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


}
