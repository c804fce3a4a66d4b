/*
 * Holds a person's name and code, each public with a plain getter.
 */
package com.example.dinosoft.resposgarson.Model;

public class PersonModel
{
    public String PersonName;
    public String PersonCode;

    public String getPersonCode()
    {
        return PersonCode;
    }


    public String getPersonName()
    {
        return PersonName;
    }




}
