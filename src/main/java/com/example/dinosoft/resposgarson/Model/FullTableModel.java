/*
 * Holder for an open table's order summary. The private fields have getters only and are never set
 * in this class, while PersonCount, PriceNameId, TablePersonCount, Hour and OrderNote are public.
 */
package com.example.dinosoft.resposgarson.Model;

public class FullTableModel {

    private long OrderNo;
    private int TableId;
    private String TableName;
    private String Total;
    private String CreatedOn;
    private boolean IsPrintAddition;
    public int PersonCount;
    public String PriceNameId;
    public String TablePersonCount;
    private int PersonalId;
    private String PersonUserName;
    private String PersonName;
    public String Hour;
    public String OrderNote;

    public long getOrderNo(){ return OrderNo;}
    public int getTableId(){ return TableId;}
    public String getTableName(){ return TableName;}
    public String getTotal(){ return Total;}
    public String getCreatedOn(){ return CreatedOn;}
    public boolean getIsPrintAddition(){ return IsPrintAddition;}
    public String getTablePersonCount(){ return TablePersonCount;}
    public String getPersonUserName()
    {
        return PersonUserName;
    }
    public int getPersonalId(){ return PersonalId;}
    /**
     * This returns the same Total field as getTotal.
     */
    public String getTableTotal(){ return Total;}
}
