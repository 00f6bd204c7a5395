package com.galdelia.android.params.platform;

import android.content.Context;
import android.util.Log;

import com.galdelia.android.params.base.AParamProvider;
import com.galdelia.android.store.GaldeliaDatasource;
import com.galdelia.android.utils.AppSetIdProvider;
import com.galdelia.android.utils.ImeiRequester;
import com.galdelia.android.utils.OaidRequester;
import com.galdelia.android.utils.SourceAppStoreLoader;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.HashMap;
import java.util.Map;

/**
 * The platform's device identifiers and the store the app came from, read once at startup: the
 * Google advertising id, or the OAID where Google Play services give none, the IMEI (stores other
 * than Google Play only), and the app set id.
 */
public class PlatformParams extends AParamProvider {
    private static final String TAG = "PlatformParams";

    private final Map<String, String> platformParams = new HashMap<>();

    private PlatformParams() {
    }

    /**
     * Reads the identifiers. It blocks while it waits for the platform services, so it must not
     * run on the main thread (the advertising id client then throws IllegalStateException).
     */
    public static PlatformParams getParamsForPlatform(Context context) {
        PlatformParams params = new PlatformParams();
        params.put("app_store", new SourceAppStoreLoader(context).getSourceAppStore());

        IDataSource dataSource = new GaldeliaDatasource(context);
        String advertisingId = null;
        Boolean limitAdTracking = null;
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            advertisingId = info.getId();
            limitAdTracking = info.isLimitAdTrackingEnabled();
            dataSource.setAdvertisingIdInfo(advertisingId, limitAdTracking);
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            Log.d(TAG, "Google advertising id not available: " + e);
            // The id read on an earlier launch stands in.
            advertisingId = dataSource.getStoredAdvertisingId();
            if (advertisingId != null) {
                limitAdTracking = dataSource.getStoredLimitAdTracking();
            }
        }

        if (advertisingId == null) {
            try {
                OaidRequester oaidRequester = new OaidRequester(context);
                if (oaidRequester.getOaid() != null && !oaidRequester.getOaid().isEmpty()) {
                    params.put("oaid", oaidRequester.getOaid());
                    limitAdTracking = oaidRequester.getIsLimitAdTrackingEnabled();
                }
            } catch (Exception e) {
                Log.d(TAG, "OAID not available: " + e);
            }
        }
        params.put("advertising_id", advertisingId);
        params.put("limit_ad_tracking", limitAdTracking == null ? null : String.valueOf(limitAdTracking));

        params.put("imei", new ImeiRequester(context).getImei());

        AppSetIdProvider appSetIdProvider = new AppSetIdProvider(context);
        params.put("app_set_id", appSetIdProvider.getAppSetId());
        params.put("app_set_id_scope", appSetIdProvider.getAppSetIdScope());
        return params;
    }

    private void put(String key, String value) {
        if (value != null && !value.isEmpty()) {
            platformParams.put(key, value);
        }
    }

    @Override
    public Map<String, String> apply(Map<String, String> eventMap) {
        eventMap.putAll(platformParams);
        return eventMap;
    }
}
