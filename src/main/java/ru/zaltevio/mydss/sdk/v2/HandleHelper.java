/*
 * Keeps a process-wide map from a key handle to an HMAC handle stamped with a time, so handles can
 * be looked up and dropped once older than _MyDssCore.timeoutMs. saveHandles resets every stamp to
 * the given time. removeExpiredHandles drops entries whose age since their last stamp has reached
 * the timeout. A handle value of 0 is read as absent.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

final class HandleHelper {
   private static HashMap<Long, Timestamped> handles = new HashMap();

   protected static void addHandle(long keyHandle, long hmacHandle) {
      getHandles().put(keyHandle, new Timestamped(hmacHandle));
   }

   protected static void clearHandles() {
      getHandles().clear();
   }

   protected static byte[] copyRange(byte[] original, int from, int to) {
      return original == null ? null : Arrays.copyOfRange(original, from, to);
   }

   /**
    * Returns 0 for an unknown key. hasHandle also reads 0 as absent, so a stored value of 0 cannot
    * be told apart from a missing entry.
    */
   protected static long getHandleValue(long key) {
      Timestamped timestamped = (Timestamped)getHandles().get(key);
      return timestamped == null ? 0L : timestamped.getValue();
   }

   protected static HashMap<Long, Timestamped> getHandles() {
      if (handles == null) {
         handles = new HashMap();
      }

      return handles;
   }

   protected static boolean hasHandle(long key) {
      return getHandleValue(key) != 0L;
   }

   // Returns true while the handle is still within the timeout.
   private static boolean isHandleExpired(Timestamped handle, long now) {
      return !(handle == null || now - handle.getTime() >= _MyDssCore.timeoutMs);
   }

   /**
    * Keys are gathered first and removed in a second pass, because removing entries while
    * iterating the key set would throw ConcurrentModificationException. With a stamp at t and now
    * = t + timeoutMs, the age equals the timeout and the entry is removed; one millisecond earlier
    * it stays.
    */
   protected static void removeExpiredHandles(long now) {
      try {
         Set<Long> set = getHandles().keySet();
         List<Long> toRemove = new ArrayList();
         Iterator<Long> iterator = set.iterator();

         Timestamped timestamped;
         while(iterator.hasNext()) {
            Long key = (Long)iterator.next();
            timestamped = (Timestamped)getHandles().get(key);
            if (!(timestamped == null || isHandleExpired(timestamped, now))) {
               toRemove.add(key);
            }
         }

         iterator = toRemove.iterator();

         while(iterator.hasNext()) {
            Long key = (Long)iterator.next();
            removeHandle(key);
         }
      } catch (Exception e) {
         AppLogger.logErrorException("HandleHelper", "Cannot check key handles", e);
      }

   }

   protected static void removeHandle(long key) {
      getHandles().remove(key);
   }

   protected static void removeUserHandle(DSSUser user) {
      getHandles().remove(user.hmacHandle);
   }

   protected static void saveHandles(long now) {
      try {
         Iterator iterator = getHandles().keySet().iterator();

         while(iterator.hasNext()) {
            Long key = (Long)iterator.next();
            Timestamped hmacHandle = (Timestamped)getHandles().get(key);
            if (hmacHandle != null) {
               hmacHandle.setTime(now);
            }
         }
      } catch (Exception e) {
         AppLogger.logErrorException("HandleHelper", "Cannot save keys", e);
      }

   }
}
