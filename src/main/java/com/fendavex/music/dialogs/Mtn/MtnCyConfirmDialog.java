/*
 * Confirmation dialog with activate, cancel and coupon controls, all routed through one onClick by
 * view id. Tapping the coupon label swaps it for a code field unless the app is offline, in which
 * case a toast is shown instead. Activate hands the trimmed code to the listener and then closes
 * the dialog.
 */
package com.fendavex.music.dialogs.Mtn;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.controls.typeface.TypefacedButton;
import com.fendavex.music.controls.typeface.TypefacedEditText;
import com.fendavex.music.controls.typeface.TypefacedTextView;
import com.music.shared.ioc.Factory;
import com.music.shared.settings.IUserSettings;

public class MtnCyConfirmDialog extends Dialog implements android.view.View.OnClickListener {
    private MtnCyConfirmDialogListener mListener;
    private Context mContext;
    private TypefacedTextView tvBtnCoupon;
    private TypefacedEditText edtCouponCode;
    /**
     * Resolved from the Factory when the dialog is constructed, and read on each coupon tap.
     */
    private IUserSettings userSettings = Factory.resolve(IUserSettings.class);

    public MtnCyConfirmDialog(Context $context, MtnCyConfirmDialogListener listener) {
        super($context);
        mListener = listener;
        mContext = $context;
    }

    @Override
    public void onClick(View v) {


        if (v.getId() == R.id.activatebtn) {
            // The text is read even when the coupon field is still hidden, so the listener may
            // receive an empty string.
            String code = edtCouponCode.getText().toString().trim();
            mListener.onActivateClicked(code);
            dismiss();
        } else if (v.getId() == R.id.cancel_btn) {
            dismiss();
        }
        else if (v.getId() == R.id.couponBtn) {
            if (userSettings.isOffline()) {
                CustomToastFactory.createCustomToast(mContext, mContext.getString(R.string.nonAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                return;
            }
            tvBtnCoupon.setVisibility(View.GONE);
            edtCouponCode.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_mtn_confirm);
        TypefacedButton btnActivate = (TypefacedButton) findViewById(R.id.activatebtn);
        btnActivate.setOnClickListener(this);
        TypefacedButton btnCancel = (TypefacedButton) findViewById(R.id.cancel_btn);
        btnCancel.setOnClickListener(this);
        // The views are looked up here, so onClick depends on onCreate having run; Dialog calls
        // onCreate before the dialog is first shown.
        tvBtnCoupon = (TypefacedTextView)findViewById(R.id.couponBtn);
        tvBtnCoupon.setOnClickListener(this);
        edtCouponCode = (TypefacedEditText)findViewById(R.id.couponEditBx);
    }

    public interface MtnCyConfirmDialogListener {
        void onActivateClicked(String couponCode);
    }
}
