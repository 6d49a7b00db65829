package com.custom.musi.network.bean.request;

/**
 * Body of the product-list request; the server needs no fields.
 */
public class DeviceListRequestBean {
}
