/*
 * Starts the app-wide services once per process and turns Umeng push messages into status-bar
 * notifications, badge updates and local broadcasts. onCreate configures the image loader,
 * analytics, sharing, WeChat and push. It then installs a message handler: each message builds a
 * notification whose tap intent comes from getIntent, fetches fresh badge counts through
 * GetNotification and broadcasts a type-specific action. The push message's numeric custom field
 * decides every branch. The static fields (application context, push agent, callbacks, WeChat API)
 * are shared with the rest of the app and are only set once onCreate has run.
 */
package com.jalmevik.teamie;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import cn.sharesdk.framework.ShareSDK;

import com.easemob.chat.EMChat;
import com.easemob.util.EasyUtils;
import com.google.gson.Gson;
import com.huanxin.Util.DemoHXSDKHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.jalmevik.teamie.activity.MainActivity2;
import com.jalmevik.teamie.database.BadgeDatabase;
import com.jalmevik.teamie.manager.BadgeDisplayManager;
import com.jalmevik.teamie.manager.BadgeManager;
import com.jalmevik.teamie.manager.IconBadgeManager;
import com.jalmevik.teamie.manager.RemoteNotificationManager;
import com.jalmevik.teamie.model.BadgeModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetBadge;
import com.jalmevik.teamie.protocol.response.ResponseGetBadge;
import com.jalmevik.teamie.protocol.response.ResponseGetComerNotification;
import com.jalmevik.teamie.protocol.response.ResponseGetCommentNotification;
import com.jalmevik.teamie.protocol.response.ResponseGetFeedNotification;
import com.jalmevik.teamie.protocol.response.ResponseGetTeamNotification;
import com.jalmevik.teamie.util.ApnsTokenUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

public class TeamieApplication extends Application {
	private static final String TAG = "TeamieApplication";

	/**
	 * Shared display options for image loads that don't use the loader's defaults. They match
	 * getDisplayBuilder: the target view is cleared before each load, EXIF orientation is
	 * honoured, and images are cached in memory and on disk.
	 */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
	.resetViewBeforeLoading(true)
    .considerExifParams(true)
			.cacheInMemory(true).cacheOnDisk(true)
			.build();

	public TeamieApplication getInstance() {
		return singleton;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Stores the application context in the static field that getAppContext returns. It must
		// come first because later steps, such as TCAgent.init, read it back through that getter.
		context = getApplicationContext();
        // Installs the handler for uncaught exceptions on every thread before the remaining SDKs
        // start.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());

		// This local shadows the static field of the same name, and both hold the application
		// context.
		Context context = getApplicationContext();

		File cacheDir = StorageUtils.getCacheDirectory(context);

        // Loader default options; IN_SAMPLE_INT makes the decoder shrink large images by an
        // integer sample factor.
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
		// 创建配置UniversalImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
        .memoryCacheExtraOptions(50000, 50000) // default = device screen dimensions
        .diskCacheExtraOptions(50000, 50000, null)
        .threadPoolSize(3) // default
        .threadPriority(Thread.NORM_PRIORITY - 2) // default
        .tasksProcessingOrder(QueueProcessingType.FIFO) // default
        .denyCacheImageMultipleSizesInMemory()
        .memoryCache(new LruMemoryCache(20 * 1024 * 1024))// You can pass your own memory
														// cache implementation/你可以通过自己的内存缓存实现,默认使用的是LruCache
        .memoryCacheSizePercentage(13) // 设置保留应用内存的13%
		// 设置缓存文件
		.diskCache(new UnlimitedDiskCache(cacheDir))
		.diskCacheSize(50 * 1024 * 1024)
		// 设置缓存文件的最大可达字节
		.diskCacheFileCount(100) // 设置缓存文件的最大数量
		.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.imageDownloader(
				new BaseImageDownloader(context)) // default
		.imageDecoder(new BaseImageDecoder(false))
		.defaultDisplayImageOptions(getDisplayBuilder().build())
		.writeDebugLogs().defaultDisplayImageOptions(imageOptions).build();
		// ImageLoader is a singleton, so this configuration applies app-wide and must be in place
		// before any image is displayed.
		ImageLoader.getInstance().init(config);

		TCAgent.init(TeamieApplication.getAppContext());

		ShareSDK.initSDK(getApplicationContext());
		
		// The last argument turns on the WeChat SDK's signature check; the same APP_ID is then
		// registered.
		api = WXAPIFactory.createWXAPI(getApplicationContext(), APP_ID, true);
		api.registerApp(APP_ID);

		mPushAgent = PushAgent.getInstance(this);
		
		// Push debug logging follows the build type, so it is off in release builds.
		mPushAgent.setDebugMode(BuildConfig.DEBUG);
		
		// The push token is refreshed only when a user is logged in (id above zero).
		if(PreferenceUtil.getCurrentUserId()>0)
		{
			ApnsTokenUtil.UpdateToken(getApplicationContext());
		}
		UmengMessageHandler umengMessageHandler = new UmengMessageHandler(){
		    /**
		    * 通知消息的回调方法
		    * */
		    @Override
		    public void dealWithNotificationMessage(Context context, UMessage msg) {
		        super.dealWithCustomMessage(context, msg);
		        // The custom field carries the notification type as a decimal string. A
		        // non-numeric value throws NumberFormatException, and the rest of the handler does
		        // not run.
		        int custom = Integer.parseInt(msg.custom);
		        final NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
				KeyguardManager mKeyguardManager = (KeyguardManager)TeamieApplication.this.getSystemService(Context.KEYGUARD_SERVICE);
		        // Foreground app, unlocked screen and a type other than 14 or 15: the notification
		        // is only flashed, posted and then removed two seconds later. In every other case
		        // it stays. Both paths use the same id, so each new push replaces the previous
		        // one.
		        if(EasyUtils.isAppRunningForeground(TeamieApplication.this.getApplicationContext())&&custom!=14&&custom!=15&&!mKeyguardManager.inKeyguardRestrictedInputMode())
		        {
		        	nm.notify(R.string.app_name, getNotification(context, msg));
					// The Handler posts the cancel to the looper of the thread running this
					// callback.
					new Handler().postDelayed(new Runnable(){
							//2秒后取消通知
							@Override
							public void run()
							{
								nm.cancel(R.string.app_name);
							}
					},2000);
		        	
		        }else
		        {
		        	nm.notify(R.string.app_name, getNotification(context, msg));
		        }
		        
		        // After posting, badge counts are refreshed from the server and GetNotice is
		        // broadcast. Then exactly one typed action follows: 1 getComment, 2 getLike, 11
		        // getInviteCodeNotice, 12 getNewFollowers, 13 getNewMembers, anything else
		        // getCommonNotice.
		        GetNotification(getApplicationContext());
				RemoteNotificationManager.sendGetNoticeBroadCast(getApplicationContext(), "GetNotice");
				if(custom==1)
				{
				    RemoteNotificationManager.sendGetNoticeBroadCast(getApplicationContext(), "getComment");
				}else if(custom==2)
				{
				    RemoteNotificationManager.sendGetNoticeBroadCast(getApplicationContext(),"getLike");
				}else if(custom==11){
				    RemoteNotificationManager.sendGetNoticeBroadCast(getApplicationContext(),"getInviteCodeNotice");
				}else if(custom==12){
					RemoteNotificationManager.sendGetNoticeBroadCast(getApplicationContext(),"getNewFollowers");
				}else if(custom==13){
					RemoteNotificationManager.sendGetNoticeBroadCast(getApplicationContext(),"getNewMembers");
				}else
				{
					RemoteNotificationManager.sendGetNoticeBroadCast(getApplicationContext(),"getCommonNotice");
				}
				
				 
		    };
		    /**
		    * 自定义通知栏样式的回调方法
		    * */
		    @Override
		    public Notification getNotification(Context context,UMessage msg) {
		        Notification n; 
				NotificationCompat.Builder builder2 = new NotificationCompat.Builder(context);
				builder2.setAutoCancel(true);
		        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent from
		        // this path and creates one that carries this message's extras. getIntent also
		        // adjusts badge counts, so those changes happen when the notification is built,
		        // not when it is tapped.
		        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, TeamieApplication.this.getIntent(msg), PendingIntent.FLAG_CANCEL_CURRENT);
				builder2.setContentTitle(msg.title)
				.setContentText(msg.text)
				.setSmallIcon(R.drawable.status_bar_icon_default)
				.setTicker(msg.text)
				.setContentIntent(pendingIntent);

		        KeyguardManager mKeyguardManager = (KeyguardManager)TeamieApplication.this.getSystemService(Context.KEYGUARD_SERVICE);
		        // Silent when the user is already in the app with the screen unlocked; otherwise
		        // default sound, vibration and lights.
		        if(EasyUtils.isAppRunningForeground(TeamieApplication.this.getApplicationContext())&&!mKeyguardManager.inKeyguardRestrictedInputMode())
		        {
		        	builder2.setSound(null);
		        }else{
		        	builder2.setDefaults(Notification.DEFAULT_ALL);
		        }

		        n = builder2.build();
		        return n; 
		    }
		    
		};
		mPushAgent.setMessageHandler(umengMessageHandler);
		
		//设置注册的回调处理
		mRegisterCallback = new IUmengRegisterCallback() {
		    @Override
		    public void onRegistered(String registrationId) {
		        //onRegistered方法的参数registrationId即是device_token
		        Intent intent = new Intent(CALLBACK_RECEIVER_ACTION);
		        // Both register and unregister broadcast CALLBACK_RECEIVER_ACTION with no extras,
		        // so receivers learn only that registration changed.
		        TeamieApplication.this.sendBroadcast(intent);
		    }
		};
		mPushAgent.setRegisterCallback(mRegisterCallback);

		mUnregisterCallback = new IUmengUnregisterCallback(){

		    @Override
		    public void onUnregistered(String registrationId) {
		        //onUnregistered方法的参数registrationId即是device_token
		        Intent intent = new Intent(CALLBACK_RECEIVER_ACTION);
		        TeamieApplication.this.sendBroadcast(intent);
		    }
		};
		mPushAgent.setUnregisterCallback(mUnregisterCallback);
		
		
		// Everything above runs in every process that loads this application. Only the chat SDK
		// setup below is limited to the main process, whose name equals the package name.
		int pid = android.os.Process.myPid();
		String processAppName = getAppName(pid);
		// 如果APP启用了远程的service，此application:onCreate会被调用2次
		// 为了防止环信SDK被初始化2次，加此判断会保证SDK被初始化1次
		// 默认的APP会在以包名为默认的process name下运行，如果查到的process name不是APP的process name就立即返回

		if (processAppName == null
				|| !processAppName.equalsIgnoreCase(getPackageName())) {
			// 则此application::onCreate 是被service 调用的，直接返回
			return;
		}

		hxSDKHelper.onInit(getApplicationContext());

		// 取消掉默认使用log输出
		EMChat.getInstance().setDebugMode(BuildConfig.DEBUG);
	}

	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();

	/**
	 * Walks the running processes and returns the name of the one whose pid matches, or null if
	 * none does; null makes onCreate skip chat setup.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
					.next());
			try {
				if (info.pid == pID) {
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;

	}

	/**
	 * Returns a new builder on each call, so callers can add options without affecting the shared
	 * defaults.
	 */
	public DisplayImageOptions.Builder getDisplayBuilder() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
        .considerExifParams(true)
				.cacheInMemory(true).cacheOnDisk(true);

		return builder;

	}
	
	private Intent getIntent(UMessage msg)
	{
		// Maps the push type to the Flag extra read by MainActivity2: 1→1, 2→2, 11→4, 12→6, 13→7,
		// 14→8, 15→9, anything else 3. Every branch adds NEW_TASK and the launcher action and
		// category.
		int custom = Integer.parseInt(msg.custom);
		
		Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
		if(custom==1)
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.putExtra("Flag", 1);
			// Comment pushes carry the feed and comment ids to open.
			ResponseGetCommentNotification resp = new Gson().fromJson(msg.extra.toString(), ResponseGetCommentNotification.class);
			intent.putExtra("feedId",resp.getFeedId());
			intent.putExtra("commentId",resp.getCommentId());

		}else if(custom==2)
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.putExtra("Flag", 2);
		}else if(custom==11)
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.putExtra("Flag", 4);
		}else if(custom==12)
		{

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ResponseGetComerNotification resp = new Gson().fromJson(msg.extra.toString(), ResponseGetComerNotification.class);
			// A follower push is counted as read in advance: the follower and total badges each
			// drop by one, are saved to the server and database, and are redrawn. For example,
			// follower 3 and total 5 become 2 and 4.
			BadgeModel mBadgeModel = BadgeManager.getBadge(getApplicationContext());
			mBadgeModel.setNewFollowerBadge(mBadgeModel.getNewFollowerBadge()-1);
			mBadgeModel.setTotalBadge(mBadgeModel.getTotalBadge()-1);
			BadgeManager.asyncUpdateBadgeToServerAndDB(getApplicationContext(), mBadgeModel);
			BadgeDisplayManager.updateAllBadge(context, mBadgeModel);
			intent.putExtra("teamId", resp.getTeamId());
			intent.putExtra("Flag", 6);



		}else if(custom==13)
		{

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ResponseGetComerNotification resp = new Gson().fromJson(msg.extra.toString(), ResponseGetComerNotification.class);
			BadgeModel mBadgeModel = BadgeManager.getBadge(getApplicationContext());
			// Same advance decrement as for followers, applied to the new-member badge; team id
			// and name go into the intent.
			mBadgeModel.setNewMemberBadge(mBadgeModel.getNewMemberBadge()-1);
			mBadgeModel.setTotalBadge(mBadgeModel.getTotalBadge()-1);
			BadgeManager.asyncUpdateBadgeToServerAndDB(getApplicationContext(), mBadgeModel);
			BadgeDisplayManager.updateAllBadge(context, mBadgeModel);
			intent.putExtra("teamId", resp.getTeamId());
			intent.putExtra("teamName", resp.getTeamName());

			intent.putExtra("Flag", 7);
		}else if(custom==14){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ResponseGetTeamNotification resp = new Gson().fromJson(msg.extra.toString(), ResponseGetTeamNotification.class);
			BadgeModel mBadgeModel = BadgeManager.getBadge(getApplicationContext());
			// For team and feed pushes, the total comes from the badge string in the payload minus
			// one rather than from the local count: "5" gives 4. A non-numeric string throws
			// NumberFormatException.
			mBadgeModel.setTotalBadge(Integer.parseInt(resp.getBadge())-1);
			BadgeManager.asyncUpdateBadgeToServerAndDB(getApplicationContext(), mBadgeModel);
			BadgeDisplayManager.updateAllBadge(context, mBadgeModel);
			intent.putExtra("teamId", resp.getTeamId());

			intent.putExtra("Flag", 8);

		}else if(custom==15){

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ResponseGetFeedNotification resp = new Gson().fromJson(msg.extra.toString(), ResponseGetFeedNotification.class);
			BadgeModel mBadgeModel = BadgeManager.getBadge(getApplicationContext());
			mBadgeModel.setTotalBadge(Integer.parseInt(resp.getBadge())-1);
			BadgeManager.asyncUpdateBadgeToServerAndDB(getApplicationContext(), mBadgeModel);
			BadgeDisplayManager.updateAllBadge(context, mBadgeModel);
			intent.putExtra("feedId",resp.getFeedId());
			intent.putExtra("Flag", 9);
		}
		else
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.putExtra("Flag", 3);
		}
		return intent;
	}

	/**
	 * Wraps an empty intent with request code 1; the flags are passed straight to
	 * PendingIntent.getActivity.
	 */
	public PendingIntent getDefaultIntent(int flags) {
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1,
				new Intent(), flags);
		return pendingIntent;
	}


	/**
	 * Fetches badge counts for the current user. Request 163 is posted only when the user id isn't
	 * -1. On success, the first result is stored in badgeModel, the launcher icon badge is
	 * refreshed and the row is written to BadgeDatabase; failures are ignored.
	 * asyncUpdateBadgeFromServer2DB runs afterwards whatever the user id.
	 */
	public static void GetNotification(final Context context)

	{
		RequestGetBadge req = new RequestGetBadge(PreferenceUtil.getCurrentUserId(context));
		if(PreferenceUtil.getCurrentUserId(context)==-1)
		{

		}else
		{
			NetworkUtil.asyncPost(163, req,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {

							// Decodes the body with the platform default charset.
							String jsonData = new String(responseBody);
							ResponseGetBadge resp = new Gson().fromJson(jsonData,
									ResponseGetBadge.class);

							// A null response, or an empty or null-headed results list, leaves the
							// stored model and database untouched.
							if (resp != null && resp.results != null
									&& resp.results.size() > 0 &&resp.results.get(0)!=null) {

								badgeModel = resp.results.get(0);

								IconBadgeManager.setIconBadge(TeamieApplication.getAppContext());
								BadgeDatabase.InsertBadgeDataBase(context,
										badgeModel);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {

						}

					});

		}
		BadgeManager.asyncUpdateBadgeFromServer2DB(context);
	}

	/**
	 * Clears badge counts for one push type and syncs them. Type 1 takes one off the comment and
	 * total badges. Type 2 subtracts all likes from the total and zeroes likes: total 10 with 3
	 * likes becomes 7 and 0. Types 12 and 13 subtract followers and members from the total and
	 * zero both. The display is redrawn for any non-null model, even when nothing changed.
	 */
	private void updateBadge(int custom, BadgeModel badgeModel) {

		if (badgeModel == null) {
			return;
		} else {
			if (custom == 1) {
				badgeModel.setCommentBadge(badgeModel.getCommentBadge() - 1);
				badgeModel.setTotalBadge(badgeModel.getTotalBadge() - 1);
				BadgeManager.asyncUpdateBadgeToServerAndDB(getAppContext(),
						badgeModel);

			} else if (custom == 2) {
				badgeModel.setTotalBadge(badgeModel.getTotalBadge()
						- badgeModel.getLikeBadge());
				badgeModel.setLikeBadge(0);
				BadgeManager.asyncUpdateBadgeToServerAndDB(getAppContext(),
						badgeModel);

			} else if (custom == 12 || custom == 13) {
				badgeModel.setTotalBadge(badgeModel.getTotalBadge()
						- badgeModel.getNewFollowerBadge()
						- badgeModel.getNewMemberBadge());
				badgeModel.setNewFollowerBadge(0);
				badgeModel.setNewMemberBadge(0);

				BadgeManager.asyncUpdateBadgeToServerAndDB(getAppContext(),
						badgeModel);

			}

			BadgeDisplayManager.updateAllBadge(getAppContext(), badgeModel);

		}

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	private static TeamieApplication singleton;
	public static IWXAPI api;
	/**
	 * Used to create and register the WeChat API in onCreate; WXAppRegister reads its id from the
	 * wxAppId resource instead.
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static PushAgent mPushAgent;
	public static IUmengRegisterCallback mRegisterCallback;
	public static IUmengUnregisterCallback mUnregisterCallback;
	public static final String CALLBACK_RECEIVER_ACTION = "callback_receiver_action";
	private static Context context;
	/**
	 * Holds the latest badge result stored by GetNotification.
	 */
	private static BadgeModel badgeModel;

	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getAppContext() {
		return TeamieApplication.context;
	}
}
