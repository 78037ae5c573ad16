/*
 * Search form for train tickets: station to station, a single train number, and ticket outlets by
 * address or nearby. Three checkboxes keep values2 in step with the selected train-type codes. The
 * station search copies values2 into SConfig.trainTypes and value into SConfig.trainTimes, then
 * starts TrainQuery, which reads both. The other buttons check their text field and open TrainInfo
 * or SellerAddress, or open TicketPosSelect directly.
 */
package com.yl.hangzhoutransport.model.train;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.yl.hangzhoutransport.MyApplication;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;
import com.yl.hangzhoutransport.common.SConfig;
import com.yl.hangzhoutransport.common.Tools;

import java.util.ArrayList;
import java.util.List;

public class TrainTicketSearch extends TitleActivity implements View.OnClickListener {
	private ImageView train_turn, line_search, sell_ticket_pos, btn_find_one_train;
	private EditText start_pos, end_pos, found_one_train, found_one_pos;
	private CheckBox box1, box2, box3;
	private Button near;
	private CompoundButton.OnCheckedChangeListener ol2;
	/**
	 * Copied into SConfig.trainTimes on search. Within this class it only ever holds 0, so
	 * TrainQuery sends departuretime=0.
	 */
	private int value = 0;
	/**
	 * Type codes in the order their boxes were checked; TrainQuery joins them with "|" in this
	 * order.
	 */
	private List<String> values2 = new ArrayList<String>();
	private boolean state7 = false, state8 = false, state9 = false, state10 = false;

	@Override
	public void onCreate(Bundle savedInstanceSatte) {
		super.onCreate(savedInstanceSatte);
		setContentView(R.layout.train_query_station);
		initTitle("火车票查询", false);
		initView();
		initListener();
		// Runs after initListener, since ol2 is created there and would be null before it.
		List<CheckBox> cb2 = new ArrayList<CheckBox>();
		cb2.add(box1);
		cb2.add(box2);
		cb2.add(box3);
		for (CheckBox box : cb2) {
			box.setOnCheckedChangeListener(ol2);
		}
		// Set after the listener is attached, so if box1 starts unchecked the change fires ol2 and
		// box1's code enters values2 before any search.
		box1.setChecked(true);
	}

	public void initView() {
		found_one_train = (EditText) findViewById(R.id.train_num_search_text);
		btn_find_one_train = (ImageView) findViewById(R.id.tration_num_search);
		start_pos = (EditText) findViewById(R.id.train_start);
		end_pos = (EditText) findViewById(R.id.train_end);
		found_one_pos = (EditText) findViewById(R.id.train_pos_text);
		line_search = (ImageView) findViewById(R.id.train_btn_search);
		sell_ticket_pos = (ImageView) findViewById(R.id.train_pos_search);
		train_turn = (ImageView) findViewById(R.id.tration_circle);
		near = (Button) findViewById(R.id.button_near);
		box1 = (CheckBox) findViewById(R.id.checkBox1);
		box2 = (CheckBox) findViewById(R.id.checkBox2);
		box3 = (CheckBox) findViewById(R.id.checkBox3);
	}

	public void initListener() {
		ol2 = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// The code is chosen from the box's displayed label, so a box whose text matches
				// none of the three strings changes nothing. The listener fires only on a real
				// change, so each add is later paired with a single remove of the same code.
				CheckBox cb = (CheckBox) buttonView;
				if (isChecked) {
					if ("高铁".equals(cb.getText().toString())) {
						values2.add("G/C");
					}
					if ("动车".equals(cb.getText().toString())) {
						values2.add("D");
					}
					if ("普快".equals(cb.getText().toString())) {
						values2.add("P");
					}
				} else {
					if ("高铁".equals(cb.getText().toString())) {
						values2.remove("G/C");
					}
					if ("动车".equals(cb.getText().toString())) {
						values2.remove("D");
					}
					if ("普快".equals(cb.getText().toString())) {
						values2.remove("P");
					}
				}
			}
		};
		line_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if ((MyApplication.isNetConnected() || v.getId() == R.id.buttonBack)) {
					SConfig.trainTimes = value;
					if (values2.size() > 0) {
						// The list is copied, so later checkbox changes do not change
						// SConfig.trainTypes. With no box checked, the previous SConfig.trainTypes
						// stays in effect.
						SConfig.trainTypes = new ArrayList<String>(values2);
					}
					// Text is not trimmed, so only an exactly empty field is rejected.
					String start = start_pos.getText().toString();
					String end = end_pos.getText().toString();
					if (start.equals("")) {
						Tools.toast(TrainTicketSearch.this, "起点不能为空");
					} else if (end.equals("")) {
						Tools.toast(TrainTicketSearch.this, "终点不能为空");
					} else {
						Tools.closeInput(TrainTicketSearch.this);
						Intent intent2 = new Intent();
						intent2.putExtra("start", start);
						intent2.putExtra("end", end);
						intent2.setClass(TrainTicketSearch.this, TrainQuery.class);
						startActivity(intent2);
					}
				} else {
					Tools.toast(TrainTicketSearch.this, "网络异常，请检查您的网络连接");
				}
			}
		});

		sell_ticket_pos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// toString() on the field text yields a string, so in effect only the empty check
				// decides.
				if (found_one_pos.getText().toString() != null
						&& !found_one_pos.getText().toString().equals("")) {
					String pos = found_one_pos.getText().toString();
					Intent intent = new Intent(TrainTicketSearch.this, SellerAddress.class);
					intent.putExtra("pos", pos);
					intent.putExtra("code", -1);
					startActivity(intent);
				} else {
					Tools.toast(TrainTicketSearch.this, "地址不能为空");
				}
			}
		});

		train_turn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Swaps the two station fields by reading both before writing either.
				String text1 = start_pos.getText().toString();
				String text2 = end_pos.getText().toString();
				start_pos.setText(text2);
				end_pos.setText(text1);
			}
		});

		near.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TrainTicketSearch.this, TicketPosSelect.class);
				startActivity(intent);
			}
		});

		btn_find_one_train.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Uses the same "input" extra as TrainQuery's list click, so TrainInfo receives a
				// train name from either screen.
				String input = found_one_train.getText().toString();
				if (input != null && !input.equals("")) {
					Intent intent = new Intent(TrainTicketSearch.this, TrainInfo.class);
					intent.putExtra("input", input);
					startActivity(intent);
				} else {
					Tools.toast(TrainTicketSearch.this, "车次不能为空");
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets value to 0, the only value it holds in this class.
		if (value != 0) {
			value = 0;
		}
		if (values2 != null) {
			// SConfig.trainTypes holds its own copy, so clearing this leaves that list intact.
			values2.clear();
			values2 = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This onPause pairs with the onResume below, so the analytics agent brackets each period
		// the screen is visible.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
