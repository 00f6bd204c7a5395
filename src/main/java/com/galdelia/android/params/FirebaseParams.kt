/*
 * Adds the Firebase app instance ID to the given parameter map when it is non-empty, and returns
 * that same mutated map.
 */
package com.galdelia.android.params

import com.galdelia.android.params.base.AParamProvider

internal class FirebaseParams(private val appInstanceId: String?) : AParamProvider() {
    override fun fillParams(map: HashMap<String, Any?>): Map<String, Any?> {
        if (!appInstanceId.isNullOrEmpty()) {
            map["firebase_app_instance_id"] = appInstanceId
        }
        return map
    }
}
