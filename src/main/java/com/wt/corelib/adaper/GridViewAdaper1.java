/*
 * Grid adapter where each cell stands for a group of image paths. A cell shows the bitmap of the
 * group's first path and the group size, and a tap posts message 0 with the whole group to the
 * caller's handler. getItem and getItemId return fixed values, so callers depend on the handler
 * message.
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

public class GridViewAdaper1 extends BaseAdapter {
	private Context mContext;
	private List<List<String>> list;
	private LayoutInflater mLayoutInflater;
	private Handler mHandler;
	public GridViewAdaper1(Handler mHandler,List<List<String>> list, Context mContext) {
		super();
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.list = list;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder mHolder;

		// Each group must hold at least one path, because get(0) below throws on an empty list.
		final List<String> itemList=list.get(position);

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.image_item, null);
			mHolder = new Holder();
			mHolder.name_textView=(TextView)convertView.findViewById(R.id.name_textView);
			mHolder.img = (ImageView) convertView.findViewById(R.id.imageView1);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		
		String path=itemList.get(0);
		findName(path);
		
		mHolder.img.setImageBitmap(MyBitmap.getBitmap2SDK(path));
		// A group of three paths shows as "(3)".
		mHolder.name_textView.setText("("+itemList.size()+")");
		
		// The listener is replaced on every bind, so a recycled cell sends its current group and
		// not an older one.
		mHolder.img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("click1 ");
				Message msg=mHandler.obtainMessage();
				msg.what=0;
				msg.obj=itemList;
				mHandler.sendMessage(msg);
				
				System.out.println("click2 ");
			}
		});
		return convertView;
	}

	/**
	 * "/sdcard/DCIM/a.jpg" splits into "", "sdcard", "DCIM", "a.jpg" and returns the folder
	 * "DCIM". A bare "a.jpg" returns "a". A bare name without a dot makes indexOf return -1, and
	 * substring then throws.
	 */
	public String findName(String path){
		String name;
		String[] strs=path.split("/");
		if(strs.length>=2){
			name=strs[strs.length-2];
		}else{
			String temp=strs[strs.length-1];
			name=temp.substring(0,temp.indexOf("."));
		}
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
