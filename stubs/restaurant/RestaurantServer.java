// Stand-in for the restaurant's server, which is not part of this project. It answers the app's
// GET /Android/<call> requests in JSON with the field names of the app's Model classes, keeps the
// bills in memory (seeded from data.json beside it) and serves /img/respos.png. What a printer
// would print goes to System.out.
package restaurant;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Builds an in-memory model from the data.json resource, indexing tables by TableId and stocks by
 * code and by barcode (unit stocks by barcode only), and copying each stock's code, name and
 * printers into its options and units. start binds a JDK HttpServer whose handle decodes the query
 * into a map and runs call while holding this instance's lock, so two requests never change the
 * bills at once. An unknown path or call answers 404 and any other exception answers 500 with its
 * text. call answers table, menu and line queries first, then finds the bill for bill-level calls
 * by changedTable, tableId or orderNo. save opens a bill for a table on its first order, numbering
 * bills from 1001, and total rewrites every line total and the bill total as two-decimal strings.
 */
public class RestaurantServer {
    static class Opt { int Id; String StockCode, Barcode, Detail, StockDetailPrice, Quantity; boolean Selected, IsWithStock, IsExtraStock; }
    static class Stock {
        String StockCode, StockName, Barcode, StockType = "Adet", Factor = "1";
        int QuantityTypeId = 1, CategoryId;
        Map<String, Double> Prices = new HashMap<>();
        String[] Printers = {"0", "0", "0"};
        List<Opt> Portions = List.of(), Extras = List.of(), With = List.of();
        List<Stock> Units = List.of();
    }
    static class Table { long TableId, PriceNameId; int Chairs = 4; String TableName; }
    static class Group { String Name, PosLocation, BranchCode; List<Table> Tables; }
    static class User { int Id, PersonalId; String UserName, Password, UserGroupId, BranchCode, PosLocation; boolean IsPersonCount; }
    static class Category { int Id, ParentId, CategoryId; String Name, Color; }
    static class Named { int Id; boolean InVat; String Name; }
    static class Customer { String PersonName, PersonCode; }
    static class Data {
        long MobilPrinter; double ServiceChargePercent;
        List<User> Users; List<Named> PriceTypes, Printers; List<Group> TableGroups;
        List<Category> Categories; List<Stock> Stocks; List<Customer> Customers;
    }
    /** A bill line, as OrderModel. */
    static class Line {
        long Id, OrderNo; int Chair, QuantityTypeId; double PriceFactor; boolean AfterMarsLine, IsPrint, IsDelivered;
        String StockCode, Barcode, StockName, Quantity, Price, OrderLineTotal, Quantity1, Factor, OrderNote,
                PortionName, QuantityType, Printer1, Printer2, Printer3;
        Opt[] StockWithSales, StockDetails;
    }
    /** An open bill, as AdditionModel. */
    static class Bill {
        List<Line> OrderList = new ArrayList<>();
        long OrderNo, TableId, PriceNameId; int TablePersonCount, PersonalId;
        String Total = "", PersonCode = "", OrderNote = "", CreatedOn = "", Hour = "";
        boolean IsPrintAddition, IsDelivered, ServiceCharge;
    }
    /** The data param of SaveFirstOrder and SaveOrder. */
    static class Incoming { long OrderNo; String PersonalId, TablePersonCount, PersonCode, TableId, PriceNameId; List<Line> OrderList = List.of(); }

    final Gson gson = new Gson();
    final Data d;
    final Map<Long, Table> tables = new HashMap<>();
    final Map<String, Stock> byCode = new HashMap<>(), byBarcode = new HashMap<>();
    final Map<Long, Bill> bills = new LinkedHashMap<>();
    long nextOrderNo = 1001, nextLineId = 1;
    HttpServer server;
    byte[] logo;

    RestaurantServer() throws IOException {
        d = gson.fromJson(new InputStreamReader(RestaurantServer.class.getResourceAsStream("data.json"), UTF_8), Data.class);
        for (Group g : d.TableGroups) for (Table t : g.Tables) tables.put(t.TableId, t);
        for (Category c : d.Categories) c.CategoryId = c.Id;
        for (Stock s : d.Stocks) {
            byCode.put(s.StockCode, s);
            byBarcode.put(s.Barcode, s);
            for (Opt o : s.Extras) { o.StockCode = s.StockCode; o.IsExtraStock = true; }
            for (Opt o : s.Portions) o.StockCode = s.StockCode;
            for (Opt o : s.With) o.IsWithStock = true;
            for (Stock u : s.Units) {
                u.StockCode = s.StockCode; u.StockName = s.StockName; u.QuantityTypeId = s.QuantityTypeId;
                u.CategoryId = s.CategoryId; u.Printers = s.Printers;
                byBarcode.put(u.Barcode, u);
            }
        }
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) img.setRGB(x, y, 0xC0392B);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        logo = png.toByteArray();
    }

    public static RestaurantServer start(int port) throws IOException {
        RestaurantServer s = new RestaurantServer();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public static void main(String[] args) throws IOException {
        RestaurantServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Restaurant server stand-in at 127.0.0.1:" + s.port());
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
        byte[] body;
        int code = 200;
        try {
            if (path.equals("/img/respos.png")) { body = logo; type = "image/png"; }
            else if (path.startsWith("/Android/")) {
                Map<String, String> q = new HashMap<>();
                String raw = ex.getRequestURI().getRawQuery();
                if (raw != null) for (String kv : raw.split("&")) {
                    int i = kv.indexOf('=');
                    q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
                }
                synchronized (this) { body = gson.toJson(call(path.substring(9), q)).getBytes(UTF_8); }
            } else throw new NoSuchElementException();
        } catch (NoSuchElementException e) {
            code = 404; body = "not found".getBytes(UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            code = 500; body = String.valueOf(e).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    Object call(String name, Map<String, String> q) {
        String id = q.getOrDefault("id", "");
        Stock st = byCode.get(q.getOrDefault("stockCode", ""));
        switch (name) {
            case "Connection": return "OK";
            case "Login":
                for (User u : d.Users) if (u.Password.equals(q.get("pass"))) {
                    JsonObject o = gson.toJsonTree(u).getAsJsonObject();
                    o.remove("Password");
                    return o;
                }
                return null;
            case "GetTableGroup":
                return d.TableGroups.stream().filter(g -> matches(g.PosLocation, q.get("posLocation")) && matches(g.BranchCode, q.get("branchCode")))
                        .map(g -> g.Name).toArray(String[]::new);
            case "GetTable":
                return d.TableGroups.stream().filter(g -> g.Name.equals(q.get("groupName"))).flatMap(g -> g.Tables.stream()).map(this::tableInfo).toArray();
            case "GetTableOrder": {
                Table t = tables.get(lnum(id));
                Bill b = billOn(lnum(id));
                if (b != null) total(b);
                else if (t != null) { b = new Bill(); b.TableId = t.TableId; b.PriceNameId = t.PriceNameId; }
                return b;
            }
            case "GetCategory":
                return d.Categories.stream().filter(c -> c.ParentId == lnum(id)).toArray();
            case "GetStocks":
                return d.Stocks.stream().filter(s -> s.CategoryId == lnum(id) || d.Categories.stream().anyMatch(c -> c.Id == s.CategoryId && c.ParentId == lnum(id)))
                        .map(s -> stockInfo(s, q.get("priceId"))).toArray();
            case "GetStocksSearch": return d.Stocks.stream().map(s -> stockInfo(s, id)).toArray();
            case "GetUnitQuantity": {
                Stock s = byCode.get(id);
                return s == null ? new Object[0] : s.Units.stream().map(u -> stockInfo(u, q.get("priceId"))).toArray();
            }
            case "GetBarcodeStock": {
                Stock s = byBarcode.get(q.getOrDefault("barcode", ""));
                return s == null ? null : m("Id", 0, "StockCode", s.StockCode, "Barcode", s.Barcode, "StockName", s.StockName,
                        "Quantity", "1", "Quantity1", "1", "Price", price(s, q.get("priceId")), "Factor", s.Factor, "OrderNote", "",
                        "QuantityType", s.StockType, "QuantityTypeId", s.QuantityTypeId, "PriceFactor", 1,
                        "Printer1", s.Printers[0], "Printer2", s.Printers[1], "Printer3", s.Printers[2],
                        "StockDetails", new Opt[0], "StockWithSales", new Opt[0]);
            }
            case "IsThereStockNote": return st == null ? 0 : st.Extras.size();
            case "IsThereStockWithSales": return st == null ? 0 : st.With.size();
            case "IsThereStockPortions": return st == null ? 0 : st.Portions.size();
            case "GetStockDetails": case "GetStockDetailsOrder": return st == null ? List.of() : st.Extras;
            case "GetStockWithList": case "GetStockWithOrder": return st == null ? List.of() : st.With;
            case "GetStockPortions": case "GetStockPortionsOrder": return st == null ? List.of() : st.Portions;
            case "GetPriceTypeInfo": return d.PriceTypes;
            case "GetChairLast": {
                Bill b = billOn(lnum(id));
                return b == null || b.OrderList.isEmpty() ? 1 : b.OrderList.get(0).Chair;
            }
            case "GetChair": {
                Table t = tables.get(lnum(id));
                Bill b = billOn(lnum(id));
                int max = t == null ? 0 : t.Chairs;
                if (b != null) for (Line l : b.OrderList) max = Math.max(max, l.Chair);
                Integer[] chairs = new Integer[max];
                for (int i = 0; i < max; i++) chairs[i] = i + 1;
                return chairs;
            }
            case "GetPersonLetters":
                return d.Customers.stream().map(c -> c.PersonName.substring(0, 1).toUpperCase()).collect(Collectors.toCollection(TreeSet::new));
            case "GetPersonListLetter":
                return d.Customers.stream().filter(c -> c.PersonName.toUpperCase().startsWith(q.getOrDefault("firstLetter", "").toUpperCase())).toArray();
            case "SaveFirstOrder": case "SaveOrder":
                return save(gson.fromJson(q.get("data"), Incoming.class), name.equals("SaveOrder"));
            case "IsPrintTable": {
                Line l = line(lnum(q.get("orderNo")));
                return l != null && l.IsPrint;
            }
            case "SaveOrderStocksDelivered": {
                Line l = line(lnum(q.get("orderNo")));
                if (l == null) return null;
                l.IsDelivered = true;
                return "OK";
            }
            case "DeleteLinePlug": {
                boolean removed = false;
                for (String lineId : q.getOrDefault("orderIds", "").split(","))
                    for (Bill b : bills.values()) if (b.OrderList.removeIf(l -> l.Id == lnum(lineId))) { removed = true; total(b); }
                return removed ? "OK" : null;
            }
            case "GetAdditionMobilPrinter": return d.MobilPrinter;
        }
        Bill b = name.equals("TableChange") ? billOn(lnum(q.get("changedTable")))
                : name.equals("SetServiceCharge") ? billOn(lnum(q.get("tableId"))) : bills.get(lnum(q.get("orderNo")));
        switch (name) {
            case "SaveOrderNote":
                if (b == null) return null;
                b.OrderNote = q.getOrDefault("note", "");
                return new String[]{"OK"};
            case "AdditionPrintAction": {
                if (b == null) return null;
                total(b);
                String p = q.getOrDefault("printer", "1");
                System.out.println("[" + printer(p) + "] ADİSYON " + b.OrderNo + " - " + tables.get(b.TableId).TableName + " - " + b.CreatedOn + " " + b.Hour);
                for (Line l : b.OrderList) System.out.println("  " + lineText(l) + "  " + l.OrderLineTotal);
                if (b.ServiceCharge) System.out.println("  Servis %" + money(d.ServiceChargePercent));
                System.out.println("  TOPLAM " + b.Total);
                b.IsPrintAddition = true;
                return "OK";
            }
            case "SaveOrderDelivered":
                if (b == null) return null;
                b.IsDelivered = true;
                for (Line l : b.OrderList) l.IsDelivered = true;
                return "OK";
            case "TableChange": {
                long to = lnum(q.get("transferedTable"));
                Bill target = billOn(to);
                if (b == null || !tables.containsKey(to) || target == b) return null;
                if (target == null) b.TableId = to;
                else {
                    for (Line l : b.OrderList) l.OrderNo = target.OrderNo;
                    target.OrderList.addAll(0, b.OrderList);
                    bills.remove(b.OrderNo);
                    total(target);
                }
                return "OK";
            }
            case "SetServiceCharge":
                if (b == null) return null;
                b.ServiceCharge = true;
                total(b);
                return "OK";
        }
        throw new NoSuchElementException(name);
    }

    /** SaveFirstOrder (one line, answers the line's Id with the bill's OrderNo and Total) and SaveOrder (whole bill, sent to the kitchen). */
    Object save(Incoming in, boolean whole) {
        long tableId = lnum(in.TableId);
        Bill b = in.OrderNo != 0 ? bills.get(in.OrderNo) : billOn(tableId);
        if (b == null && in.OrderNo == 0 && tables.containsKey(tableId)) {
            b = new Bill();
            b.OrderNo = nextOrderNo++;
            b.TableId = tableId;
            b.PriceNameId = tables.get(tableId).PriceNameId;
            b.PersonalId = (int) lnum(in.PersonalId);
            LocalDateTime now = LocalDateTime.now();
            b.CreatedOn = now.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
            b.Hour = now.format(DateTimeFormatter.ofPattern("HH:mm"));
            bills.put(b.OrderNo, b);
        }
        if (b == null || b.TableId != tableId) return null;
        User u = user(lnum(in.PersonalId));
        if (b.IsPrintAddition && (u == null || !"76".equals(u.UserGroupId))) return null;
        if (lnum(in.TablePersonCount) > 0) b.TablePersonCount = (int) lnum(in.TablePersonCount);
        if (in.PersonCode != null && !in.PersonCode.isEmpty()) b.PersonCode = in.PersonCode;
        if (lnum(in.PriceNameId) > 0) b.PriceNameId = lnum(in.PriceNameId);
        Line last = null;
        for (Line l : in.OrderList) {
            Stock s = byCode.get(l.StockCode);
            if (s != null) l.StockName = s.StockName;
            l.OrderNo = b.OrderNo;
            if (l.OrderNote == null) l.OrderNote = "";
            if (l.StockDetails == null) l.StockDetails = new Opt[0];
            if (l.StockWithSales == null) l.StockWithSales = new Opt[0];
            if (l.Id == 0) {
                l.Id = nextLineId++;
                b.OrderList.add(0, l);
            } else {
                Line old = line(l.Id);
                if (old == null || !b.OrderList.contains(old)) continue;
                l.IsPrint = old.IsPrint;
                l.IsDelivered = old.IsDelivered;
                b.OrderList.set(b.OrderList.indexOf(old), l);
            }
            last = l;
        }
        total(b);
        if (whole) {
            Map<String, List<Line>> byPrinter = new TreeMap<>();
            for (Line l : b.OrderList) if (!l.IsPrint) {
                for (String p : new String[]{l.Printer1, l.Printer2, l.Printer3})
                    if (p != null && !p.isEmpty() && !p.equals("0")) byPrinter.computeIfAbsent(p, k -> new ArrayList<>()).add(l);
                l.IsPrint = true;
            }
            Bill bill = b;
            byPrinter.forEach((p, lines) -> {
                System.out.println("[" + printer(p) + "] SİPARİŞ " + bill.OrderNo + " - " + tables.get(bill.TableId).TableName);
                for (Line l : lines) System.out.println("  " + lineText(l));
            });
            return "OK";
        }
        return last == null ? null : m("Id", last.Id, "OrderNo", b.OrderNo, "Total", b.Total, "OrderLineTotal", last.OrderLineTotal);
    }

    /** Line totals are (price + extras + sold-together items × their quantity) × Quantity × Quantity1; the bill adds the service charge. */
    void total(Bill b) {
        double sum = 0;
        for (Line l : b.OrderList) {
            double unit = num(l.Price);
            for (Opt o : l.StockDetails) unit += num(o.StockDetailPrice);
            for (Opt o : l.StockWithSales) unit += num(o.StockDetailPrice) * num(o.Quantity);
            double lineTotal = unit * num(l.Quantity) * num(l.Quantity1);
            l.OrderLineTotal = money(lineTotal);
            sum += lineTotal;
        }
        if (b.ServiceCharge) sum += sum * d.ServiceChargePercent / 100;
        b.Total = money(sum);
    }

    Map<String, Object> tableInfo(Table t) {
        Bill b = billOn(t.TableId);
        if (b != null) total(b);
        else b = new Bill();
        User u = user(b.PersonalId);
        String code = b.PersonCode;
        String person = d.Customers.stream().filter(c -> c.PersonCode.equals(code)).map(c -> c.PersonName).findFirst().orElse("");
        return m("OrderNo", b.OrderNo, "TableId", t.TableId, "TableName", t.TableName, "Total", b.Total, "CreatedOn", b.CreatedOn,
                "IsPrintAddition", b.IsPrintAddition, "PersonCount", t.Chairs, "PriceNameId", String.valueOf(b.OrderNo != 0 ? b.PriceNameId : t.PriceNameId),
                "TablePersonCount", String.valueOf(b.TablePersonCount), "PersonalId", b.PersonalId, "PersonUserName", u == null ? "" : u.UserName,
                "PersonName", person, "Hour", b.Hour, "OrderNote", b.OrderNote);
    }

    Map<String, Object> stockInfo(Stock s, String priceId) {
        return m("StockCode", s.StockCode, "StockName", s.StockName, "Barcode", s.Barcode, "StockType", s.StockType,
                "QuantityTypeId", s.QuantityTypeId, "Price", price(s, priceId), "UnitQuantity", Math.max(1, s.Units.size()));
    }

    String price(Stock s, String priceId) {
        Double p = s.Prices.get(String.valueOf(priceId));
        return money(p != null ? p : s.Prices.values().stream().findFirst().orElse(0.0));
    }

    String lineText(Line l) {
        return l.Quantity1 + " x " + (num(l.Quantity) != 1 ? l.Quantity + " " : "") + l.StockName + (l.PortionName == null ? "" : " " + l.PortionName)
                + " {" + l.Chair + "}" + Arrays.stream(l.StockDetails).map(o -> " +" + o.Detail).collect(Collectors.joining())
                + Arrays.stream(l.StockWithSales).map(o -> " +" + o.Quantity + "x" + o.Detail).collect(Collectors.joining())
                + (l.OrderNote.isEmpty() ? "" : " (" + l.OrderNote + ")") + (l.AfterMarsLine ? " [sonra]" : "");
    }

    String printer(String id) {
        return d.Printers.stream().filter(p -> String.valueOf(p.Id).equals(id)).map(p -> p.Name).findFirst().orElse("Yazıcı " + id);
    }

    Bill billOn(long tableId) { return bills.values().stream().filter(b -> b.TableId == tableId).findFirst().orElse(null); }

    Line line(long lineId) {
        return bills.values().stream().flatMap(b -> b.OrderList.stream()).filter(l -> l.Id == lineId).findFirst().orElse(null);
    }

    User user(long personalId) { return d.Users.stream().filter(u -> u.PersonalId == personalId).findFirst().orElse(null); }

    static boolean matches(String value, String param) { return param == null || param.isEmpty() || param.equals(value); }

    static double num(String s) {
        try { return Double.parseDouble(s.trim().replace(',', '.')); } catch (RuntimeException e) { return 0; }
    }

    static long lnum(String s) { return (long) num(s); }

    static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
