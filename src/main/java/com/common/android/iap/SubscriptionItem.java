package com.common.android.iap;

import lombok.Data;

/**
 * One subscription prefix's status: the owned id ("" when none) and "1" / "0" for valid.
 */
@Data
public class SubscriptionItem {
    private String id;
    private String isValid;
    private String preFix;
}
