/*
 * One order line: stock identity, quantities, prices and totals held as Strings, three printer
 * names, a print flag and two arrays of StockDetailsModel. All fields are public. The getters and
 * setters cover only StockCode, Barcode and StockName and add no logic.
 */
package com.example.dinosoft.resposgarson.Model;

public class OrderModel
{
    public long Id;
    public String StockCode;
    public String Barcode;
    public String StockName;
    public String Quantity;
    public String Price;
    public String OrderLineTotal;

    public String Quantity1;
    public String Total;
    public String Factor;
    public String OrderNote;
    public int Chair;
    public boolean AfterMarsLine;
    public String PortionName;
    public int QuantityTypeId;
    /**
     * PriceFactor is the only price value typed as a number; the other amounts are Strings.
     */
    public double PriceFactor;
    public long OrderNo;
    public String QuantityType;
    public String Printer1;
    public String Printer2;
    public String Printer3;
    public boolean IsPrint;

    public StockDetailsModel[] StockWithSales;
    public StockDetailsModel[] StockDetails;


    public String getStockCode() {
        return StockCode;
    }
    public String getBarcode()

    {
        return Barcode;
    }
    public String getStockName()

    {
        return StockName;
    }

    public void setStockCode(String StockCode)

    {
        this.StockCode = StockCode;
    }
    public void setStockName(String StockName)
    {
        this.StockName = StockName;
    }



}
