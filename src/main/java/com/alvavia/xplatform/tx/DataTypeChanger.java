package com.alvavia.xplatform.tx;

/**
 * Chooses the type of a dataset column: the type it is sent as, given to a serializer, or the type
 * it is stored as, given to a deserializer.
 */
public interface DataTypeChanger {
	int getDataType(String dataSetName, String columnName, int dataType);
}
