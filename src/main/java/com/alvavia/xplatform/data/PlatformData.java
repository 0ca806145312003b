/*
 * Holds the variables and datasets in two lists, in the order they were added. The index passed to
 * getVariable or getDataSet is a position in that order. Names are not checked, so two entries can
 * share a name.
 */
package com.alvavia.xplatform.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The variables and datasets sent or received at once.
 */
public class PlatformData {

  private List variables = new ArrayList();

  private List dataSets = new ArrayList();

  public PlatformData() {
  }

  public void addVariable(Variable variable) {
    variables.add(variable);
  }

  public int getVariableCount() {
    return variables.size();
  }

  public Variable getVariable(int index) {
    // An index outside 0 to getVariableCount() - 1 throws IndexOutOfBoundsException from the list.
    return (Variable) variables.get(index);
  }

  public void addDataSet(DataSet dataSet) {
    dataSets.add(dataSet);
  }

  public int getDataSetCount() {
    return dataSets.size();
  }

  public DataSet getDataSet(int index) {
    return (DataSet) dataSets.get(index);
  }
}
