/*
 * Parses the JSON input into a GeneratorMsg. For "set" it stores the provider states and answers
 * {"bOk":true}; for "get" it loads them into the same message and writes that back as JSON. Any
 * failure, an unknown cmd included, is logged through ErrorLogger and adds nothing to output.
 */
package com.pribenia.hopg.stateprovider.megaparameter;

import com.pribenia.hopg.stateprovider.ErrorLogger;
import com.pribenia.modeling.api.MegaCurrentEnvironment;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.modeling.api.MegaToolkit;
import com.pribenia.modeling.api.util.MegaGenerationContext;
import com.pribenia.toolkit.json.CommonJson;

import java.io.ByteArrayOutputStream;

/*
 * class with single function (API requirement):
 * Generate( MegaObject, MegaGenerationContext, json, StringBuffer )
 * 
 * The StringBuffer returned is the result of generation
 * 
 */
public class Generator
{
  public Generator()
  {
    
  }
  public void Generate( MegaObject contextObject, MegaGenerationContext ctx, String input, StringBuffer output)
  {
    MegaRoot root = contextObject.getRoot();
    MegaCurrentEnvironment cEnv =  root.currentEnvironment();
    MegaToolkit mTk =  cEnv.toolkit();
    // The environment and root are released at once; only the toolkit is kept, and the finally
    // block releases it whatever happens.
    cEnv.release();
    root.release();
    
    try 
    {
      //get the Object was deserialized from the JSON input
      GeneratorMsg msg = CommonJson.getJSONObjectMapper().readValue( input, GeneratorMsg.class );
      
      String cmd = msg.getCmd();
      if( cmd.equals( "set" ))
      {
        StorageAccess.store( mTk, msg );
        output.append("{\"bOk\":");
        output.append( true );
        output.append("}");
      }
      else if( cmd.equals( "get" ))
      {
        StorageAccess.load( mTk, msg );
        // 1200 is only the starting capacity; the buffer grows as needed.
        ByteArrayOutputStream bufferWriter = new ByteArrayOutputStream( 1200 );
        CommonJson.getJSONObjectMapper().writeValue(bufferWriter, msg);
        output.append( bufferWriter.toString( "UTF-8" ));
      }
      else
      {
        throw new Exception("Invalid cmd " + cmd );
      }
    } 
    catch ( Exception e )
    {
        ErrorLogger logger = new ErrorLogger( contextObject, this, "Generate" );
        logger.log( "Error parsing " + input, e );
        logger.finalize();
    } 
    finally
    {
      mTk.release();
    }

  }

  
  
}
