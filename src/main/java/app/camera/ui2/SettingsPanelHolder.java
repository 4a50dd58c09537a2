/*
 * Shows a five-tab settings screen for flight controller, remote, gimbal, battery and general
 * settings, and switches which sub-panel is active when a tab row is tapped. bindView inflates the
 * tab layout, finds the five icons and row layouts, and builds the five sub-panels on the inflated
 * view. initViews then registers this object as the click listener on those rows. bindData hands
 * each sub-panel its controllers and listeners and fills the panels array, which refreshSelection
 * relies on.
 */
package app.camera.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briritor.app.x8s.R;

import app.midaro.mission.ControlCommands;
import app.midaro.mission.FlightFacade;
import app.midaro.mission.DeviceControlFacade;

import app.model2.MapVideoSwitcher;

import app.model3.AutoFcBattery;

import app.settings.SettingItemType;

import app.base2.BaseView;
import app.base2.ChildrenToggleView;
import app.base2.ProgressListener;
import app.base2.MenuListener;
import app.base2.GeneralStatus;
import app.base2.LoadListener;
import app.base2.FcStatus;

public class SettingsPanelHolder extends ChildrenToggleView implements View.OnClickListener {
    private ImageView fcIcon;
    private ImageView rcIcon;
    private ImageView gimbalIcon;
    private ImageView batteryIcon;
    private ImageView generalIcon;

    private RelativeLayout fcLayout;
    private RelativeLayout rcLayout;
    private RelativeLayout gimbalLayout;
    private RelativeLayout batteryLayout;
    private RelativeLayout generalLayout;

    private View itemView;

    /**
     * initPanels creates these during bindView, and they are null until then, so the lifecycle
     * forwarders below check for null.
     */
    private FlightSettingsPanel fcPanel;
    private RcSettingsPage rcPanel;
    private GimbalItem gimbalPanel;
    private BatterySettingsHolder batteryPanel;
    private GeneralSettingsHolder generalPanel;

    // Same order as the icons: fc, rc, gimbal, battery, general
    private BaseView[] panels = new BaseView[5];
    /**
     * Starts at FC_ITEM, but icons and panels only reflect it once refreshSelection runs, from
     * setCurrentItem or a click.
     */
    private SettingItemType currentItem = SettingItemType.FC_ITEM;

    /**
     * Maps currentItem to one position in the fixed order fc, rc, gimbal, battery, general and
     * passes that single true flag to both helpers. For example, GIMBAL_ITEM gives index 2, so
     * gimbalIcon is selected, gimbalPanel.onReset runs and the other four panels get onPause. An
     * enum value not listed here changes nothing.
     */
    private void refreshSelection() {
        switch (currentItem) {
            case FC_ITEM:
                setIconSelected(true, false, false, false, false);
                setPanelsActive(true, false, false, false, false);
                break;
            case RC_ITEM:
                setIconSelected(false, true, false, false, false);
                setPanelsActive(false, true, false, false, false);
                break;
            case GIMBAL_ITEM:
                setIconSelected(false, false, true, false, false);
                setPanelsActive(false, false, true, false, false);
                break;
            case BATTERY_ITEM:
                setIconSelected(false, false, false, true, false);
                setPanelsActive(false, false, false, true, false);
                break;
            case GENERAL_ITEM:
                setIconSelected(false, false, false, false, true);
                setPanelsActive(false, false, false, false, true);
                break;
        }
    }

    public SettingsPanelHolder(View item) {
        super(item);
    }

    /**
     * Uses the row layouts found in bindView, so bindView must have run first or these calls hit
     * null fields.
     */
    @Override
    public void initViews() {
        fcLayout.setOnClickListener(this);
        rcLayout.setOnClickListener(this);
        gimbalLayout.setOnClickListener(this);
        batteryLayout.setOnClickListener(this);
        generalLayout.setOnClickListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the flight controller panel is paused here; the other panels are paused through
        // setPanelsActive when another tab is selected.
        if (fcPanel != null) fcPanel.onPause();
    }

    /**
     * Forwards the focus change to each created panel, skipping any that are still null.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (fcPanel != null) fcPanel.onWindowFocusChanged(hasFocus);
        if (rcPanel != null) rcPanel.onWindowFocusChanged(hasFocus);
        if (batteryPanel != null) batteryPanel.onWindowFocusChanged(hasFocus);
        if (gimbalPanel != null) gimbalPanel.onWindowFocusChanged(hasFocus);
        if (generalPanel != null)  generalPanel.onWindowFocusChanged(hasFocus);
    }

    /**
     * All five panels are built on the same inflated view, so they share one layout tree.
     */
    public void initPanels(View ite) {
        fcPanel = new FlightSettingsPanel(ite);
        rcPanel = new RcSettingsPage(ite);
        gimbalPanel = new GimbalItem(ite);
        batteryPanel = new BatterySettingsHolder(ite);
        generalPanel = new GeneralSettingsHolder(ite);
    }

    public void setBatteryInfo(AutoFcBattery battery) {
        if (batteryPanel != null) {
            batteryPanel.updateBatteryInfo(battery);
        }
    }

    public void setRcMode(boolean on) {
        if (rcPanel != null) {
            rcPanel.onRockerStateChanged(on);
        }
    }

    /**
     * Has no null check, unlike setRcMode, so it must be called after initPanels.
     */
    public void setRcRange(int min, int max) {
        rcPanel.setFiveKeyLabel(min,max);
    }

    /**
     * Needs at least five flags in tab order, one per icon. Fewer flags throw
     * ArrayIndexOutOfBoundsException, and extra flags are ignored.
     */
    public void setIconSelected(boolean... sel) {
        fcIcon.setSelected(sel[0]);
        rcIcon.setSelected(sel[1]);
        gimbalIcon.setSelected(sel[2]);
        batteryIcon.setSelected(sel[3]);
        generalIcon.setSelected(sel[4]);
    }

    /**
     * The one controlCommands object goes to all five panels, while deviceControl goes only to the
     * gimbal and general panels.
     */
    public void bindData(MapVideoSwitcher mapVideoSwitcher, FlightFacade flightFacade,
                         ControlCommands controlCommands, DeviceControlFacade deviceControl
            , MenuListener rightPanelView, ProgressListener menuView, GeneralStatus ac
            , LoadListener listener, FcStatus buttonManager) {
        fcPanel.setFlightController(controlCommands);
        rcPanel.setRcController(controlCommands);

        gimbalPanel.setGimbalData(controlCommands);
        gimbalPanel.setManager(deviceControl);

        batteryPanel.setPresenter(controlCommands);

        generalPanel.setCalibrator(controlCommands);
        generalPanel.setController(deviceControl);

        fcPanel.setReturnController(flightFacade);
        fcPanel.setLocationSource(mapVideoSwitcher);

        fcPanel.setCalibrationActions(rightPanelView);
        fcPanel.setParentCallback(buttonManager);

        rcPanel.setListener(menuView);
        generalPanel.setMainListener(ac);
        gimbalPanel.setListener(listener);
        // Slots must follow the icon order used by setIconSelected, because setPanelsActive
        // matches each flag to a panel by index.
        panels[0] = fcPanel;
        panels[1] = rcPanel;
        panels[2] = gimbalPanel;
        panels[3] = batteryPanel;
        panels[4] = generalPanel;
    }

    /**
     * A true flag calls onReset on that panel and a false flag calls onPause. The loop covers all
     * five slots, so it needs at least five flags, and bindData must have filled every slot.
     */
    public void setPanelsActive(boolean... sels) {
        for (int i = 0; i < panels.length; ++i) {
            if (sels[i]) {
                panels[i].onReset();
            } else {
                panels[i].onPause();
            }
        }
    }

    public void setCurrentItem(SettingItemType curItem) {
        this.currentItem = curItem;
        refreshSelection();
    }

    @Override
    public void onClick(View v) {
        // Taps on any other view id leave currentItem and the selection unchanged.
        int id = v.getId();
        if (id == R.id.rl_fc) {
            currentItem = SettingItemType.FC_ITEM;
            refreshSelection();
        } else if (id == R.id.rl_rc) {
            currentItem = SettingItemType.RC_ITEM;
            refreshSelection();
        } else if (id == R.id.rl_gimbal) {
            currentItem = SettingItemType.GIMBAL_ITEM;
            refreshSelection();
        } else if (id == R.id.rl_battery) {
            currentItem = SettingItemType.BATTERY_ITEM;
            refreshSelection();
        } else if (id == R.id.rl_general) {
            currentItem = SettingItemType.GENERAL_ITEM;
            refreshSelection();
        }
    }

    @Override
    public void bindView(View item) {
        // With attachToRoot set to true, inflate returns the passed item itself, so the lookups
        // below search that parent. item must be a ViewGroup, or the cast throws
        // ClassCastException.
        itemView = LayoutInflater.from(item.getContext())
                .inflate(R.layout.x8_main_fc_setting_items,
                        (ViewGroup) item, true);
        fcIcon = itemView.findViewById(R.id.img_fc);
        rcIcon = itemView.findViewById(R.id.img_rc);
        gimbalIcon = itemView.findViewById(R.id.img_gimbal);
        batteryIcon = itemView.findViewById(R.id.img_battery);
        generalIcon = itemView.findViewById(R.id.img_general);

        fcLayout = itemView.findViewById(R.id.rl_fc);
        rcLayout = itemView.findViewById(R.id.rl_rc);
        gimbalLayout = itemView.findViewById(R.id.rl_gimbal);
        batteryLayout = itemView.findViewById(R.id.rl_battery);
        generalLayout = itemView.findViewById(R.id.rl_general);
        // Runs after the icon and row lookups, and gives every panel the same inflated view.
        initPanels(itemView);
    }
}
