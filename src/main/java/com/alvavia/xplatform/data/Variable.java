package com.alvavia.xplatform.data;

import com.alvavia.xplatform.data.datatype.DataType;
import com.alvavia.xplatform.data.datatype.PlatformDataType;
import com.alvavia.xplatform.util.PlatformGlobals;
import com.alvavia.xplatform.util.StringUtils;

import java.io.ObjectInputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 변수를 표현하는 클래스<p/>
 *
 */
public class Variable implements Cloneable, Serializable {

  // ========================================================================
  // Member Fields
  // ========================================================================

  private static final long serialVersionUID = 4514398994894395517L;

  /**
   * This logger is transient, so it is not serialized; readObject recreates it after
   * deserialization.
   */
  private transient Log log = LogFactory.getLog(Variable.class);

  /** Variable의 이름 */
  private String name;

  /** Variable의 타입 */
  private int type;

  /** Variable의 캐릭터셋 */
  private String charset;

  /** Variable의 값 */
  private Object value;

  /**
   * <code>set(<em>value</em>)</code> 메소드를 호출할 때,
   * 설정 값을 <code>VariableDataConverter</code>를 통해서
   * 변수의 타입으로 변환할 것인지의 여부<br/>
   * {@link #setConvertingToDataType(boolean)}, {@link #isConvertingToDataType()} 참조
   */
  private boolean isConvertingToDataType = true;

  /** <code>VariableDataConverter</code> */
  private VariableDataConverter dataConverter;

  /**
   * This is created lazily by getCurrentDataConverter and then cached per instance, so the
   * configured class is looked up at most once per Variable.
   */
  private VariableDataConverter defaultDataConverter;

  /** 지정된 이름이 아닌 경우 사용하는 이름({@value} ) */
  public static final String UNDEFINED_NAME = "UNDEFINED";

  /** 환경 설정값 "platform.data.Variable.namecheck"의 키 값 */
  private static final String NAME_CHECK_KEY = "platform.data.Variable.namecheck";

  /**
   * 환경 설정값 "platform.data.Variable.defaultdataconverter"의 키 값
   * (설정되지 않은 경우: com.alvavia.xplatform.data.DefaultVariableDataConverter)
   */
  private static final String DEFAULT_DATA_CONVERTER_KEY = "platform.data.Variable.defaultdataconverter";


  // ========================================================================
  // Static Methods
  // ========================================================================

  /**
   * 지정된 이름과 <code>String</code> 타입의 Variable을 생성하여 반환한다.
   * @param name Variable의 이름
   * @param value Variable의 값
   * @return 새로 생성된 Variable
   */
  public static Variable createVariable(String name, String value) {
    // The type is fixed before set(), so set() converts the value to that type instead of
    // inferring a type. The other factories follow the same pattern with their own type code.
    Variable variable = new Variable(name, 2);
    variable.set(value);
    return variable;
  }

  /**
   * 지정된 이름과 <code>int</code> 타입의 Variable을 생성하여 반환한다.
   * @param name Variable의 이름
   * @param value Variable의 값
   * @return 새로 생성된 Variable
   */
  public static Variable createVariable(String name, int value) {
    Variable variable = new Variable(name, 3);
    variable.set(value);
    return variable;
  }

  /**
   * 지정된 이름과 <code>boolean</code> 타입의 Variable을 생성하여 반환한다.
   * @param name Variable의 이름
   * @param value Variable의 값
   * @return 새로 생성된 Variable
   */
  public static Variable createVariable(String name, boolean value) {
    Variable variable = new Variable(name, 4);
    variable.set(value);
    return variable;
  }

  /**
   * 지정된 이름과 <code>long</code> 타입의 Variable을 생성하여 반환한다.
   * @param name Variable의 이름
   * @param value Variable의 값
   * @return 새로 생성된 Variable
   */
  public static Variable createVariable(String name, long value) {
    Variable variable = new Variable(name, 5);
    variable.set(value);
    return variable;
  }

  /**
   * 지정된 이름과 <code>float</code> 타입의 Variable을 생성하여 반환한다.
   * @param name Variable의 이름
   * @param value Variable의 값
   * @return 새로 생성된 Variable
   */
  public static Variable createVariable(String name, float value) {
    Variable variable = new Variable(name, 6);
    variable.set(value);
    return variable;
  }

  /**
   * 지정된 이름과 <code>double</code> 타입의 Variable을 생성하여 반환한다.
   * @param name Variable의 이름
   * @param value Variable의 값
   * @return 새로 생성된 Variable
   */
  public static Variable createVariable(String name, double value) {
    Variable variable = new Variable(name, 7);
    variable.set(value);
    return variable;
  }

  /**
   * 지정된 이름과 <code>BigDecimal</code> 타입의 Variable을 생성하여 반환한다.
   * @param name Variable의 이름
   * @param value Variable의 값
   * @return 새로 생성된 Variable
   */
  public static Variable createVariable(String name, BigDecimal value) {
    Variable variable = new Variable(name, 8);
    variable.set(value);
    return variable;
  }

  /**
   * 지정된 이름과 Date 타입의 Variable을 생성하여 반환한다.
   * @param name Variable의 이름
   * @param value Variable의 값
   * @return 새로 생성된 Variable
   */
  public static Variable createVariable(String name, Date value) {
    Variable variable = new Variable(name, 11);
    variable.set(value);
    return variable;
  }

  /**
   * 지정된 이름과 <code>byte</code> 배열 타입의 Variable을 생성하여 반환한다.
   * @param name Variable의 이름
   * @param value Variable의 값
   * @return 새로 생성된 Variable
   */
  public static Variable createVariable(String name, byte[] value) {
    Variable variable = new Variable(name, 12);
    variable.set(value);
    return variable;
  }


  // ========================================================================
  // Constructors
  // ========================================================================

  /**
   * 지정된 이름과 <code>NULL</code> 타입으로 설정된 변수를 생성한다
   * @param name 변수의 이름
   */
  public Variable(String name) {
    // Type 0 is the NULL type. The first set call replaces it with a type inferred from the value.
    this(name, 0);
  }

  /**
   * 지정된 이름과 타입으로 설정된 변수를 생성한다
   * @param name 변수의 이름
   * @param type 변수의 타입
   */
  public Variable(String name, int type) {
    this(name, type, null);
  }

  /**
   * 지정된 이름과 타입으로 설정된 변수를 생성한다
   * @param name 변수의 이름
   * @param type 변수의 타입
   * @param value 변수의 값
   */
  public Variable(String name, int type, Object value) {
    // The name is validated first, so a bad name throws before any converter is created. setType
    // already resolves the converter while the value is still null. A converter passed to
    // setDataConverter later only affects calls made after it.
    setName(name);
    setType(type);

    set(value);
  }

  /**
   * 지정된 이름과 타입으로 설정된 변수를 생성한다
   * @param name 변수의 이름
   * @param type 변수의 타입
   */
  public Variable(String name, DataType type) {
    this(name, type, null);
  }

  /**
   * 지정된 이름과 타입으로 설정된 변수를 생성한다
   * @param name 변수의 이름
   * @param type 변수의 타입
   * @param value 변수의 값
   */
  public Variable(String name, DataType type, Object value) {
    // The DataType is mapped to its int code by PlatformDataType. The int constructor then applies
    // the same range check.
    this(name, PlatformDataType.getType(type), value);
  }


  // ========================================================================
  // Methods
  // ========================================================================

  /**
   * Variable의 이름을 반환한다.
   * @return Variable의 이름
   */
  public String getName() {
    return name;
  }

  /**
   * Variable의 이름을 지정된 이름으로 설정한다.
   * @param name 새롭게 설정되는 Variable의 이름
   */
  public void setName(String name) {
    // checkName throws IllegalArgumentException before the assignment, so a rejected name leaves
    // the old name in place.
    checkName(name);
    this.name = name;
  }

  /**
   * Variable의 타입을 반환한다.
   * @return Variable의 타입
   */
  public int getType() {
    return type;
  }

  /**
   * Variable의 타입을 지정된 타입으로 설정한다.
   * @param type 새롭게 설정되는 Variable의 타입
   * @see #getDataConverter()
   */
  public void setType(int type) {
    // The range check runs before the assignment, so an invalid type leaves both type and value
    // unchanged. After that, the stored value is converted to the new type by the current
    // converter.
    checkType(type);
    this.type = type;

    value = getCurrentDataConverter().convert(this, value, type);
  }

  /**
   * Variable의 캐릭터셋(Character Set)을 반환한다.
   * @return Variable의 캐릭터셋
   */
  public String getCharset() {
    return charset;
  }

  /**
   * Variable의 캐릭터셋(Character Set)을 지정한 값으로 설정한다.
   * @param charset 설정될 값
   */
  public void setCharset(String charset) {
    // The charset is only passed to the converter by getString, getBlob and the Object, String and
    // byte[] overloads of set. The other setters ignore it.
    this.charset = charset;
  }

  /**
   * <code>set(<em>value</em>)</code> 메소드를 호출할 때,
   * 설정값을 {@link VariableDataConverter VariableDataConverter}를 통해서
   * 변수의 타입으로 변환할 것인지의 여부를 반환한다.
   * <p/>
   * @return 설정값을 {@link VariableDataConverter VariableDataConverter}를 통해서
   *         변수의 타입으로 변환할 것인지의 여부
   * @see #isConvertingToDataType
   * @see #setConvertingToDataType(boolean)
   */
  public boolean isConvertingToDataType() {
    return isConvertingToDataType;
  }

  /**
   * <code>set(<em>value</em>)</code> 메소드를 호출할 때,
   * 설정값을 {@link com.alvavia.xplatform.data.VariableDataConverter VariableDataConverter}를 통해서
   * 변수의 타입으로 변환할 것인지의 여부를 설정한다.
   * <p/>
   * @param isConvertingToDataType true일 경우 변수의 타입으로 변환하도록 설정한다
   */
  public void setConvertingToDataType(boolean isConvertingToDataType) {
    this.isConvertingToDataType = isConvertingToDataType;
  }

  /**
   * 이 변수에 설정된 <code>VariableDataConverter</code>를 반환한다.<br/>
   * <code>null</code>인 경우 변환 시 환경설정값 <code>platform.data.Variable.defaultdataconverter</code>에
   * 설정된 클래스, 또는 설정이 없거나 생성에 실패한 경우 <code>DefaultVariableDataConverter</code>를 사용한다.
   * @return <code>VariableDataConverter</code>
   */
  public VariableDataConverter getDataConverter() {
    return dataConverter;
  }

  /**
   * 지정된 <code>VariableDataConverter</code>를 설정한다
   * @param dataConverter <code>VariableDataConverter</code>
   */
  public void setDataConverter(VariableDataConverter dataConverter) {
    this.dataConverter = dataConverter;
  }

  /**
   * 이 변수에 설정된 {@link VariableDataConverter VariableDataConverter} 및 기본 {@link VariableDataConverter VariableDataConverter}를 반환한다.
   * @return {@link VariableDataConverter VariableDataConverter}
   */
  public VariableDataConverter getCurrentDataConverter() {
    // A per-instance converter always wins. Otherwise the class named by the configuration key is
    // used, and DefaultVariableDataConverter is the final fallback.
    if (dataConverter == null) {
      if (defaultDataConverter == null) {
        String type = PlatformGlobals.getStringProperty(DEFAULT_DATA_CONVERTER_KEY);

        if (!StringUtils.isEmpty(type)) {
          try {
            // The named class needs an accessible no-argument constructor and must implement
            // VariableDataConverter. Any Throwable, including a ClassCastException, is only logged
            // and leads to the fallback below.
            Class clazz = Class.forName(type);
            defaultDataConverter = (VariableDataConverter) clazz.newInstance();
            if (log.isDebugEnabled()) {
              log.debug("Creating VariableDataConverter: type=" + type
                  + ", defaultDataConverter=" + defaultDataConverter);
            }
          } catch (Throwable t) {
            if (log.isErrorEnabled()) {
              log.error("Creating VariableDataConverter failed: type=" + type, t);
            }
          }
        }
        // This is reached when the key is unset, empty, or instantiation failed, so the method
        // never returns null.
        if (defaultDataConverter == null) {
          defaultDataConverter = new DefaultVariableDataConverter();
        }
      }
      return defaultDataConverter;
    } else {
      return dataConverter;
    }
  }

  /**
   * <code>java.lang.Object</code>형으로 변수값을 반환한다.
   * @return <code>java.lang.Object</code>형 Variable 값
   */
  public Object getObject() {
    return getCurrentDataConverter().toObject(this, value);
  }

  /**
   * <code>String</code>형으로 변수값을 반환한다.
   * @return <code>String</code>형 Variable 값
   */
  public String getString() {
    // The declared type and charset go to the converter together with the raw value, so the string
    // form depends on both.
    int type = getType();
    String charset = getCharset();
    return getCurrentDataConverter().toString(this, value, type, charset);
  }

  /**
   * <code>String</code>형으로 변수값을 반환한다.<br/>
   * 변환된 값이 <code>null</code>인 경우 지정한 기본값을 반환한다.<br/>
   * <code>VariableDataConverter</code>를 통해 처리하며, 환경설정값의 설정 상태에 따라
   * 변환처리가 다르게 처리될 수 있다.
   * @param defaultValue 변수값이 <code>null</code>일 경우 사용하는 기본값
   * @return <code>String</code>형 변수 값
   */
  public String getString(String defaultValue) {
    String value = getString();
    // Only a null result is replaced. An empty string is returned as is.
    return (value == null) ? defaultValue : value;
  }

  /**
   * <code>int</code>형으로 변수값을 반환한다.
   * @return <code>int</code>형 변수 값
   * @see VariableDataConverter#toInt(Variable , Object)
   */
  public int getInt() {
    return getCurrentDataConverter().toInt(this, value);
  }

  /**
   * <code>boolean</code>형으로 변수값을 반환한다.
   * @return <code>boolean</code>형 변수 값
   * @see VariableDataConverter#toBoolean(Variable , Object)
   */
  public boolean getBoolean() {
    return getCurrentDataConverter().toBoolean(this, value);
  }

  /**
   * <code>long</code>형으로 변수값을 반환한다.
   * @return <code>long</code>형 변수 값
   * @see VariableDataConverter#toLong(Variable , Object)
   */
  public long getLong() {
    return getCurrentDataConverter().toLong(this, value);
  }

  /**
   * <code>float</code>형으로 변수값을 반환한다.
   * @return <code>float</code>형 변수 값
   * @see VariableDataConverter#toFloat(Variable , Object)
   */
  public float getFloat() {
    return getCurrentDataConverter().toFloat(this, value);
  }

  /**
   * <code>double</code>형으로 변수값을 반환한다.
   * @return <code>double</code>형 변수 값
   * @see VariableDataConverter#toDouble(Variable , Object)
   */
  public double getDouble() {
    return getCurrentDataConverter().toDouble(this, value);
  }
  /**
   * <code>BigDecimal</code>형으로 변수값을 반환한다.
   * @return <code>BigDecimal</code>형 변수 값
   * @see VariableDataConverter#toBigDecimal(Variable , Object)
   */
  public BigDecimal getBigDecimal() {
    return getCurrentDataConverter().toBigDecimal(this, value);
  }

  /**
   * This is an alias that behaves exactly like getBigDecimal.
   */
  public BigDecimal getDecimal() {
    return getBigDecimal();
  }

  /**
   * <code>Date</code>형으로 변수값을 반환한다.<br/>
   * @return <code>Date</code>형 변수 값
   * @see VariableDataConverter#toDateTime(Variable , Object)
   */
  public Date getDateTime() {
    return getCurrentDataConverter().toDateTime(this, value);
  }

  /**
   * <code>byte</code> 배열 값을 반환한다
   * @return <code>byte</code> 배열
   * @see VariableDataConverter#toBlob(Variable , Object , String)
   */
  public byte[] getBlob() {
    String charset = getCharset();
    return getCurrentDataConverter().toBlob(this, value, charset);
  }

  /**
   * 지정된 값을 변수(Variable)의 타입에 설정한다.<br/>
   * 만약 변수에 타입이 <code>NULL</code>로 설정되어 있는 경우, 지정한 값의 데이터 타입의 변경하며,
   * 그렇지 않은 경우 설정한 변수의 타입으로 지정한 값을 변환한다.
   * <p/>
   * @param value 변수에 설정할 값(<code>null</code>(혹은 생략) 허용)
   * @see #isConvertingToDataType() #setConvertingToDataType(boolean)
   * @see #getDataConverter()
   */
  public void set(Object value) {
    // For the NULL type, the type is inferred from the runtime class of the value. This happens
    // even when conversion is off, and after it the type stays fixed for later set calls.
    if (type == 0) {
      type = DataTypes.findType(value, false);
      if (log.isDebugEnabled()) {
        log.debug("Changed type: " + DataTypes.toStringType(type));
      }
    }
    // When conversion is off, the value is stored as given, so it may not match the declared type.
    if (isConvertingToDataType()) {
      this.value = getCurrentDataConverter().convert(this, value, type, charset);
    } else {
      this.value = value;
    }
  }

  /**
   * 지정된 <code>String</code>값을 변수(Variable)의 타입에 설정한다.<br/>
   * 만약 변수에 타입이 <code>NULL</code>로 설정되어 있는 경우, 지정한 값의 데이터 타입의 변경하며,
   * 그렇지 않은 경우 설정한 변수의 타입으로 지정한 값을 변환한다.
   * <p/>
   * @param value 변수에 설정할 값(<code>null</code>(혹은 생략) 허용)
   * @see #isConvertingToDataType() #setConvertingToDataType(boolean)
   * @see #getDataConverter()
   * @see VariableDataConverter#convert(Variable , Object , int , String)
   */
  public void set(String value) {
    if (type == 0) {
      type = 2;
      if (log.isDebugEnabled()) {
        log.debug("Changed type: string");
      }
    }
    if (isConvertingToDataType()) {
      this.value = getCurrentDataConverter().convert(this, value, type, charset);
    } else {
      this.value = value;
    }
  }

  /**
   * 지정된 <code>int</code> 값을 변수(Variable)의 타입에 설정한다.<br/>
   * 만약 변수에 타입이 <code>NULL</code>로 설정되어 있는 경우, 지정한 값의 데이터 타입의 변경하며,
   * 그렇지 않은 경우 설정한 변수의 타입으로 지정한 값을 변환한다.
   * <p/>
   * @param value 변수에 설정할 값
   * @see #isConvertingToDataType() #setConvertingToDataType(boolean)
   * @see #getDataConverter()
   * @see VariableDataConverter#convert(Variable , int , int)
   */
  public void set(int value) {
    if (type == 0) {
      type = 3;
      if (log.isDebugEnabled()) {
        log.debug("Changed type: int");
      }
    }
    if (isConvertingToDataType()) {
      this.value = getCurrentDataConverter().convert(this, value, type);
    } else {
      // Without conversion, primitives are stored boxed, so getObject still sees an object.
      this.value = new Integer(value);
    }
  }

  /**
   * 지정된 <code>boolean</code> 값을 변수(Variable)의 타입에 설정한다.<br/>
   * 만약 변수에 타입이 <code>NULL</code>로 설정되어 있는 경우, 지정한 값의 데이터 타입의 변경하며,
   * 그렇지 않은 경우 설정한 변수의 타입으로 지정한 값을 변환한다.
   * <p/>
   * @param value 변수에 설정할 값
   * @see #isConvertingToDataType() #setConvertingToDataType(boolean)
   * @see #getDataConverter()
   * @see VariableDataConverter#convert(Variable , boolean , int)
   */
  public void set(boolean value) {
    if (type == 0) {
      type = 4;
      if (log.isDebugEnabled()) {
        log.debug("Changed type: bool");
      }
    }
    if (isConvertingToDataType()) {
      this.value = getCurrentDataConverter().convert(this, value, type);
    } else {
      this.value = (value) ? Boolean.TRUE : Boolean.FALSE;
    }
  }

  /**
   * 지정된 <code>long</code> 값을 변수(Variable)의 타입에 설정한다.<br/>
   * 만약 변수에 타입이 <code>NULL</code>로 설정되어 있는 경우, 지정한 값의 데이터 타입의 변경하며,
   * 그렇지 않은 경우 설정한 변수의 타입으로 지정한 값을 변환한다.
   * <p/>
   * @param value 변수에 설정할 값
   * @see #isConvertingToDataType() #setConvertingToDataType(boolean)
   * @see #getDataConverter()
   * @see VariableDataConverter#convert(Variable , long , int)
   */
  public void set(long value) {
    if (type == 0) {
      type = 5;
      if (log.isDebugEnabled()) {
        log.debug("Changed type: long");
      }
    }
    if (isConvertingToDataType()) {
      this.value = getCurrentDataConverter().convert(this, value, type);
    } else {
      this.value = new Long(value);
    }
  }

  /**
   * 지정된 <code>float</code> 값을 변수(Variable)의 타입에 설정한다.<br/>
   * 만약 변수에 타입이 <code>NULL</code>로 설정되어 있는 경우, 지정한 값의 데이터 타입의 변경하며,
   * 그렇지 않은 경우 설정한 변수의 타입으로 지정한 값을 변환한다.
   * <p/>
   * @param value 변수에 설정할 값
   * @see #isConvertingToDataType() #setConvertingToDataType(boolean)
   * @see #getDataConverter()
   * @see VariableDataConverter#convert(Variable , float , int)
   */
  public void set(float value) {
    if (type == 0) {
      type = 6;
      if (log.isDebugEnabled()) {
        log.debug("Changed type: float");
      }
    }
    if (isConvertingToDataType()) {
      this.value = getCurrentDataConverter().convert(this, value, type);
    } else {
      this.value = new Float(value);
    }
  }

  /**
   * 지정된 <code>double</code> 값을 변수(Variable)의 타입에 설정한다.<br/>
   * 만약 변수에 타입이 <code>NULL</code>로 설정되어 있는 경우, 지정한 값의 데이터 타입의 변경하며,
   * 그렇지 않은 경우 설정한 변수의 타입으로 지정한 값을 변환한다.
   * <p/>
   * @param value 변수에 설정할 값
   * @see #isConvertingToDataType() #setConvertingToDataType(boolean)
   * @see #getDataConverter()
   * @see VariableDataConverter#convert(Variable , double , int)
   */
  public void set(double value) {
    if (type == 0) {
      type = 7;
      if (log.isDebugEnabled()) {
        log.debug("Changed type: double");
      }
    }
    if (isConvertingToDataType()) {
      this.value = getCurrentDataConverter().convert(this, value, type);
    } else {
      this.value = new Double(value);
    }
  }

  /**
   * 지정된 <code>BigDecimal</code> 값을 변수(Variable)의 타입에 설정한다.<br/>
   * 만약 변수에 타입이 <code>NULL</code>로 설정되어 있는 경우, 지정한 값의 데이터 타입의 변경하며,
   * 그렇지 않은 경우 설정한 변수의 타입으로 지정한 값을 변환한다.
   * <p/>
   * @param value 변수에 설정할 값(<code>null</code>(혹은 생략) 허용)
   * @see #isConvertingToDataType() #setConvertingToDataType(boolean)
   * @see #getDataConverter()
   * @see VariableDataConverter#convert(Variable , BigDecimal , int)
   */
  public void set(BigDecimal value) {
    if (type == 0) {
      type = 8;
      if (log.isDebugEnabled()) {
        log.debug("Changed type: decimal");
      }
    }
    if (isConvertingToDataType()) {
      this.value = getCurrentDataConverter().convert(this, value, type);
    } else {
      this.value = value;
    }
  }

  /**
   * 지정된 <code>Date</code> 값을 변수(Variable)의 타입에 설정한다.<br/>
   * 만약 변수에 타입이 <code>NULL</code>로 설정되어 있는 경우, 지정한 값의 데이터 타입의 변경하며,
   * 그렇지 않은 경우 설정한 변수의 타입으로 지정한 값을 변환한다.
   * <p/>
   * @param value 변수에 설정할 값(<code>null</code>(혹은 생략) 허용)
   * @see #isConvertingToDataType() #setConvertingToDataType(boolean)
   * @see #getDataConverter()
   * @see VariableDataConverter#convert(Variable , Date , int)
   */
  public void set(Date value) {
    if (type == 0) {
      type = 11;
      if (log.isDebugEnabled()) {
        log.debug("Changed type: datetime");
      }
    }
    if (isConvertingToDataType()) {
      this.value = getCurrentDataConverter().convert(this, value, type);
    } else {
      this.value = value;
    }
  }


  /**
   * 지정된 <code>byte</code> 배열 값을 변수(Variable)의 타입에 설정한다.<br/>
   * 만약 변수에 타입이 <code>NULL</code>로 설정되어 있는 경우, 지정한 값의 데이터 타입의 변경하며,
   * 그렇지 않은 경우 설정한 변수의 타입으로 지정한 값을 변환한다.
   * <p/>
   * @param value 변수에 설정할 값(<code>null</code>(혹은 생략) 허용)
   * @see #isConvertingToDataType() #setConvertingToDataType(boolean)
   * @see #getDataConverter()
   * @see VariableDataConverter#convert(Variable , Object , int , String)
   */
  public void set(byte[] value) {
    if (type == 0) {
      type = 12;
      if (log.isDebugEnabled()) {
        log.debug("Changed type: blob");
      }
    }
    if (isConvertingToDataType()) {
      this.value = getCurrentDataConverter().convert(this, value, type, charset);
    } else {
      this.value = value;
    }
  }

  /**
   * 이 변수의 복사본을 생성한다.
   * @return 이 변수의 복사본
   */
  public Variable getClone() {
    // This returns null instead of throwing if cloning fails, so callers must handle a null
    // result.
    try {
      return (Variable) clone();
    } catch (CloneNotSupportedException ex) {
      if (log.isErrorEnabled()) {
        log.error("Could not clone", ex);
      }
      return null;
    }
  }

  /**
   * 이 변수의 복사본을 생성한다.
   * @return 이 변수의 복사본
   */
  public Object clone() throws CloneNotSupportedException {
    // This is a shallow copy: the clone shares the value object, converter and charset with the
    // original.
    return super.clone();
  }

  /**
   * 이 변수와 인수로 전달된 객체가 같은지 여부를 반환한다.
   * <p/>
   * 이름, 타입, 변환 여부 및 값까지 동일할 경우에만 <code>true</code>를 반환한다.<br/>
   * 이는 <code>java.lang.Object#equals(Object)</code>를 오버라이딩한 것으로서,
   * <code>java.lang.Object#hashCode()</code>는 오버라이딩하지 않았기 때문에
   * <code>hashCode</code> 기반의 <code>Map</code>, <code>Set</code> 등 관련 클래스 사용 시
   * 주의해야 한다.
   * <p/>
   * @param obj 같은지 여부를 체크할 객체
   * @return 이 변수와 인수로 전달된 객체가 같은지의 여부
   */
  public boolean equals(Object obj) {
    if (obj instanceof Variable) {
      Variable another = (Variable) obj;
      // name is never null here because checkName rejects null. Charset and converter are not
      // compared, so two variables that differ only in those are equal.
      if (name.equals(another.name)
          && type == another.type
          && isConvertingToDataType == another.isConvertingToDataType) {
        if (value == null) {
          return another.value == null;
        } else if (value instanceof byte[] && another.value instanceof byte[]) {
          return Arrays.equals((byte[]) value, (byte[]) another.value);
        } else {
          return value.equals(another.value);
        }
      }
    }
    return false;
  }

  /**
   * 이 변수를 표현한 문자열을 반환한다.
   * @return 이 변수를 표현한 문자열
   */
  public String toString() {
    return super.toString()
        + "[name=" + name
        + ", type=" + type
        + ", isConvertingToDataType=" + isConvertingToDataType
        + "]";
  }

  /**
   * 지정된 이름의 사용여부를 검사한다.
   * @param name 변수의 이름
   */
  private void checkName(String name) {
    // An empty name is rejected. A name starting with a space is rejected only if it is entirely
    // spaces: "  " fails, " a" passes.
    if (name == null || "".equals(name)) {
      throw new IllegalArgumentException("No name specified");
    } else if (name.charAt(0) == ' ' && "".equals(name.trim())) {
      throw new IllegalArgumentException("Invalid name: \"" + name + "\"");
    } else if (PlatformGlobals.getBooleanProperty(NAME_CHECK_KEY, false)) {
      checkNaming(name);
    }
  }

  /**
   * 변수명의 사용이 가능한지 여부를 검사한다.<br/>
   * @param name 변수명
   */
  private void checkNaming(String name) {
    if (name == null) {
      return;
    }

    // The first character must be an ASCII letter, '_' or '$'. Later characters may also be digits
    // or '-'. For example "a-1" passes and "1a" fails.
    char[] chars = name.toCharArray();
    int count = chars.length;

    char ch = chars[0];
    if (!((ch >= 'a' && ch <= 'z')
      || (ch >= 'A' && ch <= 'Z')
      || (ch == '_')
      || (ch == '$'))) {
        throw new IllegalArgumentException("Invalid name: \"" + name + "\"");
    }

    for (int i = 1; i < count; i++) {
      ch = chars[i];
      if ((ch < 'a' || ch > 'z')
        && (ch < 'A' || ch > 'Z')
        && (ch < '0' || ch > '9')
        && (ch != '_')
        && (ch != '$')
        && (ch != '-')) {
          throw new IllegalArgumentException("Invalid name: \"" + name + "\"");
      }
    }
  }

  /**
   * 지정된 타입의 사용여부를 검사한다.
   * @param type 변수의 타입
   */
  private void checkType(int type) {
    // Valid type codes are 0 through 13 inclusive.
    if (type < 0 || type > 13) {
      throw new IllegalArgumentException("Invalid type: " + type);
    }
  }

  private void readObject(ObjectInputStream in)
  throws Exception {
    // Default fields are read first; then the transient logger is restored, since it is not part
    // of the serialized form.
    in.defaultReadObject();
    log = LogFactory.getLog(Variable.class);
  }
}
