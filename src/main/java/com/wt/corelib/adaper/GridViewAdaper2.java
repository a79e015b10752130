/*
 * Grid adapter over a flat list of image file paths. Each cell shows the file's bitmap and keeps
 * its base name in a hidden label. A tap posts message 1 with that path to the caller's handler,
 * which tells it apart from the group adapter's message 0.
 */
package com.wt.corelib.adaper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wt.corelib.help.MyBitmap;
import com.wt.wtcorelib.R;

import java.util.List;

public class GridViewAdaper2 extends BaseAdapter {
	private Context mContext;
	private List<String> list;
	private LayoutInflater mLayoutInflater;
	private Handler mHandler;
	public GridViewAdaper2(Handler mHandler,List<String> list, Context mContext) {
		super();
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.list = list;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder mHolder;
		final String filePath=list.get(position);
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.image_item, null);
			mHolder = new Holder();
			mHolder.name_textView=(TextView)convertView.findViewById(R.id.name_textView);
			mHolder.img = (ImageView) convertView.findViewById(R.id.imageView1);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		
		String path=filePath;
		final String name=findName2(path);
		
	    mHolder.img.setImageBitmap(MyBitmap.getBitmap2SDK(path));
	    mHolder.name_textView.setText(name);
	    // The name is set but hidden, so the cell shows only the image.
	    mHolder.name_textView.setVisibility(View.GONE);
	    
		// Set on every bind, so a recycled view always reports the path it now shows.
		mHolder.img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg=mHandler.obtainMessage();
				msg.what=1;
				msg.obj=filePath;
				mHandler.sendMessage(msg);
			}
		});
		return convertView;
	}
	/**
	 * 查找Name
	 */
	public String findName2(String path){
		// "/sdcard/DCIM/a.jpg" gives "a". With no "/" the start is 0. A path without a dot, or one
		// whose last dot sits before the last slash, gives an end before the start and substring
		// throws.
		String name=path.substring(path.lastIndexOf("/")+1, path.lastIndexOf("."));
		return name;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	class Holder {
		public ImageView img;
		public TextView name_textView;
	}
}
