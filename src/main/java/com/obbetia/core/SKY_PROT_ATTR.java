/*
 * Attribute tags, each pairing a display label with a one-byte id from 1 to 6, which getName and
 * getId return.
 */
package com.obbetia.core;

public enum SKY_PROT_ATTR{
  MAC("MAC", (byte)1),
  TYPE("类型",(byte) 2),
  MODEL("型号",(byte)3),
  PROTOCOL("协议",(byte)4),
  NAME("名称",(byte)5),
  FIRST("首次",(byte)6);

  private String name;
  private byte id;


  public byte getId(){
    return id;
  }
  public String getName(){
    return name;
  }
  SKY_PROT_ATTR(String name, byte id) {
    this.name = name;
    this.id = id;
  }
}
