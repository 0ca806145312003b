/*
 * Implements the variable converter by handing values to the static methods of TypeConverter. The
 * Variable argument is used only by the shorter toString forms, which take the missing type and
 * charset from it. The primitive convert overloads box their argument first, because TypeConverter
 * chooses its converter by the value's class. toObject returns the value unchanged.
 */
package com.alvavia.xplatform.data;

import com.alvavia.xplatform.data.util.TypeConverter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * The converter that {@link Variable} uses when none is set or configured; it converts through
 * {@link TypeConverter}.
 */
public class DefaultVariableDataConverter implements VariableDataConverter, Serializable {

  private static final long serialVersionUID = 6244106227069575147L;

  public DefaultVariableDataConverter() {
  }

  public Object toObject(Variable variable, Object value) {
    return value;
  }

  public String toString(Variable variable, Object value) {
    // Resolves in two steps: the type comes from variable.getType(), then the charset from
    // variable.getCharset(). For a variable of type 9, a Date is formatted as a date only.
    return toString(variable, value, variable.getType());
  }

  public String toString(Variable variable, Object value, int type) {
    return toString(variable, value, type, variable.getCharset());
  }

  public String toString(Variable variable, Object value, int type, String charset) {
    return TypeConverter.toString(value, type, charset);
  }

  public int toInt(Variable variable, Object value) {
    // A conversion that yields null, as for a null value, gives 0, so a caller cannot tell null
    // from zero.
    return TypeConverter.toInt(value);
  }

  public boolean toBoolean(Variable variable, Object value) {
    return TypeConverter.toBoolean(value);
  }

  public long toLong(Variable variable, Object value) {
    return TypeConverter.toLong(value);
  }

  public float toFloat(Variable variable, Object value) {
    return TypeConverter.toFloat(value);
  }

  public double toDouble(Variable variable, Object value) {
    return TypeConverter.toDouble(value);
  }

  public BigDecimal toBigDecimal(Variable variable, Object value) {
    // A null result becomes DataTypes.DEFAULT_VALUE_BIG_DECIMAL, which is zero, not null.
    return TypeConverter.toBigDecimal(value);
  }

  public Date toDateTime(Variable variable, Object value) {
    return TypeConverter.toDateTime(value);
  }

  public byte[] toBlob(Variable variable, Object value) {
    return TypeConverter.toBlob(value);
  }

  public byte[] toBlob(Variable variable, Object value, String charset) {
    return TypeConverter.toBlob(value, charset);
  }

  public Object convert(Variable variable, Object value, int type) {
    // The null charset means a byte[] converted to a non-binary type is decoded in the platform
    // default encoding.
    return TypeConverter.convert(value, type, null);
  }

  public Object convert(Variable variable, Object value, int type, String charset) {
    return TypeConverter.convert(value, type, charset);
  }

  public Object convert(Variable variable, String value, int type) {
    return TypeConverter.convert(value, type, null);
  }

  public Object convert(Variable variable, String value, int type, String charset) {
    return TypeConverter.convert(value, type, charset);
  }

  public Object convert(Variable variable, int value, int type) {
    // Boxing to Integer sends the value through TypeConverter's long converter, which also handles
    // Short, Byte and Long.
    return TypeConverter.convert(new Integer(value), type, null);
  }

  public Object convert(Variable variable, boolean value, int type) {
    // The shared Boolean constants go to convertBoolean, which maps true to 1 and false to 0 for
    // the numeric types 3 and 5 to 8.
    return TypeConverter.convert(value ? Boolean.TRUE : Boolean.FALSE, type, null);
  }

  public Object convert(Variable variable, long value, int type) {
    return TypeConverter.convert(new Long(value), type, null);
  }

  public Object convert(Variable variable, float value, int type) {
    return TypeConverter.convert(new Float(value), type, null);
  }

  public Object convert(Variable variable, double value, int type) {
    return TypeConverter.convert(new Double(value), type, null);
  }

  public Object convert(Variable variable, BigDecimal value, int type) {
    return TypeConverter.convert(value, type, null);
  }

  public Object convert(Variable variable, Date value, int type) {
    return TypeConverter.convert(value, type, null);
  }

  public Object convert(Variable variable, byte[] value, int type) {
    // For type 12 (blob) or 13 (file), TypeConverter returns the same array it was given.
    return TypeConverter.convert(value, type, null);
  }

  public Object convert(Variable variable, byte[] value, int type, String charset) {
    return TypeConverter.convert(value, type, charset);
  }
}
