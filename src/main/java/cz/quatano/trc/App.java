/*
 * Holds process-wide state shared by the activities: a single App instance reachable statically,
 * the current device and admin login, the waiter list with its selected waiter, the
 * external-payment flags and a MainThreadBus created in onCreate. The login fields start as empty
 * placeholder subclasses instead of null, so isDeviceLoggedIn can work by type alone.
 * setDeviceLogin passes the login's waiters to setWaiters, which keeps the waiter id stored in
 * Prefs consistent with the list, and getSelectedWaiter reads that id back. getInstance and
 * getMainThreadBus only work once onCreate has run.
 */
package cz.quatano.trc;

import com.google.gson.Gson;

import cz.quatano.trc.api.model.AdminLogin;
import cz.quatano.trc.api.model.Ads;
import cz.quatano.trc.api.model.DeviceLogin;
import cz.quatano.trc.api.model.SupportedCardTypes;
import cz.quatano.trc.api.model.TerminalImage;
import cz.quatano.trc.api.model.Waiter;
import cz.quatano.trc.utils.MainThreadBus;
import cz.mibebex.application.Application;

import java.util.ArrayList;
import java.util.List;

public class App extends cz.mibebex.application.Application
{

    /**
     * Placeholder whose type alone means "not logged in". The private constructor lets only App
     * create it. Every field gets a fixed non-null value and the waiter list is empty, so code
     * reading the login before a real one arrives does not hit null.
     */
    public static class EmptyDeviceLogin extends DeviceLogin
    {

        private EmptyDeviceLogin()
        {
            token = "no-data";
            keySeed = "0";
            terminalId = "no-data";
            paymentLimit = 500;
            waiters = new ArrayList<Waiter>();
            newVersion = false;
            email = "no-data@no-data.cz";
        }

    }

    /**
     * Placeholder admin login with fixed token and hash values, in place until a real admin login
     * replaces it.
     */
    public static class EmptyAdminLogin extends AdminLogin
    {

        public EmptyAdminLogin()
        {
            adminToken = "no-data";
            passHash = "no-data";
        }
    }

    /**
     * Callback for the external payment flow: ExternalIntentHandleActivity registers itself here,
     * and HomeActivity calls onPaymentCanceled on back press.
     */
    public static interface OnPayment
    {

        void onPaymentDone();

        void onPaymentCanceled();
    }

    private static App instance;
    private MainThreadBus mainThreadBus;

    public DeviceLogin deviceLogin = new EmptyDeviceLogin();
    public AdminLogin adminLogin = new EmptyAdminLogin();


    public OnPayment paymentListener;

    private Ads ads;

    /**
     * Filled by ExternalIntentHandleActivity from the incoming request and reset to empty when it
     * finishes; HomeActivity compares amountFlag against "flag_external_amount".
     */
    public String amountFlag = "";
    public String amountValue = "";

    public List<TerminalImage> terminalImages;
    public int lastBatteryLevel;
    public boolean resumedFromBackground;
    public List<Waiter> waiters;
    public List<SupportedCardTypes> cardTypes;
    public void onCreate()
    {
        super.onCreate();

        // Set before the bus is created, so anything reached through getInstance during startup
        // already finds this object.
        instance = this;

        this.mainThreadBus = new MainThreadBus();
    }


    public static App getInstance()
    {
        return instance;
    }




    public static MainThreadBus getMainThreadBus()
    {
        return instance.mainThreadBus;
    }

    public final void setDeviceLogin(DeviceLogin deviceLogin)
    {
        // A null login becomes the empty placeholder, so isDeviceLoggedIn then returns false.
        if (deviceLogin == null)
        {
            this.deviceLogin = new EmptyDeviceLogin();
        }
        else
        {
            this.deviceLogin = deviceLogin;
        }

        // Waiters are replaced only when the new login carries a list; a null login or a null
        // waiter list leaves the current waiters and the stored selection as they were.
        if (deviceLogin != null && deviceLogin.getWaiters() != null)
        {
            setWaiters(deviceLogin.getWaiters());
        }
    }

    public final void setWaiters(List<Waiter> waiters)
    {
        this.waiters = waiters;
        // A null or empty list clears the stored selection to -1, the value getSelectedWaiter
        // treats as "none".
        if (this.waiters == null || this.waiters.isEmpty())
        {
            Prefs.setWaiterId(-1);
        }
        // A selection that is still in the list is kept. Otherwise the first waiter is chosen:
        // with stored id 7 and no waiter 7 in the list, getSelectedWaiter returns null and the
        // first waiter's id is stored instead.
        if (getSelectedWaiter() == null && this.waiters != null && !this.waiters.isEmpty())
        {
            Prefs.setWaiterId(this.waiters.get(0).getWaiterId());
        }
    }

    public final boolean isDeviceLoggedIn()
    {
        return !(deviceLogin instanceof EmptyDeviceLogin);
    }

    public final Waiter getSelectedWaiter()
    {
        Waiter waiter = null;
        // Returns null when the list is null or empty, when no id is stored (-1), or when no entry
        // matches. indexOf needs Waiter equality to match a Waiter built from the id alone.
        if (waiters != null && !waiters.isEmpty() && Prefs.getWaiterId() != -1)
        {
            int pos = waiters.indexOf(new Waiter(Prefs.getWaiterId()));
            if (pos != -1)
            {
                waiter = waiters.get(pos);
            }
        }
        return waiter;
    }

    @Override
    public final void onResumed()
    {
        resumedFromBackground = true;
    }

    public final Ads getAds()
    {
        // While ads is null, the stored JSON is parsed again on every call. With nothing stored,
        // getAdsJson returns null and Gson's fromJson then returns null.
        if (ads == null)
        {
            return new Gson().fromJson(Prefs.getAdsJson(), Ads.class);
        }
        return ads;
    }
}
