/*
 * Sets up the app's shared runtime once per process and tears it down again. initialize builds the
 * single instance, whose constructor fixes the image cache settings and then runs init: init sets
 * the video paths, starts a background thread that loads saved downloads into mDownloadTasks,
 * applies any stored server address, configures networking, the image cache and the design
 * resolution, starts the services and the download queue, creates the folders and asks the server
 * for its config. destroy stops the queue and the services and drops the instance, so a later
 * initialize builds a fresh one.
 */
package com.zalbezo.needs.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import cn.sharesdk.framework.ShareSDK;

import com.zalbezo.needs.app.ui.AddressService;
import com.zalbezo.needs.app.ui.DownloadNetworkSevice;
import com.zalbezo.needs.app.ui.NetworkListenerSevice;
import com.zalbezo.needs.app.ui.SdcardStatusListenerSevice;
import com.zalbezo.needs.app.utils.StringUtils;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCacheManager;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDNetwork;
import com.zalbezo.needs.base.NDNetworkConfig;
import com.zalbezo.needs.base.NDRequestManager;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.base.NetworkDefine;
import com.zalbezo.needs.base.download.DownloadQueue;
import com.zalbezo.needs.base.download.DownloadTask;
import com.zalbezo.needs.base.download.NDDonwloadVideoNode;
import com.zalbezo.needs.logic.FileUtils;
import com.zalbezo.needs.logic.Model.NDAddressModel;
import com.zalbezo.needs.logic.Model.serverConfig;
import com.zalbezo.needs.logic.NDDownloadService;
import com.zalbezo.needs.logic.NDResolution;
import com.zalbezo.needs.logic.NDUserImpl;
import com.zalbezo.needs.logic.db.AddressDBHandle;
import com.zalbezo.needs.logic.db.DBOpenHelper;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackListBlock;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NDManger {

	/**
	 * Null until initialize runs and again after destroyRunning, so initialize builds at most one
	 * instance at a time.
	 */
	private static NDManger manager = null;
	private Context mContext;

	/**
	 * Keyed by section id and filled from the background thread started in initData. It is static,
	 * so it outlives the instance. destroyRunning clears it and then gives it a new map.
	 */
	public static Map<Integer, DownloadTask> mDownloadTasks = new HashMap<Integer, DownloadTask>();

	/**
	 * These three are static and assigned only in the constructor, before init reads them through
	 * createImageCache.
	 */
	private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = null;

	private static int DISK_IMAGECACHE_QUALITY = 0;

	private static int DISK_IMAGECACHE_SIZE = 0;

	private static String TAG = NDManger.class.getSimpleName();

	/**
	 * The cache fields must be set before init(), because init calls createImageCache, which
	 * passes them on.
	 */
	private NDManger(Context context) {
		mContext = context;
		ShareSDK.initSDK(mContext, "YOUR_SHARESDK_INIT_APP_KEY", true);
		DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
		DISK_IMAGECACHE_QUALITY = 100;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Scales the device memory class by a fixed factor; for a memory class of 64 this gives 64
		// * 1232896 / 8 = 9863168.
		DISK_IMAGECACHE_SIZE = am.getMemoryClass() * 1232896 / 8;
		init();
	}

	/**
	 * Does nothing if an instance already exists, so a second call with another context keeps the
	 * first context.
	 */
	public static void initialize(Context context) {
		if (manager == null) {
			manager = new NDManger(context);
		}
	}

	public static void destroy() {
		if (null != manager) {
			manager.destroyRunning();
		}
	}

	/**
	 * Closes the queue before clearing the task map, then stops all four services this class may
	 * start, including AddressService, which initData starts only when the address table is empty.
	 */
	private void destroyRunning() {
		DownloadQueue.getInstance().closeQueue();
		mDownloadTasks.clear();

		Intent intentNetWork = new Intent(mContext, NetworkListenerSevice.class);
		mContext.stopService(intentNetWork);

		Intent intentdlNetwrod = new Intent(mContext,
				DownloadNetworkSevice.class);
		mContext.stopService(intentdlNetwrod);

		Intent intentSDcard = new Intent(mContext,
				SdcardStatusListenerSevice.class);
		mContext.stopService(intentSDcard);

		mContext.stopService(new Intent(mContext, AddressService.class));

		manager = null;
		mDownloadTasks = new HashMap<Integer, DownloadTask>();
	}

	private void createImageCache() {
		NDCacheManager.getInstance().init(mContext,
				mContext.getPackageCodePath(), DISK_IMAGECACHE_SIZE,
				DISK_IMAGECACHE_COMPRESS_FORMAT, DISK_IMAGECACHE_QUALITY,
				NDCacheManager.CacheType.MEMORY);
	}

	/**
	 * initVideoPath runs before mkdir so the folder created for videos follows the chosen sdcard
	 * path.
	 */
	private void init() {
		initVideoPath();
		initData();
		// If reading the stored server IP throws, or it is empty, BASE_DOMAIN keeps its current
		// value; the domain is set before the network config and request manager are initialised.
		try {
			if (!StringUtils.isEmpty(NDSaveData.getServerIP(mContext))) {
				Contants.BASE_DOMAIN = NDSaveData.getServerIP(mContext);
			}
		} catch (Exception e) {
		}
		NDNetwork.setNDNetworkConfig(new NDNetworkConfig());
		NDRequestManager.init(mContext, Contants.BASE_PATH,
				"image");
		createImageCache();
		NDResolution.getInstance(mContext).setDesignResolutionSize(1080, 1920);

		Intent intent = new Intent(mContext, SdcardStatusListenerSevice.class);
		mContext.startService(intent);
		DownloadQueue.getInstance().startQueue();
		Intent intentdl = new Intent(mContext, DownloadNetworkSevice.class);
		mContext.startService(intentdl);

		mkdir();
		getServerConfig();
	}

	/**
	 * Loads every downloaded course, then each course's sections; each section gets a DownloadTask
	 * stored under its section id.
	 */
	private void initDownloadTask() {
		final NDDownloadService downloadService = new NDDownloadService();
		downloadService.getAllDownloadCourse(
				new NDAnalyzeBackListBlock<NDDonwloadVideoNode>() {
					@Override
					public void OnAnalyzeBackBlock(
							NDCommonResult commonResult,
							List<NDDonwloadVideoNode> data) {
						if (data != null) {
							for (NDDonwloadVideoNode temp : data) {
								downloadService
										.getAllDownloadSectionByCourseId(
												temp.getCourseId(),
												new NDAnalyzeBackListBlock<NDDonwloadVideoNode>() {
													@Override
													public void OnAnalyzeBackBlock(
															NDCommonResult commonResult,
															List<NDDonwloadVideoNode> data) {
														for (NDDonwloadVideoNode temp : data) {
															DownloadTask dltask = new DownloadTask(
																	temp);
															mDownloadTasks
																	.put(
																			temp.getSectionId(),
																			dltask);
															// A task is queued only when all three hold: the
															// current network is Wi-Fi, the user has not paused
															// that section, and it has not finished downloading;
															// otherwise it is only kept in the map.
															if (NDNetwork
																	.currentNetwork(mContext) == NetworkDefine.NetworkStatus.NETWORK_STATUS_WIFI) {
																if (!NDSaveData
																		.getDownloadPausedStatus(
																				temp.getSectionId(),
																				mContext)) {
																	if (!temp.isDownloadOver()) {
																		DownloadQueue
																				.getInstance()
																				.addTask(
																						dltask);
																	}
																}
															}

														}
													}
												}, mContext);
							}
						}
					}
				}, mContext);
	}

	/**
	 * With only one sdcard the Contants video paths keep their existing values.
	 */
	private void initVideoPath() {
		if (FileUtils.isTwoSdcard(mContext)) {
			Contants.BASE_VIDEO_PATH = NDSaveData.getDownloadSDcardPath(
					mContext) + Contants.BASE_FOLDER_PATH;
			Contants.VIDEO_PATH = Contants.BASE_VIDEO_PATH + "/video";
		}
	}

	/**
	 * Runs on its own thread; getReadableDatabase opens the database before the download and
	 * address queries use it, and any exception is only printed.
	 */
	private void initData() {
		new Thread(new Runnable() {
			public void run() {
				try {
					DBOpenHelper db = new DBOpenHelper(mContext);
					db.getReadableDatabase();

					initDownloadTask();

					AddressDBHandle addressdb = new AddressDBHandle(mContext);
					List<NDAddressModel> addresslist = addressdb
							.isAddressData(mContext);
					// A null list does not start the service; only a non-null, empty list does.
					if (addresslist != null && addresslist.size() <= 0) {
						mContext.startService(new Intent(mContext,
								AddressService.class));
					}

					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Creates the image, video and APK folders if missing; the result of mkdirs is not checked.
	 */
	private void mkdir() {
		File imgagefile = new File(Contants.IMAGE_PATH);
		if (!imgagefile.exists()) {
			imgagefile.mkdirs();
		}

		File videofile = new File(Contants.VIDEO_PATH);
		if (!videofile.exists()) {
			videofile.mkdirs();
		}

		File apkfile = new File(Contants.APK_PATH);
		if (!apkfile.exists()) {
			apkfile.mkdirs();
		}
	}
	
	/**
	 * isSupportTourist is true only when the config arrives and its anonymous flag is 1; a null
	 * result sets it to false.
	 */
	private void getServerConfig(){
		NDUserImpl userImpl = new NDUserImpl();
		userImpl.getServerConfig(new NDAnalyzeBackBlock<serverConfig>() {
			@Override
			public void OnAnalyzeBackBlock(NDCommonResult commonResult,
					serverConfig data) {
				if (data != null && 1 == data.getAnonymous()) {
					Contants.isSupportTourist = true;
				}else {
					Contants.isSupportTourist = false;
				}
			}
		}, mContext);
	}

}
