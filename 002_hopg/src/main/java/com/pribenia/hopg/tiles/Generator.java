package com.pribenia.hopg.tiles;

import com.pribenia.hopg.Util;
import com.pribenia.hopg.tiles.json.GeneratorMsg;
import com.pribenia.hopg.tiles.json.TileHomePageValueObject;
import com.pribenia.hopg.tiles.json.TileValueObject;
import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaCurrentEnvironment;
import com.pribenia.modeling.api.MegaException;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.MegaToolkit;
import com.pribenia.modeling.api.util.MegaGenerationContext;
import com.pribenia.toolkit.json.CommonJson;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * Serves the tiles homepage commands sent as JSON. The user's layout is kept per workstation by
 * StateProvider, and system tiles are merged into it.
 */
public class Generator {

	/**
	 * Find the tiles homepage from the homepage idAbs of the message if given,
	 * otherwise from the current profile and the desktop of the message.
	 */
	private MegaObject findTilesHomepage( MegaRoot root, GeneratorMsg msg ) throws MegaException {
		// An explicit homepage id takes precedence over the profile and desktop lookup. An unknown
		// id throws rather than falling back.
		String msgHomepageId = msg.getHomepageId();
		if( null != msgHomepageId )	{
			MegaObject megaObjHomepage = root.getObjectFromID(msgHomepageId);
			if( null == megaObjHomepage )
				throw new MegaException("Could not find tiles homepage having idAbs '" + msgHomepageId + "'");
			return megaObjHomepage;
		}
		
		MegaCurrentEnvironment currentEnvironment = root.currentEnvironment();
		MegaCollection profilCollection = root.getCollection( "~c20000000Q20[Profil]" );
		MegaObject profil = profilCollection.get(currentEnvironment.getCurrentProfileID());
		
		MegaCollection homepages = profil.getCollection("~DVw0lGo)KTb9[Tiles Homepage]");
		String desktopId = msg.getDesktopId();

		// Returns the first homepage of the current profile that lists the desktop. The profile's
		// homepage order therefore decides ties. If none matches, it throws.
		for(  Iterator homepagesIt = homepages.iterator(); homepagesIt.hasNext(); ) {
			// Check if these tiles are associated to the correct desktopId
			MegaObject tilesHomepageObj2 = (MegaObject) homepagesIt.next();
			MegaCollection allowedDesktopsCollec = tilesHomepageObj2.getCollection("~3Uw0YGo)KfX9[Desktop]");
			for( Iterator allowedDesktopsIt = allowedDesktopsCollec.iterator(); allowedDesktopsIt.hasNext(); ) {
				MegaObject currAllowedDesktop = (MegaObject) allowedDesktopsIt.next();
				if( currAllowedDesktop.sameID(desktopId))
					return tilesHomepageObj2;
			}
		}
		throw new MegaException("Could not find tiles homepage for desktop " + desktopId + " and profile "+profil.megaField() );
	}

	/**
	 * Return the values of the tiles as defined in the system.
	 * @param tilesHomepageObj
	 * @return
	 */
	private TileHomePageValueObject getSystemTiles(MegaObject tilesHomepageObj) {
		MegaRoot root = tilesHomepageObj.getRoot();
		MegaCurrentEnvironment env = root.currentEnvironment();
		MegaToolkit toolkit = env.toolkit();
		
		TileHomePageValueObject homePageObj = new TileHomePageValueObject();
		
		homePageObj.setIdabs(toolkit.getString64FromID(tilesHomepageObj.getID()));
		
		ArrayList<TileValueObject> tileList = new ArrayList<TileValueObject>();
		homePageObj.setTileList(tileList);
		
		// Tiles are sorted on Order, so the system list order is stable. Index-based pairing in
		// copyLastGuiName relies on this.
		MegaCollection tilesCollec = tilesHomepageObj.getCollection( "~S86RGAQ)Knw7[Tile]", 1, "~410000000H00[Order]");
		for( Iterator currTileIt = tilesCollec.iterator(); currTileIt.hasNext(); ) {
			MegaObject currentTile = (MegaObject) currTileIt.next();
			String idAbs = toolkit.getString64FromID(currentTile.getID());
			// Only add tiles referenced by objects for which the tool access has been granted
			if( !Util.isToolAvailable(root, idAbs, "~A86Rg4Q)K5m7[Tile]") )
				continue;
			TileValueObject newTile = new TileValueObject();
			newTile.setIdabs(toolkit.getString64FromID(currentTile.getID()));
			
			tileList.add(newTile);
		}
		
		return homePageObj;
	}
	
	/**
	 * Return the values of the tiles as defined in the system for the provided desktop and profile.
	 * The returned value corresponds to all the tiles defined for the tools for which the
	 * current profile has accesses.
	 * @param root
	 * @param msg
	 * @return The tiles homepage with completed tile info
	 * @throws MegaException 
	 * @throws IOException 
	 * @throws JsonMappingException 
	 * @throws JsonParseException 
	 * @throws InvocationTargetException 
	 * @throws IllegalArgumentException 
	 * @throws IllegalAccessException 
	 * @throws SecurityException 
	 * @throws NoSuchMethodException 
	 */
	private TileHomePageValueObject getSystemTiles( MegaRoot root, GeneratorMsg msg ) throws MegaException, JsonParseException, JsonMappingException, NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, IOException {
		MegaObject tilesHomepageObj = findTilesHomepage(root, msg);
		TileHomePageValueObject homePageObj = getSystemTiles(tilesHomepageObj);
		homePageObj.completeInfo(root);
		
		return homePageObj;
	}
	
	/**
	 * 
	 * @param tileList
	 * @param idabs
	 * @return null if no tile found having this idAbs
	 */
	private TileValueObject findTile( ArrayList<TileValueObject> tileList, String idabs ) {
		Iterator<TileValueObject> tileIt = tileList.iterator();
		while( tileIt.hasNext() ) {
			TileValueObject currentTile = tileIt.next();
			String currentIdabs = currentTile.getIdabs();
			if( (null != currentIdabs) && currentIdabs.equals(idabs) )
				return currentTile;
		}
		return null;
	}
	
	/**
	 * 
	 * @param tileList
	 * @param idUuid
	 * @return null if no tile found having this uuid
	 */
	private TileValueObject findTile( ArrayList<TileValueObject> tileList, UUID idUuid ) {
		Iterator<TileValueObject> tileIt = tileList.iterator();
		while( tileIt.hasNext() ) {
			TileValueObject currentTile = tileIt.next();
			if( currentTile.getUuid().equals(idUuid) )
				return currentTile;
		}
		return null;
	}
	
	/**
	 * Pairs tiles by index, not by id. Both lists must hold the same tiles in the same order. The
	 * assert only checks the size, and only when assertions are enabled.
	 */
	private void copyLastGuiName( StateProvider stateProvider, TileHomePageValueObject targetHomepage ) {
		ArrayList<TileValueObject> tileList = stateProvider.getHomePageObj().getTileList();
		
		ArrayList<TileValueObject> copyTileList = targetHomepage.getTileList();
		assert tileList.size() == copyTileList.size();
		for( int i=0; i<tileList.size(); i++ ) {
			tileList.get(i).setLastKnownGuiName(copyTileList.get(i).getGuiName());
		}
	}
	
	/**
	 * Only tiles without a UUID get one, so UUIDs already stored stay stable across calls.
	 * setState matches tiles by UUID.
	 */
	private void generateUuid( ArrayList<TileValueObject> tiles ) {
		IdGenerator idGen = new IdGenerator();

		Iterator<TileValueObject> tilesIt = tiles.iterator();
		while( tilesIt.hasNext() ) {
			TileValueObject currentTile = tilesIt.next();
			if( null == currentTile.getUuid())
				currentTile.setUuid(idGen.nextId());
		}
	}
	
	/**
	 * Return all the tiles of the homepage, merging the stored state with the system tiles.
	 * @param root
	 * @param msg
	 * @throws JsonMappingException
	 * @throws IOException
	 * @throws NoSuchMethodException
	 * @throws SecurityException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 */
	private TileHomePageValueObject getAllTiles( MegaRoot root, GeneratorMsg msg ) throws MegaException, JsonParseException, JsonMappingException, IOException, NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		MegaObject homepage = findTilesHomepage(root, msg);
		TileHomePageValueObject homePageObj;
		MegaRoot megaRoot = homepage.getRoot();
		MegaCurrentEnvironment env = megaRoot.currentEnvironment();
		MegaToolkit toolkit = env.toolkit();
		
		homePageObj = getSystemTiles(homepage);

		StateProvider stateProvider = new StateProvider(homepage);
		TileHomePageValueObject homePageObj2;
		// Not modified covers both the first call and the call right after reset.
		if( !stateProvider.isModified() ) {
			// Not yet modified by user. Simply return the system state and store it too.
			generateUuid(homePageObj.getTileList());
			stateProvider.setHomePageObj(new TileHomePageValueObject(homePageObj));
			// completeInfo runs after the stored copy is made, so the computed info is only
			// returned. The GUI names are then copied back by index into the stored state.
			homePageObj.completeInfo(root);
			copyLastGuiName(stateProvider, homePageObj);
			// Stays false, so later calls keep taking this branch until the user acts. Later
			// system changes are then picked up in full.
			stateProvider.setModified(false);
			stateProvider.store(toolkit);
			homePageObj2 = homePageObj;
		}
		else
		{
			boolean bModified = false;
			// Get the current state
			TileHomePageValueObject currentStateHomePageObj = stateProvider.getHomePageObj();
			ArrayList<TileValueObject> currentStateTileList = currentStateHomePageObj.getTileList();
			ArrayList<String> hiddenTiles = stateProvider.getHiddenTilesIdAbs();
				
			ArrayList<TileValueObject> tileList = homePageObj.getTileList();
			Iterator<TileValueObject> tileIt = tileList.iterator();
			// Copy system tiles that are not currently in the stored state.
			while( tileIt.hasNext() ) {
				TileValueObject currentTile = tileIt.next();
				String currentTileIdabs = currentTile.getIdabs();
				// Tiles the user removed are listed as hidden by idAbs and are not added back.
				if( (null != hiddenTiles) && (hiddenTiles.contains(currentTileIdabs)) )
					continue;
				TileValueObject existingCurrentStateTile = findTile(currentStateTileList, currentTileIdabs);
				if( null == existingCurrentStateTile ) {
					// A system tile that is new for this user is appended after the user's own
					// ordering.
					currentStateTileList.add(currentTile);
					bModified = true;
				}
			}
			// Gives UUIDs to the tiles appended just above.
			generateUuid(currentStateTileList);

			// The revised current state is the return value to the client side.
			homePageObj2 = new TileHomePageValueObject(currentStateHomePageObj);
			homePageObj2.completeInfo(root);
			
			// The state is written back only when a system tile was appended. Otherwise this call
			// does not touch the workstation parameters.
			if( bModified ) {
				stateProvider.setModified(true);
				copyLastGuiName(stateProvider, homePageObj2);
				stateProvider.store(toolkit);
			}
		}
		
		return homePageObj2;
	}
	
	/**
	 * Hidden means present in the system list but absent from the user's list, matched by idAbs.
	 * The previous hidden list is replaced, not extended. Example: system A, B, C with user list
	 * C, A gives hidden [B].
	 */
	private void recalcHiddenTiles(StateProvider stateProvider, TileHomePageValueObject systemHomepage) {
		TileHomePageValueObject currentStateHomePageObj = stateProvider.getHomePageObj();
		ArrayList<TileValueObject> currentTileList = currentStateHomePageObj.getTileList();
		ArrayList<String> newHiddenTiles = new ArrayList<String>();
		ArrayList<TileValueObject> systemTileList = systemHomepage.getTileList();
		Iterator<TileValueObject> systemTileIt = systemTileList.iterator();
		while( systemTileIt.hasNext() ) {
			TileValueObject currentSystemTile = systemTileIt.next();
			String idAbs = currentSystemTile.getIdabs();
			if( null == findTile(currentTileList, idAbs) )
				newHiddenTiles.add(idAbs);
		}
		
		stateProvider.setHiddenTilesIdAbs(newHiddenTiles);
	}
	
	private TileHomePageValueObject addTiles( MegaRoot root, GeneratorMsg msg ) throws JsonMappingException, IOException, MegaException, NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		MegaObject homepage = findTilesHomepage(root, msg);
		MegaRoot megaRoot = homepage.getRoot();
		MegaCurrentEnvironment env = megaRoot.currentEnvironment();
		MegaToolkit toolkit = env.toolkit();
		
		StateProvider stateProvider = new StateProvider(homepage);
		TileHomePageValueObject currentStateHomePageObj = stateProvider.getHomePageObj();
		// With no stored state, the added tiles are appended to the system tiles, which then serve
		// as the baseline.
		if( currentStateHomePageObj == null )
		{
			// Use the state of the system homepage as a baseline
			currentStateHomePageObj=getSystemTiles(homepage);
			generateUuid(currentStateHomePageObj.getTileList());
			stateProvider.setHomePageObj(currentStateHomePageObj);
		}
		ArrayList<TileValueObject> tileList = currentStateHomePageObj.getTileList();
		ArrayList<TileValueObject> addedTileList = msg.getTiles();
		
		// UUIDs are set before copying, so each stored copy and the returned tile share the same
		// UUID.
		generateUuid(addedTileList);
		Iterator<TileValueObject> addedTileIt = addedTileList.iterator();
		while( addedTileIt.hasNext() ) {
			TileValueObject currentAddedTile = addedTileIt.next();
			// The copy is taken before completeInfo, so the computed info goes only into the
			// response.
			TileValueObject currentAddedTileCopy = new TileValueObject(currentAddedTile);// Complete info computed below and that must not be stored.
			currentAddedTile.completeInfo(homepage);
			
			currentAddedTileCopy.setLastKnownGuiName(currentAddedTile.getGuiName());
			tileList.add(currentAddedTileCopy);
		}
		// Rebuilt against the current system tiles. This matters when the baseline was just
		// created from them.
		recalcHiddenTiles(stateProvider, getSystemTiles(homepage));
		stateProvider.setModified(true);
		stateProvider.store(toolkit);

		// Return the added tiles with their completed info.
		TileHomePageValueObject newHomePageObj = new TileHomePageValueObject();
		// Only the added tiles are returned, not the whole homepage, and no homepage idAbs is set.
		newHomePageObj.setTileList(addedTileList);

		return newHomePageObj;
	}
	
	private void setState( MegaRoot root, GeneratorMsg msg ) throws MegaException, JsonParseException, JsonMappingException, IOException, NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		MegaObject homepage = findTilesHomepage(root, msg);
		MegaRoot megaRoot = homepage.getRoot();
		MegaCurrentEnvironment env = megaRoot.currentEnvironment();
		MegaToolkit toolkit = env.toolkit();
		
		StateProvider stateProvider = new StateProvider(homepage);
		TileHomePageValueObject currentStateHomePageObj = stateProvider.getHomePageObj();
		if( currentStateHomePageObj == null )
		{
			// Nothing stored yet, so there is no info to merge: the client's list is stored as it is
			currentStateHomePageObj = new TileHomePageValueObject();
			stateProvider.setHomePageObj(currentStateHomePageObj);
		}
		
		// The client's list, in its order, becomes the stored list. Stored info is merged in by
		// UUID, so tiles must keep the UUIDs they were given.
		ArrayList<TileValueObject> newTileList = msg.getTiles();
		// Merge the stored info of each tile into the new tiles
		ArrayList<TileValueObject> tileList = currentStateHomePageObj.getTileList(); 
		if( null != tileList ) {
			Iterator<TileValueObject> tileIt = newTileList.iterator();
			while( tileIt.hasNext() ) {
				TileValueObject currentNewTile = tileIt.next();
				TileValueObject currentStateTile = findTile( tileList, currentNewTile.getUuid() );
				currentNewTile.mergeInfo(currentStateTile, false);
			}
		}		
		currentStateHomePageObj.setTileList(newTileList);
		
		// Recompute the hidden tiles
		recalcHiddenTiles(stateProvider, getSystemTiles(homepage));

		stateProvider.setModified(true);
		stateProvider.store(toolkit);
	}
	
	private TileHomePageValueObject resetTiles( MegaRoot root, GeneratorMsg msg ) throws MegaException, JsonParseException, JsonMappingException, IOException, NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		MegaObject homepage = findTilesHomepage(root, msg);

		StateProvider stateProvider = new StateProvider(homepage);
		// Clearing the list, the hidden tiles and the flag makes getAllTiles rebuild and store the
		// system state as on first use.
		stateProvider.setHomePageObj(null);
		stateProvider.setHiddenTilesIdAbs(null);
		stateProvider.setModified(false);
		stateProvider.store(homepage.getRoot().currentEnvironment().toolkit());

		return getAllTiles( root, msg );
	}
	
	/**
	 * Parse the json string representing a Generator message and dispatch to the correct command processing 
	 * @throws InvocationTargetException 
	 * @throws IllegalArgumentException 
	 * @throws IllegalAccessException 
	 * @throws SecurityException 
	 * @throws NoSuchMethodException 
	 */
	public void Generate(MegaObject obj, MegaGenerationContext context, String msgAsJSon, StringBuffer response) throws JsonParseException, JsonMappingException, IOException, MegaException, NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		MegaRoot root = obj.getRoot();
		// Every command needs cmd in the message. Unknown values throw instead of writing a
		// response.
		GeneratorMsg msg = CommonJson.getJSONObjectMapper().readValue(msgAsJSon, GeneratorMsg.class);
		String cmd = msg.getCmd();
		if( cmd.equals("getAll") ) { 
			getAllTiles(root, msg).writeJSON(response);
		}
		else if( cmd.equals("getSystemTiles") ) {
			getSystemTiles(root, msg).writeJSON(response);
		}
		else if( cmd.equals("addTiles") ) {
			addTiles( root, msg ).writeJSON(response);
		}
		else if( cmd.equals("setState") ) {
			setState( root, msg );
			// setState returns no tiles, only this fixed acknowledgement.
			response.append("{\"bOk\":true}");
		}
		else if( cmd.equals("reset") ) {
			resetTiles( root, msg ).writeJSON(response);
		}
		else {
			throw new MegaException("Unknown Tiles Generator cmd "+cmd );
		}
	}
}
