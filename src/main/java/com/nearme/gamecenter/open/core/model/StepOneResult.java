/*
 * Holds the four string values returned by a first step (authCode, verifyCode, deadline and
 * phoneNumber), set once in the constructor.
 */
package com.nearme.gamecenter.open.core.model;

public class StepOneResult {
    public String authCode;
    public String verifyCode;
    public String deadline;
    public String phoneNumber;
    
    public StepOneResult(String authCode, String verifyCode, String deadline, String phoneNumber) {
        super();
        this.authCode = authCode;
        this.verifyCode = verifyCode;
        this.deadline = deadline;
        this.phoneNumber = phoneNumber;
    }
}
