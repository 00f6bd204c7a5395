// Stand-in for the LINE SDK's Scope (the LINE SDK is not rebuilt here): a permission asked of the
// user at login.
package com.linecorp.linesdk;

public class Scope {
    public static final Scope PROFILE = new Scope("profile");

    private final String code;

    private Scope(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
