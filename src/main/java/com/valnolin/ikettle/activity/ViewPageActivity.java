/*
 * Shows a swipeable guide of five pages, inflated once from layouts chosen by the device language,
 * with a row of dots tracking the current page and a title and message above it. Page changes take
 * two paths: onPageSelected repaints the dots directly, while onPageScrolled posts the current
 * index to a handler that looks up the matching strings. Repeated scroll callbacks at the last
 * page close the activity. The list of pages is filled in onCreate before the adapter is set,
 * because the adapter reads that same list for its count.
 */
package com.valnolin.ikettle.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wt.corelib.constants.AppConstantsCoreLib;
import com.melnovio.kettle.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ViewPageActivity extends Activity{
	private TextView tv_message;
	private TextView tv_title;
	private ViewPager mPager;
	private List<View> listViews;
	// 存放底部小圆点的imageview数组
	private ImageView[] imageViews;
	// 存放在imageview的linearLayout
	private ViewGroup group;
	private ImageView imageView;
	/**
	 * Message code for the handler; the scroll callback sends it with the page index in arg1.
	 */
	private static final int handler_show = 101;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		InitViewPager();
	}

	private void InitViewPager(){
		tv_message=(TextView) findViewById(R.id.textView_message);
		tv_title=(TextView) findViewById(R.id.textView_title);
		mPager = (ViewPager) findViewById(R.id.viewpager);
		listViews = new ArrayList<View>();
		// Pages must be added before setAdapter, since the adapter wraps this same list and
		// reports its size as the page count.
		initViews();
		mPager.setAdapter(new MyPagerAdapter(listViews)); // 设置适配器
		mPager.setCurrentItem(0); //首次显示的为第一张图片
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());  //页面切换监听，用于更新底部小圆点的状态
		group = (ViewGroup) findViewById(R.id.layout_viewGroup);
		// One dot per page, built in page order, so dot i matches page i.
		imageViews = new ImageView[listViews.size()];
		for (int i = 0; i < listViews.size(); i++) {
			imageView = new ImageView(this);
			// Each dot is a square one thirtieth of the screen width from the core library
			// constant, so a width of 1080 gives dots of 36 by 36 px, with 10 px on each side.
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(AppConstantsCoreLib.phone_width/30,AppConstantsCoreLib.phone_width/30);
			params.setMargins(10, 0, 10, 0);
			imageView.setLayoutParams(params);
			imageViews[i] = imageView;
			// Only dot 0 starts as pressed, matching setCurrentItem(0) above.
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.img_point_press);
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.img_point_normal);
			}
			group.addView(imageViews[i]);
		}
	}

	// 采用viewPager来实现滑动效果。
	private void initViews() {
		LayoutInflater mInflater=getLayoutInflater();
		// Only the language code picks the page set. "zh" in any letter case gives the _cn layouts
		// for pages 1, 3 and 5, and anything else gives the _en ones. Pages 2 and 4 are shared, so
		// both sets hold five views.
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if(language.toLowerCase().equals("zh")){
			listViews.add(mInflater.inflate(R.layout.viewpager_1_cn, null));
			listViews.add(mInflater.inflate(R.layout.viewpager_2, null));
			listViews.add(mInflater.inflate(R.layout.viewpager_3_cn, null));
			listViews.add(mInflater.inflate(R.layout.viewpager_4, null));
			listViews.add(mInflater.inflate(R.layout.viewpager_5_cn, null));
		}else{
			listViews.add(mInflater.inflate(R.layout.viewpager_1_en, null));
			listViews.add(mInflater.inflate(R.layout.viewpager_2, null));
			listViews.add(mInflater.inflate(R.layout.viewpager_3_en, null));
			listViews.add(mInflater.inflate(R.layout.viewpager_4, null));
			listViews.add(mInflater.inflate(R.layout.viewpager_5_en, null));
		}
	}

	// 在最后一页上的滑动次数
	private int isScrolledCount;

	// 指引页面改监听器
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override//arg0当前index，arg1当前偏离百分比,arg2当前偏离像素
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// 当滑动页面到最后一个页面时，当前索引应该为size-1
			if (arg0 == listViews.size() - 1) {
				// With five pages the last index is 4, and the second callback in a row at index 4
				// finishes the activity.
				isScrolledCount++;
				if (isScrolledCount > 1) {// 滑动到当前页面的时候索引加一，当继续向左滑动时页面跳转
					finish();// 当页面为向左滑动且在最后一页时记录滑动的次数然后跳转
				}
			} else {
				isScrolledCount = 0;// 当重新滑动时要把索引重置为零
			}
			// Every scroll callback posts its index, including one that has just called finish, so
			// the handler sets the title and message for that index.
			Message msg=handler.obtainMessage();
			msg.what=handler_show;
			msg.arg1 = arg0;
			handler.sendMessage(msg);
		}
		@Override
		public void onPageSelected(int arg0) {
			// Sets the selected page's dot to pressed and every other dot to normal. arg0 must
			// fall inside the dot array, which holds one entry per page.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0].setBackgroundResource(R.drawable.img_point_press);
				if (arg0 != i) {
					imageViews[i].setBackgroundResource(R.drawable.img_point_normal);
				}
			}
		}
	}

	// 实现点击图片跳转事件,OnClickListener是一个接口
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		/**
		 * Keeps the page index that onClick later moves the pager to.
		 */
		public MyOnClickListener(int position) {
			index=position;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}
	
	//viewpager适配器
	public class MyPagerAdapter extends PagerAdapter {
		/**
		 * Holds the list the activity filled, so pages are never re-inflated. instantiateItem adds
		 * the stored view and returns that view as the key, which is why isViewFromObject compares
		 * by identity.
		 */
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) { // 销毁arg1位置的界面
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() { // 获得当前界面数
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) { // 初始化container的arg1位置的界面显示
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) { // 判断是否由对象生成界面
			return arg0 == (arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}
	
	/**
	 * Created along with the activity, so it handles messages on the activity's thread and can
	 * update the text views.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {            
            switch (msg.what) {
            case handler_show:
        		String showTitle="";
        		String showStr="";
            	// Indexes 0 to 4 match the five pages. A case that sets no title leaves it empty,
            	// which hides the title view below, and a case that sets no message shows an empty
            	// message. For example, index 2 shows only guide_info3 and hides the title.
            	switch(msg.arg1){
            	case 0:
            		showTitle=getString(R.string.guide_info1);
            		break;
            	case 1:
            		showTitle=getString(R.string.guide_title2);
            		showStr=getString(R.string.guide_info2);
            		break;
            	case 2:
            		showStr=getString(R.string.guide_info3);
            		break;
            	case 3:
            		showStr=getString(R.string.guide_info4);
            		showTitle=getString(R.string.guide_title4);
            		break;
            	case 4:
            		showStr=getString(R.string.guide_info5);
            		break;
            	case 5:
            		showStr=getString(R.string.guide_info6);
            		break;
            	case 6:
            		showStr=getString(R.string.guide_info7);
            		break;
            	case 7:
            		showStr=getString(R.string.guide_info8);
            		break;
            	}
            	
            	tv_message.setText(""+showStr);
            	if(showTitle==null || showTitle.equals("")){
            		tv_title.setVisibility(View.GONE);
            	}else{
            		tv_title.setVisibility(View.VISIBLE);
            		tv_title.setText(""+showTitle);
            	}
            	break;
            }           
        }
	};
}
