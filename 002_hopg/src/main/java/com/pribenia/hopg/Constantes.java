package com.pribenia.hopg;

//! All the constantes needed for this add-in
public class Constantes {

    /*--- MEGA String for Invoke & InvokeFunction*/

    //! Constante for GetProperties
    public static final String GETPROP_PARAMETER_ASCII = "ASCII";

    //! Constante for InvokeFunction functions
    public static final String INVOKE_FUNCTION_GETPATH = "getPath";
    /**
     * Only the string value is sent as the function name, so renaming a constant is harmless, but
     * changing its text changes which function is invoked.
     */
    public static final String INVOKE_FUNCTION_ISCONFIDENTIAL = "isConfidential";
    public static final String INVOKE_FUNCTION_APPLYREGULATION = "applyRegulation";
    

    //! Constante for Invoke methods.
    public static final String INVOKE_METHOD_GETSYSTEMOBJECTPROP = "GetSystemObjectProp";
    

    //! Constante for Invoke propertyget
    public static final String INVOKE_PROPERTYGET_ISAVAILABLE = "isAvailable";
   

    //! Constante for Invoke with MegaUndoCollection
    public static final String INVOKE_MEGAUNDOCOLELCTION_UNDOTAG = "undotag";
    

    //! Constante for Invoke with MegaEnvironment
    public static final String OPERATOR_SESSIONCONTEXT_SET_DESKTOP = "SessionContextSetDesktop";
   

    //! Constante for CONFIDENTIALITY_USERLEVEL
    public static final String CONFIDENTIALITY_USERLEVEL = "USERLEVEL";
    

    //! Constantes pour les fonctions MEGA.
    public static final String MACRO_FUNCTION_GETTITLE = "GetTitle";
    /**
     * Macro function names start with a capital letter, unlike the InvokeFunction names above;
     * keep each spelling exactly as it is.
     */
    public static final String MACRO_FUNCTION_GETPICTURE = "GetPicture";

    //! MEGA tilde character
    public static final String MEGA_TILDE = "~";
    /**
     * Key name of the identifier field in the JSON text, matched as the exact key "id".
     */
    public static final String REFERSTEXT_JSON_ID = "id";

    //! Name of the section for DEBUG options to be defines into
    //! the local tools conf file
    public static final String OPTIONS_SECTION_DEBUG = "debug";
    /**
     * Key read inside the "debug" section above; the section and the key are only meaningful as a
     * pair.
     */
    public static final String OPTIONS_SECTION_DEBUG_KEY_ISDESKTOPMENUAVAILABLE = "IsDesktopMenuAvailable";

    /*--- Generate Options for GenerateDocument methods*/

    /*Parameter name into the url for MegaTool*/
    public static final String GENERATE_PARAMETER_NAME_MEGATOOL = "Tool";

    /*Parameter name into the url for affinities*/
    public static final String GENERATE_PARAMETER_NAME_AFINITIES = "a";



    /*Parameters can be defined into the url userdata parameter, prefixed with App-
    * parameter name :  <%user%>parameter1	    --> App-<%user%>parameter1
    * parameter name :  <%user%>parameter2    -->  App-<%user%>parameter2
    * parameter Name : <%env%>parameter3      -->   App-<%env%>parameter3
    * parameter Name : parameter4              -->  App-parameter4
    * */
    public static final String PARAMETER_FROM_URL_USERDATA = "userdata";
    /**
     * The hyphen is part of the prefix, so a parameter is written "App-parameter4", not
     * "Appparameter4". Any tag such as <%user%> comes right after the prefix and is replaced at
     * runtime.
     */
    public static final String PARAMETER_INUSERDATA_APPLICATION = "App-";

    /* TAGS tobe used into the GUINameApplications parameter
    * in the url, and that will be replaced at runtime by their values
    * ex: http://<server>:<port>/Application1?run={}&run=id0001&SwUserdata={App-<%db%>=BaseName& App-<%user%>Service=Digital&App-<%env%>Service=Digital}*/

    /* tag name for the current tool user identifier*/
    public static final String GUINAMEAPPLICATION_TAG_PERSON_NAME = "<%user%>";

    /* tag name for the current environment name*/
    public static final String GUINAMEAPPLICATION_TAG_ENV_NAME = "<%env%>";

    /* tag name for the current base name*/
    public static final String GUINAMEAPPLICATION_TAG_BASE_NAME = "<%db%>";

    /*---------------------------------------------------------------------------*/
    //! Constantes for error management
    /*---------------------------------------------------------------------------*/

    public static final String ERROR_CODE_DESKTOP_NOT_AVAILABLE = "DESKTOP_NOT_AVAILABLE";

    /**
     * Each error code string matches its constant name, so a code seen at runtime leads straight
     * back to its constant.
     */
    public static final String ERROR_CODE_MEGAOBJECT_BAD_PROPERTY = "MEGAOBJECT_BAD_PROPERTY";

    /*---------------------------------------------------------------------------*/
    //! Constantes for MEGA Boolean values
    /*---------------------------------------------------------------------------*/

    //! MEGA constante for Boolean value
    public static final String MEGA_BOOLEAN_FALSE = "0";
    
    //! MEGA constante for Boolean value
    public static final String MEGA_BOOLEAN_TRUE = "1";
}
