/*
 * Checks the value BaseApiTask sends in place of the admin password: wrapPassHash hashes the
 * password hash, the device id and the nonce joined together, and returns null for null.
 */
package cz.quatano.trc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Bundle;

import cz.mibebex.hash.Hash;
import cz.quatano.trc.api.BaseApiTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HashTest {

    @Test
    public void passHeaderIsTheSha256OfHashDeviceAndNonce() {
        String hash = Hash.hash("Heslo123");
        assertEquals("163d638cef03b7bdf9cd3115398375420e4b1119d41aad82783f3064d06ef3c6", hash);
        // An anonymous task with an empty loadInBackground is only used to reach wrapPassHash.
        BaseApiTask<Object> task = new BaseApiTask<Object>(0) {
            @Override
            protected void loadInBackground(Object request, Bundle resultData) {
            }
        };
        String did = Prefs.getDeviceId();
        // The order is the hash, then the device id, then the nonce, and a different nonce gives a
        // different value.
        assertEquals(Hash.hash(hash + did + 42), task.wrapPassHash(hash, 42));
        assertNotEquals(task.wrapPassHash(hash, 42), task.wrapPassHash(hash, 43));
        assertEquals(null, task.wrapPassHash(null, 42));
    }
}
