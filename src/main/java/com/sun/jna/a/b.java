package com.sun.jna.a;

/**
 * One-byte native cell whose no-argument constructor starts it at zero.
 */
public class b extends a {
   public b() {
      this((byte)0);
   }

   public b(byte value) {
      super(1);
      this.setValue(value);
   }

   public byte getValue() {
      return this.getPointer().getByte(0L);
   }

   public void setValue(byte value) {
      this.getPointer().setByte(0L, value);
   }
}
