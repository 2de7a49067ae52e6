/*
 * Exposes one permission name as a compile-time string constant nested under permission.
 */
package com.ixrilin.wishbeen;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "com.ixrilin.wishbeen.jeju.permission.C2D_MESSAGE";
  }
}
