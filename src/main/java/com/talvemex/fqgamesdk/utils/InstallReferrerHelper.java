/*
 * Reads the Play install referrer once per install and copies selected query parameters into
 * PreferenceStore, where ChannelConfig picks them up as channel overrides. fetchReferrer first
 * checks the stored "Install" flag. When the flag is unset, it connects an InstallReferrerClient;
 * on the setup result it saves the referrer if available, sets the flag through finish and closes
 * the connection. When the flag is set, it calls finish at once. finish always reaches the
 * caller's callback, so the callback runs whatever the connection outcome. A "test" parameter in
 * the referrer starts a second connection that only logs.
 */
package com.talvemex.fqgamesdk.utils;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public class InstallReferrerHelper {

  /**
   * Kept between fetchReferrer and the asynchronous listener, because saveInstallInfo passes it to
   * parseReferrer.
   */
  private Context context;
  private InstallReferrerClient referrerClient;
  private ReferrerCallback callback;

  /**
   * Created lazily without synchronization; the single instance keeps the last context and
   * callback passed in.
   */
  private static InstallReferrerHelper instance;

  public static InstallReferrerHelper getInstance() {
    if (instance == null) {
      instance = new InstallReferrerHelper();
    }
    return instance;
  }

  public void fetchReferrer(Context context, ReferrerCallback callback) {
    this.context = context;
    this.callback = callback;
    // Once any outcome has stored "Install", later calls skip the client entirely and go straight
    // to the callback.
    if (!PreferenceStore.getInstance().getBoolean("Install", false)) {
      referrerClient = InstallReferrerClient.newBuilder(context).build();
      referrerClient.startConnection(
          new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
              switch (responseCode) {
                case InstallReferrerClient.InstallReferrerResponse.OK:
                  LogUtils.debug("FQSDK_install", "Connection established ");
                  // Saving comes before finish, so the referrer values are stored before the
                  // callback runs.
                  saveInstallInfo();
                  finish(true);
                  // close connection
                  referrerClient.endConnection();
                  break;
                case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                  LogUtils.debug("FQSDK_install", "API not available on the current Play Store app");
                  finish(false);
                  // close connection
                  referrerClient.endConnection();
                  break;
                case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                  LogUtils.debug("FQSDK_install", "Connection couldn't be established ");
                  finish(false);
                  // close connection
                  referrerClient.endConnection();
                  break;
                default:
                  // Developer or permission error, or a disconnect: no referrer either.
                  finish(false);
                  referrerClient.endConnection();
                  break;
              }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
              LogUtils.debug("FQSDK_install", "onInstallReferrerServiceDisconnected");
              // A dropped service connection counts as no referrer, but the flag is still stored
              // and the callback still runs.
              finish(false);
            }
          });
    } else {
      finish(true);
    }
  }

  private void finish(boolean success) {
    // The success argument is not stored; every outcome sets "Install", so a failed attempt is not
    // retried on a later start.
    PreferenceStore.getInstance().putBoolean("Install", true);
    callback.onFinished();
  }

  private void saveInstallInfo() {
    LogUtils.debug("FQSDK_install", "setInfo ");
    ReferrerDetails response = null;
    try {
      response = referrerClient.getInstallReferrer();
      String referrerUrl = response.getInstallReferrer();
      long referrerClickTime = response.getReferrerClickTimestampSeconds();
      long appInstallTime = response.getInstallBeginTimestampSeconds();
      String version = response.getInstallVersion();
      LogUtils.debug("FQSDK_install", "version: " + version);
      LogUtils.debug("FQSDK_install", "referrerUrl: " + referrerUrl);
      LogUtils.debug("FQSDK_install", "referrerClickTime: " + referrerClickTime);
      LogUtils.debug("FQSDK_install", "appInstallTime: " + appInstallTime);
      // Parsing runs before the raw URL is stored, so the "test" branch in parseReferrer logs the
      // previously stored referrerUrl, not this one.
      parseReferrer(context, referrerUrl);
      PreferenceStore.getInstance().putString("referrerUrl", referrerUrl);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  /**
   * Splits the referrer as a query string. For example, "channelId=12&adId=3&logLevel=2" stores
   * channelId "12", adId "3" and show_log_level "2", and applies that log level at once. Other
   * keys are only logged.
   */
  public static void parseReferrer(Context context, String referrerUrl) {
    if (StringUtils.isEmpty(referrerUrl)) {
      return;
    }
    String[] pairs = referrerUrl.split("&");
    for (String item : pairs) {
      // A value containing '=' is cut at the first one, since only items[1] is used. A key with
      // no value ("adId=" or "adId") stores nothing.
      String[] items = item.split("=");
      if ( items.length > 1 ) {
        LogUtils.error("FQSDK_install", "Referrer " + " --- " + " " + items[0] + ":" + items[1]);
      }
      if (items.length > 1 && items[0].equals("adFlag")) {
        PreferenceStore.getInstance().putString("adFlag", items[1]);
      }
      if (items.length > 1 && items[0].equals("adId")) {
        PreferenceStore.getInstance().putString("adId", items[1]);
      }
      if (items.length > 1 && items[0].equals("channelId")) {
        PreferenceStore.getInstance().putString("channelId", items[1]);
      }
      if (items.length > 1 && items[0].equals("logLevel")) {
        PreferenceStore.getInstance().putString("show_log_level", items[1]);
        LogUtils.setLevel(items[1]);
      }

      // No length check here, so both a bare "test" item and "test=anything" start the diagnostic
      // connection, once for each such item.
      if (items[0].equals("test")) {
        testInstallReferrer(context);
      }
    }
  }

  private static  void testInstallReferrer(Context context){
    LogUtils.debug("FQSDK_install", "----------------------- appInstall test --------------------------");
    LogUtils.debug("FQSDK_install", "当前referrerUrl: " + PreferenceStore.getInstance().getStringOrDefault("referrerUrl",""));
    // A separate client that only logs the current referrer; it stores nothing and does not touch
    // the Install flag or the callback.
    final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
    client.startConnection(
            new InstallReferrerStateListener() {
              @Override
              public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                  case InstallReferrerClient.InstallReferrerResponse.OK:
                    LogUtils.debug("FQSDK_install", "Connection established ");
                    ReferrerDetails response = null;
                    try {
                      response = client.getInstallReferrer();
                      String referrerUrl = response.getInstallReferrer();
                      long referrerClickTime = response.getReferrerClickTimestampSeconds();
                      long appInstallTime = response.getInstallBeginTimestampSeconds();
                      String version = response.getInstallVersion();
                      LogUtils.debug("FQSDK_install", "version: " + version);
                      LogUtils.debug("FQSDK_install", "referrerUrl: " + referrerUrl);
                      LogUtils.debug("FQSDK_install", "referrerClickTime: " + referrerClickTime);
                      LogUtils.debug("FQSDK_install", "appInstallTime: " + appInstallTime);
                    } catch (RemoteException e) {
                      e.printStackTrace();
                    }
                    break;
                  case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                    LogUtils.debug("FQSDK_install", "API not available on the current Play Store app");
                    break;
                  case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                    LogUtils.debug("FQSDK_install", "Connection couldn't be established ");
                    break;
                }
              }

              @Override
              public void onInstallReferrerServiceDisconnected() {
                LogUtils.debug("FQSDK_install", "onInstallReferrerServiceDisconnected");
              }
            });
  }

  /**
   * Called from finish; when the flag is already set, this happens synchronously inside
   * fetchReferrer.
   */
  public interface ReferrerCallback {
    void onFinished();
  }
}
