/*
 * Public-field record tied to a stock by StockCode and Barcode, with price and quantity as Strings
 * and three boolean flags.
 */
package com.example.dinosoft.resposgarson.Model;

public class StockDetailsModel {
    public int Id;
    public String StockCode;
    public String Barcode;
    public String Detail;
    public String StockDetailPrice;
    public boolean Selected;
    public String Quantity;
    public boolean IsWithStock;
    public boolean IsExtraStock;
}
