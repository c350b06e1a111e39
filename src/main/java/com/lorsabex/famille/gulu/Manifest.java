package com.lorsabex.famille.gulu;

/**
 * Automatic generation of system classes
 *
 */
public final class Manifest {
  public static final class permission {
    /**
     * Full permission name as a string constant; its prefix differs from this package name.
     */
    public static final String C2D_MESSAGE = "jp.dorravel.novel.famille.permission.C2D_MESSAGE";
  }
}
