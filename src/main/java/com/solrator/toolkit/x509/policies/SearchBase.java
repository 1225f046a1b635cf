/*
 * Pairs a directory Name with a friendly display string; the no-argument constructor leaves both
 * fields null.
 */
package com.solrator.toolkit.x509.policies;

import iaik.asn1.structures.Name;

public class SearchBase {

    private String friendlyName;
    private Name name;

    public String getFriendlyName(){return friendlyName;}
    public Name getName(){return name;}

    public SearchBase(Name name, String friendlyName){

        this.name = name;
        this.friendlyName = friendlyName;
    }

    public SearchBase(){
    }
}
