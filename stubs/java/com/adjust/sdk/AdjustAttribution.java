// Replacement for Adjust's AdjustAttribution (Adjust is not served by Maven Central; see Adjust):
// where an install came from. This replacement has no attribution source, so none is made.
package com.adjust.sdk;

public class AdjustAttribution {
}
