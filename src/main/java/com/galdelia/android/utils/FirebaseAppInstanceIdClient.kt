/*
 * Declares an empty interface that the reflection-based client implements.
 */
package com.galdelia.android.utils

internal interface FirebaseAppInstanceIdClient
