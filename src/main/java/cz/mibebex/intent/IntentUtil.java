/*
 * Starts the dialler with a tel: URI; Uri.fromParts encodes the number, so characters such as '#'
 * reach the dialler intact.
 */
package cz.mibebex.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents that hand the user over to other apps.
 */
public class IntentUtil {

    /**
     * Opens the phone dialler with the number filled in; the user still places the call.
     */
    public static void dial(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }
}
