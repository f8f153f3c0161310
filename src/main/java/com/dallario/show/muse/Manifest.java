/*
 * Holds two permission name strings as constants in a nested permission class, and declares
 * nothing else.
 */
package com.dallario.show.muse;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "com.dallario.show.com.permission.C2D_MESSAGE";
    public static final String JPUSH_MESSAGE = "com.dallario.show.muse.permission.JPUSH_MESSAGE";
  }
}
