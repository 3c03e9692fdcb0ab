/*
 * Exposes the app's C2D_MESSAGE permission name as a constant string.
 */
package com.melvolin.celebi;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.melvolin.celebi.permission.C2D_MESSAGE";
  }
}
