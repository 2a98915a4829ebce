/*
 * Stand-in for the sbox door controller, a server that commands other machines and is not rebuilt
 * here. It serves on 127.0.0.1 only what the app talks to:
 * - an MQTT broker (moquette) and the door side: a request card|serial|android_id|mac|random on
 *   /sbox/EntryExitDoor/<serial> is answered on /sbox/EntryExitDoor/Reply/<card>/<serial> with
 *   code|card|door name|transaction|unix seconds (C0 entry beacon, CI exit beacon, C2 unknown card,
 *   C> unknown beacon);
 * - the SOAP 1.1 web service over HTTPS (its own certificate) at /sbox/ws/SboxWSServer.php:
 *   GetDoorList, and FTPDBData, which uploads the report databases by FTP to the app.
 * Its doors, cards and transactions come from the CSV files of a data folder, imported with the
 * sqlite3 command into databases built from stubs/controller/schema.sql.
 *
 * Run: SboxStandIn <data folder> [mqtt port, 1884] [https port, 8443]
 */
package sboxstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

public class SboxStandIn {
    public static final String HOST = "127.0.0.1";
    private static final String MAIN_DB = "FalcoWeb.sqlite";
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MM-yyyy");

    private final File dataDir;
    private final int mqttPort;
    private final int httpsPort;
    private final File work;
    private final List<String[]> doors = new ArrayList<>();
    private final Set<String> cards = new HashSet<>();
    private final Server broker = new Server();
    private MqttClient doorSide;
    private HttpsServer webService;

    public SboxStandIn(File dataDir, int mqttPort, int httpsPort) throws IOException {
        this.dataDir = dataDir;
        this.mqttPort = mqttPort;
        this.httpsPort = httpsPort;
        this.work = Files.createTempDirectory("sbox").toFile();
    }

    public static void main(String[] args) throws Exception {
        SboxStandIn sbox = new SboxStandIn(new File(args[0]),
                args.length > 1 ? Integer.parseInt(args[1]) : 1884, args.length > 2 ? Integer.parseInt(args[2]) : 8443);
        sbox.start();
        System.out.println("sbox stand-in: MQTT tcp://" + HOST + ":" + sbox.mqttPort + ", web service https://" + HOST + ":" + sbox.httpsPort);
        Thread.currentThread().join();
    }

    public void start() throws Exception {
        buildDatabases();
        for (String line : sqlite(new File(work, MAIN_DB), "SELECT ControllerID, TagName, Description, EntryBeaconMAC, ExitBeaconMAC FROM Controller;")) {
            doors.add(line.split("\t", -1));
        }
        cards.addAll(sqlite(new File(work, MAIN_DB), "SELECT CAST(CardNo AS INT) FROM CardDB WHERE Deleted = 0;"));

        Properties properties = new Properties();
        properties.setProperty("host", HOST);
        properties.setProperty("port", String.valueOf(mqttPort));
        properties.setProperty("allow_anonymous", "true");
        properties.setProperty("persistence_enabled", "false");
        broker.startServer(new MemoryConfig(properties));
        startDoorSide();
        startWebService();
    }

    public void stop() throws Exception {
        webService.stop(0);
        doorSide.disconnect();
        doorSide.close();
        broker.stopServer();
    }

    /** FalcoWeb.sqlite from the main part of the schema and its CSV files; a month file per MM-yyyy.csv. */
    private void buildDatabases() throws IOException, InterruptedException {
        String[] schema = new String(Files.readAllBytes(new File("stubs/controller/schema.sql").toPath()),
                StandardCharsets.UTF_8).split("-- @month");
        StringBuilder main = new StringBuilder(schema[0]);
        File[] files = dataDir.listFiles();
        for (File csv : files) {
            String name = csv.getName().replace(".csv", "");
            if (name.matches("\\d\\d-\\d{4}")) {
                sqlite(new File(work, name + "-" + MAIN_DB), schema[1] + importCsv(csv, "TransactionLiveEntry"));
            } else if (csv.getName().endsWith(".csv")) {
                main.append(importCsv(csv, name));
            }
        }
        sqlite(new File(work, MAIN_DB), main.toString());
    }

    private static String importCsv(File csv, String table) {
        return "\n.import --csv --skip 1 \"" + csv.getAbsolutePath() + "\" " + table + "\n";
    }

    /** Runs a script through the sqlite3 command and returns its output lines (tab separated). */
    private static List<String> sqlite(File db, String script) throws IOException, InterruptedException {
        Process process = new ProcessBuilder("sqlite3", "-batch", "-bail", "-separator", "\t", db.getPath())
                .redirectErrorStream(true).start();
        try (OutputStream in = process.getOutputStream()) {
            in.write(script.getBytes(StandardCharsets.UTF_8));
        }
        String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("sqlite3: " + output);
        }
        List<String> lines = new ArrayList<>();
        for (String line : output.split("\n")) {
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void startDoorSide() throws Exception {
        doorSide = new MqttClient("tcp://" + HOST + ":" + mqttPort, "sbox-door-side", new MemoryPersistence());
        doorSide.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                String[] request = new String(message.getPayload(), StandardCharsets.UTF_8).split("\\|", -1);
                String serial = topic.substring(topic.lastIndexOf('/') + 1);
                String reply = answer(request[0], request[3]);
                doorSide.publish("/sbox/EntryExitDoor/Reply/" + request[0] + "/" + serial,
                        new MqttMessage(reply.getBytes(StandardCharsets.UTF_8)));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        doorSide.connect();
        doorSide.subscribe("/sbox/EntryExitDoor/+");
    }

    /** code|card|door name|transaction|unix seconds for a card and a beacon MAC. */
    String answer(String card, String mac) {
        long now = System.currentTimeMillis() / 1000;
        String known = card.matches("\\d+") ? String.valueOf(Long.parseLong(card)) : card;
        if (!cards.contains(known)) {
            return "C2|" + card + "||Unknown Card|" + now;
        }
        for (String[] door : doors) {
            if (!mac.isEmpty() && mac.equalsIgnoreCase(door[3])) {
                return "C0|" + card + "|" + door[1] + "|Valid Entry Access|" + now;
            }
            if (!mac.isEmpty() && mac.equalsIgnoreCase(door[4])) {
                return "CI|" + card + "|" + door[1] + "|Valid Exit Access|" + now;
            }
        }
        return "C>|" + card + "||Invalid Controller|" + now;
    }

    private void startWebService() throws Exception {
        webService = HttpsServer.create(new InetSocketAddress(HOST, httpsPort), 0);
        webService.setHttpsConfigurator(new HttpsConfigurator(ownCertificate()));
        webService.createContext("/sbox/ws/SboxWSServer.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String response;
                try {
                    response = soap(exchange.getRequestBody());
                } catch (Exception e) {
                    response = "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Server</faultcode><faultstring>" + e + "</faultstring></SOAP-ENV:Fault>";
                }
                byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV="
                        + "\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"uri:sbox\"><SOAP-ENV:Body>"
                        + response + "</SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        webService.start();
    }

    /** A key pair and self-signed certificate made by keytool for this run. */
    private SSLContext ownCertificate() throws Exception {
        File keystore = new File(work, "sbox.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "sbox", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=sbox",
                "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "sboxpass", "-keypass", "sboxpass")
                .redirectErrorStream(true).start();
        readAll(keytool.getInputStream());
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, "sboxpass".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "sboxpass".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private String soap(InputStream request) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element body = (Element) factory.newDocumentBuilder().parse(request)
                .getElementsByTagNameNS("*", "Body").item(0);
        Element call = firstElement(body.getFirstChild());
        String function = call.getLocalName();
        StringBuilder result = new StringBuilder("<ns1:" + function + "Response><return>");
        if (function.equals("GetDoorList")) {
            for (String[] door : doors) {
                result.append("<item>");
                for (int i = 0; i < 56; i++) {
                    String value = i == 0 ? door[0] : i == 1 ? door[1] : i == 2 ? door[2] : i == 54 ? door[3] : i == 55 ? door[4] : "";
                    result.append("<p").append(i).append('>').append(escape(value)).append("</p").append(i).append('>');
                }
                result.append("</item>");
            }
        } else if (function.equals("FTPDBData")) {
            result.append("<code>").append(ftpDbData(text(call, "FTPIP"), Integer.parseInt(text(call, "FTPPort")),
                    YearMonth.parse(text(call, "DateFrom"), MONTH), YearMonth.parse(text(call, "DateTo"), MONTH))).append("</code>");
        } else {
            throw new IllegalArgumentException("unknown function " + function);
        }
        return result.append("</return></ns1:").append(function).append("Response>").toString();
    }

    /** 0 when the main database and the month files of the range went up; -1035 without month files; -1 when the upload fails. */
    int ftpDbData(String ip, int port, YearMonth from, YearMonth to) {
        List<File> upload = new ArrayList<>();
        for (YearMonth month = from; !month.isAfter(to); month = month.plusMonths(1)) {
            File file = new File(work, month.format(MONTH) + "-" + MAIN_DB);
            if (file.exists()) {
                upload.add(file);
            }
        }
        if (upload.isEmpty()) {
            return -1035;
        }
        upload.add(new File(work, MAIN_DB));
        FTPClient ftp = new FTPClient();
        try {
            ftp.connect(ip, port);
            boolean stored = ftp.login("anonymous", "sbox@") && ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ftp.enterLocalPassiveMode();
            for (File file : upload) {
                try (InputStream in = new FileInputStream(file)) {
                    stored = stored && ftp.storeFile(file.getName(), in);
                }
            }
            ftp.logout();
            return stored ? 0 : -1;
        } catch (IOException e) {
            return -1;
        } finally {
            try {
                ftp.disconnect();
            } catch (IOException ignored) {
            }
        }
    }

    private static Element firstElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static String text(Element parent, String name) {
        return parent.getElementsByTagNameNS("*", name).item(0).getTextContent().trim();
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
