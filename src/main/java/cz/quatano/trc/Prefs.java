/*
 * Static helpers over the default SharedPreferences of the App instance. They store a hashed
 * device id, an encoded secret under "sik", the ads JSON, the selected waiter id and one-shot
 * "first call" flags. Every method reaches the preferences through App.getInstance(), so none of
 * them may run before App.onCreate. Writes use apply, which makes the new value readable at once
 * while it is written to storage in the background.
 */
package cz.quatano.trc;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import cz.quatano.trc.utils.StringXor;
import cz.mibebex.hash.Hash;

import java.util.UUID;

public class Prefs
{

    /**
     * The id is worked out once and kept under "did": the telephony device id, or a random UUID
     * when that is null, passed through Hash.hash. Later calls read the stored value, so even the
     * random fallback stays the same across launches. Reading the telephony id needs
     * READ_PHONE_STATE, which MainActivity requests.
     */
    public static String getDeviceId()
    {
        if (!PreferenceManager.getDefaultSharedPreferences(App.getInstance()).contains("did"))
        {
            final SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
            TelephonyManager tm = (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();
            if (device_id == null)
            {
                device_id = UUID.randomUUID().toString();
            }
            prefs.putString("did", Hash.hash(device_id)).apply();
        }
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString("did", "");
    }

    /**
     * The pass is combined with Hash.hash(seed) by StringXor.encode; loadSecret must be given the
     * same seed to undo it.
     */
    public static void storeSecret(String pass, String seed)
    {
        String encodedSecret = StringXor.encode(
                pass, Hash.hash(seed));

        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putString("sik", encodedSecret)
                .apply();
    }

    public static String getAdsJson()
    {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString("ads", null);
    }

    public static void setAdsJson(String json)
    {
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putString("ads", json)
                .apply();
    }

    public static void clearSecret()
    {
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .remove("sik")
                .apply();
    }

    public static boolean hasSecret()
    {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).contains("sik");
    }

    /**
     * -1 is the default when nothing is stored; App reads -1 as "no waiter selected".
     */
    public static long getWaiterId()
    {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getLong("waiter", -1);
    }

    public static void setWaiterId(long waiterId)
    {
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putLong("waiter", waiterId)
                .apply();
    }

    public static String loadSecret(String seed)
    {
        String secretEnc = PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                .getString("sik", null);

        // No stored value gives null rather than decoding anything.
        if (secretEnc == null)
        {
            return null;
        }

        return StringXor.decode(
                secretEnc, Hash.hash(seed));
    }

    /**
     * Returns true only on the first call for a given name and records the call at once. For
     * example, isFirstCall("x") returns true and every later isFirstCall("x") returns false. Each
     * name uses its own key, "first_call" plus the name.
     */
    public static boolean isFirstCall(String name)
    {
        boolean retVal = true;
        if (PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                .getBoolean("first_call" + name, false))
        {
            retVal = false;
        }
        PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                .edit()
                .putBoolean("first_call" + name, true)
                .apply();
        return retVal;
    }
}
