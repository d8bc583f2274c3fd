package com.sun.jna.a;

import com.sun.jna.Memory;
import com.sun.jna.PointerType;

/**
 * Pointer type owning a new native block of the given size in bytes.
 */
public abstract class a extends PointerType {
   protected a(int size) {
      this.setPointer(new Memory(size));
   }
}
