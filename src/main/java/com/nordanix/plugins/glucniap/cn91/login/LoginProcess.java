/*
 * Holds the uid of the account that the 91 login listener reported signed in; null before the
 * first login.
 */
package com.nordanix.plugins.glucniap.cn91.login;

public class LoginProcess {
    private static LoginProcess _instance;
    private String uid;

    public static LoginProcess Instance(){
        if (_instance == null){
            _instance = new LoginProcess();
        }
        return _instance;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
