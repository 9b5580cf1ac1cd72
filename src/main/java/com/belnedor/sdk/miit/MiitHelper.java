/*
 * Asks the device-identifier service for ids and reports them once. getDeviceIds starts the
 * service with this object as its listener, and the service later calls OnSupport. OnSupport then
 * uses append to join the non-empty ids into lines for the updater.
 */
package com.belnedor.sdk.miit;

import android.content.Context;

import com.belnedor.sdk.util.Utils;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * 从设备标识服务取OAID、VAID、AAID，按每行"键:值"交给AppIdsUpdater
 */
public class MiitHelper implements IIdentifierListener {

    private AppIdsUpdater mListener;

    public interface AppIdsUpdater {
        void onIdsAvailable(String ids);
    }

    public MiitHelper(AppIdsUpdater listener) {
        mListener = listener;
    }

    public void getDeviceIds(Context context) {
        // The returned code is only logged. The ids arrive later through OnSupport, not from this
        // call.
        int code = MdidSdkHelper.InitSdk(context, true, this);
        Utils.E("MiitHelper InitSdk " + code);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        if (supplier == null || mListener == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        append(sb, "OAID", supplier.getOAID());
        append(sb, "VAID", supplier.getVAID());
        append(sb, "AAID", supplier.getAAID());
        // Example: OAID "o1", an empty VAID and AAID "a1" give "OAID:o1\nAAID:a1". When all three
        // ids are empty, the updater is not called.
        if (sb.length() > 0) {
            mListener.onIdsAvailable(sb.toString());
        }
    }

    // 没有值的标识不写行：AppIdsUpdaterImpl要求每行都有冒号后的值
    private static void append(StringBuilder sb, String key, String value) {
        if (value == null || value.length() == 0) {
            return;
        }
        if (sb.length() > 0) {
            sb.append('\n');
        }
        sb.append(key).append(':').append(value);
    }
}
