package com.sun.jna.b;

import com.sun.jna.Callback;

/**
 * Callback type whose DLL_FPTRS is implicitly public, static and final.
 */
public interface a extends Callback {
   int DLL_FPTRS = 16;
}
