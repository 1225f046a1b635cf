/*
 * Provides a SecureRandom engine built on AES. setSeed hashes the seed into an encryption key, a
 * decryption key and a 16-byte chain state. Each byte request then reads from a 16-byte output
 * block, which is refilled by encrypt-decrypt-encrypt rounds over the current time and the chain
 * state. engineGenerateSeed gathers bytes from the IAIK default seed generator. The seed must be
 * set before bytes are requested, because the ciphers are created only in engineSetSeed.
 */
package com.solrator.toolkit.security.provider;

import com.solrator.toolkit.util.ByteArray;

import iaik.security.cipher.SecretKey;
import iaik.security.md.SHA;
import iaik.security.random.RandomException;
import iaik.security.random.SecRandom;

import java.security.MessageDigest;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class AnsiRandom extends SecRandom {

  private byte[] encryptKey = new byte[32];
  private byte[] decryptKey = new byte[32];
  /**
   * Carried between refills: each refill mixes it into the new output block and then replaces it.
   */
  private byte[] chainState = new byte[16];
  private byte[] outputBlock = new byte[16];
  private byte[] counter = new byte[8];
  /**
   * Number of unread bytes left in outputBlock; it starts at 0, so the first request triggers a
   * refill.
   */
  private int bufferPos;
  private Cipher encryptCipher;
  private Cipher decryptCipher;

  protected byte[] engineGenerateSeed(int n) {
    ByteArray seedArray = new ByteArray();
    iaik.security.random.SeedGenerator sg = null;
    byte[] seed = new byte[n];
    int pos = 0;
    // A do-while, so the generator is asked at least once even for n = 0; if each call yields 20
    // bytes, n = 50 takes three calls and the last 10 of the 60 bytes are dropped.
    do {
      sg = iaik.security.random.SeedGenerator.getDefault();
      byte[] tmp = sg.getSeed();
      seedArray.append(tmp);
      pos += tmp.length;
    }
    while (pos < n);

    System.arraycopy(seedArray.getArray(), 0, seed, 0, n);
    return seed;
  }

  protected void engineSetSeed(byte[] seed) {

    MessageDigest sha = new SHA();

    byte[] keys = new byte[1];

    ByteArray output = new ByteArray();
    ByteArray input = ( new ByteArray(seed) );

    // four SHA-1 blocks give the 80 bytes needed for both keys and the initial state
    for(int i = 1; i < 5; i++)
    {
      sha.update(input.getArray());
      output.append(sha.digest());
      sha.reset();
      // The next round hashes the seed followed by one byte of i, so the four digests cover seed,
      // seed|1, seed|2 and seed|3; the input built in the last round is never hashed.
      keys[0] = (byte)i;
      input = new ByteArray(seed);
      input.append(keys);
    }

    keys = output.getArray();

    // The 80 digest bytes split into encryptKey 0..31, decryptKey 32..63 and chainState 64..79.
    System.arraycopy(keys, 0, encryptKey, 0, 32);
    System.arraycopy(keys, 32, decryptKey, 0, 32);
    System.arraycopy(keys, 64, chainState, 0, 16);

    try {
      encryptCipher = Cipher.getInstance("AES/ECB/NoPadding");
      decryptCipher = Cipher.getInstance("AES/ECB/NoPadding");
      // Both keys are 32 bytes, so both ciphers run AES with 256-bit keys; any failure here, such
      // as no AES implementation, becomes a RandomException.
      encryptCipher.init(Cipher.ENCRYPT_MODE, new SecretKey(encryptKey,"RAW"));
      decryptCipher.init(Cipher.DECRYPT_MODE, new SecretKey(decryptKey,"RAW"));
    } catch(Exception e) {
      throw new RandomException("Could not get AES algorithm!");
    }
  }

  private byte nextByte() {
    byte[] input = null;
    if(bufferPos == 0) {
      // refill the output block from the encrypted time stamp and the chained state
      ByteArray timeArray = new ByteArray(System.currentTimeMillis());
      timeArray.append(counter);
      // With NoPadding the input must fill whole 16-byte blocks; otherwise doFinal throws
      // IllegalBlockSizeException, which is reported as a RandomException.
      input = timeArray.getArray();
      try {
        byte[] dt = encryptCipher.doFinal(input);
        dt = decryptCipher.doFinal(dt);
        byte[] intermediate = encryptCipher.doFinal(dt);

        // New output block: intermediate XOR previous chainState, then encrypt, decrypt, encrypt.
        dt = xorBytes(intermediate, chainState);
        dt = encryptCipher.doFinal(dt);
        dt = decryptCipher.doFinal(dt);
        outputBlock = encryptCipher.doFinal(dt);

        // The next chain state comes from the same intermediate value XORed with the new output
        // block, so each block feeds into the following refill.
        dt = xorBytes(intermediate, outputBlock);
        dt = encryptCipher.doFinal(dt);
        dt = decryptCipher.doFinal(dt);
        chainState = encryptCipher.doFinal(dt);
        bufferPos = outputBlock.length;
      } catch(BadPaddingException e) {
        throw new RandomException(e.getMessage());
      } catch(IllegalBlockSizeException e) {
        throw new RandomException(e.getMessage());
      }
    }
    // Reads from the front of the block: bufferPos 16 gives index 0 and bufferPos 1 gives index
    // 15, after which bufferPos is 0 and the next call refills.
    return outputBlock[outputBlock.length - bufferPos--];
  }

  protected void engineNextBytes(byte[] bytes) {
    for(int i = 0; i < bytes.length; i++) {
      bytes[i] = nextByte();
    }
  }

  /**
   * The result length follows a; b must be at least as long, or the loop throws
   * ArrayIndexOutOfBoundsException.
   */
  static byte[] xorBytes(byte[] a, byte[] b) {

    byte[] res = new byte[a.length];

    for(int i = 0; i < res.length; i++)
      res[i] = (byte)(a[i] ^ b[i]);

    return res;
  }

  public AnsiRandom() throws RandomException {
    // The license check runs only when os.name equals "OS/390"; on other platforms the constructor
    // does nothing more.
    if (System.getProperty(Entrust.osNameProperty).equals(Entrust.zosPlatformName)) {
      Entrust.checkLicense();
    }
  }
}
