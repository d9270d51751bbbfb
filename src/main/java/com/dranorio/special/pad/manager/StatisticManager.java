/*
 * Sends one statistic report per day for the logged-in teacher and current class, and keeps failed
 * reports in local storage until a retry succeeds. uploadDailyStatistcData compares the current
 * class and today's date with the values saved in ZYPreference after the last successful send, and
 * builds a request only when one of them has changed. On failure the record goes into
 * StatisticLocalDataDao and startStatisticThread launches StatisticThread. That thread wakes every
 * three minutes and passes each stored record to statistcDailyData. A success on either path
 * deletes the stored record, so it is not sent again.
 */
package com.dranorio.special.pad.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.pad.data.bean.Classes;
import com.dranorio.special.pad.data.bean.LocalRecordPref;
import com.dranorio.special.pad.data.bean.StatisticLocalRecord;
import com.dranorio.special.pad.data.bean.Teacher;
import com.dranorio.special.pad.net.RequestBuilder;
import com.dranorio.special.pad.util.PhoneUtils;
import com.dranorio.special.pad.util.ZYPreference;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticManager {

	/**
	 * Created on the first getInstance call and cleared by releaseStatisticManager, so the next
	 * getInstance builds a new manager.
	 */
	private static StatisticManager instance = null;
	private Context ctx;
	private ZYPreference zyPreference;
	/**
	 * Built in the constructor but not started there; only startStatisticThread starts it, and
	 * only when local records exist.
	 */
	private StatisticThread statisticThread;
	private final String TAG = "statistic";
	private StatisticManager(Context context) {
		ctx = context;
		zyPreference = ZYPreference.getInstance(ctx);
		statisticThread = new StatisticThread();
	}

	public static StatisticManager getInstance(Context context) {
		if (instance == null) {
			// Only the first caller's context is kept; contexts passed on later calls are ignored
			// while the instance exists.
			instance = new StatisticManager(context);
		}
		return instance;
	}

	public void uploadDailyStatistcData() {
		// Nothing is sent when both the saved class id equals the current class and the saved date
		// equals today's date string; a class switch or a new day lets one more send through.
		if (!zyPreference.getLastStatisticClassId().equals(
				zyPreference.getCurrentClasses().classId)
				|| !zyPreference.getLastStatisticDailyDataTime().equals(
						PhoneUtils.getDateByTimeStamp(System
								.currentTimeMillis()))) {
			Teacher teacher = zyPreference.getLoginTeacher();
			// Without a logged-in teacher nothing is sent or stored locally.
			if (teacher != null) {
				Classes classes = zyPreference.getCurrentClasses();
				final StatisticLocalRecord localRecord = new StatisticLocalRecord();
				localRecord.classId = classes.classId;
				localRecord.teacherId = teacher.getId();
				// The same date string is the request parameter, the value later stored as the
				// last sent date, and the value compared against today's date in
				// statistcDailyData.
				localRecord.localIime = PhoneUtils
						.getDateByTimeStamp(System.currentTimeMillis());

				RequestManager requestManager = RequestManager
						.getInstance(ctx.getApplicationContext());
				RequestManager.Request appRequest = RequestBuilder.getStatisticRequest(
						localRecord.classId, localRecord.teacherId,
						localRecord.localIime);
				requestManager.requestData(appRequest,new RequestManager.DataLoadListener() {
					
					@Override
					public void onSuccess(int statusCode, String content) {
						log("result : " + content);
						try {
							// The reply is only checked for being JSON; a non-JSON body throws
							// JSONException, which is printed, and no preference or local record
							// changes.
							JSONObject resultObject = new JSONObject(content);
							// Status 2 and the saved date and class make later calls on the same
							// day and class skip. Deleting the local copy stops StatisticThread
							// from sending it again.
							zyPreference.storeLocalRecordStatusData(new LocalRecordPref(localRecord.localIime, localRecord.classId, 2));
							zyPreference.storeLastStatisticDailyDataTime(localRecord.localIime);
							zyPreference.storeLastStatisticClassId(localRecord.classId);
							StatisticLocalDataDao.getInstance(ctx)
									.deleteStatisticLocaRecord(localRecord);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
					@Override
					public void onFailure(Throwable error, String errMsg) {
						log("error : " + errMsg);
						// On failure the record is kept locally with status 1, and the retry
						// thread is started so the record is resent later.
						StatisticLocalDataDao.getInstance(ctx)
						.storeStatisticLocaRecord(localRecord);
						
						zyPreference.storeLocalRecordStatusData(new LocalRecordPref(localRecord.localIime, localRecord.classId, 1));
						startStatisticThread();
					}
				},
				504);
			}
		}
	}

	/**
	 * Retry path used by StatisticThread. Failures are ignored here, so the record stays in local
	 * storage and the next pass sends it again.
	 */
	private void statistcDailyData(final StatisticLocalRecord localRecord) {
		RequestManager requestManager = RequestManager
				.getInstance(ctx.getApplicationContext());
		RequestManager.Request appRequest = RequestBuilder.getStatisticRequest(
				localRecord.classId, localRecord.teacherId,
				localRecord.localIime);
		requestManager.requestData(appRequest,new RequestManager.DataLoadListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				log("result : " + content);
				try {
					JSONObject resultObject = new JSONObject(content);
					StatisticLocalDataDao.getInstance(ctx)
							.deleteStatisticLocaRecord(localRecord);
					// The last-sent markers are updated only for a record dated today, so a
					// retried record from an earlier day does not mark today as done.
					if (localRecord.localIime.equals(PhoneUtils
							.getDateByTimeStamp(System.currentTimeMillis()))) {
						zyPreference.storeLastStatisticDailyDataTime(localRecord.localIime);
						zyPreference.storeLastStatisticClassId(localRecord.classId);
						zyPreference.storeLocalRecordStatusData(new LocalRecordPref(localRecord.localIime, localRecord.classId, 2));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(Throwable error, String errMsg) {
			}
		},
		504);
	}

	public void releaseStatisticManager() {
		stopStatisticThread();
		instance = null;
	}
	
	private void log(String msg){
		Log.i(TAG, msg);
	}
	
	public void startStatisticThread(){
		// With an empty local store the thread is not started.
		ArrayList<StatisticLocalRecord> records = StatisticLocalDataDao.getInstance(ctx).queryLocalRecord();
		if(records.size() == 0){
		}else{
			if(statisticThread == null){
				statisticThread = new StatisticThread();
			}
			
			if(!statisticThread.isAlive()){
				statisticThread.start();
				log("startStatisticThread");	
			}else{
				log("StatisticThread already start");	
			}
		}
	}
	
	private void stopStatisticThread(){
		// Only clears the loop flag; the thread ends after its current sleep and pass finish.
		if(statisticThread != null && statisticThread.isAlive()){
			statisticThread.stopStatisticThread();
			log("stopStatisticThread");			
		}else{
			log("StatisticThread already stop");					
		}
	}
	
	class StatisticThread extends Thread {
		/**
		 * Set when run begins and cleared by stopStatisticThread; it is checked once per loop,
		 * before each sleep.
		 */
		private boolean working = false;
		@Override
		public void run() {
			working = true;
			while (working) {
				try {
					// Each pass waits three minutes first, so the first retry comes three minutes
					// after the start. An interrupt is printed and ends the wait early.
					Thread.sleep(3 * 60 * 1000); // sleep
					log("sleep 3*60*1000 seconds");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				ArrayList<StatisticLocalRecord> localRecords = StatisticLocalDataDao
						.getInstance(ctx).queryLocalRecord();
				if (localRecords != null && localRecords.size() > 0) {
					log("local records size is " + localRecords.size());
					// Each stored record is resent asynchronously, and each success deletes that
					// record, so later passes shrink.
					for (int i = 0; i < localRecords.size(); i++) {
						log("local record : " + localRecords.get(i));
						statistcDailyData(localRecords.get(i));
					}
				}else{
					log("local records size is 0");
				}
			}
		}
		public void  stopStatisticThread(){
			working = false;
		}
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the manager.
	 * Message codes 0 to 5 each show a toast; other codes do nothing.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(ctx, "统计成功", Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(ctx, "今日已统计", Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(ctx, "统计接口调用失败", Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(ctx, "激活码为空", Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(ctx, "上报接口调用失败", Toast.LENGTH_LONG).show();
				break;
			case 5:
				Toast.makeText(ctx, "check local", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	
}
