/*
 * Parses a periodic-timing reply: after the base header come a count byte and then that many
 * fixed-size records. Each record becomes a TimeSettingInfo and is kept only if isValid returns
 * true.
 */
package com.mimedex.command;

import com.mimedex.device.TimeSettingInfo;

import java.util.ArrayList;
import java.util.List;

//设置--设备周期性时间
public class AppSetDeviceCycleTimingAck extends AppControlSocketAckBase{

	public int timeSettingCount;
	
	public List<TimeSettingInfo> timeSettingInfos;
	
	public AppSetDeviceCycleTimingAck(byte[] receiveData) {
		super(receiveData);
		timeSettingCount = receiveData[hearderLength + delta] & 0xff;
		
		TimeSettingInfo timeInfo;
		timeSettingInfos = new ArrayList<TimeSettingInfo>();
		// VarLen picks the record size: 9 bytes at 191 and 11 at 231. Any other VarLen leaves the
		// list empty. Record i starts at hearderLength + 1 + delta + i * size.
		if (VarLen == 191) {
			byte[] info = new byte[9];
			for (int i = 0; i < timeSettingCount; i++) {
				System.arraycopy(receiveData, hearderLength+1+delta+i*9, info, 0, 9);
				timeInfo = new TimeSettingInfo(info, info.length);
				if (timeInfo.isValid()) {
					timeSettingInfos.add(timeInfo);
				}
			}
		} else if (VarLen == 231) {
			byte[] info = new byte[11];
			for (int i = 0; i < timeSettingCount; i++) {
				System.arraycopy(receiveData, hearderLength+1+delta+i*11, info, 0, 11);
				timeInfo = new TimeSettingInfo(info, info.length);
				if (timeInfo.isValid()) {
					timeSettingInfos.add(timeInfo);
				}
			}
		}
	}
}
