package com.common.android.iap_gp_v5;

/**
 * The older billing helper, of which only the type of SSCIAPHelper's unused field mHelper is left;
 * BillingClientLifecycle does its work.
 */
public class IabHelper {
}
