package cz.quatano.trc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import cz.quatano.trc.activity.PaymentActivity;
import cz.quatano.trc.api.ApiServer;
import cz.quatano.trc.api.ApiUtils;
import cz.quatano.trc.api.model.ReqDeviceAdminReg;
import cz.quatano.trc.api.model.ReqDeviceLogin;
import cz.quatano.trc.api.model.ReqRegister;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.Start;
import stub.backend.Backend;
import stub.card.Card;

@RunWith(RobolectricTestRunner.class)
public class NfcTapTest {

    @Test
    public void tappedCardPaysAndAnotherCardIsRefused() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("trc.endpoint", backend.url());
        Start.plugIn();
        ApiServer api = ApiUtils.server();
        String sik = api.terminalRegister(new ReqDeviceAdminReg("admin@nfc.example", "hash", "nfc-did", 102,
                new ReqRegister("12345678", "BNR", "1234"))).getSik();
        App.getInstance().setDeviceLogin(api.login(new ReqDeviceLogin(sik, "nfc-did")));

        ActivityController<PaymentActivity> refused = pay();
        Card.withoutApplication().tap();
        String shown = ((TextView) refused.get().findViewById(R.id.message)).getText().toString();
        assertTrue(shown, shown.endsWith(App.getInstance().getString(R.string.error_brand_card)));
        refused.pause();

        pay();
        new Card("6274000000001111", "1000000001", "2812").tap();
        for (int i = 0; i < 100 && backend.transactions().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("1000000001", backend.transactions().get(0).serial);
        assertEquals("4880.00", backend.card("1000000001").balance.toPlainString());
        backend.stop();
    }

    /** The payment screen for 120, as PaymentFragment starts it once the amount is entered. */
    private static ActivityController<PaymentActivity> pay() {
        return Robolectric.buildActivity(PaymentActivity.class,
                PaymentActivity.createPaymentIntent(App.getInstance(), "120", 0)).setup();
    }
}
