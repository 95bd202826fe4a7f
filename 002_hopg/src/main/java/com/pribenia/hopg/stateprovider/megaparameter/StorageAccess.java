package com.pribenia.hopg.stateprovider.megaparameter;

import com.pribenia.modeling.api.MegaToolkit;

import java.util.ArrayList;
import java.util.List;

/**
 * Enum without constants: a holder of static storage methods that cannot be instantiated.
 */
public enum StorageAccess
{
  ;
  /**
   * The sync state always lives under key "sync" of the section, so an async key named "sync"
   * shares that slot.
   */
  private static class SectionKey {
    String section=""; // section name in MEGA storage
    String key="sync";  // a fixed key
    /**
     * Path ["A","B"] gives "StateMegaParameterProvider.A.B"; an empty path gives just
     * "StateMegaParameterProvider".
     */
    public SectionKey( List<String> path )
    {
      // section name example: StateMegaParameterProvider.D200000X303K.D2000007Jm40.D5Yi670kU6QAlY
      StringBuilder strBuf = new StringBuilder("StateMegaParameterProvider") ;
      for( String elem: path )
      {
        strBuf.append( "." );
        strBuf.append( elem );
      }
      section= strBuf.toString();
    }

    
  }
  /*
   * store the data given in GeneratorMsg
   * the data is stored as provided by input
   * it is retrieved only on request
   */
  public static void store( MegaToolkit mTk, GeneratorMsg msg )
  {

    for( GeneratorMsg.Provider provider : msg.getLstProvider() )
    {
      SectionKey sk = new SectionKey( provider.getPath()) ;
      
      String syncState = provider.getSyncState();
      if( null != syncState )
      {
        mTk.setWorkstationParameter( sk.section , sk.key, syncState );
      }
      
      // Async elements are written or removed whatever the sync flag is.
      if( null != provider.getAsyncState() )
      for( GeneratorMsg.AsyncStateElem asyncState : provider.getAsyncState() )
      {
        if( asyncState.getDefined() )
        {
          mTk.setWorkstationParameter( sk.section, asyncState.getKey(), asyncState.getValue());
        }
        else
        {
          //remove storage
          mTk.setWorkstationParameter( sk.section, asyncState.getKey(), null );
        }
      }
    }
  }
  
  /*
   * load data and place in the object GeneratorMsg
   */
  public static void load( MegaToolkit mTk,  GeneratorMsg msg )
  {
    for( GeneratorMsg.Provider provider : msg.getLstProvider() )
    {
      load( mTk, provider );
    }
  }

  /*
   * load the sync state stored for the given path
   */
  public static GeneratorMsg.Provider load( MegaToolkit mTk, ArrayList<String> path)
  {
    // Sync is forced true so the sync state is read; the async list stays null, so no async key is
    // read.
    GeneratorMsg.Provider provider = new GeneratorMsg.Provider();
    provider.setPath( path );
    provider.setSync( true );
    load(mTk, provider);
    return provider;
  }
  
  /* 
   * load a Provider
   */
  public static void load( MegaToolkit mTk, GeneratorMsg.Provider provider )
  {
    SectionKey sk = new SectionKey( provider.getPath());
    if( provider.getSync() )
    {
      String syncState = mTk.getWorkstationParameter( sk.section ,sk.key);
      provider.setSyncState( syncState );
    }
      
    List<GeneratorMsg.AsyncStateElem> lst = provider.getAsyncState();
    if( null != lst )
    {
      for( GeneratorMsg.AsyncStateElem asyncElem : lst )
      {
        String jsonString = mTk.getWorkstationParameter( sk.section, asyncElem.getKey());
        // An empty stored string counts as undefined.
        asyncElem.setDefined( !jsonString.equals("") );
        asyncElem.setValue( jsonString );
      }
    }
  }

}
