/*
 * Tests fetching the product list over HTTP against a ProductServerStandIn constructed with a
 * result code and product names. Opening BleDeviceActivity makes the app request the list and
 * store the names as a JSON array string in shared preferences. The second test calls
 * AppARequest.postRequestArray directly, with a callback that records failure codes and would
 * overwrite the stored list on success. It checks a refused request against the server, and then a
 * request made after the server is stopped.
 */
package com.custom.musi;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.alibaba.fastjson.TypeReference;
import com.custom.musi.network.AppARequest;
import com.custom.musi.network.CallBack;
import com.custom.musi.network.NetConfig;
import com.custom.musi.network.bean.request.DeviceListRequestBean;
import com.custom.musi.network.bean.response.DeviceListResponseBean;
import com.custom.musi.stubs.ProductServerStandIn;
import com.custom.musi.view.machine.BleDeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ProductListTest extends AppTestBase {
    /**
     * Resolved when JUnit creates the test instance, from the same preferences file the app
     * writes.
     */
    private final SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("breo.shared", 0);

    @Test
    public void blePickerStoresTheServersProductLines() throws Exception {
        ProductServerStandIn server = new ProductServerStandIn(1, "IDREAM", "INECK", "WOWO");
        // The server is stopped in finally, so a timed-out wait does not leave it running.
        try {
            start(BleDeviceActivity.class, null);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The stored value must be the exact JSON array, in the order given to the
                    // server.
                    return "[\"IDREAM\",\"INECK\",\"WOWO\"]".equals(preferences.getString("acceptable_devices.key", null));
                }
            });
        } finally {
            server.stop();
        }
    }

    @Test
    public void refusedOrUnreachableRequestFailsAndKeepsTheList() throws Exception {
        final List<Integer> failures = new ArrayList<>();
        CallBack<DeviceListResponseBean> callBack = new CallBack<DeviceListResponseBean>(new TypeReference<DeviceListResponseBean>() {
        }) {
            @Override
            public void onFailed(int errorCode, String errorMsg) {
                failures.add(errorCode);
            }

            @Override
            public void onSuccess(DeviceListResponseBean data, int errorCode, String errorMsg) {
                preferences.edit().putString("acceptable_devices.key", "changed").apply();
            }
        };
        // The server answers with the no-auth error code and a single name.
        ProductServerStandIn server = new ProductServerStandIn(NetConfig.ErrorCode.ERROR_CODE_NO_AUTH.getCode(), "IDREAM");
        AppARequest.postRequestArray(RuntimeEnvironment.getApplication(), "/app/product/selectProductList", Collections.singletonList("IDREAM"), callBack);
        waitFor(sizeIs(failures, 1));
        // Stopping the server before the second request makes that request unreachable, which
        // gives the generic failure code.
        server.stop();
        // The server recorded one form: an empty JSON object under auth and the request list as a
        // JSON array under body.
        assertEquals("[auth={}&body=[\"IDREAM\"]]", server.forms().toString());
        AppARequest.postRequestArray(RuntimeEnvironment.getApplication(), "/app/product/selectProductList", new DeviceListRequestBean(), callBack);
        waitFor(sizeIs(failures, 2));

        assertEquals(NetConfig.ErrorCode.ERROR_CODE_NO_AUTH.getCode(), (int) failures.get(0));
        assertEquals(NetConfig.ErrorCode.ERROR_CODE_FAILURE.getCode(), (int) failures.get(1));
        // The stored list never became "changed", so onSuccess did not run for either request.
        assertEquals("[\"IDREAM\"]", preferences.getString("acceptable_devices.key", null));
    }

    /**
     * Builds a condition for waitFor that is true once the list reaches the given size.
     */
    private static Callable<Boolean> sizeIs(final List<?> list, final int size) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.size() == size;
            }
        };
    }
}
