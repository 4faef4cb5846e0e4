/*
 * Holds privilege flag values 0, 1 and 2 and the string code "-1".
 */
package com.fr.fs.privilege.base;

public class FSPrivilegeConstants {
  public static long NOPRI = 0;
  public static long HASPRI = 1;
  public static long HALFPRI = 2;
  public static String NOPRISTR = "-1";
}
