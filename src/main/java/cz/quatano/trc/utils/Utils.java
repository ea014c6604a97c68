/*
 * Static helpers for display formats, four-digit code checks, a SHA-256 digest and NFC
 * availability; only isNotBlocked keeps state, a code set built on first use and reused after.
 */
package cz.quatano.trc.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;

import cz.quatano.trc.App;
import cz.mibebex.hash.Hash;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class Utils {

  private static Set<String> blockedCodes;

  /**
   * Day and month without leading zeros, 24-hour clock; a new instance each call, so none is
   * shared.
   */
  public static SimpleDateFormat createDateFormat() {
    return new SimpleDateFormat("d.M.yyyy | H:mm", Locale.getDefault());
  }

  /**
   * Input order is passHash, then deviceId, then nonce; changing it changes the hash. Returns null if
   * UTF-8 is unsupported.
   */
  public static String computeSha256(final String passHash, long nonce, String deviceId) {
    try {
      // The nonce is appended in decimal, e.g. 42 adds "42" after deviceId.
      return Hash.hash(passHash + deviceId + nonce, "SHA-256", "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return null;
    }
  }

  public static NfcStatus getNfcStatus() {
    final PackageManager pm = App.getInstance().getPackageManager();
    if (!pm.hasSystemFeature(PackageManager.FEATURE_NFC)) {
      return NfcStatus.NOT_SUPPORTED;
    }
    final NfcManager nfcManager = (NfcManager) App.getInstance().getSystemService(Context.NFC_SERVICE);
    final NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();
    // A device reporting the feature but giving no adapter also counts as DISABLED.
    if (nfcAdapter == null || !nfcAdapter.isEnabled()) {
      return NfcStatus.DISABLED;
    }
    return NfcStatus.ENABLED;
  }

  /**
   * Rejects four-digit runs that ascend, descend or repeat, wrapping past 9: 30 codes such as
   * "7890", "1111", "3210". Only exact matches are refused, so other lengths pass.
   */
  public static boolean isNotBlocked(final String number) {
    if (blockedCodes == null) {
      blockedCodes = new HashSet<>();

      for (int i = 0; i < 10; i++) {
        String descending;
        String repeated;
        String ascending;
        descending = repeated = ascending = "";
        for (int j = 0; j < 4; j++) {
          ascending += (i + j) % 10;
          repeated += (i + 0) % 10;
          // Subtracting from 20 keeps the value positive: i = 0 gives 0, 9, 8, 7.
          descending += (20 - (i + j)) % 10;
        }
        blockedCodes.add(ascending);
        blockedCodes.add(repeated);
        blockedCodes.add(descending);
      }
    }
    return !blockedCodes.contains(number);
  }

  public static int countDecimalPlaces(final BigDecimal value) {
    final String string = value.toPlainString();
    final int index = string.indexOf(".");
    // Trailing zeros count: 12.340 gives 3, while 1E+3 prints as 1000 and gives 0.
    return index < 0 ? 0 : string.length() - index - 1;
  }

  public static String formatNumber(final double toFormat) {
    final DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
    symbols.setGroupingSeparator(' ');
    // No fraction digits, so values round half-even: 1234567.5 becomes "1 234 568".
    return new DecimalFormat("###,###", symbols).format(toFormat);
  }

  public static boolean isNumeric(final String toCheck) {
    // Whole numbers only: the amount and card screens parse it with Integer.parseInt and Long.parseLong.
    return toCheck.matches("[+-]?\\d+");
  }

  /**
   * Create a new instance of {@link java.text.DecimalFormat} for the Canadian locale with space grouping separator set
   *
   * @return {@code DecimalFormat} instance
   */
  public static DecimalFormat createCanadianFormat() {
    final DecimalFormat numberFormat = (DecimalFormat) NumberFormat.getInstance(Locale.CANADA);
    final DecimalFormatSymbols decimalFormatSymbols = numberFormat.getDecimalFormatSymbols();
    decimalFormatSymbols.setGroupingSeparator(' ');
    // getDecimalFormatSymbols returns a copy, so changes apply only once set back.
    numberFormat.setDecimalFormatSymbols(decimalFormatSymbols);

    return numberFormat;
  }

  public enum NfcStatus {
    ENABLED,
    DISABLED,
    NOT_SUPPORTED
  }
}
