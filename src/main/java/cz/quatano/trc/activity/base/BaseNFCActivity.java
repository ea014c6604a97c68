package cz.quatano.trc.activity.base;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Bundle;

import cz.quatano.trc.R;
import cz.quatano.trc.utils.EdenredNfcAdapter;

/**
 * Activity that owns the NFC adapter and passes its callbacks
 * to the current fragment when that fragment implements {@link NFCConsumer}.
 */
public class BaseNFCActivity extends BaseFragmentActivity implements EdenredNfcAdapter.NfcCallbacks {

    private EdenredNfcAdapter nfcAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        nfcAdapter = new EdenredNfcAdapter(this);
    }

    /**
     * Marks this activity as resumed, then first replays any stored intent before foreground
     * dispatch is set up.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        onActivityResumed();
        nfcAdapter.callbacks = this;
        // SINGLE_TOP makes tag intents arrive through onNewIntent on this instance rather than
        // starting a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(nfcAdapter.activity, 0,
                new Intent(nfcAdapter.activity, nfcAdapter.activity.getClass())
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter filter = new IntentFilter();
        filter.addAction(NfcAdapter.ACTION_TECH_DISCOVERED);
        NfcAdapter defaultAdapter = NfcAdapter.getDefaultAdapter(nfcAdapter.activity);
        if (nfcAdapter.pendingIntent != null)
            nfcAdapter.handleIntent(nfcAdapter.pendingIntent);
        // Dispatch NFC intents to this activity while it is in the foreground
        if (defaultAdapter != null && nfcAdapter.callbacks != null) {
            // Only ACTION_TECH_DISCOVERED with the adapter's tech lists is dispatched here. The
            // current intent is then handled too.
            defaultAdapter.enableForegroundDispatch(nfcAdapter.activity, pendingIntent,
                    new IntentFilter[]{filter}, EdenredNfcAdapter.techLists);
            nfcAdapter.handleIntent(nfcAdapter.callbacks.getIntent());
        }
    }

    /**
     * Called on every resume, once the fragments are resumed. Subclasses override it.
     */
    protected void onActivityResumed() {
    }

    @Override
    protected void onPause() {
        // Foreground dispatch has to be disabled before onPause returns. The adapter's callbacks
        // are cleared so a later resume starts fresh.
        NfcAdapter defaultAdapter = NfcAdapter.getDefaultAdapter(nfcAdapter.activity);
        if (defaultAdapter != null)
            defaultAdapter.disableForegroundDispatch(nfcAdapter.activity);
        nfcAdapter.callbacks = null;
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Notify the current fragment if it consumes NFC, then let the adapter handle the intent
        {
            // The fragment hears of the new intent before the adapter processes it.
            if (getCurrentFragment() instanceof NFCConsumer) {
                final NFCConsumer nfcConsumer = (NFCConsumer) getCurrentFragment();
                nfcConsumer.onNfcNewIntent();
            }
        }
        nfcAdapter.handleIntent(intent);
    }

    @Override
    public final void onError() {
        // The NFC callbacks reach the fragment only when it implements NFCConsumer and are dropped
        // otherwise. Errors and invalid data show the same message.
        if (getCurrentFragment() instanceof NFCConsumer)
            ((NFCConsumer) getCurrentFragment()).showNfcMessage(getString(R.string.error_brand_card));
    }

    @Override
    public final void onNoValidData() {
        if (getCurrentFragment() instanceof NFCConsumer)
            ((NFCConsumer) getCurrentFragment()).showNfcMessage(getString(R.string.error_brand_card));
    }

    @Override
    public final void onException() {
        if (getCurrentFragment() instanceof NFCConsumer)
            ((NFCConsumer) getCurrentFragment()).showNfcMessage(getString(R.string.error_technology));
    }

    @Override
    public final void onCardRead(String cardIDNumber, String result) {
        if (getCurrentFragment() instanceof NFCConsumer)
            ((NFCConsumer) getCurrentFragment()).onNfcData(cardIDNumber, result);
    }

    /**
     * Implemented by fragments that want NFC events from the hosting BaseNFCActivity.
     */
    public interface NFCConsumer {

        void onNfcNewIntent();

        void showNfcMessage(String message);

        void onNfcData(final String cardIDNumber, final String result);

    }

}
