/*
 * Entry activity built on BaseNFCActivity. It picks the first fragment by login state: the payment
 * screen, PIN login when a secret is stored, or the welcome screen. It forwards PIN callbacks to
 * PaymentFragment and asks for storage and phone-state permissions. When permissions are refused
 * it shows a non-cancelable PermissionDialogFragment. While the activity is paused the dialog is
 * held back and then shown from onActivityResumed.
 */
package cz.quatano.trc.activity;

import static android.Manifest.permission.NFC;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import cz.quatano.trc.App;
import cz.quatano.trc.Prefs;
import cz.quatano.trc.R;
import cz.quatano.trc.activity.base.BaseNFCActivity;
import cz.quatano.trc.fragment.base.permission.PermissionDialogFragment;
import cz.quatano.trc.fragment.payback.PaybackSubSettings;
import cz.quatano.trc.fragment.payment.PaymentFragment;
import cz.quatano.trc.fragment.payment.PaymentPinFragment;
import cz.quatano.trc.fragment.registration.PinLoginFragment;
import cz.quatano.trc.fragment.registration.WelcomeFragment;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseNFCActivity implements PaymentPinFragment.PinListener
{
    private static final String TAG = "MainActivity";

    /**
     * paused is true between onPause and onActivityResumed; while it is set, showPermissionDialog
     * only records the request in the two deferred fields.
     */
    private boolean paused = false;

    private boolean deferredPermissionDialog = false;
    private boolean deferredRationale;

    @Override
    public void onPinEntered(int pin)
    {
        // The PIN fragment is popped first, so the current fragment becomes the PaymentFragment
        // below it, which then receives the PIN.
        getSupportFragmentManager().popBackStackImmediate();
        if (getCurrentFragment() instanceof PaymentFragment)
        {
            ((PaymentFragment) getCurrentFragment()).onPinEntered(pin);
        }
    }

    @Override
    public void onPinAccepted()
    {

    }

    @Override
    public void onPinCancelled()
    {
        // Pops only when the PIN fragment is on top, so a late cancel cannot remove some other
        // screen.
        if (getCurrentFragment() instanceof PaymentPinFragment)
        {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        // Request code 68 is the one onRequestPermissionsResult matches.
        if (!hasPermission(NFC) || !hasPermission(READ_EXTERNAL_STORAGE)
                || !hasPermission(WRITE_EXTERNAL_STORAGE) || !hasPermission(READ_PHONE_STATE))
        {
            ActivityCompat.requestPermissions(this, new String[]{
                    READ_EXTERNAL_STORAGE,
                    WRITE_EXTERNAL_STORAGE,
                    READ_PHONE_STATE
            }, 68);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registered here and unregistered in onPause, so the dialog fragment is only tied to the
        // activity while it is resumed.
        PermissionDialogFragment.register(this);
    }

    @Override
    protected final void onActivityResumed()
    {
        super.onActivityResumed();
        paused = false;
        // Shows a dialog that was requested while paused, with the rationale choice saved at that
        // time.
        if (deferredPermissionDialog)
        {
            deferredPermissionDialog = false;
            showPermissionDialog(deferredRationale);
        }
    }

    @Override
    protected void onPause()
    {
        PermissionDialogFragment.unregister(this);
        paused = true;
        super.onPause();
    }

    @Override
    public Class<? extends Fragment> getFragmentClass()
    {
        // A logged-in device always ends up in HomeActivity: plain MainActivity starts it and
        // finishes, while HomeActivity and its subclasses stay. The PaymentFragment class is
        // returned either way.
        if (App.getInstance().isDeviceLoggedIn())
        {
            if(!(this instanceof HomeActivity))
            {
                startActivity(new Intent(this, HomeActivity.class));
                finish();
            }
            return PaymentFragment.class;
        }
        else if (Prefs.hasSecret())
        {
            return PinLoginFragment.class;
        }
        else
        {
            return WelcomeFragment.class;
        }
    }

    @Override
    public void onBackPressed()
    {
        // PaybackSubSettings handles back itself instead of the normal back navigation.
        if (getCurrentFragment() instanceof PaybackSubSettings)
        {
            ((PaybackSubSettings) getCurrentFragment()).onCancelled();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        switch (requestCode)
        {
            // Results for request 39 are ignored here; all others go to the base class.
            case 39 :
                break;
            default :
                super.onActivityResult(requestCode, resultCode, intent);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 68 :
                // Each permission defaults to granted and is then overwritten with the real
                // result, so one that is absent from the result arrays counts as granted. For
                // example, results granted, denied, granted for read, write and phone state mark
                // write as refused and show the dialog.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++)
                {
                    perms.put(permissions[i], grantResults[i]);
                }

                if(perms.get(READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        perms.get(WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        perms.get(READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                {
                    // The rationale form is chosen when the system would still explain
                    // read-storage or phone-state access, meaning the user refused but did not
                    // block further requests.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, READ_EXTERNAL_STORAGE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, READ_PHONE_STATE))
                    {
                        showPermissionDialog(true);
                    }
                    else
                    {
                        showPermissionDialog(false);
                    }
                }

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private boolean hasPermission(String permission)
    {
        return ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void showPermissionDialog(boolean rationale)
    {
        // While paused, only the latest request is remembered, and it is shown on resume.
        if (paused)
        {
            deferredPermissionDialog = true;
            deferredRationale = rationale;
            return;
        }
        // The message and the rationale flag go to the dialog together; being non-cancelable, it
        // cannot be dismissed by back or an outside tap.
        PermissionDialogFragment dialog = PermissionDialogFragment.newInstance(
                rationale ? R.string.permisssion_rationale : R.string.permission_required, rationale);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), null);
    }
}
