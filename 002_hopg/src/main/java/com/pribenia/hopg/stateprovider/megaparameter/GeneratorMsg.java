package com.pribenia.hopg.stateprovider.megaparameter;

import java.util.ArrayList;

/*
 * The JSON message Object to transmit between the JavaScript code and Java API
 * JSON message sample:
 * 
 *  {
 *    "cmd": "set" // Command can be "get" or "set" 
 *    "lstProvider": 
 *     [ //List of StateMegaParameterProvider
 *       {  "sync": false // true if the sync state is stored/retrieved
 *          "path" : [ idabs1, idabs2,  ....] // idabs path of the object needed the store/retrieve key values
 *          "syncState": "{...}"  // if sync==true, the data sta is stored/retrieved here
 *          "asyncState":
 *          [
 *            {
 *              "key" : "isExpanded",        // example
 *              "defined": true,    // if false, the record is deleted on command "set"
 *              "value": "true"     // json string representation of the value
 *            },
 *            ...
 *          ]
 *       }
 *       ....
 *     ]
 *  }
 * 
 */
public class GeneratorMsg
{
  protected String _cmd;
  private ArrayList<Provider> _lstProvider;
  public GeneratorMsg()
  {
    
  }
  /**
   * One state owner identified by its idabs path; the path decides the storage section.
   */
  public static class Provider
  {
    /**
     * Without sync, load leaves syncState untouched and reads only the async keys.
     */
    private boolean _sync = false;
    private ArrayList<String> _path ;
    /**
     * On store, null leaves the stored sync state as it is; any other value, even empty, is
     * written.
     */
    private String _syncState;
    private ArrayList<AsyncStateElem> _asyncState;
    public Provider()
    {
    }
    public boolean getSync(){
      return _sync;
    }
    public void setSync( boolean sync)
    {
      _sync= sync;
    }
    public ArrayList<String> getPath()
    {
      return _path;
    }
    
    public void setPath( ArrayList<String> path )
    {
      this._path = path;
    }

    public String getSyncState()
    {
      return _syncState;
    }
    
    public void setSyncState( String syncState )
    {
      this._syncState = syncState;
    }

    public void setAsyncState( ArrayList<AsyncStateElem> asyncState )
    {
      this._asyncState = asyncState;
    }
    
    public ArrayList<AsyncStateElem> getAsyncState()
    {
      return _asyncState;
    }
  }
  
  
  /**
   * One key of a provider's async state; the value is a JSON string stored without parsing.
   */
  public static class AsyncStateElem
  {
    private String _key;
    /**
     * On store, false removes the key; on load it is set from whether a non-empty value was found.
     */
    private boolean _defined = false;
    private String _value;
    public AsyncStateElem()
    {
      
    }
    
    public void setKey( String key )
    {
      _key= key;
    }
    
    public String getKey(){
      return _key;
    }
    
    public void setDefined( boolean def )
    {
      this._defined = def;
    }
    
    public boolean getDefined()
    {
      return _defined;
    }
    
    public void setValue( String jsonData )
    {
      this._value = jsonData;
    }
    
    public String getValue()
    {
      return _value;
    }
  }
  
  public String getCmd(){
    return _cmd;
  }
  
  public void setCmd( String cmd)
  {
    _cmd = cmd;
  }
  
  public ArrayList<Provider> getLstProvider(){
    return _lstProvider;
  }
  public void setLstProvider( ArrayList<Provider> lstProvider)
  {
    this._lstProvider = lstProvider;
  }
}
