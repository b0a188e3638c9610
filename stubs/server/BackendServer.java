/*
 * Stand-in for the backend of the app (test and development use only; the real servers cannot be
 * reached from here). One HTTP server on the loopback interface serves:
 *   /HOSWebService.asmx   SOAP 1.1 web service of the HOS data (HosWebService),
 *   /DVIRWebService.asmx  SOAP 1.1 web service of the DVIR reports (DvirWebService),
 *   /fmcsa/submit         SOAP 1.2 ELD output file submission (FmcsaSubmissionService).
 * The app reaches it through its settings (server_host/server_port, dvir_server_host/
 * dvir_server_port and fmcsa_service_url, read by utils.Utils).
 *
 * Start in a test:  BackendServer server = BackendServer.start(0); ... server.getPort() ... server.stop();
 * Start by hand:    java -cp target/classes:<dependencies> server.BackendServer 8090 [seed.json]
 * The seed data (carriers, drivers, assets, support users, app versions) is read from the file
 * named by -Dhos.server.seed, else stubs/server/seed.json under the working directory, else the
 * class path resource /server/seed.json.
 */
package server;

import com.google.gson.JsonElement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import modelClasses.Event;
import modelClasses.Violation;
import modelClasses.dvir.UploadDVIRReportRequest;

public class BackendServer {

    public static final String HOS_PATH = "/HOSWebService.asmx";
    public static final String DVIR_PATH = "/DVIRWebService.asmx";
    public static final String FMCSA_PATH = "/fmcsa/submit";
    public static final int DEFAULT_PORT = 8090;

    private final BackendData data;
    private final HosWebService hosWebService;
    private final DvirWebService dvirWebService;
    private final FmcsaSubmissionService fmcsaSubmissionService;
    private final HttpServer httpServer;
    private final ExecutorService executor;

    private BackendServer(int port, BackendData data) throws IOException {
        this.data = data;
        this.hosWebService = new HosWebService(data);
        this.dvirWebService = new DvirWebService(data);
        this.fmcsaSubmissionService = new FmcsaSubmissionService(data);
        this.httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.executor = Executors.newCachedThreadPool();
        httpServer.createContext(HOS_PATH, new SoapHandler(SoapHandler.HOS));
        httpServer.createContext(DVIR_PATH, new SoapHandler(SoapHandler.DVIR));
        httpServer.createContext(FMCSA_PATH, new SoapHandler(SoapHandler.FMCSA));
        httpServer.setExecutor(executor);
        httpServer.start();
    }

    /** Starts the server on the loopback port (0: any free port) with the default seed data. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port, BackendData.loadDefault());
    }

    /** Starts the server on the loopback port (0: any free port) with the seed data of seedFile. */
    public static BackendServer start(int port, File seedFile) throws IOException {
        return new BackendServer(port, BackendData.load(seedFile));
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    /** Address of the ELD file submission, as the fmcsa_service_url setting takes it. */
    public String getFmcsaServiceUrl() {
        return "http://localhost:" + getPort() + FMCSA_PATH;
    }

    public void stop() {
        httpServer.stop(0);
        executor.shutdownNow();
        try {
            executor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    //region what the server holds, for tests

    /** Mails sent through SendEmail and the SendEldExportEmailToCanada calls, oldest first. */
    public synchronized List<Mail> getMails() {
        return Collections.unmodifiableList(new ArrayList<>(data.mails));
    }

    /** ELD output files submitted to the FMCSA stand-in, oldest first. */
    public synchronized List<FmcsaSubmission> getSubmissions() {
        return Collections.unmodifiableList(new ArrayList<>(data.submissions));
    }

    /** Events held for the driver (as driver or co-driver), by time. */
    public synchronized List<Event> getEvents(int hosDriverId) {
        return data.eventsOfDriver(hosDriverId);
    }

    /** Violations held for the driver. */
    public synchronized List<Violation> getViolations(int hosDriverId) {
        List<Violation> result = new ArrayList<>();
        for (Violation violation : data.violations) {
            if (violation.getHosDriverId() == hosDriverId) {
                result.add(data.copy(violation, Violation.class));
            }
        }
        return result;
    }

    /** Data uploaded with a motive that has no store of its own (IFTA_MILEAGE, IFTA_FUEL, SEND_APP_LOG_DATA...). */
    public synchronized List<JsonElement> getRecords(String motive) {
        List<JsonElement> list = data.records.get(motive);
        List<JsonElement> result = new ArrayList<>();
        if (list != null) {
            for (JsonElement item : list) {
                result.add(item.deepCopy());
            }
        }
        return result;
    }

    /** DVIR reports uploaded for the driver (UploadDVIRReportWithDefects2, without their file), oldest first. */
    public synchronized List<UploadDVIRReportRequest> getDvirReports(int hosDriverId) {
        List<UploadDVIRReportRequest> result = new ArrayList<>();
        for (BackendData.DvirReport item : data.dvirReports) {
            if (item.report.getHosDriverId() == hosDriverId) {
                result.add(data.copy(item.report, UploadDVIRReportRequest.class));
            }
        }
        return result;
    }

    /** Content of a DVIR report file the server holds under that name, or null. */
    public synchronized byte[] getDvirFile(String fileName) {
        byte[] file = data.dvirFiles.get(fileName);
        return file != null ? file.clone() : null;
    }

    /** True when the driver's session is open on the device. */
    public synchronized boolean isLoggedIn(int hosDriverId, String mobileId) {
        return mobileId != null && mobileId.equals(data.sessions.get(hosDriverId));
    }

    /**
     * Queues a carrier edit (or another HOS transfer of type Core.TransferType) for the driver, as
     * the carrier's side of the backend does: the driver's next ExecuteJson answers have the
     * pending-transfers flag and DOWNLOAD_TRANSFERS_BY_DRIVER hands it out. data is the transfer's
     * JSON (TransferEvent or TransferEventType4). Returns the transfer id.
     */
    public synchronized int addServerTransfer(int hosDriverId, int type, String data) {
        return this.data.addServerTransfer(hosDriverId, type, data, 0);
    }
    //endregion

    private synchronized byte[] answer(int service, SoapMessage request) {
        String reply;
        switch (service) {
            case SoapHandler.HOS:
                reply = hosWebService.call(request);
                break;
            case SoapHandler.DVIR:
                reply = dvirWebService.call(request);
                break;
            default:
                reply = fmcsaSubmissionService.call(request);
                break;
        }
        return reply.getBytes(StandardCharsets.UTF_8);
    }

    private final class SoapHandler implements HttpHandler {

        static final int HOS = 0;
        static final int DVIR = 1;
        static final int FMCSA = 2;

        private final int service;

        SoapHandler(int service) {
            this.service = service;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                    exchange.getResponseHeaders().set("Allow", "POST");
                    send(exchange, 405, "text/plain; charset=utf-8", "Only POST is served here".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                byte[] body = readAll(exchange.getRequestBody());
                SoapMessage request;
                try {
                    request = SoapMessage.parse(body);
                } catch (Exception e) {
                    String namespace = service == FMCSA ? SoapMessage.SOAP12_NAMESPACE : SoapMessage.SOAP11_NAMESPACE;
                    sendFault(exchange, namespace, true, "The request is not a readable SOAP message: " + e.getMessage());
                    return;
                }
                try {
                    byte[] reply = answer(service, request);
                    send(exchange, 200, contentType(request), reply);
                } catch (RuntimeException e) {
                    boolean senderFault = e instanceof IllegalArgumentException;
                    sendFault(exchange, request.getEnvelopeNamespace(), senderFault,
                            e.getMessage() != null ? e.getMessage() : e.toString());
                }
            } finally {
                exchange.close();
            }
        }

        private String contentType(SoapMessage request) {
            return request.isSoap12() ? "application/soap+xml; charset=utf-8" : "text/xml; charset=utf-8";
        }

        private void sendFault(HttpExchange exchange, String namespace, boolean senderFault, String message) throws IOException {
            String contentType = SoapMessage.SOAP12_NAMESPACE.equals(namespace)
                    ? "application/soap+xml; charset=utf-8" : "text/xml; charset=utf-8";
            send(exchange, 500, contentType, SoapMessage.fault(namespace, senderFault, message).getBytes(StandardCharsets.UTF_8));
        }

        private void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(body);
            }
        }

        private byte[] readAll(InputStream input) throws IOException {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = input.read(chunk)) > 0) {
                buffer.write(chunk, 0, read);
            }
            return buffer.toByteArray();
        }
    }

    //region values handed to tests

    /** A file sent with a mail. */
    public static final class Attachment {
        private final String fileName;
        private final byte[] content;

        Attachment(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content.clone();
        }
    }

    /** A mail the app asked the backend to send (it is kept, not sent). */
    public static final class Mail {
        private final String method;
        private final int hosClientId;
        private final int hosDriverId;
        private final String hosUserName;
        private final String subject;
        private final String body;
        private final List<String> destinations;
        private final String packageName;
        private final List<Attachment> attachments;

        Mail(String method, int hosClientId, int hosDriverId, String hosUserName, String subject, String body,
             List<String> destinations, String packageName, List<Attachment> attachments) {
            this.method = method;
            this.hosClientId = hosClientId;
            this.hosDriverId = hosDriverId;
            this.hosUserName = hosUserName;
            this.subject = subject;
            this.body = body;
            this.destinations = Collections.unmodifiableList(new ArrayList<>(destinations));
            this.packageName = packageName;
            this.attachments = Collections.unmodifiableList(new ArrayList<>(attachments));
        }

        /** The web method that received it (SendEmail, SendEldExportEmailToCanada...). */
        public String getMethod() {
            return method;
        }

        public int getHosClientId() {
            return hosClientId;
        }

        public int getHosDriverId() {
            return hosDriverId;
        }

        public String getHosUserName() {
            return hosUserName;
        }

        public String getSubject() {
            return subject;
        }

        /** The body, or the file comment of an ELD export. */
        public String getBody() {
            return body;
        }

        public List<String> getDestinations() {
            return destinations;
        }

        public String getPackageName() {
            return packageName;
        }

        public List<Attachment> getAttachments() {
            return attachments;
        }
    }

    /** An ELD output file submitted to the FMCSA stand-in, with the answer it got. */
    public static final class FmcsaSubmission {
        private final String submissionId;
        private final String status;
        private final String eldIdentifier;
        private final String registrationId;
        private final String fileName;
        private final String comment;
        private final boolean test;
        private final String fileContent;
        private final List<String> errors;

        FmcsaSubmission(String submissionId, String status, String eldIdentifier, String registrationId, String fileName,
                        String comment, boolean test, String fileContent, List<String> errors) {
            this.submissionId = submissionId;
            this.status = status;
            this.eldIdentifier = eldIdentifier;
            this.registrationId = registrationId;
            this.fileName = fileName;
            this.comment = comment;
            this.test = test;
            this.fileContent = fileContent;
            this.errors = Collections.unmodifiableList(new ArrayList<>(errors));
        }

        public String getSubmissionId() {
            return submissionId;
        }

        public String getStatus() {
            return status;
        }

        public String getEldIdentifier() {
            return eldIdentifier;
        }

        public String getRegistrationId() {
            return registrationId;
        }

        public String getFileName() {
            return fileName;
        }

        public String getComment() {
            return comment;
        }

        public boolean isTest() {
            return test;
        }

        public String getFileContent() {
            return fileContent;
        }

        /** "message: detail" of each error found. */
        public List<String> getErrors() {
            return errors;
        }
    }
    //endregion

    /** java server.BackendServer [port] [seed file] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        final BackendServer server = args.length > 1 ? start(port, new File(args[1])) : start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                server.stop();
            }
        }));
        System.out.println("Backend stand-in listening on http://localhost:" + server.getPort()
                + " (" + HOS_PATH + ", " + DVIR_PATH + ", " + FMCSA_PATH + ")");
    }
}
