/*
 * Builds a bug report when the device is shaken. The first call to initialized registers activity
 * lifecycle callbacks and one ShakeDetector. The callbacks record the resumed activity and start
 * the detector, then stop it on pause. On a shake, hearShake writes a screenshot, an optional
 * filtered logcat dump and the activity's page details to temporary files, then opens an email
 * intent carrying them. All shared state is static, and after the expiry time shakes and resumes
 * are ignored until initialized is called with a later time.
 */
package com.welsavik.common.bug;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.welsavik.common.ui.utils.BaseIntentFactory;
import com.welsavik.common.utils.FileUtils;
import com.squareup.seismic.ShakeDetector;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import timber.log.Timber;

public class BugReporter implements ShakeDetector.Listener {
  private static final String TAG = "BugReporter";
  
  private static Activity sLastActivity;
  
  private static Application sApplication;
  
  /**
   * Wall-clock milliseconds; expired compares it with System.currentTimeMillis.
   */
  private static long sExpiredTime;
  
  private static boolean sCaptureLog;
  
  /**
   * Guards the one-time registration; repeat calls to initialized only update expiry and log
   * capture.
   */
  private static boolean sInitialized;
  
  private static ShakeDetector sSd;
  
  /**
   * Time of the last accepted shake, used to drop shakes that come within ten seconds of it.
   */
  private long mLastShake = 0L;
  
  private static boolean expired() {
    return (System.currentTimeMillis() > sExpiredTime);
  }
  
  private String getBitmapOfTopActivity() {
    if (sLastActivity == null || sLastActivity.getClass() == null)
      return null; 
    try {
      View v = sLastActivity.getWindow().getDecorView().getRootView();
      // The bitmap copy is made while the drawing cache is enabled; disabling it afterwards lets
      // the view release the cache.
      v.setDrawingCacheEnabled(true);
      Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
      v.setDrawingCacheEnabled(false);
      return storeBitmapToFile(b);
    } catch (Exception e) {
      Timber.tag("BugReporter")
        .e(e.getMessage());
      return null;
    } 
  }
  
  private String getLog() {
    Process process = null;
    BufferedReader reader = null;
    BufferedWriter writer = null;
    File dir = new File(FileUtils.getFileDir(sApplication.getApplicationContext()));
    try {
      File logFile = File.createTempFile("Log_", ".txt", dir);
      // Runs through sh -c so the shell handles the pipe; -d dumps the buffer and exits, so
      // readLine reaches end of stream.
      process = Runtime.getRuntime().exec(new String[] { "sh", "-c", "logcat -d | grep Slice" });
      reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      writer = new BufferedWriter(new FileWriter(logFile));
      String line;
      while ((line = reader.readLine()) != null) {
        writer.write(line, 0, line.length());
        writer.newLine();
      } 
      Timber.tag("BugReporter")
        .v("done store log to file " + logFile.getAbsolutePath() + "/" + logFile
          .length());
      return logFile.getAbsolutePath();
    } catch (IOException e) {
      return null;
    } finally {
      if (writer != null)
        try {
          writer.flush();
          writer.close();
        } catch (IOException e) {
          e.printStackTrace();
        }  
      if (reader != null)
        try {
          reader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }  
      if (process != null)
        process.destroy(); 
    } 
  }
  
  private String getPageDetails() {
    if (sLastActivity == null)
      return null; 
    // Activities that don't implement BugReportPageDetails contribute no file.
    if (sLastActivity instanceof BugReportPageDetails) {
      BugReportPageDetails bugReportPageDetails = (BugReportPageDetails)sLastActivity;
      BufferedWriter writer = null;
      File dir = new File(FileUtils.getFileDir(sApplication.getApplicationContext()));
      try {
        File logFile = File.createTempFile("Page_", ".txt", dir);
        writer = new BufferedWriter(new FileWriter(logFile));
        writer.write(bugReportPageDetails.generatePageDetailsForBugReport());
        // The finally block flushes and closes the writer before this path reaches the caller.
        return logFile.getAbsolutePath();
      } catch (IOException ee) {
        return null;
      } finally {
        if (writer != null)
          try {
            writer.flush();
            writer.close();
          } catch (IOException e) {
            e.printStackTrace();
          }  
      } 
    } 
    return null;
  }
  
  @TargetApi(14)
  public static void initialized(Application application, long expiredTime, boolean captureLog) {
    if (!sInitialized) {
      sInitialized = true;
      application.registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
      sSd = new ShakeDetector(new BugReporter());
      sApplication = application;
    } 
    // Applied on every call, so calling again extends the expiry or toggles log capture.
    sExpiredTime = expiredTime;
    sCaptureLog = captureLog;
  }
  
  private String storeBitmapToFile(Bitmap b) throws IOException {
    File targetFile = File.createTempFile("ScreenShot_", ".png", 
        new File(FileUtils.getFileDir(sApplication.getApplicationContext())));
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(targetFile);
      // PNG is lossless, so the quality argument has no effect.
      b.compress(Bitmap.CompressFormat.PNG, 100, out);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (out != null)
        try {
          out.flush();
          out.close();
        } catch (IOException e) {
          e.printStackTrace();
        }  
    } 
    Timber.tag("BugReporter")
      .v(("done store bitmap to file " + targetFile.getAbsolutePath() + "/" + targetFile
        .length()));
    return targetFile.getAbsolutePath();
  }
  
  @Override
  public synchronized void hearShake() {
    if (expired()) {
      Timber.tag("BugReporter").v("expired, need to re-initialized");
      return;
    } 
    long now = System.currentTimeMillis();
    Timber.tag("BugReporter")
      .v(("hearShake: now" + now + " , mLastShake " + this.mLastShake));
    // For example, after a shake accepted at time T, one at T+7,000 ms is dropped and one at
    // T+10,001 ms is handled. With mLastShake at 0, the first shake always passes.
    if (now - this.mLastShake > 10000L) {
      this.mLastShake = now;
      String screenShot = getBitmapOfTopActivity();
      String log = null;
      if (sCaptureLog)
        log = getLog(); 
      String details = getPageDetails();
      // Without a resumed activity nothing is sent, though a log file may already have been
      // written.
      if (sLastActivity != null) {
        Toast.makeText(sApplication, "Creating bug report", Toast.LENGTH_SHORT).show();
        ArrayList<String> attachments = new ArrayList<String>();
        // Each capture is attached only if it produced a path, so the list may be empty.
        if (screenShot != null)
          attachments.add(screenShot); 
        if (log != null)
          attachments.add(log); 
        if (details != null)
          attachments.add(details); 
        if (TextUtils.isEmpty("")) {}
        if (TextUtils.isEmpty("")) {}
        String content = "describe your bug here:\n\n\n============================\ntechnical details\n";
        // Device maker, model and SDK level are appended below the template text the user fills
        // in.
        content = content + "model:" + Build.MANUFACTURER + " " + Build.MODEL;
        content = content + "\nsdk version:" + Build.VERSION.SDK_INT;
        content = content + "\n\nrt:\ngcmId:\n\n";
        Intent intent = BaseIntentFactory.createEmailIntentWithMultipleAttachments(sApplication, "support@helpdesk.example", "bug report", content, attachments, 
            "Send email with");
        sLastActivity.startActivity(intent);
      } 
    } 
  }
  
  @TargetApi(14)
  public static final class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private MyActivityLifecycleCallbacks() {}
    
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    
    public void onActivityDestroyed(Activity activity) {}
    
    public void onActivityPaused(Activity activity) {
      // Pausing an activity stops the detector, so shakes are heard only while an activity is
      // resumed.
      BugReporter.sSd.stop();
    }
    
    public void onActivityResumed(Activity activity) {
      // Once expired, the activity is not recorded and the detector stays off.
      if (BugReporter.expired())
        return; 
      BugReporter.sLastActivity = activity;
      // "sensor" is the value of Context.SENSOR_SERVICE.
      SensorManager sm = (SensorManager)BugReporter.sApplication.getSystemService("sensor");
      BugReporter.sSd.start(sm);
    }
    
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    
    public void onActivityStarted(Activity activity) {}
    
    public void onActivityStopped(Activity activity) {}
  }
}
