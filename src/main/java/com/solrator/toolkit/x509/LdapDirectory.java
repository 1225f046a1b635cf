package com.solrator.toolkit.x509;

import iaik.x509.X509CRL;

import java.security.cert.CRLException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * An LDAP directory, read anonymously through JNDI.
 */
public class LdapDirectory {

    private String host;
    private int port;

    public LdapDirectory(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * The binary values of an attribute of an entry, or null when the entry has no such attribute.
     *
     * @exception NamingException if the directory cannot be read or holds no such entry.
     */
    public byte[][] getAttr(String dn, String attribute) throws NamingException {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, "ldap://" + host + ":" + port);
        env.put("java.naming.ldap.attributes.binary", attribute);
        DirContext ctx = new InitialDirContext(env);
        try {
            Attribute attr = ctx.getAttributes(dn, new String[] {attribute}).get(attribute);
            if (attr == null) {
                return null;
            }
            byte[][] values = new byte[attr.size()][];
            NamingEnumeration e = attr.getAll();
            for (int i = 0; e.hasMore(); i++) {
                values[i] = (byte[])e.next();
            }
            return values;
        } finally {
            ctx.close();
        }
    }

    /**
     * The CRLs of an entry: its authorityRevocationList when isCARoot, else its
     * certificateRevocationList; an empty array when it has none.
     */
    public X509CRL[] getCRLs(String dn, boolean isCARoot) throws NamingException, CRLException {
        byte[][] values = getAttr(dn, isCARoot ? "authorityRevocationList" : "certificateRevocationList");
        X509CRL[] crls = new X509CRL[values == null ? 0 : values.length];
        for (int i = 0; i < crls.length; i++) {
            crls[i] = new X509CRL(values[i]);
        }
        return crls;
    }
}
