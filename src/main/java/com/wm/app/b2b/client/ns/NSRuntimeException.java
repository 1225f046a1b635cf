package com.wm.app.b2b.client.ns;

import com.wm.app.b2b.client.ServiceException;

/**
 * Carries a service's failure through calls that declare no exceptions.
 */
public class NSRuntimeException extends RuntimeException {
    /** The service's own exception. */
    public ServiceException se;

    public NSRuntimeException(ServiceException se) {
        super(se.getMessage(), se);
        this.se = se;
    }
}
