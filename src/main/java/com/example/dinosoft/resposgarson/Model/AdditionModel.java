/*
 * Plain holder for one order: its lines as an OrderModel array, its number, table, person count,
 * price name, print flag and a String total.
 */
package com.example.dinosoft.resposgarson.Model;

public class AdditionModel
{

    public OrderModel[] OrderList;
    public long OrderNo;                       // Adisyon No
    public String Total;                         // Adisyon Toplamı
    public int TablePersonCount;
    public long TableId;                       // Adisyonun açıldığı Masa Id
    public long PriceNameId;
    public boolean IsPrintAddition;

    public long getOrderNo()
    {
        return OrderNo;
    }

    public OrderModel[] getOrderList() {
        return OrderList;
    }
}
