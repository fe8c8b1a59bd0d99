/*
 * Answers from Environment.getExternalStorageState at the moment of the call, so a result can go
 * stale as soon as storage is mounted or removed.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.os.Environment;

/** Whether external storage can be read and written now. */
final class StorageState {
   /** Mounted, read-write or read-only. */
   static boolean isReadable() {
      String state = Environment.getExternalStorageState();
      return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
   }

   /** Mounted read-write. */
   static boolean isWritable() {
      return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
   }
}
