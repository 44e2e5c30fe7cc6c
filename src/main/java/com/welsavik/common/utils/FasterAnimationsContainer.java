/*
 * Plays a list of drawable frames in an ImageView, one frame at a time. start() posts a
 * FramesSequenceAnimation runnable to a Handler; each run moves mIndex forward through getNext(),
 * loads that frame's drawable in a GetImageDrawableTask, which shows it in onPostExecute, and
 * reposts itself after the frame's duration. stop() only clears mShouldRun, and the loop ends on
 * its next run, which calls the stopped listener. The loop also ends, without that listener, when
 * the view has been collected or is not shown.
 */
package com.welsavik.common.utils;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * Plays a frame animation in an ImageView, loading each frame's drawable in the background so a
 * slow ui thread does not hold the animation back.
 */
public class FasterAnimationsContainer {

  // animation list
  private ArrayList<AnimationFrame> mAnimationFrames;

  /**
   * Index of the frame most recently taken by getNext(); init sets it to -1 so the first run shows
   * frame 0. start() does not reset it, so starting again after the end shows the last frame once
   * more and then stops.
   */
  private int mIndex;
  /**
   * The flag that start() and stop() use to steer the loop; it is read at the top of each run.
   */
  private boolean mShouldRun;
  /**
   * True while a run is scheduled; start() checks it so that it does not post a second, parallel
   * loop.
   */
  private boolean mIsRunning;
  /**
   * Once the view has been garbage-collected, get() returns null and the next run ends the
   * animation.
   */
  private SoftReference<ImageView> mSoftReferenceImageView;
  /**
   * Created in init, so it is bound to the Looper of the thread that builds the container, and
   * every run executes on that thread.
   */
  private Handler mHandler;
  private OnAnimationStoppedListener mOnAnimationStoppedListener;
  private OnAnimationFrameChangedListener mOnAnimationFrameChangedListener;

  public class GetImageDrawableTask extends AsyncTask<Integer, Void, Drawable> {
    private ImageView mImageView;

    public GetImageDrawableTask(ImageView imageView) {
      mImageView = imageView;
    }

    @Override public Drawable doInBackground(Integer... params) {
      return mImageView.getContext().getResources().getDrawable(params[0]);
    }

    /**
     * The listener gets mIndex as it stands when the drawable arrives; if loading takes longer
     * than the frame's duration, the index may already have moved on.
     */
    @Override public void onPostExecute(Drawable result) {
      super.onPostExecute(result);
      if (result != null) {
        mImageView.setImageDrawable(result);
      }

      if (mOnAnimationFrameChangedListener != null) {
        mOnAnimationFrameChangedListener.onAnimationFrameChanged(mIndex);
      }
    }
  }

  public interface OnAnimationStoppedListener {
    void onAnimationStopped();
  }

  public interface OnAnimationFrameChangedListener {
    void onAnimationFrameChanged(int index);
  }

  private FasterAnimationsContainer(ImageView imageView) {
    init(imageView);
  }

  public static FasterAnimationsContainer getInstance(ImageView imageView) {
    return new FasterAnimationsContainer(imageView);
  }

  /**
   * Gets the next animation frame
   */
  private AnimationFrame getNext() {
    mIndex++;
    // On reaching the last index, the animation stops while the index stays there. With 3 frames
    // the runs show 0, 1 and then 2, and stop() is called on that last step. After frame 2's
    // duration the next run sees mShouldRun false and fires the stopped listener.
    if (mIndex >= mAnimationFrames.size() - 1) {
      stop(); // stop the animation
      mIndex = mAnimationFrames.size() - 1; // stay on the last frame
    }
    return mAnimationFrames.get(mIndex);
  }

  public void addAllFrames(int[] resourceIds, int duration) {
    for (int resourceId : resourceIds) {
      mAnimationFrames.add(new AnimationFrame(resourceId, duration));
    }
  }

  public void addFrame(int i, int resourceId, int duration) {
    mAnimationFrames.add(i, new AnimationFrame(resourceId, duration));
  }

  public void addFrame(int resourceId, int duration) {
    mAnimationFrames.add(new AnimationFrame(resourceId, duration));
  }

  /**
   * Replaces the frame list with an empty one and resets the index, so frames must be added again
   * after each call.
   */
  public void init(ImageView imageView) {
    mAnimationFrames = new ArrayList<>();
    mSoftReferenceImageView = new SoftReference<>(imageView);
    mHandler = new Handler();
    if (mIsRunning) {
      stop(); // stop the animation
    }
    mShouldRun = false;
    mIsRunning = false;
    mIndex = -1;
  }

  public void removeAllFrames() {
    mAnimationFrames.clear();
  }

  public void removeFrame(int i) {
    mAnimationFrames.remove(i);
  }

  public void replaceFrame(int i, int newResourceId, int newDuration) {
    mAnimationFrames.set(i, new AnimationFrame(newResourceId, newDuration));
  }

  public void setOnAnimationFrameChangedListener(
      OnAnimationFrameChangedListener onAnimationFrameChangedListener) {
    mOnAnimationFrameChangedListener = onAnimationFrameChangedListener;
  }

  public void setOnAnimationStoppedListener(OnAnimationStoppedListener listener) {
    mOnAnimationStoppedListener = listener;
  }

  /**
   * Starts the animation
   */
  public synchronized void start() {
    mShouldRun = true;
    // A loop that is already running picks up mShouldRun = true on its next run; this also cancels
    // a stop() that the loop has not yet seen.
    if (mIsRunning) return;

    mHandler.post(new FramesSequenceAnimation());
  }

  /**
   * Stops the animation
   */
  public synchronized void stop() {
    mShouldRun = false;
  }

  /**
   * This function represents a sequence of animation.
   */
  public class FramesSequenceAnimation implements Runnable {

    /**
     * default constructor
     */
    private FramesSequenceAnimation() {
    }

    @Override
    public void run() {
      ImageView imageView = mSoftReferenceImageView.get();
      if (!mShouldRun || imageView == null) {
        mIsRunning = false;
        if (mOnAnimationStoppedListener != null) {
          mOnAnimationStoppedListener.onAnimationStopped();
        }
        return;
      }

      mIsRunning = true;

      if (imageView.isShown()) {
        AnimationFrame frame = getNext();
        new GetImageDrawableTask(imageView).execute(frame.getResourceId());

        mHandler.postDelayed(this, frame.getDuration());
      } else {
        // Ends the loop without calling the stopped listener; start() must be called again to
        // resume.
        mIsRunning = false;
      }
    }
  }

  /**
   * Data class that wraps the animation frame
   */
  public class AnimationFrame {
    private int mResourceId;
    private int mDuration;

    public AnimationFrame(int resourceId, int duration) {
      mResourceId = resourceId;
      mDuration = duration;
    }

    public int getDuration() {
      return mDuration;
    }

    public int getResourceId() {
      return mResourceId;
    }
  }
}
