/*
 * Feeds an expandable list in which each group row shows a name and a connected/total count, and
 * each child row shows one device taken from the "deviceinfo" entry of a child map. Child rows are
 * wrapped in a SwipeMenuLayoutExpandable that carries a swipe menu. Menu clicks come back through
 * onItemClick, which passes the group and child indices to the registered listener. On socket
 * rows, a switch builds an AppControlSocket command that flips the output state and sends it over
 * the local UDP pool or the shared umMqtt client, depending on connection status. list and
 * childList are paired by group index, and refresh swaps both before notifying the list.
 */
package com.mimedex.swipemenuExpandable;

import android.app.AlertDialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnetec.chinatimer.android.R;
import com.mimedex.command.AppControlSocket;
import com.mimedex.custom.MySwitchButton;
import com.mimedex.device.DeviceInfo;
import com.mimedex.device.DeviceType;
import com.mimedex.device.SocketDeviceInfo;
import com.mimedex.params.AppVariant;

import java.util.ArrayList;
import java.util.HashMap;

public class SwipeMenuAdapterExpandable extends BaseExpandableListAdapter implements SwipeMenuViewExpandable.OnSwipeItemClickListener{
	/**
	 * Holds the views found once per inflated row so that reused rows skip findViewById. Group
	 * rows fill only txName, txnumber and arrow; child rows fill only the lamp_ fields and
	 * llDividingLine.
	 */
	class ViewHolder {
		TextView txName;
		TextView txnumber;
		ImageView arrow;

		LinearLayout lamp_mainLayout;		// 主介面
		TextView lamp_binded;				// 是否綁定

		ImageView lamp_headPhoto;			// 左部頭像
		ImageView lamp_connect;				// 連線狀態
		ImageView lamp_shared;				// 是否共享
		TextView lamp_name;					// 名稱
		TextView tvItem;					// 標題
		TextView lamp_data;					// 主要資料
		TextView lamp_data_explain;			// 輔助資料
		MySwitchButton lamp_switch_on;		// 開關
		LinearLayout llDividingLine;
	}

	/**
	 * One map per group; getGroupView reads its "groupName" value, and the size of this list sets
	 * the group count.
	 */
	private ArrayList<HashMap<String, Object>> list;
	/**
	 * Child maps per group, indexed like list; each map must hold a DeviceInfo under "deviceinfo",
	 * or the cast or later calls on it throw.
	 */
	private ArrayList<ArrayList<HashMap<String, Object>>> childList;

	private Context mContext;
	private SwipeMenuListViewExpandable.OnSwipeMenuItemExpandABLEClickListener onMenuItemClickListener;

	public SwipeMenuAdapterExpandable(Context context, ArrayList<HashMap<String, Object>> list,
									  ArrayList<ArrayList<HashMap<String, Object>>> childList) {
		this.list = list;
		this.childList = childList;
		mContext = context;
	}

	@Override
	public void onItemClick(SwipeMenuViewExpandable view, SwipeMenuExpandable menu, int index) {
		if (onMenuItemClickListener != null) {
			onMenuItemClickListener.onMenuItemClick(view.getGroupIndex(), view.getPosition(), menu, index);
		}
	}

	public void setOnMenuItemClickListener(SwipeMenuListViewExpandable.OnSwipeMenuItemExpandABLEClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	// 包含Menu的部分
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
							 ViewGroup parent) {

		ViewHolder holder;
		SwipeMenuLayoutExpandable layout;

		// Read before the branch and kept final so the anonymous click listener below captures
		// this row's device.
		final DeviceInfo deviceInfo = (DeviceInfo)childList.get(groupPosition).get(childPosition).get("deviceinfo");

		// 第一次产生該視圖，產生一個Layout
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mainlist_child_item, null);

			holder.lamp_mainLayout = (LinearLayout)convertView.findViewById(R.id.lamp_mainLayout);
			holder.lamp_headPhoto  = (ImageView) convertView.findViewById(R.id.lamp_headPhoto);
			holder.lamp_connect    = (ImageView) convertView.findViewById(R.id.lamp_connect);
			holder.lamp_shared     = (ImageView) convertView.findViewById(R.id.lamp_shared);
			holder.lamp_name       = (TextView)  convertView.findViewById(R.id.lamp_name);
			holder.lamp_name.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.lamp_switch_on  = (MySwitchButton)  convertView.findViewById(R.id.lamp_switch_on);

			holder.lamp_binded     = (TextView)  convertView.findViewById(R.id.lamp_binded);
			holder.llDividingLine  = (LinearLayout)convertView.findViewById(R.id.llDividingLine);

			SwipeMenuExpandable  menu = new  SwipeMenuExpandable(mContext);
			menu.setViewType(getChildType(groupPosition, childPosition));
			createMenu(menu);
			// Both casts require the hosting list to be a SwipeMenuListViewExpandable, whose
			// interpolators drive the menu's open and close animation.
			SwipeMenuViewExpandable menuView = new SwipeMenuViewExpandable(menu, (SwipeMenuListViewExpandable) parent);
			menuView.setOnSwipeItemClickListener(this);
			SwipeMenuListViewExpandable listView = (SwipeMenuListViewExpandable) parent;
			layout = new SwipeMenuLayoutExpandable(convertView, menuView, listView
					.getCloseInterpolator(), listView.getOpenInterpolator());
			layout.setGroupindex(groupPosition);
			layout.setPosition(childPosition);
			// The holder is tagged on the wrapping layout, not on the inflated view, because the
			// layout is what gets returned and later handed back as convertView.
			layout.setTag(holder);

			// 有Layout，直接更新資料
		} else {
			layout = (SwipeMenuLayoutExpandable) convertView;
			// A recycled row may still be swiped open from its previous item, so it is closed and
			// pointed at the new group and child before rebinding.
			layout.closeMenu();
			layout.setGroupindex(groupPosition);
			layout.setPosition(childPosition);
			holder = (ViewHolder) layout.getTag();

		}

		if( holder!=null) {

			//lamp_switch_on
			holder.lamp_switch_on.stopAnimation();
			holder.lamp_switch_on.setOnClickListener( new View.OnClickListener() {

				public void onClick(View v) {

					// keyCode is the device id text followed by the pass code, for example DID 12
					// and pass code "ab" give "12ab".
					String keyCode = new StringBuilder(String.valueOf(deviceInfo.getDID())).append(deviceInfo.getPassCode()).toString();

					if ( deviceInfo.getPassCode() == null || deviceInfo.getPassCode().length() == 0) {
						AlertDialog dialog = new AlertDialog.Builder(mContext)
								.setTitle(mContext.getResources().getString(R.string.device_has_no_passcode)  )
								.setMessage(mContext.getResources().getString(R.string.device_has_no_passcode_detail)  )
								.setNegativeButton("OK", null)
								.create();
						dialog.show();

					} else {

						// The switch is made visible only for SmartSocket and SmartDualSocket rows
						// below, which this cast depends on.
						SocketDeviceInfo socket = (SocketDeviceInfo)deviceInfo;

						int work_mode = 1;

						// The command carries the inverse of the cached state: 0 becomes 1, and 1
						// or any other value becomes 0. The cached state is not changed here, so
						// the icon changes only when new data is bound.
						int output_state = socket.getOutput_state();
						if (output_state == 0 )
							output_state = 1;
						else
							output_state = 0;

						AppControlSocket socket_cmd = new AppControlSocket(keyCode,
								socket.getDeviceType(), work_mode, output_state, 255 );

						// Local devices get the command queued for UDP to their IP; internet
						// devices get it through umMqtt; any other status sends nothing.
						switch (deviceInfo.getConnectStatus()) {
							case DeviceInfo.LocalConnected:
								AppVariant.umReceivePoolUdp.InsertSendItem(socket_cmd.getData(),
										deviceInfo.getDeviceIP() );
								break;

							case DeviceInfo.IntetnetConnected:{
								if (AppVariant.umMqtt != null) {
									// The shared client's publish topic is set to "app2device/"
									// plus the DID before the insert, so the queued item is
									// published to this device's topic.
									AppVariant.umMqtt.changePublishTopic(new String[]{"app2device/"+deviceInfo.getDID()} );
									AppVariant.umMqtt.insertItem(socket_cmd.getData() , false);
								}
								break;
							}
							default:
								break;
						}
					}
				}
			});

			holder.lamp_name.setText(deviceInfo.getDeviceName() );

			// The GONE set for an unconnected device is overridden below when a socket reports
			// output state 0 or 1; statuses outside these three cases leave the recycled icon
			// unchanged.
			switch( deviceInfo.getConnectStatus() ) {

				case DeviceInfo.NotConneted:
					holder.lamp_connect.setImageResource( R.drawable.mainlist_unconnected);
					holder.lamp_switch_on.setVisibility(View.GONE);
					break;

				case DeviceInfo.LocalConnected:
					holder.lamp_connect.setImageResource( R.drawable.mainlist_intranet);
					break;

				case DeviceInfo.IntetnetConnected:
					holder.lamp_connect.setImageResource( R.drawable.mainlist_internet);
					break;
			}

			// INVISIBLE rather than GONE keeps the icon's space in the row.
			if ( deviceInfo.getIsShared() ) {
				holder.lamp_shared.setVisibility(View.VISIBLE);

			} else {
				holder.lamp_shared.setVisibility(View.INVISIBLE);
			}

			// Both branches make the layout visible; only the binding label depends on
			// getHasBinded.
			if (deviceInfo.getHasBinded()) {
				layout.setVisibility(View.VISIBLE);
				holder.lamp_binded.setVisibility(View.GONE);
			} else {
				layout.setVisibility(View.VISIBLE);
				holder.lamp_binded.setVisibility(View.VISIBLE);
			}

			// 49: 單插座, 50: 雙插座
			if ( deviceInfo.getDeviceType()==DeviceType.SmartSocket || deviceInfo.getDeviceType()==DeviceType.SmartDualSocket ) {

				SocketDeviceInfo socket = (SocketDeviceInfo)deviceInfo;

				if ( socket.getDeviceType() == DeviceType.SmartSocket ) {

					if ( socket.getOutput_state() == 1 ) {

						holder.lamp_headPhoto.setImageResource(R.drawable.socket_ico_open);

						holder.lamp_switch_on.setImageDrawable( convertView.getResources().getDrawable(R.drawable.switch_enabled_ico) );
						holder.lamp_switch_on.setVisibility(View.VISIBLE);

					} else if ( socket.getOutput_state() == 0 ) {

						holder.lamp_headPhoto.setImageResource(R.drawable.socket_ico);

						holder.lamp_switch_on.setImageDrawable( convertView.getResources().getDrawable(R.drawable.switch_disabled_ico) );
						holder.lamp_switch_on.setVisibility(View.VISIBLE);

					} else {

						holder.lamp_headPhoto.setImageResource(R.drawable.socket_ico);
						holder.lamp_switch_on.setVisibility(View.GONE);
					}

				} else if (socket.getDeviceType() == DeviceType.SmartDualSocket ) {

					if ( socket.getOutput_state() == 1 ) {

						holder.lamp_headPhoto.setImageResource(R.drawable.dualsocket_ico_open);

						holder.lamp_switch_on.setImageDrawable( convertView.getResources().getDrawable(R.drawable.switch_enabled_ico) );
						holder.lamp_switch_on.setVisibility(View.VISIBLE);

					} else if ( socket.getOutput_state() == 0 ) {

						holder.lamp_headPhoto.setImageResource(R.drawable.dualsocket_ico);

						holder.lamp_switch_on.setImageDrawable( convertView.getResources().getDrawable(R.drawable.switch_disabled_ico) );
						holder.lamp_switch_on.setVisibility(View.VISIBLE);

					} else {

						holder.lamp_headPhoto.setImageResource(R.drawable.dualsocket_ico);
						holder.lamp_switch_on.setVisibility(View.GONE);
					}
				}
			} else {
				holder.lamp_switch_on.setVisibility(View.GONE);
			}

			// The last child of a group hides its dividing line; the explicit VISIBLE restores it
			// on a recycled view that was last before.
			if ( isLastChild ) {
				holder.llDividingLine.setVisibility(View.GONE);
			}else{
				holder.llDividingLine.setVisibility(View.VISIBLE);
			}

		}

		// The swipe wrapper is returned rather than the inflated child view, in both the new and
		// the recycled case.
		return layout;
	}
	
	/**
	 * Adds two items titled "Item 1" and "Item 2", each with width 300, in that order, to every
	 * child row's menu.
	 */
	public void createMenu(SwipeMenuExpandable menu) {
	        // Test Code 
	        SwipeMenuItemExpandable openItem = new SwipeMenuItemExpandable(
	                mContext);
	        openItem.setTitle("Item 1");
	        openItem.setWidth(300);
	        menu.addMenuItem(openItem);

	        SwipeMenuItemExpandable openItem2 = new SwipeMenuItemExpandable(
	                mContext);
	        openItem2.setTitle("Item 2");
	        openItem2.setWidth(300);
	        menu.addMenuItem(openItem2);

	    }

	@Override
    public int getChildrenCount(int groupPosition) {
        // Throws if childList has fewer entries than list, since getGroupCount uses list's size;
        // the two must have one entry per group.
        return childList.get(groupPosition).size();
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return childList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    
	// 分塊標題的部分
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// 第一次產生該視圖
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(R.layout.mainlist_group_item, null);

			holder = new ViewHolder();
			holder.txName = (TextView) convertView.findViewById(R.id.txName);
			holder.txName.setTextColor(mContext.getResources().getColor(R.color.color_mainlist_grouptitle));
			holder.txName.setTextSize(15);
			holder.txName.setPadding(10,0,0,0);
			holder.txnumber = (TextView) convertView.findViewById(R.id.txNumber);
			holder.arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
			holder.txnumber.setTextColor(mContext.getResources().getColor(R.color.color_mainlist_grouptitle));
			convertView.setTag(holder);
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.color_mainlist_groupbk));

		// 有Layout，直接更新資料
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txName.setText(list.get(groupPosition).get("groupName").toString());

		// Counts children whose connect status is above zero; for example, 2 such devices in a
		// group of 5 show "[ 2/5 ]".
		int connected = 0;
		for( int i=0; i< childList.get(groupPosition).size(); i++ ) {
			DeviceInfo deviceInfo = (DeviceInfo) childList.get(groupPosition).get(i).get("deviceinfo");
			if ( deviceInfo.getConnectStatus() > 0)
				connected = connected + 1;
		}
		holder.txnumber.setText("[ "+connected + "/" + childList.get(groupPosition).size()+" ]");
		
		// Set on every bind because recycled group views keep the arrow from their previous group.
		if (isExpanded){
			holder.arrow.setBackgroundResource(R.drawable.is_open);
		}else{
			holder.arrow.setBackgroundResource(R.drawable.is_close);
		}
		
		return convertView;
	}

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);

    }

    /**
     * Replaces both lists together and then notifies observers, so the next binds read the new
     * data; the two lists must still pair by group index.
     */
    public void refresh(ArrayList<HashMap<String, Object>> list, ArrayList<ArrayList<HashMap<String, Object>>> childList){
    	this.list = list;
		this.childList = childList;
    	notifyDataSetChanged();
    }
}
