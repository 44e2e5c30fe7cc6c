package com.welsavik.slicemobile.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.telvetor.android.c2dm.C2DMContainer;
import com.telvetor.android.c2dm.C2DMManager;
import com.welsavik.slicemobile.data.Bootstrap;
import com.welsavik.slicemobile.c2dm.C2DMHandler;
import com.welsavik.slicemobile.ui.activities.IntentFactory;
import com.welsavik.slicemobile.ui.views.ImageCache;
import com.welsavik.slicemobile.utils.AccountUtils;
import com.welsavik.slicemobile.utils.KeyHolder;
import com.welsavik.slicemobile.utils.Logger;
import com.welsavik.slicemobile.utils.RequestState;
import com.welsavik.slicemobile.utils.TimeUtils;

import java.util.List;

import javax.crypto.SecretKey;

/**
 * Sets the static instance in onCreate. Other code, FacebookConnector included, reads it
 * statically, so it is null until then.
 */
public class SliceApplication extends Application implements C2DMContainer {
	public static SliceApplication instance;

	// Helpers
	public static Logger logger = new Logger();
	
	public static RequestState lifecycleTracker = new RequestState();
	
	public static SessionManager logoutHelper = new SessionManager();
	
	public static SyncManager dataStore = new SyncManager();
	
	/**
	 * These static helpers are created when the class loads, before onCreate runs.
	 */
	public static C2DMManager c2dmManager = new C2DMManager("C2DM");
	private C2DMHandler c2dmHandler            = new C2DMHandler();
	
	private static boolean running = true;
	
	private static KeyHolder keyHolder;
	
	/**
	 * The key is loaded from encrypted storage under a fixed location, using the user key. A new
	 * key is generated and stored only when none is found, so later launches reuse it while the
	 * user key stays the same.
	 */
	public static void initSecretKey() {
		String securityToken = AccountUtils.getUserKey();
		String location = "8fnkd90nbs2bfs";
		SecretKey key = (SecretKey) TimeUtils.loadEncrypted(location, securityToken, false);
		SliceApplication.logger.debug("secret key from cache: " + key);
		if (key == null) {
			// createKey
			key = KeyHolder.generateKey();
			TimeUtils.saveEncrypted(key, location, securityToken, false);

			SliceApplication.logger.debug("Generating new secret key :" + key.getEncoded());
		} else {
			SliceApplication.logger.debug("Using existing secret key :" + key.getEncoded());
		}
		keyHolder = new KeyHolder(key);
	}
	
	/**
	 * Null until initSecretKey has run.
	 */
	public static KeyHolder getKeyHolder() {
		return keyHolder;
	}
	
    private boolean ready;
	
	public static void setRunning(boolean b) {
		running = b;
	}
	
	/**
	 * Flags match only on a space followed by the letter. For example, " g a" sets flags one and
	 * two, but "g" at the very start of the string does not match.
	 */
	public static boolean isFlagSetOne(Context ctx) {
		String feature_flags = TimeUtils.getFlags(ctx);
		if(feature_flags.contains(" g")) {
			return true;
		} else return false;
	}
	
	public static boolean isFlagSetTwo(Context ctx) {
		String feature_flags = TimeUtils.getFlags(ctx);
		if(feature_flags.contains(" a")) {
			return true;
		} else return false;
	}
	
	public static boolean isFlagSetThree(Context ctx) {
		String feature_flags = TimeUtils.getFlags(ctx);
		if(feature_flags.contains(" v")) {
			return true;
		} else return false;
	}
	
	public static boolean isFlagSetFour(Context ctx) {
		String feature_flags = TimeUtils.getFlags(ctx);
		if(feature_flags.contains(" t")) {
			return true;
		} else return false;
	}
	
	/**
	 * Only the top task is fetched. Returns true when that task's top activity belongs to another
	 * package, and false when it belongs to this app or no task is returned.
	 */
	public static boolean isOtherAppOnTop() {
    	ActivityManager am = (ActivityManager)instance.getApplicationContext().getSystemService(Activity.ACTIVITY_SERVICE);
    	List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
    	if (!taskInfo.isEmpty())
    	{
         //Application is in foreground
    		final ComponentName topActivityName = taskInfo.get(0).topActivity;
    		if (topActivityName.getPackageName().equals(instance.getApplicationContext().getPackageName()))
    			return false;
    		else return true;
    	} return false;
	}
	
	private static boolean getRunning() {
		return running;
	}

	private static boolean mustRelogin = false;

	// Shows the login screen when a stored account exists but the app is no longer running
    public static void showLoginIfNeeded(Context c) {
    	boolean needsMissingLogin = false;
    	needsMissingLogin = AccountUtils.getUserKey() != null && AccountUtils.getUsername() != null;
		
    	// running starts true and is cleared only in onTerminate, so this prompts only after that.
    	// It also needs both a stored user key and a username.
    	if(AccountUtils.isLoggedIn() && !getRunning() && needsMissingLogin) {
    		if(c instanceof Activity) {
    			Activity a = (Activity) c;
    	        a.startActivityForResult(IntentFactory.createLoginIntent(2), 0);
    		} else {
    			Intent i = IntentFactory.createLoginIntent(2);
    	        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    	        c.startActivity(i);
    		}
    	} return;
    }
 
    public static void startBackgroundTask() {
		Thread refreshThread = new Thread(new BackgroundTask());
		refreshThread.start();
    }
    
    public static boolean getMustRelogin() {
    	return mustRelogin;
    }
    
    public static void setMustRelogin(boolean b) {
    	mustRelogin = b;
    }
    
    public final void setReady(boolean b) {
    	this.ready = b;
    }
    
    public final boolean getReady() {
    	return this.ready;
    }
    
	@Override
	public void onConfigurationChanged(
			Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		// Set first, because every step below may read the static instance.
		instance = this;
		
		Bootstrap.initialize();
		AccountUtils.initialize();
		
		Bootstrap.initDatabase();
		// Runs after AccountUtils and the database are initialized, since it reads the user key
		// and stored data.
		initSecretKey();
		
		AccountUtils.refresh();
		
		CookieSyncManager.createInstance(this);
		// All WebView cookies are cleared on every start. CookieSyncManager is created first.
		CookieManager.getInstance().removeAllCookie();

		
		// C2DM
		c2dmManager.getDispatcher().addListener(c2dmHandler);
		// Registration comes after the listener is added, so the registration result reaches
		// c2dmHandler.
		c2dmManager.register(this, "c2dm.sender@app.example");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		
		ImageCache.clear();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		
		// Fire release events
		dataStore.release();
		
		lifecycleTracker.clear();

		Bootstrap.shutdown();
		
		c2dmManager.getDispatcher().removeListener(c2dmHandler);
		
		// Clearing this lets showLoginIfNeeded show the login screen again.
		running = false;
	}

	@Override
	public final C2DMManager getC2DMManager() {
		return c2dmManager;
	}

}
