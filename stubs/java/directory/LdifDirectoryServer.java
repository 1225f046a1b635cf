/*
 * Stand-in for the LDAP directory that the certificate toolkit reads (com.solrator.toolkit.x509
 * .LdapDirectory): the served in-memory directory server, on loopback, holding an LDIF file.
 */
package directory;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

/**
 * Serves an LDIF file on a loopback port until the process ends, with no schema checks.
 * Usage: LdifDirectoryServer port baseDN ldifFile
 */
public class LdifDirectoryServer {

    public static void main(String[] args) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(args[1]);
        config.setSchema(null);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(),
            Integer.parseInt(args[0]), null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.importFromLDIF(true, args[2]);
        server.startListening();
        System.out.println("Serving " + args[2] + " on ldap://127.0.0.1:" + server.getListenPort());
    }
}
