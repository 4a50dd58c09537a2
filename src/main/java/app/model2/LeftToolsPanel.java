/*
 * Wraps an ErrorCodeManager built in bindView and passes window focus changes, error code lists
 * and camera state on to it; before bindView those calls do nothing. The show, hide, refresh and
 * visibility methods are empty, so this panel never toggles its own content view.
 */
package app.model2;

import android.view.View;

import com.briritor.app.x8s.R;
import com.briritor.x8sdk.entity.X8ErrorCodeInfo;

import java.util.List;

import app.base2.BaseView;
import app.state.CameraState;

public class LeftToolsPanel extends BaseView {
    private ErrorCodeManager leftTools;

    public LeftToolsPanel(View parentView) {
        super(parentView);
    }

    @Override
    public void bindView(View view) {
        contentView = view.findViewById(R.id.main_left_tools);
        // init runs right after construction, so the manager is ready before any forwarded call
        // reaches it.
        leftTools = new ErrorCodeManager(view);
        leftTools.init();
    }

    @Override
    public void initViews() {
    }

    public void setVisibleState(boolean visible) {
    }

    public void refresh() {
    }


    @Override
    public void showView() {
    }

    @Override
    public void hideView() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (leftTools != null) {
            leftTools.onWindowFocusChanged(hasFocus);
        }
    }

    public void forwardErrorCodes(List<X8ErrorCodeInfo> codes) {
        if (leftTools != null) {
            leftTools.updateErrorCodes(codes);
        }
    }

    public void forwardCameraState(CameraState state) {
        if (leftTools != null) {
            leftTools.updateCameraState(state);
        }
    }

    public ErrorCodeManager getLeftTools() {
        return leftTools;
    }
}
