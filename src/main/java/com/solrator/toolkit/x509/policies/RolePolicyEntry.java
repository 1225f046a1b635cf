package com.solrator.toolkit.x509.policies;

import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.Name;

/** holds a role id together with its policy map and default policy DN */
final class RolePolicyEntry {

    private SEQUENCE policyMap;
    private Name defaultPolicyDN;
    private int roleId;

    public SEQUENCE getPolicyMap(){return policyMap;}
    public Name getDefaultPolicyDN(){return defaultPolicyDN;}
    public int getRoleId(){return roleId;}

    /**
     * Stores the arguments as given, with no copying or null checks.
     */
    public RolePolicyEntry(int roleId, SEQUENCE policyMap, Name defaultPolicyDN){

        this.roleId = roleId;
        this.defaultPolicyDN = defaultPolicyDN;
        this.policyMap = policyMap;
    }

    /**
     * Leaves policyMap and defaultPolicyDN null and roleId 0.
     */
    public RolePolicyEntry(){
    }
}
