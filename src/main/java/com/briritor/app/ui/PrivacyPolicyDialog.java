/*
 * Shows a two-stage privacy consent dialog: the agreement stage shows a message with two tappable
 * links that open web pages, and declining switches to a review stage offering to go back or exit.
 * setStage fills the title, message and button text fields, and showDialog builds a fresh
 * DialogManager from those fields each time. Button handlers either switch stage and reshow, or
 * dismiss and report onAgree or onExit to the listener. The context must be an Activity, since
 * showDialog casts it before showing.
 */
package com.briritor.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.briritor.app.R;
import com.briritor.host.ComonStaticURL;
import com.briritor.libperson.ui.web.UserProtocolWebViewActivity;
import com.briritor.widget.DialogManager;

/**
 * 隐私协议条约
 */

public class PrivacyPolicyDialog {

  private Context context;
  private DialogManager dialog;
  private final int agreementStage = 1;//协议阶段
  private final int reviewStage = 2;//复审阶段
  /**
   * The button handlers branch on this to decide between switching stage and finishing.
   */
  private int stage = agreementStage;
  private PrivacyDialogListener listener;

  public PrivacyPolicyDialog(Context context) {
    this.context = context;
    // Builds the agreement texts at once, so the context must already resolve resources here.
    setStage(agreementStage);
  }

  /**
   * Field initializers run before the constructor body even though declared below it, so these
   * empty defaults never overwrite what setStage set.
   */
  private String title = "";
  private CharSequence message = "";
  private String leftButtonText = "";
  private String rightButtonText = "";

  private SpannableString buildPrivacyMessage() {
    String tempOne = context.getString(R.string.privacy_content_str);
    String tempTwo = context.getString(R.string.register_select_service2_login);
    String tempThree = context.getString(R.string.register_select_service3);
    String tempFour = context.getString(R.string.register_select_service4_login);
    String tempFive = context.getString(R.string.register_select_service6);
    String tempSix = context.getString(R.string.privacy_paragraph_two);

    // Offsets below follow this concatenation order; with lengths 10, 4, 1, 4, 3 for the first
    // five parts, the links cover 10 to 14 and 15 to 19 and the plain colored parts cover 14 to 15
    // and 19 to 22.
    SpannableString spannableString = new SpannableString(tempOne
        + tempTwo
        + tempThree
        + tempFour
        + tempFive
        + "\n"
        + tempSix);
    // Colors the third part, which sits between the two links.
    spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.libperson_ecurity_label)),
        tempOne.length() + tempTwo.length(),
        tempOne.length() + tempTwo.length() + tempThree.length()
        , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    // Colors the fifth part; the newline and last paragraph keep the default color.
    spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.libperson_ecurity_label)),
        tempOne.length() + tempTwo.length() + tempThree.length() + tempFour.length(),
        tempOne.length() + tempTwo.length() + tempThree.length() + tempFour.length() + tempFive.length()
        , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


    // The second part becomes a link to the policy page titled as the user agreement.
    spannableString.setSpan(new ClickableSpan() {
      @Override
      public void onClick(@NonNull View widget) {
        openWebPage(ComonStaticURL.getPolicyUrl(), context.getString(R.string.person_setting_user_agreement));
      }


      @Override
      public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(context.getResources().getColor(R.color.libperson_ecurity));
        ds.setUnderlineText(false);//去下划线
      }
    }, tempOne.length(), tempOne.length() + tempTwo.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    // The fourth part becomes a link to the privacy page.
    spannableString.setSpan(new ClickableSpan() {
      @Override
      public void onClick(@NonNull View widget) {
        openWebPage(ComonStaticURL.getPrivacyUrl(), context.getString(R.string.person_setting_user_privacy));

      }


      @Override
      public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(context.getResources().getColor(R.color.libperson_ecurity));
        ds.setUnderlineText(false);//去下划线
      }
    }, tempOne.length() + tempTwo.length() + tempThree.length(), tempOne.length() + tempTwo.length() + tempThree.length() + tempFour.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


    return spannableString;
  }

  private void setStage(int stage) {

    // The two final fields have constant initializers, which makes them legal case labels; any
    // other value leaves the texts unchanged but still updates stage.
    switch (stage) {
      case agreementStage:
        title = context.getString(R.string.register_select_service_title);
        message = buildPrivacyMessage();
        leftButtonText = context.getString(R.string.privacy_disagree);
        rightButtonText = context.getString(R.string.privacy_agree);
        break;
      case reviewStage:
        title = context.getString(R.string.privacy_review_title);
        message = context.getString(R.string.privacy_review_tips);
        rightButtonText = context.getString(R.string.privacy_review);
        leftButtonText = context.getString(R.string.privacy_exit);
        break;
    }
    this.stage = stage;
  }

  public void openWebPage(String url, String title) {
    Intent intent = new Intent(context, UserProtocolWebViewActivity.class);
    intent.putExtra("web_url", url);
    intent.putExtra("web_title", title);
    context.startActivity(intent);
  }

  public void showDialog() {
    // Dismisses the earlier instance so switching stage does not stack two dialogs.
    if (dialog != null) dialog.dismissDialog();
    // DialogManager takes the right button text before the left one.
    dialog = new DialogManager(context, title, message, rightButtonText, leftButtonText);
    dialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {
      @Override
      public void dialogBtnLeftListener(View view, DialogInterface dialog, int i) {
        // Left button means disagree in the agreement stage, leading to review, and exit in the
        // review stage.
        if (stage == agreementStage) {
          setStage(reviewStage);
          showDialog();
        } else if (stage == reviewStage) {
          // The outer reference is needed because the callback parameter named dialog hides the
          // field.
          PrivacyPolicyDialog.this.dialog.dismissDialog();
          if (listener != null) listener.onExit();
        }

        //退出app
      }

      @Override
      public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int i) {
        // Right button in the review stage returns to the agreement texts; in the agreement stage
        // it means agree.
        if (stage == reviewStage) {
          setStage(agreementStage);
          showDialog();
        } else {
          PrivacyPolicyDialog.this.dialog.dismissDialog();
          if (listener != null) listener.onAgree();
        }
      }
    });
    dialog.setTitleSize(16);
    dialog.setMessageSize(14);
    dialog.setVerticalScreen(true);
    dialog.setClickOutIsCancle(true);

     dialog.setSpan(true);
    dialog.setRightButtonColor(Color.parseColor("#F1F1F1"));
    dialog.setRightButtonBackgroundResource(R.color.privacy_green_color);
    // Skips showing if the Activity is already finishing.
    if (!((Activity) context).isFinishing())
      dialog.showDialog();

  }

  /**
   * May stay null; both handlers check before calling it.
   */
  public void setListener(PrivacyDialogListener listener) {
    this.listener = listener;
  }

  public interface PrivacyDialogListener {
    public void onExit();

    public void onAgree();
  }
}
