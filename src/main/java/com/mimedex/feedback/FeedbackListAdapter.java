/*
 * Feeds FeedbackListItem rows to a list view. It owns the item list, but callers change it through
 * getItems and must then call notifyDataSetChanged. getView inflates each row layout once and
 * caches its child views in a ViewHolder stored as the row's tag. Each row then shows either the
 * user layout or the reply layout, depending on mIsReply.
 */
package com.mimedex.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetec.chinatimer.android.R;

import java.util.ArrayList;

public class FeedbackListAdapter extends BaseAdapter {

	private ArrayList<FeedbackListItem> mItems = null;
	private Context mContext = null;
	
	public FeedbackListAdapter(Context context) {
		mContext = context;
		mItems = new ArrayList<FeedbackListItem>();
	}
	
	/**
	 * Returns the backing list itself, so any add shows up in the list only after
	 * notifyDataSetChanged.
	 */
	public ArrayList<FeedbackListItem> getItems() {
		return mItems;
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across inserts at the front.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedbackListItem item = (FeedbackListItem) getItem(position);
		LayoutInflater factory = LayoutInflater.from(mContext);
		ViewHolder holder = null;
        // A recycled row reuses its cached holder; only a fresh row pays for inflation and the
        // findViewById lookups.
        if (null == convertView) {
			convertView = factory.inflate(R.layout.feedback_list_item, null);

			holder = new ViewHolder();
			holder.commitTimeText = (TextView) convertView.findViewById(R.id.commit_time_text);
			holder.contentText = (TextView) convertView.findViewById(R.id.content_text);
			holder.contentReplyText = (TextView) convertView.findViewById(R.id.content_reply_text);
			holder.iconUser = (ImageView) convertView.findViewById(R.id.icon_user);
			holder.iconReply = (ImageView) convertView.findViewById(R.id.icon_reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        
        // Both branches set all four visibilities, because a recycled row may still be laid out
        // for the other kind of item.
        if (item.mIsReply) {
        	holder.contentReplyText.setVisibility(View.VISIBLE);
        	holder.iconReply.setVisibility(View.VISIBLE);
        	holder.iconUser.setVisibility(View.GONE);
        	holder.contentText.setVisibility(View.GONE);
        	holder.contentReplyText.setText(item.mContent);
        } else {
        	holder.contentText.setVisibility(View.VISIBLE);
        	holder.iconUser.setVisibility(View.VISIBLE);
        	holder.iconReply.setVisibility(View.GONE);
        	holder.contentReplyText.setVisibility(View.GONE);
        	holder.contentText.setText(item.mContent);
        }
        // The time is set in both cases, since both layouts share the same commit time view.
        holder.commitTimeText.setText(item.mCommitTime);
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView commitTimeText;
		TextView contentText;
		TextView contentReplyText;
		ImageView iconUser;
		ImageView iconReply;
	}

}
