/*
 * A list adapter that renders one row per step of a bus transfer plan from a list of maps. Rows
 * are recycled through a ViewHold cached in the view tag. Each row reads the imageScheme,
 * infoMore, textInfo and infoDetail keys. The first and last rows hide the detail block, and
 * middle rows show it with one TextView per detail string.
 */
package com.yl.hangzhoutransport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.common.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BusTransferAdapter extends MyBaseAdapter {

	public BusTransferAdapter(Context mContext, List<HashMap<String, Object>> lstMap) {
		super(mContext, lstMap);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold holder;
		if (convertView == null) {
			holder = new ViewHold();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bus_transfer_detail, null);
			
			holder.ivIconType = (ImageView) convertView.findViewById(R.id.ivType);
			holder.tvPlan = (TextView) convertView.findViewById(R.id.tvPlan);
			holder.tvPlanMore = (TextView) convertView.findViewById(R.id.tvPlanMore);
			holder.llayout = (LinearLayout) convertView.findViewById(R.id.llayout);

			holder.layoutPlanDetail = (LinearLayout) convertView.findViewById(R.id.layoutPlan);

			convertView.setTag(holder);
		} else {
			holder = (ViewHold) convertView.getTag();
		}
		HashMap<String, Object> map = mList.get(position);

		// imageScheme must hold an Integer drawable id. A missing key throws when it is unboxed.
		holder.ivIconType.setImageDrawable(mContext.getResources().getDrawable((Integer)map.get("imageScheme")));
		
		// Text that is null or only whitespace counts as absent. The text is cleared and hidden so
		// a recycled row does not keep old text.
		if(map.get("infoMore") != null && !(String.valueOf(map.get("infoMore"))).toString().trim().equals("")){
			holder.tvPlanMore.setVisibility(View.VISIBLE);
			holder.tvPlanMore.setText(String.valueOf(map.get("infoMore")));
		}else{
			holder.tvPlanMore.setText("");
			holder.tvPlanMore.setVisibility(View.GONE);
		}
		
		// An unchecked cast: infoDetail must hold a list of strings, or be null.
		List<String> strList = (ArrayList<String>) map.get("infoDetail");
		

		// Concatenating with an empty string turns a missing value into the text "null".
		holder.tvPlan.setText(map.get("textInfo") + "");
		// Clears detail views added while the row showed an earlier position.
		holder.layoutPlanDetail.removeAllViews();
		// For a list of 5 items, rows 0 and 4 hide the block and rows 1 to 3 show it. With a
		// single item, row 0 takes this first branch.
		if (position == 0) {
			holder.llayout.setVisibility(View.GONE);
		} else if (position == (mList.size() - 1)) {
			holder.llayout.setVisibility(View.GONE);
		} else {
			// An empty or missing detail list still shows the block, just with no text lines in
			// it.
			if (strList == null || strList.size() == 0) {
				holder.llayout.setVisibility(View.VISIBLE);
			} else {
				holder.llayout.setVisibility(View.VISIBLE);
				for (String detail : strList) {
					TextView tv = new TextView(mContext);
					// -2 is WRAP_CONTENT for both width and height.
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(-2, -2);
					param.bottomMargin = Tools.dip2px(5.0f);
					tv.setLayoutParams(param);
					
					tv.setText(detail);
					tv.setTextColor(mContext.getResources().getColor(R.color.text_item_tv2));
					holder.layoutPlanDetail.addView(tv);
				}
			}
		}
		return convertView;
	}

	class ViewHold {
		ImageView ivIconType;
		LinearLayout llayout;
		TextView tvPlan;
		TextView tvPlanMore;

		LinearLayout layoutPlanDetail;
	}

}
