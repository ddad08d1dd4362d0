/*
 * Login screen that takes a phone number and a verification code, requires the agreement checkbox,
 * and sends requests through EasyHttp. Tapping the countdown view sends a GetCodeApi request
 * handled by GetCodeCallback. Tapping the submit button, or the keyboard Done action on the code
 * field, sends a LoginApi request handled by LoginCallback. Both callbacks reach this screen's
 * views through the static getters, so initView must bind them before any request. shiftBodyUp and
 * restoreBodyPosition animate the body layout as the soft keyboard appears and disappears.
 */
package com.torrodor.pprobot.ui.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.EasyHttp;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.app.AppActivity;
import com.torrodor.pprobot.http.api.GetCodeApi;
import com.torrodor.pprobot.http.api.LoginApi;
import com.torrodor.widget.view.CountdownView;
import com.torrodor.widget.view.SubmitButton;

import com.torrodor.pprobot.aop.Log;
import com.torrodor.pprobot.aop.SingleClick;
import com.torrodor.pprobot.manager.InputTextManager;

public final class LoginActivity extends AppActivity
    implements InputTextManager.SoftKeyboardStateListener, TextView.OnEditorActionListener {

  /**
   * Intent extra keys; start writes both, while initData reads back only the phone.
   */
  private static final String phoneKey = "phone";
  private static final String passwordKey = "password";
  private final float animScale = 0.8f;
  /**
   * Length in milliseconds of both keyboard shift animations.
   */
  private final int animDuration = 300;

  private ViewGroup bodyLayout;
  /** 手机号码输入框 */
  private EditText phoneEdit;
  /** 验证码输入框 */
  private EditText codeEdit;
  /** 登录按钮 */
  private SubmitButton submitButton;
  /** 获取验证码按钮 */
  private CountdownView countdownView;

  private TextView agreementText;

  private TextView privacyText;

  private TextView readText;

  private AppCompatCheckBox readCheckBox;

  /**
   * Static accessors let GetCodeCallback and LoginCallback drive this screen's views; they return
   * null until initView has assigned the fields.
   */
  public static CountdownView getCountdownView(LoginActivity activity) {
    return activity.countdownView;
  }

  public static SubmitButton getSubmitButton(LoginActivity activity) {
    return activity.submitButton;
  }

  public static EditText getPhoneEdit(LoginActivity activity) {
    return activity.phoneEdit;
  }

  public static EditText getCodeEdit(LoginActivity activity) {
    return activity.codeEdit;
  }

  @Log
  public static void start(final Context context, final String phone, final String password) {
    Intent intent = new Intent(context, LoginActivity.class);
    intent.putExtra(phoneKey, phone);
    intent.putExtra(passwordKey, password);
    // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the flag
    // is added only in that case.
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }

  private void initKeyboardListener() {
    // Registers this activity for keyboard show/hide events, which call shiftBodyUp and
    // restoreBodyPosition.
    InputTextManager.with(this).setListener(this);
  }

  @Override
  public void shiftBodyUp(int shiftHeight) {
    // The distance is the submit button's height rather than shiftHeight: a 48 px button moves the
    // body from 0 to -48.
    ObjectAnimator firstShift =
        ObjectAnimator.ofFloat(bodyLayout, "translationY", 0f, -submitButton.getHeight());
    firstShift.setDuration(animDuration);
    firstShift.setInterpolator(new AccelerateDecelerateInterpolator());
    firstShift.start();
  }

  @Override
  public void restoreBodyPosition() {
    ObjectAnimator reverseShift =
        ObjectAnimator.ofFloat(bodyLayout, "translationY", bodyLayout.getTranslationY(), 0f);
    reverseShift.setDuration(animDuration);
    reverseShift.setInterpolator(new AccelerateDecelerateInterpolator());
    reverseShift.start();
  }

  @Override
  public int getLayoutId() {
    return R.layout.login_activity;
  }

  @Override
  public void initData() {
    // The keyboard listener is attached 500 ms after initData, so the body does not shift for
    // keyboard changes before then.
    postDelayed(() -> initKeyboardListener(), 500);
    // Fills the phone field with the value looked up under phoneKey, the same key start uses for
    // the phone extra.
    phoneEdit.setText(getString(phoneKey));
  }

  @Override
  public void initView() {
    bodyLayout = findViewById(R.id.ll_login_body);
    phoneEdit = findViewById(R.id.login_phone);
    submitButton = findViewById(R.id.login_btn_commit);
    // The countdown view is also the get-code button; GetCodeCallback starts its countdown.
    countdownView = findViewById(R.id.cv_register_countdown);
    privacyText = findViewById(R.id.yszc_text);
    agreementText = findViewById(R.id.yhxy_text);
    codeEdit = findViewById(R.id.phone_code);
    readText = findViewById(R.id.read_text);
    readCheckBox = findViewById(R.id.read_checkbox);
    // Every clickable view is routed to onClick, which tells them apart by identity.
    setOnClickListener(submitButton, countdownView, readText, privacyText, agreementText, readCheckBox);
    // Lets the Done key on the code field submit through onEditorAction.
    codeEdit.setOnEditorActionListener(this);

    // Links phoneEdit with submitButton in InputTextManager; onEditorAction submits only while
    // that button is enabled.
    InputTextManager.with(this).addView(phoneEdit).setMain(submitButton).build();
  }

  @NonNull
  @Override
  public ImmersionBar createStatusBarConfig() {
    return super.createStatusBarConfig().navigationBarColor(R.color.white);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onRightClick(View view) {}

  @SingleClick
  @Override
  public void onClick(View view) {
    // The checks are separate ifs, not else-ifs, but each view is a distinct field, so at most one
    // branch runs per click.
    if (agreementText == view) {
      Intent intent = new Intent(getContext(), BroswerActivity.class);
      intent.putExtra("title", "用户协议");
      intent.putExtra("url", "https://www.site.example/app/showAgreement");
      startActivity(intent);
    }
    if (privacyText == view) {
      Intent intent = new Intent(getContext(), BroswerActivity.class);
      intent.putExtra("title", "隐私政策");
      intent.putExtra("url", "https://www.site.example/app/showPrivacy");
      startActivity(intent);
    }
    if (readText == view) {
      // Tapping the label text flips the checkbox, so it works like tapping the box itself.
      readCheckBox.setChecked(readCheckBox.isChecked() ? false : true);
    }
    if (view == countdownView) {
      if (!readCheckBox.isChecked()) {
        toast("请先阅读《隐私政策》和《用户协议》");
        return;
      }
      // The only phone check is an exact length of 11 characters: a 10-digit entry shakes the
      // field and shows a toast, and no request is sent.
      if (phoneEdit.getText().toString().length() != 11) {
        phoneEdit.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
        toast(R.string.common_phone_input_error);
        return;
      }
      // 获取验证码
      EasyHttp.post(this)
                  .api(new GetCodeApi().setPhone(phoneEdit.getText().toString()))
          .request(new GetCodeCallback(this, this));
    }

    if (view == submitButton) {
      if (!readCheckBox.isChecked()) {
        toast("请先阅读《隐私政策》和《用户协议》");
        // The submit button shows an error state (3000L) along with the toast, so the button
        // leaves its normal state even though no request was sent.
        submitButton.showError(3000L);
        return;
      }
      if (phoneEdit.getText().toString().length() != 11) {
        phoneEdit.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
        submitButton.showError(3000L);
        toast(R.string.common_phone_input_error);
        return;
      }
      // Hides the keyboard and shows progress before sending LoginApi with the phone and code;
      // LoginCallback then moves the button to success or error.
      hideKeyboard(getCurrentFocus());
      submitButton.showProgress();
      EasyHttp.post(this)
                  .api(
                      new LoginApi()
                          .setPhone(phoneEdit.getText().toString())
                          .setCode(codeEdit.getText().toString()))
          .request(new LoginCallback(LoginActivity.this, this));
    }
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Done on the code field follows the same path as tapping submit, but only while the button is
    // enabled. Returning true consumes the action; returning false leaves it to the default
    // handling.
    if (actionId == EditorInfo.IME_ACTION_DONE && submitButton.isEnabled()) {
      onClick(submitButton);
      return true;
    }
    return false;
  }
}
