/*
 * Drives a six-entry settings sidebar in which each clickable row picks one of six sub-panels.
 * bindView inflates the item layout, finds the rows and icons, and calls createPanels to build the
 * six panels on that view. bindPanelData then wires each panel to the shared controllers and
 * callbacks, and fills the panels array in the index order fc, rc, gimbal, channel, battery,
 * general. Clicks and selectItem store the chosen ItemCategory in selectedItem and call
 * updateSelection. updateSelection passes one-hot flag lists in that same order to
 * setIconsSelected and setPanelsActive, while visibility changes and closing are forwarded to
 * sub-panels that exist.
 */
package app.control.panels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.midaro.flymode.ItemCategory;
import app.midaro.mission.ControlCommands;
import app.midaro.mission.DeviceControlFacade;
import app.midaro.mission.FigureQualityManager;
import app.midaro.mission.FlightFacade;
import app.midaro.panel.MapVideoController;
import app.flow.ActionCallback;
import app.flow.BaseControlView;
import app.flow.GroupedControlView;
import app.flow.PanelListener;
import app.flow.QuadCallback;
import app.flow.SeekCallback;
import app.flow.SettingsNavigator;
import app.model3.AutoFcBattery;

import com.briritor.app.x8s21.R;

public class ItemSelectorPanel extends GroupedControlView implements View.OnClickListener {

    private RelativeLayout fcItem;
    private RelativeLayout rcItem;
    private RelativeLayout gimbalItem;
    private RelativeLayout batteryItem;
    private View channelItem;
    private RelativeLayout generalItem;

    private ImageView fcIcon;
    private ImageView rcIcon;
    private ImageView gimbalIcon;
    private ImageView batteryIcon;
    private View channelIcon;
    private ImageView generalIcon;

    /**
     * Indexed 0 to 5 as fc, rc, gimbal, channel, battery, general; entries stay null until
     * bindPanelData runs, so setPanelsActive called before that throws a NullPointerException.
     */
    private BaseControlView[] panels = new BaseControlView[6];
    private View itemsView;

    /**
     * Starts at FC_ITEM, but no icon or panel reflects it until selectItem, a click or
     * updateSelection runs.
     */
    private ItemCategory selectedItem = ItemCategory.FC_ITEM;

    private FlightControlSettingsPage fcPanel;
    private RcSettingsHolder rcPanel;
    private ChannelSettingPage channelPanel;
    private GimbalSettingItem gimbalPanel;
    private BatteryPanel batteryPanel;
    private GeneralSettingsPanel generalPanel;

    public ItemSelectorPanel(View parentView) {
        super(parentView);
    }

    /**
     * Maps selectedItem to one-hot flags; for example CHANNEL_ITEM sets index 3, which is
     * channelIcon in setIconsSelected and channelPanel in the panels array. A value with no case
     * leaves icons and panels unchanged.
     */
    private void updateSelection() {
        switch (selectedItem) {
            case FC_ITEM:
                setIconsSelected(true, false, false, false, false, false);
                setPanelsActive(true, false, false, false, false, false);
                break;

            case RC_ITEM:
                setIconsSelected(false, true, false, false, false, false);
                setPanelsActive(false, true, false, false, false, false);
                break;

            case GIMBAL_ITEM:
                setIconsSelected(false, false, true, false, false, false);
                setPanelsActive(false, false, true, false, false, false);
                break;

            case CHANNEL_ITEM:
                setIconsSelected(false, false, false, true, false, false);
                setPanelsActive(false, false, false, true, false, false);
                break;

            case BATTERY_ITEM:
                setIconsSelected(false, false, false, false, true, false);
                setPanelsActive(false, false, false, false, true, false);
                break;

            case GENERAL_ITEM:
                setIconsSelected(false, false, false, false, false, true);
                setPanelsActive(false, false, false, false, false, true);
                break;

            default:
                break;
        }
    }

    @Override
    public void initViews() {
        // Uses the row views found in bindView, so bindView must have run first; all six rows
        // share onClick, which tells them apart by view id.
        fcItem.setOnClickListener(this);
        rcItem.setOnClickListener(this);
        gimbalItem.setOnClickListener(this);
        channelItem.setOnClickListener(this);
        batteryItem.setOnClickListener(this);
        generalItem.setOnClickListener(this);

    }

    @Override
    public void closeUi() {
        super.closeUi();
        // Beyond this view's own closeUi, only the flight control and channel panels are closed
        // here.
        if (fcPanel != null) fcPanel.closeUi();
        if (channelPanel != null) channelPanel.closeUi();
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        // Each panel is null-checked because the panels only exist once createPanels has run from
        // bindView.
        if (fcPanel != null) fcPanel.onVisibilityChanged(isVisible);
        if (rcPanel != null) rcPanel.onVisibilityChanged(isVisible);
        if (batteryPanel != null) batteryPanel.onVisibilityChanged(isVisible);
        if (gimbalPanel != null) gimbalPanel.onVisibilityChanged(isVisible);
        if (channelPanel != null) channelPanel.onVisibilityChanged(isVisible);
        if (generalPanel != null) generalPanel.onVisibilityChanged(isVisible);
    }

    public void createPanels(View parent) {
        // Initialize all panel components
        fcPanel = new FlightControlSettingsPage(parent);
        rcPanel = new RcSettingsHolder(parent);
        gimbalPanel = new GimbalSettingItem(parent);
        channelPanel = new ChannelSettingPage(parent);
        batteryPanel = new BatteryPanel(parent);
        generalPanel = new GeneralSettingsPanel(parent);
    }

    public void setDeviceInfo(AutoFcBattery battery) {
        // Does nothing when the battery panel has not been created yet.
        if (batteryPanel != null) {
            batteryPanel.updateBatteryInfo(battery);
        }
    }

    public void setRcEnabled(boolean enabled) {
        if (rcPanel != null) {
            rcPanel.updateEnabledState(enabled);
        }
    }

    /**
     * Expects at least six values in the order fc, rc, gimbal, channel, battery, general; fewer
     * values throw ArrayIndexOutOfBoundsException.
     */
    public void setIconsSelected(boolean... selections) {
        fcIcon.setSelected(selections[0]);
        rcIcon.setSelected(selections[1]);
        gimbalIcon.setSelected(selections[2]);
        channelIcon.setSelected(selections[3]);
        batteryIcon.setSelected(selections[4]);
        generalIcon.setSelected(selections[5]);
    }

    /**
     * Must run after createPanels, because the panel fields are used here without null checks.
     * control goes to all six panels, device to gimbal and general, and quality to channel.
     * vehicle, logic, actionListener and menuNavigator go only to the flight control panel.
     */
    public void bindPanelData(MapVideoController logic,
                              FlightFacade vehicle,
                              ControlCommands control,
                              FigureQualityManager quality,
                              DeviceControlFacade device,
                              ActionCallback actionListener,
                              SeekCallback seekListener,
                              PanelListener panelListener,
                              QuadCallback quadListener,
                              SettingsNavigator menuNavigator) {

        // Connect panels with data sources
        fcPanel.setFlightController(control);
        rcPanel.setRcController(control);
        gimbalPanel.setGimbalManager(control);
        gimbalPanel.setPresenter(device);
        batteryPanel.setController(control);
        channelPanel.setCommandSender(control);
        channelPanel.setChannelController(quality);
        generalPanel.setPanelState(control);
        generalPanel.setMapController(device);
        fcPanel.setFlyModeSource(vehicle);
        fcPanel.setPilotModeSource(logic);
        fcPanel.setPresenter(actionListener);
        fcPanel.setNavigator(menuNavigator);
        rcPanel.setRcListener(seekListener);
        generalPanel.setPanelListener(panelListener);
        gimbalPanel.setNavigationListener(quadListener);

        // Map panels to indices
        panels[0] = fcPanel;
        panels[1] = rcPanel;
        panels[2] = gimbalPanel;
        panels[3] = channelPanel;
        panels[4] = batteryPanel;
        panels[5] = generalPanel;
    }

    /**
     * For each index, a true flag calls that panel's onDestroy and a false flag calls its closeUi.
     * With the RC_ITEM flags, index 1 gets onDestroy and the other five get closeUi. Needs at
     * least panels.length flags and a filled array.
     */
    public void setPanelsActive(boolean... activeFlags) {
        for (int i = 0; i < panels.length; i++) {
            if (activeFlags[i]) {
                panels[i].onDestroy();
            } else {
                panels[i].closeUi();
            }
        }
    }

    public ItemCategory getSelectedItem() {
        return selectedItem;
    }

    /**
     * Lets callers switch the shown panel without a click; a null argument makes the switch in
     * updateSelection throw a NullPointerException.
     */
    public void selectItem(ItemCategory itemType) {
        selectedItem = itemType;
        updateSelection();
    }

    @Override
    public void onClick(View view) {
        // Ids not listed below leave the selection unchanged.
        int viewId = view.getId();
        if (viewId == R.id.rl_fc) {
            selectedItem = ItemCategory.FC_ITEM;
            updateSelection();
        } else if (viewId == R.id.rl_rc) {
            selectedItem = ItemCategory.RC_ITEM;
            updateSelection();
        } else if (viewId == R.id.rl_gimbal) {
            selectedItem = ItemCategory.GIMBAL_ITEM;
            updateSelection();
        } else if (viewId == R.id.rl_channel) {
            selectedItem = ItemCategory.CHANNEL_ITEM;
            updateSelection();
        } else if (viewId == R.id.rl_battery) {
            selectedItem = ItemCategory.BATTERY_ITEM;
            updateSelection();
        } else if (viewId == R.id.rl_general) {
            selectedItem = ItemCategory.GENERAL_ITEM;
            updateSelection();
        }
    }

    @Override
    public void bindView(View parentView) {
        LayoutInflater inflater = LayoutInflater.from(parentView.getContext());
        // With attachToRoot true, inflate returns parentView itself, so itemsView is the parent
        // and the lookups below search all of it.
        itemsView = inflater.inflate(R.layout.x8s21_main_fc_setting_items, (ViewGroup) parentView, true);

        // Initialize UI components
        fcIcon = (ImageView) itemsView.findViewById(R.id.img_fc);
        rcIcon = (ImageView) itemsView.findViewById(R.id.img_rc);
        gimbalIcon = (ImageView) itemsView.findViewById(R.id.img_gimbal);
        batteryIcon = (ImageView) itemsView.findViewById(R.id.img_battery);
        // The channel icon and row are typed as plain View, so only View methods such as
        // setSelected and setOnClickListener are used on them.
        channelIcon = (View) itemsView.findViewById(R.id.img_channel);
        generalIcon = (ImageView) itemsView.findViewById(R.id.img_general);

        fcItem = (RelativeLayout) itemsView.findViewById(R.id.rl_fc);
        rcItem = (RelativeLayout) itemsView.findViewById(R.id.rl_rc);
        gimbalItem = (RelativeLayout) itemsView.findViewById(R.id.rl_gimbal);
        channelItem = (View) itemsView.findViewById(R.id.rl_channel);
        batteryItem = (RelativeLayout) itemsView.findViewById(R.id.rl_battery);
        generalItem = (RelativeLayout) itemsView.findViewById(R.id.rl_general);

        // The panels are created here, so they exist before bindPanelData or any visibility call.
        createPanels(itemsView);
    }

    public void setRcEnabledIndex(int keyCode, int keyAction) {
        // Passes both values to the rc panel without a null check, so bindView must have run.
        rcPanel.updateKeyLabel(keyCode, keyAction);
    }
}
