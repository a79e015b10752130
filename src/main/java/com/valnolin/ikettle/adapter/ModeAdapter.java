/*
 * Binds kettle modes to rows showing the name, target temperature, optional keep-warm settings and
 * an image. Depending on the list kind fixed at construction, each row also shows either a
 * last-used or count line, or an edit button. Rows are recycled through a Holder kept in the view
 * tag. The edit button opens ModeNewActivity for a result, and the owning activity can then swap
 * in the changed mode with updateItem or replace the whole list with updateList.
 */
package com.valnolin.ikettle.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnolin.ikettle.activity.ModeActivity;
import com.valnolin.ikettle.activity.ModeHistoryActivity;
import com.valnolin.ikettle.activity.ModeNewActivity;
import com.valnolin.ikettle.bin.KettleModeBin;
import com.valnolin.ikettle.help.MyImageHelp;
import com.melnovio.kettle.R;

import java.util.List;

public class ModeAdapter extends BaseAdapter{
	/**
	 * An Activity is needed rather than a plain Context, because the edit click calls
	 * startActivityForResult on it.
	 */
	private Activity mContext;
	private Handler mHandler;
	private Holder mHolder=null;
	private LayoutInflater mLayoutInflater;
	private List<KettleModeBin> list;
	/**
	 * False until setIsChinese is called, so by default the plain name is shown.
	 */
	private boolean isChinese;

	/**
	 * Set once in the constructor, so every row takes the same branch of the switch in getView.
	 */
	private int showType=0;
	public ModeAdapter(Handler handler, List<KettleModeBin> deviceBins, Activity context,int showType) {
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
		View view=null;
		// A position past the end of the list returns a null view instead of throwing.
		if(position<list.size()){
			final KettleModeBin dbin=list.get(position);
			if(convertView==null){
				convertView=mLayoutInflater.inflate(R.layout.mode_list_item, null);
				mHolder=new Holder();
				mHolder.tv_name=(TextView) convertView.findViewById(R.id.textView_name);
				mHolder.tv_temper=(TextView) convertView.findViewById(R.id.textView_temper);
				mHolder.tv_keepwarmTemper=(TextView) convertView.findViewById(R.id.textView_keepwarmTemper);
				mHolder.tv_keepwarmTime=(TextView) convertView.findViewById(R.id.textView_keepwarmTimer);
				mHolder.tv_lastTime=(TextView) convertView.findViewById(R.id.textView_lastTime);
				mHolder.iv_type=(ImageView) convertView.findViewById(R.id.imageView_type);
				mHolder.iv_time=(ImageView) convertView.findViewById(R.id.imageView_time);
				mHolder.layout_edit=(LinearLayout) convertView.findViewById(R.id.layout_edit);
				mHolder.layout_keepwarm=(LinearLayout) convertView.findViewById(R.id.layout_keepwarm);
				convertView.setTag(mHolder);
			}else{
				mHolder=(Holder) convertView.getTag();
			}
			// The Chinese name is used only when isChinese is set and that name is not empty.
			if(isChinese && !dbin.getNameCN().equals("")){
				mHolder.tv_name.setText(dbin.getNameCN());
			}else{
				mHolder.tv_name.setText(dbin.getName());
			}
			mHolder.tv_temper.setText(dbin.getTemper()+"°C");
			if(dbin.isKeepwarm()){
				mHolder.layout_keepwarm.setVisibility(View.VISIBLE);
				mHolder.tv_keepwarmTemper.setText(dbin.getKeepwarmTemper()+"°C");
				mHolder.tv_keepwarmTime.setText(dbin.getKeepwarmTime()+"min");
			}else{
				// INVISIBLE rather than GONE keeps the keep-warm area's space in the row.
				mHolder.layout_keepwarm.setVisibility(View.INVISIBLE);
			}
			
			// An image failure is logged, and the rest of the row still binds.
			try {
				MyImageHelp.setBackageDrawable(mHolder.iv_type, dbin.getImagePath());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// History shows the last-used time and favorites the count with its unit. Any other
			// showType hides that text and shows the edit button instead.
			switch(showType){
				case ModeHistoryActivity.activity_type_history:
					mHolder.layout_edit.setVisibility(View.GONE);
					mHolder.tv_lastTime.setText(dbin.getLastTime());
					break;
				case ModeHistoryActivity.activity_type_favorite:
					mHolder.layout_edit.setVisibility(View.GONE);
					mHolder.tv_lastTime.setText(dbin.getCount()+""+mContext.getString(R.string.unit));
					break;
				default:
					mHolder.tv_lastTime.setVisibility(View.GONE);
					mHolder.layout_edit.setVisibility(View.VISIBLE);
					// The listener is set again on each bind because rows are recycled, and it
					// captures this call's position. The result comes back to the activity as
					// ModeActivity.activity_update.
					mHolder.layout_edit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i=new Intent(mContext,ModeNewActivity.class);
							// The mode itself goes in as an extra, so KettleModeBin must be
							// storable in an Intent.
							i.putExtra("title", list.get(position).getName());
							i.putExtra("isUpdate", true);
							i.putExtra("position", position);
							i.putExtra("modeBin", list.get(position));
							mContext.startActivityForResult(i, ModeActivity.activity_update);
						}
					});
				break;
			}
			view=convertView;
		}
		
		return view;
	}
	
	class Holder{
		public TextView tv_name,tv_temper,tv_keepwarmTemper,tv_keepwarmTime,tv_lastTime;
		public ImageView iv_time,iv_type;
		public LinearLayout layout_edit,layout_keepwarm;
	}
	
	/**
	 * Replaces only the reference; the list redraws after notifyDataSetChanged is called.
	 */
	public void updateList(List<KettleModeBin> list){
		this.list=list;
	}
	/**
	 * Matches by id against the stored items and stops at the first hit; if nothing matches, the
	 * list is left as is. For example, a stored item with id 7 and mode number 2, given a new bin
	 * with id 7 and mode 2, is replaced at the same index. With mode number 3 it is only removed,
	 * and the list shrinks by one. Callers then need notifyDataSetChanged.
	 */
	public void updateItem(KettleModeBin bin){
		for(int i=0;i<list.size();i++){
			KettleModeBin kbin=list.get(i);
			if(bin.getId()==kbin.getId()){
				System.out.println("找到了");
				list.remove(i);
				//模式编号未变时放回更新后的项，否则只移除
				if(bin.getModeNumber()==kbin.getModeNumber()){
					list.add(i, bin);
				}
				break;
			}
		}
	}
	
	public void setIsChinese(boolean b){
		isChinese=b;
	}
}
