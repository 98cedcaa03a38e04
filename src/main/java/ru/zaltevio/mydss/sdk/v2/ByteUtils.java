/*
 * Static helpers convert between byte arrays and Base64, hex strings and integers for this
 * package. The int pair is little-endian, and intToBytes and bytesToInt undo each other. The long
 * pair is big-endian over exactly eight bytes, so the int and long forms must not be mixed.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.util.Base64;

import java.util.Locale;

final class ByteUtils {
   private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

   protected static byte[] base64Decode(String base64) {
      return Base64.decode(base64, Base64.NO_WRAP);
   }

   protected static String base64Encode(byte[] bytes) {
      return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
   }

   /**
    * Reads up to the first four bytes as little-endian: byte i is shifted left by 8*i and added,
    * so {0x04,0x03,0x02,0x01} gives 0x01020304. Null gives 0, and a shorter array fills only the
    * low bytes.
    */
   protected static int bytesToInt(byte[] bytes) {
      if (bytes == null) {
         return 0;
      } else {
         int value = 0;
         int length = Math.min(bytes.length, 4);

         for(int i = 0; i < length; ++i) {
            int temp = bytes[i] & 0xFF;
            if (i != 0) {
               temp <<= 8 * i;
            }

            value += temp;
         }

         return value;
      }
   }

   /**
    * Reads the first eight bytes big-endian, shifting in one byte per step. The array needs at
    * least eight entries, and any beyond that are ignored.
    */
   public static long bytesToLong(byte[] bytes) {
      byte len = 8;
      long value = 0L;

      for(int i = 0; i < len; ++i) {
         value <<= 8;
         value |= (long)(bytes[i] & 255);
      }

      return value;
   }

   protected static String bytesToHex(byte[] bytes, boolean uppercase) {
      if (bytes == null) {
         return null;
      } else {
         char[] hexChars = new char[bytes.length * 2];

         for(int i = 0; i < bytes.length; ++i) {
            int value = bytes[i] & 255;
            hexChars[i * 2] = HEX_DIGITS[value >>> 4 & 15];
            hexChars[i * 2 + 1] = HEX_DIGITS[value & 15];
         }

         String hex = new String(hexChars);
         return uppercase ? hex.toUpperCase(Locale.ROOT) : hex;
      }
   }

   /**
    * Accepts only non-empty strings of hex digits, so null and "" both give null. Each two
    * characters make one byte, so "0aFF" gives {0x0a,(byte)0xff}, and the string is expected to
    * have an even length.
    */
   protected static byte[] hexToBytes(String hex) {
      if (hex != null && hex.matches("[0-9a-fA-F]+")) {
         int len = hex.length();
         byte[] data = new byte[len / 2];

         for(int i = 0; i < len; i += 2) {
            data[i / 2] = (byte)(
               (
                     Character.digit(hex.charAt(i), 16) << 4
                        |
                        Character.digit(hex.charAt(i + 1), 16)
               )
            );
         }

         return data;
      } else {
         return null;
      }
   }

   protected static byte[] intToBytes(int value) {
      byte[] result = new byte[4];
      result[0] = (byte)(value & 255);
      result[1] = (byte)((value & '\uff00') >> 8);
      result[2] = (byte)((value & 16711680) >> 16);
      result[3] = (byte)((value & -16777216) >> 24);
      return result;
   }

   public static byte[] longToBytes(long longValue) {
      byte[] result = new byte[8];

      for(int i = 7; i >= 0; --i) {
         result[i] = (byte)((int)(longValue & 255L));
         longValue >>= 8;
      }

      return result;
   }

   protected static String bytesToHexString(byte[] bytes) {
      return bytesToHex(bytes, false);
   }
}
