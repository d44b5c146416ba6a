/*
 * Holds the string name of the JPUSH_MESSAGE permission as a constant nested under permission.
 */
package com.renvaria.youqiuti;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.renvaria.youqiuti.permission.JPUSH_MESSAGE";
  }
}
