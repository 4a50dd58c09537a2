/*
 * Drives the bottom camera parameter bar. It binds the bar's icons and labels and turns camera
 * parameter acknowledgements, gimbal angle and storage state into text and icon changes. Taps on
 * each background go to a CameraControlListener that opens a settings page. A main-looper handler
 * ticks every two seconds once storage info has arrived and the bar is attached; each tick flips a
 * blink phase, redraws the TF card slot and may push the image mode to the drone. The error flags
 * set on those ticks decide whether the tip view appears on the next window focus gain, and
 * bindView must run before initViews or any update method because they use the views it binds.
 */
package app.model2;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.NumberFormatter;

import com.briritor.app.x8s.R;
import com.briritor.app.x8s.controls.camera.CameraConfig;
import com.briritor.app.x8s.controls.camera.CameraSettingPanel;
import com.briritor.app.x8s.ui.activity.X8sMainActivity;
import com.briritor.app.x8s.widget.X8AiTipWithCloseView;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.aircraft.GimbalState;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.drone.command.CameraCommands;
import app.model3.AckCameraCurrentParameters;
import app.model3.AutoCameraStateADV;
import app.params.ParamsJson;

import app.base2.CameraControlListener;

import app.base2.BaseView;

public class CameraBottomBar extends BaseView {
     /**
      * Captured in bindView and used to load string arrays and strings, so the update methods rely
      * on bindView having run.
      */
     private Context context;

     private View evBackground;
     private View isoBackground;
     private View shutterBackground;
     private View colourBackground;
     private View otherBackground;
     private View resolutionBackground;
     private View zoomBackground;

     private ImageView cloudIcon;
     private ImageView zoomIcon;
     private ImageView evIcon;
     private ImageView isoIcon;
     private ImageView shutterIcon;
     private ImageView colourIcon;
     private ImageView sdkIcon;
     private ImageView recordIcon;

     private TextView cloudText;
     private TextView zoomText;
     private TextView evText;
     private TextView isoText;
     private TextView shutterText;
     private TextView colourText;
     private TextView sdkText;
     private TextView recordText;

     private X8AiTipWithCloseView tipView;
     private CameraControlListener listener;

     /**
      * Set once the user taps the tip or its close button; nothing in this class clears it, so the
      * tip stays hidden on every later focus gain.
      */
     private boolean tipClosed = false;
     /**
      * Storage label built by updateStorage and reused on every blink tick until new storage info
      * arrives.
      */
     String storageText = "";
     /**
      * Recomputed on each blink tick by updateTfCardStatus and read only in onWindowFocusChanged,
      * so the tip reflects the last tick before focus changed.
      */
     private boolean sdCardError;
     private boolean sdCardDfcError;

     /**
      * Together with lastCameraValue this gates syncCameraParams: the starting pair 0 and -1
      * differ, so the first connected tick sends, and once equal nothing is sent until a failed
      * send or a disconnect sets lastCameraValue back to -1.
      */
     private byte cameraValue = 0;
     private byte lastCameraValue = -1;

     /**
      * Alternates between 0 and 1 on each handler tick; updateTfCardStatus shows warning text on 0
      * and the storage figures on 1 for the blinking cases.
      */
     private int blinkPhase = 0;
     /**
      * Self-rescheduling loop on message what 0; starters check hasMessages(0) so only one chain
      * runs, and detaching the bar removes all pending messages to stop it.
      */
     private Handler blinkHandler = new Handler(Looper.getMainLooper()){
          @Override
          public void handleMessage(Message msg) {
               super.handleMessage(msg);
               // 切换状态：0 <-> 1
               if (blinkPhase == 0) blinkPhase = 1;
               else  blinkPhase = 0;

               // 可以在这里修改 UI，比如更新 TextView
               updateTfCardStatus(blinkPhase);
               // The camera parameter sync rides the same tick, so it only runs once storage info
               // has started the loop.
               syncCameraParams();

               // Reposting at the end keeps a 2000 ms period after the 100 ms start delay used by
               // the attach listener and setStorageInfo.
               blinkHandler.sendEmptyMessageDelayed(0, 2000);
          }
     };

     private ParamsJson paramsJson = X8CameraParamsValue.getInstance().getCurParamsJson();

     private X8sMainActivity mainActivity;

     private boolean isVideoMode;

     /**
      * The activity is kept to check which other panels are showing before this bar is shown.
      */
     public CameraBottomBar(View mainView, X8sMainActivity aty) {
          super(mainView);
          mainActivity = aty;
     }

     @Override
     public void bindView(View view) {
          context = view.getContext();
          // The same layout is both the content view handled by BaseView and the root that
          // setGroupEnabled walks on focus changes.
          contentView = parameterLayout = view.findViewById(R.id.main_bottom_parameter);
          parameterLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
               @Override
               public void onViewAttachedToWindow(View v) {
                    // Restarts the loop on reattach only when storage info already exists and no
                    // tick is pending, so a reattach cannot start a second chain.
                    if (sdCardInfo != null && !blinkHandler.hasMessages(0)) {
                         blinkHandler.sendEmptyMessageDelayed(0, 100);
                    }
               }

               @Override
               public void onViewDetachedFromWindow(View v) {
                    // Dropping every pending message stops the loop while the bar is off the
                    // window.
                    blinkHandler.removeCallbacksAndMessages(null);
               }
          });
          cloudIcon = view.findViewById(R.id.iv_bottom_cloud);
          cloudText = view.findViewById(R.id.tv_bottom_cloud);
          zoomIcon = view.findViewById(R.id.iv_bottom_zoom);
          zoomText = view.findViewById(R.id.tv_bottom_zoom);
          evIcon = view.findViewById(R.id.iv_bottom_ev);
          evText = view.findViewById(R.id.tv_bottom_ev);
          isoIcon = view.findViewById(R.id.iv_bottom_iso);
          isoText = view.findViewById(R.id.tv_bottom_iso);
          shutterIcon = view.findViewById(R.id.iv_bottom_shutter);
          shutterText = view.findViewById(R.id.tv_bottom_shutter);
          colourIcon = view.findViewById(R.id.iv_bottom_color);
          colourText = view.findViewById(R.id.tv_bottom_color);
          sdkIcon = view.findViewById(R.id.iv_bottom_sdk);
          sdkText = view.findViewById(R.id.tv_bottom_sdk);
          recordIcon = view.findViewById(R.id.iv_bottom_record);
          recordText = view.findViewById(R.id.tv_bottom_record);
          tipView = view.findViewById(R.id.x8h_tip_close_view);
          evBackground = view.findViewById(R.id.iv_bottom_bg2);
          zoomBackground = view.findViewById(R.id.iv_bottom_bg_zoom);
          // The zoom button stays disabled until updateFromStatus receives parameters;
          // resetUnconnected disables it again.
          zoomBackground.setEnabled(false);
          isoBackground = view.findViewById(R.id.iv_bottom_bg3);
          shutterBackground = view.findViewById(R.id.iv_bottom_bg4);
          colourBackground = view.findViewById(R.id.iv_bottom_bg5);
          otherBackground = view.findViewById(R.id.iv_bottom_bg6);
          resolutionBackground = view.findViewById(R.id.iv_bottom_bg7);
     }

     /**
      * Root of the bar, walked recursively by setGroupEnabled on each focus change.
      */
     PercentRelativeLayout parameterLayout;

     @Override
     public void initViews() {
          // These handlers call listener directly, so setListener must be called before any tap is
          // delivered.
          tipView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    tipClosed = true;
                    tipView.setVisibility(View.GONE);
                    // Tapping the tip body hides it for good and opens the same other page as
                    // otherBackground.
                    listener.onModeSelected(CameraSettingPanel.PanelPage.other);
               }
          });
          tipView.getvClose().setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    tipClosed = true;
                    tipView.setVisibility(View.GONE);
               }
          });
          // EV, ISO and shutter all open the normal page; only EV or the ISO and shutter pair is
          // visible at a time, chosen by updateFromStatus.
          evBackground.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    listener.onModeSelected(CameraSettingPanel.PanelPage.normal);
               }
          });
          zoomBackground.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    // Passes the inverse of the button's selected state; this class never changes
                    // that selected state itself.
                    listener.onEnabledChanged(!v.isSelected());
               }
          });
          isoBackground.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    listener.onModeSelected(CameraSettingPanel.PanelPage.normal);
               }
          });
          shutterBackground.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    listener.onModeSelected(CameraSettingPanel.PanelPage.normal);
               }
          });
          colourBackground.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    listener.onModeSelected(CameraSettingPanel.PanelPage.colours);
               }
          });
          otherBackground.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    listener.onModeSelected(CameraSettingPanel.PanelPage.other);
               }
          });
          resolutionBackground.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    // isVideoMode is set by updateRecordMode, so the page opened follows the last
                    // mode shown there: video resolution in record modes, photo size otherwise.
                    if (isVideoMode) {
                         listener.onModeSelected(CameraSettingPanel.PanelPage.videoresolution);
                    } else {
                         listener.onModeSelected(CameraSettingPanel.PanelPage.photosize);
                    }
               }
          });

     }

     @Override
     public void onWindowFocusChanged(boolean hasFocus) {
          super.onWindowFocusChanged(hasFocus);

          // Losing focus also clears the tip's close state so it starts fresh when shown again.
          if (!hasFocus) {
               // 隐藏AI提示的时候，需要移除所有的状态
               tipView.setVisibility(View.GONE);
               tipView.setClose(false);
          } else {
               // 用户未手动关闭且SD卡异常时才弹出
               if (!tipClosed && sdCardError) {
                    tipView.setVisibility(View.VISIBLE);
                    // The DFC flag is only raised together with sdCardError for info code 0xc, and
                    // it picks its own message.
                    if (sdCardDfcError) {
                         tipView.setTipText(getResString(R.string.x8_main_tip_format_sdcard_dfc_error));
                    } else {
                         tipView.setTipText(getResString(R.string.x8_main_tip_format_sdcard));
                    }
               } else {
                    tipView.setVisibility(View.GONE);
                    tipView.setClose(false);
               }
          }
          // This line runs on every focus change, enabling the group with focus and disabling it
          // without.
          setGroupEnabled(hasFocus, parameterLayout);
     }

     @Override
     public void showView() {
          // Shows the bar only while the main controller is showing; showOnIdle covers the
          // opposite case.
          if (mainActivity.getMainController().isShowing()) {
               super.showView();
          }

     }

     /**
      * Restores the disconnected look: icons go to their unconnected drawables, labels to the N/A
      * string, record selection is cleared and zoom is disabled until the next updateFromStatus;
      * the record icon's drawable is left as it was.
      */
     public void resetUnconnected() {
          cloudIcon.setBackgroundResource(R.drawable.x8_main_cloud_angle_unconnect);
          zoomIcon.setBackgroundResource(R.drawable.x8m_main_bottom_zoom_disconnect);
          evIcon.setBackgroundResource(R.drawable.x8_main_ev_unconnect);
          isoIcon.setBackgroundResource(R.drawable.x8_main_iso_unconnect);
          shutterIcon.setBackgroundResource(R.drawable.x8_main_shutter_unconnect);
          sdkIcon.setBackgroundResource(R.drawable.x8_main_sdk_unconnect);
          colourIcon.setBackgroundResource(R.drawable.x8_main_bottom_camera_color_unconnect);

          recordIcon.setSelected(false);

          cloudText.setText(R.string.x8_na);
          zoomText.setText(R.string.x8_na);
          evText.setText(R.string.x8_na);
          isoText.setText(R.string.x8_na);
          shutterText.setText(R.string.x8_na);
          colourText.setText(R.string.x8_na);
          sdkText.setTextColor(Color.WHITE);
          sdkText.setText(R.string.x8_na);
          recordText.setText(R.string.x8_na);

          zoomBackground.setEnabled(false);
     }

     /**
      * Null input leaves the bar unchanged. Otherwise the image mode picks which exposure controls
      * show, then every field is refreshed and zoom enabled; hidden fields are still updated so
      * their text is current if the mode switches.
      */
     public void updateFromStatus(AckCameraCurrentParameters params) {
          if (params == null) return;

          // 模式为0时显示EV，否则显示ISO和快门
          if (params.getCameraImageMode() == 0) {
               isoBackground.setVisibility(View.GONE);
               isoIcon.setVisibility(View.GONE);
               isoText.setVisibility(View.GONE);
               evBackground.setVisibility(View.VISIBLE);
               evIcon.setVisibility(View.VISIBLE);
               evText.setVisibility(View.VISIBLE);

               shutterBackground.setVisibility(View.GONE);
               shutterIcon.setVisibility(View.GONE);
               shutterText.setVisibility(View.GONE);
          } else {
               isoBackground.setVisibility(View.VISIBLE);
               isoIcon.setVisibility(View.VISIBLE);
               isoText.setVisibility(View.VISIBLE);
               evBackground.setVisibility(View.GONE);
               evIcon.setVisibility(View.GONE);
               evText.setVisibility(View.GONE);

               shutterBackground.setVisibility(View.VISIBLE);
               shutterIcon.setVisibility(View.VISIBLE);
               shutterText.setVisibility(View.VISIBLE);
          }

          updateZoom(params.getCameraImageZoom());
          if (zoomBackground != null) {
               zoomBackground.setEnabled(true);
          }


          updateEv(params.getCameraImageEv());
          updateIso(params.getCameraImageIso());
          updateShutter(params.getCameraImageShutter());
          updateColour(params.getCameraImageColor());
          updateRecordMode();


     }

     /**
      * Worked example: a raw zoom of 10 gives (10 + 20) / 20 = 1.50, shown as 1.50x with the
      * non-default icon, while 0 gives 1.00x and any value at or below 0 keeps the normal icon.
      * String.format uses the default locale, so the decimal separator may be a comma.
      */
     private void updateZoom(byte zoom) {
          float f = zoom;
          // 倍数 = (值 + 20) / 20
          String prestr = String.format("%.2f", (f + 20) / 20);
          zoomText.setText(prestr + "x");
          if ((f + 20) / 20 > 1) {
               zoomIcon.setBackgroundResource(R.drawable.x8m_main_bottom_zoom_nodef);
          } else {
               zoomIcon.setBackgroundResource(R.drawable.x8m_main_bottom_zoom_normal);
          }
     }

     /**
      * Shows the bar only when the main controller is hidden and the navigation panel is visible,
      * calling BaseView's showView directly to skip this class's main-controller check.
      */
     public void showOnIdle() {
          if (!mainActivity.getMainController().isShowing() && mainActivity.getNavigationPanel().isShowing()) {
               super.showView();
          }
     }

     /**
      * Hides or shows the zoom button, icon and label as one unit.
      */
     public void setZoomVisible(boolean zoom) {
          zoomBackground.setVisibility(zoom ? View.VISIBLE : View.GONE);
          zoomIcon.setVisibility(zoom ? View.VISIBLE : View.GONE);
          zoomText.setVisibility(zoom ? View.VISIBLE : View.GONE);
     }

     /**
      * Last storage state received; null until setStorageInfo, which keeps updateTfCardStatus and
      * the attach listener idle before then.
      */
     AutoCameraStateADV sdCardInfo;

     public void setStorageInfo(AutoCameraStateADV cameraState) {

          if (cameraState == null) {
               return;
          }
          // storageText is rebuilt before the info is stored and the loop started, so the first
          // tick already sees the new label.
          updateStorage(cameraState);
          sdCardInfo = cameraState;
          // Starts the loop 100 ms later if no tick is pending; repeated calls only refresh the
          // stored info and label.
          if(blinkHandler!=null&&!blinkHandler.hasMessages(0)){
               blinkHandler.sendEmptyMessageDelayed(0,100);
          }
     }

     /**
      * When the total divided twice by 1024 exceeds 100, both values are shown with
      * String.valueOf; at or below 100 they go through NumberFormatter with one decimal. For
      * example a total of 128 × 1024 × 1024 takes the first branch and 64 × 1024 × 1024 the
      * second.
      */
     private void updateStorage(AutoCameraStateADV cameraState) {

          String remainstr;
          String capacitystr;
          if (cameraState.getTotalSpace() / 1024 / 1024 > 100) {
               remainstr = String.valueOf(cameraState.getFreeSpace() / 1024 / 1024);
               capacitystr = String.valueOf(cameraState.getTotalSpace() / 1024 / 1024);
          } else {
               remainstr = NumberFormatter.format(cameraState.getFreeSpace() / 1024.0 / 1024.0, 1);
               capacitystr = NumberFormatter.format(cameraState.getTotalSpace() / 1024.0 / 1024.0, 1);
          }
          // Only the second branch can yield a capacity of 0.0, so a zero or tiny total shows N/A
          // instead of a ratio.
          if (capacitystr.equals("0.0")) {
               storageText = getResString(R.string.x8_na);
          } else {
               storageText = remainstr + "/" + capacitystr + "G";
          }
     }

     /**
      * Recurses through nested groups and toggles only leaf views, so the groups keep their own
      * enabled state. Disabled TextViews drop to 0.9 alpha and return to full alpha when enabled
      * again.
      */
     private void setGroupEnabled(boolean enable, ViewGroup... groups) {
          if (groups == null || groups.length <= 0) {
               return;
          }
          for (ViewGroup g : groups) {
               int count = g.getChildCount();
               for (int i = 0; i < count; i++) {
                    View child = g.getChildAt(i);
                    if (child instanceof ViewGroup) {
                         setGroupEnabled(enable, (ViewGroup) child);
                    } else {
                         child.setEnabled(enable);
                         if (child instanceof TextView) {
                              child.setAlpha(enable ? 1.0f : 0.9f);
                         }
                    }
               }
          }
     }

     /**
      * The raw pitch is divided by 100 before formatting, so a value of -4500 displays as -45
      * degrees; receiving an angle also switches the icon from its unconnected drawable.
      */
     public void updateGimbalAngle(GimbalState gimbalState) {
          String prestr = NumberFormatter.format(gimbalState.getPitchAngle() / 100.0, 1);
          String pitchAngle = prestr + "°";

          cloudText.setText(pitchAngle);
          cloudIcon.setBackgroundResource(R.drawable.x8_main_cloud_angle);
     }

     /**
      * Reads the global capture mode and the shared camera parameter snapshot rather than the
      * parameters passed to updateFromStatus. In record modes the resolution code maps to a label;
      * otherwise the photo size index selects an entry of the photo size array. The icon and
      * isVideoMode are set before the early returns, so an unmatched code still switches the mode
      * but keeps the old label and selection.
      */
     public void updateRecordMode() {
          String recordValue = "";
          if (CameraConfig.captureMode == CameraConfig.CaptureMode.record || CameraConfig.captureMode == CameraConfig.CaptureMode.recording) {
               byte vidioResolution = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getCameraVideoResolution();
               if (vidioResolution == 0x08) {
                    recordValue = "4K/30FPS";
               } else if (vidioResolution == 0x09) {
                    recordValue = "4K/25FPS";
               } else if (vidioResolution == 0x0A) {
                    recordValue = "4K/24FPS";
               } else if (vidioResolution == 0x0B) {
                    recordValue = "2.7K/60FPS";
               } else if (vidioResolution == 0x0C) {
                    recordValue = "2.7K/50FPS";
               } else if (vidioResolution == 0x0D) {
                    recordValue = "2.7K/30FPS";
               } else if (vidioResolution == 0x0E) {
                    recordValue = "2.7K/25FPS";
               } else if (vidioResolution == 0x0F) {
                    recordValue = "2.7K/24FPS";
               } else if (vidioResolution == 0x12) {
                    recordValue = "1080P/90FPS";
               } else if (vidioResolution == 0x14) {
                    recordValue = "1080P/60FPS";
               } else if (vidioResolution == 0x15) {
                    recordValue = "1080P/50FPS";
               } else if (vidioResolution == 0x00) {
                    recordValue = "1080P/30FPS";
               } else if (vidioResolution == 0x01) {
                    recordValue = "1080P/25FPS";
               } else if (vidioResolution == 0x16) {
                    recordValue = "1080P/24FPS";
               } else if (vidioResolution == 0x19) {
                    recordValue = "720P/120FPS";
               } else if (vidioResolution == 0x1A) {
                    recordValue = "720P/100FPS";
               }
               recordIcon.setBackgroundResource(R.drawable.x8_bottom_record_btn_select);
               isVideoMode = true;
               if ("".equals(recordValue)) {
                    return;
               }

          } else {
               byte photoSize = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getCameraPhotoSize();
               if (photoSize == 0x00) {
                    // Also writes the global photo size for the two listed indices; other indices
                    // leave it unchanged.
                    CameraConfig.photoSize = CameraConfig.PhotoSize.PHOTO_12M_SIZE;
               } else if (photoSize == 0x01) {
                    CameraConfig.photoSize = CameraConfig.PhotoSize.PHOTO_8M_SIZE;
               }
               recordValue = CameraCommands.valueAt(context.getResources().getStringArray(R.array.x8_photo_size_array),
                       photoSize);
               recordIcon.setBackgroundResource(R.drawable.x8_bottom_photo_btn_select);
               isVideoMode = false;
               if (recordValue == null || "".equals(recordValue)) {
                    return;
               }
          }

          // Reached only when a label was found, so selection and text change together.
          recordIcon.setSelected(true);

          recordText.setText(recordValue);
     }

     /**
      * Accepts indices 0 to 18 and ignores anything else. Index 0 counts as the default here and
      * labels come from EV_LABELS_ALT.
      */
     public void updateEv(int evIndex) {
          if (evIndex < 0 || evIndex > 18) {
               return;
          }

          if (evIndex == 0) {
               evIcon.setBackgroundResource(R.drawable.x8_main_ev_connect);
          } else {
               evIcon.setBackgroundResource(R.drawable.x8_main_ev_connect_not_default);
          }
          evText.setText(CameraCommands.EV_LABELS_ALT[evIndex]);
     }

     /**
      * Same range as updateEv, but index 9 is the default and labels come from EV_LABELS, so the
      * two methods read the same field on different index scales.
      */
     public void updateEvPreset(int evIndex) {
          if (evIndex < 0 || evIndex > 18) {
               return;
          }

          if (evIndex == 9) {
               evIcon.setBackgroundResource(R.drawable.x8_main_ev_connect);
          } else {
               evIcon.setBackgroundResource(R.drawable.x8_main_ev_connect_not_default);
          }
          evText.setText(CameraCommands.EV_LABELS[evIndex]);
     }

     /**
      * The bound follows the length of the ISO resource array; index 0 gets the default icon.
      */
     public void updateIso(int isoIndex) {
          String[] isoStrings = context.getResources().getStringArray(R.array.x8_iso_options);
          if (isoIndex < 0 || isoIndex > isoStrings.length - 1) {
               return;
          }

          if (isoIndex == 0) {
               isoIcon.setBackgroundResource(R.drawable.x8_main_iso_connect);
          } else {
               isoIcon.setBackgroundResource(R.drawable.x8_main_iso_connect_not_defualt);
          }
          isoText.setText(isoStrings[isoIndex]);
     }

     /**
      * Same scheme as updateIso, bounded by the shutter option array with index 0 as the default.
      */
     public void updateShutter(int shutterIndex) {
          String[] shutterStrings = context.getResources().getStringArray(R.array.x8_shutter_options);
          if (shutterIndex < 0 || shutterIndex > shutterStrings.length - 1) {
               return;
          }
          if (shutterIndex == 0) {
               shutterIcon.setBackgroundResource(R.drawable.x8_main_shutter_connect);
          } else {
               shutterIcon.setBackgroundResource(R.drawable.x8_main_shutter_connect_not_default);
          }
          shutterText.setText(shutterStrings[shutterIndex]);
     }

     /**
      * Indices 0 to 6 map to seven colour strings; 0 uses the default icon and the rest the
      * not-default icon.
      */
     private void updateColour(int colourIndex) {
          if (colourIndex < 0 || colourIndex > 6) {
               return;
          }

          if (colourIndex == 0) {
               String colourString = context.getResources().getString(R.string.x8_colours_general);
               colourText.setText(colourString);
               colourIcon.setBackgroundResource(R.drawable.x8_main_bottom_camera_color);
          } else {
               String colourString = "";
               if (colourIndex == 1) {
                    colourString = context.getResources().getString(R.string.x8_colours_vivid);
               } else if (colourIndex == 2) {
                    colourString = context.getResources().getString(R.string.x8_colours_black_white);
               } else if (colourIndex == 3) {
                    colourString = context.getResources().getString(R.string.x8_colours_art);
               } else if (colourIndex == 4) {
                    colourString = context.getResources().getString(R.string.x8_colours_film);
               } else if (colourIndex == 5) {
                    colourString = context.getResources().getString(R.string.x8_colours_sepia);
               } else if (colourIndex == 6) {
                    colourString = context.getResources().getString(R.string.x8_colours_flog);
               }

               colourText.setText(colourString);
               colourIcon.setBackgroundResource(R.drawable.x8_main_bottom_camera_color_not_default);

          }

     }


     private void updateTfCard(int tfCardValue, int color, String storage) {
          sdkIcon.setBackgroundResource(tfCardValue);
          sdkText.setTextColor(color);
          sdkText.setText(storage);
     }

     /**
      * Skips when no storage info has arrived or the drone is not connected, leaving the flags and
      * slot as they were. Otherwise both error flags are cleared and recomputed from the info code
      * each tick, so they drop as soon as the code changes. Example: with code 1, phase 0 shows
      * the low warning and phase 1 the storage figures, alternating every two seconds.
      */
     private void updateTfCardStatus(int blinkPhase) {
          if ((sdCardInfo == null) || (app.aircraft.DroneManager.getInstance().getConnectState() == null) || !app.aircraft.DroneManager.getInstance().getConnectState().isConnected()) {
               return;
          }

          sdCardError = false;
          sdCardDfcError = false;
          int sdCardErrorCode = sdCardInfo.getInfo();
          int errorTxtColor = Color.WHITE;
          int errorIconResId = 0;
          String remainText = storageText;
          // Colour starts white and the text starts as the storage label; each case overrides only
          // what it needs.
          switch (sdCardErrorCode) {
               case 0:
               case -2:
                    errorIconResId = R.drawable.x8_tf_card_nomal;
                    remainText = storageText;
                    break;
               case 1:
                    errorIconResId = R.drawable.x8_tf_card_low_fulling;
                    remainText = blinkPhase == 0 ? getResString(R.string.x8_tf_low) : storageText;
                    break;
               case 2:
               case 6:
                    errorIconResId = R.drawable.x8_tf_card_exception;
                    // Shows the exception text on phase 0, and on both phases when storage reads
                    // N/A, so the text never blinks between the warning and N/A.
                    remainText = blinkPhase == 0 || storageText.equalsIgnoreCase(getResString(R.string.x8_na)) ?
                            getResString(R.string.x8_tf_exception) : storageText;
                    errorTxtColor = Color.RED;
                    sdCardError = true;
                    break;
               // This case shows fixed red text with no blinking.
               case 3:
                    errorIconResId = R.drawable.x8_tf_card_no;
                    remainText = getResString(R.string.x8_tf_no_exit);
                    errorTxtColor = Color.RED;
                    break;
               case 4:
                    errorIconResId = R.drawable.x8_tf_card_low_fulling;
                    remainText = storageText;
                    errorTxtColor = Color.RED;
                    break;
               case 5:
                    errorIconResId = R.drawable.x8_tf_fulled;
                    remainText = storageText;
                    errorTxtColor = Color.RED;
                    break;
               default:
                    errorIconResId = R.drawable.x8_tf_card_nomal;
                    remainText = storageText;
                    // 0xc is the only value outside the listed cases that raises the tip, using
                    // its own DFC message.
                    if (sdCardErrorCode == 0xc) {
                         sdCardError = true;
                         sdCardDfcError = true;
                    }
                    break;
          }
          updateTfCard(errorIconResId, errorTxtColor, remainText);
     }

     /**
      * When connected, reads the current image mode and sends it with parameter id 99 only while
      * cameraValue and lastCameraValue differ. After a successful send the pair stay equal, so a
      * later mode change alone does not cause another send; a failed result or a disconnected tick
      * resets lastCameraValue to -1 and the next connected tick sends again.
      */
     private void syncCameraParams() {
          if (app.aircraft.DroneManager.getInstance().getConnectState() != null && app.aircraft.DroneManager.getInstance().getConnectState().isConnected()) {

               if (this.cameraValue != lastCameraValue) {

                    this.cameraValue = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getCameraImageMode();
                    this.lastCameraValue = this.cameraValue;

                    app.midaro.mission.DroneCommands.getInstance().sendCameraParam((byte) 99, (byte) this.cameraValue, new ResultCallback2() {
                         @Override
                         public void onResult(CmdResult result, Object content) {
                              // A failed result marks the value as unsent so the next connected
                              // tick retries.
                              boolean b = result.isSuccess();
                              if (!b) {
                                   lastCameraValue = -1;
                              }
                         }
                    });
               }
          } else {
               // Resetting here means the mode is sent again on the first tick after reconnecting.
               this.lastCameraValue = -1;
          }
     }

     public void setListener(CameraControlListener listener) {
          this.listener = listener;
     }

     /**
      * Returns the label as currently displayed, which may be the N/A string after
      * resetUnconnected.
      */
     public String getEvText() {
          return evText.getText().toString();
     }

     public String getIsoText() {
          return isoText.getText().toString();
     }
}
