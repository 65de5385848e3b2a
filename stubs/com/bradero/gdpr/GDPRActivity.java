package com.bradero.gdpr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * The consent screen of the consent library's replacement: Accept, Decline or Opt out; cancelling
 * it asks again. Accept stores the consent that GDPRConsent.validate() reads.
 */
public class GDPRActivity extends Activity {
    public static final int GDPR_CONSENT_OK = RESULT_FIRST_USER;
    public static final int GDPR_CONSENT_NOK = RESULT_FIRST_USER + 1;
    public static final int GDPR_OPT_OUT_OK = RESULT_FIRST_USER + 2;
    public static final int GDPR_ASK_AGAIN_OK = RESULT_FIRST_USER + 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    GDPRConsent.preferences(GDPRActivity.this).edit().putBoolean(GDPRConsent.KEY_CONSENT, true).apply();
                    finishWith(GDPR_CONSENT_OK);
                } else {
                    finishWith(which == DialogInterface.BUTTON_NEGATIVE ? GDPR_CONSENT_NOK : GDPR_OPT_OUT_OK);
                }
            }
        };
        new AlertDialog.Builder(this)
                .setTitle(R.string.gdpr_title)
                .setMessage(R.string.gdpr_message)
                .setPositiveButton(R.string.gdpr_accept, answer)
                .setNegativeButton(R.string.gdpr_decline, answer)
                .setNeutralButton(R.string.gdpr_opt_out, answer)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finishWith(GDPR_ASK_AGAIN_OK);
                    }
                })
                .show();
    }

    private void finishWith(int result) {
        setResult(result);
        finish();
    }
}
