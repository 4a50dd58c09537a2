/*
 * Keeps one boolean flag per tip and three gravitation integers in the SPStoreManager store. Each
 * getter and setter pair shares one key string. Every private helper binds the store on first use,
 * so the public methods work even if init was never called. Boolean reads default to true, so a
 * tip that was never saved shows, and integer reads default to 0.
 */
package settings;

import com.briritor.kernel.store.shared.SPStoreManager;

/**
 * The AI flight tips the user can turn off ("don't remind me" on each confirm view) and the last
 * gravitation settings, kept in the app's settings file. Each tip shows until it is turned off;
 * a setter's value is whether the tip still shows.
 */
public class SettingsManager {

    /**
     * Single shared instance; all screens read and write the same flags through it.
     */
    private static final SettingsManager INSTANCE = new SettingsManager();

    /**
     * Null until init or the first helper call; each helper checks it before touching the store.
     */
    private SPStoreManager store;

    public static SettingsManager getInstance() {
        return INSTANCE;
    }

    /** Binds the settings file; the getters and setters bind it on first use otherwise. */
    public void init() {
        // Calling init again only replaces the reference with whatever getInstance returns.
        store = SPStoreManager.getInstance();
    }

    private boolean get(String key) {
        if (store == null) {
            init();
        }
        // A key never saved reads as true, e.g. on a fresh install isSarEnabled() returns true
        // until setSarNoRemind(false) has been stored.
        return store.getBoolean(key, true);
    }

    private void set(String key, boolean value) {
        if (store == null) {
            init();
        }
        store.saveBoolean(key, value);
    }

    private int getInt(String key) {
        if (store == null) {
            init();
        }
        // A key never saved reads as 0, so the gravitation height, level and rotate index start at
        // 0.
        return store.getInt(key, 0);
    }

    private void setInt(String key, int value) {
        if (store == null) {
            init();
        }
        store.saveInt(key, value);
    }

    /**
     * A getter and its setter must use the same key string; renaming one makes earlier saved
     * choices unreadable, and they fall back to the default true.
     */
    public boolean isSurroundEnabled() { return get("ai_tip_surround"); }
    public void setSurroundNoRemind(boolean show) { set("ai_tip_surround", show); }

    public boolean isSarEnabled() { return get("ai_tip_sar"); }
    public void setSarNoRemind(boolean show) { set("ai_tip_sar", show); }

    public boolean isScrewEnabled() { return get("ai_tip_screw"); }
    public void setScrewNoRemind(boolean show) { set("ai_tip_screw", show); }

    public boolean isAerialEnabled() { return get("ai_tip_aerial"); }
    public void setAerialPhotoTipEnabled(boolean show) { set("ai_tip_aerial", show); }

    public boolean isFixedWingEnabled() { return get("ai_tip_fixed_wing"); }
    public void setFixedWingTipEnabled(boolean show) { set("ai_tip_fixed_wing", show); }

    public boolean isPointEnabled() { return get("ai_tip_point"); }
    public void setConfirmTipEnabled(boolean show) { set("ai_tip_point", show); }

    public boolean isTripodEnabled() { return get("ai_tip_tripod"); }
    public void setTripodTipEnabled(boolean show) { set("ai_tip_tripod", show); }

    public void setShowGravitationTip(boolean show) { set("ai_tip_gravitation", show); }

    public boolean isAutoPhotoHorizontalTipEnabled() { return get("ai_tip_auto_photo_h"); }
    public void setAutoPhotoHorizontalTipEnabled(boolean show) { set("ai_tip_auto_photo_h", show); }

    public boolean isAutoPhotoVerticalTipEnabled() { return get("ai_tip_auto_photo_v"); }
    public void setAutoPhotoVerticalTipEnabled(boolean show) { set("ai_tip_auto_photo_v", show); }

    public boolean isShowCurveTip() { return get("ai_tip_curve"); }
    public void setShowCurveTip(boolean show) { set("ai_tip_curve", show); }

    public boolean isShowFlyPointTip() { return get("ai_tip_fly_point"); }
    public void setShowFlyPointTip(boolean show) { set("ai_tip_fly_point", show); }

    public boolean isShowFollowLockupTip() { return get("ai_tip_follow_lockup"); }
    public void setShowFollowLockupTip(boolean show) { set("ai_tip_follow_lockup", show); }

    public boolean isShowFollowNormalTip() { return get("ai_tip_follow_normal"); }
    public void setShowFollowNormalTip(boolean show) { set("ai_tip_follow_normal", show); }

    public boolean isShowFollowParallelTip() { return get("ai_tip_follow_parallel"); }
    public void setShowFollowParallelTip(boolean show) { set("ai_tip_follow_parallel", show); }

    public boolean isShowHeadingLockTip() { return get("ai_tip_heading_lock"); }
    public void setShowHeadingLockTip(boolean show) { set("ai_tip_heading_lock", show); }

    public boolean isShowHistoryTip() { return get("ai_tip_history"); }
    public void setShowHistoryTip(boolean show) { set("ai_tip_history", show); }

    public boolean isShowStraightLineTip() { return get("ai_tip_straight_line"); }
    public void setShowStraightLineTip(boolean show) { set("ai_tip_straight_line", show); }

    /**
     * Values are saved as given with no range check, so the caller's progress or index scale sets
     * the valid range.
     */
    public int getGravitationHeightProgress() { return getInt("gravitation_height"); }
    public void setGravitationHeightProgress(int progress) { setInt("gravitation_height", progress); }

    public int getGravitationLevelProgress() { return getInt("gravitation_level"); }
    public void setGravitationLevelProgress(int progress) { setInt("gravitation_level", progress); }

    public int getGravitationRotateIndex() { return getInt("gravitation_rotate"); }
    public void setGravitationRotateIndex(int index) { setInt("gravitation_rotate", index); }
}
