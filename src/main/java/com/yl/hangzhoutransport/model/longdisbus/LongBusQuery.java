/*
 * Lets the user search long-distance buses by date and destination, and keeps a local history of
 * those searches. Each search writes its start, end and date to the history database. It then
 * opens either the end-point picker or the line list, depending on how long the destination text
 * is. The history is reloaded into arraylist on every onResume, and ListAdapter reads that field
 * directly. Deleting a row, clearing all history and tapping a row each change or reread that
 * shared list and then refresh the list view.
 */
package com.yl.hangzhoutransport.model.longdisbus;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.common.Tools;
import com.yl.hangzhoutransport.data.DisBusInfoHistrory;
import com.yl.hangzhoutransport.db.DatabaseAdapter;
import com.yl.hangzhoutransport.widget.DelListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LongBusQuery extends TitleActivity{
	/**
	 * List of past searches; its remove listener receives the row's delete button, whose tag holds
	 * the row position.
	 */
	private DelListView disBus_histroy;
	 private boolean isDelete=false;  
	 public  int delPosition = -1;
	  public TextView disBus_date;
	  private ImageView disBus_search;
	  private Button disBus_delete;
	  private TextView start;
	  private EditText end;
	  /**
	   * Backing data for ListAdapter, shared by all handlers; null until the first onResume, which
	   * ListAdapter treats as an empty list.
	   */
	  ArrayList<DisBusInfoHistrory>arraylist=null;
	  public DatePickerDialog datePickerDialog;
	  private ListAdapter adapter;
	  @Override
	public void onCreate(Bundle saveInstancedState)
	  {
		  super.onCreate(saveInstancedState);
		  setContentView(R.layout.long_dis_bus_query);
		  initTitle("长途班车", false);
			initLocate();
			initView();
			initDate();
			initListener();
			// Built after the listeners are set up; the click handlers only reach this field when
			// they fire, and onResume attaches it to the list once the history is loaded.
			adapter = new ListAdapter();
	  }
	@Override
	public void onResume()
	{
		super.onResume();
		DatabaseAdapter db = new DatabaseAdapter(this);
		// Reread on each resume so that a search saved just before leaving this screen appears on
		// return.
		arraylist = db.getDisBusHistroy(); 
		System.out.println("arraylist1:"+arraylist.size());
		db.close();
		disBus_histroy.setAdapter(adapter);
		MobclickAgent.onResume(this); 
	}
	
	  @Override
	protected void onPause() {
		  super.onPause();
		  MobclickAgent.onPause(this);
	}

		public void initLocate()
		{

		}
	  public void initView()
	  {
		  disBus_date= (TextView) findViewById(R.id.dis_bus_dataPickers);
		  disBus_search= (ImageView) findViewById(R.id.dis_bus_search);
		  disBus_delete=(Button)findViewById(R.id.dis_bus_delete_his);
		  start=(TextView)findViewById(R.id.dis_bus_start);
		  end=(EditText)findViewById(R.id.dis_bus_end);
		  disBus_histroy=(DelListView)findViewById(R.id.dis_bus_history);
		  // Deletes one history record: the position tag from getView picks the entry, then the
		  // list is reread from the database and the adapter refreshed.
		  disBus_histroy.setRemoveListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isDelete = true;  
	                LongBusQuery.this.delPosition = (Integer)v.getTag();
	                DatabaseAdapter db=new DatabaseAdapter(LongBusQuery.this);
	                // End position and time identify the record for redelete, so they must be read
	                // from the old list before it is replaced by the reread.
	                String end=arraylist.get(delPosition).getEnd_pos();
	                String time=arraylist.get(delPosition).getTime();
	                db.redelete(end,time);
	                arraylist=db.getDisBusHistroy();
					adapter.notifyDataSetChanged();
					db.close();
				}
			});
	  }
	  
	  public void initDate()
	  {
		  Calendar d = Calendar.getInstance(Locale.CHINA);
        Date data = new Date();
        d.setTime(data);
        int year = d.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added for display; in March it returns 2 and the
        // label shows 3. The label is not zero-padded, so the fifth day shows as 5, not 05.
        int month = d.get(Calendar.MONTH) + 1;
        int day = d.get(Calendar.DAY_OF_MONTH);        
        
        disBus_date.setText(new StringBuilder().append(year).append("-")
                .append(month).append("-").append(day));
        
        // DatePickerDialog expects the zero-based month, hence month-1, so it opens on today.
        datePickerDialog=new DatePickerDialog(this,  
        		mDateSetListener , year,month-1, day);
        disBus_date.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				datePickerDialog.show();
			}
		});
        
      	}
	  
	  /**
	   * Rewrites the date label in the same unpadded year-month-day form; the search button later
	   * sends this label text as the "date" extra.
	   */
	  DatePickerDialog.OnDateSetListener mDateSetListener =
	            new DatePickerDialog.OnDateSetListener() {
	                public void onDateSet(DatePicker view, int year, int monthOfYear,
	                        int dayOfMonth) {
	                	disBus_date.setText(new StringBuilder().append(year).append("-")
                                .append((monthOfYear + 1)).append("-").append(dayOfMonth));
	                }
	            };
	            
	 public void initListener()
	 {
		 disBus_search.setOnClickListener(new View.OnClickListener()
		 {
			@Override
			public void onClick(View v) 
			{
				String end_pos=end.getText().toString();
				System.out.println("end_pos:"+end_pos);
				String start_pos=start.getText().toString();
				// An empty destination only shows a toast; nothing is saved or launched.
				if (end_pos.length()==0) 
				{
					Tools.toast(LongBusQuery.this, "目的地不能为空");
				}else
				{
					Tools.closeInput(LongBusQuery.this);
					//将历史记录存到数据库里面
		        	DatabaseAdapter dat=new DatabaseAdapter(LongBusQuery.this);
		        	dat.cartHistroyInsert(start_pos, end_pos, disBus_date.getText().toString());
		        	dat.close();
					Intent intent=new Intent();
					intent.putExtra("date", disBus_date.getText().toString());
					intent.putExtra("from", start_pos);
					intent.putExtra("toName", end_pos);
					// A one-character destination goes to the end-point picker to choose a
					// concrete station; since zero length was rejected above, the other branch
					// handles two or more characters and goes straight to the line list.
					if (end_pos.length()==1)
					{
						intent.setClass(LongBusQuery.this, LongDisBusEndPoint.class);
						startActivity(intent);
					}else if (end_pos.length()>=1)
					{
						intent.setClass(LongBusQuery.this, LongDisBusLinesInfo.class);
						startActivity(intent);
					}
				}
				
			}
		});
		 // Clears all history, rereads the now-empty table and attaches a new ListAdapter, which
		 // reads the same arraylist field.
		 disBus_delete.setOnClickListener(new View.OnClickListener()
		 {
			@Override
			public void onClick(View v) 
			{
				DatabaseAdapter dat=new DatabaseAdapter(LongBusQuery.this);
	            dat.delDisBusHistroy();
	            arraylist=new ArrayList<DisBusInfoHistrory>();
	            arraylist=dat.getDisBusHistroy();
	           System.out.println("arraylist:"+arraylist);
	            ListAdapter adapter=new ListAdapter();
	            disBus_histroy.setAdapter(adapter);
	            dat.close();
	            
			}
		});
		 
		 // Repeats a past search using today's date from Tools.getNowDate rather than the label,
		 // and always uses the fixed origin 杭州.
		 disBus_histroy.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		 {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) 
			{
				String to=arraylist.get(position).getEnd_pos();
				System.out.println("to:"+to);
				String date=Tools.getNowDate();
				Intent intent=new Intent();
				Tools.getNowDate();
				// Clears each entry's type flag before refreshing the list.
				for (int i = 0; i < arraylist.size(); i++) {
					DisBusInfoHistrory  employee = arraylist.get(i);
		             employee.setType(false);
				}
				adapter.notifyDataSetChanged();
				intent.putExtra("date", date);
				intent.putExtra("from", "杭州");
				intent.putExtra("toName", to);
				System.out.println("leng is "+to.length());
				// Same length rule as the search button: one character opens the end-point picker,
				// longer text opens the line list.
				if (to.length()==1)
				{
					intent.setClass(LongBusQuery.this, LongDisBusEndPoint.class);
					startActivity(intent);
				}else if (to.length()>=1)
				{
					intent.setClass(LongBusQuery.this, LongDisBusLinesInfo.class);
					startActivity(intent);
				}
				
			}
		});
	 }
	 
		/**
		 * Reads arraylist straight from the activity, so swapping the field and calling
		 * notifyDataSetChanged is enough to show new data.
		 */
		class ListAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				return arraylist == null ? 0 : arraylist.size();
			}

			@Override
			public Object getItem(int position) {
				return arraylist == null ? null :  arraylist.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				
				// Inflates a row only when no recycled view is available; otherwise reuses the
				// holder stored in the view's tag.
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.long_dis_bus_query_item, null);
					holder = new ViewHolder();
						holder.name = (TextView) convertView
								.findViewById(R.id.position);
					holder.delete=(Button)convertView.findViewById(R.id.delbutton);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				Tools.Syso("         :"+arraylist.get(position).getEnd_pos());
				Tools.Syso("         "+arraylist.get(position).getTime());
					holder.name.setText(arraylist.get(position).getEnd_pos());
					// The remove listener reads this position back to find which entry to delete.
					holder.delete.setTag(position); // 为按钮设置一个标志
				return convertView;
			}
		}
		/**
		 * Caches a row's views so recycled rows skip findViewById.
		 */
		private final class ViewHolder {
			public TextView name;
			public Button delete;
		}
}
