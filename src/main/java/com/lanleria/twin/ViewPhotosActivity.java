/*
 * Shows a swipeable gallery of remote images. The launching intent supplies a list of URLs and,
 * optionally, the URL to open on. Each URL gets its own ImageView. Loading starts from the chosen
 * photo, and the views go to a pager that is linked to a circle indicator. The urls field and the
 * adapter are kept index-for-index, so subclasses can use getCurrentUrl and removePage together.
 */
package com.lanleria.twin;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanleria.sociallib.R;
import com.lanleria.twin.ui.ImagePagerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ViewPhotosActivity extends BaseActivity {

	public static final String URLS_PARAMS = "urlParam";
	public static final String CURRENT_PHOTO_URL = "currentPhoto"; 
	private CirclePageIndicator indicator;
	private android.support.v4.view.ViewPager pager;
	private ImagePagerAdapter  adapter;
	protected ImageLoader imageLoader;
	private DisplayImageOptions defaultOptions;
	private ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		
		// The shared loader is set up again on every create. Photos are cached in memory, and the
		// loading drawable is shown until each download completes.
		imageLoader = ImageLoader.getInstance();
		defaultOptions = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.showStubImage(R.drawable.loading)
		.build();
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
		imageLoader.init(config);
		
		setContentView(R.layout.view_photos);
		pager = (ViewPager)findViewById(R.id.pager);
		Bundle extras = getIntent().getExtras();
		// The caller must put an ArrayList<String> under URLS_PARAMS. The cast is unchecked.
		urls = (ArrayList<String>)extras.get(URLS_PARAMS);
		String currentPhotoUrl = extras.getString(CURRENT_PHOTO_URL);
		// This stays -1 if no current URL was passed or if it is not in the list.
		int selectedIndex = -1;
		if(urls!=null){
			List<ImageView> imagePagers = new ArrayList<ImageView>();
			int i = 0;
			for(String url : urls){
				ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				imagePagers.add(imageView);
				// If the same URL appears more than once, the last match wins.
				if(currentPhotoUrl !=null && currentPhotoUrl.equals(url)){
					selectedIndex = i;
				}
				i++;
			}
			// Start loading from the selected photo and wrap around to the first one
			int index = selectedIndex;
			// Example with three URLs and the second one selected: the loads run for indexes 1, 2
			// and then 0, so the photo shown first is requested first.
			if(index < 0 || index >= urls.size()){
				index = 0;
			}
			for(i=0; i<urls.size(); i++){
				String url = urls.get(index);
				ImageView imageView = imagePagers.get(index);
				imageLoader.displayImage(url, imageView, defaultOptions);
				index++;
				if(index >= urls.size()){
					index = 0;
				}
			}
			// The view list and urls have the same order, so a page index is also an index into
			// urls.
			adapter = new ImagePagerAdapter(imagePagers);
			pager.setAdapter(adapter);
		}else{
			finish();
		}
		indicator = (CirclePageIndicator)findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		pager.setCurrentItem(selectedIndex, true);
	}
	
	protected int getCurrentPage(){
		return indicator.getCurrentPage();
	}

	protected String getCurrentUrl() {
		// The field, not the intent's list, so pages removed by removePage are not counted.
		if(urls!=null){
			int currentPage = indicator.getCurrentPage();
			if(currentPage < urls.size())
				return urls.get(currentPage);
		}
		return null;
		
	}

	/**
	 * Out-of-range indexes are ignored. When the page being removed is the one on screen, the code
	 * picks a neighbour: the previous page if it was the last or a middle page, and the next page
	 * if it was the first. For example, with four pages and page 3 showing, removing 3 selects 2.
	 * If a page other than the current one is removed, selectedIndex stays 0 and the indicator
	 * jumps to the first page.
	 */
	protected void removePage(int index) {		
		if(index >=0 && index <  adapter.getCount()){
			int selectedIndex = 0;
			int currentPageItem = pager.getCurrentItem();
			int lastIndex = adapter.getCount() - 1;
			if(index == currentPageItem){
				if(index == lastIndex)
					selectedIndex = index - 1;
				else if(index == 0)
					selectedIndex = index + 1;
				else if(index != 0)
					selectedIndex = index - 1;
				else
					selectedIndex = index + 1;
			}
			adapter.remove(index);
			// This keeps urls in step with the adapter, so getCurrentUrl still returns the URL of
			// the page on screen.
			urls.remove(index);
			// Clearing the adapter and setting it again makes the pager rebuild its pages after
			// the removal.
			pager.setAdapter(null);
			pager.setAdapter(adapter);
			indicator.setCurrentItem(selectedIndex);
		}
	}

	@Override
	protected boolean isSlidingMenuEnabled() {
		return false;
	}

	/**
	 * This returns the live list that removePage changes, not a copy.
	 */
	protected ArrayList<String> getUrls() {
		return urls;
	}
}
