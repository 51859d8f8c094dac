/*
 * Lists known device models, each with a display name and a 16-bit id whose high byte equals a
 * TARGET_TYPE id; for example, 0x0502 has high byte 0x05, LIGHT. The constructor derives a lookup
 * name from the constant's own name, lowercased with underscores removed. fromID scans the
 * constants in declaration order and returns the first match, and the ID2 helpers fall back to
 * fixed strings when no constant matches. equals(String) accepts either the lookup name or the
 * display name.
 */
package com.obbetia.core;

/**
 * 仅Name 使用小写、拼接方案
 * 默认存取nameID的首字节为类型（high字节）
 */
public enum TARGET_NAME {
  /**
   * 报警 | 健康
   */
  HEALTH_BELTER("倍泰健康",(short)0x0101),
  /**
   * AIR_CONDITIONER_OBBETIA and AIRCONDITIONER_OBBETIA share id 0x0201, display name and lookup
   * name, so fromID(0x0201) returns this earlier constant.
   */
  AIR_CONDITIONER_OBBETIA("创维空调",(short)0x0201),
  /**
   * Likewise shares id 0x0301 and lookup name with AIRPURIFIER_OBBETIA, and wins in fromID because
   * it is declared first.
   */
  AIR_PURIFIER_OBBETIA("创维空气净化器",(short)0x0301),
  // 空气-------------------------------------------------------------------------
  AIRCONDITIONER_OBBETIA("创维空调",(short)0x0201),
  AIRPURIFIER_OBBETIA("创维空气净化器",(short)0x0301),
  // 摄像头--------------------------------------------------------------------------------
  CAMERA_ZHIMEIDA("智美达摄像头",(short)0x0401),
  //智能灯----------------------------------------------------------------------------------
  LIGHT_OBBETIA("创维智能灯",(short)0x0501),
  LIGHT_XIAOMING("小明智能灯", (short)0x0502),
  // 网关---------------------------------------------------------------------------------------
  GATEWAY_ORVIBO("欧瑞博设备",(short)0x0801),
  //扫地机器人----------------------------------------------------------------------------------
  SWEEPER_JSW("极思维扫地机",(short)0x0701),
  //净水器-------------------------------------------------------------------------------
  WATER_PURIFIER_OBBETIA("创维净水器",(short)0x0d01),
  //洗衣机-------------------------------------------------------------------------------
  WASHING_MACHINE_OBBETIA("创维洗衣机",(short)0x1101),
  // 冰箱----------------------------------------------------------------------------------
  REFRIGERATOR_OBBETIA("创维冰箱",(short)0x1201),
  DISTANCE_DECTECTOR_OBBETIA("距离传感器",(short)0x4001)
  ;


  private String mName;
  private String mDisplayName;
  private short mID;

  public short getId(){
    return mID;
  }
  public String getDisplayName(){
    return mDisplayName;
  }
  public String getName(){
    return mName;
  }
  TARGET_NAME(String name, short id) {
    // The constant lowercased without underscores, e.g. AIR_CONDITIONER_OBBETIA gives
    // airconditionerskyworth, the same name as its duplicate.
    mName = name().toLowerCase().replaceAll("_","");
    // The constructor argument is kept only as display text; the lookup name never depends on it.
    mDisplayName = name;
    this.mID = id;
  }

  /**
   * 尝试从id 获取 TARGET_NAME
   *
   * @param id 设备ID
   * @return null 无对应ID
   */
  public static TARGET_NAME fromID(short id) {
    // Linear scan: when two constants share an id the first one declared wins, and an unknown id
    // returns null.
    for (TARGET_NAME value : TARGET_NAME.values()) {
      if (value.mID == id) {
        return value;
      }
    }
    return null;
  }

  /**
   * 尝试从id获取显示名
   *
   * @param id 设备ID
   * @return 显示名，无对应ID时为"未知设备"
   */
  public static String ID2DisplayName(short id) {
    // An id that no constant uses, such as 0x0601, returns this fixed text instead of null.
    String strName = "未知设备";
    TARGET_NAME target_type = TARGET_NAME.fromID(id);
    if (target_type != null) {
      strName = target_type.mDisplayName;
    }
    return strName;
  }

  /**
   * 尝试从id获取Name名
   *
   * @param id 设备ID
   * @return Name名，无对应ID时为"unknow"
   */
  public static String ID2Name(short id) {
    String strName = "unknow";
    TARGET_NAME target_type = fromID(id);
    if (target_type != null) {
      strName = target_type.mName;
    }
    return strName;
  }

  /**
   * Takes a String, so it overloads rather than overrides Object.equals. Underscores are removed
   * from the argument before a case-insensitive match, so "Air_Conditioner_Obbetia" matches the
   * lookup name airconditionerobbetia. The display name is also matched ignoring case.
   */
  public boolean equals(String str) {
    return str!= null && (mName.equalsIgnoreCase(str.replaceAll("_",""))
        || this.mDisplayName.equalsIgnoreCase(str));
  }

}
