/*
 * Holds one tile homepage: its repository id, its background image moniker, its colours and its
 * tiles. completeInfo looks the homepage up by idabs, reads the image and colours from it, and
 * then hands the homepage object to each tile's own completeInfo. writeJSON serializes the whole
 * object, tile list included, through the shared Jackson mapper. The copy constructor deep-copies
 * the tiles, so changes made to a copy's tiles do not reach the source.
 */
package com.pribenia.hopg.tiles.json;

import com.pribenia.hopg.Util;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.MegaToolkit;
import com.pribenia.toolkit.json.CommonJson;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class TileHomePageValueObject {

	private String idabs;
	private String imgMoniker = null;
	private String backgroundColor = null;
	private String defaultTileColor = null;
	private ArrayList<TileValueObject> tileList;

	public TileHomePageValueObject() {
	}

	/**
	 * The source's tileList must be non-null, because it is iterated directly. Each tile goes
	 * through the TileValueObject copy constructor, which copies through mergeInfo.
	 */
	public TileHomePageValueObject(TileHomePageValueObject copied)
			throws NoSuchMethodException, SecurityException,
			IllegalAccessException, IllegalArgumentException,
			InvocationTargetException {
		this.idabs = copied.idabs;
		this.imgMoniker = copied.imgMoniker;
		this.backgroundColor = copied.backgroundColor;
		this.defaultTileColor = copied.defaultTileColor;
		this.tileList = new ArrayList<TileValueObject>();
		for (TileValueObject v : copied.tileList)
		{
			this.tileList.add(new TileValueObject(v));
		}
	}

	/**
	 * idabs must be set, and tileList must be non-null before this is called. The homepage fields
	 * are filled before the tiles are completed.
	 */
	public void completeInfo(MegaRoot root) throws JsonParseException,
			JsonMappingException, NoSuchMethodException, SecurityException,
			IllegalAccessException, IllegalArgumentException,
			InvocationTargetException, IOException {

		MegaToolkit tk =  root.currentEnvironment().toolkit();

		MegaObject tileHomePage = root.getObjectFromID(this.idabs);
		
		MegaObject backGroundImage = Util.getMegaCollectionFirstItem( 
				tileHomePage, "~tK(n8kSKL92S[Background Image]" );
		// The moniker is only replaced when the homepage has a background image. Otherwise the
		// current imgMoniker value is kept.
		if ( null != backGroundImage )
			this.setImgMoniker( Util.getMoniker(
					tk.getString64FromID( backGroundImage.getID() ) ));

		// Both colours are overwritten unconditionally with whatever Util.getPropOrNull returns,
		// so a value set earlier is lost here.
		this.setBackgroundColor( Util.getPropOrNull(
				tileHomePage, "~eB6RE7Q)Kjp7[Background color]", "External" ) );
		
		this.setDefaultTileColor( Util.getPropOrNull(
				tileHomePage, "~eE6jrMBEL94M[Default Tile Color]", "External" ) );

		// Each tile gets the homepage object, not the root. This lets it check whether it belongs
		// to this homepage's Tile collection.
		for ( TileValueObject tile : tileList )
			tile.completeInfo( tileHomePage );
	}

	public void writeJSON(StringBuffer buf) throws JsonGenerationException,
			JsonMappingException, IOException {
		// Jackson serializes through the public getters, so every field that has a getter is
		// written, including the nested tiles.
		buf.append(CommonJson.getJSONObjectMapper().writeValueAsString(this));
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public ArrayList<TileValueObject> getTileList() {
		return tileList;
	}

	public void setTileList(ArrayList<TileValueObject> tileList) {
		this.tileList = tileList;
	}

	public String getIdabs() {
		return idabs;
	}

	public void setIdabs(String idabs) {
		this.idabs = idabs;
	}

	public String getImgMoniker() {
		return imgMoniker;
	}

	public void setImgMoniker(String imgMoniker) {
		this.imgMoniker = imgMoniker;
	}

	public String getDefaultTileColor() {
		return defaultTileColor;
	}

	public void setDefaultTileColor(String defaultTileColor) {
		this.defaultTileColor = defaultTileColor;
	}

}
