/*
 * Calls a named service on a remote integration server in one round trip. It turns the caller's
 * Hashtable into input Values, connects with the given host, port and credentials, and invokes the
 * service. It returns the non-null outputs as a new Hashtable. Any failure is printed and rethrown
 * as RemoteServiceException, and the connection is closed in every case.
 */
package ai.wm;

import com.wm.app.b2b.client.Context;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;

import java.util.Enumeration;
import java.util.Hashtable;

public class WMClient {

    public static final Hashtable executeService(
    		String serverName, 
    		String serverPort, 
    		String userName, 
    		String password, 
    		String svcName, 
    		Hashtable pipeline) 
    		throws RemoteServiceException {
        Context cntx			= new Context();
        Values inputValues		= new Values();		
        Values returnValues		= null;
        Hashtable responseTable	= new Hashtable();
        String element			= null;
        Enumeration responseIdx = null;
        
        try{
        		
           // Copy the pipeline data to Values
           inputValues = inputValues.copyFrom(pipeline);
           
           cntx = new Context();
           
           // Connect to the Integration Server
           cntx.connect(serverName+":"+serverPort,userName,password);
           
           // Invoke the service
           returnValues = cntx.invoke(NSName.create(svcName), inputValues);
           
           // Extract the non-null values from Values and put them into the response table
           responseIdx = returnValues.keys();

           while( responseIdx.hasMoreElements() )
           {  
              element = (String)responseIdx.nextElement();
              Object retVal = returnValues.get(element);

              // Hashtable rejects null values, so outputs whose value is null are left out rather
              // than stored.
              if (retVal != null) {
                 responseTable.put(element,retVal);
              }
           }
        }catch (Exception e){
           e.printStackTrace();
           // Only the message reaches the caller; the original exception's type and stack trace
           // are not carried over.
           throw new RemoteServiceException(e.getMessage()) ;
        }finally{
           // Runs after both success and failure, so a connection opened before an error is still
           // closed.
           if(cntx != null)
              cntx.disconnect();
        }
        
        return responseTable;
    }
}
