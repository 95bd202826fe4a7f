/*
 * Holds the display settings of one widget as a mutable bean: identifier, title, collapse state,
 * current, minimum and maximum height, the _iCol and _iRaw values, a tool string and a nested set
 * of URL parameters. Each getter returns its field as stored and each setter overwrites it without
 * checks, so callers can fill the object in any order. The URL parameters live in an inner class
 * whose instances belong to an enclosing object, and getURLParams returns null until
 * createUrlParams or setURLParams has run.
 */
package com.pribenia.hopg.widgetlistmanager;

public class WidgetFormatorObject {

  private String WidgetID = "";
  private String Title = "";
  private URLParams URLParams;
  /**
   * Boxed, so it stays null until set, while the short heights start at 0.
   */
  private Boolean collapseMode;
  private short height;
  private short minHeight;
  private short maxHeight;
  private Integer _iCol;
  private Integer _iRaw;
  private String Tool;

  public String getTool() {
    return Tool;
  }

  public void setTool(String sTool) {
    this.Tool = sTool;
  }

  public Integer get_iCol() {
    return _iCol;
  }

  public void set_iCol(Integer _iCol) {
    this._iCol = _iCol;
  }

  public Integer get_iRaw() {
    return _iRaw;
  }

  public void set_iRaw(Integer _iRaw) {
    this._iRaw = _iRaw;
  }

  //*Objet contenant les URl parametres  */
  public class URLParams {

    /**
     * All four parameters start as empty strings, not null.
     */
    private String formateur_id = "";
    private String metaclass_id = "";
    private String object_id = "";
    private String userdata = "";

    public String getFormateur_id() {
      return formateur_id;
    }

    public void setFormateur_id(String QueryId) {
      this.formateur_id = QueryId;
    }

    //valeur metaclass
    public String getMetaclass_id() {
      return metaclass_id;
    }

    public void setMetaclass_id(String metaclassID) {
      this.metaclass_id = metaclassID;
    }

    //Valeur objet id
    public String getObject_id() {
      return object_id;
    }

    public void setObject_id(String object_id) {
      this.object_id = object_id;
    }

    //Valeur UserData
    public String getUserdata() {
      return userdata;
    }

    public void setUserdata(String userdata) {
      this.userdata = userdata;
    }
  }

  //Cette propriété permet d'identifier chaque objet utilisé
  public String getWidgetID() {
    return WidgetID;
  }

  public void setWidgetID(String widgetID) {
    this.WidgetID = widgetID;
  }

  //Titre du widget
  public String getTitle() {
    return Title;
  }

  public void setTitle(String mTitle) {
    this.Title = mTitle;
  }

  public void createUrlParams() {
    // Replaces any earlier parameters with a fresh empty set; as a non-static inner class,
    // URLParams is bound to this enclosing instance.
    this.URLParams = new URLParams();
  }

  public void setURLParams(URLParams URLs) {
    this.URLParams = URLs;
  }

  public URLParams getURLParams() {
    return this.URLParams;
  }

  //Mode collapse du widget
  public void setcollapseMode(Boolean mCollapseMode) {
    this.collapseMode = mCollapseMode;
  }

  public Boolean getcollapseMode() {
    return this.collapseMode;
  }

  public short getheight() {
    return height;
  }

  /**
   * Nothing ties this value to minHeight or maxHeight, so any short is kept.
   */
  public void setheight(short mHeight) {
    this.height = mHeight;
  }

  public short getminHeight() {
    return minHeight;
  }

  public void setminHeight(short mminHeight) {
    this.minHeight = mminHeight;
  }

  public short getmaxHeight() {
    return maxHeight;
  }

  public void setmaxHeight(short mmaxHeight) {
    this.maxHeight = mmaxHeight;
  }

}
