/*
 * Static helpers that return a LegacyStub's name; when getName throws an Exception, they print the
 * stack trace and return null.
 */
package selvolix.smartalytics.util2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.core.net.ApiBase;
import selvolix.smartalytics.remote.model.LegacyStub;

/**
 * generic and stub handlers
 */
@Deprecated
public class SafeInvoker extends ApiBase {

	public static @Nullable
    String readNameFallback(@NonNull LegacyStub obj, String defaultValue){
    	try{
    		return obj.getName();
    	}
    	catch(Exception e){e.printStackTrace(); return null;}
    }
	
	public static @Nullable String readName(@NonNull LegacyStub o, @Nullable String defaultValue){
		try{
			return o.getName();
		}
		catch( Exception e ){
		    e.printStackTrace();
		    return null;
		}
	}	
	
}
