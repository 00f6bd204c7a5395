/*
 * Declares an empty, package-private final class with no members.
 */
package com.galdelia.android;

final class PlayBillingPurchase {
}
