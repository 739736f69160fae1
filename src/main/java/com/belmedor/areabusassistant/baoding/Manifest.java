/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package com.belmedor.areabusassistant.baoding;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.belmedor.areabusassistant.baoding.permission.JPUSH_MESSAGE";
  }
}
