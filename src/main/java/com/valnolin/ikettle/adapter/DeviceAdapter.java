/*
 * Binds a list of devices to rows showing the name, the MAC, a lock icon, and an online or offline
 * look. getView inflates a row once, keeps its views in a Holder stored as the row's tag, and on
 * reuse reads them back before overwriting each shown field for the new position. The list is held
 * by reference, so changes its owner makes appear once the adapter is refreshed.
 */
package com.valnolin.ikettle.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnolin.ikettle.bin.DeviceBin;
import com.melnovio.kettle.R;

import java.util.List;

public class DeviceAdapter extends BaseAdapter{
	private Context mContext;
	private Handler mHandler;
	private Holder mHolder=null;
	private LayoutInflater mLayoutInflater;
	private List<DeviceBin> list;

	public DeviceAdapter(Handler handler, List<DeviceBin> deviceBins, Context context) {
		this.mContext = context;
		this.mHandler = handler;
		this.list=deviceBins;
		mLayoutInflater=LayoutInflater.from(mContext);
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DeviceBin dbin=list.get(position);
		if(convertView==null){
			convertView=mLayoutInflater.inflate(R.layout.device_list_item, null);
			mHolder=new Holder();
			mHolder.name_textView=(TextView) convertView.findViewById(R.id.tv_deviceName);
			mHolder.ip_textView=(TextView) convertView.findViewById(R.id.tv_address);
			mHolder.iv_lock=(ImageView) convertView.findViewById(R.id.imageView_lock);
			mHolder.iv_status=(ImageView) convertView.findViewById(R.id.imageView_status);
			mHolder.iv_device=(ImageView) convertView.findViewById(R.id.imageView_device);
			convertView.setTag(mHolder);
		}else{
			mHolder=(Holder) convertView.getTag();
		}
		// The MAC goes into the text view named for the address.
		mHolder.ip_textView.setText(dbin.getMac());
		mHolder.name_textView.setText(dbin.getName());
		//是否锁定
		if(list.get(position).isLock()){
			mHolder.iv_lock.setBackgroundResource(R.drawable.cb_lock_press);
		}else{
			mHolder.iv_lock.setBackgroundResource(R.drawable.cb_lock_normal);
		}
		//是否离线，状态大于1为已连接
		if(dbin.getStatus()>1){
			mHolder.iv_device.setBackgroundResource(R.drawable.img_device);
			mHolder.ip_textView.setTextColor(mContext.getResources().getColor(R.color.text_blue_0A226A));
			mHolder.name_textView.setTextColor(mContext.getResources().getColor(R.color.text_blue_0A226A));
		}else{
			mHolder.iv_device.setBackgroundResource(R.drawable.img_device_unline);
			mHolder.ip_textView.setTextColor(mContext.getResources().getColor(R.color.text_444444));
			mHolder.name_textView.setTextColor(mContext.getResources().getColor(R.color.text_444444));
		}
		return convertView;
	}
	
	class Holder{
		public ImageView iv_device;
		public TextView name_textView,ip_textView;
		public ImageView iv_lock,iv_status;
	}
}
