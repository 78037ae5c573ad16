/*
 * Main screen for a domestic flight search. The user picks the origin and destination through
 * ChooseCityActivity, a date through DatePicker and a seat class from a popup. Search then sends
 * these, with the airport codes, to PlaneDetail. The displayed names and the startCode/endCode
 * fields are kept in step, including when the swap button exchanges them. Past searches are read
 * from the database into lists on every onResume and shown through ListAdapter; each can be re-run
 * or deleted on its own, or all can be cleared together.
 */
package com.yl.hangzhoutransport.model.plane;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.adapter.MyPlanePopAdapter;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.PlaneHistroy;
import com.yl.hangzhoutransport.db.DatabaseAdapter;
import com.yl.hangzhoutransport.widget.DelListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 机票查询主界面
 *
 */
public class PlaneMain extends TitleActivity {
	private Button del;// 删除整个历史记录
	private TextView single_start;// 出发地
	private TextView single_end;// 目的地
	private RelativeLayout single_date_click;
	private TextView single_date;// 出发日期
	private TextView single_seat;// 舱位类型
	private LinearLayout single_seat_click;// 舱位类型选择
	private ImageView single_turn;// 出发地与目的地互换按钮
	private DelListView single_histroy;// 机票历史查询记录
	private ImageView single_seartch;// 查询按钮
	/**
	 * Tracks whether the seat popup is open; changePopState recomputes it from the window before
	 * each use.
	 */
	private boolean isOpenPop = false;
	private boolean isDelete = false;
	/**
	 * Row index of the last history entry removed through a delete button; -1 until one is
	 * removed.
	 */
	public int delPosition = -1;
	/**
	 * History rows from the database, replaced on resume and after each deletion; ListAdapter and
	 * the click handlers index into it by row position.
	 */
	private List<PlaneHistroy> lists;
	private ListAdapter adapter;
	// 弹出窗口
	private PopupWindow window;
	/**
	 * Public static so they are reachable without an instance; onResume copies date into the date
	 * field only while code is 1.
	 */
	public static String date = "";
	public static int code = 0;// 为1时在onResume中显示选择的日期
	private List<String> list;// 舱位类型
	private ListView pop_list;
	/**
	 * Index in the popup list (0 economy, 1 business, 2 first); stays 0 until a choice is made and
	 * is sent as the int extra "seat".
	 */
	private int seat_num;// 舱位类型序号
	/**
	 * Used until the user picks an origin; endCode stays null until a destination is chosen or a
	 * swap moves startCode into it.
	 */
	private String startCode = "HGH";//起始机场码
	private String endCode;//目的地机场码

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plane_select);
		adapter = new ListAdapter();
		initTitle("国内机票", false);
		initPager();
		initListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (code == 1) {
			single_date.setText(date);
		}
		// History is re-read on every resume so that changes made while this screen was hidden
		// appear; the adapter is attached only when there is at least one row.
		DatabaseAdapter db = new DatabaseAdapter(this);
		lists = db.getPlaneHistroy();
		db.close();
		if(lists.size()!=0){
		single_histroy.setAdapter(adapter);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void initPager() {
		del = (Button) findViewById(R.id.plane_his_del);
		single_start = (TextView) findViewById(R.id.plane_single_start);
		single_end = (TextView) findViewById(R.id.plane_single_end);
		single_date_click=(RelativeLayout)findViewById(R.id.plane_single_date_click);
		single_date = (TextView) findViewById(R.id.plane_single_dataPicker);
		single_seat = (TextView) findViewById(R.id.plane_single_seat_type);
		single_seat_click = (LinearLayout) findViewById(R.id.plane_single_seat_type_click);
		single_turn = (ImageView) findViewById(R.id.plane_single_circle);
		single_histroy = (DelListView) findViewById(R.id.plane_single_histroy_list);
		single_seartch = (ImageView) findViewById(R.id.plane_single_search);
		// The date field starts as today's date formatted yyyy-MM-dd, the same text later sent as
		// the date extra.
		Date data = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String Sdata = format.format(data);
		single_date.setText(Sdata);

		
		single_histroy.setRemoveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isDelete=true;
				// Reads the row index from the clicked view's tag, which getView sets on each
				// delete button; the row's time, start and end together pick the record to delete.
				delPosition=(Integer)v.getTag();
				DatabaseAdapter db = new DatabaseAdapter(PlaneMain.this);
				String start = lists.get(delPosition).getStart();
				String end = lists.get(delPosition).getEnd();
				String time=lists.get(delPosition).getTime();
				db.deletePlaneHistroy(time, start, 
						end);
				// Re-reading and notifying keeps positions in lists aligned with the rows shown,
				// which the item click depends on.
				lists = db.getPlaneHistroy();
				db.close();
				adapter.notifyDataSetChanged();
				
			}
			
		});
		
	}

	public void initListener() {
		single_histroy.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// 跳到PlaneDetail，使用历史记录查询
				String start_code = lists.get(position).getStart_code();
				String end_code = lists.get(position).getEnd_code();
				String start = lists.get(position).getStart();
				String end = lists.get(position).getEnd();
				// A re-run uses Tools.getNowDate instead of the stored time, and passes seat as
				// the stored String, while search passes an int.
				String time = Tools.getNowDate();
				String seat = lists.get(position).getSeat();
				Intent intent = new Intent(PlaneMain.this,
						PlaneDetail.class);
				intent.putExtra("start_code", start_code);
				intent.putExtra("end_code", end_code);
				intent.putExtra("start", start);
				intent.putExtra("end", end);
				intent.putExtra("date", time);
				intent.putExtra("seat", seat);
				// Only this launch path adds the extra code 5.
				intent.putExtra("code", 5);
				startActivity(intent);

			}

		});

		single_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PlaneMain.this,
						ChooseCityActivity.class);
				intent.putExtra("type", "出发站点选择");
				// Request code 100 marks the origin pick and 101 the destination pick;
				// onActivityResult uses them to decide which field and code to fill.
				startActivityForResult(intent, 100);
				overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			}

		});

		single_end.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PlaneMain.this,
						ChooseCityActivity.class);
				intent.putExtra("type", "到达站点选择");
				startActivityForResult(intent, 101);
				overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			}

		});

		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				System.out.println("click");
				DatabaseAdapter db = new DatabaseAdapter(PlaneMain.this);
				// Clears every record, reloads the now-empty list and reattaches the adapter so
				// the list view redraws.
				db.deleteALlPlaneHistroy();
				lists = db.getPlaneHistroy();
				single_histroy.setAdapter(adapter);
				db.close();
			}
		});

		single_date_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Started without a request code, so no result reaches onActivityResult; the shown
				// date changes only through the static date and code read in onResume.
				Intent intent = new Intent(PlaneMain.this, DatePicker.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});

		single_seat_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePopState(v);
			}
		});

		single_turn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String start = single_start.getText().toString();
				String end = single_end.getText().toString();
				single_start.setText(end);
				single_end.setText(start);
				// 机场码随站点一同互换
				String tempCode = startCode;
				startCode = endCode;
				endCode = tempCode;
			}
		});

		single_seartch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each check toasts and returns early; the date and seat checks compare against
				// fixed prompt texts, so a field still showing its prompt blocks the search.
				if (single_start.getText().toString() == null
						|| single_start.getText().equals("")) {
					// 输入判断
					Tools.toast(PlaneMain.this, "请输入出发地");
					return;
				}
				if (single_end.getText().toString() == null
						|| single_end.getText().equals("")) {
					Tools.toast(PlaneMain.this, "请输入目的地");
					return;
				}
				if (single_date.getText().toString().equals("请选择出发日期")) {
					Tools.toast(PlaneMain.this, "请选择出发日期");
					return;
				}
				if (single_seat.getText().toString().equals("舱位选择")) {
					Tools.toast(PlaneMain.this, "舱位不能为空");
					return;
				}
				Intent intent = new Intent(PlaneMain.this,
						PlaneDetail.class);
				intent.putExtra("start", single_start.getText().toString());
				intent.putExtra("end", single_end.getText().toString());
				intent.putExtra("date", single_date.getText().toString());
				intent.putExtra("seat", seat_num);
				// The codes come from the default, onActivityResult or swaps, never from the
				// displayed names.
				intent.putExtra("start_code", startCode);
				intent.putExtra("end_code", endCode);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request 100 or 101 is handled; a cancelled pick leaves both the text
		// and its code unchanged.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			single_start.setText(data.getStringExtra("chooseName"));
			startCode = data.getStringExtra("code");
		} else if (requestCode == 101 && resultCode == RESULT_OK) {
			single_end.setText(data.getStringExtra("chooseName"));
			endCode = data.getStringExtra("code");
		}
	}

	public void changePopState(View v) {
		// The flag follows whether the popup is showing. An item click sets it back to false after
		// dismissing, so the next tap opens the popup again.
		isOpenPop = window == null || !window.isShowing();
		System.out.println("2");
		if (isOpenPop) {
			System.out.println("3");
			popAwindow(v);
		} else {
			System.out.println("4");
			window.dismiss();
		}
	}

	public void popAwindow(View Parent) {
		// Built once on first use and reused; later calls only show it again.
		if (window == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) PlaneMain.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popview = mLayoutInflater.inflate(
					R.layout.plane_seat_pop_list, null);
			pop_list = (ListView) popview.findViewById(R.id.seat_type_list);
			list = new ArrayList<String>();
			list.add("经济舱");
			list.add("公务舱");
			list.add("头等舱");
			MyPlanePopAdapter adapter = new MyPlanePopAdapter(PlaneMain.this,
					list);
			pop_list.setAdapter(adapter);
			pop_list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
			System.out.println("6");
			pop_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Position 0 maps to economy, 1 to business and any later position to first
					// class; seat_num keeps the raw position.
					if (position == 0) {
						single_seat.setText("经济舱");
					} else if (position == 1) {
						single_seat.setText("公务舱");
					} else {
						single_seat.setText("头等舱");
					}
					seat_num = position;
					if (window != null) {
						window.dismiss();
						isOpenPop = false;
					}
				}
			});
			// 400 is a fixed width in pixels; the height wraps the three rows.
			window = new PopupWindow(popview, 400, LinearLayout.LayoutParams.WRAP_CONTENT);
			// A background drawable combined with outside-touchable lets a tap outside the popup
			// dismiss it, and focusable lets the popup receive that touch.
			window.setBackgroundDrawable(new BitmapDrawable());
			window.setOutsideTouchable(true);
			window.setFocusable(true);
		}
		window.update();
		// Always anchored below the seat field, whatever view was passed in.
		window.showAsDropDown(single_seat);
	}

	/** 历史记录item控件 */
	private final class ViewHolder {
		public TextView start;
		public TextView end;
		public Button delete;
	}

	/** 历史记录适配器 */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Null-safe, so the adapter can be attached before lists is loaded.
			return lists == null ? 0 : lists.size();
		}

		@Override
		public Object getItem(int arg0) {
			return lists == null ? null : lists.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			// Inflates a row only when no recycled view is offered; otherwise reuses the holder
			// stored in its tag.
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.plane_histroy, null);
				holder = new ViewHolder();
				holder.start = (TextView) convertView
						.findViewById(R.id.plane_his_start);
				holder.end = (TextView) convertView
						.findViewById(R.id.plane_his_end);
				holder.delete = (Button) convertView
						.findViewById(R.id.delbutton);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Setting the position tag on every bind keeps it correct when a row view is recycled
			// for a different position.
			holder.delete.setTag(position);
			holder.start.setText(lists.get(position).getStart());
			holder.end.setText(lists.get(position).getEnd());
			return convertView;
		}

	}
}
