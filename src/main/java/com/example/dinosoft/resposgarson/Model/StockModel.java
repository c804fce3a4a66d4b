/*
 * Stock item record with public fields and plain getters; price is held as a String.
 */
package com.example.dinosoft.resposgarson.Model;

public class StockModel {
    public String StockCode;
    public String StockName;
    public String Barcode;
    public String StockType;
    public int QuantityTypeId;
    public String Price;
    public int UnitQuantity;
    public String PortionName;

    public String getStockCode() {
        return StockCode;
    }
    public String getStockName() {
        return StockName;
    }
    /**
     * Two getters are named differently from the fields they return: getStockPrice returns Price
     * and getStockQuantityTypeId returns QuantityTypeId.
     */
    public String getStockPrice() {
        return Price;
    }
    public int getStockQuantityTypeId() {
        return QuantityTypeId;
    }
    public String getBarcode() {
        return Barcode;
    }
    public int getUnitQuantity() {
        return UnitQuantity;
    }
}
