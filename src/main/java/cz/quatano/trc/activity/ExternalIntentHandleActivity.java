/*
 * Entry point for payment requests from other apps. It reads the amount from an "epay" URI into
 * App.amountFlag and App.amountValue, registers itself as App.paymentListener and starts
 * MainActivity for a result. When the payment flow later calls onPaymentDone or onPaymentCanceled,
 * it returns RESULT_OK or RESULT_CANCELED to the calling app and clears the shared state.
 */
package cz.quatano.trc.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cz.quatano.trc.App;
import cz.quatano.trc.activity.base.BaseActivity;
import cz.quatano.trc.utils.Utils;

public class ExternalIntentHandleActivity extends BaseActivity implements App.OnPayment
{
    public static String amountKey = "amount";
    public static String errorKey = "error";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        App.getInstance().paymentListener = this;
        Intent intent = getIntent();

        Intent mainActivity = new Intent(this, MainActivity.class);
        // amountFlag is set on every path. amountValue holds either the amount or a marker string:
        // "NaN" when Utils.isNumeric rejects it, "amount_parameter_missing" for an absent or empty
        // parameter, "error" when there is no data URI, and "bad_scheme" for any other scheme. For
        // example, amount=150 gives "150" and amount=abc gives "NaN".
        if(intent.getScheme() != null && intent.getScheme().equals("epay"))
        {

            Uri uri = intent.getData();
            App.getInstance().amountFlag = "flag_external_amount";
            if(uri != null) {
                String amount = uri.getQueryParameter("amount");
                if (amount != null && amount.length() > 0) {
                    if(Utils.isNumeric(amount)) {
                        App.getInstance().amountValue = amount;
                    } else {
                        App.getInstance().amountValue = "NaN";
                    }
                } else
                {
                    App.getInstance().amountValue = "amount_parameter_missing";
                }
            } else
            {
                App.getInstance().amountValue = "error";
            }
        } else
        {
            App.getInstance().amountFlag = "flag_external_amount";
            App.getInstance().amountValue = "bad_scheme";
        }
        startActivityForResult(mainActivity, 102);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * The result code goes both into the result and into the extras under "result". Clearing the
     * listener and both flags stops a later, ordinary session from being treated as an external
     * payment.
     */
    private void finishWithResult(int resultCode)
    {
        Bundle conData = new Bundle();
        conData.putInt("result", resultCode);
        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(resultCode, intent);
        App.getInstance().paymentListener = null;
        App.getInstance().amountFlag = "";
        App.getInstance().amountValue = "";
        finish();
    }

    @Override
    public void onPaymentCanceled()
    {
        finishWithResult(Activity.RESULT_CANCELED);
    }

    @Override
    public void onPaymentDone()
    {
        finishWithResult(Activity.RESULT_OK);
    }
}
