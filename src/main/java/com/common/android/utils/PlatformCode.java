/*
 * Maps integer store codes to a store's package name, full name and short name. getStoreCode
 * always answers GOOGLEPLAY, so the Context overloads resolve to that store's entries.
 */
package com.common.android.utils;

import android.content.Context;

public class PlatformCode {

	/**
	 * The codes form one consecutive run from 32, each one more than the last: XIAOMI = 32 + 7 =
	 * 39, and TAPTAP = 39 + 7 = 46.
	 */
	public static final int GOOGLEPLAY = 32;
	public static final int AMAZON = GOOGLEPLAY + 1;
	public static final int SAMSUNG = GOOGLEPLAY + 2;
	public static final int HUAWEI = GOOGLEPLAY + 3;
	public static final int QIHOO = GOOGLEPLAY + 4;
	public static final int TENCENT = GOOGLEPLAY + 5;
	public static final int BAIDU = GOOGLEPLAY + 6;
	public static final int XIAOMI = GOOGLEPLAY + 7;  /** 小米 **/
	public static final int WANDOUJIA = XIAOMI + 1;
	public static final int TAOBAO = XIAOMI + 2;
	public static final int GOAPK = XIAOMI + 3;
	public static final int HIAPK = XIAOMI + 4;
	public static final int VIVO = XIAOMI + 5;
	public static final int OPPO = XIAOMI + 6;
	public static final int TAPTAP = XIAOMI + 7;
	
	/**
	 * Resolves through getStoreCode, so it currently yields "com.android.vending".
	 */
	public static final String getAppStorePkgName(Context context) {
		return getAppStorePkgNameByCode(getStoreCode(context));
	}

	/**
	 * Gives null for unknown codes and for the AMAZON and SAMSUNG codes. The OPPO entry holds two
	 * package names joined by '|', which a caller has to split.
	 */
	public static final String getAppStorePkgNameByCode(int nPlatCode) {
		String pkgname = null;
		switch (nPlatCode) {
		case GOOGLEPLAY:
			pkgname = "com.android.vending";
			break;
		case AMAZON:
			pkgname = null;
			break;
		case SAMSUNG:
			pkgname = null;
			break;
		case HUAWEI:
			pkgname = "com.huawei.appmarket";
			break;
		case QIHOO:
			pkgname = "com.qihoo.appstore";
			break;
		case TENCENT:
			pkgname = "com.tencent.android.qqdownloader";
			break;
		case BAIDU:
			pkgname = "com.baidu.appsearch";
			break;
		case XIAOMI:
			pkgname = "com.xiaomi.market";
			break;
		case WANDOUJIA:
			pkgname = "com.wandoujia.phoenix2";
			break;
		case TAOBAO:
			pkgname = "com.taobao.appcenter";
			break;
		case GOAPK:
			pkgname = "cn.goapk.market";
			break;
		case HIAPK:
			pkgname = "com.hiapk.marketpho";
			break;
		case VIVO:
			pkgname = "com.bbk.appstore";
			break;
		case OPPO:
			pkgname = "com.oppo.market|com.heytap.market";
			break;
		case TAPTAP:
			pkgname = "com.taptap";
			break;
		}
		return pkgname;
	}

	public static final String getAppStoreName(Context context) {
		return getAppStoreNameByCode(getStoreCode(context));
	}

	/**
	 * TAPTAP has no case here, so it gives null along with unknown codes.
	 */
	public static final String getAppStoreNameByCode(int platid) {
		String platname = null;
		switch (platid) {
		case GOOGLEPLAY:
			platname = "gp";
			break;
		case AMAZON:
			platname = "amazon";
			break;
		case SAMSUNG:
			platname = "samsung";
			break;
		case HUAWEI:
			platname = "huawei";
			break;
		case QIHOO:
			platname = "qihoo";
			break;
		case TENCENT:
			platname = "tencent";
			break;
		case BAIDU:
			platname = "baidu";
			break;
		case XIAOMI:
			platname = "xiaomi";
			break;
		case WANDOUJIA:
			platname = "wandoujia";
			break;
		case TAOBAO:
			platname = "taobao";
			break;
		case GOAPK:
			platname = "goapk";
			break;
		case HIAPK:
			platname = "hiapk";
			break;
		case VIVO:
			platname = "vivo";
			break;
		case OPPO:
			platname = "oppo";
			break;
		}
		return platname;
	}

	/**
	 * The only lookup with a default: unknown codes fall back to "gp", so it never returns null.
	 */
	public static final String getAppStoreShortNameByCode(int platid) {
		String platname = null;
		switch (platid) {
		case GOOGLEPLAY:
			platname = "gp";
			break;
		case AMAZON:
			platname = "amz";
			break;
		case SAMSUNG:
			platname = "ss";
			break;
		case HUAWEI:
			platname = "hw";
			break;
		case QIHOO:
			platname = "qh";
			break;
		case TENCENT:
			platname = "tt";
			break;
		case BAIDU:
			platname = "bd";
			break;
		case XIAOMI:
			platname = "mi";
			break;
		case WANDOUJIA:
			platname = "wdj";
			break;
		case TAOBAO:
			platname = "tb";
			break;
		case GOAPK:
			platname = "go";
			break;
		case HIAPK:
			platname = "hi";
			break;
		case VIVO:
			platname = "vv";
			break;
		case OPPO:
			platname = "op";
			break;
		case TAPTAP:
			platname = "tap";
			break;
		default:
			platname = "gp";
			break;
		}
		return platname;
	}
	
	/**
	 * Ignores its context and always returns GOOGLEPLAY (32).
	 */
	public static int getStoreCode(Context context) {
		return GOOGLEPLAY;
	}
}
