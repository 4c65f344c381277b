/*
 * Declares a constant permission name, prefixed with the application package id.
 */
package br.com.obtevo;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "br.com.obtevo.comercialfutebolclube.permission.C2D_MESSAGE";
  }
}
