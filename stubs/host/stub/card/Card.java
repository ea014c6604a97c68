package stub.card;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * A stand-in for a contactless meal-voucher card, a device that can't be had here. It answers the
 * ISO 7816-4 commands the app's reader sends the way such a card does: SELECT of the PPSE
 * "2PAY.SYS.DDF01" lists its one payment application, SELECT of that application's AID answers
 * its FCI, and READ RECORD 1 of SFI 1 (after that SELECT) answers a record template 70 with
 * track 1 in tag 56, "B" + PAN + "^" + serial + "/^" + expiry (YYMM) + service code. Every answer
 * is BER-TLV with one-byte lengths and ends in status 9000; an unknown name answers 6A82, a record
 * it hasn't 6A83 and an unknown instruction 6D00. {@link #tap()} holds it to the running app's
 * reader; {@link ShadowCardIsoDep} carries the commands to it.
 */
public final class Card {

    /** The payment application the app reads. */
    static final byte[] AID = {(byte) 0xA0, 0x00, 0x00, 0x00, 0x04, 0x10, 0x10};
    /** Another scheme's application, for a card the app can't read. */
    static final byte[] OTHER_AID = {(byte) 0xA0, 0x00, 0x00, 0x00, 0x03, 0x10, 0x10};
    static final byte[] PPSE = "2PAY.SYS.DDF01".getBytes(StandardCharsets.US_ASCII);
    static final byte[] OK = {(byte) 0x90, 0x00};

    /** Which card each tapped tag is, for the IsoDep the app gets from it. */
    static final Map<Tag, Card> TAPPED = new WeakHashMap<>();

    private final byte[] aid;
    private final String track1;
    private boolean selected;

    /** A meal-voucher card with this PAN (16 to 19 digits), serial (2 to 26 digits) and expiry (YYMM). */
    public Card(String pan, String serial, String expiry) {
        this(AID, pan, serial, expiry);
    }

    private Card(byte[] aid, String pan, String serial, String expiry) {
        this.aid = aid;
        this.track1 = "B" + pan + "^" + serial + "/^" + expiry + "201";
    }

    /** A contactless card without the meal-voucher application: its PPSE lists only another scheme's. */
    public static Card withoutApplication() {
        return new Card(OTHER_AID, "4000000000000002", "0000000000", "3012");
    }

    /** The card's answer to one command APDU. */
    public byte[] transceive(byte[] command) {
        // Any command under five bytes answers 6700, so a four-byte APDU with no Lc or Le, which
        // ISO 7816-4 allows, is refused here.
        if (command.length < 5) {
            return new byte[]{0x67, 0x00};
        }
        // Byte 4 is taken as Lc but never checked against the bytes that follow: a short command
        // is cut at its end, and an Le after the data is dropped.
        byte[] data = Arrays.copyOfRange(command, 5, Math.min(command.length, 5 + (command[4] & 0xFF)));
        if (command[1] == (byte) 0xA4 && command[2] == 0x04) {
            selected = false;
            if (Arrays.equals(data, PPSE)) {
                return answer(tlv(0x6F, tlv(0x84, PPSE), tlv(0xA5, tlv(0xBF0C, tlv(0x61,
                        tlv(0x4F, aid), tlv(0x50, label()), tlv(0x87, new byte[]{1}))))));
            }
            if (Arrays.equals(data, aid)) {
                selected = true;
                return answer(tlv(0x6F, tlv(0x84, aid), tlv(0xA5, tlv(0x50, label()), tlv(0x87, new byte[]{1}))));
            }
            return new byte[]{0x6A, (byte) 0x82};
        }
        if (command[1] == (byte) 0xB2) {
            if (selected && command[2] == 0x01 && command[3] == 0x0C) {
                return answer(tlv(0x70, tlv(0x56, track1.getBytes(StandardCharsets.US_ASCII))));
            }
            return new byte[]{0x6A, (byte) 0x83};
        }
        return new byte[]{0x6D, 0x00};
    }

    /**
     * Holds the card to the running app's reader, as Android's foreground dispatch hands it over:
     * the activity that enabled foreground dispatch (the one in front) gets its PendingIntent filled
     * in with ACTION_TECH_DISCOVERED, EXTRA_TAG (a Tag offering IsoDep) and EXTRA_ID, through
     * onNewIntent while it stays resumed (as ActivityController.newIntent delivers one). Then the
     * main looper runs what the app posted.
     */
    public void tap() {
        selected = false;
        byte[] uid = new byte[4];
        new Random().nextBytes(uid);
        uid[0] = 0x08;
        Tag tag = Tag.createMockTag(uid, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 0L);
        TAPPED.put(tag, this);
        ShadowNfcAdapter reader = Shadows.shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication()));
        Activity front = reader.getEnabledActivity();
        Intent intent = new Intent(Shadows.shadowOf(reader.getIntent()).getSavedIntent());
        intent.fillIn(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, uid), 0);
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(front, intent);
        ShadowLooper.idleMainLooper();
    }

    private byte[] label() {
        return (aid == AID ? "MEAL VOUCHER" : "DEBIT").getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] answer(byte[] tlv) {
        return concat(tlv, OK);
    }

    /** One BER-TLV: a one- or two-byte tag, a one-byte length, the values one after another. */
    private static byte[] tlv(int tag, byte[]... values) {
        byte[] value = concat(values);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (tag > 0xFF) {
            out.write(tag >> 8);
        }
        out.write(tag);
        // A length of 128 or more is written as one byte, without the 81 prefix BER-TLV needs, and
        // above 255 it wraps; the answers built here stay below 128.
        out.write(value.length);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
