/*
 * Gathers per-game helpers around one app id and a weakly held Context. It builds storage paths
 * under the app's files directory (games, caches, users, icons), keeps play history, versions and
 * login and VIP flags in LocalStorageHelp, and decides whether each ad type may show by combining
 * DataManager's server switches with VIP, ticket and version state. A chain of static fields and
 * download and unzip callbacks installs a queue of games in the background on Wi-Fi, one entry at
 * a time. Static helpers find the resumed Activity by reflection, download and install APK files,
 * check free disk space, and map game ids through an optional jetConfig.json asset. Instance
 * methods that touch storage need a Context from a constructor, setContext or initGame first.
 */
package com.example.littleGame.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.BaseActivity;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.GameRealData;
import com.example.littleGame.model.LoginInfo;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.operation.MainTimer;
import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.HttpUtils;
import com.example.littleGame.utils.LocalStorageHelp;
import com.example.littleGame.utils.Unzip;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.zendavo.zendavo.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.ad.AdSdkInterfaceManager;
import org.cocos2dx.javascript.service.SDKConfig;
import org.cocos2dx.javascript.utils.AnalyticsHaiwi;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

public class GameUtil {

    /**
     * Reset to 0 whenever quietDownload starts a new entry.
     */
    private static int RETRY_COUNT_CURRENT = 0;
    private static int RETRY_COUNT_MAX = 2;

	/**
	 * Identify the entry quietDownload is fetching. They are static, so the download and unzip
	 * callbacks, which run later, read the values set when the task was queued, and each new
	 * quietDownload call overwrites them.
	 */
	private static String quietGameid;
	private static String quietGameName;
	private static String quietUrl;
	private static boolean isRequestShortCutPermission=false;
	/**
	 * Cleared by updateUseNoAdTicketStatus; while true, commonCheck blocks BI, interstitial and
	 * native ads.
	 */
	private boolean isUseNoAdTicket = false;

    private static GameUtil instance = null;

	/**
	 * Membership list read by isNeedShowVideoLaunch; it starts with a single entry.
	 */
	public static List<String> DIYAPPID = new ArrayList<String>(){
		{
			add("764");
		}};


	private static CompletionHandler<String> wechatAppPayHandle=null;

	/**
	 * Held weakly so this helper does not keep an Activity alive. getContext and getDWebView can
	 * return null once the referent is collected, and they throw if no constructor or setter ever
	 * set the reference.
	 */
	private WeakReference<Context> mContextReference;

	private WeakReference<DWebView> mDwebViewReference;
	private String appId = "100000";
	private String userId = "100000";
	private boolean isWebGlLost;
	/**
	 * Returned by getAppVersionCode until setAppVersionCode stores a real code.
	 */
	private int versionCode = -8888;
	/**
	 * Static flags shared by every instance. IS_DEBUG_VERSION, set only by openDebugModel, forces
	 * the instance ad gates open and enables the debug Toast; isAdSdkInited and isOnlineVersion
	 * feed commonCheck.
	 */
	private static boolean IS_DEBUG_VERSION=false;
	private static boolean isAdSdkInited=false;


	private static boolean isOnlineVersion=true;
	private static boolean isNeedShowInterstitialAd=false;

    public static boolean IS_QUICK_DEBUG = false;

    public void setAppId(String appId){
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	long InterstitialAdshowTime=0;//插屏广告显示时间

	private GameUtil() {

	}

	/**
	 * Defaults used until initMaxWindowCount measures device memory.
	 */
	static int MAX_GAME_WINDOW_COUNT = 1;
	static boolean IS_NEED_CLOSE_MAIN_WINDOW = false;

	public GameUtil(String appId, Context context) {
		this();
		mContextReference=new WeakReference<>(context);
		setAppId(appId);
	}

	public GameUtil(String appId, DWebView view, Context context) {
		this();
		mContextReference=new WeakReference<>(context);
		mDwebViewReference=new WeakReference<>(view);
		setAppId(appId);
	}

	public void setContext(Context mContext){
		mContextReference=new WeakReference<>(mContext);
	}

	public Context getContext() {
		return mContextReference.get();
	}

	public void setDWebView(DWebView mDwebView){
		mDwebViewReference=new WeakReference<>(mDwebView);
	}

	public DWebView getDWebView() {
		return mDwebViewReference.get();
	}

	public void setUserId(String userId){
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Layout is <filesDir>/<type>/<appId>, so type "games" with app id "abc_yy" gives
	 * <filesDir>/games/abc_yy. Returns an empty string when the Context has been collected, which
	 * getScreenDir tests for with length 0.
	 */
	public String getRealFilePath(String type) {
		if (mContextReference.get() == null) return "";
		return mContextReference.get().getFilesDir().getPath() + "/" + type + "/" + appId;
	}

	public String getGameEntryPath() {
		return getRealFilePath("games") + "/test.html";
	}

    public String getGameEntryPathH5() {
        return getRealFilePath("games") + "/index.html";
    }

	/**
	 * Reads the entry HTML (index.html for H5 games, test.html otherwise). Returns 0 when its text
	 * contains "landscape" and 1 when it does not; an empty path returns 0.
	 */
	public int getScreenDir() {
		String path = getRealFilePath("games");
		if (path.length() == 0) return 0;
		if(!isH5Game()){
			String data = FileInner.ReadFile(path + "/test.html", "utf-8");
			return data.indexOf("landscape") < 0 ? 1 : 0;
		}

		String data = FileInner.ReadFile(path + "/index.html", "utf-8");
		return data.indexOf("landscape") < 0 ? 1 : 0;
	}

    /**
     * The suffixes do not overlap: an id ending in "_h5yy" has '5' before "yy", so isGame returns
     * false for it and the two checks select different entry files.
     */
    public boolean isH5Game() {
        return appId.length() > 0 && appId.endsWith("_h5yy");
    }

	public boolean isGame() {
		return appId.length() > 0 && appId.endsWith("_yy");
	}

	/**
	 * Only ever clears the no-ad ticket flag that commonCheck reads.
	 */
	public void updateUseNoAdTicketStatus(){
		isUseNoAdTicket=false;
	}

	public boolean useNoAdTicket(){
		return isUseNoAdTicket;
	}

	public static void setIsAdSdkInited(boolean isinit) {
		isAdSdkInited = isinit;
	}

	public static boolean isAdSdkInited() {
		return isAdSdkInited;
	}

	/**
	 * Walks ActivityThread's private activity records by reflection and returns the first record,
	 * in the map's iteration order, whose paused field is false. Returns null when no record is
	 * resumed or when a reflective lookup fails, so each caller in this class checks for null
	 * before use.
	 */
	public static Activity getCurrentActivity() {
		try {
			Class activityThreadClass = Class.forName("android.app.ActivityThread");

			Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
			Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
			activitiesField.setAccessible(true);
			Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);

			for (Object activityRecord : activities.values()) {
				Class activityRecordClass = activityRecord.getClass();
				Field pausedField = activityRecordClass.getDeclaredField("paused");
				pausedField.setAccessible(true);
				if (!pausedField.getBoolean(activityRecord)) {
					Field activityField = activityRecordClass.getDeclaredField("activity");
					activityField.setAccessible(true);
					return (Activity) activityField.get(activityRecord);
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Moves the named game to the front of the "history" list kept as JSON in local storage.
	 * Stored [A, B, C] with name C gives [C, A, B]. An unknown name leaves storage untouched. If
	 * duplicates already exist, only the last match is removed, because index keeps the final hit.
	 */
	public void setGameHistory(String name) {
		GameInfo ginfo = DataManager.getInstance().getGameInfo(name);
		if (ginfo != null) {
			GameRealData info = new GameRealData(ginfo.getId(), ginfo.getName(), ginfo.getImgurl(), ginfo.getDownUrl(), ginfo.getVersion(), "1");
			LocalStorageHelp localStorage = LocalStorageHelp.getInstance(mContextReference.get(), "100000", getUserId());
			List list = JSONArray.parseArray(localStorage.getItem("history"), GameRealData.class);
			int index = -1;
			if (list == null) {
				list = new ArrayList();
			}
			for (int i = 0; i < list.size(); i++) {
				GameRealData item = (GameRealData) list.get(i);
				if (item.game_name.equals(info.game_name)) {
					index = i;
				}
			}
			if (index != -1) {
				list.remove(index);
			}
			list.add(0, info);
			localStorage.setItem("history", JSON.toJSONString(list));
		}
	}

	/**
	 * Removes the game's unpacked files and the caches and users folders keyed by the same name.
	 * getContext must still return a live Context.
	 */
	public  void clearGamePath(String name) {
		String gamePath = getContext().getFilesDir().getPath() + "/games/" + name;
		String cachePath = getContext().getFilesDir().getPath() + "/caches/" + name;
		String userPath = getContext().getFilesDir().getPath() + "/users/" + name;
		FileInner.DeleteFile(gamePath);
		FileInner.DeleteFile(cachePath);
		FileInner.DeleteFile(userPath);
	}
	
	/**
	 * Starts one FileDownloader task for each listed game whose icon <filesDir>/icons/<id>.png is
	 * missing, so repeated calls skip icons already on disk. Tasks run asynchronously and this
	 * returns at once.
	 */
	public void downloadMiniGameIcons() {
		List<GameInfo> gameList = DataManager.getInstance().getGameList();
		for(GameInfo info : gameList) {
			String icon = getContext().getFilesDir().getPath() + "/" + "icons" + "/" + info.getId() + ".png";
			boolean exists = FileInner.Exists(icon);
			if(!exists) {
				BaseDownloadTask task = FileDownloader.getImpl().create(info.getImgurl())
		                .setPath(icon);
				task.start();
			}
		}
	}

	/**
	 * Finishes whichever Activity getCurrentActivity reports as resumed, which need not be the one
	 * holding this helper's Context.
	 */
	public void quitApp() {
		Activity activity = getCurrentActivity();
		if (activity != null) activity.finish();
	}

	/**
	 * Does nothing once the Context has been collected. An empty name, as initGame passes for
	 * icons, creates <filesDir>/<type>/ itself.
	 */
	public void createDirs(String type, String name) {
		if (mContextReference.get() != null) {
			String path = mContextReference.get().getFilesDir().getPath() + "/" + type + "/" + name;
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
	}

	public String parseRealPath(String path) {
		if (path.startsWith("/data")) {
			return path;
		} else {
			if (path.startsWith("wx://cache")) {
				return path.replace("wx://cache", getRealFilePath("caches"));
			} else {
				if (path.startsWith("wx://user")) {
					return path.replace("wx://user", getRealFilePath("users"));
				} else {
					return getRealFilePath("games") + "/" + path;
				}
			}
		}
	}

	/**
	 * Stores the Context first so createDirs can see it, then makes games/<appId>, users/<userId>,
	 * caches/<userId> and the shared icons folder. Nothing is created when either id is empty.
	 */
	public void initGame(Context context) {
		mContextReference=new WeakReference<>(context);
		if (!"".equals(appId) && !"".equals(userId)){
			createDirs("games",appId);
			createDirs("users",userId);
			createDirs("caches",userId);
			createDirs("icons","");
		}
	}

	public String getGameName(){
        return DataManager.getInstance().getGameName(getAppId());
	}

    public String getIconPath(){
        return getContext().getFilesDir().getPath() + "/" + "icons" + "/" + getAppId() + ".png";
    }

	/**
	 * Deletes the whole games folder for every game, but only this app id's caches and users
	 * folders.
	 */
	public void clearDir() {
		FileInner.DeleteFile(getContext().getFilesDir().getPath() + "/games/");
		FileInner.DeleteFile(getRealFilePath("caches"));
		FileInner.DeleteFile(getRealFilePath("users"));
	}

	/**
	 * Pairs with isNeedUpdateInstall, which compares a new value against the one stored here.
	 */
	public  void saveGameMd5(Context context ,final String val  ){
		LocalStorageHelp localStorage = LocalStorageHelp.getInstance(context, "100000","100000");
		localStorage.setItem("firstGameMd5", val);
	}



	/**
	 * Version strings are stored with the game name as key, in the current user's storage scope.
	 */
	public  void setGameVersion(String gameName, String version) {
		LocalStorageHelp localStorage = LocalStorageHelp.getInstance(getContext(), "100000", getUserId());
		localStorage.setItem(gameName, version);
	}

	public  String getGameVersion(String gameName) {
		LocalStorageHelp localStorage = LocalStorageHelp.getInstance(getContext(), "100000", getUserId());
		return localStorage.getItem(gameName);
	}

    /**
     * totalMem is a long, so the divisions truncate before Math.floor and count whole decimal
     * gigabytes. 3,900,000,000 bytes gives 3, a window count of 3, and the main window kept.
     * 1,800,000,000 gives 1, a count of 1 and IS_NEED_CLOSE_MAIN_WINDOW true. Below 1,000,000,000
     * the result 0 is raised to a count of 1. Any value above 2 is capped at 3.
     */
    public static void initMaxWindowCount(Context context){
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        int nMaxRam = (int) Math.floor(info.totalMem / 1000 / 1000 / 1000);
        MAX_GAME_WINDOW_COUNT=nMaxRam<=2?nMaxRam:3;
        if(MAX_GAME_WINDOW_COUNT<=0){
            MAX_GAME_WINDOW_COUNT=1;
        }
        IS_NEED_CLOSE_MAIN_WINDOW = nMaxRam <= 1;
    }

	/**
	 * True when either entry file exists, so H5 and regular layouts both count as installed.
	 */
	public boolean isGameExist (){
		String path = getGameEntryPath();
		File file = new File(path);
		String path2 = getGameEntryPathH5();
		File file2 = new File(path2);
		return file.exists() || file2.exists();
	}

	/**
	 * Has a side effect: the first call writes the flag, so only that call returns true. Later
	 * calls return false for as long as the stored value survives, including after a restart.
	 */
	public  boolean isApplicationFirstLaunch(){
		LocalStorageHelp localStorage = LocalStorageHelp.getInstance(getContext(), "100000", "100000");
		String val = localStorage.getItem("isApplicationFirstLaunch");
		if(val==null || val.length()==0){
			localStorage.setItem("isApplicationFirstLaunch", "1");
			return true;
		}else{
			return false;
		}
	}

	public static void openDebugModel(){
		IS_DEBUG_VERSION =true;
	}

	/**
	 * Shared tail of the instance ad gates. It returns false, in order, when the ad SDK is not
	 * initialised, the build is not online, getIsVipC reports VIP, or a no-ad ticket is in use. A
	 * logged-in user then passes; otherwise ads open only once the clock reaches the fixed
	 * timestamp parsed by timeToStamp.
	 */
	boolean commonCheck(){
		if(!isAdSdkInited){
			return false;
		}
		if(!isOnlineVersion){
			return false;
		}
		if(getIsVipC()){
			return false;
		}
		if(isUseNoAdTicket){
			return false;
		}

		if(DataManager.getInstance().isAndroidLogin()) {
			return true;
		}else{
			long nowMillis=System.currentTimeMillis();
			long endMillis= timeToStamp("2022-03-03 00:00:00");
			return nowMillis >= endMillis;
		}

	}

	/**
	 * Gate for BI ads. Debug builds return true before any other check. Ads are then off for
	 * free-ad users, when slot 1 of the server switch array is 0, or during the first 86,400,000
	 * ms (24 hours) after install when the new-user video-only flag is 1; an install 10 hours ago
	 * gives false. Remaining cases defer to commonCheck.
	 */
	public boolean isOpenBIAds(){

		if(IS_DEBUG_VERSION){
			return IS_DEBUG_VERSION;
		}
		if(DataManager.getInstance().isFreeAd()){
			return false;
		}

		if(DataManager.getInstance().getAdSwitchConfig().getInteger(1)==0){
			return false;
		}

		int dc_newuser_onlyvideo = DataManager.getInstance().getServerAdConfig(DataManager.DC_NEWUSER_ONLYVIDEO);
		if(dc_newuser_onlyvideo==1&&System.currentTimeMillis()- PersistenceData.getInstance().getApkInstallMillis()<1000*60*60*24){
			return false;
		}

		return commonCheck();
	}

	/**
	 * Same sequence as isOpenBIAds, but reads slot 2 of the switch array.
	 */
	public boolean isOpenInterstitialAd(){

		if(IS_DEBUG_VERSION){
			return IS_DEBUG_VERSION;
		}
		if(DataManager.getInstance().isFreeAd()){
			return false;
		}

		if(DataManager.getInstance().getAdSwitchConfig().getInteger(2)==0){
			return false;
		}

		int dc_newuser_onlyvideo = DataManager.getInstance().getServerAdConfig(DataManager.DC_NEWUSER_ONLYVIDEO);
		if(dc_newuser_onlyvideo==1&&System.currentTimeMillis()- PersistenceData.getInstance().getApkInstallMillis()<1000*60*60*24){
			return false;
		}

		return commonCheck();
	}


	/**
	 * Same sequence again, with switch slot 0.
	 */
	public boolean isOpenNativeAd(){

		if(IS_DEBUG_VERSION){
			return IS_DEBUG_VERSION;
		}
		if(DataManager.getInstance().isFreeAd()){
			return false;
		}

		if(DataManager.getInstance().getAdSwitchConfig().getInteger(0)==0){
			return false;
		}

		int dc_newuser_onlyvideo = DataManager.getInstance().getServerAdConfig(DataManager.DC_NEWUSER_ONLYVIDEO);
		if(dc_newuser_onlyvideo==1&&System.currentTimeMillis()- PersistenceData.getInstance().getApkInstallMillis()<1000*60*60*24){
			return false;
		}

		return commonCheck();
	}

	/**
	 * Static, so it cannot call commonCheck and repeats part of it inline: switch slot 5, the
	 * new-user 24-hour window, then a VIP test on the login data's vip_endtime, given in seconds
	 * and multiplied by 1000 before comparing with the clock, and the online flag. Unlike the
	 * other gates it has no debug override and does not consult the ad SDK or ticket flags.
	 */
	public static boolean isOpenSplashAd(){

		if(DataManager.getInstance().isFreeAd()){
			return false;
		}

		if(DataManager.getInstance().getAdSwitchConfig().getInteger(5)==0){
			return false;
		}

		int dc_newuser_onlyvideo = DataManager.getInstance().getServerAdConfig(DataManager.DC_NEWUSER_ONLYVIDEO);
		if(dc_newuser_onlyvideo==1&&System.currentTimeMillis()- PersistenceData.getInstance().getApkInstallMillis()<1000*60*60*24){
			return false;
		}

		boolean bIsVipC=true;
		if(DataManager.getInstance().isAndroidLogin()) {
			JSONObject data = (JSONObject) DataManager.getInstance().getAndroidLoginData();
			if(data!=null){
				Date now = new Date();
				long vipEntTime = data.getLongValue("vip_endtime");
				long ts = vipEntTime * 1000 - now.getTime();
				if(ts>0)
					bIsVipC=true;
				else
					bIsVipC=false;
			}else
				bIsVipC=false;
		}else
			bIsVipC=false;
		if(bIsVipC){
			return false;
		}

		if(!isOnlineVersion){
			return false;
		}
		return true;
	}

	public static boolean isAllowInitTopOnSdk() {
		return true;
	}

	boolean isOpenAdsWithSwitchTwo() {
		return true;
	}

	boolean isOpenInterstitialAd2() {
		return true;
	}

	/**
	 * Picks a random other game that finished background download. The current game's URL is
	 * dropped, DataManager prunes the list, and floor(random * size) yields an index in 0..size-1;
	 * with three URLs, a random value of 0.7 gives index 2. The chosen URL maps back to an app id
	 * and starts in a new GameManager. An empty list or an unknown URL shows a toast instead.
	 */
	public void randomPlayGame() {

		List<String> arr = getQuietDownloadOkList();
		String currentUrl = DataManager.getInstance().getGameUrl(appId);
		int index = arr.indexOf(currentUrl);
		if(index>-1){
			arr.remove(index);
		}
		arr = DataManager.getInstance().cleanQuietDownloadOkList(arr);

		if(arr.size()>0){
			int i = (int) Math.floor(Math.random()*arr.size());
			currentUrl = arr.get(i);
			String appid= DataManager.getInstance().getAppId(currentUrl);
			if(appid!=null){
				GameManager mgrTemp = new GameManager(mContextReference.get(),appid);
				mgrTemp.setGameHistory(appid);
				mgrTemp.runGame();
			}else{
				showToast("还没有其他已下载的游戏哦!");
			}

		}else{
			showToast("还没有其他已下载的游戏哦!");
		}
	}

	public static CompletionHandler<String> getWechatAppPayHandle() {
		return wechatAppPayHandle;
	}

	public static void setWechatAppPayHandle(CompletionHandler<String> handle) {
		wechatAppPayHandle = handle;
	}

	public void runGameTest(){
	}

	public boolean isWebGlLost() {
		return isWebGlLost;
	}

	public void setWebGlLost(boolean webGlLost) {
		isWebGlLost = webGlLost;
	}


	public static boolean isOnlineVersion() {
		return isOnlineVersion;
	}

	public static void setOnlineVersion(boolean onlineVersion) {
		isOnlineVersion = onlineVersion;
	}

	public static int getDayInterval(long deadTime){
		return getDayInterval(System.currentTimeMillis(),deadTime);
	}

	/**
	 * Truncates both instants to their local calendar day through a yyyyMMdd round trip, then
	 * divides the gap by one day in milliseconds, giving currentTimes' day minus deadTime's day.
	 * deadTime at 23:00 on one day and currentTimes at 01:00 two days later gives 2, not 1. A
	 * future deadTime gives a negative count, and a parse failure returns 0.
	 */
	public static int getDayInterval(long currentTimes,long deadTime){
		int diffDays = 0;
		SimpleDateFormat dft = new SimpleDateFormat("yyyyMMdd");
			Date tDate = new Date(deadTime);
			Date tNow = new Date(currentTimes);
			try {
				Date startDt = dft.parse(dft.format(tDate));
				Date endDt = dft.parse(dft.format(tNow));
				diffDays = (int) ((endDt.getTime() - startDt.getTime()) / (1000 * 60 * 60 * 24));
			} catch (Exception e) {
				return 0;
			}
		return diffDays;
	}

	public int getAppVersionCode() {
		return  versionCode;
	}

	public void setAppVersionCode(int code) {
		versionCode  = code;
	}
	
	public static void setRequestShortCutPermissionFlag(boolean flag) {
		isRequestShortCutPermission = flag;
	}
	
	public static boolean isAutoCreateShortCut() {
		return isRequestShortCutPermission;
	}

	/**
	 * Reads FLAG_DEBUGGABLE from the application info, so it follows the build's manifest rather
	 * than IS_DEBUG_VERSION.
	 */
	public boolean isDebug(Context context) {
		return context.getApplicationInfo() != null
				&& (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * True when either the locally stored "vip" flag is "1" or a logged-in user's stored
	 * vipEndTime lies in the future.
	 */
	public Boolean getIsVip(){
		return _getIsFakeVip() || _getIsVipReal();
	}

	/**
	 * VIP test used by the ad gates. It returns true for a non-online build, which makes
	 * commonCheck block ads, and true in quick-debug mode with the fake VIP flag set. Otherwise
	 * only a logged-in user whose vip_endtime, in seconds, times 1000 exceeds the current time
	 * counts. Any exception is printed and treated as not VIP.
	 */
	public Boolean getIsVipC(){
		if(IS_QUICK_DEBUG&& PersistenceData.getInstance()._getIsFakeVip()){
			return true;
		}
		if(!isOnlineVersion()) {
			Log.i("jsw", "getIsVipC: isOnlineVersion 屏蔽中 ");
			return true;
		}

		try {
			if(DataManager.getInstance().isAndroidLogin()) {
				JSONObject data = (JSONObject) DataManager.getInstance().getAndroidLoginData();
				if(data!=null){
					Date now = new Date();
					long vipEntTime = data.getLongValue("vip_endtime");
					long ts = vipEntTime * 1000 - now.getTime();
					if(ts>0)
						return  true;
				}
				return false;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	public boolean isErgeVersion(){

		return false;
	}

	public boolean isOPPOGameVersion(){

		return false;
	}

	public boolean isUsingAdVoucher(){
		return false;
	}

	/**
	 * Overwrites vip_endtime in DataManager's login data object, which getIsVipC and
	 * isOpenSplashAd read. Nothing happens when not logged in.
	 */
	public void updateVipEndTime(int vipEndTime){
		if(DataManager.getInstance().isAndroidLogin()) {
			JSONObject data = (JSONObject) DataManager.getInstance().getAndroidLoginData();
			data.put("vip_endtime",vipEndTime);
		}
	}
	
	public Boolean _getIsFakeVip() {
		LocalStorageHelp localStorage = LocalStorageHelp.getInstance(mContextReference.get(),"100000", userId);
		String cache = localStorage.getItem("vip");
		if(cache==null || cache.length() ==0){
			return false;
		}
		return cache.equals("1");
	}

	/**
	 * Requires stored login JSON with a non-empty open id and a vipEndTime string in seconds that
	 * is neither empty nor "0". The value is multiplied by 1000 and compared with now, so an end
	 * time equal to the current millisecond already counts as expired.
	 */
	public Boolean _getIsVipReal(){
		LocalStorageHelp localStorage = LocalStorageHelp.getInstance(mContextReference.get(),"100000",getUserId());
		String login = localStorage.getItem("login");
		if(login == null ||login.length()==0){
			return false;
		}
		LoginInfo info =  JSONObject.parseObject(login, LoginInfo.class);
		if(info.getOpenId().length()==0){
			return false;
		}
		String cache = localStorage.getItem("vipEndTime");
		if(cache==null || cache.length() ==0 || cache.equals("0")){
			return false;
		}
		long endTime = Long.parseLong(cache)*1000;
		Date now = new Date();
		long ts = endTime - now.getTime();
		if(ts>0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * A real VIP also counts as an education VIP; otherwise the separate "educationvip" flag must
	 * be "1".
	 */
	public Boolean getIsEducationVip(){
		Boolean isEducationvip = _getIsVipReal();
		if(isEducationvip){
			return true;
		}
		LocalStorageHelp localStorage = LocalStorageHelp.getInstance(mContextReference.get(),"100000", userId);
		String cache = localStorage.getItem("educationvip");
		if(cache==null || cache.length() ==0){
			return false;
		}
		return cache.equals("1");
	}
	
	public void setVip(Boolean val) {
		LocalStorageHelp localStorage = LocalStorageHelp.getInstance(mContextReference.get(),"100000",getUserId());
		localStorage.setItem("vip", val ? "1" : "0");
	}
	
	public void setEducationVip(Boolean val) {
		LocalStorageHelp localStorage = LocalStorageHelp.getInstance(mContextReference.get(),"100000",getUserId());
		localStorage.setItem("educationvip", val ? "1" : "0");
	}

	public boolean isLogin(){
		LocalStorageHelp localStorage = LocalStorageHelp.getInstance(mContextReference.get(),"100000",getUserId());
		String login = localStorage.getItem("login");
		if(login == null ||login.length()==0){
			return false;
		}
		LoginInfo info =  JSONObject.parseObject(login, LoginInfo.class);
		if(info.getOpenId().length()==0){
			return false;
		}
		return true;
	}

	public String getLoginOpenId(){
		LocalStorageHelp localStorage = LocalStorageHelp.getInstance(mContextReference.get(),"100000",getUserId());
		String login = localStorage.getItem("login");
		if(login == null ||login.length()==0){
			return "";
		}
		LoginInfo info =  JSONObject.parseObject(login, LoginInfo.class);
		if(info.getOpenId().length()==0){
			return "";
		}
		return info.getOpenId();
	}

	/**
	 * Returns true when saveGameMd5 stored nothing or stored a value that differs from val.
	 */
	public boolean isNeedUpdateInstall(Context context ,final String val  ){
		LocalStorageHelp localStorage = LocalStorageHelp.getInstance(context, "100000","100000");
		String cache = localStorage.getItem("firstGameMd5");
		if(cache==null || cache.length() ==0){
			return  true;
		}
		return !cache.equals(val);
	}

	/**
	 * Collects paths from PersistenceData until their combined size reaches deleteSize, then
	 * deletes them on a new thread, so it returns true before the files are gone. If the supply
	 * runs out (null) first, it returns false and deletes nothing, even paths already collected.
	 */
	private static boolean deleteOldGames(long deleteSize) {
		long deleted = 0;
		List<String> deletePaths = new ArrayList<String>();
		while (deleted < deleteSize) {
			String path = PersistenceData.getInstance().getDeleteGamePath();
			if (path == null) {
				return false;
			}
			deleted += FileInner.getFileDirSize(path);
			deletePaths.add(path);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (String path : deletePaths) {
					FileInner.DeleteFile(path);
				}
			}
		}).start();
		return true;
	}

	/**
	 * Requires free space on the data partition of three times the download size. The 3L literal
	 * makes the product a long, so a large int totalBytes cannot overflow. With 100 MB to download
	 * and 250 MB free, 50 MB more is needed and deleteOldGames tries to reclaim it. If that fails,
	 * a disk-full toast appears when a resumed Activity exists, and false is returned.
	 */
	public static boolean checkDownload(BaseDownloadTask task, int totalBytes) {
		long currentFreeSpace = new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
		if (totalBytes * 3L - currentFreeSpace > 0) {
			if (!deleteOldGames(totalBytes * 3L - currentFreeSpace)) {
				Activity activity = getCurrentActivity();
				if (activity == null || activity.isFinishing()) {
					return false;
				}
				String desc = activity.getResources().getString(R.string.disk_full);
				Toast.makeText(activity.getApplicationContext(), desc, Toast.LENGTH_LONG).show();
				return false;
			}
		}
		return true;
	}
	/**
	 * On Android N and later the file is wrapped in a FileProvider content URI, and read and write
	 * permission is granted to every activity that can open the package archive; older versions
	 * use a file URI. The context must be an Activity because the start is posted to its UI
	 * thread. Any exception, including a failed cast, is only printed.
	 */
	public static void installApk(final Context context, String fileName) {
		try {
			File file = new File(fileName);
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
			//判断是否是AndroidN以及更高的版本
			Uri contentUri ;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				contentUri = FileProvider.getUriForFile(context, "com.zendavo.zendavo.fileprovider1", file);
			} else {
				contentUri = Uri.fromFile(file);
			}
			intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
			final List<ResolveInfo> infoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (null != infoList) {
				for (ResolveInfo info : infoList) {
					if (null == info || null == info.activityInfo) {
						continue;
					}
					context.grantUriPermission(info.activityInfo.packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
				}
			}
			Activity activity = (Activity) context;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					context.startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads to one fixed temp.apk under files/App/download, deleting it first when FileInner
	 * reports it expired. Only a completion naming "temp.apk" triggers installApk and reports
	 * "true"; any other result reports "false". Progress strings pass straight to handler.
	 */
	public static void downLoadApk(final Context context, String url, final CompletionHandler<String> handler) {
		FileInner.MakeDir( context.getFilesDir() + "/App/download");
		final String pathName = context.getFilesDir() + "/App/download/temp.apk";
		boolean isExpired = FileInner.isFileTimeExpired(pathName);
		if (isExpired) {
			FileInner.DeleteFile(pathName);
		}
		Downloader.load(pathName, url, new CompletionHandler<String>() {
			@Override
			public void complete() {
			}

			@Override
			public void complete(String s) {
				if (!TextUtils.isEmpty(s) && s.equals("temp.apk")) {
					installApk(context, pathName);
					handler.complete("true");
				} else {
					handler.complete("false");
				}
			}

			@Override
			public void setProgressData(String s) {
				handler.setProgressData(s);
			}
		}, false);
	}


	/**
	 * Reads the URL list saved under QuietDownloadOkList in the shared storage scope. A missing or
	 * empty entry yields a new empty list, which callers may modify.
	 */
	private List<String> getQuietDownloadOkList() {
		List<String> ok = new ArrayList<String>();
		LocalStorageHelp localStorage = LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000");
		String cache = localStorage.getItem("QuietDownloadOkList");
		if(cache==null || cache.length()==0) {
			return ok;
		} else {
			return JSONObject.parseArray(cache, String.class);
		}

	}

	private boolean isQuietDownloadComplete(final String url) {
		List<String> ok = getQuietDownloadOkList();
		int index = ok.indexOf(url);
		return index > -1;
	}

	/**
	 * Only the active network is checked; when there is none, getActiveNetworkInfo returns null
	 * and the result is false.
	 */
	private boolean isWifi(Context context) {
		 ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
		return activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public boolean isWifi() {
		return isWifi(mContextReference.get());
	}

	/**
	 * Reports whether mobile data is available, not whether it is the network in use.
	 */
	public boolean isMobileConnected() {
		Context context = mContextReference.get();
		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (info != null) {
				return info.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Installs queued games in the background one at a time, only on Wi-Fi. Each call clears the
	 * current entry, pops entries from gameList until one whose URL is not yet in the completed
	 * list, queues its download into the shared cache folder and returns. The callbacks continue
	 * the chain: the download is unzipped into games/<id>/, and a null unzip result means success,
	 * so the cache is cleared, the version and the completed URL are recorded, and the next entry
	 * starts. Failures wait 5000 ms on a new Timer and call again.
	 */
	public void quietDownload(final List<Map<String, Object>> gameList) {
		quietUrl = null;
		quietGameid = null;
		final String tempPath = parseRealPath("wx://cache");
		boolean isWifi = isWifi(mContextReference.get());
		if (isWifi) {
			CompletionHandler<Object> handler = new CompletionHandler<Object>() {
				@Override
				public void complete() {
				}

				@Override
				public void complete(Object o) {
					if (o != null) {
						Log.e("静默下载", "下载成功 解压中...");
						// Built from quietGameid at callback time, which still names the entry
						// queued by the call that started this download.
						String content = mContextReference.get().getFilesDir().getPath() + "/games/" + quietGameid + "/";
						String fileName = String.valueOf(o);
						String filePath = parseRealPath("wx://cache/" + fileName);
						createDirs("games", quietGameid);
						CompletionHandler<String> handler = new CompletionHandler<String>() {

							@Override
							public void complete() {

							}

							@Override
							public void complete(String s) {
								if (s == null) {
									FileInner.DeleteFile(getRealFilePath("caches"));
									String version = DataManager.getInstance().getVersion(quietGameid);
									setGameVersion(quietGameid, version);
									PersistenceData.getInstance().updateQuietDownloadOkList(quietUrl);
									Log.e("静默下载", "解压成功 name:" + quietGameid);
									quietDownload(gameList);
								} else {
									Log.e("静默下载", "解压失败 name:" + quietGameid);
									// The failed entry was already removed from gameList, so the
									// delayed call moves on to the next entry instead of repeating
									// this one.
									int secondDelay = 5000;
									Timer timer = new Timer();
									timer.schedule(new TimerTask() {
										@Override
										public void run() {
											quietDownload(gameList);
										}
									}, secondDelay);
								}
							}

							@Override
							public void setProgressData(String s) {

							}
						};
						new Unzip(handler).execute(filePath, content);
					} else {
						Log.e("静默下载", "下载失败 name:" + quietGameid);
						int secondDelay = 5000;
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								quietDownload(gameList);
							}
						}, secondDelay);
					}

				}

				@Override
				public void setProgressData(Object o) {

				}
			};
			// gameList is changed in place. Every visited entry is removed, so the caller's list
			// shrinks as the chain progresses, and entries already completed are dropped for good.
			while (true) {
				if (gameList.size() <= 0) {
					return;
				}
				Map<String, Object> data = gameList.remove(0);
				quietUrl = data.get("down_url").toString();
				quietGameid = data.get("game_name").toString();
				quietGameName = data.get("real_name").toString();
				if (quietUrl != null && !isQuietDownloadComplete(quietUrl)) {
					Log.e("静默下载", "开始下载 name:" + quietGameid + " url:" + quietUrl);
					RETRY_COUNT_CURRENT = 0;
					// FileDownloader is set up with the current Context before each task is added
					// through Downloader.
					FileDownloader.getImpl();
					FileDownloader.setup(mContextReference.get());
					Downloader.addLoadTask(tempPath, quietUrl , (CompletionHandler) handler, true);
					return;
				}
			}
		}
	}

	private void showToast(String text) {
		final Activity activity = getCurrentActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows a message only when IS_DEBUG_VERSION is set and a resumed Activity exists; showToast
	 * above has no debug check.
	 */
	public void Toast(final String msg) {
		if (!IS_DEBUG_VERSION) {
			return;
		}
		final Activity activity = getCurrentActivity();
		if (activity != null && !activity.isFinishing()) {
			Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		}
	}

	public static synchronized   void needShowInterstitialAd(){
		GameUtil.isNeedShowInterstitialAd=true;
	}

	public synchronized  void checkShowInterstitialAd(){

	}

	/**
	 * Lower-cases the manufacturer string and matches any of five fixed substrings. goToMarket
	 * uses the result to choose a store link over a direct download.
	 */
	public static boolean isMainManufacturer() {
		String manufacturer = Build.MANUFACTURER.toLowerCase();
		return manufacturer.indexOf("huawei") >= 0
				|| manufacturer.indexOf("vivo") >= 0
				|| manufacturer.indexOf("oppo") >= 0
				|| manufacturer.indexOf("xiaomi") >= 0
				|| manufacturer.indexOf("redmi") >= 0;
	}

	/**
	 * Any non-empty value under NeedJavaCatlog enables the log file.
	 */
	public static boolean isNeedJavaLogFile(Context context) {
		LocalStorageHelp localStorage = LocalStorageHelp.getInstance(context, "100000", "100000");
		String cache = localStorage.getItem("NeedJavaCatlog");
		return !TextUtils.isEmpty(cache);
	}

	/**
	 * Falls back in three steps. It launches the package if it is installed; else, on a matched
	 * manufacturer, it opens the market details link, where a missing store app is caught and
	 * printed; else it downloads and installs the APK from url, and an empty url does nothing. The
	 * download handler ignores the result.
	 */
	public static void goToMarket(final Activity activity, final String pkg, final String url) {
		final PackageManager managerPm = activity.getPackageManager();
		Intent intentTemp = managerPm.getLaunchIntentForPackage(pkg);
		if (intentTemp != null) {
			intentTemp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			activity.startActivity(intentTemp);
		} else {
			if (isMainManufacturer()) {
				Uri uri = Uri.parse("market://details?id=" + pkg);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				if (TextUtils.isEmpty(url)) return;
				CompletionHandler<String> handle = new CompletionHandler<String>() {
					@Override
					public void complete() {

					}

					@Override
					public void complete(String s) {

					}

					@Override
					public void setProgressData(String s) {

					}
				};
				downLoadApk(activity, url, handle);
				Toast.makeText(activity.getApplicationContext(),"download...",Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * A square display counts as portrait because the comparison is strict.
	 */
	public static boolean isScreenLandscape(Activity activity) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.widthPixels > displayMetrics.heightPixels;
	}

	public static boolean isNeedCloseMainWindow() {
		return IS_NEED_CLOSE_MAIN_WINDOW;
	}

	public static int getMaxGameWindowCount() {
		return MAX_GAME_WINDOW_COUNT;
	}

    /**
     * Parses in the device's local time zone. On a parse failure, date keeps its initial value, so
     * the current time is returned.
     */
    public static long timeToStamp(String timers){
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = sdf.parse(timers);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date.getTime();//时间戳
    }

    public static boolean isDateBefore(String date){//当前时间小于date时间
        // Because timeToStamp falls back to the current time and curTime is read afterwards, a
        // malformed string yields false.
        long dateTempStamp=timeToStamp(date);
        long curTime=System.currentTimeMillis();
        return curTime < dateTempStamp;
    }

	boolean bIsSubGame = false;

	/**
	 * In an AppActivity, appId is compared with the default app id after jetConfig.json mapping,
	 * and any other id is a sub-game. In other contexts the flag from setSubGame is returned.
	 */
	public boolean isSubGame() {
		if (mContextReference.get() instanceof AppActivity) {
			String modifiedGameId = getModifiedGameId(mContextReference.get(), SDKConfig.YYWL_APP_ID);
			return !modifiedGameId.equals(appId);
		} else {
			return bIsSubGame;
		}
	}

	public void setSubGame(boolean isSubGame) {
		this.bIsSubGame = isSubGame;
	}

	/**
	 * Saves the run time before MainTimer is destroyed, since getAppRunTime must read it first. It
	 * then pauses HTTP and the ad SDK, destroys the timer and finishes the Activity.
	 */
	public static void finishApp(BaseActivity activity) {
		AnalyticsHaiwi.getInstance().saveAppUseTime(MainTimer.getInstance().getAppRunTime());
		HttpUtils.onPause(activity.getGameUtil());
		AdSdkInterfaceManager.getInstance().onPause(activity);
		MainTimer.getInstance().destory();
		activity.finish();
	}

	private static JSONObject jetConfigJsonObject;
	/**
	 * Loads jetConfig.json from assets at most once. If the asset is missing the object stays
	 * null, and the next call checks again.
	 */
	public static void initJetConfigData(Context context) {
		if (jetConfigJsonObject == null) {
			if (FileInner.ExistsAsset(context, "jetConfig.json")) {
				String jsonStr = FileInner.readAssetFile(context, "jetConfig.json");
				jetConfigJsonObject = JSON.parseObject(jsonStr);
			}
		}
	}

	/**
	 * Returns the id mapped in jetConfig.json for gameId, or gameId itself when there is no file
	 * or no such key.
	 */
	public static String getModifiedGameId(Context context, final String gameId) {
		initJetConfigData(context);
		if (jetConfigJsonObject != null) {
			if (jetConfigJsonObject.containsKey(gameId)) {
				return jetConfigJsonObject.getString(gameId);
			}
		}
		return gameId;
	}

	/**
	 * Reverse lookup of getModifiedGameId: returns the first key whose value equals gameId, or the
	 * default app id when none does. It does not load the asset itself, so it returns an empty
	 * string until initJetConfigData or getModifiedGameId has run.
	 */
	public static String getRealAppid(String gameId) {
		if (jetConfigJsonObject == null) {
			return "";
		}
		Set<String> keySet = jetConfigJsonObject.keySet();
		for (String appid : keySet) {
			if (jetConfigJsonObject.getString(appid).equals(gameId)) {
				return appid;
			}
		}
		return SDKConfig.YYWL_APP_ID;
	}
	/**
	 * DIYAPPID is a public mutable list, so the result changes if entries are added to it.
	 */
	public static boolean isNeedShowVideoLaunch() {
		return DIYAPPID.indexOf("732") > -1;
	}
}
