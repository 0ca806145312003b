package com.alvavia.xplatform.data.datatype;

import java.io.Serializable;

/**
 * A data type by name; {@link PlatformDataType} holds one for each type code.
 */
public class DataType implements Serializable {

  private static final long serialVersionUID = -2877437232153497781L;

  /**
   * PlatformDataType.getType matches on this name, so two instances with the same name give the
   * same code.
   */
  private String name;

  public DataType(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String toString() {
    return name;
  }
}
