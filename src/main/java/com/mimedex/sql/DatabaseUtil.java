/*
 * Stores smart-socket device records and their per-device timer settings in SQLite through a
 * MyHelper instance, and reads rows from the UTC table. Each method asks the helper for a database
 * handle, runs one operation and, in most methods, closes the handle before returning. The two
 * bulk writers delete the old rows and insert the new list inside one transaction, so the delete
 * and the inserts commit or roll back together. The single-row updaters take column names from
 * caller data (JSON or maps), so those names must match columns of the device table. Timer rows
 * are keyed by an id made by joining the device id and the parameter number, and both the lookup
 * and the update-or-insert methods use that key.
 */
package com.mimedex.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.mimedex.device.DeviceInfo;
import com.mimedex.device.TimeSettingInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseUtil {
    /**
     * Every method gets its database handle from this helper; the constructor that was used
     * decides which MyHelper constructor built it.
     */
    private MyHelper helper;

    public DatabaseUtil(Context context) {
        this.helper = new MyHelper(context);
    }

    public DatabaseUtil(Context context, String dbName) {
        this.helper = new MyHelper(context, dbName);
    }

    public DatabaseUtil(Context context, Handler mCallHandler) {
        this.helper = new MyHelper(context, mCallHandler);
    }

    /**
     * Makes the device table hold exactly the given list. An empty list leaves the table empty. An
     * SQLException is logged and not rethrown, so the caller cannot tell whether the write
     * succeeded.
     */
    public void insertDevices(List<DeviceInfo> allDeviceInfos) {
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            Log.i("DB", "db.beginTransaction()");
            db.beginTransaction();
            // With no where clause this removes the rows of every device. It runs inside the
            // transaction, so a failed insert below restores them.
            String sql2 = String.format("delete from %s ", MyHelper.T_DEVICE);
            db.execSQL(sql2);

            for (DeviceInfo device : allDeviceInfos) {
                String deviceID = device.getDID();
                String macAdd = device.getMacAddress();
                String pkey = device.getProduceKey();
                String pcodeLen = String.valueOf(device.getPassCodeLen());
                String pcode = device.getPassCode();
                String name = device.getDeviceName();
                String uid = device.getUserID();
                // A null IP is stored as an empty string; the other values are bound as the
                // getters return them.
                String ip = device.getDeviceIP()==null?"":device.getDeviceIP();
                String connectStatus = String.valueOf(device.getConnectStatus());
                String devGroup = String.valueOf(device.getDeviceGroup());
                String isOnline = String.valueOf(device.getMqttEnabled());
                String deviceVersion=String.valueOf(device.getVersion());
                String sql = "insert into " + MyHelper.T_DEVICE + "(device_id," +
                        "device_name,device_ip,mac_add,product_key,passcode_len," +
                        "passcode,connect_status,user_id,device_group,is_online,version)  values(?,?,?,?,?,?,?,?,?,?,?,?)";
                // The bind values are in column-list order, not in the order the locals are
                // declared. For example, name goes second to device_name and ip goes third to
                // device_ip, so both lists must change together.
                db.execSQL(sql, new String[]{deviceID, name, ip, macAdd, pkey, pcodeLen, pcode,
                        connectStatus, uid, devGroup, isOnline,deviceVersion});

            }
            // This is reached only if every insert succeeded. Without it, endTransaction below
            // rolls back the delete as well.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e("err", "insertDevices failed " + e);
        } finally {
            db.endTransaction();
            Log.i("DB", "db.endTransaction()");
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 删除所有的智能插座
     */
    public boolean DeleteAllSceneAndSDeviceAndGroup() {
        // Passing null as the where clause deletes every row of the device table. It returns true
        // even when the table was already empty, and false only if delete throws.
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.delete(MyHelper.T_DEVICE,null,null);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 删除一个设备
     */
    public boolean deleteDevice(String[] deviceId) {
        // The array is used as the where arguments for the single placeholder, so it should hold
        // one id. The method returns true whether or not a row matched.
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.delete(MyHelper.T_DEVICE, "device_id = ?", deviceId);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 判断设备是否存在
     */
    public boolean isExistDevice(String deviceId) {
        // Returns true if at least one row has this device id. Concatenating with "" turns a null
        // id into the string "null", which is then matched literally.
        Boolean result = false;
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select * from " + MyHelper.T_DEVICE + " where device_id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{deviceId + ""});
        if (cursor.moveToNext()) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * 根据设备id修改设备的某个属性
     */
    public boolean deviceUpdate(String deviceId, JSONObject proObj) {
        // proObj must hold "name", a device-table column, and "value". For example,
        // {"name":"device_name","value":"Lamp"} sets device_name to "Lamp". A missing key throws
        // JSONException and the method returns false. It returns true even when no row has this
        // id.
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        try{
            values.put(proObj.getString("name"), proObj.getString("value"));
            db.update(MyHelper.T_DEVICE, values, "device_id=?", new String[]{deviceId});
            return true;
        } catch (SQLException e) {
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 根据设备id修改设备的多个属性，返回受影响的行数
     */
    public int deviceUpdateOther(String deviceId, ArrayList<HashMap<String, Object>> proObj) {
        // Collects every name/value pair into one ContentValues, so all columns change in a single
        // update. If a name repeats, the later entry overwrites the earlier one. A map without
        // "name" or "value" throws NullPointerException, which is not caught here.
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        int rowsAffected = 0;
        try {
            int count = proObj.size();
            for (int i = 0; i < count; i++) {
                values.put(proObj.get(i).get("name").toString(), proObj.get(i).get("value").toString());
            }

            // The result is 0 when no row has this id and stays 0 if the update throws
            // SQLException, so callers cannot tell the two cases apart.
            rowsAffected = db.update(MyHelper.T_DEVICE, values, "device_id=?", new String[]{deviceId});
        } catch (SQLException e) {

        } finally {
            if (db != null) {
                db.close();
            }
        }
        return rowsAffected;
    }

    /**
     * Writes both passcode columns in one update so the length and the code are changed together.
     * Failures are only logged.
     */
    public void updatePasscode(String deviceId, int pcodeLen, String pcode) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("passcode_len", pcodeLen);
        values.put("passcode", pcode);
        try {
            db.update(MyHelper.T_DEVICE, values, "device_id=?", new String[]{deviceId});
        } catch (SQLException e) {
            Log.e("err", "updatePasscode failed " + e);
        } finally {
            db.close();
        }
    }

    //根据设备id修改设备的状态
    public boolean DeviceUpdateFromMap(String deviceId, HashMap<String, Object> map) {
        // Works like deviceUpdate but reads the column name and value from a map. A null name or
        // value throws NullPointerException from toString, which is not caught here.
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            values.put(map.get("name").toString(), map.get("value").toString());
            db.update(MyHelper.T_DEVICE, values, "device_id=?", new String[]{deviceId});
            return true;
        } catch (SQLException e) {
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Replaces this device's time settings; other devices' rows stay.
     */
    public void insertSocketTimeSetting(List<TimeSettingInfo> allTimeSetting, String deviceId) {
        // If any insert throws, the delete of this device's rows is rolled back too, so its old
        // timers remain.
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            Log.i("DB", "db.beginTransaction()");
            db.beginTransaction();
            String sql2 = "delete from " + MyHelper.T_SOCKET_TIMESETTING + " where device_id=?";
            db.execSQL(sql2, new String[]{deviceId});
            int k = allTimeSetting.size();
            for (int i = 0; i < k; i++) {
                TimeSettingInfo timeSetting = allTimeSetting.get(i);
                String parameter_no = String.valueOf(timeSetting.getParameterNO());
                String start_time_hour = String.valueOf(timeSetting.getStartTimeHour());
                String start_time_minute = String.valueOf(timeSetting.getStartTimeMinute());
                String start_time_second = String.valueOf(timeSetting.getStartTimeSecond());
                String end_time_hour = String.valueOf(timeSetting.getEndTimeHour());
                String end_time_minute = String.valueOf(timeSetting.getEndTimeMinute());
                String end_time_second = String.valueOf(timeSetting.getEndTimeSecond());
                String time_enable = String.valueOf(timeSetting.getTimeEnable());
                String output_state = String.valueOf(timeSetting.getOutputState());
                String valid_access = String.valueOf(timeSetting.getValidAccess());
                // The row id is the two strings joined with nothing in between. For example,
                // device "A1" with parameter 3 gives "A13", which is the key that
                // getSocketTimeSetting and UpdateSocketTimeSetting expect.
                String strID = deviceId + parameter_no;

                String sql = "insert into " + MyHelper.T_SOCKET_TIMESETTING + "(id,device_id," +
                        "parameter_no,start_time_hour,start_time_minute,start_time_second,end_time_hour," +
                        "end_time_minute,end_time_second,time_enable,output_state,valid_access)  values(?,?,?,?,?,?,?,?,?,?,?,?)";
                db.execSQL(sql, new String[]{strID, deviceId, parameter_no, start_time_hour, start_time_minute, start_time_second, end_time_hour,
                        end_time_minute, end_time_second, time_enable, output_state, valid_access});
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e("err", "insertDevices failed " + e);
        } finally {
            db.endTransaction();
            Log.i("DB", "db.endTransaction()");
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 根据条件得到对应插座所有自定义键值
     */
    public List<TimeSettingInfo> getAllSocketTimeSetting(String deviceId) {
        // Returns this device's timers sorted by start hour, then start minute. Seconds play no
        // part in the order. A device without timers gives an empty list, never null.
        List<TimeSettingInfo> allTimeSetting = new ArrayList<TimeSettingInfo>();
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = String.format("select * from %s where device_id=? order by start_time_hour,start_time_minute ",
                MyHelper.T_SOCKET_TIMESETTING);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(deviceId)});
        while (cursor.moveToNext()) {
            int parameter_no = cursor.getInt(cursor.getColumnIndex("parameter_no"));
            int start_time_hour = cursor.getInt(cursor.getColumnIndex("start_time_hour"));
            int start_time_minute = cursor.getInt(cursor.getColumnIndex("start_time_minute"));
            int start_time_second = cursor.getInt(cursor.getColumnIndex("start_time_second"));
            int end_time_hour = cursor.getInt(cursor.getColumnIndex("end_time_hour"));
            int end_time_minute = cursor.getInt(cursor.getColumnIndex("end_time_minute"));
            int end_time_second = cursor.getInt(cursor.getColumnIndex("end_time_second"));
            // The cast to byte keeps only the low 8 bits, so a stored 200 comes back as -56.
            byte time_enable = (byte) cursor.getInt(cursor.getColumnIndex("time_enable"));
            byte output_state = (byte) cursor.getInt(cursor.getColumnIndex("output_state"));
            int valid_access = cursor.getInt(cursor.getColumnIndex("valid_access"));

            TimeSettingInfo timeSetting = new TimeSettingInfo(parameter_no, start_time_hour, start_time_minute,
                    start_time_second, end_time_hour, end_time_minute, end_time_second, time_enable, output_state, valid_access);

            allTimeSetting.add(timeSetting);
        }
        cursor.close();
        db.close();
        return allTimeSetting;
    }


    /**
     * Each array is as long as the table's column count. Slots 0 to 4 are filled by column name,
     * and any further slots stay null.
     */
    public List<String[]> getAllUtc() {
        List<String[]> utcList = new ArrayList<String[]>();
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select * from " + MyHelper.T_TABLE_UTC;
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            String[] Utc = new String[cursor.getColumnCount()];
            Utc[0] = cursor.getString(cursor.getColumnIndex("id"));
            Utc[1] = cursor.getString(cursor.getColumnIndex("utc_title"));
            Utc[2] = cursor.getString(cursor.getColumnIndex("utc_country"));
            Utc[3] = cursor.getString(cursor.getColumnIndex("utc_value"));
            Utc[4] = cursor.getString(cursor.getColumnIndex("english"));

            utcList.add(Utc);
        }
        cursor.close();
        db.close();
        return utcList;
    }

    /**
     * Looks up a timer by its joined id (device id plus parameter number) and returns null if no
     * row matches. Only the first matching row is read.
     */
    public TimeSettingInfo getSocketTimeSetting(String id) {
        TimeSettingInfo timeSetting = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select * from " + MyHelper.T_SOCKET_TIMESETTING + " where id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
        if (cursor.moveToNext()) {
            int parameter_no = cursor.getInt(cursor.getColumnIndex("parameter_no"));
            int start_time_hour = cursor.getInt(cursor.getColumnIndex("start_time_hour"));
            int start_time_minute = cursor.getInt(cursor.getColumnIndex("start_time_minute"));
            int start_time_second = cursor.getInt(cursor.getColumnIndex("start_time_second"));
            int end_time_hour = cursor.getInt(cursor.getColumnIndex("end_time_hour"));
            int end_time_minute = cursor.getInt(cursor.getColumnIndex("end_time_minute"));
            int end_time_second = cursor.getInt(cursor.getColumnIndex("end_time_second"));
            byte time_enable = (byte) cursor.getInt(cursor.getColumnIndex("time_enable"));
            byte output_state = (byte) cursor.getInt(cursor.getColumnIndex("output_state"));
            int valid_access = cursor.getInt(cursor.getColumnIndex("valid_access"));

            timeSetting = new TimeSettingInfo(parameter_no, start_time_hour, start_time_minute, start_time_second,
                    end_time_hour, end_time_minute, end_time_second, time_enable, output_state, valid_access);
        }
        cursor.close();
        db.close();
        return timeSetting;
    }


    /**
     * 修改插座健值
     */
    public boolean UpdateSocketTimeSetting(String deviceId, String id, TimeSettingInfo timeSetting) {
        // Update-then-insert: the timer row is changed if its id exists, otherwise a new row is
        // created. device_id and id are added only for the insert, so an update never changes a
        // row's key.
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        int rowsAffected = 0;
        try {
            values.put("parameter_no", timeSetting.getParameterNO());
            values.put("start_time_hour", timeSetting.getStartTimeHour());
            values.put("start_time_minute", timeSetting.getStartTimeMinute());
            values.put("start_time_second", timeSetting.getStartTimeSecond());
            values.put("end_time_hour", timeSetting.getEndTimeHour());
            values.put("end_time_minute", timeSetting.getEndTimeMinute());
            values.put("end_time_second", timeSetting.getEndTimeSecond());
            values.put("time_enable", timeSetting.getTimeEnable());
            values.put("output_state", timeSetting.getOutputState());
            values.put("valid_access", timeSetting.getValidAccess());

            // rowsAffected is the number of rows changed. Zero means the id is new.
            rowsAffected = db.update(MyHelper.T_SOCKET_TIMESETTING, values, "id=?", new String[]{id});
            // The return value of insert is not checked, so the method reports true whenever the
            // update did not throw.
            if (rowsAffected == 0) {
                values.put("device_id", deviceId);
                values.put("id", id);
                db.insert(MyHelper.T_SOCKET_TIMESETTING, null, values);
            }
            return true;
        } catch (SQLException e) {
            System.out.println(e.toString());
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 删除智能插座的某个定时
     */
    public void DeleteSocketTimeSetting(String id) {
        // Removes one timer by its joined id. There is no try block here, so an SQLException
        // reaches the caller.
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "delete from " + MyHelper.T_SOCKET_TIMESETTING + " where id=?";
        db.execSQL(sql, new Object[]{String.valueOf(id)});
    }
}
