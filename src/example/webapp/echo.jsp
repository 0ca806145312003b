<%@ page pageEncoding="UTF-8" session="false" import="com.alvavia.xplatform.data.*, com.alvavia.xplatform.tx.*" %>
<%
	// Reads the posted PlatformXml body and sends back the variables and datasets it holds.
	PlatformRequest req = new PlatformRequest(request.getInputStream(), "PlatformXml", "UTF-8");
	req.receiveData();
	PlatformData data = req.getData();

	HttpJavaTypePlatformResponse res = new HttpJavaTypePlatformResponse(response, out, request);
	try {
		res.start();
	} catch (PlatformException ex) {
		response.sendError(HttpServletResponse.SC_FORBIDDEN, ex.getMessage());
		return;
	}
	for (int i = 0; i < data.getVariableCount(); i++) {
		Variable var = data.getVariable(i);
		res.addVariable(var.getName(), var.getType(), var.getObject());
	}
	for (int i = 0; i < data.getDataSetCount(); i++) {
		DataSet ds = data.getDataSet(i);
		res.startDataSet(ds.getName());
		for (int j = 0; j < ds.getColumnCount(); j++) {
			ColumnHeader header = ds.getColumn(j);
			res.addColumn(header.getName(), header.getDataType(), header.getDataSize());
		}
		for (int row = 0; row < ds.getRowCount(); row++) {
			Object[] values = new Object[ds.getColumnCount()];
			for (int j = 0; j < values.length; j++) {
				values[j] = ds.getObject(row, j);
			}
			res.addRow(values);
		}
		res.endDataSet();
	}
	res.end();
%>
