/*
 * Adds SDK identification entries to a caller's request parameter map: the SDK version string, an
 * installation ID, and the plugin name and version when they are set. apply writes into the map it
 * is given and returns that same map. The installation ID is kept in the injected DataStore and
 * read back on each call, with a one-time move from a legacy key on the first read.
 */
package com.galdelia.android.params;

import com.galdelia.android.GaldeliaSDK;
import com.galdelia.android.params.base.AParamProvider;
import com.galdelia.android.store.DataStore;

import java.util.Map;
import java.util.UUID;

/*
 * Provides Galdelia-specific data to enrich requests.
 */
public class GaldeliaParams extends AParamProvider {

    private final DataStore store;

    public GaldeliaParams(DataStore store) {
        this.store = store;
    }

    @Override
    public Map<String, String> apply(Map<String, String> rawParams) {
        rawParams.put("sdk_version", getSdkVersion());
        rawParams.put("analytics_installation_id", getAnalyticsInstallationID());
        // The plugin and plugin_version keys are added only for non-null, non-empty values, so an
        // empty string leaves the key absent rather than blank.
        if(GaldeliaSDK.getPlugin() != null && !GaldeliaSDK.getPlugin().isEmpty()) {
            rawParams.put("plugin", GaldeliaSDK.getPlugin());
        }
        if(GaldeliaSDK.getPluginVersion() != null && !GaldeliaSDK.getPluginVersion().isEmpty()) {
            rawParams.put("plugin_version", GaldeliaSDK.getPluginVersion());
        }
        return rawParams;
    }

    /**
     * Moves a value under the legacy "galdeliaReferenceId" key to "analyticsInstallationId" once,
     * then reads the new key. If neither yields a value, a random UUID is stored so later calls
     * return the same ID.
     */
    public String getAnalyticsInstallationID() {
        String analyticsInstallationId;
        if(store.contains("galdeliaReferenceId")) {
            analyticsInstallationId = store.getString("galdeliaReferenceId", null);
            store.remove("galdeliaReferenceId");
            store.putString("analyticsInstallationId", analyticsInstallationId);
        } else {
            analyticsInstallationId = store.getString("analyticsInstallationId", null);
        }

        if (analyticsInstallationId == null) {
            analyticsInstallationId = UUID.randomUUID().toString();
            store.putString("analyticsInstallationId", analyticsInstallationId);
        }
        return analyticsInstallationId;
    }

    public String getSdkVersion() {
        // For example, a wrapperVersion of "2.0" gives "1.23.0-2.0", while a null or empty
        // wrapperVersion gives plain "1.23.0".
        if (GaldeliaSDK.wrapperVersion != null && !GaldeliaSDK.wrapperVersion.isEmpty()) {
            return String.format("%s-%s", "1.23.0", GaldeliaSDK.wrapperVersion);
        } else {
            return "1.23.0";
        }
    }
}
