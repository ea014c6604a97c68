package cz.quatano.trc.utils;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import cz.quatano.trc.model.nfc.MCSelectResponse;
import cz.quatano.trc.model.nfc.PPSESelectResponse;
import cz.quatano.trc.model.nfc.ReadSfi1Response;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * NFC reader to read cards
 */
public class EdenredNfcAdapter {
    /**
     * IsoDep tech list. Can be used in {@link NfcAdapter#enableForegroundDispatch} call.
     */
    public static final String[][] techLists = new String[][]{
            new String[]{
                    android.nfc.tech.IsoDep.class.getName()
            }
    };

    /**
     * NFC reader callbacks
     */
    public interface NfcCallbacks {
        /**
         * Called when a card is successfully read
         *
         * @param pan    PAN
         * @param serial card serial number
         */
        void onCardRead(String pan, String serial);

        /**
         * Called when card data format retrieved from the smart card chip is not valid
         */
        void onNoValidData();

        /**
         * Called when an NFC error occurs
         */
        void onError();

        /**
         * Called when an exception occurs
         */
        void onException();

        /**
         * Return last known NFC intent.
         *
         * @return Intent
         */
        Intent getIntent();
    }

    /**
     * SELECT by name (INS 0xA4, P1 0x04). Lc 0x0E means 14 data bytes follow, which is exactly the
     * length of the Data rows. Le 0x00 asks the card for its full response.
     */
    private static final byte[] ppseSelectCommand =
            new byte[]{
                    (byte) 0x00,                                /*CLA*/
                    (byte) 0xA4,                                /*INS*/
                    (byte) 0x04,                                /*P1*/
                    (byte) 0x00,                                /*P2*/
                    (byte) 0x0E,                                /*Lc*/
                    (byte) 0x32, (byte) 0x50, (byte) 0x41,      /*Data*/
                    (byte) 0x59, (byte) 0x2E, (byte) 0x53,      /*Data*/
                    (byte) 0x59, (byte) 0x53, (byte) 0x2E,      /*Data*/
                    (byte) 0x44, (byte) 0x44, (byte) 0x46,      /*Data*/
                    (byte) 0x30, (byte) 0x31,                   /*Data*/
                    (byte) 0x00                                 /*Le*/
            };

    /**
     * Application SELECT. Lc 0x07 covers the seven data bytes, which are the same bytes as mcAid;
     * change both together.
     */
    private static final byte[] mcSelectCommand =
            new byte[]{
                    (byte) 0x00,                            /*CLA*/
                    (byte) 0xA4,                            /*INS*/
                    (byte) 0x04,                            /*P1*/
                    (byte) 0x00,                            /*P2*/
                    (byte) 0x07,                            /*Lc*/
                    (byte) 0xA0,                            /*Data*/
                    (byte) 0x00, (byte) 0x00,               /*Data*/
                    (byte) 0x00, (byte) 0x04,               /*Data*/
                    (byte) 0x10, (byte) 0x10,               /*Data*/
                    (byte) 0x00                             /*Le*/
            };

    /**
     * Compared with each AID listed in the PPSE response. It must equal the data bytes of
     * mcSelectCommand.
     */
    private static final byte[] mcAid =
            new byte[]{
                    (byte) 0xA0,        /*AID*/
                    (byte) 0x00,        /*AID*/
                    (byte) 0x00,        /*AID*/
                    (byte) 0x00,        /*AID*/
                    (byte) 0x04,        /*AID*/
                    (byte) 0x10,        /*AID*/
                    (byte) 0x10         /*AID*/
            };

    /**
     * READ RECORD, record 1. P2 0x0C is (SFI 1 << 3) | 4, so 8 | 4 = 12, where the 4 marks P1 as a
     * record number.
     */
    private static final byte[] readSfi1Command =
            new byte[]{
                    (byte) 0x00,    /*CLA*/
                    (byte) 0xB2,    /*INS*/
                    (byte) 0x01,    /*P1*/
                    (byte) 0x0C,    /*P2*/
                    (byte) 0x00     /*Le*/
            };

    /**
     * NFC callbacks instance
     */
    public NfcCallbacks callbacks;
    public Activity activity;
    public Intent pendingIntent;

    /**
     * Construct an NFC adapter
     *
     * @param activity the activity to pair the adapter with
     */
    public EdenredNfcAdapter(final Activity activity) {
        this.activity = activity;
    }

    /**
     * Reads the card from an NFC intent, or stores the intent if no callbacks are set.
     */
    public final void handleIntent(final Intent intent) {
      // Without callbacks, only the latest intent is kept and each new one overwrites it. Once
      // callbacks exist, any stored intent is dropped and this one is read.
      if (callbacks == null) {
        pendingIntent = intent;
        return;
      } else {
        pendingIntent = null;
      }

        final String action = intent.getAction();
        // Only ACTION_TECH_DISCOVERED is handled, which matches the IsoDep entry in techLists.
        if (!NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            return; /*unknown action*/
        }

		try {
            final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            final IsoDep isoDep = IsoDep.get(tag);
            // IsoDep.get returns null when the tag does not offer IsoDep.
            if (isoDep == null) {
                callbacks.onError();
                return;
            }

            // Every failure inside this block leaves through "break broadcast", so the
            // isoDep.close() after it still runs.
            broadcast:
            {
                byte[] ret;
                isoDep.connect();

                // Raises the timeout to at least 1000 ms. A longer default timeout is left
                // unchanged.
                final int defaultTagTimeout = isoDep.getTimeout();
                if (defaultTagTimeout < 1000) {
                    isoDep.setTimeout(1000);
                }

                // Order matters: PPSE select, then application select, then record read. Each
                // command relies on the card state left by the one before.
                ret = isoDep.transceive(ppseSelectCommand);
                final PPSESelectResponse ppseSelectResponse = new PPSESelectResponse(ret);
                if (!ppseSelectResponse.isValid()) {
                    callbacks.onError();
                    break broadcast;
                }

                boolean mcAppFound = false;
                // Only the first template whose AID equals mcAid is processed. Every path inside
                // the loop body ends the loop, so later templates are never tried.
                for (final PPSESelectResponse.ApplicationTemplate template : ppseSelectResponse.templates) {
                    if (!Arrays.equals(template.aid, mcAid)) {
                        continue; /*not a MasterCard PayPass application, try next one*/
                    }
                    mcAppFound = true;
                    ret = isoDep.transceive(mcSelectCommand);
                    final MCSelectResponse mcSelectResponse = new MCSelectResponse(ret);
                    if (!mcSelectResponse.isValid()) {
                        callbacks.onError();
                        break broadcast;
                    }

                    ret = isoDep.transceive(readSfi1Command);
                    final ReadSfi1Response readSfi1Response = new ReadSfi1Response(ret);
                    if (!readSfi1Response.isValid()) {
                        callbacks.onError();
                        break broadcast;
                    }

                    // The track bytes are decoded with the platform default charset.
                    final String track1Data = new String(readSfi1Response.track1Data);

                    try {
                        String pan, serial;

                        /*PAN*/
                        int fieldSeparatorStart = track1Data.indexOf("^");
                        // Layout used: one leading character, the PAN up to the first '^', the
                        // serial up to "/^", then YYMM. For example
                        // "B1234567890123456^0012345/^2512" gives PAN 1234567890123456, serial
                        // 0012345 and expiry 2512. A missing separator makes indexOf return -1,
                        // substring throws, and the result is onNoValidData.
                        pan = track1Data.substring(1, fieldSeparatorStart);

                        /*serial*/
                        int fieldSeparatorEnd = track1Data.indexOf("/^");
                        serial = track1Data.substring(fieldSeparatorStart + 1, fieldSeparatorEnd);

                        /*expiration date*/
                        fieldSeparatorStart = fieldSeparatorEnd + 2;
                        final String expirationDateString = track1Data.substring(fieldSeparatorStart, fieldSeparatorStart + 4);
                        DateFormat dateFormat = new SimpleDateFormat("yyMM");
                        final TimeZone utc = TimeZone.getTimeZone("UTC");
                        dateFormat.setTimeZone(utc);
                        final Calendar expirationDateCal = Calendar.getInstance(utc);
                        expirationDateCal.setTime(dateFormat.parse(expirationDateString));
                        // Moves the expiry to the last millisecond of that month in UTC, e.g.
                        // "2502" becomes 28.02.2025 23:59:59.999. Nothing reads it afterwards, and
                        // callbacks never receive it.
                        expirationDateCal.set(Calendar.DAY_OF_MONTH, expirationDateCal.getActualMaximum(Calendar.DAY_OF_MONTH));
                        expirationDateCal.set(Calendar.HOUR_OF_DAY, expirationDateCal.getActualMaximum(Calendar.HOUR_OF_DAY));
                        expirationDateCal.set(Calendar.MINUTE, expirationDateCal.getActualMaximum(Calendar.MINUTE));
                        expirationDateCal.set(Calendar.SECOND, expirationDateCal.getActualMaximum(Calendar.SECOND));
                        expirationDateCal.set(Calendar.MILLISECOND, expirationDateCal.getActualMaximum(Calendar.MILLISECOND));

                        // The PAN needs 16 to 19 digits and the serial 2 to 26. Anything else,
                        // including a parse exception, falls through to onNoValidData.
                        if (pan.matches("\\d{16,19}") && serial.matches("\\d{2,26}")) {
                            /*broadcast*/
                            callbacks.onCardRead(pan, serial);
                            // Leaves the for loop and skips onNoValidData. mcAppFound is already
                            // true, so onError is not called either.
                            break; /*work is done, exit now*/
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    callbacks.onNoValidData();
                    break broadcast;
                }
                // Covers an empty template list as well as one with no matching AID.
                if (!mcAppFound) {
                    callbacks.onError();
                }
            } /*broadcast*/
            // Reached only when the block ends without an exception.
            isoDep.close();
        } catch (Exception e) {
            e.printStackTrace();
            callbacks.onException();
        }
    }
}
