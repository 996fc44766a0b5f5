/*
 * Pauses the calling thread for the given milliseconds by waiting on one lazily created shared
 * monitor.
 */
package de.solvelin.yaiv;

public class Sleeper {

   private static Sleeper instance=null;

   private synchronized void _sleep(long millis) {
      try {
        wait(millis);
      } catch (InterruptedException e) {
      }      
   }

   public static void sleep(long millis) {
      if (instance==null) 
        instance = new Sleeper();
      instance._sleep(millis);
   }


}
