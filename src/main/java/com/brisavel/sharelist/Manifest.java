/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.brisavel.sharelist;

public final class Manifest {
  public static final class permission {
    public static final String	C2D_MESSAGE	= "com.brisavel.sharelist.permission.C2D_MESSAGE";
  };
}
