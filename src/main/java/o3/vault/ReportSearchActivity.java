/*
 * Lets the user pick a date range, fetches attendance database files for those months from a
 * server, and renders one card's daily records into a landscape PDF that is opened in a viewer.
 * Pressing Show runs the chain: checkUser matches the connected Wi-Fi name to a stored profile,
 * FTPDBWS asks that profile's server to deliver the monthly sqlite files, ReportWS reads them
 * through searchReport, and createPdfWrapper, createPdf and previewPdf write and open the file.
 * The two date buttons hold the range as dd-MM-yyyy text, which every later step re-parses. The
 * user and recordList fields carry state between the tasks, and the shared progress dialog stays
 * up across them until previewPdf dismisses it.
 */
package o3.vault;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.Toast;

import com.itextpdf.text.Chapter;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import o3.vault.Fragment.InformationDialogFragment;
import o3.vault.Fragment.UserActionDialogFragment;
import o3.vault.database.DbHelper;
import o3.vault.database.DbManager;
import o3.vault.database.ReportDBHelper;
import o3.vault.database.UserdataDBHelper;
import o3.vault.database.model.DailyCombineAllReport;
import o3.vault.database.model.User;
import o3.vault.services.FsService;
import o3.vault.util.SSL;
import o3.vault.util.SettingPreferences;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Also acts as the listener for both dialog fragment types it shows, so their button presses come
 * back to the methods below.
 */
public class ReportSearchActivity extends AppCompatActivity implements InformationDialogFragment.InfomationDialogFragmentListener, UserActionDialogFragment.UserActionDialogListener {
    /**
     * Holds the profile matched by checkUser; FTPDBWS reads its IP, and ReportWS receives it
     * through its constructor.
     */
    private User user = new User();
    private List<User> UserList;
    private UserdataDBHelper userDataDBHelper = new UserdataDBHelper();

    @Override
    public void onReturnInformationDialogStatus(String status) {
        // Any information dialog closed with OK ends the activity, including the "connect to Wi-Fi
        // first" and "Wi-Fi not in profile" messages, so the screen cannot be used without a
        // matching network.
        if(status.equals("OK")){
            this.finish();
        }
    }

    @Override
    public void onReturnUserActionDialogStatus(String status) {

    }

    private Button btnShow;
    private Button dateTo;
    private Button dateFrom;
    private Spinner cboDateRange;
    private ProgressDialog progressDialog;
    private static DbHelper dbHelper;
    private SettingPreferences effect;
    /**
     * Set to 1 by checkUser when a profile matches and reset to 0 at the start of each search.
     */
    private int counter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_search);


        getSupportActionBar().setTitle(getString(R.string.title_attendance_report));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Starts the local FTP service when the screen opens; onDestroy sends the matching stop
        // broadcast, so the server runs only while this screen exists.
        sendBroadcast(new Intent("o3.SboxX.ACTION_START_FTPSERVER"));

        // The database manager must be set up here, before the stored user profiles are read on
        // the next lines.
        dbHelper = new DbHelper(getApplicationContext());
        DbManager.initializeInstance(dbHelper);

        UserList = this.userDataDBHelper.getUser();

        effect = new SettingPreferences(this);

        // Both date pickers share this calendar, so after one date is chosen the other picker
        // opens at that same date instead of today.
        final Calendar myCalendar = Calendar.getInstance();

        final DatePickerDialog.OnDateSetListener datePicker = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Every date string in this class uses dd-MM-yyyy, because searchReport and
                // FTPDBWS split it on "-" and expect day, month and year in that order.
                String myFormat = "dd-MM-yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

                dateFrom.setText(sdf.format(myCalendar.getTime()));
            }

        };

        final DatePickerDialog.OnDateSetListener datePicker1 = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String myFormat = "dd-MM-yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

                dateTo.setText(sdf.format(myCalendar.getTime()));
            }

        };

        dateFrom = (Button)findViewById(R.id.btnDateFrom);
        dateFrom.setText(getCurrentDate());
        dateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(ReportSearchActivity.this, datePicker, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        dateTo = (Button)findViewById(R.id.btnDateTo);
        dateTo.setText(getCurrentDate());
        dateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(ReportSearchActivity.this, datePicker1, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Preset ranges by spinner position: 0 today, 1 yesterday, 2 this Monday-to-Sunday week, 3
        // this calendar month, 4 the previous calendar month. Any other position leaves the
        // buttons unchanged.
        cboDateRange = (Spinner) findViewById(R.id.cboDateRange);
        cboDateRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Android also reports the first selection when the spinner is laid out, so
                // position 0 fills both buttons with today on start.
                if(position==0){
                    dateFrom.setText(getCurrentDate());
                    dateTo.setText(getCurrentDate());
                }else if(position==1){
                    dateFrom.setText(getYesterdayDate());
                    dateTo.setText(getYesterdayDate());
                }else if(position==2){
                    getThisWeekDate();
                }else if(position==3){
                    getThisMonthDate();
                }else if(position==4){
                    getLastMonthDate();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        btnShow = (Button)findViewById(R.id.btnShow);
        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog cannot be cancelled and stays up through both background tasks; it is
                // closed in each early exit and in previewPdf.
                progressDialog = new ProgressDialog(ReportSearchActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.dialog_loading));
                progressDialog.setIndeterminate(true);
                progressDialog.show();
                // checkUser shows its own message dialog before returning null, so this branch
                // only needs to drop the progress dialog.
                user = checkUser();
                // no matching profile for the current wifi, nothing to query
                if (user == null) {
                    progressDialog.dismiss();
                    return;
                }
                new FTPDBWS().execute();
            }
        });
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        sendBroadcast(new Intent("o3.SboxX.ACTION_STOP_FTPSERVER"));
    }


    /**
     * Strips the quotes Android puts around Wi-Fi names and returns the first stored profile whose
     * SSID is equal. An empty string from getCurrentSsid means the not-connected dialog was
     * already shown, so it returns null without a second dialog. A null SSID falls through to the
     * loop, matches nothing, and shows the not-found dialog.
     */
    public User checkUser() {
        String ssid = getCurrentSsid(this);
        if(ssid != null)
            ssid =ssid.replace("\"","");

        if(!"".equals(ssid)) {
            counter = 0;

            for(int i=0; i<UserList.size(); ++i)
            {
                // Writes each candidate into the user field as it scans; the caller overwrites
                // that field with this method's return value anyway.
                user = UserList.get(i);
                if(user.getSsid().equals(ssid))
                {
                    counter = 1;
                    return user;
                }
            }

            if(counter == 0)
            {
                InformationDialogFragment frag = InformationDialogFragment.newInstance(getString(R.string.dialog_connected_wifi_not_found_in_profile), true);
                frag.show(getFragmentManager(), "");
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the quoted SSID when Wi-Fi is connected and reports one, "" after showing a dialog
     * when Wi-Fi is not connected, and null when connected but no SSID is available.
     */
    public String getCurrentSsid(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if(networkInfo.isConnected()) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                return connectionInfo.getSSID();
            }
        }else{

            InformationDialogFragment frag = InformationDialogFragment.newInstance(getString(R.string.dialog_connect_wifi_first), true);
            frag.show(getFragmentManager(), "");
            return "";
        }
        return null;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow enabled in onCreate, simply closes the activity.
        this.finish();
        return true;
    }


    /**
     * GET DEVICE IP
     * retrieves the IP address of the current device
     *
     * @return: the current device IP
     */
    public String getDeviceIP() {
        // WifiManager gives the address as a packed int; Formatter.formatIpAddress turns it into
        // dotted text so the server can be told where to reach this device.
        final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        final int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
        String ip = Formatter.formatIpAddress(ipAddress);
        return ip;
    }

    private List<DailyCombineAllReport> recordList;
    /**
     * Runs on the ReportWS worker thread and fills recordList, which createPdf later reads on the
     * main thread. The range covers the whole from-day through the last second of the to-day.
     */
    public void searchReport(User user){
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date dtFrom = sdf1.parse(dateFrom.getText().toString()+" 00:00:00");
            Date dtTo = sdf1.parse(dateTo.getText().toString()+" 23:59:59");

            // A dd-MM-yyyy text splits into three parts, so parts 1 and 2 give MM-yyyy, the month
            // prefix in the names of the downloaded database files.
            String[] fromDate = dateFrom.getText().toString().split("-");
            String[] toDate = dateTo.getText().toString().split("-");

            String fromLocation =  App.getChrootDir().getPath()+"/"+fromDate[1] +"-"+fromDate[2]+"-FalcoWeb.sqlite";
            String toLocation =  App.getChrootDir().getPath()+"/"+toDate[1] +"-"+toDate[2]+"-FalcoWeb.sqlite";

            File fromFile = new File(fromLocation);
            File toFile = new File(toLocation);

            ReportDBHelper reportDBHelper = null;
            // The from-month file is preferred, and the to-month file is used only when the first
            // is absent.
            if(fromFile.exists()){
                reportDBHelper = new ReportDBHelper(this,fromLocation);
            }else if(toFile.exists()){
                reportDBHelper = new ReportDBHelper(this,toLocation);
            }

            // Set whenever both month files exist; when both dates fall in the same month the two
            // paths are equal, so it is true there as well.
            Boolean differentMonth = false;
            if(fromFile.exists() && toFile.exists()){
               differentMonth = true;
            }

            // The card number is used for both ends of the card range, so the report covers
            // exactly the matched user's card.
            reportDBHelper.PrepareExitEntryTSTable(dtFrom, dtTo, Integer.parseInt(user.cardNo), Integer.parseInt(user.cardNo), null, null, differentMonth);
            recordList = reportDBHelper.GenerateCombineAllReport(true, dtFrom,dtTo, null, Integer.parseInt(user.cardNo), Integer.parseInt(user.cardNo));
        }catch (ParseException e) {
            e.printStackTrace();
            effect.wrongSound();
            effect.vibrate();
        }
    }



    //
    // Get current date
    //
    public String getCurrentDate () {
        Calendar now = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        return formatter.format(now.getTime());
    }

    //
    // Get yesterday date
    //
    public String getYesterdayDate () {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DATE, -1);
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        return formatter.format(now.getTime());
    }

    //
    // Get this week date
    //
    public void getThisWeekDate() {
        // Making Monday the first day and then setting DAY_OF_WEEK to Monday moves back to this
        // week's Monday; adding 6 days gives the Sunday that ends the week.
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        dateFrom.setText(formatter.format(cal.getTime()));
        cal.add(Calendar.DATE, 6);
        dateTo.setText(formatter.format(cal.getTime()));
    }

    //
    // Get this month date
    //
    public void getThisMonthDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 0);
        // Moving to day 1 and then to getActualMaximum gives the first and last day of the month,
        // so the end date is 28, 29, 30 or 31 as the month requires.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        dateFrom.setText(formatter.format(calendar.getTime()));
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        dateTo.setText(formatter.format(calendar.getTime()));
    }

    //
    // Get last month date
    //
    public void getLastMonthDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        Calendar calendar = Calendar.getInstance();
        // Stepping back one month before setting day 1 lets Calendar handle the year change, so
        // from January the range becomes all of the previous December.
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        dateFrom.setText(formatter.format(calendar.getTime()));

        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        dateTo.setText(formatter.format(calendar.getTime()));
    }

    private Document document;
    private File pdfFile;

    /**
     * First stage of the Show chain: clears old database files, then asks the profile's server
     * over SOAP to supply the files for the chosen months, and on success starts ReportWS.
     */
    public class FTPDBWS extends AsyncTask<Object, Object, String> {
        @Override
        protected String doInBackground(Object... arg0) {
            // clean the old .sqlite files then start new sqlite retrieve
            final File folder = new File(App.getChrootDir().getPath());
            String[] children = folder.list();
            //delete files from the folder
            for (int i = 0; i < children.length; i++) {
                File file = new File(folder, children[i]);
                if(file.getName().contains(".sqlite")) {
                    file.delete();
                }
            }

            String[] fromDate = dateFrom.getText().toString().split("-");
            String[] toDate = dateTo.getText().toString().split("-");

            SoapObject soapRequest = new SoapObject("uri:sbox", "FTPDBData");
            // Sends this device's IP and the local FTP service port, so the server can reach the
            // FTP server started in onCreate.
            soapRequest.addProperty("FTPIP", getDeviceIP());
            soapRequest.addProperty("FTPPort", FsService.PORT);
            // Only month and year are sent, for example a from-date in dd-MM-yyyy form becomes
            // MM-yyyy, because the files are kept per month.
            soapRequest.addProperty("DateFrom", fromDate[1] +"-"+fromDate[2]);
            soapRequest.addProperty("DateTo", toDate[1] +"-"+toDate[2]);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.setOutputSoapObject(soapRequest);
            SSL.allowAllSSL();
            HttpTransportSE transport = new HttpTransportSE("https://"+user.getIp()+"/sbox/ws/SboxWSServer.php?wsdl", 60000);

            try {
                transport.call("sbox/FTPDBData", envelope);
                SoapObject response = (SoapObject) envelope.getResponse();
                // The first response property is a status code: "0" means success and "-1035"
                // means no records; any other value is treated as a failure.
                String res = response.getProperty(0).toString();
                if (res.equals("0")) {
                    return getString(R.string.dialog_db_retrieve_success);
                }else if(res.equals("-1035")){
                    return getString(R.string.dialog_db_retrieve_norecord);
                }else {
                    return getString(R.string.dialog_db_retrieve_fail);
                }
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                return getString(R.string.dialog_error_retrieve_data);
            } catch (XmlPullParserException e) {
                progressDialog.dismiss();
                e.printStackTrace();
                return getString(R.string.dialog_error_retrieve_data);
            }
        }

        @Override
        protected void onPostExecute(String value) {
            progressDialog.hide();
            // The result is routed by comparing it with the same string resources doInBackground
            // returned; an exception message matches neither dialog branch and is only shown in
            // the toast.
            if(value.equals(getString(R.string.dialog_db_retrieve_success))){
                // Passes the matched profile, so the report is built for the user checked when
                // Show was pressed.
                new ReportWS(user).execute();
            }else if(value.equals(getString(R.string.dialog_db_retrieve_fail))){
                UserActionDialogFragment userActionDlg = UserActionDialogFragment.newInstance(getString(R.string.dialog_db_retrieve_fail),"Report", "Ok");
                userActionDlg.show(getFragmentManager(), "Message");
            }else{
                if(value.equals(getString(R.string.dialog_db_retrieve_norecord))){
                    UserActionDialogFragment userActionDlg = UserActionDialogFragment.newInstance(getString(R.string.dialog_db_retrieve_norecord),"Report", "Ok");
                    userActionDlg.show(getFragmentManager(), "");
                }
            }
            Toast toast = Toast.makeText(getApplicationContext(), value,Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Second stage: loads the records off the main thread, then on the main thread builds the PDF
     * and removes every file from the download folder.
     */
    public class ReportWS extends AsyncTask<Object, Object, String> {
        private User SelectedUser;
        public ReportWS(User user) {
            this.SelectedUser = user;
        }


        @Override
        protected String doInBackground(Object... arg0) {
            searchReport(this.SelectedUser);
            return null;
        }

        @Override
        protected void onPostExecute(String value) {
        try {
            // If storage permission is still missing this returns without a PDF; recordList stays
            // in memory, so onRequestPermissionsResult can build the file after the user grants
            // access.
            createPdfWrapper();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
            //Delete all temp files after finish reading them.
            final File folder = new File(App.getChrootDir().getPath());
            // This cleanup deletes every file in the folder, not only the database files, and runs
            // whether or not the PDF was written.
            if (folder.isDirectory()) {
                String[] children = folder.list();
                //delete files from the folder
                for (int i = 0; i < children.length; i++) {
                    File file = new File(folder, children[i]);
                    file.delete();
                }
            }
            progressDialog.hide();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
        }

        @Override
        protected void onPreExecute() {
        }
    }


    /**
     * Request code that ties the storage request below to its result in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 111;

    /**
     * Writes the PDF at once when storage access is granted. Otherwise, on Android M and later it
     * asks for the permission and returns, and below M it just returns.
     */
    private void createPdfWrapper()throws FileNotFoundException,DocumentException{
        int hasWRITE_EXTERNAL_STORAGEPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWRITE_EXTERNAL_STORAGEPermission != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The explanation dialog is shown when Android would not show its own rationale,
                // which covers the first request and the case where the user chose not to be asked
                // again.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    UserActionDialogFragment dialog = UserActionDialogFragment.newInstance(getString(R.string.dialog_allow_access_storage),"AllowStorageAccess", "OK");
                    dialog.show(getFragmentManager(),"");
                }
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSIONS);
            }
            return;
        }
        createPdf();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // An empty result array means the request was interrupted, so it is handled like a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    try {
                        // Goes back through the wrapper rather than createPdf, so the permission
                        // is checked once more before writing.
                        createPdfWrapper();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (DocumentException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Permission Denied
                    Toast.makeText(this, getString(R.string.dialog_write_external_permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    private void createPdf() throws FileNotFoundException, DocumentException
    {
        File docsFolder = new File(Environment.getExternalStorageDirectory() + "/Documents");
        if (!docsFolder.exists()) {
            docsFolder.mkdir();
        }

        // A fixed file name, so each report replaces the previous one after the delete below.
        pdfFile = new File(docsFolder.getAbsolutePath(),"DailyCombineAllReport.pdf");

        if(pdfFile.exists()){
            pdfFile.delete();
        }
        FileOutputStream output = new FileOutputStream(pdfFile);

        // A4 turned to landscape gives enough width for the ten report columns.
        document = new Document(PageSize.A4.rotate());

        PdfWriter.getInstance(document, output);

        document.setMargins(20, 20, 10, 5); // left, right, top, bottom

        document.open();

        com.itextpdf.text.Font h1 = FontFactory.getFont("Helvetica", 20f, com.itextpdf.text.Font.BOLDITALIC);
        Chunk c1 = new Chunk("Daily Combine All Report", h1);

        PdfPTable table = new PdfPTable(10);
        table.setWidthPercentage(100);
        table.setSpacingBefore(0f);
        table.setSpacingAfter(0f);
        // Marks the first row as the header, so iText repeats the column titles at the top of each
        // page, and rows are not split across pages.
        table.setHeaderRows(1);
        table.setSplitRows(false);
        table.setComplete(false);

        com.itextpdf.text.Font f = FontFactory.getFont("Helvetica", 12f, com.itextpdf.text.Font.BOLD);

        Chunk chunk1 = new Chunk("Date",f);
        PdfPCell cell1 = new PdfPCell(new Phrase(chunk1));
        table.addCell(cell1);
        Chunk chunk2 = new Chunk("Day",f);
        PdfPCell cell2 = new PdfPCell(new Phrase(chunk2));
        table.addCell(cell2);
        Chunk chunk3 = new Chunk("Day Type",f);
        PdfPCell cell3 = new PdfPCell(new Phrase(chunk3));
        table.addCell(cell3);
        Chunk chunk4 = new Chunk("Time In",f);
        PdfPCell cell4 = new PdfPCell(new Phrase(chunk4));
        table.addCell(cell4);
        Chunk chunk5 = new Chunk("Time Out",f);
        PdfPCell cell5 = new PdfPCell(new Phrase(chunk5));
        table.addCell(cell5);
        Chunk chunk6 = new Chunk("Work",f);
        PdfPCell cell6 = new PdfPCell(new Phrase(chunk6));
        table.addCell(cell6);
        Chunk chunk7 = new Chunk("OT",f);
        PdfPCell cell7 = new PdfPCell(new Phrase(chunk7));
        table.addCell(cell7);
        Chunk chunk8 = new Chunk("Short",f);
        PdfPCell cell8 = new PdfPCell(new Phrase(chunk8));
        table.addCell(cell8);
        Chunk chunk9 = new Chunk("Reason",f);
        PdfPCell cell9 = new PdfPCell(new Phrase(chunk9));
        table.addCell(cell9);
        Chunk chunk10 = new Chunk("Remarks",f);
        PdfPCell cell10 = new PdfPCell(new Phrase(chunk10));
        table.addCell(cell10);

        if(recordList!=null) {
            String cardNo = "";
            for (DailyCombineAllReport record : recordList) {
                // A name, card number and department row is added before the first record and
                // whenever the card number changes; its spans 4, 3 and 3 fill all ten columns.
                // Records for one card must be adjacent, or the header row repeats.
                if (cardNo.equals("") || !record.getCardNo().equals(cardNo)) {
                    com.itextpdf.text.Font f1 = FontFactory.getFont("Helvetica", 15f, com.itextpdf.text.Font.BOLD);
                    Chunk chunk11 = new Chunk("Name: " + record.getCardName(),f1);
                    PdfPCell cell11 = new PdfPCell(new Phrase(chunk11));
                    cell11.setColspan(4);
                    table.addCell(cell11);
                    Chunk chunk111 = new Chunk("Card No: " + record.getCardNo(),f1);
                    PdfPCell cell111 = new PdfPCell(new Phrase(chunk111));
                    cell111.setColspan(3);
                    table.addCell(cell111);
                    Chunk chunk12 = new Chunk("Department: " + record.getDepartment(),f1);
                    PdfPCell cell12 = new PdfPCell(new Phrase(chunk12));
                    cell12.setColspan(3);
                    table.addCell(cell12);
                    cardNo = record.getCardNo();
                }
                // These ten cells must stay in step with the ten header titles above, since
                // PdfPTable fills cells left to right and wraps each ten into a row.
                table.addCell(record.getDate());
                table.addCell(record.getDay());
                table.addCell(record.getDayType());
                table.addCell(record.getTimeIn());
                table.addCell(record.getTimeOut());
                table.addCell(record.getWork());
                table.addCell(record.getOt());
                table.addCell(record.getTimeShort());
                table.addCell(record.getReason());
                table.addCell(record.getRemarks());
            }
        }else{
                // A single cell spanning all ten columns is shown only when recordList is null; an
                // empty list produces just the header row.
                PdfPCell noDataCell = new PdfPCell(new Phrase("No data to display"));
                noDataCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                noDataCell.setColspan(10);
                table.addCell(noDataCell);
        }

        Chapter chapter1 = new Chapter(new Paragraph(c1), 1);
        // Number depth 0 keeps iText from printing a chapter number before the title.
        chapter1.setNumberDepth(0);
        document.add(chapter1);
        document.add(Chunk.NEWLINE);

        document.add(table);
        // Closing the document finishes writing the file, which must happen before previewPdf
        // opens it.
        document.close();
        previewPdf();
    }

    private void previewPdf() {
        // Ends the progress dialog shown when Show was pressed, as the last step of the chain.
        progressDialog.dismiss();
        PackageManager packageManager = getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/pdf");
        // Checks that some installed app can open PDFs before starting the viewer; otherwise only
        // a toast asks the user to get one.
        List list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(pdfFile);
            intent.setDataAndType(uri, "application/pdf");
            startActivity(intent);
        } else {
            Toast.makeText(this, getString(R.string.dialog_download_pdf_viewer), Toast.LENGTH_SHORT).show();
        }
    }
}
