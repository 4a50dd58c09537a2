/*
 * Builds, shows and disposes two side panels, a trim item and a config item, that share one
 * container view. Each panel gets a listener made once in the constructor. The show methods build
 * a fresh panel and attach its listener, while the ensure methods build and display one only when
 * none exists. Any destroy step removes every child of the shared container, so clearing for one
 * panel also removes the other's views. When the trim panel's listener fires, it hides the panel,
 * applies the trim, selects the gimbal setting item and hides the flight panel.
 */
package app.gimbal.ui;

import android.view.View;
import android.view.ViewGroup;

import app.base2.AlphaListener;
import app.base2.GeneralData;
import app.camera.ui2.ConfigItem;
import app.camera.ui2.HorizontalTrimItem;
import app.settings.SettingItemType;

import com.briritor.app.x8s.ui.activity.X8sMainActivity;

/**
 * 侧边面板管理器 - 负责侧边配置面板的显示、隐藏和管理
 * 
 */
public class SidePanelController {

    private View container;
    private X8sMainActivity mainActivity;

    // 侧边面板实例
    private HorizontalTrimItem firstPanel;
    private ConfigItem secondPanel;

    // 面板监听器
    private AlphaListener firstListener;
    private GeneralData secondListener;

    public SidePanelController(View container, X8sMainActivity mainActivity) {
        this.container = container;
        this.mainActivity = mainActivity;

        // Listeners are made before any panel exists. They read firstPanel and secondPanel when
        // they fire, so they act on whichever panel is current at that moment.
        initListeners();
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        firstListener = new AlphaListener() {
            @Override
            public void onAlphaChanged(float alpha) {
                firstPanel.hideView();
                firstPanel.applyTrim();

                // 处理面板状态
                mainActivity.getRecordController().selectItem(SettingItemType.GIMBAL_ITEM);
                mainActivity.hideFlightPanel();
            }
        };

        secondListener = new GeneralData() {
            @Override
            public void onDismiss() {
                secondPanel.hideView();
                mainActivity.setFullscreen(false);
            }
        };
    }

    /**
     * 销毁第二个面板
     */
    public void destroySecondPanel() {
        // Clearing runs before the null check, so the container is emptied even when no second
        // panel exists.
        clearContainer();

        // hideView is called only on a panel whose content is ready.
        if (secondPanel != null && secondPanel.isContentReady()) {
            secondPanel.hideView();
        }

        // Nulling the field lets ensureSecondPanel build a new panel next time.
        secondPanel = null;
    }

    /**
     * 销毁第一个面板
     */
    public void destroyFirstPanel() {
        clearContainer();

        if (firstPanel != null && firstPanel.isContentReady()) {
            firstPanel.hideView();
        }

        firstPanel = null;
    }

    /**
     * 创建第一个面板
     */
    public void showFirstPanel() {
        // Replaces any current panel without hiding it, and does not display the new one;
        // ensureFirstPanel calls showView after this.
        firstPanel = new HorizontalTrimItem(container, mainActivity);
        firstPanel.setListener(firstListener);
    }

    /**
     * 创建第二个面板
     */
    public void showSecondPanel() {
        secondPanel = new ConfigItem(container, mainActivity);
        secondPanel.setListeners(secondListener, mainActivity.menuListener);
        // The panel takes the activity's current config command and its menu listener along with
        // its own dismiss listener.
        secondPanel.setConfigCommand(mainActivity.getConfigCommand());
    }

    /**
     * 设置面板可见性
     * @param isVisible 是否可见
     */
    public void setPanelsVisible(boolean isVisible) {
        if (firstPanel != null) {
            firstPanel.onWindowFocusChanged(isVisible);
        }
        if (secondPanel != null) {
            secondPanel.onWindowFocusChanged(isVisible);
        }

        // Losing visibility disposes the first panel, using the same steps as its listener.
        // Clearing the container also removes the second panel's views, so it is disposed too.
        if (!isVisible && firstPanel != null) {
            clearContainer();
            firstPanel.hideView();
            mainActivity.getRecordController().selectItem(SettingItemType.GIMBAL_ITEM);
            mainActivity.hideFlightPanel();
            firstPanel = null;
            // Clears the container a second time, then hides the second panel if its content is
            // ready and drops it.
            destroySecondPanel();
        }
    }

    /**
     * 确保第二个面板存在
     */
    public void ensureSecondPanel() {
        // Repeated calls do nothing while a second panel exists.
        if (secondPanel == null) {
            showSecondPanel();
            secondPanel.showView();
        }
    }

    /**
     * 确保第一个面板存在
     */
    public void ensureFirstPanel() {
        if (firstPanel == null) {
            showFirstPanel();
            firstPanel.showView();
        }
    }

    /**
     * 清空容器
     */
    public void clearContainer() {
        ((ViewGroup) container).removeAllViews();
    }
}
