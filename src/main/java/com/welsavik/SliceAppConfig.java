/*
 * Holds app-wide flags and, when constructed, loads an RSA public key from a raw resource. The
 * resource is read whole, decoded as X.509 key data and kept in publicKey. Any failure is logged
 * and leaves publicKey null, and isRecent compares lastSyncTime with the clock.
 */
package com.welsavik;

import android.app.Application;

import java.io.DataInputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import timber.log.Timber;

public class SliceAppConfig {

    public PublicKey publicKey;
    public long lastSyncTime = 0;
    public boolean isLoaded = false;
    public boolean isReady = false;
    public boolean isFirstRun = false;
    public boolean isDebug = false;

    public SliceAppConfig(final Application application) {
        DataInputStream dos = null;
        try {
            final X509EncodedKeySpec spec;
            final KeyFactory keyFactory;
            final InputStream is = application.getResources().openRawResource(R.raw.slice_hs_2048_public_key);
            dos = new DataInputStream(is);

            final byte[] bufA = new byte[1024];
            int readLength;
            byte[] bufB = new byte[0];
            // read returns -1 at the end of the stream. Each pass grows bufB by readLength, so
            // reads of 1024 and 270 bytes give a 1294-byte array.
            while ((readLength = dos.read(bufA)) >= 0) {
                final byte[] bufC = new byte[bufB.length + readLength];
                System.arraycopy(bufB, 0, bufC, 0, bufB.length);
                System.arraycopy(bufA, 0, bufC, bufB.length, readLength);
                bufB = bufC;
            }

            spec = new X509EncodedKeySpec(bufB);
            keyFactory = KeyFactory.getInstance("RSA");
            this.publicKey = keyFactory.generatePublic(spec);
        } catch (Exception exc) {
            Timber.tag("SliceAppConfig").e(exc.getMessage());
        } finally {
            if(dos != null) {
                try {
                    dos.close();
                } catch (Exception ignore) {
                    Timber.tag("SliceAppConfig").e(ignore.getMessage());
                }
            }
        }
    }

    /**
     * While lastSyncTime is still 0, the difference is the whole epoch time in milliseconds, far
     * above 30000, so the result is false until a sync time is set.
     */
    public boolean isRecent() {
        final long recentWindowMs = 1000L * 30L;
        return (System.currentTimeMillis() - this.lastSyncTime) < recentWindowMs;
    }

}
