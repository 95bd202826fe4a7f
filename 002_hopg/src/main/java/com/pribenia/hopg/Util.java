/*
 * Static helpers for the generator. They parse strings into Short, Long, Boolean and BitSet values
 * without failing on null or blank text, write text to a temp file, and wrap modeling API calls
 * that read properties, user options and availability from MegaRoot and MegaObject instances. Many
 * wrappers return null or false when an input is null. Several catch API exceptions, pass them to
 * Log.logErr and return null or false. isUserReadable chains isAvailable with a query call and a
 * confidentiality test. The class holds no fields, so each call depends only on its arguments and
 * the API objects it reaches.
 */
package com.pribenia.hopg;

import com.pribenia.modeling.api.MegaCollection;
import com.pribenia.modeling.api.MegaCurrentEnvironment;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.MegaToolkit;
import com.pribenia.modeling.api.jni.MegaObjectProxy;
import com.pribenia.modeling.api.util.MegaUndoCollection;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.BitSet;

public class Util {

	// returns null if laMcElementIdDeb64 is null
	public static String getMoniker(String laMcElementIdDeb64)
	{
		if (laMcElementIdDeb64 == null) return null;
		
		// Prefixes the id with a tilde to form a moniker, so "abc" gives "~abc"; getMegaField and
		// isToolAvailable build the same form inline.
		return "~"+laMcElementIdDeb64; 
	}
	// returns null if leS is null
	public static String replaceSlashByPoint(String leS)
	{
		if (leS == null) return null;
		
		// replaceAll takes a regex, but a slash has no special meaning there, so "a/b/c" becomes
		// "a.b.c".
		return leS.replaceAll("/","."); 
	}	
	
	// returns null if lePrefix == null; otherwise it returns the canonical path of the file
	// name starts with lePrefix and finishes with leSuffix 
	// lePLine contains the content of the file
	public static String writeFileInUserTempPath (String lePrefix, String leSuffix, String lePLine) throws IOException
	{
		FileWriter lepw = null;
	
		try {
			String 	lePCP 	= null;
			// 	No exception will be thrown in this case
			if (lePrefix == null)
			{
				return null;
			}
		   	// The file goes into the JVM's default temporary directory; createTempFile throws
		   	// IllegalArgumentException when the prefix has fewer than three characters, and a null
		   	// suffix gives ".tmp".
		   	File laTempFile = File.createTempFile(lePrefix, leSuffix);       	
        	lepw = new FileWriter(laTempFile);
	    	// A null content still leaves an empty file on disk, and its path is still returned.
	    	if (lePLine != null) { lepw.write(lePLine); }
	    	
      		if (laTempFile != null)
       		{
           		lePCP = laTempFile.getCanonicalPath();       	
       		}
       		return lePCP;

	    } catch (IOException exc) {
		   // Disk is full
		   // the file could not be written
	    	throw exc;
	    } finally {
	        // Closing in finally flushes the buffered text to disk before the path is used by the
	        // caller; a close failure is rethrown as IOException.
	        if (lepw != null) {
	        	try
	        	{
	        		lepw.close();
	        	}
	        	catch (IOException exc)
	        	{
	        	    throw exc;
	        	}
	        }
		}
	} // fin de writeFileInUserTempPath

	
	// returns null if lePS is null or empty too
	public static Short getShortValue(String lePS)
	{ 
		// Blank input gives null; otherwise the trimmed text is parsed, so " 12 " gives 12, while
		// non-numeric text or a value outside -32768..32767 throws NumberFormatException.
		if ((lePS == null) ||
			(lePS.trim().isEmpty()))
			return null;
		else
			return Short.valueOf(lePS.trim());
	}
	
	
	// returns null if lePL is null or empty too
	public static Long getLongValue(String lePL)
	{ 
		// Same rule as getShortValue but with the long range; "abc" throws NumberFormatException.
		if ((lePL == null) ||
			(lePL.trim().isEmpty()))
			return null;
		else
			return Long.valueOf(lePL.trim());
	}
	
	
	// returns null if lePL is null or empty too
	public static Boolean getBooleanValue(String lePL)
	{ 
		// Only the trimmed strings "0" and "1" map to false and true; any other text, such as
		// "true", gives null, whereas getUserOption maps such text to false.
		if ((lePL == null) ||
			(lePL.trim().isEmpty()))
			return null;
		else
			if (lePL.trim().equals("0") )
				return false;
			else
				if (lePL.trim().equals("1"))
					return true;
				else
				{
					// Not specified
					return null;
				}	
	}
	// Get id_abs Base64
	public static String getIdAbsBase64(MegaToolkit leMgToolkit, Object laMcElement)
	{
		// Either argument being null gives null without calling the toolkit.
		if (leMgToolkit == null) return null;
		if (laMcElement == null) return null;		
		return leMgToolkit.getString64FromID(laMcElement);
	}
	
	// Get id_abs Base64
	public static String getMegaField(MegaToolkit leMgToolkit, Object laMcElement)
	{
		// Unlike getIdAbsBase64 the toolkit is not null-checked here, and a non-null id gets the
		// same tilde prefix as getMoniker adds.
		String idAbsMega = leMgToolkit.getString64FromID(laMcElement);
		if(idAbsMega != null) {
			idAbsMega = "~" + idAbsMega;
		}
		return idAbsMega;
	}

	
	// if lePS is null => return null
	// otherwise: 
	//	reads lePS and return a BitSet
	//  each '1' in lePS sets the matching bit
	//  functional index starts at 1
	//  JSON index starts at 0
	//
	public static BitSet getBitSetFromStringBitsField(String lePS)
	{
		if ((lePS == null) || (lePS.trim().isEmpty())) return null;
		
		int leSI = lePS.indexOf("1");
		
		// The size passed is only an initial capacity; BitSet grows as needed, which the shift by
		// one below relies on when the last character is '1'.
		BitSet lePBS = new BitSet(lePS.length());
		
		while (leSI >= 0) // till there is no '1'
		{
			// String index i sets bit i+1, so for "0101" the '1's at indexes 1 and 3 set bits 2
			// and 4, and bit 0 is never set.
			lePBS.set(leSI+1,true); //'functional' leSI+1
			// Searching from leSI+1 moves past the match just found, so the loop ends once indexOf
			// returns -1.
			leSI = lePS.indexOf("1",leSI+1); 
		}
		
		return lePBS;
	}
	
	public static Boolean isAvailable(MegaRoot leMR , Object lePO) 
    {

	   // A missing root or object counts as not available.
	   if ((lePO == null) || (leMR == null)) return false;
 
	   try
	   {
		   // The environment function's result is cast to Integer and any nonzero value means
		   // available; a null result, or any exception including a failed cast, yields false, the
		   // exception being logged first.
		   Integer leMFRes = (Integer) leMR.currentEnvironment().invokeFunction("isAvailable" , new Object[] {lePO});
		   return (leMFRes != null) && (leMFRes.intValue() != 0);
	   } catch (Exception ex)
	   {
		   Log.logErr(ex, leMR, "HOPG", "Util.java", "isavailable", ""+lePO.toString());
		   return false;
	   }
    }

	public static Boolean isToolAvailable(MegaRoot leMR , String laMcElementIdDeb64, String leMC) 
    {
	   // The moniker is built before the null check, so a null id becomes the text "~null".
	   String 	laMonikerElt = "~"+laMcElementIdDeb64;

	   if (leMR == null)  return false;
 
	   try
	   {
		   // The query function receives the mode "TOOLGENERIC", the element moniker and the
		   // metaclass; a returned string containing an uppercase A is read as available, and
		   // anything else, including null, as not available.
		   String leMFRes = (String) leMR.callFunction("~R2mHVReGFP46[WFQuery]", new Object[] { "TOOLGENERIC", laMonikerElt, leMC } );
		   if ((leMFRes!=null) && (leMFRes.contains("A")))
		   {
			   if (Log.isDebug()) { Log.Debug("HOPG", "Util.java", "isToolAvailable", "available : mc= "+leMC+" idabs= "+laMonikerElt); }
			   return true;
		   }
		   else
		   {
			   if (Log.isDebug()) { Log.Debug("HOPG", "Util.java", "isToolAvailable", "not available : mc= "+leMC+" idabs= "+laMonikerElt); }
			   return false;
		   }
	   } catch (Exception ex)
	   {
		   Log.logErr(ex, leMR, "HOPG", "Util.java", "isToolAvailable", "Error isToolAvailable on  idabs= " + laMonikerElt + " metaclass= " + leMC);
		   return false;
	   }
    }

	public static Boolean applyRegulation(MegaObject lePO , MegaObject lePRegul) 
    {
		if( (lePO != null) && (lePRegul != null))
		{
		   // Exceptions from invokeFunction are not caught here; a null or non-Boolean result
		   // gives null, so callers must tell null apart from false.
		   Object lePObject = lePO.invokeFunction("applyRegulation", new Object[] {lePRegul});
		   if ((lePObject != null) && (lePObject instanceof Boolean))
		   {
		    	return (Boolean) lePObject;
		   }
		   else
		   {
			   return null;
		   }
		}
		else
		{
			return null;
		}
		
    }

	public static Integer getUndoTag(MegaUndoCollection lePC) 
    {
	   // lePC and its basedObj must be non-null; the function result is cast to Integer, so a null
	   // result comes back as null.
	   return (Integer) lePC.basedObj.invokeFunction("undotag", new Object[] {});
    }

	
	//Boolean depuis MegaObject
	public static Boolean getUserOption(MegaObject laPO, String leCle, String leValD)
	{
		if (laPO == null) return null;
		// Delegates with the object's root so both overloads share one parsing path.
		return getUserOption(laPO.getRoot(), leCle, leValD);
	}
	//Boolean depuis MegaRoot
	public static Boolean getUserOption(MegaRoot laPR, String leCle, String leValD)
	{
		if (laPR == null) return null;
		
		MegaCurrentEnvironment lePCE = laPR.currentEnvironment();
		if (lePCE == null) 
		{
			return null;
		}
		else
		{
			// leValD is passed through unchanged to the environment's getUserOption.
			String lePS = lePCE.getUserOption(leCle, leValD);
			if (lePS == null)
			{
				return null;
			}
			else if (lePS.trim().equals("0"))
			{
				return false;
			}
			else if (lePS.trim().equals("1"))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}
	
//	Retourne l'erreur dans un String
	public static String getTraceError(Exception laE) 
    {
		// A null message makes the result start with the text "null"; at most 11 frames (indexes 0
		// to 10) are appended, each after a newline, so a 30-frame trace yields the message plus
		// 11 lines.
		String lePError = laE.getMessage();
		//: Récuperation des éléments d'erreur: 11 éléments au plus
		int iLength = laE.getStackTrace().length;

		for (int i = 0; (i <= 10 ) && (i < iLength); i++) 
		{
			if (null != laE.getStackTrace()[i]) 
			{
				lePError = lePError + '\n' + laE.getStackTrace()[i].toString();
			}
		}
		return lePError;
    }
    
	// getSystemObjectProp : get MegaObject system property
	public static void getSystemObjectProp(MegaRoot leMegaRoot,String leOName,String leAName,StringBuffer lePSBContent, StringBuffer leSBErr)
	{
			// Nothing is returned: lePSBContent is handed to the resources object's
			// GetSystemObjectProp method as its third argument, and on failure the error text is
			// appended to leSBErr when it is given, then logged.
			try
			{  leMegaRoot.currentEnvironment().resources().basedObj.invokeMethod( "GetSystemObjectProp", new Object[] {leOName, leAName,lePSBContent} );}
			catch (Exception lePE)
			{ 
			   String lePStr = "\nError reading: MegaObject: "+leOName+ " attribut: "+leAName;
			   if (leSBErr != null) { leSBErr.append(lePStr); }
		       Log.logErr(lePE,leMegaRoot, "mj_hopg", "MegaDesktopJSON", "GetSystemObjectProp", lePStr); } 
	}
	
	// String  : return the property or null if an error occurs
	public static String getProp(MegaRoot lePMR, MegaObject lePMO, String laCleAR, String leNomObjetLog)
	{  
		// An empty object, a null key or an object without an ID yields null before the property
		// is read; a failing read is logged with leNomObjetLog and the object's ID, then also
		// yields null.
		if ((lePMO == null)   || lePMO.isEmpty() || 
			(laCleAR == null) || 
			(lePMO.getID() == null)) { return null; } 
		
		try { return lePMO.getProp(laCleAR);}
		catch  (Exception lePE) 
		{
			Log.logErr(lePE,lePMR, "mj_hopg", "MegaDesktopJSON", "getProp", "Error on getProp about object: "+leNomObjetLog+" property: "+laCleAR+" idabs reel du MegaObject:"+lePMO.getID());	
		}
		return null;
	}
	
	// String  : return the property or null if an error occurs
	public static String getProp(MegaRoot lePMR, MegaObjectProxy lePMO, String laCleAR, String leNomObjetLog)
	{  
		// Same guards and logging as the MegaObject overload, applied to the proxy type.
		if ((lePMO == null)   || lePMO.isEmpty() || 
			(laCleAR == null) || 
			(lePMO.getID() == null)) 
		{
			return null;
		} 
		
		try 
		{
			return lePMO.getProp(laCleAR);
		}
		catch  (Exception lePE) 
		{
			Log.logErr(lePE,lePMR, "mj_hopg", "MegaDesktopJSON", "getProp", "Error on getProp about object: "+leNomObjetLog+" property: "+laCleAR+" idabs reel du MegaObject:"+lePMO.getID());	
		}
		return null;
	}
	
	// boolean : return true if it is a subclass 
	public static boolean IsSubClass(MegaObject worker, String metaClass)
	{  
		// The object's type object is asked whether it is a subclass of metaClass, and the Boolean
		// answer is unboxed to boolean.
		return (Boolean) worker.getType(null).getTypeObject().invokeFunction("IsSubClassOf",new Object[] {metaClass});
	}
	
	// MegaObject : return the first element of the collection laCofMegaObject
	public static MegaObject getMegaCollectionFirstItem(MegaObject worker, String laCofMegaObject)
	{  
		// The collection is fetched with no extra arguments; the first item is read with get(1),
		// so its indexing starts at 1, and an empty collection gives null.
		MegaCollection lePMCollection = worker.getCollection(laCofMegaObject, new Object[0]);
	 
		{  
			if (lePMCollection.size() > 0)
				{return lePMCollection.get(1);}  
		   	else
		   		{return null;}
		}
	}

	public static MegaObject getObjectOrNullFromId(MegaRoot leMgRoot, Object lePId)
	{  
		MegaObject laMgObject = leMgRoot.getObjectFromID(lePId);

		// The fetched object is returned only when exists() is true; otherwise the caller gets
		// null.
		return laMgObject.exists() ? laMgObject : null;
	}
	
	public static String getPropOrNull(MegaObject leMo, String lePName) 
    {
	   String lePropertyValue = leMo.getProp(lePName);
	 
	   // An empty property value is turned into null; leMo and the value read must not be null.
	   return (lePropertyValue.equals("") ? null : lePropertyValue);
    }

	public static String getPropOrNull(MegaObject leMo, String lePName, String LePQualifier) 
    {
	   // The qualified read is cast to String, and an empty result becomes null as in the other
	   // overload.
	   String lePropertyValue = (String) leMo.getProp(lePName, LePQualifier);
	   
	   return (lePropertyValue.equals("") ? null : lePropertyValue);
    }

	public static Number getIntPropOrNull(MegaObject leMo, String laStName) 
    {
		String s = getPropOrNull(leMo, laStName);
		Integer iValue = null;
		if(null != s) 
		{
			// An empty property gives null; text that is not an integer throws
			// NumberFormatException.
			iValue = Integer.parseInt(s);
		}
		return iValue;
    }
	
	public static boolean isUserReadable(MegaObject availableResultObject) 
    {
	   String leType = "R";
	   
	   // The three tests run left to right and stop at the first false: the object must be
	   // available, its CRUD query string must contain "R", and it must not be confidential.
	   return  Util.isAvailable(availableResultObject.getRoot(), availableResultObject.getID()) && 
			  ((String) availableResultObject.callFunction("~R2mHVReGFP46[WFQuery]", new Object[] { "CRUD" } )).contains(leType) && 
			  (! availableResultObject.isConfidential());
    }
	
	
} // Fin de Util.
