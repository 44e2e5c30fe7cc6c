/*
 * Wraps the platform's crypto APIs as static helpers: symmetric AES/CBC encryption and decryption
 * with Base64 text on the wire, RSA public-key encryption, and a text dump of every registered
 * provider's algorithms. The AES pair builds its IV from the same constant on each call, so text
 * from aesEncrypt decrypts only through aesDecrypt with the same key bytes and Base64 flags. Every
 * cipher call catches all exceptions, prints the stack trace and returns null, so callers must
 * treat null as failure.
 */
package com.welsavik.common.utils;

import android.util.Base64;

import timber.log.Timber;

import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryptor {

  private static final String TAG = "Encryptor";

  public static final String AES_ALGORITHM = "AES";
  public static final String AES_CIPHER_ALGORITHM = "AES/CBC/PKCS5PADDING";

  public static final String RSA_ALGORITHM = "RSA";
  public static final String RSA_CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";
  /**
   * Its UTF-8 bytes form the CBC IV for both aesEncrypt and aesDecrypt, so changing it makes all
   * earlier ciphertext undecryptable.
   */
  public static final String IV_PARAM_KEY = "l89P12UnEQop87N0";

  /**
   * Returns a fresh AES key made with the provider's default key size; its getEncoded() bytes are
   * what the aes methods take as key.
   */
  public static SecretKey generateSecretKey() {
    KeyGenerator keyGen = null;
    try {
      keyGen = KeyGenerator.getInstance(AES_ALGORITHM);
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return keyGen.generateKey();
  }

  /**
   * Shortcut for the three-argument form with Base64.DEFAULT, which wraps long output in lines
   * ending in a newline.
   */
  public static String aesEncrypt(byte[] key, String content) {
    return aesEncrypt(key, content, Base64.DEFAULT);
  }

  public static String aesEncrypt(byte[] key, String content, int base64flags) {
    String encodedString = null;
    try {
      IvParameterSpec iv = new IvParameterSpec(IV_PARAM_KEY.getBytes("UTF-8"));
      SecretKeySpec skeySpec = new SecretKeySpec(key, AES_ALGORITHM);

      Cipher cipher = Cipher.getInstance(AES_CIPHER_ALGORITHM);
      cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

      // The plaintext is encoded with the platform default charset, and aesDecrypt rebuilds the
      // String with that same default.
      byte[] encrypted = cipher.doFinal(content.getBytes());
      encodedString = new String(Base64.encode(encrypted, base64flags));
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    // Null when the key length is not a valid AES size or any other step throws.
    return encodedString;
  }

  public static String aesDecrypt(byte[] key, String encrypted) {
    return aesDecrypt(key, encrypted, Base64.DEFAULT);
  }

  public static String aesDecrypt(byte[] key, String encrypted, int base64flags) {
    String decryptedString = null;
    try {
      IvParameterSpec iv = new IvParameterSpec(IV_PARAM_KEY.getBytes("UTF-8"));
      SecretKeySpec skeySpec = new SecretKeySpec(key, AES_ALGORITHM);

      Cipher cipher = Cipher.getInstance(AES_CIPHER_ALGORITHM);
      cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

      // The flags must match the ones used when encrypting; padding that does not check out on
      // decrypt, for example from a wrong key, throws and the method returns null.
      byte[] original = cipher.doFinal(Base64.decode(encrypted, base64flags));
      decryptedString = new String(original);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return decryptedString;
  }

  /**
   * Encodes the text as UTF-8 and then encrypts it with the byte[] overload.
   */
  public static String rsaEncrypt(PublicKey publicKey, String content, int base64flags) {
    byte[] bytes = content.getBytes(Charset.forName("UTF-8"));
    return rsaEncrypt(publicKey, bytes, base64flags);
  }

  public static String rsaEncrypt(PublicKey publicKey, byte[] content, int base64flags) {
    String encodedString = null;
    try {
      Cipher cipher = Cipher.getInstance(RSA_CIPHER_ALGORITHM);
      cipher.init(Cipher.ENCRYPT_MODE, publicKey);

      // With PKCS#1 v1.5 padding the input may be at most the modulus size minus 11 bytes, for
      // example 245 bytes for a 2048-bit key; longer input throws and the method returns null.
      byte[] encrypted = cipher.doFinal(content);
      Timber.tag(TAG).v("bytes.length " + content.length + " encrypted size " + encrypted.length);
      encodedString = new String(Base64.encode(encrypted, base64flags));
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return encodedString;
  }

  /**
   * Builds one line per provider, service and algorithm, such as
   * "[P#1:Name][S#2:Cipher][A#3:AES]", with all three counters starting at 1 and the services and
   * algorithms in sorted order.
   */
  public static String listSupportedAlgorithms() {
    String list = "";

    Provider[] providers = Security.getProviders();
    for (int i = 0; i < providers.length; i++) {

      Set<Object> keys = providers[i].keySet();

      // Get services
      Set<String> services = new TreeSet<>();
      for (Object key : keys) {
        // Provider keys may carry an attribute after a space, such as "Cipher.AES SupportedModes",
        // so only the part before the first space is kept.
        String k = key.toString().split(" ")[0];

        if (k.startsWith("Alg.Alias.")) {
          // Drops the 10-character "Alg.Alias." prefix, so "Alg.Alias.Cipher.X" is counted under
          // the service "Cipher".
          k = k.substring(10);
        }
        services.add(k.substring(0, k.indexOf('.')));
      }

      int j = 1;

      for (String service : services) {
        Set<String> algorithms = new TreeSet<>();

        for (Object key : keys) {
          String k = key.toString().split(" ")[0];
          if (k.startsWith(service + ".")) {
            algorithms.add(k.substring(service.length() + 1));
          } else if (k.startsWith("Alg.Alias." + service + ".")) {
            // That's an alias
            algorithms.add(k.substring(service.length() + 11));
          }
        }
        int k = 1;
        for (String algorithm : algorithms) {
          list = list + "[P#" + (i + 1) + ":" + providers[i].getName() + "][S#" + j + ":" + service +
              "][A#" + k + ":" + algorithm + "]\n";
          k++;
        }
        j++;
      }
    }
    return list;
  }
}
