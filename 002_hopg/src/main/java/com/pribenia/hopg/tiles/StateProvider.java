/*
 * Keeps a tile homepage's user state in workstation parameters of the TilesHomePage section, under
 * keys prefixed by the repository and homepage ids. The constructor reads a tile count, then one
 * JSON tile per index, the hidden-tile idAbs list and the modified flag. Callers change the state
 * through the setters and then call store, which writes the flag, the tiles, the count and the
 * hidden list. It also clears index keys left over from the previously loaded count.
 */
package com.pribenia.hopg.tiles;

import com.pribenia.hopg.tiles.json.TileHomePageValueObject;
import com.pribenia.hopg.tiles.json.TileValueObject;
import com.pribenia.modeling.api.MegaCurrentEnvironment;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.MegaToolkit;
import com.pribenia.toolkit.json.CommonJson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.type.TypeReference;

/**
 * Loads and stores the user state of a tile homepage object in the workstation parameters.
 */
public class StateProvider {
	private static final String SECTION_NAME = "TilesHomePage";
	private TileHomePageValueObject homePageObj = null;
	private ArrayList<String> hiddenTilesIdAbs = null;
	/**
	 * Count of tile keys read by the constructor; store clears indices from the new count up to
	 * this value, e.g. 5 loaded and 3 stored clears keys _3 and _4.
	 */
	private int nbLoadedTiles = 0;
	private boolean bModified = false; // Indicate whether user must have taken action to really modify the tiles.
	
	/**
	 * Holds "<repository id>_<homepage id>"; every key read or written appends a suffix to it.
	 */
	private String storageKeyPrefix = null;

	public TileHomePageValueObject getHomePageObj() {
		return homePageObj;
	}
	
	public void setHomePageObj(TileHomePageValueObject homePageObj) {
		this.homePageObj = homePageObj;
	}
	
	public ArrayList<String> getHiddenTilesIdAbs() {
		return hiddenTilesIdAbs;
	}
	
	public void setHiddenTilesIdAbs(ArrayList<String> hiddenTiles) {
		this.hiddenTilesIdAbs = hiddenTiles;
	}
	
	public boolean isModified() {
		return bModified;
	}

	public void setModified(boolean bModified) {
		this.bModified = bModified;
	}

	public StateProvider( MegaObject homepage ) throws JsonParseException, JsonMappingException, IOException {
		MegaRoot root = homepage.getRoot();
		MegaCurrentEnvironment env = root.currentEnvironment();
		MegaToolkit toolkit = env.toolkit();
		
		// Prefix the keys with the repository and homepage ids so that
		// the states of several tiles homepages do not interfere.
		StringBuilder storeKeyPrefixBuilder = new StringBuilder();
		storeKeyPrefixBuilder.append(toolkit.getStringFromID(root.getID()));
		storeKeyPrefixBuilder.append('_');
		storeKeyPrefixBuilder.append(toolkit.getStringFromID(homepage.getID()));
		storageKeyPrefix = storeKeyPrefixBuilder.toString();
		
		// An empty count means nothing is stored, so homePageObj and hiddenTilesIdAbs stay null
		// and bModified stays false; the hidden and modified keys are only read when a count
		// exists.
		String keyValue = toolkit.getWorkstationParameter( SECTION_NAME, storageKeyPrefix + "_nbVisible" );
		if( ! keyValue.equals("") ) {
			// A non-numeric stored count makes parseInt throw NumberFormatException out of the
			// constructor.
			nbLoadedTiles = Integer.parseInt(keyValue);
			ArrayList<TileValueObject> tiles = new ArrayList<TileValueObject>();
			for (int i=0; i<nbLoadedTiles; i++) {
				// Tiles are read from keys _0 to _(count-1) in order, so the stored list order is
				// kept.
				keyValue = toolkit.getWorkstationParameter(SECTION_NAME, storageKeyPrefix+"_"+i);
				TileValueObject currTileObj = CommonJson.getJSONObjectMapper().readValue(keyValue, TileValueObject.class);
				String lastKnownGuiName = currTileObj.getLastKnownGuiName();
				// Names are URL-encoded by store and decoded here, so the live object holds the
				// plain name.
				if( null != lastKnownGuiName )
					currTileObj.setLastKnownGuiName(URLDecoder.decode(lastKnownGuiName, "UTF-8"));
				tiles.add(currTileObj);
			}
			homePageObj = new TileHomePageValueObject();
			// The homepage idAbs is not stored but rebuilt from the homepage object passed in.
			homePageObj.setIdabs(toolkit.getString64FromID(homepage.getID()));
			homePageObj.setTileList(tiles);
			
			keyValue = toolkit.getWorkstationParameter(SECTION_NAME, storageKeyPrefix+"_hidden");
			if( ! keyValue.equals("") ) {
				// The anonymous TypeReference keeps the element type, so Jackson builds an
				// ArrayList of String rather than an untyped list.
				hiddenTilesIdAbs = CommonJson.getJSONObjectMapper().readValue(keyValue, new TypeReference<ArrayList<String>>(){} );
			}

			keyValue = toolkit.getWorkstationParameter(SECTION_NAME, storageKeyPrefix+"_bModified");
			if( ! keyValue.equals("") ) {
				bModified = Boolean.parseBoolean(keyValue);
			}
		}
	}
	
	private String objToJsonString( Object obj ) throws JsonGenerationException, JsonMappingException, IOException {
		// 16 KB is only the initial capacity, and the buffer grows as needed. Its toString
		// converts the bytes with the platform default charset.
		ByteArrayOutputStream buf = new ByteArrayOutputStream(16*1024);
		CommonJson.getJSONObjectMapper().writeValue(buf, obj);
		return buf.toString();
	}
	
	public void store( MegaToolkit toolkit ) throws JsonGenerationException, JsonMappingException, IOException {
		// The flag is written on every call, even when homePageObj is null.
		String keyName = storageKeyPrefix+"_bModified";
		String keyValue = Boolean.toString(bModified);
		toolkit.setWorkstationParameter( SECTION_NAME, keyName, keyValue);

		int i = 0;
		if( null != homePageObj ) {
			ArrayList<TileValueObject> tileList = homePageObj.getTileList();
			Iterator<TileValueObject> tilesIt = tileList.iterator();
			while (tilesIt.hasNext() ) {
				TileValueObject currTile = tilesIt.next();
				// The live tile is URL-encoded only for serialization and gets its plain name back
				// right after, so callers never see the encoded form.
				String currTileGuiName = currTile.getLastKnownGuiName();
				// URL-encode the name before storing it, then restore the original one.
				if( null != currTileGuiName )
					currTile.setLastKnownGuiName(URLEncoder.encode(currTileGuiName, "UTF-8"));
				keyValue = objToJsonString(currTile);
				toolkit.setWorkstationParameter(SECTION_NAME, storageKeyPrefix+"_"+i, keyValue);
				if( null != currTileGuiName )
					currTile.setLastKnownGuiName(currTileGuiName);
				i++;
			}
			// The count matches the number of index keys just written, which the constructor
			// relies on when reading them back.
			keyValue = Integer.toString(i);
			toolkit.setWorkstationParameter(SECTION_NAME, storageKeyPrefix+"_nbVisible", keyValue);
		}
		else {
			// Remove a potential stored value
			toolkit.setWorkstationParameter(SECTION_NAME, storageKeyPrefix+"_nbVisible", null);
		}
		// Continues from the number just written; when homePageObj is null, i is 0, so every
		// previously loaded index key is cleared.
		for (; i<nbLoadedTiles; i++) {
			// Remove potential values
			toolkit.setWorkstationParameter(SECTION_NAME, storageKeyPrefix+"_"+i, null);
		}
		keyName = storageKeyPrefix + "_hidden";
		if( hiddenTilesIdAbs != null ) {
			// The hidden list is stored as one JSON array string.
			keyValue = objToJsonString(hiddenTilesIdAbs);
			toolkit.setWorkstationParameter( SECTION_NAME, keyName, keyValue);
		}
		else {
			// Remove a potential stored value
			toolkit.setWorkstationParameter( SECTION_NAME, keyName, null );
		}
	}
}
