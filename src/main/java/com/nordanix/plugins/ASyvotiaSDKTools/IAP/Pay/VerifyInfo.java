/*
 * One row of the ew3_pay order table, as DataBaseProcess reads it for verification.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay;

/**
 * Holder with getters and setters only; the strings stay null and state stays 0 until their
 * setters are called.
 */
public class VerifyInfo
{
    private String uid;
    private String pid;
    private String oid;
    private String sign;
    /**
     * Kept as the int read from the row; nothing here gives its values a meaning.
     */
    private int state;

    public String getUid()
    {
        return uid;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    public String getPid()
    {
        return pid;
    }

    public void setPid(String pid)
    {
        this.pid = pid;
    }

    public String getOid()
    {
        return oid;
    }

    public void setOid(String oid)
    {
        this.oid = oid;
    }

    public String getSign()
    {
        return sign;
    }

    public void setSign(String sign)
    {
        this.sign = sign;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }
}
