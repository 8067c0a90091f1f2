/*
 * Computes the MD5 of a file's contents as 32 lowercase hex digits; RuntimeLoader uses it to
 * compare runtime jars. md5OfFile maps the whole file read-only into memory and hands the buffer
 * to digestToHex. A missing or unreadable file gives the empty string.
 */
package org.egret.egretnativeandroid;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileHasher {

  private static final char[] HEX_DIGITS =
      new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

  public static String md5OfFile(File f) {
    String res = "";
    FileInputStream inputStream = null;

    try {
      inputStream = new FileInputStream(f);
      ByteBuffer buff =
          inputStream.getChannel().map(FileChannel.MapMode.READ_ONLY, 0L, f.length());
      res = digestToHex(buff);
    } catch (FileNotFoundException e) {
      res = "";
    } catch (IOException e) {
      res = "";
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          ;
        }
      }

    }

    return res;
  }

  private static String digestToHex(ByteBuffer buff) {
    String hex;
    try {
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      md5.update(buff);
      byte[] digest = md5.digest();
      char[] hexChars = new char[32];
      int resultIdx = 0;

      for (int byteIdx = 0; byteIdx < 16; ++byteIdx) {
        byte b = digest[byteIdx];
        // b is sign-extended to int, so the mask after the shift keeps only the high nibble. For b
        // = -93 (0xA3), b >>> 4 is 0x0FFFFFFA and & 15 gives 10, so 'a' is written, then '3'.
        hexChars[resultIdx++] = HEX_DIGITS[b >>> 4 & 15];
        hexChars[resultIdx++] = HEX_DIGITS[b & 15];
      }

      hex = new String(hexChars);
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      hex = "";
    }

    return hex;
  }
}
