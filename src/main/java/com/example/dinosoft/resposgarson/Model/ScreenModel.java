/*
 * Flat record of public fields with no logic. Id and PersonalId are longs, and every other value,
 * including totals and dates, is a String.
 */
package com.example.dinosoft.resposgarson.Model;

public class ScreenModel
{
    public long Id;
    public String Total;
    public String PersonCode;
    public String PersonName;
    public String TableName;
    public String Group;
    public String DayNo;
    public String CreatedOn;
    public String PersonalName;
    public String StatusId;
    public String StatusName;
    public String OrderNote;
    public String Hours;
    public long PersonalId;
    public String AdditionFinishDate;
}
