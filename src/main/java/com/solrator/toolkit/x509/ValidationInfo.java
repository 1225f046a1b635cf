package com.solrator.toolkit.x509;

import com.solrator.toolkit.x509.testlets.ExtensionTester;

import java.security.cert.Certificate;

/**
 * What certificate validation draws on: the directory, the client settings, the root of trust,
 * and the extension tester built on them.
 */
public class ValidationInfo {

    private LdapDirectory directory;
    private ClientSettings clientSettings;
    private Certificate rootOfTrust;
    private ExtensionTester extensionTester;

    /**
     * Any argument may be null. The extension tester reads the client settings here.
     */
    public ValidationInfo(LdapDirectory directory, ClientSettings clientSettings, Certificate rootOfTrust) {
        this.directory = directory;
        this.clientSettings = clientSettings;
        this.rootOfTrust = rootOfTrust;
        extensionTester = new ExtensionTester(this);
    }

    public LdapDirectory getDirectory() {
        return directory;
    }

    public ClientSettings getClientSettings() {
        return clientSettings;
    }

    public Certificate getRootOfTrust() {
        return rootOfTrust;
    }

    public ExtensionTester getExtensionTester() {
        return extensionTester;
    }
}
