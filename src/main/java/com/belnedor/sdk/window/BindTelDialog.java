/*
 * Runs a dialog in which the signed-in user binds a phone number to the account. The user picks a
 * region, requests an SMS code, then submits the code together with the number. Both requests go
 * through MarketAPI with this object as the listener. onSuccess and onError parse each reply,
 * update stored account data through SpModel, and post a message code to mHandler, which shows the
 * toast and, after a completed bind, opens the next dialog and closes this one. The flags
 * checkCode and bindAccount block a repeat request while one is pending, and oldTime limits code
 * requests to one per 60 seconds.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.OnAccountManagerListener;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.ToolsUtil;
import com.belnedor.sdk.util.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class BindTelDialog extends DialogFragment implements
    ApiAsyncTask.ApiRequestListener {
  public static final long ONE_SECOND = 1000L;
  /**
   * 60 * 1000 = 60000 ms. This is the length of the resend countdown, and the throttle in
   * getVerifyCode uses the same span counted in seconds.
   */
  public static final long SMS_CODE_VALID_TIME = 60 * ONE_SECOND;
  private GMcenter gMcenter;
  private Activity mActivity;
  /**
   * True while an accountBind request is pending. It is set right after the request is sent and
   * cleared in both onSuccess and onError for ACTION_ACCOUNT_BIND.
   */
  private boolean bindAccount;
  /**
   * True while a code request is pending. It is cleared by either callback for ACTION_VERIFY_CODE.
   */
  private boolean checkCode;
  /**
   * Holds the number as it was when the code was requested, so a successful bind saves that number
   * even if the field was edited afterwards.
   */
  private String phone4Save;
  private OnAccountManagerListener mOnAccountManagerListener;
  private PopupWindow.OnDismissListener onDismissListener;
  private CountDownTimer countDownTimer;
  private EditText etTel;
  private ListView lvAreaList;
  private TextView tvArea;
  private Button btnSendCode;
  private EditText etIdentifyingCode;
  /**
   * Stays empty until a list row is chosen. Whatever it holds is sent with both the code request
   * and the bind.
   */
  private String mAreaCode = "";
  private ArrayList<String> mAreaNameList;
  private ArrayList<String> mAreaCodeList;
  /**
   * Epoch second of the last code request sent. The value -1 means none has been sent or the last
   * reply failed to parse, which lets the next tap send at once.
   */
  private long oldTime = -1;
  private int designWidth = 350;
  private int designHeight = 300;
  /**
   * Set from the reply's "guest_bind" field after a successful bind, and read by mHandler to
   * choose which dialog opens next.
   */
  private boolean isFirstBind = false;
  /**
   * Turns message codes into UI work: 2001 is a completed bind, 2002 a sent code, 2003 and 3001
   * toast-only errors, and 2018 a chosen list row with its id as a string in obj.
   */
  protected Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      String msgString = (String) msg.obj;
      switch (msg.what) {
        case 2001:
          ToastUtil.showShortToast(mActivity, msgString);
          // Reports result 1 to the listener before switching dialogs; the back button reports 2
          // instead.
          mOnAccountManagerListener.OnSettingComplete(1);
          // payInfo is whatever show(Activity, Map) stored, and stays null when the dialog was
          // opened through showDialog.
          if (isFirstBind) {
            Bind2SetPasswordDialog.showDialog(mActivity, payInfo);
          } else {
            MoreActionDialog.showMoreAction(mActivity);
          }
          dismissDialog();
          break;
        case 2002:
          ToastUtil.showShortToast(mActivity, msgString);
          break;
        case 2003:
        case 3001:
          ToastUtil.showShortToast(mActivity, msgString);
          break;
        case 2018:
          dropdownCountrySelected(msg.obj.toString());
          break;
        default:
          break;
      }
    }
  };
  private Map<String, Object> payInfo = null;

  /**
   * dropdownCountrySelected reads the name list and the code list at the same index, so their
   * entries must line up.
   */
  public BindTelDialog(Context context,
                       OnAccountManagerListener mOnAccountManagerListener) {
    Utils.E(" is visitor login " + SpModel.isVisitorLogin(context));
    this.mOnAccountManagerListener = mOnAccountManagerListener;
    mAreaNameList = getCountries(context);
    mAreaCodeList = ConfigInfo.getCountryCodes();
  }

  /**
   * Routes the text through mHandler, so the toast and any dialog switch run from the handler
   * rather than directly inside the API callback.
   */
  protected void showToastTips(int msgcode, String s) {
    Message msg = mHandler.obtainMessage();
    msg.what = msgcode;
    msg.obj = s;
    mHandler.sendMessage(msg);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Set first because initView and every later callback read mActivity.
    mActivity = getActivity();
    View contentView = inflater.inflate(
        MResource.getIdByLayout(mActivity, "game_sdk_dialog_bind_tel"), null);
    initView(contentView);
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    getDialog().getWindow().getAttributes().windowAnimations = MResource
        .getIdByStyle(mActivity, "game_sdk_MyAnim");
    return contentView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    gMcenter = GMcenter.getInstance(mActivity);
    loadData();
    // Resets the label and the code together whenever the activity is created, discarding any
    // earlier choice.
    tvArea.setText(MResource.getStringByString(mActivity, "game_sdk_win_account_country_dalu"));
    mAreaCode = "";
  }

  @Override
  public void onResume() {
    super.onResume();
    // The back key and outside taps cannot close the dialog; only the two icons or a completed
    // bind do.
    getDialog().setCancelable(false);
    getDialog()
        .getWindow()
        .setLayout(Utils.dip2px(mActivity, designWidth),
            Utils.dip2px(mActivity, designHeight));
    getDialog().getWindow().setBackgroundDrawableResource(
        android.R.color.transparent);
    Window win = getDialog().getWindow();
    WindowManager.LayoutParams lp = win.getAttributes();
    // A dim amount of 0 together with FLAG_DIM_BEHIND keeps the flag set while leaving the screen
    // behind the dialog undarkened.
    lp.dimAmount = 0.0f;
    // LayoutParams.FLAG_DIM_BEHIND 设置该属性
    lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    // 将属性设置给窗体
    win.setAttributes(lp);
  }

  @Override
  public void onDestroyView() {
    try {
      // The timer is null if no code was requested. Cancelling it stops onTick from writing to the
      // button after the view is gone.
      if (countDownTimer != null) {
        countDownTimer.cancel();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    super.onDestroyView();
  }

  /**
   * 初始化控件
   */
  private void initView(View view) {
    ImageView ivBack = (ImageView) view.findViewById(MResource.getIdById(
        mActivity, "iv_back"));
    ImageView ivDismiss = (ImageView) view.findViewById(MResource.getIdById(
        mActivity, "iv_dismiss"));
    TextView tvTitle = (TextView) view.findViewById(MResource.getIdById(
        mActivity, "tv_title"));
    TextView tvAccount = (TextView) view.findViewById(MResource.getIdById(
        mActivity, "tv_account"));
    tvArea = (TextView) view.findViewById(MResource.getIdById(mActivity,
        "tv_area"));
    ImageView ivAreaList = (ImageView) view.findViewById(MResource.getIdById(
        mActivity, "iv_area_list"));
    etTel = (EditText) view.findViewById(MResource.getIdById(mActivity,
        "et_tel"));
    etIdentifyingCode = (EditText) view.findViewById(MResource.getIdById(
        mActivity, "et_identifying_code"));
    btnSendCode = (Button) view.findViewById(MResource.getIdById(mActivity,
        "btn_send_code"));
    Button btnNext = (Button) view.findViewById(MResource.getIdById(mActivity,
        "btn_next"));
    TextView tvNotice = (TextView) view.findViewById(MResource.getIdById(
        mActivity, "tv_notice"));
    lvAreaList = (ListView) view.findViewById(MResource.getIdById(mActivity,
        "lv_area_list"));
    tvAccount.setText(MResource.getStringByString(mActivity,
        "game_sdk_win_account_curacc") +
        SpModel.getUserName(mActivity));
    ivBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismissDialog();
        // Reports 2 after closing, whereas iv_dismiss closes without any callback.
        mOnAccountManagerListener.OnSettingComplete(2);
      }
    });
    ivDismiss.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismissDialog();
      }
    });
    ivAreaList.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (lvAreaList.getVisibility() == View.VISIBLE) {
          hideCountryList();
        } else {
          showCountryList();
        }
      }
    });
    btnSendCode.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getVerifyCode();
      }
    });
    btnNext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toCheckVerifyCode();
      }
    });
  }

  /**
   * 显示dialog
   */
  public void showDialog(FragmentManager fm) {
    // 显示当前dialog绑定到当前页面
    fm.beginTransaction().add(this, this.toString()).commitAllowingStateLoss();
  }

  /**
   * 隐藏dialog
   */
  public void dismissDialog() {
    this.dismiss();
  }

  private void toCheckVerifyCode() {
    // The code is checked before the number, and the bind is sent only when both are present. The
    // number check uses the untrimmed length.
    if (TextUtils.isEmpty(etIdentifyingCode.getText().toString().trim())) {
      ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_codenull"));
    } else if (etTel.getText().length() <= 0) {
      ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_null"));

    } else {
      // Ignores taps while a bind is pending until a callback clears the flag.
      if (!bindAccount) {
        MarketAPI.accountBind(mActivity, this, gMcenter, etIdentifyingCode
                .getText().toString().trim(),
            etTel.getText().toString().trim(), mAreaCode,
            SpModel.isVisitorLogin(mActivity));
        bindAccount = true;
      }
    }

  }

  private void getVerifyCode() {
    // Input that fails checkPhoneAndEmail stops here, before any timer or request is started.
    if (!ToolsUtil.checkPhoneAndEmail(etTel.getText().toString().trim())) {
      ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_mailerr"));
    } else {
      // A new countdown starts on every valid tap, even when the throttle below then refuses the
      // request. Each tick shows the whole seconds left, and the end shows the resend text.
      countDownTimer = new CountDownTimer(SMS_CODE_VALID_TIME,
          ONE_SECOND) {
        @Override
        public void onTick(long millisUntilFinished) {
          if (btnSendCode != null) {
            btnSendCode.setText(millisUntilFinished / ONE_SECOND + "");
          }
        }

        @Override
        public void onFinish() {
          if (btnSendCode != null) {
            btnSendCode.setText(MResource.getStringByString(mActivity, "game_sdk_win_pass_resendcode"));
          }
        }
      };
      countDownTimer.start();
      long nowTime = System.currentTimeMillis() / ONE_SECOND;
      // Example: a first request at second 1000 sets oldTime to 1000. A tap at 1030 gives 30 < 60,
      // so only the wait toast appears. At 1060 the difference is 60, so oldTime becomes 1060 and
      // a new request goes out.
      if (oldTime == -1L) {
        oldTime = nowTime;
        requestGetVerifyCode();
      } else {
        if (((System.currentTimeMillis() / ONE_SECOND) - oldTime) < 60) {
          ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_waitsend"));
        } else {
          oldTime = nowTime;
          requestGetVerifyCode();
        }
      }
    }
  }

  private void requestGetVerifyCode() {
    if (!checkCode) {
      phone4Save = etTel.getText().toString();
      // Builds the "checkcode" JSON from the number, session id, "2" and area code, passes it
      // through Utils.toEncode, and URL-encodes the result.
      MarketAPI.verifyCodeGet2(mActivity, this, URLEncoder
          .encode(Utils.toEncode(Utils.getCheckCodeJsonInfo("checkcode",
              mActivity, etTel.getText().toString(),
              gMcenter.getSid(), "2", mAreaCode))));
      checkCode = true;
    }
  }

  @Override
  public void onSuccess(int tag, Object obj) {

    switch (tag) {
      case MarketAPI.ACTION_ACCOUNT_BIND:

        // Cleared first so another bind attempt is possible whatever the reply holds.
        bindAccount = false;
        ProgressDialogUtil.stopLoad();
        if ((obj != null) && (obj.toString().length() > 0)) {
          try {
            // The reply goes through Utils.jsonDecoder before parsing. A null result ends this
            // case with no toast.
            String jsonStr = Utils.jsonDecoder(obj.toString());
            if (jsonStr != null) {
              JSONObject json = new JSONObject(jsonStr);
              int code = json.getInt("code");
              // A code of 1 means success, -2 means the number is already bound, and any other
              // value is a generic failure.
              if (code == 1) {
                isFirstBind = json.optInt("guest_bind", 0) == 1;
                showToastTips(2001, MResource.getStringByString(mActivity, "game_sdk_win_account_bindsuc")
                    + etTel.getText().toString().trim());
                GMcenter.getConfigInfo().setISCHECK(1);
                if (isFirstBind) {
                  // For a guest bind, the stored user name and visitor name become the saved phone
                  // number, and the visitor password is written back unchanged. The session is
                  // then no longer marked as a visitor.
                  SpModel.setUserName(mActivity, phone4Save);
                  String pwd = SpModel.getVisitorPassword(mActivity);
                  SpModel.setVisitorUserName(mActivity, phone4Save);
                  SpModel.setVisitorPassword(mActivity, pwd);
                  SpModel.setIsVisitorLogin(mActivity, false);
                }
                SpModel.setBindedPhone(mActivity, phone4Save);
              } else if (code == -2) {
                showToastTips(3001, MResource.getStringByString(mActivity, "game_sdk_win_account_phonebinded"));
              } else {
                showToastTips(3001,
                    MResource.getStringByString(mActivity, "game_sdk_win_account_binderr"));
              }
            }
          } catch (Exception e) {
            // A parse failure also clears the 60-second throttle.
            oldTime = -1L;
            e.printStackTrace();
            showToastTips(3001,
                MResource.getStringByString(mActivity, "game_sdk_win_account_binderr"));
          }
        } else {
          showToastTips(3001,
              MResource.getStringByString(mActivity, "game_sdk_win_account_binderr"));
        }
        break;
      case MarketAPI.ACTION_VERIFY_CODE:
        checkCode = false;
        ProgressDialogUtil.stopLoad();

        if ((obj != null) && (obj.toString().length() > 0)) {
          try {
            String jsonStr = Utils.jsonDecoder(obj.toString());
            if (jsonStr != null) {
              JSONObject json = new JSONObject(jsonStr);
              int code = json.getInt("code");
              // A code of 1 means sent. A code of -1 means already bound, and it clears the
              // throttle so another number can be tried at once. Any other value reports a send
              // failure.
              if (code == 1) {
                showToastTips(2002, MResource.getStringByString(mActivity, "game_sdk_win_account_sendsuc")
                    + etTel.getText().toString());
              } else if (code == -1) {
                // 手机号被绑定
                oldTime = -1L;
                showToastTips(3001, MResource.getStringByString(mActivity, "game_sdk_win_account_phonebinded"));
              } else {
                showToastTips(2003,
                    MResource.getStringByString(mActivity, "game_sdk_win_account_senderr"));
              }
            } else {
              showToastTips(2003,
                  MResource.getStringByString(mActivity, "game_sdk_win_account_senderr"));
            }
          } catch (Exception e) {
            oldTime = -1L;
            e.printStackTrace();
            showToastTips(2003,
                MResource.getStringByString(mActivity, "game_sdk_win_account_senderr"));
          }
        } else {
          showToastTips(2003, MResource.getStringByString(mActivity, "game_sdk_win_account_senderr"));
        }
        break;
    }
  }

  @Override
  public void onError(int tag, int error_code) {
    // Network failures clear the matching pending flag. Unlike parse failures, they leave oldTime
    // as it is, so the 60-second wait still applies.
    switch (tag) {
      case MarketAPI.ACTION_ACCOUNT_BIND:
        bindAccount = false;
        ProgressDialogUtil.stopLoad();
        showToastTips(3001,
            MResource.getStringByString(mActivity, "game_sdk_win_account_binderr"));
        break;
      case MarketAPI.ACTION_VERIFY_CODE:
        checkCode = false;
        ProgressDialogUtil.stopLoad();
        showToastTips(2003, MResource.getStringByString(mActivity, "game_sdk_win_account_senderr"));
        break;
    }
  }

  private void showCountryList() {
    lvAreaList.setVisibility(View.VISIBLE);
  }

  private void hideCountryList() {
    if (lvAreaList.getVisibility() == View.VISIBLE) {
      lvAreaList.setVisibility(View.GONE);
    }
  }

  /**
   * pos is the row id string posted by the list click, parsed once for each list.
   */
  private void dropdownCountrySelected(String pos) {
    tvArea.setText(mAreaNameList.get(Integer.parseInt(pos)));
    mAreaCode = mAreaCodeList.get(Integer.parseInt(pos));
    hideCountryList();
  }

  private void loadData() {
    // With an empty or null name list, the list gets neither an adapter nor a click listener.
    if (mAreaNameList != null && mAreaNameList.size() > 0) {
      SpinnerListAdapter spinnerListAdapter = new SpinnerListAdapter(mActivity, mAreaNameList);
      lvAreaList.setAdapter(spinnerListAdapter);
      lvAreaList.setOnItemClickListener(new ListView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
          Message msg = new Message();
          msg.what = 2018;
          // Sent as a string because the handler casts msg.obj to String.
          msg.obj = id + "";
          mHandler.sendMessage(msg);
        }

      });
    }
  }

  /**
   * Returns two names read from string resources; their order must match the code list.
   */
  public final ArrayList<String> getCountries(Context context) {
    ArrayList<String> countryNameList = new ArrayList<>();
    countryNameList.add(MResource.getStringByString(context, "game_sdk_win_account_country_taiwan"));
    countryNameList.add(MResource.getStringByString(context, "game_sdk_win_account_country_dalu"));
    return countryNameList;
  }

  /**
   * Stores payInfo for the dialog opened after a guest bind. The fragment is added with its
   * toString as tag, and commitAllowingStateLoss lets the add go through even after the activity
   * has saved its state.
   */
  public void show(Activity activity, Map<String, Object> payInfo) {
    this.payInfo = payInfo;
    activity.getFragmentManager()
        .beginTransaction()
        .add(this, this.toString())
        .commitAllowingStateLoss();
  }
}
