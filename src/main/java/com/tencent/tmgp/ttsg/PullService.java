/*
 * Runs in the background, polling an HTTP endpoint about once an hour and turning the first entry
 * of its JSON reply into a status-bar notification. Each start command rereads the endpoint from
 * the bundled asset sdk.txt into m_pushURL, then starts one worker thread that loops: GET the URL,
 * parse the reply with parseJSON, post it with notifyPushMsg, and sleep for splitTime. m_pushURL
 * is set on the main thread and read by the worker, which also calls initPushURL itself when the
 * value is empty. The static helpers let an activity start the service only when it is not already
 * listed as running.
 */
package com.tencent.tmgp.ttsg;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PullService extends Service {

	/**
	 * Built by initPushURL as pushUrl followed directly by UserType; set to empty after a failed
	 * asset read, which makes the worker retry initPushURL instead of fetching.
	 */
	private String m_pushURL;

	/**
	 * Non-null means the loop has already been started; onDestroy interrupts it to end the loop.
	 */
	private Thread m_pullThread;

	public static final String Pull_Tag = "kot_coco_java_pull";

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(Pull_Tag, " ------------------ PullService : onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(Pull_Tag, " ------------------ PullService : onStartCommand");
		initPushURL();
		// Only the first start command spawns the polling thread; later ones leave it running.
		startPullService();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(Pull_Tag, " ------------------ PullService : onDestroy");
		if (m_pullThread != null) {
			// The loop checks the interrupt flag only between cycles, and SystemClock.sleep does
			// not throw on interrupt but keeps the flag set, so the thread ends after its current
			// sleep.
			m_pullThread.interrupt();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(Pull_Tag, " ------------------ PullService : onBind");
		return null;
	}

	/**
	 * Expects a JSON array and uses only element 0, which is shown only when both title and
	 * content are non-blank after trimming, so a title of "  " is skipped. A missing key or
	 * malformed text throws inside the try and is only logged, so nothing reaches the polling loop
	 * despite the throws clause.
	 */
	private void parseJSON(InputStream inStream) throws Exception {
		try {
			byte[] data = read(inStream);
			// 把字节数组数据转换为字符串
			String json = new String(data);
			Log.i(Pull_Tag, " ---------- php json is : " + json);

			JSONArray array = new JSONArray(json);
			Log.i(Pull_Tag, " ---------- php JSONArray count is : " + array.length());
			if (array.length() > 0) {

				JSONObject jsonObject = array.getJSONObject(0);

				Log.i(Pull_Tag, " ----- php json title : " + jsonObject.getString("title"));
				Log.i(Pull_Tag, " ----- php json content : " + jsonObject.getString("content"));

				String title = jsonObject.getString("title");
				String content = jsonObject.getString("content");

				Log.i(Pull_Tag, " -------------- kot pull title = " + title + " , content = " + content);
				Log.i(Pull_Tag, " -------------- kot title.trim() = " + title + " ,  content.trim() = " + content);
				Log.i(Pull_Tag, " -------------- kot title  is " + (title.trim().length() > 0) + " ,  content.trim() is "
						+ (content.trim().length() > 0));
				Log.i(Pull_Tag, " -------------- kot title.length = " + title.trim().length() + " ,  content.length = "
						+ content.trim().length());

				if (title.trim().length() > 0 && content.trim().length() > 0) {
					notifyPushMsg(title, content);
				}
			}

		} catch (Exception e) {
			Log.i(Pull_Tag, " --- kot push.notifyPushMsg exception");
			e.printStackTrace();
		}
	}

	/**
	 * 读取流 inStream 要读取的流
	 * 
	 * @throws Exception
	 */
	public byte[] read(InputStream inStream) throws Exception {
		// 此类实现了一个输出流，其中的数据被写入一个 byte 数组。缓冲区会随着数据的不断写入而自动增长。可使用 toByteArray() 和
		// toString() 获取数据。
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();

		// Copies in 1024-byte chunks until read returns -1; on an I/O error the bytes read so far
		// are still returned, so callers can get a truncated or empty array instead of an
		// exception.
		try {
			// 创建存放下载内容的地方
			byte[] buffer = new byte[1024];
			// 读取长度
			int len = 0;
			// 开始读取
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}

			// 完毕，关闭所有链接
			inStream.close();
		} catch (Exception e) {
			Log.i(Pull_Tag, " --- kot push.notifyPushMsg exception");
			e.printStackTrace();
		}

		return outStream.toByteArray();
	}

	public void startPullService() {
		Log.i(Pull_Tag, " --- kot pullService : startPullService");
		// startService on a running instance reaches onStartCommand again, so this check stops a
		// second worker from being created.
		if (m_pullThread != null) {
			return;
		}

		Runnable getJSonRunnable = new Runnable() {

			@Override
			public void run() {
				Log.i(Pull_Tag, " --- kot pullService : startPullService -> Runnable");
				// Runs until the service is destroyed: fetch, then sleep until ten minutes past the
				// next hour.
				while (!Thread.currentThread().isInterrupted()) {

					Log.i(Pull_Tag, " --- kot pullService : startPullService -> Runnable : m_pushURL: " + m_pushURL);

					// An empty URL means the asset read failed; this cycle only rereads it and
					// still sleeps, so there is one retry per cycle.
					if (m_pushURL.length() > 0) {
						HttpURLConnection conn = null;
						try {

							URL url = new URL(m_pushURL);
							// Connect and read are each capped at 5 seconds; a status other than
							// 200 is dropped without parsing and the loop simply waits for the
							// next slot.
							conn = (HttpURLConnection) url.openConnection();
							// 设置超时时间
							conn.setConnectTimeout(5000);
							conn.setReadTimeout(5000);
							// 设置请求方式为GET
							conn.setRequestMethod("GET");
							// 如果相应码为200 说明成功请求成功
							if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
								// 获取相应的输入流
								InputStream inStream = conn.getInputStream();
								// 解析返回的消息
								parseJSON(inStream);
							}
						} catch (Exception e) {
							System.out.println(" kot exception --- get push msg error : ");
							e.printStackTrace();
						} finally {
							if (conn != null) {
								conn.disconnect();
							}
						}
					} else {
						initPushURL();
					}

					SystemClock.sleep(splitTime());
				}

			}
		};
		m_pullThread = new Thread(getJSonRunnable);
		m_pullThread.start();
	}

	/**
	 * Returns milliseconds until minute 10 of the next hour in local time, so the wait is always
	 * 601 to 4200 seconds and never targets minute 10 of the current hour. At 14:35:20: now is
	 * 52520 s, target is 15*3600+600 = 54600 s, difference 2080 s, returned as 2080000. At
	 * 14:05:00 it waits 3900 s, until 15:10.
	 */
	public long splitTime() {
		Log.i(Pull_Tag, " ---------- kot PullService::AlarmReceiver");
		Time t = new Time();
		t.setToNow();
		int year = t.year;
		int month = t.month;
		int date = t.monthDay;
		int hour = t.hour; // 0-23
		int minute = t.minute;
		int second = t.second;

		Log.i(Pull_Tag, " ------------ kot PullService time now " + year + "-" + (month + 1) + "-" + date + " :"
				+ hour + ":" + minute + ":" + second);

		// sleep until ten minutes past the next hour
		long secondNow = t.hour * 60 * 60 + t.minute * 60 + t.second;
		long targetTime = (t.hour + 1) * 60 * 60 + 10 * 60;
		long splitTime = targetTime - secondNow;

		Log.i(Pull_Tag, " ------------ kot PullService splitTime :" + splitTime / 3600 + ":" + (splitTime % 3600) / 60
				+ ":" + splitTime % 60);

		return (splitTime * 1000);
	}

	/**
	 * Tapping brings Splash to the front instead of stacking a new copy, and FLAG_AUTO_CANCEL
	 * removes the notification after the tap. R.string.app_name is both the pending-intent request
	 * code and the notification id, so each new message replaces the previous one.
	 */
	public void notifyPushMsg(String title, String msg) {
		try {
			Log.i(Pull_Tag, " ---------- kot PullService::notifyPushMsg");
			NotificationManager nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

			Notification n = new Notification(R.drawable.icon, title, System.currentTimeMillis());
			n.flags = Notification.FLAG_AUTO_CANCEL;
			Intent intent = new Intent(this, Splash.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			PendingIntent contentIntent = PendingIntent.getActivity(this, R.string.app_name, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			n.setLatestEventInfo(this, title, msg, contentIntent);
			nm.notify(R.string.app_name, n);

		} catch (Exception e) {
			Log.i(Pull_Tag, " --- kot push.notifyPushMsg exception");
			e.printStackTrace();
		}

	}

	/**
	 * Reads sdk.txt as a JSON object whose "info" object must hold both pushUrl and UserType. Any
	 * failure, including a missing key, resets m_pushURL to empty.
	 */
	public void initPushURL() {

		Log.i(Pull_Tag, " ---------- kot PullService::getPlatformInfo");
		try {
			AssetManager mgr = getResources().getAssets();
			InputStream in = mgr.open("sdk.txt");
			// 根据得到的输入流 读取一个字节数组。
			byte[] data = read(in);
			// 把字节数组数据转换为字符串
			String json = new String(data);
			Log.i(Pull_Tag, " ---------- sdk.json json is : " + json);

			JSONObject root = new JSONObject(json);

			if (root.length() > 0) {

				JSONObject jsonObject = root.getJSONObject("info");

				Log.i(Pull_Tag, " ----- php json pushUrl : " + jsonObject.getString("pushUrl"));
				Log.i(Pull_Tag, " ----- php json UserType : " + jsonObject.getString("UserType"));

				m_pushURL = jsonObject.getString("pushUrl") + jsonObject.getString("UserType");

				Log.i(Pull_Tag, " ---- kot php Pull msg Url : " + m_pushURL);

			}

		} catch (Exception e) {
			Log.i(Pull_Tag, " --- kot push.initPushURL exception");
			e.printStackTrace();
			m_pushURL = "";
		}

	}

	/**
	 * check pull service 
	 * if no pull service exists ,
	 * start it.
	 * */
	public static void checkAndStartPullService(Context contxt){
		// The start request is skipped only when PullService is among the running services.
		boolean isPull = isPullServiceRunning( contxt );
		if(!isPull){
			Log.i(Pull_Tag, " ------------------ Splash :  PullService will start");
			Intent pullServiceIntent = new Intent( contxt , PullService.class);
			contxt.startService(pullServiceIntent);
		}
	}
	
	
	/**
	 * check if service is running.
	 * and return the state.
	 * */
	public static boolean isPullServiceRunning(Context contxt)
	{
		boolean isRunning = false;
		
		ActivityManager actManager =  (ActivityManager) contxt.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 running services are inspected, so a running PullService beyond that
		// count reads as stopped; the resulting start reaches onStartCommand, where
		// startPullService refuses a second thread.
		List<ActivityManager.RunningServiceInfo> serviceList = actManager.getRunningServices(30);
		if(serviceList.size() > 0)
		{
			Log.i( Pull_Tag , "------------ kot splash com.youai.qile.KingOfTower.PullService  check ");
			
			for(int i = 0; i < serviceList.size();i++)
			{
				if(serviceList.get(i).service.getClassName().equals(PullService.class.getName()))
				{
					System.out.println("------------ kot splash com.youai.qile.KingOfTower.PullService  is running  ");
					isRunning  = true;
					break;
				}
			}
			Log.i( Pull_Tag , "------------ kot splash com.youai.qile.KingOfTower.PullService  state is   "+ isRunning );
			return isRunning;
		}
		else
		{
			return false;
		}
	}
}
