package stub.card;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

/**
 * The reader's half of the contactless-card stand-in ({@link Card}), for a card that can't be had
 * here: under Robolectric IsoDep runs as ShadowIsoDep, whose transceive only replays responses set
 * beforehand, so this shadow hands each command APDU to the card tapped with that Tag and returns
 * its answer. Other tags keep ShadowIsoDep's behaviour. src/test/resources/robolectric.properties
 * installs it for the tests and the start command.
 */
@Implements(IsoDep.class)
public class ShadowCardIsoDep extends ShadowIsoDep {

    private Card card;

    @Implementation
    @Override
    protected void __constructor__(Tag tag) {
        // A Tag that Card.tap did not make finds no card here, so transceive falls back to
        // ShadowIsoDep.
        card = Card.TAPPED.get(tag);
    }

    @Implementation
    @Override
    protected byte[] transceive(byte[] command) throws IOException {
        return card == null ? super.transceive(command) : card.transceive(command);
    }
}
