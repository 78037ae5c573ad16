/*
 * Lets the user choose which apps appear on the main screen. The order is held as ids 1–14, with
 * 15 always fixed last. Each tap updates the id list, saves it as a comma string to SConfig and
 * the database, and refreshes the summary text. A list row's position plus one is its app id.
 */
package com.yl.hangzhoutransport;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.db.DatabaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 更多：选择主界面显示的应用。"更多"(15)始终排在最后，返回主界面后按新顺序显示
 */
public class MainOrderAPP extends TitleActivity {
	private TextView tvOrder;
	private ListView listApp;
	// 已选应用id（不含15）
	private List<String> order;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_order_app);
		typeRightOnclick = 2;
		initTitle("更多应用", false);
		tvOrder = (TextView) findViewById(R.id.tvOrder);
		listApp = (ListView) findViewById(R.id.list);

		// "3,1,15" becomes [3, 1]. The fixed id 15 is kept out of the editable list.
		order = new ArrayList<String>(Arrays.asList(SConfig.strSelectItemOrder.split(",")));
		order.remove("15");
		List<String> names = new ArrayList<String>();
		// Leaves out the last name, the fixed item, so each row position p stands for id p+1.
		for (int i = 0; i < SConfig.selectAppName.length - 1; i++) {
			names.add(SConfig.selectAppName[i]);
		}
		listApp.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, names));
		listApp.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		for (int i = 0; i < names.size(); i++) {
			listApp.setItemChecked(i, order.contains(String.valueOf(i + 1)));
		}
		listApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				String id = String.valueOf(position + 1);
				// 新选的加在末尾，取消的移除
				if (listApp.isItemChecked(position)) {
					// The contains check stops a double entry. A newly picked app goes to the end.
					if (!order.contains(id))
						order.add(id);
				} else {
					order.remove(id);
				}
				saveOrder();
			}
		});
		showOrder();
	}

	/** 保存顺序，主界面onResume时读取 */
	private void saveOrder() {
		StringBuilder sb = new StringBuilder();
		for (String id : order) {
			sb.append(id + ",");
		}
		// Appended on every save, so the stored string always ends with 15.
		sb.append("15");
		SConfig.strSelectItemOrder = sb.toString();
		// Each tap saves to the database at once.
		DatabaseAdapter db = new DatabaseAdapter(this);
		db.setMainItemOrder(SConfig.strSelectItemOrder);
		db.close();
		showOrder();
	}

	private void showOrder() {
		StringBuilder sb = new StringBuilder("主界面顺序：");
		for (String id : order) {
			// Id n maps to name index n-1, and index 14 is the fixed last item (id 15).
			sb.append(SConfig.selectAppName[Integer.valueOf(id) - 1] + " ");
		}
		sb.append(SConfig.selectAppName[14]);
		tvOrder.setText(sb.toString());
	}
}
