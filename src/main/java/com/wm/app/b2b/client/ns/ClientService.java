package com.wm.app.b2b.client.ns;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * Interface extension for client side service support. The entire
 * invoke chain runs on the server, returning only the final value.
 */
class ClientService extends NSService {
    protected ContextWrapper context;


    private ClientService(Namespace ns, NSPackage pkg, NSName name, NSServiceType svcType, ContextWrapper aContextWrapper) {
        super(ns, pkg, name, svcType);
        context = aContextWrapper;
    }

    protected ClientService(Namespace ns, Values vals, ContextWrapper aContextWrapper) {
        super(ns, vals);
        context = aContextWrapper;
    }

    static public NSService create(Namespace ns, NSPackage pkg, NSName name, NSServiceType svcType, ContextWrapper aContext) {
        return new ClientService(ns, pkg, name, svcType, aContext);
    }

    static public NSService create(Namespace aNamespace, Values aValues, ContextWrapper aContext) {
        return new ClientService(aNamespace, aValues, aContext);
    }
    

    /** 
      * Invoke this service and wait for results.
      *
      * @param input data to be passed to the service.
      * @return service output.
      * @exception Exception if there is a failure.
      **/
    public IData invoke(IData input) throws Exception {
        return invoke(Values.use(input));
    }


    /** 
      * Invoke this service and wait for results.
      *
      * @param input data to be passed to the service.
      * @return service output.
      * @exception Exception if the call fails.
      **/
    public Values invoke(Values input) throws Exception 
    {
        if (getServiceType().isSpecService())
            throw new Exception("Service Specifications cannot be invoked");
        
        try {
            // Spec services were rejected above, before any server round trip. The IData overload
            // goes through here too, so it gets the same check.
            return Values.use(context.invoke(getNSName().getFullName(), null, input.getIData()));
        } catch (NSRuntimeException ex) {
            // Rethrows the wrapped service exception instead of the runtime wrapper.
            throw ex.se;
        }
    }
    
    

    /** 
      * Not supported on the client; always throws.
      *
      * @param input data to be passed to the service.
      * @param user name of the new user.
      * @exception Exception always.
      **/
    public IData invokeAsUser(IData input, String user) throws Exception {
        throw new Exception("invokeAsUser cannot be invoked");
    }

    /** 
      * Not supported on the client; always throws.
      *
      * @param input data to be passed to the service.
      * @param user name of the new user.
      * @exception Exception always.
      **/
    public Values invokeAsUser(Values input, String user) throws Exception {
        throw new Exception("invokeAsUser cannot be invoked");
    }

}
