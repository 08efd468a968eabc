/*
 * A FrameLayout that shows a hosted sign-in page in a WebView and hands the page's answer back
 * through a WkAuthCallback. registerApp stores the request and runs init. init builds the WebView,
 * an inflated progress bar and a hidden error panel, then calls loadRegisterUrl to configure the
 * WebView and load the page with a query built by getParams. The page calls back through
 * WkRegisterInterface, which is registered under two names. Its webAuthorLogin result goes to
 * callSuccess or callFailed, which always deliver on the main thread. Load and certificate errors
 * show the error panel, whose reload button runs loadRegisterUrl again.
 */
package com.elbebex.auth.openapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbebex.auth.app.FunDC;
import com.elbebex.auth.assit.WkAuthCallback;
import com.elbebex.auth.assit.ResourceIdLookup;
import com.elbebex.auth.sdk.ActivityLauncher;
import com.elbebex.auth.sdk.AppInstallChecker;
import com.elbebex.auth.server.DeviceInfoProvider;
import com.zennora.openapi.common.WKCommon;

public class WkH5AuthorView extends FrameLayout {
	/**
	 * Both base URLs end in "?", so the getParams output is appended straight after them as the
	 * query string; the test host is chosen whenever BuildInfo.getDebuggable() is true.
	 */
	private static final String HOST_NAME = "https://oauth.auth-sdk.example/open-sso/reg/fill_mobile.do?";
	private static final String HOST_NAME_TEST = "https://test.auth-sdk.example/open-sso/reg/fill_mobile.do?";
	/**
	 * When this is null, callSuccess and callFailed return early and the result is dropped.
	 */
	WkAuthCallback mRegisterCallback;
    /**
     * Bound to the main looper in init; it is null until registerApp runs, so the posting paths
     * rely on init having happened first.
     */
    private Handler mHandler;
	
	ProgressBar mProgressBar;
	WebView mWebView;

    /**
     * The constructor's context, used to build views and to answer the bridge's device queries.
     */
    private Context mContext;
    /**
     * Set by registerApp before init; getParams and the bridge's "appid" key read it.
     */
    private WkSDKParams mReq;
	
	public WkH5AuthorView(Context context) {
        super(context);
        this.mContext = context;
	}

	public WkH5AuthorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
	}

	public WkH5AuthorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
	}
	
	/**
	 * Bridge methods may run off the main thread, so the failure callback is either called
	 * directly on the main thread or posted to mHandler.
	 */
	private void callFailed(String msg) {
		if (mRegisterCallback == null) {
			return;
		}
		
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			mRegisterCallback.onFailed(msg);
			return;
		}
		
		// An anonymous class can only capture a final local, so the message is copied here.
		final String fmsg = msg;
		mHandler.post(new Runnable() {

			public void run() {
				mRegisterCallback.onFailed(fmsg);
			}
		});
		
	}
	
	/**
	 * Same threading rule as callFailed, carrying the page's result string unchanged.
	 */
	private void callSuccess(String result) {
		if (mRegisterCallback == null) {
			return;
		}
		
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			mRegisterCallback.onSuccess(result);
			return;
		}
		
		final String jsonRet = result;
		mHandler.post(new Runnable() {

			public void run() {
				mRegisterCallback.onSuccess(jsonRet);
			}
		});		
	}
	
	
	private static final int UI_TEXT_SIZE = 15;
    /**
     * Fixed view ids that let the text's and button's BELOW rules point at the image and the text.
     */
    private static final int ID_ERROR_IMAGE = 1048583;
    private static final int ID_ERROR_TEXT = 1048584;
    /**
     * mErrorLayout is the full-size white cover; mErrorButton is the centred group of image, text
     * and reload button inside it.
     */
    private RelativeLayout mErrorLayout;
    RelativeLayout mErrorButton;
    /**
     * Builds the panel once, and builds it again only if the cover is null or has been detached;
     * it returns the centred group rather than the cover.
     */
    @SuppressWarnings("deprecation")
    private View getErrorLayout() {
        float density = getResources().getDisplayMetrics().density;
        if (mErrorLayout == null || mErrorLayout.getParent() == null) {
            mErrorLayout = new RelativeLayout(mContext);
            // Starts hidden; loadErrorView shows it, and onPageFinished hides it again once no
            // error is showing.
            mErrorLayout.setVisibility(View.INVISIBLE);
            mErrorLayout.setBackgroundColor(0xFFFFFFFF);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            // The cover is added as a child of the WebView at index 0, not as a child of this
            // FrameLayout.
            mWebView.addView(mErrorLayout, 0, rlp);
            mErrorButton = new RelativeLayout(mContext);
            rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            mErrorLayout.addView(mErrorButton, rlp);

            ImageView errorIV = new ImageView(mContext);
            errorIV.setId(ID_ERROR_IMAGE);
            errorIV.setImageResource(ResourceIdLookup.getResourceId(mContext, "drawable", "wk_auth_browser_error"));
            rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mErrorButton.addView(errorIV, rlp);

            TextView errorTV = new TextView(mContext);
            errorTV.setText(ResourceIdLookup.getResourceId(mContext, "string", "auth_browser_load_error_notice"));
            errorTV.setTextSize(UI_TEXT_SIZE);
            errorTV.setTextColor(Color.parseColor("#CCCCCC"));
            errorTV.setId(ID_ERROR_TEXT);
            rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.topMargin = (int) (density * 3);
            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlp.addRule(RelativeLayout.BELOW, errorIV.getId());
            mErrorButton.addView(errorTV, rlp);
            
            Button reloadBtn = new Button(mContext);
            reloadBtn.setText(ResourceIdLookup.getResourceId(mContext, "string", "auth_browser_load_error_refresh"));
            reloadBtn.setTextSize(UI_TEXT_SIZE);
            reloadBtn.setTextColor(Color.parseColor("#CCCCCC"));
            reloadBtn.setBackgroundResource(ResourceIdLookup.getResourceId(mContext, "drawable", "wk_auth_browser_button_solid"));
            reloadBtn.setPadding(0, 0, 0, 0);
            reloadBtn.setGravity(Gravity.CENTER);
            
            // Sizes are in dp scaled by density; at a density of 2.0 the button is 180 by 60
            // pixels with a 40-pixel top margin.
            rlp = new RelativeLayout.LayoutParams((int)(90*density),(int)(30*density));
            rlp.topMargin = (int) (density * 20);
            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlp.addRule(RelativeLayout.BELOW, errorTV.getId());
            reloadBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reload hides the error group and loads the page again; the cover stays until
					// the next page finishes.
					loadRegisterUrl();
				}

			});
            mErrorButton.addView(reloadBtn, rlp);
            
        }
        return mErrorButton;
    }
	
    /**
     * Returns "" when there is no request or the app id or scope is empty, which leaves a bare
     * base URL. Example: app id "123", scope "BASE" and name "My App" give
     * "thirdAppId=123&scope=BASE&appName=My%20App". The app id and scope are not encoded, and the
     * empty default name and icon are skipped.
     */
    final String getParams() {
    	if (mReq == null) {
    		return "";
    	}
    	if (TextUtils.isEmpty(mReq.mAppId) || TextUtils.isEmpty(mReq.mScope)) {
    		return "";
    	}
    	
		StringBuilder sb = new StringBuilder();	
		sb.append("thirdAppId=" + mReq.mAppId);
		sb.append("&scope=" + mReq.mScope);
		if (!TextUtils.isEmpty(mReq.mAppName)) {
			sb.append("&appName=" + Uri.encode(mReq.mAppName));
		}
		if (!TextUtils.isEmpty(mReq.mAppIcon)) {
			sb.append("&appIcon=" + Uri.encode(mReq.mAppIcon));
		}
		return sb.toString();	
	}
	
	/**
	 * The order matters: mWebView must exist before getErrorLayout adds the cover into it, and the
	 * progress bar is added last so it is drawn above the WebView. loadRegisterUrl runs last
	 * because it uses the progress bar.
	 */
	private void init(Context c) {	
        FunDC.onEvent(FunDC.AUTH_START_NOIN);
        mHandler = new Handler(Looper.getMainLooper());
		mWebView = new WebView(mContext);
		FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.MATCH_PARENT);
		mWebView.setLayoutParams(llp);
			
		int id = ResourceIdLookup.getResourceId(c, "layout", "wk_auth_progressbar");
		// Inflated without a parent, then given the full width and a height equal to
		// ActivityLauncher's title bar height.
		mProgressBar = (ProgressBar)LayoutInflater.from(mContext).inflate(id, null);
		llp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
				ActivityLauncher.getTitleBarHeight(mContext));
		mProgressBar.setLayoutParams(llp);

		addView(mWebView);
        getErrorLayout();
		addView(mProgressBar);
		loadRegisterUrl();	
	}
	
    /**
     * getErrorLayout makes sure the panel exists before both the group and the cover are made
     * visible.
     */
    private void loadErrorView() {
        getErrorLayout().setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.VISIBLE);
    }
	
	/**
	 * Runs from init and from the reload button, and each time it resets the chrome client,
	 * settings, bridges and page client. Hiding the error group here is what lets onPageFinished
	 * remove the cover after a successful reload.
	 */
	private void loadRegisterUrl() {
        mProgressBar.setVisibility(View.VISIBLE);
        if (mErrorButton != null) {
            mErrorButton.setVisibility(View.GONE);
        }
		mWebView.setWebChromeClient(new WebChromeClient() {

		      public void onProgressChanged(WebView view, int progress) {
		          mProgressBar.setProgress(progress);
		          // At 100 percent the bar is hidden; loadRegisterUrl shows it again on the next
		          // load.
		          if (progress >= 100) {
		              mProgressBar.setVisibility(View.GONE);
		          }
		      }
		   });

		setWebViewSetting();
		
		// Removes any objects under these names before the page's own bridge is added.
		mWebView.removeJavascriptInterface("accessibility");
		mWebView.removeJavascriptInterface("accessibilityTraversal");
		mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
		// Two separate bridge instances with the same methods, so the page can call either
		// "client" or "WiFikey".
		mWebView.addJavascriptInterface(new WkRegisterInterface(), "client");
		mWebView.addJavascriptInterface(new WkRegisterInterface(), "WiFikey");

        if(BuildInfo.getDebuggable()){
        	mWebView.loadUrl(HOST_NAME_TEST + getParams());
        }else {
        	mWebView.loadUrl(HOST_NAME + getParams());
        }
        mWebView.setWebViewClient(new WebViewClientHandler());
	}
	
    /**
     * Applies WebView settings on each load; the mixed-content mode is set only from API 21, where
     * that setting was added.
     */
    @SuppressLint("NewApi")
	private void setWebViewSetting(){
	    WebSettings settings = mWebView.getSettings();
	    
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
	    }

	    settings.setLoadsImagesAutomatically(true);

	    settings.setJavaScriptEnabled(true);
	    settings.setJavaScriptCanOpenWindowsAutomatically(true);
	    // A null user agent makes WebView use its default string.
	    settings.setUserAgentString(null);
	    
	    settings.setDefaultTextEncodingName("UTF-8");
	    // Every load goes to the network instead of the HTTP cache.
	    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	    settings.setPluginState(WebSettings.PluginState.ON);
		
	    settings.setLightTouchEnabled(false);
	    settings.setSaveFormData(false);
	    settings.setSavePassword(false);
	    settings.setNeedInitialFocus(false);
	    
	    settings.setSupportMultipleWindows(true);
	    
        // Stay zoomed out as much as possible
	    settings.setLoadWithOverviewMode(true);
	    
	    settings.setBuiltInZoomControls(true);
	    settings.setSupportZoom(false);

        // Scale to fit.
	    settings.setUseWideViewPort(true);
	    
	    // File access is turned off. The two file-URL switches are passed to ActivityLauncher by
	    // method name, and any exception is ignored so the settings after them are still applied.
	    settings.setAllowFileAccess(false);
	    try
	    {
	      ActivityLauncher.callSettingMethod(settings, "setAllowFileAccessFromFileURLs", Boolean.valueOf(false));
	      ActivityLauncher.callSettingMethod(settings, "setAllowUniversalAccessFromFileURLs", Boolean.valueOf(false));
	    }
	    catch (Exception e)
	    {
	    }

	    
	    settings.setAppCacheEnabled(true);
	    settings.setDatabaseEnabled(true);
	    settings.setDomStorageEnabled(true);
	    settings.setGeolocationEnabled(true);
	  }
	
	class WebViewClientHandler extends WebViewClient { 
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// the bridge hands out device identifiers, so the view stays on the sign-in host
			String host = Uri.parse(BuildInfo.getDebuggable() ? HOST_NAME_TEST : HOST_NAME).getHost();
			return !TextUtils.equals(Uri.parse(url).getHost(), host);
		}

		@Override  
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
            // The cover is removed only while the error group is GONE. After an error,
            // loadErrorView has made the group VISIBLE, so the failed page finishing does not hide
            // the panel.
            if (mErrorButton.getVisibility() == View.GONE) {
                mErrorLayout.setVisibility(View.GONE);
            }
		} 
		
		@Override  
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The panel is shown and a load-error event is logged for each error this callback
            // reports.
            loadErrorView();
            FunDC.onEvent(FunDC.AUTH_LOAD_ERR);
		}  
		
		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // When the hosting Activity is already finishing, the view is left untouched.
            if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
                return;
            }

            // the page load is not continued over an untrusted certificate; the error view offers a reload
            handler.cancel();
            loadErrorView();
		}
		
	}
	
	public class WkRegisterInterface {

        @JavascriptInterface
	    public String getDhid() {
	        // Returns the device id and the install id joined by "|".
	        return AppInstallChecker.getDeviceId(mContext) + "|" + AppInstallChecker.getInstallId(mContext);
	    }

        /**
         * Maps a key from the page to a device or app value; an empty or unknown key returns "".
         * For example, "osver" on API level 30 gives "30", and "appid" returns the app id of the
         * request stored by registerApp.
         */
        @JavascriptInterface
        public String getcltInfo(String key) {

            if (TextUtils.isEmpty(key)) {
                return "";
            }
            if (key.equals("vcode")) {
                return String.valueOf(DeviceInfoProvider.getVersionCode(getContext()));
            } else if (key.equals("vname")) {
                return DeviceInfoProvider.getVersionName(getContext());
            } else if (key.equals("sdkver")) {
                // A fixed SDK version label rather than a value read from the device.
                return "aio_3.0.1";
            } else if (key.equals("chanid")) {
                return WKCommon.getInstance().getChannel();
            } else if (key.equals("appid")) {
                return mReq.mAppId;
            } else if (key.equals("ii")) {
                return DeviceInfoProvider.getIi(getContext());
            } else if (key.equals("mac")) {
                return DeviceInfoProvider.getMac(getContext());
            } else if ("osver".equals(key)) {
                return String.valueOf(Build.VERSION.SDK_INT);
            } else if ("netmode".equals(key)) {
                return DeviceInfoProvider.getNetMode(getContext());
            } else if ("simop".equals(key)) {
                return DeviceInfoProvider.getSimOperator(getContext());
            } else if ("manufacturer".equals(key)) {
                return Build.MANUFACTURER;
            } else if ("osvername".equals(key)) {
                return Build.VERSION.RELEASE;
            } else if ("model".equals(key)) {
                return Build.MODEL;
            } else if ("device".equals(key)) {
                return Build.DEVICE;
            } else if ("brand".equals(key)) {
                return Build.BRAND;
            } else if ("product".equals(key)) {
                return Build.PRODUCT;
            } else if ("androidid".equals(key)) {
                return DeviceInfoProvider.getAndroidId(getContext());
            }
            return "";
        }

        @JavascriptInterface
		public void webAuthorLogin(String res) {
			// Any result longer than 10 characters counts as success and is passed through as is.
			// null, or something short like "{}", logs a failure event and reports the code
			// "1001".
			if (res != null && res.length() > 10) {
                FunDC.onEvent(FunDC.AUTH_SUC);
				callSuccess(res);
			} else {
                FunDC.onEvent(FunDC.AUTH_FAIL);
				callFailed("1001");
			}
		}
	}
	
    /**
     * Destroys the WebView if init created it; before registerApp there is nothing to destroy.
     */
    public void destory(){
    	
    	if(null != mWebView){
    		mWebView.destroy();
    	}
	}
    /**
     * 注册第三方应用
     * @param params
     */
    public void registerApp(WkSDKParams params){
        // The request must be stored before init, because init ends by loading the URL that
        // getParams builds from it.
        mReq = params;
        init(mContext.getApplicationContext());
    }
	
	/**
	 * Can be set at any time; any result that arrives while the callback is null is dropped.
	 */
	public void setAuthorizationCallback(WkAuthCallback requestListener){
		mRegisterCallback = requestListener;
	}
}
