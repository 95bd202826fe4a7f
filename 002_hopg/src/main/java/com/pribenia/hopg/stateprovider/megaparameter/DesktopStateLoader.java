/*
 * Gathers saved sync states for the elements of an exported desktop and attaches them to it.
 * Containers are walked depth-first, children before the container itself, followed by its linked
 * parameterized tool, that tool's system tool and the candidates. After that come the launched
 * tools and the system tools of the async and sync parameterized tools. Each id is read from
 * storage once, and only providers with a non-empty sync state are kept.
 */
package com.pribenia.hopg.stateprovider.megaparameter;

import com.pribenia.hopg.objectsforjson.Container;
import com.pribenia.hopg.objectsforjson.Desktop;
import com.pribenia.hopg.objectsforjson.ExportDesktop;
import com.pribenia.hopg.objectsforjson.MegaParameterizedTool;
import com.pribenia.hopg.objectsforjson.MegaParameterizedToolCandidate;
import com.pribenia.hopg.objectsforjson.MegaTool;
import com.pribenia.hopg.objectsforjson.MegaToolCandidate;
import com.pribenia.modeling.api.MegaToolkit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * class with single function:
 *   load the states and add them in the object ExportDesktop before generation
 * 
 */
public class DesktopStateLoader
{
  private MegaToolkit mTk = null;
  private ExportDesktop exportDesktop = null;
  /**
   * Keyed by element id; LinkedHashMap keeps the order in which elements were first visited.
   */
  Map<String, GeneratorMsg.Provider> mProvidersData =null;
  /**
   * Ids already looked up, so a tool that is both linked to a container and launched is read from
   * storage only once.
   */
  Set<String> checkedProviders = null;
  
  public DesktopStateLoader( MegaToolkit toolkit )
  {
    this.mTk = toolkit;
  }
    
  public void addStates( ExportDesktop exportDesktop )
  {
    this.exportDesktop = exportDesktop;
    // Both collections are recreated on each call; the map itself is handed to the desktop at the
    // end.
    mProvidersData =new LinkedHashMap<String, GeneratorMsg.Provider> ();
    checkedProviders = new HashSet<String> ();
    
    //iterate on objects of the desktop and add the states of each object
    addStates( this.exportDesktop.getDesktop() );
    
    List<MegaTool> launchedTools = this.exportDesktop.getLaunchedTools();
    if( null != launchedTools )
    {
      for( MegaTool mtool : launchedTools )
      {
        loadStates( mtool );
      }
    }
    List<MegaParameterizedTool>  asyncParametrizedTools = this.exportDesktop.getAsyncParameterizedTools();
    if( null != asyncParametrizedTools )
    {
      for( MegaParameterizedTool mParamTool : asyncParametrizedTools )
      {
        MegaTool mtool = mParamTool.getSystemTool();
        if( null != mtool )
        {
          loadStates( mtool );
        }
      }
    } 
    List<MegaParameterizedTool>  syncParametrizedTools = this.exportDesktop.getSyncParameterizedTools();
    if( null != syncParametrizedTools )
    {
      for( MegaParameterizedTool mParamTool : syncParametrizedTools )
      {
        MegaTool mtool = mParamTool.getSystemTool();
        if( null != mtool )
        {
          loadStates( mtool );
        }
      }
    } 
    this.exportDesktop.setStateMegaParameterProviders( mProvidersData );
    // Drops the reference so the loader does not keep the desktop after the call.
    this.exportDesktop = null ;
  }
  
  private void addStates( Desktop desktop )
  {
    for( Container container : desktop.getContainers() )
    {
      addStates( container );
    }
  }
  
  private void addStates( Container container )
  {
    for( Container subContainer: container.getContainers() )
    {
      addStates( subContainer );
    }
    loadStates( container );
    MegaParameterizedTool mParamTool = container.linkedMegaParameterizedTool();
    if( null != mParamTool )
    {
      loadStates( mParamTool);
      loadStates( mParamTool.getSystemTool());
    }
    for( MegaParameterizedToolCandidate paramToolCandidates: container.getCandidateParameterizedTools() )
    {
       loadStates( paramToolCandidates);
    }
    for( MegaToolCandidate toolCandidates: container.getCandidateTools() )
    {
       loadStates( toolCandidates);
    }
  }
  
  private void loadStates( IStatefulElement statefulElement )
  {
    if( null == statefulElement )
    {
      return ;
    }
    String idabs = statefulElement.getIdabs();
    if( checkedProviders.contains( idabs ))
    {
      return ;
    }
    checkedProviders.add( idabs );
    // A one-element path, so StorageAccess builds its section from the prefix plus this id alone
    // and reads the fixed "sync" key.
    ArrayList<String> path = new ArrayList<String>(); 
    path.add( idabs );
    GeneratorMsg.Provider provider =StorageAccess.load(mTk, path);
    // An element whose sync state comes back empty is left out of the map.
    if( !provider.getSyncState().equals("") )
    {
      mProvidersData.put(idabs, provider);
    }
  }

}
