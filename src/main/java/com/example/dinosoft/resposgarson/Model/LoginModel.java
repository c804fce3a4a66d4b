/*
 * Bare holder of a public person id and user name.
 */
package com.example.dinosoft.resposgarson.Model;

public class LoginModel {
    public int PersonalId;
    public String UserName;
}
