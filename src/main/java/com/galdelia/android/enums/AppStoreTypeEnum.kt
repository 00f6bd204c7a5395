/*
 * Enumerates four app store kinds; ordinals follow declaration order, starting with UNSPECIFIED at
 * zero.
 */
package com.galdelia.android.enums

enum class AppStoreTypeEnum {
    UNSPECIFIED,
    GOOGLEPLAY,
    AMAZON,
    OTHER
}
