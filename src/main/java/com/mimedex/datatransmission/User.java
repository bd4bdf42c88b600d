/*
 * Holds a numeric username and an identifycode string as a mutable pair, set at construction and
 * read or replaced through getters and setters.
 */
package com.mimedex.datatransmission;

public class User {

    private Integer username;
    private String identifycode;

    public User(Integer username, String identifycode) {
        this.username = username;
        this.identifycode = identifycode;
    }

    public Integer getUsername() {
        return username;
    }

    public void setUsername(Integer username) {
        this.username = username;
    }

    public String getIdentifycode() {
        return identifycode;
    }

    public void setIdentifycode(String identifycode) {
        this.identifycode = identifycode;
    }
}
