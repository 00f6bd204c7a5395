/*
 * Hosts the SDK's web account page in a WebView and runs the native actions the page asks for
 * through special URLs: closing, switching account, copying text, opening other apps, and binding
 * Facebook, Google or LINE accounts. onCreate sets up the views, configures the WebView and loads
 * the home page. shouldOverrideUrlLoading turns each intercepted URL into a native call. A bind
 * request starts that provider's login; the result returns through a callback or onActivityResult,
 * goes to the server through RetrofitUtils, and handleBindResult shows a toast and, on success,
 * reloads the page. pageLoaded and loadError are shared between the WebViewClient and onClick.
 */
package com.talvemex.fqgamesdk.ball;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.talvemex.fqgamesdk.base.BaseActivity;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.common.FqGame;
import com.talvemex.fqgamesdk.config.EnvironmentUrls;
import com.talvemex.fqgamesdk.config.SdkConfig;
import com.talvemex.fqgamesdk.login.google.GoogleLoginHelper;
import com.talvemex.fqgamesdk.result.ResponseCodeConstant;
import com.talvemex.fqgamesdk.utils.ApiRequests;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.LogUtils;
import com.talvemex.fqgamesdk.utils.NumberUtils;
import com.talvemex.fqgamesdk.utils.RetrofitUtils;
import com.talvemex.fqgamesdk.utils.SoftInputResizer;
import com.talvemex.fqgamesdk.utils.ToastUtils;
import com.talvemex.fqgamesdk.view.LoadingDialog;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONObject;

public class FloatBallLandscapeActivity extends BaseActivity implements
		View.OnClickListener {
	private WebView wv;
	private LoadingDialog loadingDlg;
	private boolean pageLoaded; // 页面是否加载成功
	/**
	 * Set by onReceivedError and cleared at the start of every loadHomePage, so onPageFinished can
	 * tell whether any error came in during the latest load.
	 */
	private boolean loadError = false;
	/**
	 * Chooses which page loadHomePage opens and whether GoogleLoginHelper is set up.
	 */
	private boolean isFloatBall = true; // 是否悬浮球

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(AppUtils.getResourceId("fq_anim_in_left",
				"anim"), AppUtils.getResourceId("fq_anim_out_left", "anim"));
		setContentView(AppUtils.getResourceId(
				"fq_activity_float_ball_landspace", "layout"));

		// A missing extra counts as true, so the float-ball page is the default.
		isFloatBall = getIntent().getBooleanExtra("isFloatBall", true);
		loadingDlg = new LoadingDialog(this);
		// initViews must run first because it assigns wv, which initWebView and loadHomePage both
		// use.
		initViews();
		initWebView();
		loadHomePage();
		SoftInputResizer.attach(this);
	}

	private void loadHomePage() {
		loadingDlg.show();
		pageLoaded = false;
		loadError = false;
		String language = this.getString(AppUtils.getStringId("local_str"));
		String url = String.format(EnvironmentUrls.webUrl, language);
		String emailUrl = String.format(EnvironmentUrls.emailPwdUrl, language);
		// Without the float-ball flag the email/password URL is loaded. With it, that URL is
		// replaced by webUrl plus the URL-encoded request JSON and a millisecond timestamp, which
		// gives each load a distinct query string.
		if (isFloatBall) {
			String json = ApiRequests
					.getInstance()
					.buildFloatBallRequest(SdkConfig.accountId,
							SdkConfig.userName);
			emailUrl = url + "?jsonData=" + urlEncode(json) + "&t="
					+ System.currentTimeMillis();
			// GoogleLoginHelper is initialised only on this path; startGoogleLogin later uses the
			// same singleton.
			GoogleLoginHelper.getInstance().init(this);
		}
		LogUtils.debug("FQSDK_LOG", "个人中心:" + emailUrl);
		wv.loadUrl(emailUrl);
		showPage(1);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollContainer(true);
		wv.setVerticalScrollBarEnabled(true);
		wv.setHorizontalScrollBarEnabled(true);
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// The page's dialogs are not shown: each is answered at once, as if the user dismissed
		// it, so the page's script goes on.
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				result.confirm();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				result.cancel();
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url,
					String message, String defaultValue, JsPromptResult result) {
				result.cancel();
				return true;
			}
		});
		wv.requestFocus(View.FOCUS_DOWN);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The activity is finished before the SDK switches account.
				if (url.equals("app://switchAccount")) {
					FloatBallLandscapeActivity.this.finish();
					FqGame.switchAccount();
					return true;
				} else if (url.startsWith("tel:")) {
					String phone = url.substring("tel:".length());
					AppUtils.dialPhone(phone);
					return true;
				} else if (url.startsWith("app://download")) {
					// Download requests are consumed and nothing is done with them.
					return true;
				} else if (url.equals("app://back")
						|| url.equals("app://close")) {
					FloatBallLandscapeActivity.this.finish();
					return true;
				} else if (url.startsWith("weixin:")
						|| url.startsWith("alipays:")
						|| url.startsWith("alipay")) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(url)));
					} catch (ActivityNotFoundException e) {
						Toast.makeText(FloatBallLandscapeActivity.this,
								"请检查是否安装客户端", Toast.LENGTH_SHORT).show();
					}
					return true;
				} else if (url.startsWith("mqqwpa:")) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(url)));
					} catch (ActivityNotFoundException e) {
						Toast.makeText(FloatBallLandscapeActivity.this,
								"请检查是否安装客户端", Toast.LENGTH_SHORT).show();
					}
					return true;
				} else if (url.equals("app://returnGame")) {
					// Reloads the start page and resets the load flags and the loading dialog.
					loadHomePage();
					return true;
				} else if (url.startsWith("app://setMaskOn")) {
					setMask(true);
					return true;
				} else if (url.startsWith("app://setMaskOff")) {
					setMask(false);
					return true;
				} else if (url.startsWith("app://showPage")) {
					String[] kv = url.split("-");
					if (kv.length == 2) {
						int page = NumberUtils.toInt(kv[1]);
						showPage(page);
					}
					return true;
				} else if (url.startsWith("app://bindFackBook")) {
					clickFacebookLogin();
					return true;
				} else if (url.startsWith("app://bindGoogle")) {
					startGoogleLogin();
					return true;
				} else if (url.startsWith("app://bindLine")) {
					startLineLogin();
					return true;
				} else if (url.startsWith("fb://")) {
					Intent mIntent = new Intent();
					mIntent.setAction(Intent.ACTION_VIEW);
					mIntent.setData(Uri.parse(url));
					startActivity(mIntent);
					return true;
				} else if (url.startsWith("copy://")) {
					url = url.substring("copy://".length());
					// content to copy, then the tip to show
					String[] cpParts = url.concat("[fengqicopy]")
							.concat(getString(AppUtils
									.getStringId("copy_success")))
							.split("\\[fengqicopy\\]");
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(cpParts[0]);
					Toast.makeText(FloatBallLandscapeActivity.this, cpParts[1],
							Toast.LENGTH_LONG).show();
					return true;
				} else if (url.startsWith("app://backToLogin")) {
					FloatBallLandscapeActivity.this.finish();
					return true;
				} else if (url.startsWith("app://")) {
					return true;
				}
				// All other URLs, such as ordinary web links, are left to the default handling.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view,
					WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// Any failing resource during the load, not only the main page, marks the load as
				// failed.
				loadError = true;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					LogUtils.debug("FQSDK_LOG",
							"error:" + error.getDescription().toString());
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// onClick checks this flag, so the native page buttons only work after a load with
				// no reported error.
				pageLoaded = !loadError;
				LogUtils.debug("FQSDK_LOG", "加载成功:" + pageLoaded);
				loadingDlg.dismiss();
			}
		});
	}

	/**
	 * Matched in onActivityResult to send the LINE result to handleLineLoginResult.
	 */
	private static final int LINE_REQUEST_CODE = 3212;

	/**
	 * Asks only for the PROFILE scope, with the channel id read from a string resource. If
	 * building or starting the intent throws, the error is only logged and no bind happens.
	 */
	private void startLineLogin() {
		try {
			Intent loginIntent = LineLoginApi.getLoginIntent(
					this,
					this.getString(AppUtils.getResourceId(
							"line_channel_id", "string")),
					new LineAuthenticationParams.Builder().scopes(
							Arrays.asList(Scope.PROFILE)).build());
			startActivityForResult(loginIntent, LINE_REQUEST_CODE);
		} catch (Exception e) {
			LogUtils.error("ERROR", e.toString());
		}
	}

	/**
	 * Triggers the hidden Facebook LoginButton; its callback, registered in initFacebookLogin,
	 * goes on to onFacebookLoginSuccess.
	 */
	private void clickFacebookLogin() {
		loginButton.performClick();
	}

	/**
	 * On success the returned token is bound to the current account through bindGoogle; a failure
	 * is only logged.
	 */
	private void startGoogleLogin() {
		LogUtils.errorWithoutTag("bindGoogle");
		GoogleLoginHelper.getInstance().login(
				FloatBallLandscapeActivity.this, new GoogleLoginHelper.SignInCallback() {
					
					@Override
					public void onSuccess(String token) {
						bindGoogle(token);
					}
					
					@Override
					public void onFailure(String s) {
						LogUtils.error("FQSDK_LOG", "google login error:" + s);
					}
				});
	}

	// Mask requests from the page are ignored here
	public void setMask(boolean state) {

	}

	/**
	 * Escapes the JSON so it fits in a query parameter, for example '{' becomes %7B and a space
	 * becomes '+'.
	 */
	private String urlEncode(String url) {
		try {
			return URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored until a load has finished without errors. Tag "1" opens page 1, tag "2"
		// opens page 2, and any other tag opens page 3.
		if (pageLoaded) {
			if (v.getTag().equals("1")) {
				showPage(1);
			} else if (v.getTag().equals("2")) {
				showPage(2);
			} else {
				showPage(3);
			}
		}
	}

	private void showPage(int page) {
		// Switches pages by calling the page's own showPage script function, so it depends on the
		// loaded document defining that function.
		wv.loadUrl("javascript:showPage(" + page + ")");
	}

	/**
	 * Passing 0 and 0 after finish turns off the exit animation.
	 */
	public void close(View v) {
		finish();
		overridePendingTransition(0, 0);
	}

	private void initViews() {
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// For example, a 1920x1080 display counts as landscape and shows only the right-hand close
		// button. A square or portrait display shows only the bottom one.
		boolean isLandscape = dm.heightPixels < dm.widthPixels;
		Button closeBottom = findViewById(AppUtils.getResourceId(
				"fq_float_ball_wv_close_bottom", "id"));
		Button closeRight = findViewById(AppUtils.getResourceId(
				"fq_float_ball_wv_close_right", "id"));
		closeBottom.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
		closeRight.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
		wv = findViewById(AppUtils.getResourceId("fq_float_ball_wv",
				"id"));
		// This needs the layout already inflated, since it looks up facebook_btn.
		initFacebookLogin();
	}

	private CallbackManager callbackManager;
	private LoginButton loginButton;

	private void initFacebookLogin() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
		// An unexpired session is ended first, so a click on the button starts a new login and
		// does not act on the old session.
		if (isLoggedIn) {
			LoginManager.getInstance().logOut();
		}
		// onActivityResult forwards the Facebook request code to this manager, which passes the
		// result to the callbacks registered on it.
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {

					}

					@Override
					public void onCancel() {

					}

					@Override
					public void onError(FacebookException error) {

					}
				});
		loginButton = findViewById(AppUtils.getResourceId("facebook_btn", "id"));
		loginButton.setReadPermissions("email");
		loginButton.registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						onFacebookLoginSuccess(loginResult);
					}

					@Override
					public void onCancel() {
						LogUtils.error("FQSDK_LOG", "facebook login cancel");
					}

					@Override
					public void onError(FacebookException error) {
						LogUtils.error("FQSDK_LOG", "facebook login error:"
								+ error.toString());
					}
				});
		// This runs after setReadPermissions and calls setPermissions with no arguments.
		loginButton.setPermissions();
	}

	/**
	 * Sends the token's user id, token string and application id to bindFacebook.
	 */
	private void onFacebookLoginSuccess(LoginResult loginResult) {
		LogUtils.error("FQSDK_LOG", " here is facebook login success");
		String userID = loginResult.getAccessToken().getUserId();
		String tokenString = loginResult.getAccessToken().getToken();
		String appId = loginResult.getAccessToken().getApplicationId();
		LogUtils.error("FQSDK_LOG", " facebook userid is " + userID);
		bindFacebook(userID, tokenString, appId);
	}

	/**
	 * Binds the Facebook identity to SdkConfig.accountId. onNext hands the server reply to
	 * handleBindResult; network errors are only logged.
	 */
	private void bindFacebook(String userID, String token, String appId) {
		RetrofitUtils.getInstance().faceBookBind(
				ApiRequests.getInstance().buildFaceBookBindRequest(
						SdkConfig.accountId, userID, token, appId, "0"),
				new Observer<ResultContent<JSONObject>>() {
			@Override
			public void onSubscribe(Disposable d) {
				LogUtils.error("FQSDK_LOG", " Facebook bind onsubscedibe "
						+ d.toString());
			}

			@Override
			public void onNext(ResultContent<JSONObject> jsonObjectResultContent) {
				LogUtils.error("FQSDK_LOG", " Facebook bind onnext "
						+ jsonObjectResultContent.toString());
				handleBindResult(jsonObjectResultContent);
			}

			@Override
			public void onError(Throwable e) {
				LogUtils.error("FQSDK_LOG", " Facebook bind  onerror");
			}

			@Override
			public void onComplete() {
				LogUtils.error("FQSDK_LOG", " Facebook bind  oncomplete");
			}
		});
	}
	/**
	 * Works like bindFacebook, but sends only the account id and the Google token.
	 */
	private void bindGoogle(String token){
		RetrofitUtils.getInstance().googleBind(
				ApiRequests.getInstance().buildGoogleBindRequest(
						SdkConfig.accountId, token),
				new Observer<ResultContent<JSONObject>>() {
			@Override
			public void onSubscribe(Disposable d) {
				LogUtils.error("FQSDK_LOG", "Google bind onsubscedibe "
						+ d.toString());
			}

			@Override
			public void onNext(ResultContent<JSONObject> jsonObjectResultContent) {
				LogUtils.error("FQSDK_LOG", "Google bind onnext "
						+ jsonObjectResultContent.toString());
				handleBindResult(jsonObjectResultContent);
			}

			@Override
			public void onError(Throwable e) {
				LogUtils.error("FQSDK_LOG", "Google bind onerror");
			}

			@Override
			public void onComplete() {
				LogUtils.error("FQSDK_LOG", "Google bind oncomplete");
			}
		});
	}

	/**
	 * Chooses a toast from the response code in the reply head. Only SUCCESS reloads the home
	 * page, so the page can show the new binding; BIND_EXIST and every other code only show a
	 * toast.
	 */
	private void handleBindResult(ResultContent<JSONObject> bindResult) {
		String code = bindResult.getHead().getResponseCode();
		switch (code) {
		case ResponseCodeConstant.SUCCESS:
			ToastUtils.show(AppUtils.getResourceId("bind_third_success",
					"string"));
			loadHomePage();
			break;
		case ResponseCodeConstant.BindThird.BIND_EXIST:
			ToastUtils.show(AppUtils.getResourceId("bind_third_exist", "string"));
			break;
		default:
			ToastUtils.show(AppUtils.getResourceId("bind_third_fail", "string"));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each request code goes to the handler of the flow that started it. LINE_REQUEST_CODE
		// comes from startLineLogin, while 64206 and 5630 are forwarded to the Facebook callback
		// manager and GoogleLoginHelper. Result codes are not checked here.
		if(requestCode == 64206){
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}else if (requestCode == LINE_REQUEST_CODE) {
			handleLineLoginResult(data);
		}else if(requestCode == 5630){
			GoogleLoginHelper.getInstance().onActivityResult(requestCode,resultCode,data);
		}
	}

	/**
	 * Turns the LINE activity result into a LineLoginResult and acts on its response code.
	 */
	private void handleLineLoginResult(Intent data) {
		LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
		// SUCCESS logs the profile and binds with the access token string. CANCEL is only logged.
		// Every other code logs the error data and shows a network-failure toast.
		switch (result.getResponseCode()) {
		case SUCCESS:
			LogUtils.error("FQSDK_LOG", " UserId:"
							+ result.getLineProfile().getUserId());
			LogUtils.error("FQSDK_LOG", " DisplayName:"
							+ result.getLineProfile().getDisplayName());
			LogUtils.error("FQSDK_LOG", " PictureUrl:"
							+ result.getLineProfile().getPictureUrl());
			bindLine(result.getLineCredential().getAccessToken()
					.getTokenString());
			break;
		case CANCEL:
			LogUtils.error("FQSDK_LOG", "LINE Login Canceled by user.");
			break;
		default:
			LogUtils.error("FQSDK_LOG", "Login FAILED!");
			LogUtils.error("FQSDK_LOG", result.getErrorData().toString());
			ToastUtils.show(AppUtils.getResourceId(
					"login_fail_please_check_network", "string"));
		}
	}

	/**
	 * Unlike the Facebook and Google binds, the request is built from the token alone, with no
	 * account id passed here; the reply goes to handleBindResult in the same way.
	 */
	private void bindLine(String token) {
		RetrofitUtils.getInstance().lineBind(
				ApiRequests.getInstance().buildThirdBindRequest(token),
				new Observer<ResultContent<JSONObject>>() {
			@Override
			public void onSubscribe(Disposable d) {
				LogUtils.error("FQSDK_LOG", " Line bind onsubscedibe "
						+ d.toString());
			}

			@Override
			public void onNext(ResultContent<JSONObject> jsonObjectResultContent) {
				LogUtils.error("FQSDK_LOG", " Line bind onnext "
						+ jsonObjectResultContent.toString());
				handleBindResult(jsonObjectResultContent);
			}

			@Override
			public void onError(Throwable e) {
				LogUtils.error("FQSDK_LOG", " Line bind  onerror");
			}

			@Override
			public void onComplete() {
				LogUtils.error("FQSDK_LOG", " Line bind  oncomplete");
			}
		});
	}
}
