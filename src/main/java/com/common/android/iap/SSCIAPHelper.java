/*
 * Connects a game engine to Play Billing through BillingClientLifecycle. Engine-facing entry
 * points start purchases, subscription purchases and upgrades, restore queries and product-info
 * queries. Results come back through LiveData observers registered on the main activity. Private
 * dispatchers then route each result by AppPlateform: to the Cocos2d-x native methods, to the
 * Unity listener (which turns it into JSON sent to a named game object), or to an
 * AndroidIAPListener. The expected call order is construction, then initIAP, then the setup
 * callback (which sets setupPrepared), then configSkus (which sets bBillingAvailable). Purchases
 * and queries made before both flags are set fail with code 11.
 */
package com.common.android.iap;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.common.android.InternalInterfaceManager;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.base.application.BaseApplication;
import com.common.android.iap.billing.BillingClientLifecycle;
import com.common.android.iap.billing.beans.ObserveData;
import com.common.android.iap_googleplay.PurchaseDatabase;
import com.common.android.iap_gp_v5.IabHelper;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;
import com.common.android.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is also its own UnityIAPListener: the constructor registers this instance, so the
 * Unity callbacks below turn dispatched results into sendMessage calls.
 */
public class SSCIAPHelper implements UnityIAPListener {

	private static final String TAG = "SSCIAPHelper";

	/**
	 * Holds the most recently constructed helper; getInstance returns it and destory clears it to
	 * null.
	 */
	private static SSCIAPHelper instance = null;

	/**
	 * The billing code paths below run only when this static value is 32; nothing in this class
	 * assigns it.
	 */
	public static int platformCode;

	public static final String SKU_TYPE_MANAGE = "Managed";
	public static final String SKU_TYPE_UNMANAGE = "Unmanaged";

	public static final String FLOW_TYPE_SUBS = "subs";
	public static final String FLOW_TYPE_INAPP = "inapp";

	public IabHelper mHelper;

	/**
	 * Created only by initIAP when platformCode is 32; later methods dereference it after
	 * isBillingAvailable has passed.
	 */
	public BillingClientLifecycle mGpBillingHelper;
	private OnCustomIabSetupFinishedListener customSetupListener;
	private AndroidIAPListener androidIapListener;
	private UnityMessageListener unityMessageListener;
	private UnityIAPListener unityIAPListener;
	private boolean mIsDebugMode = false;
	private boolean bBillingAvailable = false;
	private boolean bAlphaTesting = false;
	private boolean bRestoreOrQuerry = true;
	private String gameObjName;
	/**
	 * initIAP resets this to false; while it is false, setup results are not forwarded to
	 * NativeSetupFinished and destory skips nativeFinalize.
	 */
	private boolean mBNativeInited;

	private OnIabPurchaseFinishedListener purchaseListener;
	private OnConsumeFinishedListener consumeListener;
	private QueryInventoryFinishedListener queryListener;
	/**
	 * Failure callbacks carry only an error code, so nativePurchaseFailed reports this SKU; each
	 * new purchase overwrites it, so a late failure from an earlier purchase is reported under the
	 * newest SKU.
	 */
	private String lastPurchaseKey;

	// 记录externel call时检查之前JSON是有变化
	private String lastIapJsonForInit = null;

	private boolean purchaseNative;
	/**
	 * Set by onQuery_Native and reset by the first nativeQuerySuccess or nativeQueryFailed that
	 * runs, so each engine query gets at most one dispatched result; onQuery called directly with
	 * this false dispatches nothing.
	 */
	private boolean queryNative;
	private boolean consumeNative;

	/**
	 * initIAP registers this listener with the billing helper; it records setup success before
	 * forwarding, so the custom listener can already call configSkus from its callback.
	 */
	private OnCustomIabSetupFinishedListener internalSetupListener = new OnCustomIabSetupFinishedListener() {

		@Override
		public void onIabSetupFinished(IabResult result) {
			setupPrepared = result.isSuccess();

			if(customSetupListener!=null)
			{
				customSetupListener.onIabSetupFinished(result);
			}
			if (mBNativeInited) {
				NativeSetupFinished(result.isSuccess());
			}
		}
	};
	/**
	 * Maps each SKU to the flow type of its latest purchase attempt; a repeated SKU replaces the
	 * earlier value.
	 */
	private Map<String, String> cacheSkus = new HashMap<>();

	/**
	 * Written only by internalSetupListener; both configSkus and isBillingAvailable require it to
	 * be true.
	 */
	private boolean setupPrepared = false;

	/**
	 * Compares the parsed objects rather than the text, so the same keys and values in a different
	 * order or with different whitespace count as equal. Both strings must hold a JSON object at
	 * the top level for the casts to succeed.
	 */
	private boolean isJsonEqual(String json1, String json2) {
		JsonParser parser = new JsonParser();
		JsonObject objA = (JsonObject) parser.parse(json1);
		JsonObject objB = (JsonObject) parser.parse(json2);

		return objA.equals(objB);
	}

	/**
	 * The context argument is not used; the constructor only publishes the singleton and registers
	 * itself for Unity callbacks.
	 */
	public SSCIAPHelper(Context context) {
		instance = this;

		setUnityIAPListener(this);
	}

	public void initNativeEnv() {
		nativeInit();
	}

	public String getGameObjName() {
		return gameObjName;
	}

	public UnityMessageListener getUnityMessageListener() {
		return unityMessageListener;
	}

	public void setGameObjName(String gameObjName) {
		this.gameObjName = gameObjName;
	}

	public void setUnityMessageListener(UnityMessageListener unityMessageListener) {
		this.unityMessageListener = unityMessageListener;
	}

	public AndroidIAPListener getAndroidIapListener() {
		return androidIapListener;
	}

	public void setAndroidIapListener(AndroidIAPListener listener) {
		this.androidIapListener = listener;
	}

	public void setUnityIAPListener(UnityIAPListener listener) {
		this.unityIAPListener = listener;
	}

	/**
	 * Sends a payload such as {"product_ids":["a","b"]}; a null or empty list sends nothing, and a
	 * missing message listener suppresses every Unity callback in this group.
	 */
	@Override
	public void OnQuerySuccess(List<String> skus) {
		if (unityMessageListener == null)
			return;

		if (skus != null && !skus.isEmpty()) {
			String msg = "";

			try {
				JSONObject jsonObj = new JSONObject();
				JSONArray skuArray = new JSONArray(skus);
				jsonObj.put("product_ids", skuArray);
				msg = jsonObj.toString();
				unityMessageListener.sendMessage(getGameObjName(), "OnQuerySuccess", msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Payload example: sku "coins.100" becomes {"product_id":"coins.100"}.
	 */
	@Override
	public void OnPurchaseSuccess(String sku) {
		if (unityMessageListener == null)
			return;
		String jsonSuc = "";
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("product_id", sku);
			jsonSuc = jsonObj.toString();
			unityMessageListener.sendMessage(getGameObjName(), "OnPurchaseSuccess", jsonSuc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The error code travels as response_index next to the SKU, for example
	 * {"product_id":"coins.100","response_index":11}.
	 */
	@Override
	public void OnPurchaseFailed(String sku, int responseIndex) {
		if (unityMessageListener == null)
			return;
		String jsonFail = "";
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("product_id", sku);
			jsonObj.put("response_index", responseIndex);
			jsonFail = jsonObj.toString();
			Log.d("SSCIAPHelper", jsonFail);
			unityMessageListener.sendMessage(getGameObjName(), "OnPurchaseFailed", jsonFail);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reaches Unity under the method name "OnRestoreQuerySuccess", which is spelled differently
	 * from this Java method.
	 */
	@Override
	public void OnRestoreQuerrySuccess(List<String> skus) {
		if (unityMessageListener == null)
			return;

		if (skus != null && !skus.isEmpty()) {
			String msg = "";

			try {
				JSONObject jsonObj = new JSONObject();
				JSONArray skuArray = new JSONArray(skus);
				jsonObj.put("product_ids", skuArray);
				msg = jsonObj.toString();
				unityMessageListener.sendMessage(getGameObjName(), "OnRestoreQuerySuccess", msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void OnRestoreSuccess(String sku) {
		if (unityMessageListener == null)
			return;
		String jsonSucc = "";
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("product_id", sku);
			jsonSucc = jsonObj.toString();
			unityMessageListener.sendMessage(getGameObjName(), "OnRestoreSuccess", jsonSucc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The failure message is placed under the key product_id, so the Unity side reads the text
	 * from that key.
	 */
	@Override
	public void OnRestoreFailed(String message) {
		if (unityMessageListener == null)
			return;
		String jsonFail = "";
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("product_id", message);
			jsonFail = jsonObj.toString();
			unityMessageListener.sendMessage(getGameObjName(), "OnRestoreFailed", jsonFail);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Begin and end are sent as OnProductRequestBegin and OnProductRequestEnd with an empty
	 * payload.
	 */
	@Override
	public void OnPurchaseBegin() {
		if (unityMessageListener == null)
			return;

		unityMessageListener.sendMessage(getGameObjName(), "OnProductRequestBegin", "");
	}

	@Override
	public void OnPurchaseEnd() {
		if (unityMessageListener == null)
			return;
		unityMessageListener.sendMessage(getGameObjName(), "OnProductRequestEnd", "");
	}

	/**
	 * The message argument is ignored and Unity receives an empty payload.
	 */
	@Override
	public void OnNoRestore(String message) {
		if (unityMessageListener == null)
			return;
		unityMessageListener.sendMessage(getGameObjName(), "OnNoRestore", "");
	}

	// Native
	private native void nativeInit();

	private native void nativeFinalize();

	/**
	 * The native callbacks below are implemented by the engine's native library and are called
	 * only when AppPlateform reports Cocos2d-x.
	 */
	public native void querySuccess(String[] inventories);

	public native void queryFailed(int errorCode);

	public native void purchaseSuccess(String sku);

	public native void purchaseFailed(String sku, int errorCode);

	public native void consumeSuccess(String sku);

	public native void consumeFailed(int errorCode, String sku);

	public native void NativeSetupFinished(boolean bSuccess);

	/**
	 * Releases the native side only if it was initialised, destroys the billing lifecycle
	 * singleton, and clears getInstance.
	 */
	public void destory() {
		if (mBNativeInited) {
			nativeFinalize();
		}
		BillingClientLifecycle.destroy();

		instance = null;
	}

	public static SSCIAPHelper getInstance() {
		return instance;
	}

	/**
	 * Billing counts as usable only after setup succeeded and configSkus has configured products.
	 */
	private boolean isBillingAvailable(){
		return setupPrepared && bBillingAvailable;
	}

	/**
	 * Product ids must be configured after setup and before any purchase or query. The first
	 * non-empty JSON is stored. Later calls compare against that first string, not the latest one,
	 * and return early when the two are structurally equal. bBillingAvailable becomes true only on
	 * the platformCode 32 path.
	 */
	public void configSkus(String skusJson) {
		if (!setupPrepared) {

			TLog.e(TAG, "SSCIAPHelper:IAP SDK is NOT prepared!");
			return;
		}

		if (!TextUtils.isEmpty(skusJson)) {
			if (TextUtils.isEmpty(lastIapJsonForInit)) {
				lastIapJsonForInit = skusJson;
			} else {
				if (isJsonEqual(lastIapJsonForInit, skusJson)) {
					TLog.w(TAG, "SSCIAPHelper:skusJson与上次的值相同，不需要再配置了");
					return;
				}
			}

			if (platformCode == 32) {
				mGpBillingHelper.configProductIds(skusJson);
				bBillingAvailable = true;
			}
		}
	}

	/**
	 * 具体的支付入口
	 */
	public void onPurchase(String sku,String flowType,OnIabPurchaseFinishedListener listener) {
		purchaseOrSubscription(sku, flowType, null);
	}


	/**
	 * 引擎内部直接调用的函数
	 */
	public void onPurchase_Native(String sku, String flowType) {
		onPurchase(sku, flowType, null);
	}

	/**
	 * Subscriptions go through subscribe, which first checks for an active subscription with the
	 * same prefix before choosing between a plain purchase and an upgrade.
	 */
	public void onSbuscription_Native(String subsId, String flowType) {
		subscribe(subsId, flowType);
	}

	/**
	 * Sets queryNative before querying, so the result or failure is dispatched to the engine.
	 */
	public void onQuery_Native(boolean isLocal) {
		queryNative = true;
		onQuery(isLocal, null);
	}

	/**
	 * With isLocal false, purchases are fetched through the restore query. With isLocal true, the
	 * local purchase database is read first, and the server is queried only when it holds no
	 * purchases. Every path reports through nativeQuerySuccess or nativeQueryFailed.
	 */
	public void onQuery(boolean isLocal,QueryInventoryFinishedListener listener) {
		queryListener = listener;

		// Code 11 is reported both to the optional listener and to the engine dispatcher.
		if(!isBillingAvailable())
		{
			if(listener!=null)
			{
				listener.onQueryInventoryFinished(11,null);
			}
			nativeQueryFailed(11);
			return;
		}

		if (!isLocal) {
			// The callback collects the first product id of each purchase in the PURCHASED state;
			// pending purchases are skipped.
			mGpBillingHelper.queryPurchasesAsyncForRestore((responseCode, purchases) -> {
				if(purchases==null||purchases.isEmpty())
				{
					TLog.e(TAG,"mGpBillingHelper.restore:>onQueryInventoryFinished-->nativePurchaseFailed1");
					nativeQueryFailed(responseCode);
					return;

				}
				TLog.e(TAG,"mGpBillingHelper.restore:>onQueryInventoryFinished != null");
				List<String> skuLists = new ArrayList<>();
				for (int i = 0; i < purchases.size(); i++) {
					Purchase purchase = purchases.get(i);
					if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
						skuLists.add(purchase.getProducts().get(0));
					}
				}

				// When every returned purchase is non-PURCHASED, no success or failure is
				// dispatched.
				if (!skuLists.isEmpty()) {
					String[] products = new String[skuLists.size()];
					for (int i = 0; i <skuLists.size(); i++) {
						products[i] = skuLists.get(i);
					}
					nativeQuerySuccess(products);
				}
			});

		} else {
			// 走Android本地
			if (platformCode == 32) {
				// Without an application context, or when platformCode is not 32, the local path
				// produces no result at all.
				if (CustomActivityManager.getInstance().getApplicationContext() != null) {
					mGpBillingHelper.queryPurchasedItemFromLocalDB(new PurchaseDatabase.SQLiteQueryListener() {
						@Override
						public void onQueryFailed() {
						}

						@Override
						public void onQuerySuccess(Cursor cursor) {
							TLog.d(TAG, "queryPurchasedItemFromLocalDB Success");
							Inventory inventory = new Inventory();

							if (null != cursor) {
								while (cursor.moveToNext()) {
									// Each row holds the Gson-serialised Purchase in column "json"
									// and the ProductDetails in "details"; empty cells are
									// skipped.
									String json = cursor.getString(cursor.getColumnIndex("json"));
									String details = cursor.getString(cursor.getColumnIndex("details"));
									Gson gson = new Gson();

									if (!TextUtils.isEmpty(json)) {
										Purchase purInfo = gson.fromJson(json, Purchase.class);
										if (purInfo != null) {
											inventory.addPurchase(purInfo);
										}
									}

									if (!TextUtils.isEmpty(details)) {
										ProductDetails skuDetails = gson.fromJson(details, ProductDetails.class);
										if (skuDetails != null) {
											inventory.addProductDetails(skuDetails);
										}
									}
								}
								cursor.close();
							}

							// The observer on queriedPurchases is registered before
							// queryFromServer issues the in-app request, so the server answer is
							// dispatched through it.
							if (inventory.getAllPurchases().isEmpty()) {
								TLog.d(TAG, "queryPurchasedItemFromLocalDB: NO purchase records");
								addObserverForQueriedPurchases();
								queryFromServer("inapp");
							} else {
								TLog.d(TAG, "queryPurchasedItemFromLocalDB: got purchase records, notify unity");
								nativeQuerySuccess(convertInventory(inventory.getAllPurchases()));
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Maps each purchase to its first product id, in list order; a null list yields null, which
	 * nativeQuerySuccess reports as no restore.
	 */
	private String[] convertInventory(List<Purchase> list) {
		String[] inventoryStr = null;
		if (list != null) {
			inventoryStr = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				inventoryStr[i] = list.get(i).getProducts().get(0);
			}
		}

		return inventoryStr;
	}

	/**
	 * LiveData observers must be added on the main thread, hence runOnUiThread. Earlier observers
	 * for the activity are removed first so each emission is handled once. The main activity must
	 * be a LifecycleOwner for the casts.
	 */
	private void addObserverForQueriedPurchases() {
		if (platformCode == 32) {
			BaseApplication.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Activity activity = CustomActivityManager.getInstance().getMainActivity();
					if (activity != null) {
						if (mGpBillingHelper.queriedPurchases.hasObservers()) {
							mGpBillingHelper.queriedPurchases.removeObservers((LifecycleOwner) activity);
						}

						mGpBillingHelper.queriedPurchases.observe((LifecycleOwner) activity, new Observer<ObserveData>() {
							@Override
							public void onChanged(ObserveData observedata) {
								TLog.e(TAG, "mGpBillingHelper.purchases:onChanged");
								// A null emission is reported as code 11, and an unsuccessful one
								// with its own response code.
								if (observedata != null) {
									if (observedata.isSuccess()) {
										List<Purchase> purchases = observedata.getPurchaseList();
										if (purchases == null || purchases.isEmpty()) {
											TLog.e(TAG, "mGpBillingHelper.queriedPurchases:onChanged-->nativePurchaseFailed1");
											nativeQueryFailed(observedata.getResponseCode());
											return;
										}
										TLog.e(TAG, "mGpBillingHelper.queriedPurchases:onChanged-->purchases != null");
										List<String> skuLists = new ArrayList<>();
										for (int i = 0; i < purchases.size(); i++) {
											Purchase purchase = purchases.get(i);
											if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
												skuLists.add(purchase.getProducts().get(0));
											}
										}
										if (!skuLists.isEmpty()) {
											String[] products = new String[skuLists.size()];
											for (int i = 0; i < skuLists.size(); i++) {
												products[i] = skuLists.get(i);
											}
											nativeQuerySuccess(products);
										}
									} else {
										TLog.e(TAG, "mGpBillingHelper.queriedPurchases:onChanged-->nativePurchaseFailed2");
										nativeQueryFailed(observedata.getResponseCode());
									}
								} else {
									TLog.e(TAG, "mGpBillingHelper.queriedPurchases:onChanged-->nativePurchaseFailed3");
									nativeQueryFailed(11);
								}
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Nothing is reported if there is no application context. With no network, code 11 is reported
	 * at once. Otherwise the result arrives asynchronously through the LiveData observer the
	 * caller registered beforehand.
	 */
	private void queryFromServer(String productType) {

		Context ctx = CustomActivityManager.getInstance().getApplicationContext();
		if (ctx == null) {
			return;
		}

		if (!Utils.checkNetwork(ctx)) {
			nativeQueryFailed(11);
			TLog.e(TAG,"没有网络，return！！");
			return;
		}

		mGpBillingHelper.queryPurchasesAsync(productType);
	}

	public void onConsumePurchaseAll(){
		mGpBillingHelper.queryPurchasesAsyncForConsume();
	}

	/**
	 * Reports begin, records the SKU and flow type, and checks billing and network; either failure
	 * reports code 11. On the UI thread it then registers a purchasesTT observer for this SKU,
	 * builds the flow parameters, and launches the billing flow. The result is dispatched later
	 * from the observer.
	 */
	public void purchaseOrSubscription(final String sku, final String flowType, final String oldSku) {
		nativePurchaseBegin();
		lastPurchaseKey = sku;
		cacheSkus.put(sku, flowType);

		if(!isBillingAvailable())
		{
			nativePurchaseFailed(11);
			return;
		}

		Context ctx = CustomActivityManager.getInstance().getApplicationContext();
		if (ctx != null) {
			if (!Utils.checkNetwork(ctx)) {
				nativePurchaseFailed(11);
				return;
			}

			if (platformCode == 32) {

				BaseApplication.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Activity activity = CustomActivityManager.getInstance().getMainActivity();
						if (activity != null) {
							if (mGpBillingHelper.purchasesTT.hasObservers()) {
								mGpBillingHelper.purchasesTT.removeObservers((LifecycleOwner) activity);
							}

							mGpBillingHelper.purchasesTT.observe((LifecycleOwner) activity, new Observer<ObserveData>() {
								@Override
								public void onChanged(ObserveData observedata) {
									TLog.e(TAG, "mGpBillingHelper.purchases:onChanged");
									// Any emission ends the launched flow, so the flag set just
									// before launchBillingFlow is cleared whatever the outcome.
									InternalInterfaceManager.getInstance().setLaunchBillingFlow(false);
									if (observedata != null) {
										if (observedata.isSuccess()) {
											if (observedata.getPurchaseList() != null && !observedata.getPurchaseList().isEmpty()) {
												TLog.e(TAG, "mGpBillingHelper.purchases:onChanged-->purchases != null");
												List<Purchase> purchases = observedata.getPurchaseList();
												for (Purchase purchase : purchases) {
													// Success is reported only for a PURCHASED purchase
													// whose first product equals this SKU; a list
													// holding only other SKUs or pending states
													// dispatches nothing.
													if (purchase.getProducts().get(0).equals(sku)) {
														TLog.e(TAG, "mGpBillingHelper.purchases:onChanged-->PurchaseState=", purchase.getPurchaseState());
														if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
															nativePurchaseSuccess(sku);
															break;
														}
													}
												}
											} else {
												TLog.e(TAG, "mGpBillingHelper.purchases:onChanged-->nativePurchaseFailed1");
												nativePurchaseFailed(observedata.getResponseCode());
											}
										} else {
											TLog.e(TAG, "mGpBillingHelper.purchases:onChanged-->nativePurchaseFailed2");
											nativePurchaseFailed(observedata.getResponseCode());
										}
									} else {
										TLog.e(TAG, "mGpBillingHelper.purchases:onChanged-->nativePurchaseFailed3");
										nativePurchaseFailed(11);
									}
								}
							});

							// Product details come from the helper's cache filled after
							// configSkus; an unknown SKU fails with code 11 after the observer is
							// already registered.
							ProductDetails productDetails = mGpBillingHelper.getProductDetails(sku);
							if (productDetails == null) {
								Log.e("Billing", "Could not find ProductDetails to make purchase.");
								nativePurchaseFailed(11);
								return;
							}
							// The offer token is chosen by leastPricedOfferToken from the
							// product's subscription offers and attached to the single product
							// entry.
							String offerToken = mGpBillingHelper.leastPricedOfferToken(productDetails.getSubscriptionOfferDetails());
							BillingFlowParams.Builder billingFlowBuilder = BillingFlowParams.newBuilder();
							List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
									Arrays.asList(
											BillingFlowParams.ProductDetailsParams.newBuilder()
													.setProductDetails(productDetails)
													.setOfferToken(offerToken)
													.build()
									);
							// subscriptionUpdateParams: 表示提供需要升级或者降级的订阅
							if (productDetails.getProductType().equals("subs")) {
								// For a subscription with an existing purchase from
								// getOldPurchase, that purchase's token is set as the old token,
								// so the flow replaces it rather than adding a second
								// subscription.
								Purchase oldPurchase = mGpBillingHelper.getOldPurchase(sku);
								if(oldPurchase != null){
									String oldToken = oldPurchase.getPurchaseToken();
									BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
											.setOldPurchaseToken(oldToken)
											.setReplaceProrationMode(5)
											.build();
									billingFlowBuilder.setSubscriptionUpdateParams(subscriptionUpdateParams);
								}
							}

							BillingFlowParams billingFlowParams = billingFlowBuilder
									.setProductDetailsParamsList(productDetailsParamsList)
									.build();

							// Set immediately before launching; the purchasesTT observer clears it
							// when the result arrives.
							InternalInterfaceManager.getInstance().setLaunchBillingFlow(true);
							AnalyticsCenter.getInstace().sendEvent2Firebase("launchBillingFlow",new Bundle());
							mGpBillingHelper.launchBillingFlow(activity, billingFlowParams);
						}
					}
				});
			}
		}
	}

	/**
	 * Exactly one engine target is notified, chosen by AppPlateform. nativePurchaseEnd follows
	 * every success and every failure, so Unity always sees the end event after the result.
	 */
	private void nativePurchaseSuccess(String sku) {
		TLog.d(TAG, "nativePurchaseSuccess called, sku = ", sku);

		if (AppPlateform.isCocos2dx()) {
			purchaseSuccess(sku);
		} else if (AppPlateform.isUnity3D()) {
			if (getUnityMessageListener() != null && unityIAPListener!=null) {
				unityIAPListener.OnPurchaseSuccess(sku);
			}
		} else if (AppPlateform.isAndroid()) {
			if (getAndroidIapListener() != null) {
				getAndroidIapListener().OnPurchaseSuccess(sku);
			}
		}

		nativePurchaseEnd();
	}

	/**
	 * Reports the failure under lastPurchaseKey, since the error code does not identify the
	 * product.
	 */
	private void nativePurchaseFailed(int error) {
		TLog.d(TAG, "nativePurchaseFailed called");

		if (AppPlateform.isCocos2dx()) {
			TLog.d(TAG, "purchase failed,product_id = ", lastPurchaseKey, ",response_index = ", error);
			purchaseFailed(lastPurchaseKey, error);
		} else if (AppPlateform.isUnity3D()) {
			if (getUnityMessageListener() != null && unityIAPListener!=null) {
				unityIAPListener.OnPurchaseFailed(lastPurchaseKey,error);
			}
		} else if (AppPlateform.isAndroid()) {
			if (getAndroidIapListener() != null) {
				getAndroidIapListener().OnPurchaseFailed(lastPurchaseKey,error);
			}
		}

		nativePurchaseEnd();
	}

	/**
	 * Only the Unity branch does anything; the Cocos2d-x and Android branches send no begin event.
	 */
	private void nativePurchaseBegin() {
		TLog.d(TAG, "nativePurchaseBegin called");

		if (AppPlateform.isCocos2dx()) {

		} else if (AppPlateform.isUnity3D()) {
			if (getUnityMessageListener() != null && unityIAPListener!=null) {
				unityIAPListener.OnPurchaseBegin();
			}
		} else if (AppPlateform.isAndroid()) {
			if (getAndroidIapListener() != null) {

			}
		}
	}

	private void nativePurchaseEnd() {
		TLog.d(TAG, "nativePurchaseEnd called");

		if (AppPlateform.isCocos2dx()) {

		} else if (AppPlateform.isUnity3D()) {
			if (getUnityMessageListener() != null && unityIAPListener!=null) {
				unityIAPListener.OnPurchaseEnd();
			}
		} else if (AppPlateform.isAndroid()) {
			if (getAndroidIapListener() != null) {

			}
		}
	}

	/**
	 * A null array means no purchases and triggers OnNoRestore. A non-empty array triggers
	 * OnRestoreQuerrySuccess. An empty array dispatches nothing but still resets queryNative.
	 */
	private void nativeQuerySuccess(String[] skus)
	{
		TLog.d(TAG, "nativeQuerySuccess called");
		if(queryNative)
		{
			if (AppPlateform.isCocos2dx()) {
				querySuccess(skus);
			} else if (AppPlateform.isUnity3D()) {
				if (getUnityMessageListener() != null && unityIAPListener!=null) {
					if(skus!=null)
					{
						List<String> skuLists= Arrays.asList(skus);
						if(!skuLists.isEmpty())
						{
							unityIAPListener.OnRestoreQuerrySuccess(skuLists);
						}
					}
					else
					{
						unityIAPListener.OnNoRestore(null);
					}
				}
			} else if (AppPlateform.isAndroid()) {
				if (getAndroidIapListener() != null) {
					if(skus!=null)
					{
						List<String> skuLists= Arrays.asList(skus);
						if(!skuLists.isEmpty())
						{
							getAndroidIapListener().OnRestoreQuerrySuccess(skuLists);
						}
					}
					else
					{
						getAndroidIapListener().OnNoRestore(null);
					}
				}
			}

			queryNative=false;
		}
	}

	/**
	 * Non-Cocos targets receive the text from ResponseCode.getMessage instead of the numeric code.
	 */
	private void nativeQueryFailed(int error)
	{
		TLog.d(TAG, "nativeQueryFailed called");
		if(queryNative)
		{
			if (AppPlateform.isCocos2dx()) {
				queryFailed(error);
			} else if (AppPlateform.isUnity3D()) {
				if (getUnityMessageListener() != null && unityIAPListener!=null) {
					unityIAPListener.OnRestoreFailed(ResponseCode.getMessage(error));
				}
			} else if (AppPlateform.isAndroid()) {
				if (getAndroidIapListener() != null) {
					getAndroidIapListener().OnRestoreFailed(ResponseCode.getMessage(error));
				}
			}

			queryNative=false;
		}
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void setDebugMode(boolean isDebug) {
		mIsDebugMode = isDebug;
	}

	public boolean getDebugMode() {
		return mIsDebugMode;
	}

	/**
	 * Obtains the billing lifecycle singleton from the application and attaches
	 * internalSetupListener; setupPrepared later comes from that listener.
	 */
	public void initIAP() {
		if (platformCode == 32) {
			mGpBillingHelper = BillingClientLifecycle.getInstance(CustomActivityManager.getInstance().getApplication());
			if(mGpBillingHelper != null)
			{
				mGpBillingHelper.setOnIabSetupFinishedListener(internalSetupListener);
			}
			mBNativeInited = false;
		}
	}

	public void setSetupBillingListener(OnCustomIabSetupFinishedListener listener) {
		this.customSetupListener = listener;
	}

	public void onStartSetupBilling() {

	}

	@Deprecated
	public void setAlphaTesting(boolean bAlphaTesting) {
		this.bAlphaTesting = bAlphaTesting;
	}

	public boolean isAlphaTesting() {
		return this.bAlphaTesting;
	}

	/**
	 * Forwards the key to the billing helper; if initIAP has not created it, the key is only
	 * logged as missing and dropped.
	 */
	public void setPublicKey(String publicKey) {
		if (mGpBillingHelper != null) {
			mGpBillingHelper.setPublicKey(publicKey);
		} else {
			Log.e(getClass().toString(), "mHelper is null!");
		}
	}

	/**
	 * Both ids must share everything before their last dot. For example, "game.sub.monthly" and
	 * "game.sub.yearly" both give "game.sub" and proceed, while "game.vip.yearly" is rejected. The
	 * new id is then bought as SKU_TYPE_MANAGE.
	 */
	public void upgradeOrDowngradeSubscription(String oldSubsId, String newSubsId) {
		if (TextUtils.isEmpty(oldSubsId) || TextUtils.isEmpty(newSubsId)) {
			return;
		}

		if (!oldSubsId.substring(0, oldSubsId.lastIndexOf(".")).equals(newSubsId.substring(0, newSubsId.lastIndexOf(".")))) {
			Log.e(TAG, "upgrade or downgrade the subscription should be among the same type ! ");
			return;
		}

		purchaseOrSubscription(newSubsId, SKU_TYPE_MANAGE, oldSubsId);
	}

	// Subscription
	private String getSubscribeSkuPrefix(String sku) {
		String skuPrefix = "";
		if (!TextUtils.isEmpty(sku)) {
			List<String> skuIdLabels = Arrays.asList("weekly", "monthly", "half-yearly", "yearly");

			for (String skuIdLabel : skuIdLabels) {
				if (sku.toLowerCase().contains(skuIdLabel)) {
					String[] segs = sku.split("\\.");
					for (String seg : segs) {
						if (seg.equals(skuIdLabel)) {
							int pos = skuPrefix.lastIndexOf(".");
							skuPrefix = skuPrefix.substring(0, pos);
							return skuPrefix;
						} else {
							skuPrefix += seg;
							skuPrefix += ".";
						}
					}
					return skuPrefix;
				}
			}
		}

		return skuPrefix;
	}

	/**
	 * Queries current subscriptions for the derived prefix without notifying the engine. If a
	 * valid subscription under that prefix exists, it is upgraded or downgraded to this SKU;
	 * otherwise the SKU is bought directly; on an unknown error, code 11 is reported as a purchase
	 * failure.
	 */
	private void subscribe(String sku, String flowType) {
		final String[] skuPrefix = {getSubscribeSkuPrefix(sku)};
		querySubcriptionInfoWithCallback(new SubsQueryListener() {
											 @Override
											 public void onQuerySuccess(String queriedSkuPrefix, String validSubId, boolean isValid) {
												 if (isValid && sku.contains(queriedSkuPrefix)) {
													 TLog.d(TAG, "Subscription upgrade or downgrade ");
													 upgradeOrDowngradeSubscription(validSubId, sku);
												 } else {
													 TLog.d(TAG, "Subscription directly ");
													 purchaseOrSubscription(sku, flowType, null);
												 }
											 }

											 @Override
											 public void onUnkownException() {
												 TLog.d(TAG, "Query Subcription Info with unknown issue: may be no gp account login! ");
												 nativePurchaseFailed(11);
											 }
										 },
				false, skuPrefix);
	}

	/**
	 * Engine-facing query: no listener is passed and isNotifyEngineNeeded is true, so the status
	 * goes to Unity or Android callbacks.
	 */
	public void querySubscriptionInfo(String... skusPreFix) {
		querySubcriptionInfoWithCallback(null, true, skusPreFix);
	}

	/**
	 * When billing is unavailable, a caller-supplied listener gets onUnkownException; otherwise
	 * the engine is told every prefix is invalid. On the usable path, the subscriptions observer
	 * is registered before the subs request so that it receives the answer.
	 */
	private void querySubcriptionInfoWithCallback(SubsQueryListener listener, boolean isNotifyEngineNeeded, String... skusPreFix) {

		if (!isBillingAvailable()) {
			if(listener!=null)
			{
				listener.onUnkownException();
			}
			else
			{
				TLog.d(TAG, "querySubcriptionInfo failed, notify engine with invalid subscription status");
				notifySubscriptionQueryFailed(skusPreFix);
			}


			return;
		}

		if (skusPreFix == null) {
			return;
		}

		if (platformCode == 32) {
			addObserverForQueriedSubscriptions(listener, isNotifyEngineNeeded, skusPreFix);
			queryFromServer(FLOW_TYPE_SUBS);
		}
	}

	/**
	 * Unity receives one flat object for a single prefix, for example
	 * {"is_valid":"0","id_prefix":"game.sub","id":""}, or an object with a "subs" array for
	 * several. Android gets onSubscriptionInvalid once per prefix, and Cocos2d-x gets nothing.
	 */
	private void notifySubscriptionQueryFailed(String... skusPreFix) {
		List<String> skusPreFixList = Arrays.asList(skusPreFix);

		if (AppPlateform.isUnity3D()) {
			JSONObject json = new JSONObject();

			if(skusPreFixList.size()==1)
			{
				try {
					json.put("is_valid", "0");
					json.put("id_prefix", skusPreFixList.get(0));
					json.put("id", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else{
				try {
					JSONArray arrays = new JSONArray();

					for(String skuPre:skusPreFixList)
					{
						JSONObject item = new JSONObject();
						item.put("is_valid", "0");
						item.put("id_prefix", skuPre);
						json.put("id", "");
						arrays.put(item);
					}
					json.putOpt("subs", arrays);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (getUnityMessageListener() != null) {
				getUnityMessageListener().sendMessage(getGameObjName(), "OnSubscriptionStatus", json.toString());
			}
		} else if (AppPlateform.isAndroid()) {
			if (getAndroidIapListener() != null) {
				for(String skuPre:skusPreFixList) {
					getAndroidIapListener().onSubscriptionInvalid(skuPre);
				}
			}
		}
	}

	/**
	 * Same UI-thread registration pattern as addObserverForQueriedPurchases. Successful emissions
	 * go to dealWithQueriedSubscriptionData; failed or null ones mark every prefix invalid.
	 */
	private void addObserverForQueriedSubscriptions(SubsQueryListener listener, boolean isNotifyEngineNeeded, String... skuPrefix) {
		if (platformCode == 32) {
			BaseApplication.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Activity activity = CustomActivityManager.getInstance().getMainActivity();
					if (activity != null) {
						if (mGpBillingHelper.queriedSubscriptions.hasObservers()) {
							mGpBillingHelper.queriedSubscriptions.removeObservers((LifecycleOwner) activity);
						}

						mGpBillingHelper.queriedSubscriptions.observe((LifecycleOwner) activity, new Observer<ObserveData>() {
							@Override
							public void onChanged(ObserveData observedata) {
								TLog.e(TAG, "mGpBillingHelper.purchases:onChanged");
								if (observedata != null) {
									if (observedata.isSuccess()) {
										dealWithQueriedSubscriptionData(observedata.getPurchaseList(), listener, isNotifyEngineNeeded, skuPrefix);
									} else {
										TLog.e(TAG, "mGpBillingHelper.queriedSubscriptions:onChanged-->nativePurchaseFailed2");
										notifySubscriptionQueryFailed(skuPrefix);
									}
								} else {
									TLog.e(TAG, "mGpBillingHelper.queriedSubscriptions:onChanged-->nativePurchaseFailed3");
									notifySubscriptionQueryFailed(skuPrefix);
								}
							}
						});
					}
				}
			});
		}
	}

	/**
	 * More than one prefix ends the method with no callback. A purchase counts if its details are
	 * unknown or of type subs and its first product starts with the prefix; a later match
	 * overwrites an earlier one. With the single prefix allowed, itemDB always ends with exactly
	 * one entry (found or an invalid placeholder), so the flat JSON branch is taken. Example:
	 * prefix "game.sub" and purchase "game.sub.monthly" give
	 * {"is_valid":"1","id":"game.sub.monthly","id_prefix":"game.sub"}.
	 */
	private void dealWithQueriedSubscriptionData(List<Purchase> purchases, SubsQueryListener listener, boolean isNotifyEngineNeeded, String... skuPrefix) {
		Log.d(TAG, "Query inventory was successful.");
		List<String> skusPreFixList = null;
		Map<String, SubscriptionItem> itemDB = new HashMap<>();

		Set<String> inventorySku = null;

		do {
			skusPreFixList = Arrays.asList(skuPrefix);

			if (skusPreFixList.size() > 1) {
				Log.e(TAG, "暂不支持多个不同sku前缀的支持");
				return;
			}

			if (!purchases.isEmpty()) {
				for (Purchase purchase : purchases) {
					ProductDetails skDetails=mGpBillingHelper.getProductDetails(purchase.getProducts().get(0));

					if(skDetails == null || skDetails.getProductType().equals(FLOW_TYPE_SUBS))
					{
						for (String s : skusPreFixList) {
							if (purchase.getProducts().get(0).startsWith(s)) {
								SubscriptionItem subscriptionItem = new SubscriptionItem();
								subscriptionItem.setId(purchase.getProducts().get(0));
								subscriptionItem.setIsValid("1");
								subscriptionItem.setPreFix(s);
								itemDB.put(s, subscriptionItem);
							}
						}
					}
				}
			}

			// Placeholders are added only when no prefix matched, so the listener and engine
			// always receive a definite invalid status instead of nothing.
			if (itemDB.isEmpty()) {
				for (String s : skusPreFixList) {
					if (!itemDB.containsKey(s)) {
						SubscriptionItem subscriptionItem = new SubscriptionItem();
						subscriptionItem.setId("");
						subscriptionItem.setIsValid("0");
						subscriptionItem.setPreFix(s);
						itemDB.put(s, subscriptionItem);
					}
				}
			}

			inventorySku = itemDB.keySet();

		} while (false);

		JSONObject resultSubscription = new JSONObject();
		if (itemDB.size() == 1 && inventorySku != null) {
			SubscriptionItem subscription = itemDB.get(inventorySku.iterator().next());

			if (subscription != null) {
				try {
					resultSubscription.put("is_valid", subscription.getIsValid());
					resultSubscription.put("id", subscription.getId());
					resultSubscription.put("id_prefix", subscription.getPreFix());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (listener != null) {
					listener.onQuerySuccess(subscription.getPreFix(), subscription.getId(), "1".equals(subscription.getIsValid()));
				}
			}
		}
		else {
			try {

				JSONArray arrays = new JSONArray();
				for (String s : inventorySku) {
					SubscriptionItem subscription = itemDB.get(s);
					if (subscription != null) {
						JSONObject item = new JSONObject();
						item.put("is_valid", subscription.getIsValid());
						item.put("id_prefix", subscription.getPreFix());
						resultSubscription.put("id", subscription.getId());
						arrays.put(item);

						if (listener != null) {
							listener.onQuerySuccess(subscription.getPreFix(), subscription.getId(), "1".equals(subscription.getIsValid()));
						}
					}
				}
				resultSubscription.putOpt("subs", arrays);

			} catch(JSONException e){
				e.printStackTrace();
			}
		}

		Log.d(TAG, "json = " + resultSubscription.toString());

		// subscribe passes false, so its internal status check reaches only its listener and never
		// the engine.
		if (isNotifyEngineNeeded) {
			TLog.d(TAG, "querySubcriptionInfo success, notify engine with valid subscription status");
			if (AppPlateform.isUnity3D()) {
				if (getUnityMessageListener() != null) {
					getUnityMessageListener().sendMessage(getGameObjName(), "OnSubscriptionStatus", resultSubscription.toString());
				}
			} else if (AppPlateform.isAndroid()) {
				if (getAndroidIapListener() != null) {
					for (String s : skusPreFixList) {
						if (itemDB.containsKey(s) && "1".equals(itemDB.get(s).getIsValid())) {
							getAndroidIapListener().onSubscriptionValid(s);
						}
						else {
							getAndroidIapListener().onSubscriptionInvalid(s);
						}
					}
				}
			}
		}
	}

	/**
	 * Builds a JSON array from the cached ProductDetails of each requested SKU, skipping SKUs
	 * without details, and sends it to Unity only. If no SKU is found, the payload is the empty
	 * string, the same as the failure notification.
	 */
	public void queryProductsInfo(String... skus) {
		if (!isBillingAvailable()) {
			notifyProductInfosQueryFailed();
			return;
		}

		if (skus == null) {
			return;
		}

		if (platformCode == 32) {
			List<String> skuLists = Arrays.asList(skus);
			JSONArray jsonArray = new JSONArray();
			for(String sku:skuLists)
			{
				ProductDetails skDetail = mGpBillingHelper.getProductDetails(sku);
				if(skDetail!= null) {
					JSONObject jsonDetail = new JSONObject();
					try {
						if (skDetail.getProductType().equals(FLOW_TYPE_INAPP)) {
							ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = skDetail.getOneTimePurchaseOfferDetails();
							if(oneTimePurchaseOfferDetails != null) {
								jsonDetail.put("localizedPrice", oneTimePurchaseOfferDetails.getFormattedPrice());
								jsonDetail.put("localeId", oneTimePurchaseOfferDetails.getPriceCurrencyCode());
							}
						} else {
							// For subscriptions, only the first offer is read. Its pricing phases
							// are scanned, and the last phase with a non-zero price whose
							// formatted text lacks "Free" wins. Example: phases [0 micros "Free",
							// 4990000 micros "$4.99"] report "$4.99" instead of the trial.
							List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = skDetail.getSubscriptionOfferDetails();
							if(subscriptionOfferDetailsList != null && !subscriptionOfferDetailsList.isEmpty()) {
								TLog.d(TAG, "subscriptionOfferDetailsList: size = ", subscriptionOfferDetailsList.size());
								ProductDetails.PricingPhases pricingPhases = subscriptionOfferDetailsList.get(0).getPricingPhases();

								TLog.d(TAG, "pricingPhases.getPricingPhaseList(): size = ", pricingPhases.getPricingPhaseList().size());
								for (int i = 0; i < pricingPhases.getPricingPhaseList().size(); i++) {
									ProductDetails.PricingPhase pricingPhase = pricingPhases.getPricingPhaseList().get(i);
									if (pricingPhase != null) {
										if (pricingPhase.getPriceAmountMicros() != 0 && !pricingPhase.getFormattedPrice().contains("Free")) {
											jsonDetail.put("localizedPrice", pricingPhase.getFormattedPrice());
											jsonDetail.put("localeId", pricingPhase.getPriceCurrencyCode());
										}
									}
								}
							}
						}
						jsonDetail.put("localizedTitle", skDetail.getTitle());
						jsonDetail.put("localizedDescription", skDetail.getDescription());
						jsonDetail.put("productId", skDetail.getProductId());
						jsonDetail.put("productType", skDetail.getProductType());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsonArray.put(jsonDetail);
				}
			}

			String msg = "";
			if(jsonArray.length()>0)
			{
				msg = jsonArray.toString();
				TLog.d(TAG, "products json:", msg);
			}

			if (AppPlateform.isUnity3D()) {
				if (getUnityMessageListener() != null) {
					getUnityMessageListener().sendMessage(getGameObjName(), "OnProductsInfos", msg);
				}
			}
		}
	}

	/**
	 * Only Unity is notified, with an empty OnProductsInfos payload; the other platforms just log.
	 */
	private void notifyProductInfosQueryFailed() {
		if (AppPlateform.isCocos2dx()) {
			Log.d(TAG, "query products info failed, cocos2dx does not implement!");
		} else if (AppPlateform.isUnity3D()) {
			if (getUnityMessageListener() != null) {
				getUnityMessageListener().sendMessage(getGameObjName(), "OnProductsInfos", "");
			}
		} else if (AppPlateform.isAndroid()) {
			Log.d(TAG, "query products info failed, android native does not implement!");
		}
	}

	/**
	 * Opens the Play subscriptions page for this product and the app's package through an
	 * ACTION_VIEW intent. Without a main activity or with an empty id, nothing happens.
	 */
	public void openGooglePlayStoreToCancelSubscription(String productID) {
		Activity activity = CustomActivityManager.getInstance().getMainActivity();
		if (activity == null || TextUtils.isEmpty(productID)) {
			return;
		}

		try {
			String googlePlayStoreUrl = String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s", productID, activity.getPackageName());
			Intent launchInGooglePlayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayStoreUrl));
			// The ignore flag is set only after startActivity succeeds; if no app handles the
			// intent, the exception is printed and the flag stays unchanged.
			activity.startActivity(launchInGooglePlayIntent);
			// 从Google Play返回时忽略下一次resume
			CustomActivityManager.getInstance().setWillIgnoreResumeFlag(true);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			return;
		}
	}
}
