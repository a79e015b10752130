/*
 * Binds scheduled kettle modes to rows showing a name colored by mode type, the target and
 * keep-warm temperatures, an image loaded from a file path, the start time and the chosen
 * weekdays. Rows reuse a Holder kept in the view tag, and each bind rewrites every field.
 * updateList swaps the backing list, and the rows redraw after notifyDataSetChanged.
 */
package com.valnolin.ikettle.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnolin.ikettle.bin.TimingModeBin;
import com.valnolin.ikettle.help.MyWeekHelp;
import com.valnolin.ikettle.sql.ModeManager;
import com.wt.corelib.help.MyBitmap;
import com.melnovio.kettle.R;

import java.io.FileNotFoundException;
import java.util.List;

public class TimingAdapter extends BaseAdapter{
	private Context mContext;
	private Handler mHandler;
	private Holder mHolder=null;
	private LayoutInflater mLayoutInflater;
	private List<TimingModeBin> list;

	private int showType=0;
	public TimingAdapter(Handler handler, List<TimingModeBin> deviceBins, Context context,int showType) {
		this.mContext = context;
		this.mHandler = handler;
		this.list=deviceBins;
		this.showType=showType;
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
		final TimingModeBin dbin=list.get(position);
		if(convertView==null){
			convertView=mLayoutInflater.inflate(R.layout.mode_timing_item, null);
			mHolder=new Holder();
			mHolder.tv_name=(TextView) convertView.findViewById(R.id.textView_name);
			mHolder.tv_temper=(TextView) convertView.findViewById(R.id.textView_temper);
			mHolder.tv_keepwarmTemper=(TextView) convertView.findViewById(R.id.textView_keepwarmTemper);
			mHolder.iv_type=(ImageView) convertView.findViewById(R.id.imageView_type);
			mHolder.tv_weekvalue=(TextView) convertView.findViewById(R.id.textView_weekvalue);
			mHolder.tv_time=(TextView) convertView.findViewById(R.id.textView_time);
			convertView.setTag(mHolder);
		}else{
			mHolder=(Holder) convertView.getTag();
		}
		mHolder.tv_name.setText(dbin.getName());
		// The color comes from ModeManager by mode type, so rows of the same type share a name
		// color.
		mHolder.tv_name.setTextColor(ModeManager.getModeTypeColor(dbin.getModeType()));
		mHolder.tv_temper.setText(dbin.getTemper()+"°C");
		// The keep-warm line is the keepwarm2 string followed directly by the temperature and °C.
		mHolder.tv_keepwarmTemper.setText(mContext.getString(R.string.keepwarm2)+dbin.getKeepwarmTemper()+"°C");
		System.out.println("图片  "+list.get(position).getImagePath());
		// Load failures are caught and logged. The row's background is cleared first, so a
		// recycled row does not keep the previous item's image.
		mHolder.iv_type.setBackgroundDrawable(null);
		try{
			BitmapDrawable bd=MyBitmap.getBitmapDrawable2SDK(dbin.getImagePath());
			mHolder.iv_type.setBackgroundDrawable(bd);
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Hour and minute are joined with a colon exactly as the bin returns them.
		mHolder.tv_time.setText(dbin.getHour()+":"+dbin.getMinute());
		// MyWeekHelp turns the stored week value into the day text shown in the row.
		mHolder.tv_weekvalue.setText(MyWeekHelp.getWeekStr(mContext,dbin.getWeekValue()));
		return convertView;
	}
	
	class Holder{
		public TextView tv_name,tv_temper,tv_keepwarmTemper,tv_time,tv_weekvalue;
		public ImageView iv_type;
	}
	
	/**
	 * Takes the new list by reference; getCount and getView read from it from then on.
	 */
	public void updateList(List<TimingModeBin> list){
		this.list=list;
	}

}
