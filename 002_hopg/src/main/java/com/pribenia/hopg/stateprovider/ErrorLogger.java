/*
 * Wraps an ErrorLogFormater session opened on the context object's root and tagged with the
 * caller's class name and method. Messages and exceptions are logged under that component until
 * finalize closes the session and drops the formatter, after which log cannot be used.
 */
package com.pribenia.hopg.stateprovider;

import com.pribenia.modeling.api.MegaObject;
import com.pribenia.toolkit.errmngt.ErrorLogFormater;

/*
 * Error Logger based on MegaToolkitAPI.ErrorLogFormater
 */
public class ErrorLogger
{
    private ErrorLogFormater err = null;
    
    public ErrorLogger(MegaObject context, Object caller, String method )
    {
      err = new ErrorLogFormater(); 
      err.openSession( context.getRoot() );
      String component = caller.getClass().getName() + ": " + method;
      err.addSessionInfo( "Component", component );
    }

    public void log(String message, Exception e)
    {
      err.logMessage( message);
      if( null != e )
    	  err.logError( e );
    }
    
    public void log(String message)
    {
      log( message, null );
    }
    //destructor to ensure close the session
    @Override
    public void finalize()
    {
      if ( null != err )
      {
         err.closeSession();
         err = null;
      }
    }
}
