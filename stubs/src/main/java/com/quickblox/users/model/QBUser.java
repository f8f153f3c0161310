/* Stand-in working replacement for QuickBlox 2.x (not served): a user account of the in-process
 * QuickBlox server. The server gives the id at sign up. */
package com.quickblox.users.model;

public class QBUser {

    private Integer mId;
    private String mLogin;
    private String mPassword;
    private String mFullName;

    public QBUser() {
    }

    public QBUser(QBUser other) {
        mId = other.mId;
        mLogin = other.mLogin;
        mPassword = other.mPassword;
        mFullName = other.mFullName;
    }

    public Integer getId() {
        return mId;
    }

    public void setId(Integer id) {
        mId = id;
    }

    public String getLogin() {
        return mLogin;
    }

    public void setLogin(String login) {
        mLogin = login;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setFullName(String fullName) {
        mFullName = fullName;
    }
}
