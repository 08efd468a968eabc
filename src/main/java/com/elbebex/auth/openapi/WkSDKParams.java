/*
 * A request object whose public fields are filled in by the login, payment and H5 views, with the
 * type string passed on to WkSDKReq. The app name and icon default to "", so getParams leaves them
 * out unless they are set.
 */
package com.elbebex.auth.openapi;

import com.elbebex.auth.stub.WkSDKReq;

public class WkSDKParams extends WkSDKReq{

    //公共参数
	public String mAppName = "";	//第三方应用名称
	public String mAppIcon = ""; // 第三方应用图标
	
    public String mScope;

    public String mThirdLoginType;

    // 支付
    public String mMerchantNo;
    public String mOpenId;
    public String mMerchantOrderNo;
    public String mOrderAmount;
    public String mGoodsName;
    public String mNotifyUrl;
    public String mSign;
    public String mExt;

    public WkSDKParams(String type) {
        super(type);
    }
}
