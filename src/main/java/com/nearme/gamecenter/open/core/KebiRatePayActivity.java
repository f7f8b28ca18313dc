/*
 * Shows a rate-based Kebi payment dialog, where the count the user types is divided by the
 * RatePayInfo rate to get the money needed. The input starts at the default count, and the needed
 * amount is shown as it changes. Once user info loads, a TextWatcher keeps the hint and the OK
 * button text in step with the balance. Pressing OK does one of three things: pays through the
 * parent's NormalKebiPayment flow, starts a recharge through callKebiCharge, or rewrites the input
 * to a count whose price fits two decimals and shows a confirm hint. After a recharge, the
 * overridden triggerOk only reloads user info.
 */
package com.nearme.gamecenter.open.core;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.api.GameCenterSDK;
import com.nearme.gamecenter.open.api.PayInfo;
import com.nearme.gamecenter.open.api.RatePayInfo;
import com.nearme.gamecenter.open.core.model.FullLoader;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.oauth.model.UserInfo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class KebiRatePayActivity extends KebiNormalPayActivity {

    public static final String TAG_KEBI_IS_ENOUGH = "TAG_KEBI_IS_ENOUGH";

    private EditText mInputLine;
    private TextView mCloseButton, mAccountName, mAccountBalance, mProductName, mOKButton, mCountText, mConfirmHint;
    private FullLoader mFullLoader;
    private volatile boolean hasEnoughCash = true;
    private RatePayInfo mRatePayInfo = null;
    private UserInfo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GetResource.getLayoutResource("nmgc_kebi_payment_type_one_dialog"));
        initViews();
        initData();
    }

    private void initData() {
        if (mPayInfo != null && mPayInfo instanceof RatePayInfo) {
            mRatePayInfo = (RatePayInfo) mPayInfo;
        }
        if (mRatePayInfo == null) {
            Util.makeToast("传入参数非法！", KebiRatePayActivity.this);
            mApiManager.triggerFailure(mApiId, Util.getStringByCode(1006), 1006);
            finish();
        } else {
            // The watcher is not attached yet, so this append does not run refreshHint, and the
            // explicit call follows it. Inside that call, refreshOkButton reads mUserInfo, which
            // is still null here; the catch swallows that after the count text has been set.
            mInputLine.append(new StringBuilder().append(mRatePayInfo.getDefaultShowCount()).toString());
            refreshHint();
            if (mRatePayInfo.getProductName() != null) {
                mProductName.setText(mRatePayInfo.getProductName());
            }
            tryGetUserInfo();
        }
    }

    private void refreshAccountInfoView() {
        mAccountName.setText(mUserInfo.username);
        mAccountBalance.setText(new StringBuilder().append(mUserInfo.gameBalance / 100.0).toString());
    }

    private void tryGetUserInfo() {
        mFullLoader.showLoading();
        GameCenterSDK.getInstance().doGetUserInfo(new ApiCallback() {
            @Override
            public void onSuccess(String content, int code) {
                mFullLoader.dismiss();
                try {
                    mUserInfo = new UserInfo(content);
                    // Removing before adding keeps repeated loads, from a retry or a post-recharge
                    // reload, from stacking watchers. Attaching only now means afterTextChanged
                    // never runs while mUserInfo is null.
                    mInputLine.removeTextChangedListener(mInputLineWatcher);
                    mInputLine.addTextChangedListener(mInputLineWatcher);
                    refreshAccountInfoView();
                    // An empty or non-numeric input makes refreshOkButton throw, and this catch
                    // turns that into the loader's error hint.
                    refreshOkButton();

                } catch (Exception e) {
                    mFullLoader.showErrorHint();
                }

            }

            @Override
            public void onFailure(String content, int code) {
                mFullLoader.showErrorHint();
            }
        }, this);
    }

    private void initViews() {
        mFullLoader = new FullLoader((ViewGroup) this.findViewById(GetResource.getIdResource("inc_loading_full_root")));
        mFullLoader.setErrorHintOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryGetUserInfo();
            }
        });
        mCloseButton = (TextView) findViewById(GetResource.getIdResource("nmgc_kebi_title_close_button"));
        mAccountName = (TextView) findViewById(GetResource.getIdResource("nmgc_kebi_account_name"));
        mAccountBalance = (TextView) findViewById(GetResource.getIdResource("nmgc_kebi_balance"));
        mInputLine = (EditText) findViewById(GetResource.getIdResource("nmgc_kebi_input"));
        mProductName = (TextView) findViewById(GetResource.getIdResource("nmgc_kebi_product_name"));
        mConfirmHint = (TextView) findViewById(GetResource.getIdResource("nmgc_kebi_confirm_hint"));

        mOKButton = (TextView) findViewById(GetResource.getIdResource("nmgc_kebi_ok_button"));
        mCountText = (TextView) findViewById(GetResource.getIdResource("nmgc_kebi_count"));

        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
            }
        });
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing reports failure 1008 and finishes.
                final int code = 1008;
                mApiManager.triggerFailure(mApiId, Util.getStringByCode(code), code);
                finish();
            }
        });

    }

    private TextWatcher mInputLineWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Fires on every edit, including the two programmatic edits in onOk.
        public void afterTextChanged(Editable s) {
            refreshHint();
        }
    };

    private void refreshHint() {
        final String sc = mInputLine.getText().toString();
        try {
            // Empty input shows 0 without touching the button. Text that is not a number is
            // ignored by the catch, and the previous hint stays.
            if (sc.equals("")) {
                mCountText.setText("0");
            } else {
                final double icount = Double.parseDouble(sc);
                final double oldNeedRMB = (icount / mRatePayInfo.getRate());
                // Input 10 with rate 3 needs 3.333..., shown as 3.33. The pattern 0.00 always
                // keeps two decimals.
                final DecimalFormat df = new DecimalFormat("0.00");
                final String dstring = df.format(oldNeedRMB);
                mCountText.setText(dstring);
                refreshOkButton();
            }
        } catch (Exception e) {
        }
    }

    private double refreshOkButton() {
        final String sc = mInputLine.getText().toString();
        // Parses as a double, as onOk does, so input such as 1.5 is priced too.
        final double icount = Double.parseDouble(sc);
        final double needRMB = (icount / (double) mRatePayInfo.getRate());
        // The balance is in hundredths, so 250 is compared as 2.5 against the needed amount.
        if ((mUserInfo.gameBalance / 100.0) < needRMB) {
            mOKButton.setText(GetResource.getStringResource("nmgc_kebi_not_enough"));
        } else {
            mOKButton.setText(GetResource.getStringResource("nmgc_kebi_complete"));
        }
        return needRMB;
    }

    /**
     * Returns 0 when count/rate already has at most two decimals; otherwise returns that value
     * rounded to two decimals. With rate 10 and input 30, 3.0 survives formatting unchanged, so
     * the result is 0. With rate 3 and input 10, 3.333... formats to 3.33, so 3.33 is returned.
     * Empty input or "0" also gives 0.
     */
    private double getConvertRMB() {
        final String sc = mInputLine.getText().toString();
        double convertNeedRMB;
        if (sc.equals("") || sc.equals("0")) {
            convertNeedRMB = 0;
        } else {
            final double icount = Double.parseDouble(sc);
            final double oldNeedRMB = (icount / (double) mRatePayInfo.getRate());
            String dstring;
            if (!isInt(oldNeedRMB)) {
                dstring = new DecimalFormat("####.##", DecimalFormatSymbols.getInstance(Locale.US)).format(oldNeedRMB);
            } else {
                dstring = new DecimalFormat("####", DecimalFormatSymbols.getInstance(Locale.US)).format(oldNeedRMB);
            }
            convertNeedRMB = Double.parseDouble(dstring);
            if (convertNeedRMB == oldNeedRMB) {
                convertNeedRMB = 0;
            }
        }
        return convertNeedRMB;
    }

    /**
     * Returns true only when the decimal text of d parses as an int.
     */
    private boolean isInt(double d) {
        boolean isInteger = false;
        try {
            Integer.parseInt(String.valueOf(d));
            isInteger = true;
        } catch (Exception e) {
        }
        return isInteger;
    }


    private void onComplete() {
        double count = 0;
        try {
            count = Double.parseDouble(mInputLine.getText().toString());
        } catch (Exception e) {
        }
        final double needRMB = (count / (double) mRatePayInfo.getRate()); //需要的人民币数
        if (needRMB < 0.01) {
            Util.makeToast(getString(GetResource.getStringResource("nmgc_kebi_charge_small")), this);
        } else {
            final int needKebi = (int) Math.round(needRMB * 100); //根据人民币数换算的柯币数
            if (hasEnoughCash) {
                if (count == 0) {
                    Util.makeToast(getString(GetResource.getStringResource("nmgc_kebi_charge_small")), this);
                } else {
                    mRatePayInfo.setAmount(needKebi);
                    super.triggerOk(mRatePayInfo);
                }
            } else {
                callKebiCharge(needRMB);
            }
        }
    }

    private void onOk() {
        double count = 0;
        try {
            count = Double.parseDouble(mInputLine.getText().toString());
        } catch (Exception e) {
        }

        // count stays 0 when the text does not parse, which leads to the too-small toast below.
        final double needRMB = (count / (double) mRatePayInfo.getRate()); //需要的人民币数

        // Rounded, as it is paid only when it has at most two decimals: 0.29 * 100 is 28.999...
        final int needKebi = (int) Math.round(needRMB * 100); //根据人民币数换算的柯币数

        if (needRMB < 0.01) {
            Util.makeToast(getString(GetResource.getStringResource("nmgc_kebi_charge_small")), this);
        } else {
            final double convertRMB = getConvertRMB();//根据柯比转换成人民币可直接转换成整数柯币的人民币数

            if (convertRMB == 0) { //无法转换成整数柯币
                // An exact price is paid directly when the balance covers it; otherwise a recharge
                // for the full needed amount is started.
                if ((mUserInfo.gameBalance / 100.0) < needRMB) {
                    callKebiCharge(needRMB);
                } else {
                    mRatePayInfo.setAmount(needKebi);
                    super.triggerOk(mRatePayInfo);
                }
            } else { //可以转换成整数柯币
                final double resetRMB;
                // Rounding may have gone down, and adding 0.01 makes the price cover the typed
                // count. With rate 3 and input 10, 3.33 is below 3.333..., so resetRMB is 3.34.
                if (convertRMB < needRMB) {
                    resetRMB = convertRMB + 0.01;
                } else {
                    resetRMB = convertRMB;
                }
                // The count rate*resetRMB buys, truncated to an int: for rate 3 and 3.34 that is
                // (int) 10.02, the typed 10 again, which no count fits better, so it is paid at
                // the rounded-up price (334) or recharged for.
                if ((int) ((double) mRatePayInfo.getRate() * resetRMB) == count) {
                    if ((mUserInfo.gameBalance / 100.0) < resetRMB) {
                        callKebiCharge(resetRMB);
                    } else {
                        mRatePayInfo.setAmount((int) Math.round(resetRMB * 100));
                        super.triggerOk(mRatePayInfo);
                    }
                    return;
                }
                // Otherwise clearing and then appending rewrites the input to that count.
                mInputLine.setText("");
                mInputLine.append(new StringBuilder().append((int) ((double) mRatePayInfo.getRate() * resetRMB)).toString());

                // Only a shortfall starts a recharge below; otherwise the dialog waits with the
                // confirm hint shown.
                mConfirmHint.setVisibility(View.VISIBLE);

                if ((mUserInfo.gameBalance / 100.0) < resetRMB) {
                    mOKButton.setText(GetResource.getStringResource("nmgc_kebi_not_enough"));
                    callKebiCharge(resetRMB);
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reports failure 1008 after the default back handling.
        final int code = 1008;
        mApiManager.triggerFailure(mApiId, Util.getStringByCode(code), code);
    }

    @Override
    protected void triggerFailure() {
        // Replaces the parent's report-and-finish with a toast, so the dialog stays open.
        Util.makeToast(getString(GetResource.getStringResource("nmgc_kebi_charge_failure")), this);
    }


    @Override
    protected void triggerOk(PayInfo payInfo) {
        tryGetUserInfo();
    }
}
