/*
 * Draws each timer entry as a row with its on and off times, repeat mode and an on/off switch, and
 * turns row gestures into server calls. Toggling the switch runs PostTimeStatusAsyncTask and, on
 * success, passes the entry to the fragment's upDB. A long press asks for confirmation, runs
 * DeleteTimeAsyncTask, then calls deleteDB, and a tap goes to the ItemViewListener. The list is
 * the fragment's own listItem, so removals there change getCount here.
 */
package com.obbetia.timing;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.myview.PromptDialog;
import com.obbetia.skyairconditioning.BaseFragment;
import com.obbetia.skyairconditioning.R;
import com.obbetia.views.MySwitch;

import java.util.List;

public class ResultListAdapter extends BaseAdapter {
	private Context context;					// 运行上下文
	private List<TimeData> listItems;			// 定时数据集合
	private LayoutInflater listContainer;		// 视图容器
	/**
	 * Cast to DisplayResultFragment in the callbacks, so the adapter must be built with one.
	 */
	private BaseFragment fragment;
	private Resources res;						// 资源
	/**
	 * Set through setItemViewListener; rows call it on tap without a null check, so it must be set
	 * before any row is tapped.
	 */
	private ItemViewListener itemiListener;
	
	public void setItemViewListener(ItemViewListener itemiListener ) {
		this.itemiListener = itemiListener;
	}
	
	/**
	 * Holds one row's views and is stored as the row's tag, so recycled rows skip findViewById.
	 */
	public final class ListItemView { // 自定义控件集合
		TextView txtv_on_time;
		TextView txtv_off_time;
		TextView txtv_times;
		MySwitch myswitch;
	}
	
	public ResultListAdapter(Context context, BaseFragment fragment,
			List<TimeData> listItems) {
		this.context = context;
		this.listItems = listItems;
		this.fragment = fragment;
		
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		res = context.getResources();
	}
	
	@Override
	public int getCount() {
		return listItems.size();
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
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(
					R.layout.display_result_list_item, null);
			listItemView.txtv_on_time = (TextView) convertView.findViewById(R.id.textView_on_time);
			listItemView.txtv_off_time = (TextView) convertView.findViewById(R.id.textView_off_time);
			listItemView.txtv_times = (TextView) convertView.findViewById(R.id.textView_times);
			listItemView.myswitch = (MySwitch) convertView.findViewById(R.id.mySwitch_time);
			
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		// Visibility is reset first because a recycled row may still have a time hidden from an
		// earlier entry.
		listItemView.txtv_on_time.setVisibility(View.VISIBLE);
		listItemView.txtv_off_time.setVisibility(View.VISIBLE);
		
		// A null time text hides that line; otherwise the time is shown followed by the on or off
		// label.
		if (listItems.get(position).onTimeData.getTimeText()==null) {
			listItemView.txtv_on_time.setVisibility(View.GONE);
		} else {
			listItemView.txtv_on_time.setText(listItems.get(position).onTimeData.getTimeText() + context.getResources().getString(R.string.sfTime_SetTime_on));
		}
			
		if (listItems.get(position).offTimeData.getTimeText()==null) {
			listItemView.txtv_off_time.setVisibility(View.GONE);
		} else {
			listItemView.txtv_off_time.setText(listItems.get(position).offTimeData.getTimeText() + context.getResources().getString(R.string.sfTime_SetTime_off));
		}
			
		// A times value of 1 shows the once label; any other value shows the each label.
		if (listItems.get(position).getTimes()==1) {
			listItemView.txtv_times.setText(context.getResources().getString(R.string.sfTime_SetTime_once));
		} else {
			listItemView.txtv_times.setText(context.getResources().getString(R.string.sfTime_SetTime_each));
			
		}
			
		if (listItems.get(position).getSwitchState()==1) {
			listItemView.myswitch.setStatus(true);
			
		} else {
			listItemView.myswitch.setStatus(false);
		}
			
		// A new listener is set on every bind so the callback uses this row's current position.
		listItemView.myswitch.setOnSwitchChangedListener(new MySwitch.OnSwitchChangedListener() {
			
			@Override
			public void onSwitchChanged(MySwitch obj, int status) {
				
				// Status 0 stores 0 and any other status stores 1; the entry changes before the
				// request because PostTimeStatusAsyncTask chooses enable or disable from it.
				final TimeData timedata = listItems.get(position);
				
				if(status == 0){
					timedata.setSwitchState(0);
				}else{
					timedata.setSwitchState(1);
				}
				
				
				PostTimeStatusAsyncTask timerTask = new PostTimeStatusAsyncTask();
				timerTask.execute(timedata);
				timerTask.setTimerListener(new PostTimeStatusAsyncTask.TimerListener() {

					@Override
					public void connectTimeOut() {
						Toast.makeText(context, context.getResources().getString(R.string.connect_timeout),Toast.LENGTH_SHORT).show();
					}

					@Override
					public void changeStatusSucceed() {
						Toast.makeText(context, context.getResources().getString(R.string.status_succeed),Toast.LENGTH_SHORT).show();
						((DisplayResultFragment)fragment).upDB(timedata);
					}

					@Override
					public void changeStatusFail() {
						Toast.makeText(context, context.getResources().getString(R.string.status_fail),Toast.LENGTH_SHORT).show();
					}
				});
				
			}
		});
		
		//长按监听事件
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Yesclick runs the delete; Noclick does nothing and the entry stays.
				new PromptDialog(context,R.style.DeleteDialog,context.getString(R.string.delete_dialog_text)) {

					@Override
					public void Yesclick() {
						// The reply removes this item wherever the list holds it by then.
						final TimeData item = listItems.get(position);
						DeleteTimeAsyncTask deleteTask = new DeleteTimeAsyncTask();
						deleteTask.execute(item);
						deleteTask.setTimerListener(new DeleteTimeAsyncTask.TimerListener() {
							
							@Override
							public void DeleteSucceed() {
								Toast.makeText(context,context.getResources().getString(R.string.delete_succeed), Toast.LENGTH_SHORT).show();
								((DisplayResultFragment)fragment).deleteDB(listItems.indexOf(item));
								
							}
							
							@Override
							public void DeleteFail() {
								Toast.makeText(context,context.getResources().getString(R.string.delete_fail),Toast.LENGTH_SHORT).show();
							}
						});
					}


					@Override
					public void Noclick() {
						
					}
				}.show();
				// Returning true consumes the long click, so no click follows it.
				return true;
			}
		});
		
		//点击跳转
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reports the bound position; the fragment reads listItem at that index.
				itemiListener.itemClick(position);
			}
		});
		
		return convertView;
	}
	/*状态修改 消息返回接口*/
	public interface DBListener {
		public void upDB( TimeData timedata );
		public void deleteDB( int _id );
	}
	/*跳转到设置时间界面 点击事件返回接口*/
	public interface  ItemViewListener{
		public void itemClick(int position);
	}
}
