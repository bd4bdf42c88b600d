/*
 * Keeps the in-memory list of known devices, keyed by DID, and merges incoming device data into
 * it. Insert and update calls find the stored entry by DID and copy IP, version, name and, when
 * asked, credentials onto that same object, so holders of a returned DeviceInfo see later changes.
 * Status packets are matched by IP or DID and decoded into SocketDeviceInfo fields according to
 * device type. Status changes go through DeviceInfo.setConnectStatus, whose one-way rules decide
 * whether a new value takes effect; setAllUnConnected is the one place that resets it directly.
 */
package com.mimedex.device;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AllDeviceList {
    /**
     * getItems returns this same list, so changes made through it change the stored devices.
     */
    private List<DeviceInfo> Items;

    public AllDeviceList() {
        Items = new ArrayList<DeviceInfo>();
    }

    public List<DeviceInfo> getItems() {
        return Items;
    }

    /**
     * A device is left out when its DID occurs anywhere inside except, so one string can drop
     * several devices; e.g. except "A1,B2" drops DIDs A1 and B2.
     */
    public List<DeviceInfo> getItemsExcept(String except) {

        List<DeviceInfo> lst = new ArrayList<DeviceInfo>();
        for (DeviceInfo it : Items) {
            if (!except.contains(it.getDID()))
                lst.add(it);
        }
        return lst;
    }

    /**
     * A missing or blank DID is ignored. An unknown DID is appended as given, while a known DID
     * updates the stored entry in place, so the list never gains a duplicate DID through this
     * path.
     */
    public void insertItem(DeviceInfo item, Boolean copyCredentials, int ConnectStatus) {
        Log.i("alldeviceList", item.getDeviceIP() + " " + item.getDID());
        if (item.getDID() == null || item.getDID().trim().equals(""))
            return;

        DeviceInfo dvInfo = searchDevice(item);
        if (dvInfo == null) {
            item.setConnectStatus(ConnectStatus);
            Items.add(item);
        } else {
            dvInfo.setConnectStatus(ConnectStatus);
            dvInfo.setDeviceIP(item.getDeviceIP());
            dvInfo.setVersion(item.getVersion());

            // The name is copied only when the incoming item carries a user ID.
            if (item.getUserID() != null && !item.getUserID().isEmpty())
                dvInfo.setDeviceName(item.DeviceName);
            // User ID and pass code are overwritten, and the length is recomputed from the pass
            // code text, which is empty, length 0, when the item has none.
            if (copyCredentials) {
                dvInfo.setUserID(item.getUserID());
                dvInfo.setPassCode(item.getPassCode());
                dvInfo.setPassCodeLen(item.getPassCode().length());
            }
        }
    }

    /**
     * Same merge as insertItem, but an unknown DID is dropped instead of added.
     */
    public void updateItem(DeviceInfo item, Boolean copyCredentials, int ConnectStatus) {
        Log.i("alldeviceList", item.getDeviceIP() + " " + item.getDID());
        if (item.getDID() == null || item.getDID().trim().equals(""))
            return;

        DeviceInfo dvInfo = searchDevice(item);
        if (dvInfo != null) {
            dvInfo.setConnectStatus(ConnectStatus);
            dvInfo.setDeviceIP(item.getDeviceIP());
            dvInfo.setVersion(item.getVersion());

            if (item.getUserID() != null && !item.getUserID().isEmpty())
                dvInfo.setDeviceName(item.DeviceName);

            if (copyCredentials) {
                dvInfo.setUserID(item.getUserID());
                dvInfo.setPassCode(item.getPassCode());
                dvInfo.setPassCodeLen(item.getPassCode().length());
            }
        }
    }

    public void updatePassCode(DeviceInfo item) {
        DeviceInfo dvInfo = searchDevice(item);
        if (dvInfo != null) {
            dvInfo.setPassCode(item.getPassCode());
        }
    }

    public void clear() {
        Items.clear();
    }


    /**
     * Returns the first entry whose DID equals the item's DID, or null; entries without a DID
     * never match.
     */
    private DeviceInfo searchDevice(DeviceInfo dvInfo) {
        DeviceInfo dv = null;
        for (int i = 0; i < Items.size(); i++) {
            DeviceInfo item = Items.get(i);

            if (item.getDID() != null && item.getDID().equals(dvInfo.getDID())) {
                dv = Items.get(i);
                break;
            }
        }
        return dv;
    }

    public DeviceInfo searchDevice(String did) {

        DeviceInfo dv = null;

        for (int i = 0; i < Items.size(); i++) {
            DeviceInfo item = Items.get(i);

            if (did.equals(item.getDID())) {
                dv = Items.get(i);
                break;
            }
        }

        return dv;
    }

    public DeviceInfo searchDeviceWithIP(String dvIP) {

        DeviceInfo dv = null;

        for (int i = 0; i < Items.size(); i++) {
            DeviceInfo item = Items.get(i);

            if (dvIP.equals(item.getDeviceIP())) {
                dv = Items.get(i);
                break;
            }
        }

        return dv;
    }

    /**
     * Writes the field directly because setConnectStatus never moves a Local or Internet status
     * back to NotConneted.
     */
    public void setAllUnConnected(){
        for (DeviceInfo dvInfo : Items) {
            dvInfo.ConnectStatus = DeviceInfo.NotConneted;
        }
    }

    public void updateDeviceName(String did, String DeviceName) {
        DeviceInfo deviceInfo = searchDevice(did);
        if(deviceInfo != null)
            deviceInfo.setDeviceName(DeviceName);
    }
    public void updateUserID(String did, String UserID) {
        DeviceInfo deviceInfo = searchDevice(did);
        if(deviceInfo != null)
            deviceInfo.setUserID(UserID);
    }

    /**
     * For the first device with this IP, a SmartSocket reads its work mode from byte 6 and its
     * output state from byte 7. A SmartDualSocket takes 16 work modes from bytes 6 to 21, 16
     * output states from bytes 22 to 37 and the plug count from byte 38. Other types are left
     * unchanged, and an empty IP is ignored.
     */
    public void setDeviceStatus(String deviceIP, byte[] recv_packet_data, byte OnLineFlag) {
        if (!"".equals(deviceIP)) {
            for (DeviceInfo dvInfo : Items) {
                if (dvInfo.getDeviceIP().equals(deviceIP)) {

                    if (dvInfo instanceof SocketDeviceInfo) {
                        if (dvInfo.getDeviceType() == DeviceType.SmartSocket) {
                            ((SocketDeviceInfo) dvInfo).setWork_mode(recv_packet_data[6] & 0xff);
                            ((SocketDeviceInfo) dvInfo).setOutput_state(recv_packet_data[7] & 0xff);
                        } else if (dvInfo.getDeviceType() == DeviceType.SmartDualSocket) {
                            ((SocketDeviceInfo) dvInfo).setWork_modeArray(Arrays.copyOfRange(recv_packet_data, 6, 6 + 16));
                            ((SocketDeviceInfo) dvInfo).setOutput_stateArray(Arrays.copyOfRange(recv_packet_data, 22, 38));
                            ((SocketDeviceInfo) dvInfo).setPlugCount(recv_packet_data[38]);
                        }
                    }

                    // Only the first device with this IP is updated, even if several share it.
                    break;
                }
            }
        }
    }

    /**
     * Same packet decoding as setDeviceStatus, with the device chosen by DID.
     */
    public void setDeviceStatusWithDID(String did, byte[] recv_packet_data, byte OnLineFlag) {

        for (DeviceInfo dvInfo : Items) {
            if (!dvInfo.getDID().equals(did))
                continue;

            if (dvInfo instanceof SocketDeviceInfo) {
                if (dvInfo.getDeviceType() == DeviceType.SmartSocket) {
                    ((SocketDeviceInfo) dvInfo).setWork_mode(recv_packet_data[6] & 0xff);
                    ((SocketDeviceInfo) dvInfo).setOutput_state(recv_packet_data[7] & 0xff);
                } else if (dvInfo.getDeviceType() == DeviceType.SmartDualSocket) {

                    ((SocketDeviceInfo) dvInfo).setWork_modeArray(Arrays.copyOfRange(recv_packet_data, 6, 6 + 16));
                    ((SocketDeviceInfo) dvInfo).setOutput_stateArray(Arrays.copyOfRange(recv_packet_data, 22, 38));
                    ((SocketDeviceInfo) dvInfo).setPlugCount(recv_packet_data[38]);

                }
            }

            break;
        }
    }

    /**
     * Only a device that is still NotConneted takes the new status; a connected device keeps its
     * status.
     */
    public void setDeviceConnectStatus(String did, int ConnectStatus) {

        for (DeviceInfo dvInfo : Items) {
            if (!dvInfo.getDID().equals(did))
                continue;

            if (dvInfo.ConnectStatus == DeviceInfo.NotConneted)
                dvInfo.setConnectStatus(ConnectStatus);

            break;
        }
    }

    public void setDeviceIsOnline(String did, byte OnLineFlag) {

        for (DeviceInfo dvInfo : Items) {
            if (!dvInfo.getDID().equals(did))
                continue;

            dvInfo.setMqttEnabled(OnLineFlag);

            break;
        }
    }
}
