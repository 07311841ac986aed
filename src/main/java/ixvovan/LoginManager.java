/*
 * Keeps the current login and password in one lazily created shared instance and gives the
 * password as an MD5 digest.
 */
package ixvovan;

import java.math.BigInteger;
import java.security.MessageDigest;

public class LoginManager {

    private static LoginManager instance = null;

    public static LoginManager getInstance() {
        if(instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    private String login = "";
    private String password = "";

    public void setLogin(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public String getUserLogin() {
        return login;
    }

    public String getHashPassword() {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // BigInteger(1, …) reads the digest as a positive number and %032x pads with zeros, so
            // a digest starting with a zero byte still yields 32 hex digits.
            return String.format("%032x", new BigInteger(1, md.digest(password.getBytes("UTF-8"))));
        }
        catch(Exception ex) {
            System.err.println(ex.getMessage());
        }
        // When hashing fails, the message is printed and the empty string is returned.
        return "";
    }
}
