package com.pribenia.hopg.widgetlistmanager;

/*
 * Widget stored in the WIDGETS workstation parameters: its idabs, position and collapse mode.
 * -1 stands for no position, as in GeneratorMsg.
 */
public class WidgetObject {
  private String idabs;
  private Integer xPos = -1;
  private Integer yPos = -1;
  private Boolean collapseMode = false;

  public String getIdabs() {
    return idabs;
  }

  public void setIdabs(String idabs) {
    this.idabs = idabs;
  }

  public Integer getxPos() {
    return xPos;
  }

  public void setxPos(Integer xPos) {
    this.xPos = xPos;
  }

  public Integer getyPos() {
    return yPos;
  }

  public void setyPos(Integer yPos) {
    this.yPos = yPos;
  }

  public Boolean getcollapseMode() {
    return collapseMode;
  }

  public void setcollapseMode(Boolean collapseMode) {
    this.collapseMode = collapseMode;
  }
}
