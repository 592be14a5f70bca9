package com.company.project.model.jimimodel;

import com.orm.SugarRecord;

/** A user of the tracker server, saved with Sugar while signed in. */
public class JiMiUser extends SugarRecord {

    private String userId;
    private String userName;
    private String phoneNo;
    private String password;
    private String characters;
    private String registerFlag;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCharacters() {
        return characters;
    }

    public String getRegisterFlag() {
        return registerFlag;
    }
}
