/*
 * Builds a daily attendance report in SQLite in two stages: it copies door transactions and manual
 * punches for a time window into staging tables, then condenses them into one row per card per
 * calendar day with in and out times and worked, overtime and short hours. PrepareExitEntryTSTable
 * attaches the FalcoWeb.sqlite file as MainDB, and when a range crosses months and the caller
 * allows it, the end month's transaction file as TranReptDB2. It then clears and refills four
 * staging tables in one transaction. GenerateCombineAllReport reads those staging tables, rebuilds
 * three report tables in order and returns the final rows as DailyCombineAllReport objects.
 * Prepare must run first, on a connection where MainDB is not yet attached; Generate closes the
 * database at its end, which drops that connection and its attachments.
 */
package o3.vault.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import o3.vault.App;
import o3.vault.database.model.DailyCombineAllReport;

/**
 * Apart from the attach statement, the helper keeps no state of its own. Each method gets the
 * writable database from the helper and builds its SQL by concatenating strings, so every filter
 * value becomes literal SQL text.
 */
public class ReportDBHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    /**
     * Built once per instance from App.getChrootDir(). Running it attaches the FalcoWeb.sqlite
     * file in that directory under the schema name MainDB, which the staging queries use to reach
     * Controller, CardDB, Department and ManualEntry.
     */
    private String attachQuery = "ATTACH DATABASE \'" + App.getChrootDir().getPath() + "/FalcoWeb.sqlite" + "\' AS " + "MainDB";

    /**
     * The name is the file of the helper's own database, the SQLite main schema; no cursor factory
     * is passed and the version is fixed at 1.
     */
    public ReportDBHelper(Context context , String name ){
        super(context,name ,null,DATABASE_VERSION);
    }
    /**
     * Nothing is created or migrated here: the staging and report tables that both methods clear
     * and fill must already exist in the database file, and a version change does nothing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {}
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /**
     * Clears and refills EntryTransactions, ExitTransactions, ManualEntry_Entry and
     * ManualEntry_Exit for one time window. dateFrom and dateTo must both be non-null, because
     * they are formatted below without a check. Each of the other filters adds no clause when it
     * is null. isReportDateCrossMonth only permits reading the second month's file; the range must
     * also actually span two calendar months.
     */
    public void PrepareExitEntryTSTable(Date dateFrom, Date dateTo, Integer cardFrom, Integer cardTo, Integer IpControllerId, Integer DepartmentID, Boolean isReportDateCrossMonth){
        SQLiteDatabase db = getWritableDatabase();
        String SQL_TABLE_En, SQL_TABLE_Ex, SQL_TABLE_M_En, SQL_TABLE_M_Ex;
        String condition = "";
        String CardNoWhere ="";
        String DoorIDWhere = "";
        String DepartmentIDWhere = "";
        String decimalCardFrom = "";
        String decimalCardTo = "";

        // Dates become Unix seconds to match T.DateTime, e.g. 90,000 ms becomes 90. BETWEEN is
        // inclusive at both ends. This clause has no leading AND because it directly follows WHERE
        // in every query.
        if(dateFrom != null && dateTo!= null){
            condition = " T.DateTime BETWEEN "  + dateFrom.getTime() / 1000L + " AND " + dateTo.getTime() / 1000L ;
        }

        // A card filter needs both bounds; with only one of them, no filter is applied. CardNo is
        // cast to INT, so stored text such as '0042' compares as 42. A transaction with no
        // matching card has a null CardNo and drops out once this clause is present.
        if (cardFrom != null && cardTo != null) {
            decimalCardFrom = cardFrom.toString();
            decimalCardTo = cardTo.toString();
            CardNoWhere =" AND CAST(C.CardNo AS INT) BETWEEN " + decimalCardFrom + " AND " + decimalCardTo;
        }

        // Matches the controller joined on IP and door. A transaction with no matching controller
        // has a null D.ControllerID and is excluded. The manual-entry queries never use this
        // clause, but whether it is empty decides below if manual punches are copied into the
        // transaction tables.
        if(IpControllerId != null ){
            DoorIDWhere = " AND D.ControllerID = " + IpControllerId;
        }
        // Dp comes from a left join, so a card with no department row is dropped whenever this
        // filter is set.
        if(DepartmentID != null ){
            DepartmentIDWhere = " AND Dp.DepartmentID = " + DepartmentID;
        }

        Boolean isTwoMonthReport = false;

        // The month check is done in UTC, the same zone the SQL uses to turn DateTime into a date.
        // Splitting 'dd-MM-yyyy' on '-' gives [day, month, year], so index 1 is the month and
        // index 2 the year.
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy");
        sdfDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        String start_date = sdfDate.format(dateFrom);
        String end_date = sdfDate.format(dateTo);
        String[] start_date_array = start_date.split("-");
        String[] end_date_array = end_date.split("-");
        String start_year = start_date_array[2];
        String start_month = start_date_array[1];
        String end_year = end_date_array[2];
        String end_month = end_date_array[1];

        // Month and year must both match: month 03 of one year and month 03 of the next count as
        // different months. The two-month path is taken only when they differ and the caller
        // permits it.
        boolean sameMonth = start_year.equals(end_year) && start_month.equals(end_month);
        if (!sameMonth && isReportDateCrossMonth) {
            isTwoMonthReport = true;
        }

        // MainDB is attached before BEGIN because SQLite refuses ATTACH inside a transaction. If
        // MainDB is already attached on this connection, this statement throws and nothing below
        // runs.
        db.execSQL(attachQuery);

        String TransactionReport = "";
        if (isTwoMonthReport) {
            // The range spans months: also read the end month's transaction database
            String TransactionReportEndMonth = "";

            // Splitting 'dd/MM/yyyy' on '/' gives [day, month, year]. The file name uses month
            // then year, so an end date in month 04 names '04-<year>-FalcoWeb.sqlite' in the
            // chroot directory.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String strenddate = sdf.format(dateTo);
            String [] enddatearray =  strenddate.split("/");

            TransactionReportEndMonth = App.getChrootDir().getPath()+ "/" + enddatearray[1] + "-" + enddatearray[2] + "-FalcoWeb.sqlite";
            db.execSQL("ATTACH \'"+ TransactionReportEndMonth + "\' AS "+ "TranReptDB2");
            // The unqualified TransactionLiveEntry is found by SQLite's usual lookup order, which
            // starts with this helper's own database. Its rows are appended to the end month's
            // rows with UNION ALL, so rows present in both files appear twice. Only the end month
            // is added, so a range covering three months reads no middle month.
            TransactionReport = "(SELECT DateTime, CardNo, CardID, TrController, TagName, DoorID FROM TransactionLiveEntry UNION ALL SELECT DateTime, CardNo, CardID, TrController, TagName ,DoorID FROM TranReptDB2.TransactionLiveEntry)";
        }
        else
        {
            // On the single-month path, only the table that name lookup finds first is read.
            TransactionReport = "TransactionLiveEntry";
        }


        // Writes every matching transaction, with its date and time split in UTC; a DateTime of
        // 3661 gives the time 01:01:01. T.CardID is copied even when no card matches.
        SQL_TABLE_En = "INSERT INTO EntryTransactions" +
                " SELECT date(T.DateTime, 'unixepoch', '+00:00') as Date, time(T.DateTime, 'unixepoch', '+00:00') as Time, CAST(C.CardNo AS INT) as CardNo, C.Name as CardName, Dp.DepartmentDescription as DepartmentCode, T.TagName as Door, C.SystemMode as SystemMode, T.CardID FROM " + TransactionReport + " as T" +
                " LEFT OUTER JOIN MainDB.Controller as D ON D.IP = T.TrController AND D.DoorID = T.DoorID" +
                " LEFT OUTER JOIN MainDB.CardDB as C ON T.CardID = C.CardID" +
                " LEFT OUTER JOIN MainDB.Department as Dp ON C.DepartmentID = Dp.DepartmentID WHERE "
                + condition
                + CardNoWhere
                + DoorIDWhere
                + DepartmentIDWhere + " ORDER BY T.DateTime";
        // ExitTransactions receives the same rows as EntryTransactions; only the later grouping
        // decides which time counts as entry (earliest) and which as exit (latest). This query
        // takes CardID from C rather than T, so a transaction with no matching card gets a null
        // CardID here.
        SQL_TABLE_Ex = "INSERT INTO ExitTransactions" +
                " SELECT date(T.DateTime, 'unixepoch', '+00:00') as Date, time(T.DateTime, 'unixepoch', '+00:00') as Time, CAST(C.CardNo AS INT) as CardNo, C.Name as CardName, Dp.DepartmentDescription as DepartmentCode, T.TagName as Door, C.SystemMode as SystemMode, C.CardID FROM " + TransactionReport + " as T" +
                " LEFT OUTER JOIN MainDB.Controller as D ON D.IP = T.TrController AND D.DoorID = T.DoorID" +
                " LEFT OUTER JOIN MainDB.CardDB as C ON T.CardID = C.CardID " +
                " LEFT OUTER JOIN MainDB.Department as Dp ON C.DepartmentID = Dp.DepartmentID " +
                " WHERE " + condition
                + CardNoWhere
                + DoorIDWhere
                + DepartmentIDWhere +" ORDER BY T.DateTime";

        // ManualEntry stores its time in TrDateTime, so the same window is reused by renaming the
        // column inside the clause. The rename comes after the two transaction queries are built,
        // so those queries keep T.DateTime.
        condition = condition.replace("T.DateTime", "T.TrDateTime");

        // TrCode is compared lower-cased, so 'C0' and 'c0' both count. 'c0' rows go to
        // ManualEntry_Entry and 'ci' rows to ManualEntry_Exit. CardDB, Department and LateReason
        // are unqualified, so SQLite searches temp and main first, then the attached databases in
        // order.
        SQL_TABLE_M_En = "INSERT INTO ManualEntry_Entry" +
                " SELECT date(T.TrDateTime, 'unixepoch', '+00:00') as Date, time(T.TrDateTime, 'unixepoch', '+00:00') as Time, CAST(C.CardNo AS INT) as CardNo, C.Name as CardName, Dp.DepartmentCode as DepartmentCode, C.SystemMode as SystemMode, R.LateReasonCode as LateReasonCode, R.LateReasonDescription as LateReasonDescription, T.Remarks as Remarks, T.CardID FROM MainDB.ManualEntry as T" +
                " LEFT OUTER JOIN CardDB as C ON T.CardID = C.CardID" +
                " LEFT OUTER JOIN Department as Dp ON C.DepartmentID = Dp.DepartmentID" +
                " LEFT OUTER JOIN LateReason as R ON T.LateReasonID = R.LateReasonID" +
                " WHERE lower(T.TrCode)='c0' AND "
                + condition
                + CardNoWhere
                + DepartmentIDWhere
                + " ORDER BY T.TrDateTime";
        SQL_TABLE_M_Ex = "INSERT INTO ManualEntry_Exit" +
                " SELECT date(T.TrDateTime, 'unixepoch', '+00:00') as Date, time(T.TrDateTime, 'unixepoch', '+00:00') as Time, CAST(C.CardNo AS INT) as CardNo, C.Name as CardName, Dp.DepartmentCode as DepartmentCode, C.SystemMode as SystemMode, R.LateReasonCode as LateReasonCode, R.LateReasonDescription as LateReasonDescription, T.Remarks as Remarks, T.CardID FROM MainDB.ManualEntry as T" +
                " LEFT OUTER JOIN CardDB as C ON T.CardID = C.CardID" +
                " LEFT OUTER JOIN Department as Dp ON C.DepartmentID = Dp.DepartmentID" +
                " LEFT OUTER JOIN LateReason as R ON T.LateReasonID = R.LateReasonID" +
                " WHERE lower(T.TrCode)='ci' AND "
                + condition
                + CardNoWhere
                + DepartmentIDWhere
                + " ORDER BY T.TrDateTime";

        // These copies put manual punches into the transaction tables with a blank door, so the
        // later MIN/MAX grouping treats them like door events.
        String SQL_TABLE_M_En2 = "INSERT INTO EntryTransactions" +
                " SELECT date(T.TrDateTime, 'unixepoch', '+00:00') as Date, time(T.TrDateTime, 'unixepoch', '+00:00') as Time, CAST(C.CardNo AS INT) as CardNo, C.Name as CardName, Dp.DepartmentCode as DepartmentCode, ' ' as Door, C.SystemMode as SystemMode, C.CardID FROM MainDB.ManualEntry as T" +
                " LEFT OUTER JOIN CardDB as C ON T.CardID = C.CardID" +
                " LEFT OUTER JOIN Department as Dp ON C.DepartmentID = Dp.DepartmentID" +
                " WHERE lower(T.TrCode)='c0' AND "
                + condition + CardNoWhere + DepartmentIDWhere
                + " ORDER BY Date, Time";

        String SQL_TABLE_M_Ex2 = "INSERT INTO ExitTransactions" +
                " SELECT date(T.TrDateTime, 'unixepoch', '+00:00') as Date, time(T.TrDateTime, 'unixepoch', '+00:00') as Time, CAST(C.CardNo AS INT) as CardNo, C.Name as CardName, Dp.DepartmentCode as DepartmentCode, ' ' as Door, C.SystemMode as SystemMode, C.CardID FROM MainDB.ManualEntry as T" +
                " LEFT OUTER JOIN CardDB as C ON T.CardID = C.CardID" +
                " LEFT OUTER JOIN Department as Dp ON C.DepartmentID = Dp.DepartmentID" +
                " WHERE lower(T.TrCode)='ci' AND "
                + condition + CardNoWhere + DepartmentIDWhere
                + " ORDER BY Date, Time";

        // The timestamps printed between steps only trace how long each statement takes. sdff uses
        // the default time zone, unlike the UTC formatters.
        SimpleDateFormat sdff = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        Date dt1 = new Date();
        // Raw BEGIN and COMMIT make the clears and all inserts one unit: if any statement fails,
        // the four tables keep the rows they had before the call.
        db.execSQL("BEGIN");
        try {
            System.out.println("BEGIN " + sdff.format(dt1));
            // Clearing first means each call replaces the previous window's rows instead of adding
            // to them.
            db.execSQL("DELETE FROM EntryTransactions");
            db.execSQL("DELETE FROM ExitTransactions");
            db.execSQL("DELETE FROM ManualEntry_Entry");
            db.execSQL("DELETE FROM ManualEntry_Exit");

            Date dt2 = new Date();
            System.out.println("DELETE " + sdff.format(dt2));
            db.execSQL(SQL_TABLE_En);

            Date dt3 = new Date();
            System.out.println("SQL_TABLE_En:" + SQL_TABLE_En + "   " + sdff.format(dt3));
            db.execSQL(SQL_TABLE_Ex);
            Date dt4 = new Date();
            System.out.println("SQL_TABLE_Ex:" + SQL_TABLE_Ex + "   " + sdff.format(dt4));

            db.execSQL(SQL_TABLE_M_En);
            Date dt5 = new Date();
            System.out.println("SQL_TABLE_M_En:" + SQL_TABLE_M_En + "   " + sdff.format(dt5));
            db.execSQL(SQL_TABLE_M_Ex);
            Date dt6 = new Date();
            System.out.println("SQL_TABLE_M_Ex:" + SQL_TABLE_M_Ex + "   " + sdff.format(dt6));

            // Manual punches have no door or controller, so they are copied only when no
            // controller filter was given. When a filter was given, the transaction tables hold
            // door events alone.
            if(DoorIDWhere.equals(""))
            {
                db.execSQL(SQL_TABLE_M_En2);
                Date dt7 = new Date();
                System.out.println("SQL_TABLE_M_En2:" + SQL_TABLE_M_En2 + "   " + sdff.format(dt7));
                db.execSQL(SQL_TABLE_M_Ex2);
                Date dt8 = new Date();
                System.out.println("SQL_TABLE_M_Ex2:" + SQL_TABLE_M_Ex2 + "   " + sdff.format(dt8));
            }

            db.execSQL("COMMIT");
        } catch (SQLException e) {
            // Undo this call's transaction and attachments, so that the next call on this
            // connection can attach and begin again.
            db.execSQL("ROLLBACK");
            db.execSQL("DETACH DATABASE MainDB");
            if (isTwoMonthReport)
                db.execSQL("DETACH DATABASE TranReptDB2");
            throw e;
        }

        Date dt9 = new Date();
        System.out.println("COMMIT " + sdff.format(dt9));
    }


    /**
     * Builds the report from the staging tables that PrepareExitEntryTSTable filled, through three
     * tables: Rpt_DailyCombinedAll_Pre0 (an in/out pair per card and date),
     * Rpt_DailyCombinedAll_Pre (minutes against the working time) and Rpt_DailyCombinedAll (every
     * date of the range for every card). isAlternateRpt picks how the in and out times are found.
     * startDate and endDate must be non-null. The card and department filters apply only to the
     * calendar rows, not to the staging data.
     */
    public List<DailyCombineAllReport> GenerateCombineAllReport(Boolean isAlternateRpt, Date startDate, Date  endDate, Integer DepartmentID, Integer cardFrom, Integer cardTo)
    {
        SQLiteDatabase db = getWritableDatabase();

        String SQL_SELECT_Complete = "";
        String DepartmentIDWhere =  "";
        String cardNoDecimalFrom = "";
        String cardNoDecimalTo = "";
        String CardIDWhere = "";

        // A card filter needs both bounds. The range is inclusive and compares CardNo as an
        // integer.
        if (cardFrom != null && cardTo !=null) {
            cardNoDecimalFrom = cardFrom.toString();
            cardNoDecimalTo = cardTo.toString();
            CardIDWhere = " AND CAST(C.CardNo AS INT) BETWEEN "+ cardNoDecimalFrom +" AND "+ cardNoDecimalTo;
        }

        if(DepartmentID != null ){
            DepartmentIDWhere = " AND Dp.DepartmentID = " + DepartmentID;
        }
        String SQL_EN = "";
        String SQL_EN_Group = "";
        String SQL_Ex   = "";
        String SQL_Ex_Group = "";
        String SQL_En_Ex= "";
        String SQL_M_En = "";
        String SQL_M_En_Group = "";
        String SQL_M_Ex = "";
        String SQL_M_En_Ex = "";

        String SQL_TABLE_trn = "";

        String SQL_SELECT = "";

        // This transaction stays open through all three table rebuilds and is committed before the
        // final read.
        db.execSQL("BEGIN");

        // In the default mode, the entry time is the earliest EntryTransactions time and the exit
        // time the latest ExitTransactions time for each date and card. The two are joined with an
        // inner join, so a card and date must appear in both tables to get a row.
        if (!isAlternateRpt) {

            // With a single MIN in the query, SQLite takes the bare columns (door, name, system
            // mode) from the row holding that minimum. The outer GROUP BY collapses nothing
            // further, because M has at most one row per date and card.
            SQL_EN = "SELECT T.Date AS Date, MIN(T.Time) AS Time, T.CardNo AS CardNo, " +
                    "T.CardName AS CardName, T.DepartmentCode AS DepartmentCode, " +
                    "T.Door AS Door, T.SystemMode AS SystemMode, " +
                    "M.LateReasonCode AS LateReasonCode, M.LateReasonDescription AS LateReasonDescription, " +
                    "M.Remarks AS Remarks, T.CardID AS CardID FROM" +
                    "( " +
                    "SELECT Date, " +
                    "MIN(Time) AS Time, " +
                    "CardNo, " +
                    "CardName, " +
                    "DepartmentCode, " +
                    "Door, " +
                    "SystemMode, " +
                    "CardID  FROM EntryTransactions  " +
                    "GROUP BY Date, CardID  " +
                    ") AS T  LEFT OUTER JOIN (";

            // Merges both manual tables and keeps one row per date and card. With no aggregate,
            // SQLite takes the reason and remarks from some row of the group, not a fixed one. A
            // date and card with no manual punch gets null reasons through the left join.
            SQL_M_En = "SELECT Date,CardNo,LateReasonCode,LateReasonDescription,Remarks,CardID FROM ( " +
                    "SELECT Date,CardNo,LateReasonCode,LateReasonDescription,Remarks,CardID " +
                    "FROM ManualEntry_Entry " + "UNION ALL " +
                    "SELECT Date,CardNo,LateReasonCode,LateReasonDescription,Remarks,CardID " +
                    "FROM ManualEntry_Exit ) GROUP BY Date, CardID";


            SQL_En_Ex = ") AS M " +
                    " ON T.Date = M.Date AND T.CardID = M.CardID  Group By T.Date, T.CardID";

            SQL_EN_Group = SQL_EN + SQL_M_En + SQL_En_Ex;


            // Same shape as the entry query but using MAX, so the door and other bare columns come
            // from the latest exit row.
            SQL_Ex = "SELECT T.Date AS Date, MAX(T.Time) AS Time, T.CardNo AS CardNo, " +
                    "T.CardName AS CardName, T.DepartmentCode AS DepartmentCode, " +
                    "T.Door AS Door, T.SystemMode AS SystemMode, " +
                    "M.LateReasonCode AS LateReasonCode, M.LateReasonDescription AS LateReasonDescription, " +
                    "M.Remarks AS Remarks,  T.CardID AS CardID FROM ( " +
                    "SELECT Date, " +
                    "MAX(Time) AS Time, " +
                    "CardNo, " +
                    "CardName, " +
                    "DepartmentCode, " +
                    "Door, " +
                    "SystemMode, " +
                    "CardID " +
                    "FROM ExitTransactions " +
                    "GROUP BY Date, CardID " +
                    ") AS T " +
                    "LEFT OUTER JOIN (";

            // Reasons come from the same merged manual rows as on the entry side, so both halves
            // of a pair carry the same reason.
            SQL_M_Ex = "SELECT Date,CardNo,LateReasonCode,LateReasonDescription,Remarks,CardID " +
                    "FROM ( " +
                    "SELECT Date,CardNo,LateReasonCode,LateReasonDescription,Remarks,CardID " +
                    "FROM ManualEntry_Entry " +
                    "UNION ALL " +
                    "SELECT Date,CardNo,LateReasonCode,LateReasonDescription,Remarks,CardID " +
                    "FROM ManualEntry_Exit " +
                    ") " +
                    "GROUP BY Date, CardID";

            SQL_M_En_Ex = ")" +
                    " AS M " +
                    "ON T.Date = M.Date AND T.CardID = M.CardID " +
                    "Group By T.Date, T.CardID";

            SQL_Ex_Group = SQL_Ex + SQL_M_Ex + SQL_M_En_Ex;

            // The entry side supplies every column except TimeOut. INSERT ... SELECT fills columns
            // by position, so aliases such as DeparmentCode need not match the table's column
            // names, but this 12-column order must match Rpt_DailyCombinedAll_Pre0.
            SQL_TABLE_trn = "SELECT En.Date AS Date, En.Time AS TimeIn, Ex.Time AS TimeOut, " +
                    "En.CardNo AS CardNo, En.CardName AS CardName, En.DepartmentCode AS DeparmentCode, " +
                    "En.Door AS Door, En.SystemMode AS SystemMode, " +
                    "En.LateReasonCode AS LateReasonCode, En.LateReasonDescription AS LateReasonDescription, " +
                    "En.Remarks AS Remarks, En.CardID AS CardID " +
                    "FROM (" +

                    //SQL_EN
                    SQL_EN_Group + ") AS En JOIN (" +
                    //SQL_EX
                    SQL_Ex_Group + ") AS Ex " +
                    "ON En.Date = Ex.Date AND En.CardID = Ex.CardID " +
                    "GROUP BY En.Date, En.CardID"
                    ;
        }
        else {
            // In the alternate mode, entry and exit rows are pooled, so TimeIn is the earliest and
            // TimeOut the latest time from either table: events at 08:05 and 17:10 give 08:05 and
            // 17:10, and a single event gives TimeIn equal to TimeOut. The pooling doubles each
            // row, because both tables hold the same rows, but MIN and MAX are unchanged. With
            // both aggregates present, the other columns come from an arbitrary row of the group.
            SQL_EN = "SELECT Date, " +
                    "MIN(Time) AS TimeIn, " +
                    "MAX(Time) AS TimeOut, " +
                    "CardNo, " +
                    "CardName, " +
                    "DepartmentCode, " +
                    "Door, " +
                    "SystemMode, " +
                    "LateReasonCode, " +
                    "LateReasonDescription, " +
                    "Remarks, " +
                    "CardID " +
                    "FROM (" +
                    "SELECT T.Date AS Date, T.Time AS Time, T.CardNo AS CardNo, " +
                    "T.CardName AS CardName, T.DepartmentCode AS DepartmentCode, " +
                    "T.Door AS Door, T.SystemMode AS SystemMode, " +
                    "M.LateReasonCode AS LateReasonCode, M.LateReasonDescription AS LateReasonDescription, " +
                    "M.Remarks AS Remarks, T.CardID AS CardID FROM (" +
                    "SELECT Date, Time, CardNo, CardName, DepartmentCode, Door, SystemMode, CardID FROM EntryTransactions " +
                    "UNION ALL SELECT Date, Time, CardNo, CardName, DepartmentCode, Door, SystemMode, CardID FROM ExitTransactions" +
                    ") AS T " +
                    " LEFT OUTER JOIN (";

            SQL_M_En = "SELECT Date,CardNo,LateReasonCode,LateReasonDescription,Remarks,CardID FROM ( " +
                    "SELECT Date,CardNo,LateReasonCode,LateReasonDescription,Remarks,CardID " +
                    "FROM ManualEntry_Entry " + "UNION ALL " +
                    "SELECT Date,CardNo,LateReasonCode,LateReasonDescription,Remarks,CardID " +
                    "FROM ManualEntry_Exit ) GROUP BY Date, CardID";


            // Closes both the join and the FROM subquery opened in SQL_EN, so the GROUP BY
            // appended next applies to the pooled rows. The resulting column order matches the
            // default branch's output.
            SQL_En_Ex = ")" +
                    " AS M " +
                    " ON T.Date = M.Date AND T.CardID = M.CardID" +
                    ")" ;

            SQL_EN_Group = SQL_EN + SQL_M_En + SQL_En_Ex + " GROUP BY Date, CardID";


            SQL_TABLE_trn = SQL_EN_Group;

        }

        if (!isAlternateRpt) {
            SQL_M_Ex = "SELECT En.Date AS Date, En.Time AS TimeIn, Ex.Time AS TimeOut, " +
                    "En.CardNo AS CardNo, En.CardName AS CardName, En.DepartmentCode AS DeparmentCode, " +
                    "En.Door AS Door, En.SystemMode AS SystemMode, " +
                    "En.LateReasonCode AS LateReasonCode, En.LateReasonDescription AS LateReasonDescription, " +
                    "En.Remarks AS Remarks, En.CardID AS CardID " +
                    "FROM (" +
                    //SQL_M_En
                    "SELECT Date, MIN(Time) AS Time, CardNo, CardName, DepartmentCode, ' ' AS Door, " +
                    "SystemMode, LateReasonCode, LateReasonDescription, Remarks, CardID FROM ManualEntry_Entry " +
                    "GROUP BY Date, CardID" +
                    ") AS En " +
                    "JOIN (" +
                    //SQL_M_Ex
                    "SELECT Date, MAX(Time) AS Time, CardNo, CardName, DepartmentCode, ' ' AS Door, " +
                    "SystemMode, LateReasonCode, LateReasonDescription, Remarks, CardID FROM ManualEntry_Exit " +
                    "GROUP BY Date, CardID" +
                    ") AS Ex " +
                    "ON En.Date = Ex.Date AND En.CardID = Ex.CardID " +
                    "GROUP BY En.Date, En.CardID";
        } else {
            SQL_M_En_Group = "SELECT Date, " +
                    "MIN(Time) AS TimeIn, " +
                    "MAX(Time) AS TimeOut, " +
                    "CardNo, " +
                    "CardName, " +
                    "DepartmentCode, " +
                    "Door, " +
                    "SystemMode, " +
                    "LateReasonCode, " +
                    "LateReasonDescription, " +
                    "Remarks, " +
                    "CardID " +
                    "FROM (" +
                    "SELECT Date, MIN(Time) AS Time, CardNo, CardName, DepartmentCode, ' ' AS Door, " +
                    "SystemMode, LateReasonCode, LateReasonDescription, Remarks, CardID FROM ManualEntry_Entry " +
                    "GROUP BY Date, CardID" +
                    " UNION ALL " +
                    "SELECT Date, MAX(Time) AS Time, CardNo, CardName, DepartmentCode, ' ' AS Door, " +
                    "SystemMode, LateReasonCode, LateReasonDescription, Remarks, CardID FROM ManualEntry_Exit " +
                    "GROUP BY Date, CardID" +
                    ") " ;

            SQL_M_Ex = SQL_M_En_Group + "GROUP BY Date, CardID";

        }

            SQL_SELECT_Complete = "INSERT INTO Rpt_DailyCombinedAll_Pre0 " +
                    "SELECT * FROM ( " +
                    SQL_TABLE_trn +
                    " UNION ALL " +
                    SQL_M_Ex +
                    " ) ORDER BY CAST(CardID AS INT), Date";


        // Pre0 is filled from SQL_TABLE_trn alone, so manual punches reach it only through the
        // copies PrepareExitEntryTSTable made in the transaction tables. Rows are ordered by
        // CardID as a number, so '9' comes before '10'.
        String SQL_SELECT_Complete_trn="INSERT INTO Rpt_DailyCombinedAll_Pre0 " +
                "SELECT * FROM ( " +
                SQL_TABLE_trn +
                " ) ORDER BY CAST(CardID AS INT), Date";


        SimpleDateFormat sdff = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        Date dt1 = new Date();
        System.out.println("Start " + sdff.format(dt1));

        // Each stage clears its target table first, so the report reflects only this call.
        db.execSQL("DELETE FROM Rpt_DailyCombinedAll_Pre0");

        System.out.println("DELETE FROM Rpt_DailyCombinedAll_Pre0 " + sdff.format(dt1));

        db.execSQL(SQL_SELECT_Complete_trn);

        Date dt2 = new Date();
        System.out.println("SQL_TABLE_trn: " + SQL_SELECT_Complete_trn + sdff.format(dt2));



        // Adds minutes to each Pre0 row that has a working-time entry for its system mode and
        // weekday (strftime %w, 0 for Sunday); the inner joins drop rows without one. WorkMins is
        // (TimeOut − TimeIn)/60 in whole minutes: 08:00:00 to 17:30:00 is 34200 s, giving 570.
        // OTMins compares TimeOut with ExpectedTimeOut: 17:30:00 against 17:00:00 gives 30, and
        // leaving early gives a negative value. A null time makes either value 0. ExpectedMins is
        // the scheduled TimeOut minus TimeIn, or '00' when missing.
        String SQL_SELECT_Complete_A =
                "INSERT INTO Rpt_DailyCombinedAll_Pre " +
                "SELECT " +
                "TRN.CardNo AS CardNo, TRN.Date AS Date, TRN.TimeIn AS TimeIn, TRN.TimeOut AS TimeOut, " +
                "COALESCE( " +
                "CAST( " +
                "(strftime('%s', TRN.Date || ' ' || TRN.TimeOut) - strftime('%s', TRN.Date || ' ' || TRN.TimeIn))/60 AS INT) " +
                ", 0 " +
                ") AS WorkMins, " +
                "COALESCE(" +
                "CAST((strftime('%s', TRN.Date || ' ' || TRN.TimeOut) - strftime('%s', TRN.Date || ' ' || WK.ExpectedTimeOut))/60 AS INT)," +
                " 0 " +
                ") AS OTMins, " +
                "EXP.ExpectedMins AS ExpectedMins, TRN.LateReasonDescription AS LateReasonDescription, " +
                "TRN.Remarks AS Remarks, TRN.CardID AS CardID " +
                "FROM WorkingTimeView_Rpt_OT AS WK " +
                "JOIN Rpt_DailyCombinedAll_Pre0 AS TRN ON WK.WorkingTimeID = TRN.SystemMode " +
                "AND strftime('%w', TRN.Date) = WK.DayIdx " +
                "JOIN (" +
                "SELECT WorkingTimeID, DayIdx, DayText, COALESCE( " +
                "CAST( " +
                "(strftime('%s', TimeOut) - strftime('%s', TimeIn))/60 AS INT), " +
                "'00' " +
                ") " +
                "AS ExpectedMins " +
                "FROM WorkingTimeView_Rpt1" +
                ") AS EXP " +
                "ON EXP.WorkingTimeID = TRN.SystemMode " +
                "AND strftime('%w', TRN.Date) = EXP.DayIdx";

        db.execSQL("DELETE FROM Rpt_DailyCombinedAll_Pre");
        db.execSQL(SQL_SELECT_Complete_A);

        Date dt8 = new Date();
        System.out.println("SQL_SELECT_Complete_A: " + SQL_SELECT_Complete_A + sdff.format(dt8));


        // Formatted in UTC to match the dates the staging queries wrote; yyyy-MM-dd is the form
        // that SQLite's date functions accept and produce.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String startdate = dateFormatter.format(startDate);

        String enddate = dateFormatter.format(endDate);

        // Builds the calendar. Each N in the numbers table is a day offset from startdate, so N =
        // 0 is the start date and N = 2 is two days later. Only offsets the table holds can
        // appear, and dates past enddate are cut by the WHERE. Each date is crossed with every
        // non-deleted card (a JOIN with no ON). DayType is 'Offday' only when WorkDay is 0; a
        // missing working-time row leaves WorkDay null, which gives 'Workday'.
        String SQL_TABLE_dt = "SELECT C.Name AS Name, " +
                "C.CardNo AS CardNo, " +
                "Dp.DepartmentDescription AS Department, " +
                "Dt.Dates AS Dates, " +
                "WK.DayText AS Day, " +
                "CASE " +
                "WHEN WK.WorkDay = 0 THEN 'Offday' " +
                "ELSE 'Workday' " +
                "END AS DayType, " +
                "C.CardID AS CardID " +
                "FROM " +
                "( " +
                "SELECT date(datetime('" + startdate + "', " +
                "N || ' days')) AS Dates, " +
                "strftime('%w',datetime('" + startdate + "'," +
                " N || ' days')) AS DayIdx FROM numbers " +
                "WHERE Dates BETWEEN '" + startdate + "' AND '" + enddate + "' " +
                ") as Dt " +
                "JOIN (SELECT * FROM CardDB WHERE Deleted = 0) as C " +
                "LEFT OUTER JOIN Department as Dp ON C.DepartmentID = Dp.DepartmentID " +
                "LEFT OUTER JOIN WorkingTimeView_Rpt_OT AS WK ON WK.WorkingTimeID = C.SystemMode " +
                "AND Dt.DayIdx = WK.DayIdx " +
                "WHERE Dt.Dates BETWEEN '" + startdate + "' AND '" + enddate + "' " + CardIDWhere + " " + DepartmentIDWhere;


        // Keeps every calendar row. The left join adds times and minutes where Pre has a row for
        // that date and card, comparing CardID as an integer on both sides, and leaves them null
        // otherwise.
        SQL_SELECT = "INSERT INTO " +
                "Rpt_DailyCombinedAll " +
                "SELECT " +
                "DT.Name AS Name, " +
                "DT.CardNo AS CardNo, " +
                "DT.Department AS Department, " +
                "DT.Dates AS Date, " +
                "DT.Day AS Day, " +
                "DT.DayType AS DayType, " +
                "TRN.TimeIn AS TimeIn, " +
                "TRN.TimeOut AS TimeOut, " +
                "TRN.WorkMins AS WorkMins, " +
                "TRN.OTMins AS OTMins, " +
                "TRN.ExpectedMins AS ExpectedMins, " +
                "TRN.LateReasonDescription AS LateReasonDescription, " +
                "TRN.Remarks AS Remarks, " +
                "DT.CardID AS CardID " +
                "FROM (" +
                SQL_TABLE_dt +
                ") " +
                "AS DT " +
                "LEFT OUTER JOIN Rpt_DailyCombinedAll_Pre AS TRN " +
                "ON DT.Dates = TRN.Date AND CAST(DT.CardID AS INT) = CAST(TRN.CardID AS INT)";

        db.execSQL("DELETE FROM Rpt_DailyCombinedAll");
        db.execSQL(SQL_SELECT);
        // Commits all three rebuilds together, before the read below.
        db.execSQL("COMMIT");
        Date dt15 = new Date();
        System.out.println("SQL_TABLE_2: " + SQL_SELECT + sdff.format(dt15));
        // Turns minutes into HH:MM: SUBSTR('00' || n, -2, 2) keeps the last two characters, so 570
        // minutes gives '09' and '30', i.e. '09:30'. OT_Hrs is ' ' when null, formatted when
        // positive and '00:00' otherwise. Short is ExpectedMins − WorkMins when positive, so 540 −
        // 500 = 40 gives '00:40'; otherwise it is ' '. On a day with no attendance, WorkMins is
        // null, which makes Work_Hrs null and Short ' '.
        SQL_SELECT_Complete = "SELECT Name, CardNo, Department, Date, Day, DayType, TimeIn, TimeOut, LateReasonDescription, Remarks, CardID, " +
                "SUBSTR('00' || CAST((WorkMins)/60 AS INT ), -2, 2) ||  ':'  || SUBSTR('00' || CAST(abs((WorkMins)%60) AS INT), -2, 2) AS Work_Hrs, " +
                "CASE WHEN OTMins IS NULL THEN ' ' WHEN OTMins > 0 THEN SUBSTR('00' || CAST((OTMins)/60 AS INT ), -2, 2) ||  ':'  || SUBSTR('00' || CAST(abs((OTMins)%60) AS INT), -2, 2) ELSE '00:00' END AS OT_Hrs, " +
                "CASE WHEN ExpectedMins - WorkMins > 0 THEN SUBSTR('00' || CAST((ExpectedMins - WorkMins)/60 AS INT ), -2, 2) ||  ':'  || SUBSTR('00' || CAST(abs((ExpectedMins - WorkMins)%60) AS INT), -2, 2) ELSE ' ' END\t" +
                "AS Short FROM Rpt_DailyCombinedAll ORDER BY CardID, Date";

        // Columns are read by name, so their order in the SELECT doesn't matter. CardID is
        // selected but never copied into the result objects.
        Cursor cursor = db.rawQuery(SQL_SELECT_Complete, null);

        DailyCombineAllReport dcar = null;
        List<DailyCombineAllReport> dcarList = new ArrayList<DailyCombineAllReport>();

        // An empty result skips the loop, and the method returns an empty list.
        if (cursor.moveToFirst()) {
            do{
                dcar= new DailyCombineAllReport();
                dcar.setCardName(cursor.getString(cursor.getColumnIndex("Name")));
                dcar.setCardNo(cursor.getString(cursor.getColumnIndex("CardNo")));
                dcar.setDepartment(cursor.getString(cursor.getColumnIndex("Department")));
                dcar.setDate(cursor.getString(cursor.getColumnIndex("Date")));
                dcar.setDay(cursor.getString(cursor.getColumnIndex("Day")));
                dcar.setDayType(cursor.getString(cursor.getColumnIndex("DayType")));
                dcar.setTimeIn(cursor.getString(cursor.getColumnIndex("TimeIn")));
                dcar.setTimeOut(cursor.getString(cursor.getColumnIndex("TimeOut")));
                dcar.setWork(cursor.getString(cursor.getColumnIndex("Work_Hrs")));
                dcar.setOt(cursor.getString(cursor.getColumnIndex("OT_Hrs")));
                dcar.setTimeShort(cursor.getString(cursor.getColumnIndex("Short")));
                dcar.setReason(cursor.getString(cursor.getColumnIndex("LateReasonDescription")));
                dcar.setRemarks(cursor.getString(cursor.getColumnIndex("Remarks")));

                dcarList.add(dcar);

            } while (cursor.moveToNext());
        }

        cursor.close();

        Date dt16 = new Date();
        System.out.println("Done: " + SQL_SELECT_Complete + sdff.format(dt16));
        // Closing ends this connection, which also drops MainDB and any other database
        // PrepareExitEntryTSTable attached. The next getWritableDatabase call opens a fresh
        // connection.
        db.close();

        return dcarList;
    }


}
