/*
 * Bean with a getter and setter for one list of DeviceResponseBean, and a readable toString.
 */
package com.custom.musi.network.bean.response;

import java.util.List;

public class DeviceListResponseBean {
    private List<DeviceResponseBean> list;

    public List<DeviceResponseBean> getList() {
        return list;
    }

    public void setList(List<DeviceResponseBean> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        // List.toString prints each element through DeviceResponseBean.toString, and prints "null"
        // when no list was set.
        return "DeviceListResponseBean{list=" + list + '}';
    }
}
