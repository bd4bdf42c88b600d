/*
 * Serializable record of a device group's id, name and owning user id, with getters and setters.
 */
package com.mimedex.device;

import java.io.Serializable;

public class DeviceGroup implements Serializable {
    private int group_id = -1;
    private String group_name;
    private String userid;

    public DeviceGroup() {super();}

    public DeviceGroup(int group_id, String group_name,String userid) {
        this.group_id = group_id;
        this.group_name = group_name;
        this.userid = userid;
    }



    /**
     * Any stored id of zero or below reads back as -1; e.g. setGroup_id(0) followed by
     * getGroup_id() gives -1. The no-argument constructor leaves the field at -1.
     */
    public int getGroup_id() {
        if (group_id > 0)
            return group_id;
        else
            return -1;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }
}
