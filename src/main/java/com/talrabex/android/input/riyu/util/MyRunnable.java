/*
 * Runnable base that carries one caller-supplied object, fixed at construction, for a subclass's
 * run to use.
 */
package com.talrabex.android.input.riyu.util;

public abstract class MyRunnable implements Runnable {
  public final Object data;

  public MyRunnable(Object obj) {
    data = obj;
  }
}
