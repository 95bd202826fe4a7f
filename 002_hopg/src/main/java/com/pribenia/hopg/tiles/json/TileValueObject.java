/*
 * Describes one tile and fills in its missing fields from the modeling repository. completeInfo
 * first resolves the tile instance, its display type and the system object it shows. It then lets
 * an optional renderer macro merge its own values in, and only afterwards computes defaults for
 * fields that are still null. Invalid ids are not thrown as errors; they are recorded in
 * invalidFields. mergeInfo copies fields by reflection over the two name lists, and both the copy
 * constructor and the renderer step rely on it. The raw-value fields hold JSON text that is
 * written out verbatim.
 */
package com.pribenia.hopg.tiles.json;

import com.pribenia.hopg.Util;
import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaCurrentEnvironment;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.MegaToolkit;
import com.pribenia.modeling.api.util.MegaErrorManager;
import com.pribenia.modeling.api.util.MegaResources;
import com.pribenia.toolkit.json.CommonJson;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.annotate.JsonRawValue;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

public class TileValueObject {

	/**
	 * Not in either mergeable list, so mergeInfo only takes it from the other tile when this one
	 * has none.
	 */
	private UUID uuid = null;

	/*
	 * idabs and displayTypeId: if the JSON object in input has an idabs
	 * property, it is assumed to be a tile instance. If the JSON object in
	 * input has a displayTypeId property, but not an idabs property, then it
	 * is considered as a kind of default template tile.
	 */
	private String idabs = null;
	private String guiName = null;
	private String imgMoniker = null;

	/**
	 * Row and column are only computed for a tile found in the homepage's Tile collection.
	 */
	private Number row = null;
	private Number col = null;
	private String size = null;
	private String availableSizes = null;
	private String objectId = null;
	private String displayTypeId = null;
	/**
	 * rendererMacro and parameter allow customization of the tile rendering:
	 * the macro can programmatically set the rendering properties of the tile
	 * (the color, text, image, size, ...).
	 */
	private String rendererMacroId = null;

	private String color = null;
	@JsonRawValue
	@JsonDeserialize(using = KeepAsJsonDeserializer.class)
	private String rendererParam = null;

	@JsonRawValue
	@JsonDeserialize(using = KeepAsJsonDeserializer.class)
	private String content = null;
	@JsonRawValue
	@JsonDeserialize(using = KeepAsJsonDeserializer.class)
	private String launcher = null;
	@JsonRawValue
	@JsonDeserialize(using = KeepAsJsonDeserializer.class)
	private String launcherParam = null;

	// if not null, will contain the list of fields that are invalid
	private ArrayList<String> invalidFields = null;
	/**
	 * Used as the name of last resort by computeDefaultGuiName, and cleared at the end of
	 * completeInfo.
	 */
	private String lastKnownGuiName = null;

	public TileValueObject() {
	}

	/**
	 * mergeInfo with overwrite on an empty object copies uuid and every listed property.
	 * invalidFields is in neither list, so it stays null, which the assert checks.
	 */
	public TileValueObject(TileValueObject copied)
			throws NoSuchMethodException, SecurityException,
			IllegalAccessException, IllegalArgumentException,
			InvocationTargetException {
		mergeInfo(copied, true);
		assert (null == this.invalidFields);
	}

	public void writeJSON(StringBuffer buf) throws JsonGenerationException,
			JsonMappingException, IOException {
		buf.append(CommonJson.getJSONObjectMapper().writeValueAsString(this));
	}

	/**
	 * Creates the list lazily, so a null list means no problems were found. Repeated names are
	 * added again.
	 */
	private void registerInvalidParam(String invalidParam) {
		if (null == invalidFields)
			invalidFields = new ArrayList<String>();
		invalidFields.add(invalidParam);
	}

	/**
	 * Serializes the current state and passes it to the macro's TileSyncRender function. It parses
	 * the JSON returned and merges it over this tile, so the macro's non-null values win. If no
	 * macro is found, nothing happens.
	 */
	private void applyRendererMacro(MegaRoot root, MegaObject tileInstance,
			MegaObject tileDisplayType, MegaObject systemObject)
			throws JsonGenerationException, JsonMappingException, IOException,
			NoSuchMethodException, SecurityException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {
		MegaCurrentEnvironment ce = root.currentEnvironment();
		MegaToolkit tk = ce.toolkit();
		MegaObject rendererMacro = null;
		// An explicit macro id takes precedence. The system object's Renderer Macro is only the
		// fallback.
		if ( null != getRendererMacroId() )
			rendererMacro = Util.getObjectOrNullFromId(root, getRendererMacroId());
		if (null == rendererMacro && null != systemObject)
		{
			// try to find a default renderer macro.
			rendererMacro = Util.getMegaCollectionFirstItem(systemObject,
					"~4KtK)mS0LLcT[Renderer Macro]");			
		}
		if (null == rendererMacro)
			return;
		// Rewrites the id into the string64 form of the macro actually found, before the snapshot
		// is serialized.
		setRendererMacroId(tk.getString64FromID(rendererMacro.getID()));
		StringBuffer buf = new StringBuffer();
		// The snapshot passed to the macro also appears in the log messages below.
		this.writeJSON(buf);

		TileValueObject rendered = null;
		MegaCOMObject comRendererMacro = (MegaCOMObject) ce
				.getMacro(rendererMacro.megaUnnamedField());
		if (comRendererMacro.isMemberName("TileSyncRender")) {
			try {
				String renderedJSONString = (String) comRendererMacro
						.invokeFunction("TileSyncRender", new Object[] {
								tileInstance, tileDisplayType, systemObject,buf });
				rendered = CommonJson.getJSONObjectMapper().readValue(
						renderedJSONString, TileValueObject.class);
			} catch (Exception ex) {
				MegaErrorManager mem = MegaErrorManager.getErrorManager(root);
				mem.logWrite("Exception when executing macro renderer "
						+ rendererMacro.megaField() + " on tile " + buf
						+ "\r\n");
				mem.exceptionReport(ex);
			}
			// Fields the macro left null do not clear existing values, because mergeProperty skips
			// nulls.
			if (null != rendered)
				mergeInfo(rendered, true);
		} else {
			MegaErrorManager mem = MegaErrorManager.getErrorManager(root);
			mem.logWrite("WARNING: Tile Homepage - No 'TileSyncRender' function found in macro "
					+ rendererMacro.megaField()
					+ " for tile "
					+ buf
					+ "\r\n");
		}
	}

	public String getGuiName() {
		return guiName;
	}

	public void setGuiName(String guiName) {
		this.guiName = guiName;
	}

	/**
	 * Order of tries: the tile instance's GuiLocalName; then, only if the system object is
	 * readable, its GuiLocalName when it is a Tiled System Object; then its ShortName. If all of
	 * these are null, the previous lastKnownGuiName is reused.
	 */
	private void computeDefaultGuiName(MegaObject tileInstance,
			MegaObject systemObject, boolean isReadable, MegaResources resources) {
		String computedGuiName = null;
		if (null != tileInstance) {
			computedGuiName = resources.name(
					tileInstance.megaUnnamedField(), "GuiLocalName");
		}
		if (null == computedGuiName && null != systemObject && isReadable) {
			if (Util.IsSubClass(systemObject,
					"~6A6RWPQ)Kfp9[Tiled System Object]")) {
				computedGuiName = resources.name(
						systemObject.megaUnnamedField(), "GuiLocalName");
			}
			if (null == computedGuiName)
				computedGuiName = Util.getPropOrNull(systemObject,
						"~Z20000000D60[ShortName]");
		}
		if (null != computedGuiName)
			this.setGuiName(computedGuiName);
		else
			this.setGuiName(this.getLastKnownGuiName());
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	/**
	 * Sets color even when nothing is found, so the field can end up null.
	 */
	private void computeDefaultColor(MegaRoot root, MegaObject tileInstance,
			MegaObject systemObject) {
		String computedColor = null;

		if (null != tileInstance)
			computedColor = Util.getPropOrNull(tileInstance,
					"~DkSyIKl0LD4C[Tile Color]", "External");

		// fallback back on the default color for the metaclass
		if (null == computedColor && null != systemObject) {
			Object systemObjectClass = null;

			// The class whose RGBColor is read depends on the system object's kind: a metaclass
			// uses its getType(null). A query uses the first Collection Type of its type, and
			// anything else uses the object returned by its class id.
			if (Util.IsSubClass(systemObject, "~P20000000c10[MetaClasse]"))
				systemObjectClass = systemObject.getType(null);
			else if (Util.IsSubClass(systemObject,
					"~aHXaGCfyhuF0[Requete]"))
				systemObjectClass = Util.getMegaCollectionFirstItem(
						systemObject.getType(null),
						"~KOTxwFGkELDU[Collection Type]");
			else
				systemObjectClass = root.getObjectFromID((systemObject
						.getClassID()));
			if (null != systemObjectClass)
				computedColor = Util.getPropOrNull(
						(MegaObject) systemObjectClass,
						"~i30000000nA0[RGBColor]", "External");
		}
		setColor(computedColor);
	}

	public String getImgMoniker() {
		return imgMoniker;
	}

	public void setImgMoniker(String imgMoniker) {
		this.imgMoniker = imgMoniker;
	}

	/**
	 * The tile's own MetaPicture comes first. Readable system objects then try, in order:
	 * image-bearing elements, queries via their collection type, metaclasses and metatrees.
	 */
	private void computeDefaultImgMoniker(MegaObject tileInstance,
			MegaObject systemObject, boolean isReadable, MegaToolkit tk) {

		MegaObject picture = null;
		if (null != tileInstance)
			picture = Util.getMegaCollectionFirstItem(tileInstance,
					"~vBwTyQyoEHHC[MetaPicture]");
		String computedImgMoniker = null;
		if (null == picture && null != systemObject && isReadable) {
			if (Util.IsSubClass(systemObject,
					"~D8wTFyxoE1UB[Element systeme avec image]"))
				picture = Util.getMegaCollectionFirstItem(systemObject,
						"~vBwTyQyoEHHC[MetaPicture]");
			if (null == picture
					&& Util.IsSubClass(systemObject,
							"~aHXaGCfyhuF0[Requete]"))
				picture = Util
						.getMegaCollectionFirstItem(Util
								.getMegaCollectionFirstItem(systemObject,
										"~KOTxwFGkELDU[Collection Type]"),
								"~Wd9bfIvErO00[MetaPicture]");

			if (null == picture
					&& Util.IsSubClass(systemObject,
							"~P20000000c10[MetaClasse]"))
				picture = Util.getMegaCollectionFirstItem(systemObject,
						"~Wd9bfIvErO00[MetaPicture]");
			if (null == picture
					&& Util.IsSubClass(systemObject,
							"~aodH6MLoy800[MetaTree]"))
				picture = Util.getMegaCollectionFirstItem(systemObject,
						"~QWJabTQN1PQ0[MetaPicture]");
			// Last resort: the object's GetImage result supplies a moniker directly, with no
			// picture object involved.
			if (null == picture) {
				MegaCOMObject comObject = (MegaCOMObject) systemObject
						.invokeFunction("~laMHhw49DLjG[GetImage]",
								new Object[] {});
				computedImgMoniker = (String) comObject.invokeFunction(
						"GetMoniker", new Object[] {});
			}
		}
		// When a picture was found, its moniker always replaces the one from GetImage.
		if (null != picture)
			computedImgMoniker = Util.getMoniker(tk.getString64FromID(picture
					.getID()));
		// An existing imgMoniker is only replaced when a moniker was found.
		if (null != computedImgMoniker)
			this.setImgMoniker(computedImgMoniker);
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	/**
	 * The tile's own Tile Size comes first, then the display type's default. If neither exists,
	 * size is left untouched.
	 */
	private void computeDefaultSize(MegaObject tileInstance,
			MegaObject tileDisplayType) {
		String computedSize = null;

		if (null != tileInstance) {
			computedSize = Util.getPropOrNull(tileInstance,
					"~TB6R8GQ)K9F8[Tile Size]");
		}

		if (null == computedSize && null != tileDisplayType) {
			computedSize = Util.getPropOrNull(tileDisplayType,
					"~8F6jKRBELrJN[Default tile size]");
		}
		if (null != computedSize)
			this.setSize(computedSize);
	}

	public String getAvailableSizes() {
		return availableSizes;
	}

	public void setAvailableSizes(String availableSizes) {
		this.availableSizes = availableSizes;
	}

	/**
	 * tileDisplayType must be non-null. completeInfo guarantees this by resolving a fallback
	 * display type first.
	 */
	private void computeDefaultAvailableSizes(MegaObject tileDisplayType) {
		this.setAvailableSizes(tileDisplayType
				.getProp("~SMtK8rS0LDlT[Available sizes]"));
	}

	public Number getRow() {
		return row;
	}

	public void setRow(Number row) {
		this.row = row;
	}

	/**
	 * Both row and column are set even when the property read gives null.
	 */
	private void computeDefaultRow(MegaObject tileInstance) {
		if (null != tileInstance) {
			this.setRow(Util.getIntPropOrNull(tileInstance,
					"~XVCWBbw9LLRT[Ligne]"));
		}
	}

	public Number getCol() {
		return col;
	}

	public void setCol(Number col) {
		this.col = col;
	}

	private void computeDefaultCol(MegaObject tileInstance) {
		if (null != tileInstance) {
			this.setCol(Util.getIntPropOrNull(tileInstance,
					"~HSCWJbw9LrTT[Colonne]"));
		}
	}

	/**
	 * Takes commands[0].button.action from the command JSON. toString() keeps it as JSON text, so
	 * a string value keeps its quotes. If there is no first command, the result is "", which
	 * computeDefaultLauncher records as an invalid launcher.
	 */
	private String computeMetaCommandLauncher(MegaRoot root,Object launcherId)
		throws JsonProcessingException, IOException {
		// MetaCommand Item
		String jsonString = (String) root.invokeFunction(
				"~Y1wjJfRHGnJB[GetJSONCommand]",
				new Object[] { launcherId });
		JsonNode root2 = CommonJson.getJSONObjectMapper().readTree(
				jsonString);
		
		String val = "";
		JsonNode commands = root2.get("commands");
		JsonNode cmNode = commands.get(0);
		if (null != cmNode)
		{
			JsonNode msg = cmNode.get("button");
			val = msg.get("action").toString();
		}		
		return val;
	}
	
	private String computeParameterizedToolLauncher(MegaRoot root,Object launcherId) {
		// MEGA Parameterized Tool
		String jsonString = (String) root.invokeFunction(
				"~r1wjamRHGnNB[GetJSONParameterizedTool]",
				new Object[] { launcherId });
		// Wraps the returned JSON: for a result X the launcher becomes
		// {"launchedParameterizedTool":X}.
		return "{" //
				+ "\"launchedParameterizedTool\":" + jsonString //
				+ "}";
	}
	
	private String computeMacroLauncher(MegaRoot root,Object launcherId) {
		// Macro		
		return (String)root.invokeFunction(
				"~U86Gxp60LLuE[GetJSONMacro]", new Object[] { launcherId }); 
	}
	
	private String computeCodeTemplateLauncher(MegaRoot root,Object launcherId) {
		return (String)root.invokeFunction(
				"~(XWh0Yh1LLDO[GetJSONCodeTemplate]", new Object[] { launcherId });
	}
	
	public String getLauncher() {
		return launcher;
	}

	public void setLauncher(String launcher) {
		this.launcher = launcher;
	}

	/**
	 * The tile instance's own Action Launcher wins; otherwise the display type's default launcher
	 * is used. The launcher class picks the builder, and any class not matched falls through to
	 * the code-template builder.
	 */
	private void computeDefaultLauncher(MegaRoot root, MegaObject tileInstance,
			MegaObject tileDisplayType) throws JsonProcessingException,
			IOException {
		// see if the instance has a launcher of its own.
		MegaObject actionLauncher = null;
		if (null != tileInstance) {
			actionLauncher = Util.getMegaCollectionFirstItem(tileInstance,
					"~UA6RRDQ)K568[Action Launcher]");
		}
		if (null == actionLauncher)	{			
			// if none have been found, find one for the display type
			actionLauncher = Util.getMegaCollectionFirstItem(tileDisplayType,
					"~BvbzkSm2LrL1[Default Dynamic Action Launcher]");
		}

		if (null != actionLauncher) {
			Object actionLauncherId = actionLauncher.getID();
			String jsonAction = null;

			if (Util.IsSubClass(actionLauncher, "~3uw6D72eErUS[MetaCommand Item]")) {
				jsonAction = computeMetaCommandLauncher(root,actionLauncherId);
			}
			else if ( Util.IsSubClass(actionLauncher,"~LB1)U80eEPuC[MEGA Parameterized Tool]")) {
				jsonAction = computeParameterizedToolLauncher(root,actionLauncherId);
			}
			else if ( Util.IsSubClass(actionLauncher,"~PRjF04qYoSC0[Macro]")) {
				jsonAction = computeMacroLauncher(root,actionLauncherId);
			}
			else {
				jsonAction = computeCodeTemplateLauncher(root,actionLauncherId);
			}
			
			// An empty result is flagged as invalid but still stored, replacing the null launcher.
			if ( "".equals(jsonAction) )
				registerInvalidParam("launcher");
			
			this.setLauncher(jsonAction);
		}
	}

	public String getDisplayTypeId() {
		return displayTypeId;
	}

	public void setDisplayTypeId(String displayTypeId) {
		this.displayTypeId = displayTypeId;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	/**
	 * complete the tile information either from the tile instance or using
	 * default values.
	 * 
	 * @param homepage
	 *            the tile homepage on which this tile is attached.
	 */
	public void completeInfo(MegaObject homepage) throws JsonParseException,
			JsonMappingException, IOException, NoSuchMethodException,
			SecurityException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {

		MegaRoot root = homepage.getRoot();
		MegaCurrentEnvironment ce = root.currentEnvironment();
		MegaToolkit tk = ce.toolkit();
		MegaObject tileInstance = null;

		MegaObject tileDisplayType = null;
		MegaObject systemObject = null;
		boolean isTileInHomePage = false;

		// step1 - determine the display type for the tile
		if (null != this.getIdabs()) {
			// if the idabs is supplied, we have to check this idabs is
			// valid, i.e. it has to be an accessible instance of the Tile
			// object.

			// let's get a tile object instance from this idabs...
			tileInstance = Util.getObjectOrNullFromId(root, this
					.getIdabs());
			// The instance is swapped for the member of the homepage's Tile collection, when
			// present. Only then are row and column computed later.
			if (null != tileInstance) {
				// get the instance from the current homepage collection of
				// tile (if any). The current tile may not be in this collection
				MegaObject attachedTile = homepage.getCollection(
						"~S86RGAQ)Knw7[Tile]", new Object[] {}).get(
						tileInstance.getID());
				if (attachedTile.exists()) {
					tileInstance = attachedTile;
					isTileInHomePage = true;
				}
			}
			final String tileInstanceMegaId = null != tileInstance ? tk
					.getString64FromID(tileInstance.getID()) : null;
			// An id that does not resolve, or whose Tile tool is not available, is dropped. The
			// tile then behaves like a template and idabs is recorded as invalid.
			if (null != tileInstance
					&& Util.isToolAvailable(root, tileInstanceMegaId,
							"~A86Rg4Q)K5m7[Tile]")) {
				tileDisplayType = Util.getMegaCollectionFirstItem(
						tileInstance, "~wMtKH0T0LnpV[Tile Display Type]");
			} else {
				tileInstance = null;
				this.registerInvalidParam("idabs");
			}
		} else if (null != this.getDisplayTypeId()) {
			tileDisplayType = Util.getObjectOrNullFromId(root,
					this.displayTypeId);
			if (null == tileDisplayType)
				this.registerInvalidParam("displayTypeId");
		}
		// Example: a tile with objectId but no usable display type gets Dynamic Tile - Generic
		// Object. Without objectId it gets Standalone Tile.
		if (null == tileDisplayType) {
			// if we don't have the display type specified in attribute yet.
			if (null == this.getObjectId())
				tileDisplayType = root
						.getObjectFromID("~V2Wg2Xk0LvlT[Standalone Tile]");
			else
				tileDisplayType = root
						.getObjectFromID("~mIXJP(62L5BE[Dynamic Tile - Generic Object]");
		}
		// Normalizes displayTypeId to the string64 id of the display type actually used.
		setDisplayTypeId(tk.getString64FromID(tileDisplayType.getID()));

		// finally, get the system object associated with this tile
		if (null != this.getObjectId()) {
			systemObject = Util.getObjectOrNullFromId(root,
					this.objectId);
			if (null == systemObject)
				this.registerInvalidParam("objectId");
		} else if (null != tileInstance) {
			systemObject = Util.getMegaCollectionFirstItem(tileInstance,
					"~TB6R(PQ)KDt9[Tiled System Object]");
			if (null != systemObject)
				this.setObjectId((String) systemObject.invokeFunction(
						"GetPath", new Object[] {}));
		}
		// final step before doing the default computation, allows a renderer
		// macro to alter those.
		applyRendererMacro(root, tileInstance, tileDisplayType, systemObject);

		boolean systemObjectReadable = false;
		if (null != systemObject)
			systemObjectReadable = Util.isUserReadable(systemObject);

		// here is the computation of the default (if not set explicitely) for
		// fields that generally does not belong to the instance itself.
		if ( null == this.getGuiName() )
			computeDefaultGuiName(tileInstance, systemObject, systemObjectReadable,ce.resources());

		if (null == this.getColor())
			computeDefaultColor(root, tileInstance, systemObject);

		if (null == this.getImgMoniker()) {
			computeDefaultImgMoniker(tileInstance, systemObject,
					systemObjectReadable, tk);
		}

		if (null == this.getSize())
			computeDefaultSize(tileInstance, tileDisplayType);

		if (null == this.getAvailableSizes())
			computeDefaultAvailableSizes(tileDisplayType);

		if (isTileInHomePage) {
			if (null == this.getRow())
				computeDefaultRow(tileInstance);

			if (null == this.getCol())
				computeDefaultCol(tileInstance);
		}

		if (null == this.getLauncher())
			computeDefaultLauncher(root, tileInstance, tileDisplayType);

		// Cleared once completion is done, so the fallback name is not written out with the
		// completed tile.
		this.setLastKnownGuiName(null);
	}

	/**
	 * Each entry X must have a public getX and a setX taking String, or for the second list
	 * Number. Otherwise getMethod throws NoSuchMethodException. A field left out of the lists is
	 * never copied by mergeInfo or the copy constructor.
	 */
	final static String[] MERGEABLE_STRING_PROPS = { "Idabs", "GuiName",
		"ImgMoniker", "Size", "Color", "AvailableSizes", "ObjectId",
		"DisplayTypeId", "RendererMacroId", "RendererParam", "Content",
		"Launcher", "LauncherParam", "LastKnownGuiName" };
	final static String[] MERGEABLE_NUMBER_PROPS = { "Row", "Col" };

	/**
	 * Example: propName "Row" with Number.class calls getRow on mergee and setRow(Number) on this.
	 * A null value in mergee is never copied. Without overwrite, only null fields on this are
	 * filled.
	 */
	private <T> void mergeProperty(TileValueObject mergee,
			boolean overwriteExistingValues, String propName,
			Class<T> valueClass) throws NoSuchMethodException,
			SecurityException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {
		Class tileClass = this.getClass();
		Method getter = tileClass.getMethod("get" + propName);
		Method setter = tileClass.getMethod("set" + propName, valueClass);
		T mergeePropValue = valueClass
				.cast(getter.invoke(mergee));

		if (null != mergeePropValue) {
			T thisPropValue = valueClass
					.cast(getter.invoke(this));
			if (overwriteExistingValues || null == thisPropValue)
				setter.invoke(this, mergeePropValue);
		}
	}

	/**
	 * Copies every listed property from mergee, with overwriteExistingValues deciding whether
	 * non-null values here are replaced.
	 */
	public void mergeInfo(TileValueObject mergee,
			boolean overwriteExistingValues) throws NoSuchMethodException,
			SecurityException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {

		if (null == this.getUuid())
			this.setUuid(mergee.getUuid());
		for (String propName : MERGEABLE_STRING_PROPS)
			mergeProperty(mergee, overwriteExistingValues, propName,
					String.class);
		for (String propName : MERGEABLE_NUMBER_PROPS)
			mergeProperty(mergee, overwriteExistingValues, propName,
					Number.class);
	}

	public String getRendererParam() {
		return rendererParam;
	}

	public void setRendererParam(String rendererParam) {
		this.rendererParam = rendererParam;
	}

	public String getLauncherParam() {
		return launcherParam;
	}

	public void setLauncherParam(String launcherParam) {
		this.launcherParam = launcherParam;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIdabs() {
		return idabs;
	}

	public void setIdabs(String idabs) {
		this.idabs = idabs;
	}

	public UUID getUuid() {
		return uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	public ArrayList<String> getInvalidFields() {
		return invalidFields;
	}

	public void setInvalidFields(ArrayList<String> invalidFields) {
		this.invalidFields = invalidFields;
	}

	public String getRendererMacroId() {
		return rendererMacroId;
	}

	public void setRendererMacroId(String rendererMacroId) {
		this.rendererMacroId = rendererMacroId;
	}

	public String getLastKnownGuiName() {
		return lastKnownGuiName;
	}

	public void setLastKnownGuiName(String lastKnownGuiName) {
		this.lastKnownGuiName = lastKnownGuiName;
	}
}
