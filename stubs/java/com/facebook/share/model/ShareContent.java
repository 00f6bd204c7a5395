// Stand-in for the Facebook SDK's ShareContent (the Facebook SDK is not rebuilt here): what a
// ShareDialog shows.
package com.facebook.share.model;

public abstract class ShareContent {
}
