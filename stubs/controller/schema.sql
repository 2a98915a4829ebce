-- Stand-in for the door controller's report databases: the tables and views the app's ReportDBHelper
-- reads and fills, with the columns its SQL names. The stand-in builds FalcoWeb.sqlite from the first
-- part and each month file MM-yyyy-FalcoWeb.sqlite from the part after the month marker line, then
-- imports the CSV files of its data folder into them.

CREATE TABLE Controller (ControllerID INTEGER PRIMARY KEY, TagName TEXT, Description TEXT, IP TEXT,
    DoorID INTEGER, EntryBeaconMAC TEXT, ExitBeaconMAC TEXT);
CREATE TABLE Department (DepartmentID INTEGER PRIMARY KEY, DepartmentCode TEXT, DepartmentDescription TEXT);
CREATE TABLE CardDB (CardID INTEGER PRIMARY KEY, CardNo TEXT, Name TEXT, DepartmentID INTEGER,
    SystemMode INTEGER, Deleted INTEGER DEFAULT 0);
CREATE TABLE LateReason (LateReasonID INTEGER PRIMARY KEY, LateReasonCode TEXT, LateReasonDescription TEXT);
CREATE TABLE ManualEntry (ManualEntryID INTEGER PRIMARY KEY, CardID INTEGER, TrDateTime INTEGER, TrCode TEXT,
    LateReasonID INTEGER, Remarks TEXT);
-- one row per working-time scheme and weekday (DayIdx 0 = Sunday, as strftime('%w'))
CREATE TABLE WorkingTime (WorkingTimeID INTEGER, DayIdx INTEGER, DayText TEXT, WorkDay INTEGER,
    TimeIn TEXT, TimeOut TEXT);
CREATE VIEW WorkingTimeView_Rpt_OT AS
    SELECT WorkingTimeID, DayIdx, DayText, WorkDay, TimeOut AS ExpectedTimeOut FROM WorkingTime;
CREATE VIEW WorkingTimeView_Rpt1 AS
    SELECT WorkingTimeID, DayIdx, DayText, TimeIn, TimeOut FROM WorkingTime;
CREATE TABLE numbers (N INTEGER PRIMARY KEY);
WITH RECURSIVE n(N) AS (SELECT 0 UNION ALL SELECT N + 1 FROM n WHERE N < 400) INSERT INTO numbers SELECT N FROM n;

-- @month
CREATE TABLE TransactionLiveEntry (DateTime INTEGER, CardNo TEXT, CardID INTEGER, TrController TEXT,
    TagName TEXT, DoorID INTEGER);
CREATE TABLE EntryTransactions (Date TEXT, Time TEXT, CardNo INTEGER, CardName TEXT, DepartmentCode TEXT,
    Door TEXT, SystemMode INTEGER, CardID INTEGER);
CREATE TABLE ExitTransactions (Date TEXT, Time TEXT, CardNo INTEGER, CardName TEXT, DepartmentCode TEXT,
    Door TEXT, SystemMode INTEGER, CardID INTEGER);
CREATE TABLE ManualEntry_Entry (Date TEXT, Time TEXT, CardNo INTEGER, CardName TEXT, DepartmentCode TEXT,
    SystemMode INTEGER, LateReasonCode TEXT, LateReasonDescription TEXT, Remarks TEXT, CardID INTEGER);
CREATE TABLE ManualEntry_Exit (Date TEXT, Time TEXT, CardNo INTEGER, CardName TEXT, DepartmentCode TEXT,
    SystemMode INTEGER, LateReasonCode TEXT, LateReasonDescription TEXT, Remarks TEXT, CardID INTEGER);
CREATE TABLE Rpt_DailyCombinedAll_Pre0 (Date TEXT, TimeIn TEXT, TimeOut TEXT, CardNo INTEGER, CardName TEXT,
    DepartmentCode TEXT, Door TEXT, SystemMode INTEGER, LateReasonCode TEXT, LateReasonDescription TEXT,
    Remarks TEXT, CardID INTEGER);
CREATE TABLE Rpt_DailyCombinedAll_Pre (CardNo INTEGER, Date TEXT, TimeIn TEXT, TimeOut TEXT, WorkMins INTEGER,
    OTMins INTEGER, ExpectedMins INTEGER, LateReasonDescription TEXT, Remarks TEXT, CardID INTEGER);
CREATE TABLE Rpt_DailyCombinedAll (Name TEXT, CardNo TEXT, Department TEXT, Date TEXT, Day TEXT, DayType TEXT,
    TimeIn TEXT, TimeOut TEXT, WorkMins INTEGER, OTMins INTEGER, ExpectedMins INTEGER,
    LateReasonDescription TEXT, Remarks TEXT, CardID INTEGER);
