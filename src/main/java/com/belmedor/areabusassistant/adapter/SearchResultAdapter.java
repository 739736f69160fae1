/*
 * Backs a list view with search entries, drawing each SearchInfo as a title and an icon picked by
 * its type code. Row views are inflated once and then reused, with a ViewHolder kept in the view's
 * tag so child lookups happen only on inflation. The adapter reads the list it was given by
 * reference, so later changes to that list show up on the next redraw.
 */
package com.belmedor.areabusassistant.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.info.PoiInfo;
import com.belmedor.areabusassistant.info.SearchInfo;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter{

	List<SearchInfo> resultData;
	Context context;
	LayoutInflater inflater;
	public SearchResultAdapter(List<SearchInfo> resultData, Context context) {
		this.resultData = resultData;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return resultData != null ? resultData.size() : 0;
	}

	@Override
	public SearchInfo getItem(int position) {
		return resultData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflating with a null parent ignores the parent's layout params; the holder caches
			// both child views so recycled rows skip findViewById.
			convertView = inflater.inflate(R.layout.adapter_search, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.textView1);
			holder.icon = (ImageView) convertView.findViewById(R.id.image_icon);
			convertView.setTag(holder);
		} else {
			// A recycled view already carries the holder set when it was first inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		PoiInfo bean = null;
		// Type 0 shows the name with the line icon, type 1 takes the title from the decoded name,
		// and type 2 shows the name with the same station icon as type 1.
		switch(resultData.get(position).getType()){
		case 0:
			holder.tvTitle.setText(resultData.get(position).getName());
			holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_hisline));
			break;
		case 1:
			// the name holds a JSON-encoded PoiInfo
			bean = new Gson().fromJson(resultData.get(position).getName(), PoiInfo.class);
			holder.tvTitle.setText(bean.name);
			holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_hisstation));
			break;
		case 2:
			holder.tvTitle.setText(resultData.get(position).getName());
			holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_hisstation));
			break;
		}
		
		return convertView;
	}

	class ViewHolder {
		TextView tvTitle;
		ImageView icon;
	}

}
