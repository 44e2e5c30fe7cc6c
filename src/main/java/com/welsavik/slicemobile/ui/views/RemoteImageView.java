/*
 * Shows either a progress spinner or an image inside an inflated remote_image layout, and picks
 * the image source for a purchase item. loadImageForItemWithSize makes that choice between the
 * placeholder, a bundled category drawable, or passing this view to ImageLoader with a requested
 * size; the other load methods delegate to it. Before a load is handed off, the view is tagged
 * with the URL, or with item_id and image_key joined by an underscore.
 */
package com.welsavik.slicemobile.ui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.core.dao.CachedImage;
import com.welsavik.slicemobile.core.dao.ItemRecord;
import com.welsavik.slicemobile.utils.DayCounter;
import com.welsavik.slicemobile.utils.TimeUtils;

public class RemoteImageView extends LinearLayout {

	/**
	 * Floor for each requested image dimension in pixels.
	 */
	private static final int MIN_SIZE = 64;
	private static final int DEFAULT_PADDING = 4;
	
	private int placeholderRes;
	private ImageView imageView;
	private ProgressBar progressBar;
	
	private RemoteImageView( Context context ) {
		super(context);
		initViews();
	}

	public RemoteImageView( Context context, AttributeSet attrs ) {
		super(context, attrs);
		initViews();
	}

	/**
	 * If the layout lacks either id, a new unattached view is created so later calls never hit
	 * null. Those fallback views are not added to the hierarchy.
	 */
	private void initViews() {
		LayoutInflater layoutInflater = ((Activity)this.getContext()).getLayoutInflater();
		View layout = layoutInflater.inflate(R.layout.remote_image, null);
		
		imageView = (ImageView)layout.findViewById(R.id.image);
		if (imageView == null) {
			imageView = new ImageView( getContext() );
		}

		progressBar = (ProgressBar)layout.findViewById(R.id.progress);
		if (progressBar == null) {
			progressBar = new ProgressBar( getContext() );
		}
		addView(layout);
	}
	
	private void setPlaceholder( int resourceId ) {
		placeholderRes = resourceId;
		showPlaceholder();
	}

	public final void showPlaceholder() {
		showResource(placeholderRes);
	}
	
	/**
	 * Passes no item data, so only a non-null URL can lead to a load; otherwise the no_image
	 * placeholder appears.
	 */
	public final void loadImage( String url ) {
		loadImageForItemWithSize( url, R.drawable.no_image, null, null, null, false );
	}

	public final void loadImageForItemWithSize( String url, int placeholderRes, String tag, String item_id, String image_key, boolean isFullView) {		
		String guid = TimeUtils.newGuid();
		// Recorded first so every early return below shows the placeholder passed in this call.
		this.placeholderRes = placeholderRes;

		try{
			ItemRecord item = SliceApplication.dataStore.getItemDao().getItem(item_id);
			
			// A key missing from the item's image map, or an empty cached entry with no URL, ends
			// in the placeholder before the spinner appears.
			if(image_key != null && item != null){
				CachedImage cachedImage = (CachedImage) item.getImages().get(image_key);	
				if(cachedImage == null || (cachedImage.isEmpty() && url == null)){
					showPlaceholder();
					return;
				}
			}
			imageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			
			// The size is the layout width and height, or the current drawable's intrinsic size
			// when width is FILL_PARENT, with each side raised to at least 64, so 40x120 becomes
			// 64x120. Any exception, such as missing layout params or no drawable, forces 64x64.
			PointF imageSize = new PointF( 64, 64 );
			try {
				if ((getLayoutParams().width ) == LinearLayout.LayoutParams.FILL_PARENT) {
					imageSize = new PointF( imageView.getDrawable().getIntrinsicWidth(), imageView.getDrawable().getIntrinsicHeight() );
				}
				else {
					imageSize = new PointF( getLayoutParams().width, getLayoutParams().height );
				}
				
				if ( imageSize.x < MIN_SIZE ) {
					imageSize.x = MIN_SIZE;
				}
				if ( imageSize.y < MIN_SIZE ) {
					imageSize.y = MIN_SIZE;
				}
			} 
			catch ( Exception e ) { imageSize.x = MIN_SIZE; imageSize.y = MIN_SIZE; }
	
			//is no image wanted?
	
			if(item != null && item.hasNoImage() && url == null ){
				showPlaceholder();
				return;
			}
			
			if( url != null ) {
				int emailPos = url.indexOf(" ");
				if( emailPos != -1 ) {
					url = url.substring( 0, emailPos );
				}
			}
			else{
				if(item_id == null || image_key == null || item == null || item.hasNoImage()){
					//no image
					showPlaceholder();
					return;
				}
				else{
					// The returned key is either a URL or one of the category keywords below, and
					// each keyword selects a bundled drawable, the large one when isFullView is
					// true.
					String imageKey = DayCounter.getImageKey(item_id, image_key, true);
					// Keys containing this host go through loadItemImage, which is passed the item
					// and key instead of a URL.
					if( imageKey.indexOf("ajax.googleapis.com") != -1 ) {
						this.setTag(item_id+"_"+image_key);
						
						ImageLoader.getInstance().loadItemImage( this, tag, imageSize, item_id, image_key);
						return;
					}
					else if(imageKey.equals("groupon")){
						if(isFullView){
							showResource(R.drawable.groupon_large);
						}
						else{
							showResource(R.drawable.groupon);	
						}
						return;
					}
					else if(imageKey.equals("livingsocial")){
						if(isFullView){
							showResource(R.drawable.livingsocial_large);
						}
						else{
							showResource(R.drawable.livingsocial);	
						}
						return;
					}
					else if(imageKey.equals("payment")){
						if(isFullView){
							showResource(R.drawable.payments_large);
						}
						else{
							showResource(R.drawable.payments);	
						}
						return;
					}
					else if(imageKey.equals("googleoffers")){
						if(isFullView){
							showResource(R.drawable.googleoffers_large);
						}
						else{
							showResource(R.drawable.googleoffers);	
						}
						return;
					}
					else if(imageKey.equals("itunes")){
						if(isFullView){
							showResource(R.drawable.itunes_large);
						}
						else{
							showResource(R.drawable.itunes);	
						}
						return;
					}
					else if(imageKey.equals("travel")){
						if(isFullView){
							showResource(R.drawable.travel_large);
						}
						else{
							showResource(R.drawable.travel);	
						}
						return;
					}
					else if(imageKey.equals("instorepurchase")){
						if(isFullView){
							showResource(R.drawable.instorepurchase_large);
						}
						else{
							showResource(R.drawable.instorepurchase);	
						}
						return;
					}
					else if(imageKey.equals("entertainment")){
						if(isFullView){
							showResource(R.drawable.entertainment_large);
						}
						else{
							showResource(R.drawable.entertainment);	
						}
						return;
					}
					else if(imageKey.equals("digitaldownload")){
						if(isFullView){
							showResource(R.drawable.digitaldownload_large);
						}
						else{
							showResource(R.drawable.digitaldownload);	
						}
						return;
					}			
					else{
						// Any other key is treated as the image URL itself.
						url = imageKey;
					}
				}
			}
			
			// URLs of four characters or fewer fall through to the placeholder. The per-call guid
			// is passed along with the URL.
			if( url != null && url.length() > 4 ) {
				this.setTag(url);
				ImageLoader.getInstance().loadImage( url, this, guid, tag, imageSize );
			}
			else {
				//no image source found, show the placeholder
				showPlaceholder();
			}
		} 
		catch ( Exception e ) {
			// Errors are logged under the Slice tag and swallowed, so the spinner can remain if
			// the failure came after it was shown.
			Log.e("Slice", String.valueOf( e.getMessage() ) );
			e.printStackTrace();
		}
	}
	
	public final void loadImageForItem( String url, int placeholderRes, String item_id, String image_key, boolean isFullView) {		
		loadImageForItemWithSize( url, placeholderRes, null, item_id, image_key, isFullView );
	}
	
	public final void showLoading() {
		imageView.setVisibility( View.GONE );
		progressBar.setVisibility( View.VISIBLE );
	}

	private void showDrawable( Drawable drawable ) {
		imageView.setVisibility( View.VISIBLE );
		progressBar.setVisibility( View.GONE );
		imageView.setImageDrawable( drawable );
	}

	/**
	 * Public so code outside this class can hand a loaded bitmap to the view, replacing the
	 * spinner.
	 */
	public final void showBitmap( Bitmap bitmap ) {
		imageView.setVisibility( View.VISIBLE );
		progressBar.setVisibility( View.GONE );
		imageView.setImageBitmap( bitmap );
	}

	private void showImage( int resourceId ) {
		imageView.setVisibility( View.VISIBLE );
		progressBar.setVisibility( View.GONE );
		imageView.setImageResource( resourceId );
	}

	private void showResource( int resourceId ) {
		imageView.setVisibility( View.VISIBLE );
		progressBar.setVisibility( View.GONE );
		imageView.setImageResource( resourceId );
	}
}
