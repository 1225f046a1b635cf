/*
 * Holds password policy settings in package-private fields, with defaults set by the constructor,
 * and checks candidate passwords against them. validatePassword checks the minimum length first,
 * then character classes, whitespace and adjacent repeats, throwing UserBadPasswordException for
 * the first rule broken. The two-argument form then hashes the password twice with SHA and
 * compares it to stored history entries. checkExpiry compares the last change time plus the
 * expiration period to the system clock, and toString renders the rules as text.
 */
package com.solrator.toolkit.x509.policies;

import com.solrator.toolkit.exceptions.UserBadPasswordException;
import com.solrator.toolkit.util.ByteArray;
import com.solrator.toolkit.util.SecureStringBuffer;

import java.security.MessageDigest;
import java.util.Date;

/**
 * this class is used to check that the passwords comply to predefined criteria
 */
public final class PasswordRuleTester{

    boolean caseIgnore;
    boolean disableSLO;
    boolean ok2repeat;
    boolean okBlanks;
    boolean digit;
    boolean lower;
    boolean upper;
    boolean nonAlpha;
    int loginTimeoutInMinutes;
    int minimumPasswordLength;
    /**
     * Defaults to 8; zero turns the history check off, otherwise only this many leading history
     * entries are compared.
     */
    int notReuseLastPasswords = 8;
    /** number of weeks after which the users password needs to be reset */
    int expirationTimeInWeeks;

    /**
     * Seven days of 86,400 seconds each; declared long so products with it are computed in long
     * arithmetic.
     */
    private static final long SECONDS_PER_WEEK = 604800;

    /*
     * compute the hash value of a given SecureStringBuffer password
     */
    private byte[] hashPassword(SecureStringBuffer ssb) throws UserBadPasswordException{

        StringBuffer sb = ssb.getStringBuffer();
        byte[] barray = new byte[sb.length()];
        for (int i = 0; i < ssb.getStringBuffer().length(); i++){
            // Each char is narrowed by a cast that keeps only its low 8 bits.
            barray[i] = (byte)sb.charAt(i);
        }
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA");
            byte[] hash1 = md.digest(barray);
            byte[] hash1c = new byte[hash1.length];
            System.arraycopy(hash1, 0, hash1c, 0, hash1.length);

            // overwrite barray with zeros
            for (int i = 0; i < barray.length; i++){
                // The plain byte copy of the password is zeroed once the first digest has been
                // taken.
                barray[i] = 0;
            }
            // digest() resets the MessageDigest, so the same instance hashes the first hash again;
            // stored history entries must be produced the same double-SHA way to match.
            return md.digest(hash1c);

        } catch (Exception e) {
            // Any failure, such as the algorithm being unavailable, is reported as a bad password.
            throw new UserBadPasswordException("Failure checking password against history");
        }
    }

    /*
     * checks that the new password does not appear among the last notReuseLastPasswords passwords
     */
    private  void checkPasswordHistory(SecureStringBuffer ssb, ByteArray[] lastPasswords)throws UserBadPasswordException{

        // With no password, no history or a limit of zero, the check passes silently.
        if (ssb == null || lastPasswords == null || this.notReuseLastPasswords == 0){return;}

        byte[] passwordHash = hashPassword(ssb);

        // Bounded by both the limit and the array; with the limit 8 and 3 stored entries, 3 are
        // compared.
        for (int k = 0; k < notReuseLastPasswords; k++){

            if (k >= lastPasswords.length){break;}

            ByteArray ba = lastPasswords[k];

            boolean matches = true;
            // Only the first passwordHash.length bytes of each entry are compared.
            for (int i = 0; i < passwordHash.length; i++){

                if (ba.getArray()[i] != passwordHash[i]){

                    matches = false;
                    break;
                }
            }
            if (matches){

                throw new UserBadPasswordException("New password duplicates a previously used password");
            }
        }
    }

    public String toString(){
        StringBuffer s = new StringBuffer();
        s.append("Password Rules:\n");
        if (this.notReuseLastPasswords != 0){
            s.append("password must not repeat any of the prior "+this.notReuseLastPasswords+" passwords\n");
        }
        s.append("minimum length: "+this.minimumPasswordLength+" characters\n");
        if (nonAlpha){
            s.append("must include non-alphanumeric character\n");
        }
        if (upper){
            s.append("must include upper-case character\n");
        }
        if (lower){
            s.append("must include lower-case character\n");
        }
        if (digit){
            s.append("must include a number\n");
        }
        if (!okBlanks){
            s.append("whitespace is not allowed\n");
        }
        s.append("Passwords expire in "+this.expirationTimeInWeeks+" weeks\n");
        return s.toString();
    }

    /*
     * checks if the current password is expired according to the expiration time and system clock
     * returns true if the password is expired
     */
    public boolean checkExpiry(int timeofLastChangeInSecondsSince1970){

        boolean isExpired = false;

        // An expiration time of zero means the password never expires.
        if (this.expirationTimeInWeeks != 0){

            long now = (new Date()).getTime();
            // Seconds are converted to milliseconds to match Date.getTime(); for a last change at
            // 1,000,000 s and 2 weeks this gives (1,000,000 + 1,209,600) * 1000 = 2,209,600,000
            // ms.
            long expiresAt = (timeofLastChangeInSecondsSince1970 +
                this.expirationTimeInWeeks*SECONDS_PER_WEEK)*1000;
            if (now > expiresAt){
                isExpired = true;
            }
        }
        return isExpired;
    }

    public void validatePassword(SecureStringBuffer ssb, ByteArray[] lastPasswords)throws UserBadPasswordException{

        // The structural rules run first, so the history is only hashed for a password that
        // already passes them.
        validatePassword(ssb);
        checkPasswordHistory(ssb, lastPasswords);
    }
    
    public void validatePassword(SecureStringBuffer ssb)throws UserBadPasswordException{
        boolean nonAlphaAppeared = false;
        boolean lowerAppeared = false;
        boolean upperAppeared = false;
        boolean digitAppeared = false;
        boolean blankAppeared = false;
        boolean repeated = false;
        char[] cha = ssb.getStringBuffer().toString().toCharArray();

        // Length is checked before any class, so a short password always reports its length.
        if (ssb.getStringBuffer().toString().length() < this.minimumPasswordLength){

            throw new UserBadPasswordException(
                "Password too short, password must be at least "+this.minimumPasswordLength+" characters long.");
        }
        for (int i = 0; i < ssb.getStringBuffer().toString().length(); i++){

            // Only adjacent identical characters count: "aab" is a repeat, while "abab" is not.
            if (i > 0 && cha[i] == cha[i - 1]){
                repeated = true;
            }
            // The else-if chain puts each character in one class; digits and whitespace also set
            // nonAlphaAppeared, so a digit alone satisfies the non-alpha rule.
            if (Character.isLowerCase(cha[i])){
                lowerAppeared = true;
            }else if (Character.isUpperCase(cha[i])){
                upperAppeared = true;
            }else if (Character.isDigit(cha[i])){
                digitAppeared = true;
                nonAlphaAppeared = true;
            }else if (Character.isWhitespace(cha[i])){
                blankAppeared = true;
                nonAlphaAppeared = true;
            }else{
                nonAlphaAppeared = true;
            }
        }
        // The rules are tested in a fixed order and the first one broken determines the message.
        if (this.nonAlpha && !nonAlphaAppeared){

            throw new UserBadPasswordException("Password must contain a non alpha character!");
        }
        if (this.upper && !upperAppeared){

            throw new UserBadPasswordException("Password must contain an upper case character!");
        }
        if (this.lower && !lowerAppeared){

            throw new UserBadPasswordException("Password must contain a lower case character!");
        }
        if (this.digit && !digitAppeared){

            throw new UserBadPasswordException("Password must contain a digit!");
        }
        if (!this.okBlanks && blankAppeared == true){

            throw new UserBadPasswordException("Password must not contain whitespace!");
        }
        if (!this.ok2repeat && repeated == true){

            throw new UserBadPasswordException("Password must not repeat characters!");
        }
    }

    public boolean getCaseIgnore(){return this.caseIgnore;}
    public boolean getNonAlpha(){return this.nonAlpha;}
    public boolean getUpper(){return this.upper;}
    public boolean getLower(){return this.lower;}
    public boolean getDigit(){return this.digit;}
    public boolean getOkBlanks(){return this.okBlanks;}
    public boolean getOk2repeat(){return this.ok2repeat;}
    public boolean getDisableSLO(){return this.disableSLO;}
    public int getLoginTimeoutInMinutes(){return this.loginTimeoutInMinutes;}
    public int getMinimumPasswordLength(){return this.minimumPasswordLength;}
    public int getNotReuseLastPasswords(){return this.notReuseLastPasswords;}
    public int getExpirationTimeInWeeks(){return this.expirationTimeInWeeks;}

    /**
     * The defaults require 8 characters with upper case, lower case and a digit, and forbid
     * whitespace and adjacent repeats.
     */
    public PasswordRuleTester(){
        //initialize the default password rules
        this.minimumPasswordLength = 8;
        this.loginTimeoutInMinutes = 15;
        this.nonAlpha = false;
        this.upper = true;
        this.lower = true;
        this.digit = true;
        this.okBlanks = false;
        this.ok2repeat = false;
        this.caseIgnore = false;
        this.disableSLO = false;
    }
}
