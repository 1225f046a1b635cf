package com.wm.app.b2b.client.ns;

import com.wm.app.b2b.client.Context;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;

/**
 * Invokes services through a Context; a failure is thrown as an
 * NSRuntimeException that carries the service's exception.
 */
class ContextWrapper {
    private Context context;

    ContextWrapper(Context context) {
        this.context = context;
    }

    /** Invokes folder:service, or the full name in folder when service is null. */
    IData invoke(String folder, String service, IData input) {
        return invoke(NSName.create(service == null ? folder : folder + ":" + service), Values.use(input));
    }

    /** Invokes the service with a pipeline of the one value. */
    Values invoke(NSName service, String name, Object value) {
        Object[][] o = { { name, value } };
        return invoke(service, new Values(o));
    }

    private Values invoke(NSName service, Values input) {
        try {
            return context.invoke(service, input);
        } catch (ServiceException e) {
            throw new NSRuntimeException(e);
        }
    }
}
