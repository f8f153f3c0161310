/*
 * Drives WeChat Pay for coin purchases. An instance built with initiateWX true creates the WeChat
 * API handle and registers the app. getPreorder asks the shop server for a prepaid order, stores
 * the raw response as the current transaction, and sends a PayReq built from it to WeChat. wechat
 * sends a PayReq built from a PayBean instead. verifyWechatPaymentTransaction sends the stored
 * transaction to the server for checking. The API handle and the transaction are static, so they
 * are shared by every instance and outlive the one that set them.
 */
package com.dallario.show.muse.shop;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dallario.show.muse.R;
import com.dallario.show.muse.bean.PayBean;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.network.NetworkManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatPaymentHelper {

	private final String TAG = WechatPaymentHelper.class.getSimpleName();

	/**
	 * These keys name the fields read from the server's prepay response to fill a PayReq.
	 */
	private final String APP_ID = "appid";
	private final String PARTNER_ID = "partnerid";
	private final String PREPAY_ID = "prepayid";
	private final String NONCESTR = "noncestr";
	private final String TIME = "timestamp";
	private final String PACKAGE = "package";
	private final String SIGN = "sign";
	/**
	 * The order number; it is sent to WeChat as extData and later sent back to the server for
	 * verification.
	 */
	public static final String KEY_WECHAT_OUT_TRADE_NO = "out_trade_no";

	private Context mContext;
	/**
	 * Static, so an instance built with initiateWX false reuses the handle from an earlier
	 * instance. It stays null until some instance is built with initiateWX true.
	 */
	private static IWXAPI api;
	/**
	 * Latest prepay response. Cleared at the start of each preorder and read during verification.
	 */
	private static JSONObject transaction;

	public WechatPaymentHelper(Context context) {
		this(context, true);
	}

	/**
	 * Pass false to skip creating and registering the API handle, for example when this instance
	 * is only used to verify a payment.
	 */
	public WechatPaymentHelper(Context context, boolean initiateWX) {
		mContext = context;

		if (initiateWX) {
			api = WXAPIFactory.createWXAPI(mContext,
					"YOUR_WECHAT_APP_ID");
			regToWX();
		}
	}

	/**
	 * Method to regist our app to Wechat.
	 */
	private void regToWX() {
		boolean isRegisterSuccess = api
				.registerApp("YOUR_WECHAT_APP_ID");

		// A failed registration shows a toast but still leaves api set.
		if (isRegisterSuccess) {
			Log.d(TAG, "iwxapi.registerApp(ApiConstant.WECHAT_APP_ID##");
		} else {
			Toast.makeText(mContext,
					mContext.getString(R.string.WECHAT_IS_NOT_AVAILABLE),
					Toast.LENGTH_LONG).show();
			Log.d(TAG, "iwxapi.registerApp(ApiConstant.WECHAT_APP_ID elseELSE##");
		}
	}

	/**
	 * Flow: clear the old transaction, build the query, request the prepay order, then hand the
	 * response to WeChat.
	 */
	public void getPreorder(CoinProduct coinProduct) {
		Toast.makeText(mContext, "Get orders...", Toast.LENGTH_SHORT).show();
		// Clearing first means that, if this request fails, verification will not pick up an order
		// from an earlier attempt.
		initiateTransaction();
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("plat", "android");
		params.put("user_id",
				Integer.toString(AppManager.getInstance(mContext).getCurrentUserId()));
		// The amount is sent in the smallest currency unit; the price is cast to int, then
		// multiplied by 100, so 6 is sent as "600".
		params.put("wechat_total_amount",
				Integer.toString((int) coinProduct.getPrice() * 100));
		params.put("wechat_coin",
				Integer.toString(coinProduct.getCoinValue()));
		params.put("wechat_body", coinProduct.getProductKey());

		String url = mContext
				.getString(R.string.API_WECHAT_PAYMENT_PREORDER);
		if (params != null) {
			// The parameters go into the URL query because the request is a GET.
			url += "?" + NetworkManager.getInstance(mContext).encodeParams(params);
		}
		Log.v(TAG, "WechatPaymentHelper## : " + url);

		JsonObjectRequest jr = new JsonObjectRequest(Request.Method.GET, url,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The response is stored before its fields are parsed, so it is kept even
						// when a field below is missing.
						setTransaction(response);

						PayReq req;
						try {
							req = new PayReq();
							req.appId = response.getString(APP_ID);
							req.partnerId = response.getString(PARTNER_ID);
							req.prepayId = response.getString(PREPAY_ID);
							req.nonceStr = response.getString(NONCESTR);
							req.timeStamp = response.getString(TIME);
							req.packageValue = response.getString(PACKAGE);
							req.sign = response.getString(SIGN);
							// getString throws when any of these keys is absent. The catch below
							// then logs the error and no payment request is sent.
							req.extData = response.getString(KEY_WECHAT_OUT_TRADE_NO);

							Toast.makeText(mContext, "正常调起支付",
									Toast.LENGTH_SHORT).show();
							// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
							api.sendReq(req);

						} catch (JSONException e) {
							Log.e(TAG, e.toString());
						}
					}
				}, new Response.ErrorListener() {

					// Errors are dropped here, so after a network failure the transaction stays
					// null.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			// Asks Volley to dispatch this request ahead of queued requests with lower priority.
			@Override
			public Request.Priority getPriority() {
				return Request.Priority.IMMEDIATE;
			}

			@Override
			public HashMap<String, String> getParams() {
				return params;
			}
		};

		// Builds and queues the request through NetworkManager. The response listener above runs
		// once the server replies.
		NetworkManager.getInstance(mContext).startRequest(jr);
	}

	/**
	 * Hands the order that the shop API prepared to WeChat for payment.
	 */
	public void wechat(PayBean payBean) {
		// Fills the same PayReq fields from a PayBean and takes the order number as extData. It
		// does not touch the stored transaction.
		PayReq req = new PayReq();
		req.appId = payBean.getAppid();
		req.partnerId = payBean.getPartnerid();
		req.prepayId = payBean.getPrepayid();
		req.nonceStr = payBean.getNoncestr();
		// The bean's timestamp is turned into a string because PayReq carries it as text.
		req.timeStamp = String.valueOf(payBean.getTimestamp());
		req.packageValue = payBean.getPackageX();
		req.sign = payBean.getSign();
		req.extData = payBean.getOrder().getOrderNo();
		// Needs api to have been set by an instance built with initiateWX true.
		api.sendReq(req);
	}

	/**
	 * Asks the server to verify the stored transaction.
	 */
	public void verifyWechatPaymentTransaction() {
		try {
			// Needs a stored transaction, which only a successful getPreorder response provides;
			// after initiateTransaction it is null.
			Log.e(TAG, transaction.toString());
			
			// Sends the server the signature, the order number and the full stored response so it
			// can check the payment.
			AppManager.getInstance(mContext).verifyIapTransactionByWeChat(
					transaction.getString(SIGN), transaction.getString(KEY_WECHAT_OUT_TRADE_NO),
					transaction.toString());
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	public static JSONObject getTransaction() {
		return transaction;
	}

	public static void setTransaction(JSONObject transaction) {
		WechatPaymentHelper.transaction = transaction;
	}

	public static void initiateTransaction() {
		WechatPaymentHelper.transaction = null;
	}

}
