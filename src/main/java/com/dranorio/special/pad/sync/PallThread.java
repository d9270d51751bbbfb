/*
 * Crawls a tree of pages in the background, starting from one seed URL chosen by
 * Constant.IS_FINE_CLASS. WorkThread takes URLs one at a time from the head of a FIFO queue and
 * asks RequestManager for each page. The success callback pulls child URLs out of the text and
 * adds them to the tail, so pages are visited level by level, while failed URLs go back into the
 * queue. When the queue is empty and no request is out, the finish time is stored through
 * ZYPreference and the thread ends. stop() clears the queue and the working flag.
 */
package com.dranorio.special.pad.sync;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.util.ZYPreference;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;

public class PallThread {

    private static final String TAG = "pallthread";

    /**
     * While this is false, log() prints nothing.
     */
    private boolean DEBUG = false;

    private Context mCtx;

    private long beginTime;

    private LinkedBlockingDeque<String> appUrlQueue = new LinkedBlockingDeque<String>();

    /**
     * The list is reused for each response, cleared and refilled inside onSuccess before its items
     * are queued.
     */
    private ArrayList<String> childUrls;

    /**
     * The worker loop reads this on each turn; volatile lets a stop() from another thread be seen.
     */
    private volatile boolean working = false;

    private RequestManager requestManager;

    private RequestManager.Request request = new RequestManager.Request();

    /**
     * Only one request is out at a time, so this names the URL a failure callback puts back.
     */
    private String requestUrl;//当前的url

    /**
     * This is a running total of child URLs found, not of requests made, and is shown in the final
     * log line.
     */
    private int sum = 0;

    public PallThread(Context mCtx){
        beginTime = 0;
        this.mCtx = mCtx;
        requestManager = RequestManager.getInstance(this.mCtx.getApplicationContext());
        request.reqMethod = 1;
        childUrls = new ArrayList<String>();
        String url = null;
        if(Constant.IS_FINE_CLASS){
            url = "http://content.example/pps/s.py?pg=c&gd=6&cd=914";
        }else{
            url = "http://content.example/pps/s.py?pg=c&gd=8&cd=3281";
        }
        appUrlQueue.add(url);
    }


    public void start(){
        working = true;
        // beginTime is set right after the thread starts, and the end log measures elapsed seconds
        // from it.
        new WorkThread().start();
        beginTime = System.currentTimeMillis();
        log("pall thread start");
    }

    public void stop(){
        working = false;
        // The worker leaves its loop once it next checks working.
        appUrlQueue.clear();
        log("pall thread stop");
    }

    private void log(String str){
        if(DEBUG){
            Log.i(TAG,str);
        }
    }

    private class WorkThread extends Thread{

        /**
         * True while no request is out: it is cleared just before a request is sent and set again
         * by either callback, which keeps one request in flight. While it is false the loop keeps
         * turning without touching the queue.
         */
        private volatile boolean haveDoneOnce = true;

        @Override
        public void run() {
            while (working){
                /**
                 * 直到queue为空、其子界面的url也都请求完成，当前界面执行已经执行完成了
                 */
                if(haveDoneOnce) {
                    // An empty queue with no request out means every page found so far has been
                    // fetched.
                    if (appUrlQueue.size() != 0) {
                        haveDoneOnce = false;
                        requestUrl = appUrlQueue.poll();
                        request.url = requestUrl;
                        requestManager.requestData(request, new RequestManager.DataLoadListener() {
                            @Override
                            public void onSuccess(int statusCode, String content) {
                                childUrls.clear();
                                // Children are queued before haveDoneOnce is set, so the loop
                                // cannot see an empty queue while this page's links are still
                                // pending.
                                childUrls.addAll(parseContentToUrls(content));
                                for (String url : childUrls) {
                                    appUrlQueue.add(url);
                                }
                                haveDoneOnce = true;
                                sum = sum + childUrls.size();
                                log("request success child url size --------- :  " + childUrls.size());
                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                // The URL is put back at the tail, so other URLs are tried before
                                // the retry; there is no retry count.
                                appUrlQueue.add(requestUrl);
                                haveDoneOnce = true;//请求存在失败的情况，再把这个url放进去，重新来一次。
                                log("request fail : fail url  --------- :  " + requestUrl);
                            }
                        },506);

                        try {
                            // The thread waits half a second after sending each request before it
                            // checks again.
                            sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        log("pall thread end, sum is :" + sum +"  use time   "+(System.currentTimeMillis()-beginTime)/1000 + "s");
                        ZYPreference.getInstance(mCtx.getApplicationContext()).storeLastPallThreadSuccessTime(System.currentTimeMillis());
                        break;
                    }
                }
            }
        }


        /**
         * Finds each "url" key and takes the text after it up to the next quote. For
         * {"url":"/pps/a"} the key is at 2, the value starts at 2+3+3 = 8 and the next quote is at
         * 14, so /pps/a is read and returned with the seed URLs' host in front.
         */
        private ArrayList<String> parseContentToUrls(String content){
            ArrayList<String> result = new ArrayList<>();
            if(!TextUtils.isEmpty(content)) {
                int urlKeyIndex = content.indexOf("url", 0);
                int searchLength = "url".length();
                while (urlKeyIndex != -1) {
                    // 值从 url":" 之后开始，到下一个引号为止
                    int valueStart = urlKeyIndex + searchLength + "\":\"".length();
                    int quoteIndex = content.indexOf("\"", valueStart);
                    if (quoteIndex == -1) {
                        break;
                    }
                    String url = content.substring(valueStart, quoteIndex);
                    log("url: " + url);
                    // Only values starting with /pps are kept; anything else, an empty value
                    // included, is just logged.
                    if (!TextUtils.isEmpty(url) && url.startsWith("/pps")) {
                        result.add("http://content.example" + url);
                    } else {
                        log("content   :   " + content);
                        log("exception   :   " + url);
                    }
                    // The search goes on from the closing quote, so the value itself is not
                    // scanned again.
                    urlKeyIndex = content.indexOf("url", quoteIndex);
                }
            }
            return result;
        }
    }

}
