/*
 * Pairs a column count with two widget lists, one for widgets shown and one for hidden ones; every
 * field is null until its setter runs.
 */
package com.pribenia.hopg.widgetlistmanager;

import java.util.ArrayList;

/*
 * Objet widgetListValue contenant le nombre de colonnes et la liste des widgets affichés
 */

public class WidgetListValueObject {
  private Integer nbColumns;
  private ArrayList<WidgetObject> widgetList;
  private ArrayList<WidgetObject> hiddenList;

  public Integer getNbColumns() {
    return nbColumns;
  }

  public void setNbColumns(Integer nbColumns) {
    this.nbColumns = nbColumns;
  }

  public ArrayList<WidgetObject> getWidgetList() {
    return widgetList;
  }

  /**
   * Keeps the caller's list reference, so later changes to that list show through getWidgetList.
   */
  public void setWidgetList(ArrayList<WidgetObject> widgetList) {
    this.widgetList = widgetList;
  }

  public ArrayList<WidgetObject> getHiddenList() {
    return hiddenList;
  }

  public void setHiddenList(ArrayList<WidgetObject> hiddenList) {
    this.hiddenList = hiddenList;
  }
}
