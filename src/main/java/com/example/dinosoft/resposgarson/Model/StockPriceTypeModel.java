/*
 * Plain public-field holder with an int Id, a String Name and a boolean InVat flag.
 */
package com.example.dinosoft.resposgarson.Model;

public class StockPriceTypeModel {
    public int Id;
    public boolean InVat;
    public String Name;
}
