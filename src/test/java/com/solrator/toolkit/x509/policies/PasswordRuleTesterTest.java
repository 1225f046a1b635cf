/*
 * Checks PasswordRuleTester's composition rules, its password-history check, its expiry arithmetic
 * and its text description. The helper failure() turns one validatePassword call into a string:
 * null when the password is accepted, otherwise the UserBadPasswordException message. Each
 * assertion can therefore name the single rule that refused the password. Under JUnit's default
 * lifecycle every test method gets a new instance and so a fresh rules object, which means setting
 * nonAlpha or expirationTimeInWeeks in one test does not reach the others.
 */
package com.solrator.toolkit.x509.policies;

import static org.junit.jupiter.api.Assertions.*;

import com.solrator.toolkit.exceptions.UserBadPasswordException;
import com.solrator.toolkit.util.ByteArray;
import com.solrator.toolkit.util.SecureStringBuffer;

import java.security.MessageDigest;

import org.junit.jupiter.api.Test;

class PasswordRuleTesterTest {

    PasswordRuleTester rules = new PasswordRuleTester();

    /**
     * Wraps the literal in a StringBuffer because that is the form the SecureStringBuffer
     * constructor takes here.
     */
    static SecureStringBuffer pw(String s) {
        return new SecureStringBuffer(new StringBuffer(s));
    }

    /**
     * Passing null as the history means no previous passwords are checked.
     */
    String failure(String password, ByteArray[] history) {
        try {
            rules.validatePassword(pw(password), history);
            return null;
        } catch (UserBadPasswordException e) {
            return e.getMessage();
        }
    }

    @Test
    void eachRuleReportsItsOwnFailure() {
        assertNull(failure("Abcdefg1", null));
        // Only the prefix is compared because the rest of the message varies; "Ab1" is 3
        // characters against the default minimum of 8, which the description check below also
        // shows.
        assertTrue(failure("Ab1", null).startsWith("Password too short"));
        assertEquals("Password must contain an upper case character!", failure("abcdefg1", null));
        assertEquals("Password must contain a lower case character!", failure("ABCDEFG1", null));
        assertEquals("Password must contain a digit!", failure("Abcdefgh", null));
        assertEquals("Password must not contain whitespace!", failure("Abcd efg1", null));
        assertEquals("Password must not repeat characters!", failure("Abccdef1", null));
        // Repeated characters are refused when they stand next to each other, while "Secret123"
        // below passes even though its 'e' appears twice with other letters between.
        assertEquals("Password must not repeat characters!", failure("Aaaa1111", null));
        assertNull(failure("Secret123", null));
        assertNull(failure("Abcdef12", null));
        // The same "Abcdefgh" that failed the digit rule now fails the non-alpha rule, so once
        // nonAlpha is enabled it is checked before the digit rule.
        rules.nonAlpha = true;
        assertEquals("Password must contain a non alpha character!", failure("Abcdefgh", null));
    }

    @Test
    void reusedPasswordIsRefusedThroughHistory() throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        // The stored history value is SHA-1 applied twice to the ISO-8859-1 bytes, so
        // validatePassword must hash the candidate the same way to find the match.
        ByteArray used = new ByteArray(sha.digest(sha.digest("Oldpaws12".getBytes("ISO-8859-1"))));
        // The matching digest is placed second, so the history scan has to go past the first
        // element to find it.
        ByteArray[] history = {new ByteArray(new byte[20]), used};
        assertEquals("New password duplicates a previously used password", failure("Oldpaws12", history));
        assertNull(failure("Newpaws12", history));
    }

    @Test
    void expiryAndDescription() {
        // checkExpiry takes a time in whole seconds since the epoch, so milliseconds are divided
        // by 1000 and narrowed to int.
        int now = (int)(System.currentTimeMillis() / 1000);
        // A password set 30 days ago has not expired under the default settings.
        assertFalse(rules.checkExpiry(now - 30 * 86400));
        rules.expirationTimeInWeeks = 2;
        // Two weeks is 14 days, so a password set 15 days ago has expired and one set 13 days ago
        // has not.
        assertTrue(rules.checkExpiry(now - 15 * 86400));
        assertFalse(rules.checkExpiry(now - 13 * 86400));
        // Each line of the description ends in a newline, and including it in the match keeps "8"
        // from also matching a longer number.
        assertTrue(rules.toString().contains("minimum length: 8 characters\n"));
        assertTrue(rules.toString().contains("Passwords expire in 2 weeks\n"));
    }
}
