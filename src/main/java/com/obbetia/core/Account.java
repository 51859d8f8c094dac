/*
 * Holds a user's account details as five string fields, each set through a setter that returns the
 * same Account so calls can be chained, for example new Account().setUserName(a).setPassWord(b).
 * toString lists every field but shows the password only as its length, or null when no password
 * is set.
 */
package com.obbetia.core;

public class Account{
    private String mUserName;

    public String getUserName() {
        return mUserName;
    }

    public String getNickName() {
        return mNickName;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public Account setUserName(String userName) {
        mUserName = userName;
        return this;
    }

    public Account setNickName(String nickName) {
        mNickName = nickName;
        return this;
    }

    public Account setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
        return this;
    }

    private String mNickName;

    public String getAccoutType() {
        return mAccoutType;
    }

    public Account setAccoutType(String accoutType) {
        mAccoutType = accoutType;
        return this;
    }

    private String mPhoneNumber;
    private String mAccoutType;

    public String getPassWord() {
        return mPassWord;
    }

    public Account setPassWord(String passWord) {
        mPassWord = passWord;
        return this;
    }

    private String mPassWord;


    @Override
    public String toString() {
        // Only mPassWord.length() is printed, so the password text never reaches log output; a
        // 6-character password shows as mPassWord='6'.
        return "Account{" +
                "mUserName='" + mUserName + '\'' +
                ", mNickName='" + mNickName + '\'' +
                ", mPhoneNumber='" + mPhoneNumber + '\'' +
                ", mAccoutType='" + mAccoutType + '\'' +
                ", mPassWord='" + (mPassWord==null?null:mPassWord.length()) + '\'' +
                '}';
    }
}
