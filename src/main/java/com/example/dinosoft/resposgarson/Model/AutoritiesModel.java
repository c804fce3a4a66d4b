/*
 * Login reply: MainActivity has JSONHttpClient build it from the login endpoint and copies its
 * values into its own fields.
 */
package com.example.dinosoft.resposgarson.Model;

public class AutoritiesModel {

    public String BranchCode;
    public boolean IsPersonCount ;
    public String PosLocation ;
    private int Id;

    private String Password;
    private String UserName;
    private String UserGroupId;
    private int PersonalId;

    public int getPersonalId()
    {
        return PersonalId;
    }


    public String getName(){
        return  UserName;
    }


    public int getUserGroupId(){
        // UserGroupId is stored as text and parsed on every call; null or non-numeric text throws
        // NumberFormatException.
        return  Integer.parseInt(UserGroupId);
    }

}
