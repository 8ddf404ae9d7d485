package b;

/**
 * The callback type AdsManager's (empty) rewarded-queue request takes.
 */
public interface RewardCallback {
}
