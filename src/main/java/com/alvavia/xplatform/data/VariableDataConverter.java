package com.alvavia.xplatform.data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * <code>Variable</code>의 데이터 타입을 변환하는 메소드를 제공하기 위한 인터페이스로서,
 * <code>String</code>, <code>int</code>, <code>boolean</code>, <code>long</code>,
 * <code>float</code>, <code>double</code>, <code>BigDecimal</code>, <code>Date</code>,
 * <code>byte[]</code>으로의 변환 및 <code>Variable</code>에 설정된 데이터의 타입을 변환하는 메소드와 관련된 인터페이스를 정의하고 있다.
 *
 */
public interface VariableDataConverter {

  /**
   * 지정된 Variable에 설정된 데이터 타입 값을 <code>Object</code>로 변환한다.
   * @param variable Variable
   * @param value Variable에 설정된 데이터 타입 값
   * @return Variable에 설정된 데이터 타입 값의 <code>Object</code> 표현
   */
  Object toObject(Variable variable, Object value);

  /**
   * 지정된 Variable에 설정된 데이터 타입 값을 <code>String</code>으로 변환한다.
   * 이때 사용하는 데이터 타입은 Variable에 설정된 데이터 타입이다.
   * @param variable Variable
   * @param value Variable에 설정된 데이터 타입 값
   * @return Variable에 설정된 데이터 타입 값의 <code>String</code> 표현
   * @see DataTypes
   */
  String toString(Variable variable, Object value);

  /**
   * 이 Variable에 설정된 데이터를 지정된 타입의 <code>String</code>으로 변환한다.
   * @param variable Variable
   * @param value Variable에 설정된 데이터 타입 값
   * @param type Variable에서 변환할 데이터 타입
   * @return Variable에 설정된 데이터 타입 값의 <code>String</code> 표현
   * @see DataTypes
   */
  String toString(Variable variable, Object value, int type);

  /**
   * 이 Variable에 설정된 데이터를 지정된 타입의 Character Set 문자열로 변환한다.
   * @param variable Variable
   * @param value Variable에 설정된 데이터 타입 값
   * @param type Variable에서 변환할 데이터 타입
   * @param charset Character Set
   * @return Variable에 설정된 데이터 타입 값의 <code>String</code> 표현
   * @see DataTypes
   */
  String toString(Variable variable, Object value, int type, String charset);

  /**
   * 이 Variable에 설정된 데이터를 <code>int</code>로 변환한다.
   * @return 이 데이터를 <code>int</code>로 변환한 값
   */
  int toInt(Variable variable, Object value);

  /**
   * 이 Variable에 설정된 데이터를 <code>boolean</code>로 변환한다.
   * @return 이 데이터를 <code>boolean</code>로 변환한 값
   */
  boolean toBoolean(Variable variable, Object value);

  /**
   * 이 Variable에 설정된 데이터를 <code>long</code>로 변환한다.
   * @return 이 데이터를 <code>long</code>로 변환한 값
   */
  long toLong(Variable variable, Object value);

  /**
   * 이 Variable에 설정된 데이터를 <code>float</code>로 변환한다.
   * @return 이 데이터를 <code>float</code>로 변환한 값
   */
  float toFloat(Variable variable, Object value);

  /**
   * 이 Variable에 설정된 데이터를 <code>double</code>로 변환한다.
   * @return 이 데이터를 <code>double</code>로 변환한 값
   */
  double toDouble(Variable variable, Object value);

  /**
   * 이 Variable에 설정된 데이터를 <code>BigDecimal</code>로 변환한다.
   * @return 이 데이터를 <code>BigDecimal</code>로 변환한 값
   */
  BigDecimal toBigDecimal(Variable variable, Object value);

  /**
   * 이 Variable에 설정된 데이터를 <code>Date</code>로 변환한다.
   * @return 이 데이터를 <code>Date</code>로 변환한 값
   */
  Date toDateTime(Variable variable, Object value);

  /**
   * 이 Variable에 설정된 데이터를 <code>byte</code> 배열로 변환한다.<br/>
   * @return 이 데이터를 <code>byte</code>로 변환한 값
   */
  byte[] toBlob(Variable variable, Object value);

  /**
   * 이 Variable에 설정된 데이터를 지정된 캐릭터셋(Character Set)으로 <code>byte</code> 배열로 변환한다.
   * @param charset <code>String</code>을 <code>byte</code>로 변환하기 위해 사용하는 charset
   * @return 이 데이터를 <code>byte</code>로 변환한 값
   */
  byte[] toBlob(Variable variable, Object value, String charset);

  /**
   * 이 Variable에 설정된 데이터 값을 지정한 타입으로 변환한다.<br/>
   * @param variable Variable
   * @param value Variable에 설정된 데이터 값
   * @param type Variable에서 변환할 데이터 타입
   * @return 변환된 데이터 값
   */
  Object convert(Variable variable, Object value, int type);

  /**
   * 이 Variable에 설정된 데이터 값을 지정한 캐릭터셋과 타입으로 변환한다.<br/>
   * @param variable Variable
   * @param value Variable에 설정된 데이터 값
   * @param type Variable에서 변환할 데이터 타입
   * @param charset 변환에 사용할 Character Set
   * @return 변환된 데이터 값
   */
  Object convert(Variable variable, Object value, int type, String charset);

  /**
   * 지정한 문자열을 지정한 타입으로 변환한다.<br/>
   * @param variable Variable
   * @param value Variable에 설정된 데이터 값
   * @param type Variable에서 변환할 데이터 타입
   * @return 변환된 데이터 값
   */
  Object convert(Variable variable, String value, int type);

  /**
   * 지정한 문자열을 지정한 타입으로 변환한다.<br/>
   * @param variable Variable
   * @param value Variable에 설정된 데이터 값
   * @param type Variable에서 변환할 데이터 타입
   * @param charset 변환에 사용할 Character Set
   * @return 변환된 데이터 값
   */
  Object convert(Variable variable, String value, int type, String charset);

  /**
   * 지정한 <code>int</code>를 지정한 타입으로 변환한다.<br/>
   * @param variable Variable
   * @param value Variable에 설정된 데이터 값
   * @param type Variable에서 변환할 데이터 타입
   * @return 변환된 데이터 값
   */
  Object convert(Variable variable, int value, int type);

  /**
   * 지정한 <code>boolean</code>을 지정한 타입으로 변환한다.<br/>
   * @param variable Variable
   * @param value Variable에 설정된 데이터 값
   * @param type Variable에서 변환할 데이터 타입
   * @return 변환된 데이터 값
   */
  Object convert(Variable variable, boolean value, int type);

  /**
   * 지정한 <code>long</code>을 지정한 타입으로 변환한다.<br/>
   * @param variable Variable
   * @param value Variable에 설정된 데이터 값
   * @param type Variable에서 변환할 데이터 타입
   * @return 변환된 데이터 값
   */
  Object convert(Variable variable, long value, int type);

  /**
   * 지정한 <code>float</code>을 지정한 타입으로 변환한다.<br/>
   * @param variable Variable
   * @param value Variable에 설정된 데이터 값
   * @param type Variable에서 변환할 데이터 타입
   * @return 변환된 데이터 값
   */
  Object convert(Variable variable, float value, int type);

  /**
   * 지정한 <code>double</code>를 지정한 타입으로 변환한다.<br/>
   * @param variable Variable
   * @param value Variable에 설정된 데이터 값
   * @param type Variable에서 변환할 데이터 타입
   * @return 변환된 데이터 값
   */
  Object convert(Variable variable, double value, int type);

  /**
   * 지정한 <code>BigDecimal</code>을 지정한 타입으로 변환한다.<br/>
   * @param variable Variable
   * @param value Variable에 설정된 데이터 값
   * @param type Variable에서 변환할 데이터 타입
   * @return 변환된 데이터 값
   */
  Object convert(Variable variable, BigDecimal value, int type);

  /**
   * 지정한 <code>Date</code>을 지정한 타입으로 변환한다.<br/>
   * @param variable Variable
   * @param value Variable에 설정된 데이터 값
   * @param type Variable에서 변환할 데이터 타입
   * @return 변환된 데이터 값
   */
  Object convert(Variable variable, Date value, int type);

  /**
   * 지정한 <code>byte</code> 배열을 지정한 타입으로 변환한다.<br/>
   * @param variable Variable
   * @param value Variable에 설정된 데이터 값
   * @param type Variable에서 변환할 데이터 타입
   * @return 변환된 데이터 값
   */
  Object convert(Variable variable, byte[] value, int type);

  /**
   * 지정한 <code>byte</code> 배열을 지정한 캐릭터셋과 타입으로 변환한다.<br/>
   * @param variable Variable
   * @param value Variable에 설정된 데이터 값
   * @param type Variable에서 변환할 데이터 타입
   * @param charset 변환에 사용할 Character Set
   * @return 변환된 데이터 값
   */
  Object convert(Variable variable, byte[] value, int type, String charset);
}
