/*
 * Lists device type categories, each with a display name and a 16-bit id that TARGET_NAME ids
 * carry in their high byte. Each constant derives a lookup name from its own name, lowercased with
 * underscores removed. fromID, ID2DisplayName and ID2Name look up ids, and the last two fall back
 * to fixed strings for unknown ids. equals(String) accepts the lookup name, ignoring case and
 * underscores, or the display name exactly.
 */
package com.obbetia.core;

/** 设备类型列表 */

public enum TARGET_TYPE {

  /**
   * 报警 | 健康
   */
  HEALTH("健康", (short) 0x01),

  // 空调-------------------------------------------------------------------------
  AIR_CONDITIONER("空调", (short) 0x02),
  /**
   * Duplicates AIR_CONDITIONER in id 0x02, display name and lookup name airconditioner, so
   * fromID(0x02) returns AIR_CONDITIONER.
   */
  AIRCONDITIONER("空调", (short) 0x02),

  // 空净-------------------------------------------------------------------------
  AIR_PURIFIER("空净", (short) 0x03),
  /**
   * Duplicates AIR_PURIFIER in id 0x03 and lookup name airpurifier; fromID(0x03) returns
   * AIR_PURIFIER.
   */
  AIRPURIFIER("空净", (short) 0x03),

  // 摄像头--------------------------------------------------------------------------------
  CAMERA("摄像头", (short) 0x04),

  //智能灯----------------------------------------------------------------------------------
  LIGHT("智能灯", (short) 0x05),

  //智能插座--------------------------------------------------------
  SOCKET("智能插座", (short) 0x06),

  //扫地机器人----------------------------------------------------------------------------------
  SWEEPER("扫地机", (short) 0x07),

  // 网关---------------------------------------------------------------------------------------
  GATEWAY("网关", ((short) 0x08)),


  //净水器-------------------------------------------------------------------------------
  WATER_PURIFIER("净水器",(short)0x0d),

  //洗衣机-------------------------------------------------------------------------------
  WASHING_MACHINE("洗衣机",(short)0x11),

  // 冰箱----------------------------------------------------------------------------------
  REFRIGERATOR("冰箱",(short)0x12),

  //距离传感器-------------------------------------------------------------------------------
  DISTANCE_DECTECTOR("距离传感器",(short)0x40),

  /**
   * The lone semicolon ends the constant list; Java allows the trailing comma before it.
   */
  ;
  private String mName;
  private String mDisplayName;
  private short mId;

  public short getId() {
    return mId;
  }

  public String getDisplayName() {
    return mDisplayName;
  }

  public String getName() {
    return mName;
  }

  TARGET_TYPE(String name, short id) {
    // For example, WASHING_MACHINE becomes washingmachine, while the display text passed in is
    // kept separately.
    mName = name().toLowerCase().replaceAll("_", "");
    mDisplayName = name;
    this.mId = id;
  }


  /**
   * 尝试从id 获取 TARGET_TYPE
   *
   * @param id 类型ID
   * @return null 无对应ID
   */
  public static TARGET_TYPE fromID(short id) {
    // With duplicate ids the first declared constant is returned; an unknown id gives null.
    for (TARGET_TYPE value : TARGET_TYPE.values()) {
      if (value.mId == id) {
        return value;
      }
    }
    return null;
  }

  /**
   * 尝试从id获取显示名
   *
   * @param id 类型ID
   * @return 显示名，无对应ID时为"未知类型"
   */
  public static String ID2DisplayName(short id) {
    // An id that no constant uses, such as 0x09, yields this text.
    String strName = "未知类型";
    TARGET_TYPE target_type = fromID(id);
    if (target_type != null) {
      strName = target_type.mDisplayName;
    }
    return strName;
  }

  /**
   * 尝试从id获取Name名
   *
   * @param id 类型ID
   * @return Name名，无对应ID时为"unknown"
   */
  public static String ID2Name(short id) {
    String strName = "unknown";
    TARGET_TYPE target_type = fromID(id);
    if (target_type != null) {
      strName = target_type.mName;
    }
    return strName;
  }

  /**
   * 忽略大小写和下划线比较NAME，或精确比较显示名
   * @param str 待比较字符串
   * @return 是否匹配
   */
  public boolean equals(String str) {
    // Overloads rather than overrides Object.equals. "Air_Conditioner" and "airconditioner" both
    // match AIR_CONDITIONER, but its display text must match exactly, including case.
    return str != null && (mName.equalsIgnoreCase(str.replaceAll("_",""))
        || this.mDisplayName.equals(str));
  }

}
