// Stand-in for the DSS server (an outside electronic-signature service that can't be had) and for the host of the
// service list: a small working replacement that keeps users, devices, key material, certificates, certificate
// requests, operations and documents in memory and answers the REST API that the SDK's NetworkManager calls.
// DSS API: HTTPS on 127.0.0.1 with a certificate it issues at start from the development root (root-ca.key beside
// this folder), at https://127.0.0.1:<port>/v<version>/<path>. Requests of a user's key carry X-DSS-Kid,
// X-DSS-Timestamp (ms, within 5 minutes) and X-DSS-Hmac (Base64 HMAC of kid + timestamp + body with kAuth, kConf or
// the Kinit key); errors are non-2xx answers with {"type": n}: 2 bad request, 4 authentication failed, 6 not found,
// 7 state does not allow it, 10 self-registration disabled. Key formats: ShadowDSSNativeLibraryWrapper.
// Service list: plain HTTP on 127.0.0.1 (the app's OkHttp client trusts only public roots), GET /dss/servers and
// /dss/test-servers. Start: DssServer.start(listPort, dssPort) (0: any free port) or main; stop().
package dssserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.crypto.digests.GOST3411_2012_256Digest;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.zaltevio.mydss.sdk.v2.core.ShadowDSSNativeLibraryWrapper;

public final class DssServer {
    private static final String DEFAULT_CODE = "11111111";
    private static final SecureRandom random = new SecureRandom();
    /** Paths that need a key, by the key: kAuth ("auth"), kConf ("conf") or a Kinit key ("init"). */
    private static final Map<String, String> keyOf = new HashMap<>();

    static {
        for (String path : new String[]{"certificates/get", "certificates/friendlyname", "certificates/default", "data",
                "devices", "devices/confirm", "devices/verify", "devices/check", "devices/updateinfo", "operations", "operations/info",
                "operations/confirm", "operations/confirm/ex", "operations/sign", "operations/sign/ex",
                "policy/signserver", "policy/signserverex", "history"}) {
            keyOf.put(path, "auth");
        }
        for (String path : new String[]{"certificates/create", "certificates/create/unsigned", "certificates/delete",
                "certificates/install", "certificates/create/client", "certificates/revoke", "certificates/hold", "certificates/unhold",
                "certificates/archive", "certificates/exportpfx", "certificates/archive/delete",
                "devices/delete", "devices/approve", "devices/reject"}) {
            keyOf.put(path, "conf");
        }
        keyOf.put("devices/kinit", "init");
    }

    private final HttpsServer api;
    private final HttpServer list;
    private final X509Certificate rootCertificate;
    private final PrivateKey rootKey;
    private JSONObject policy = new JSONObject("{\"selfRegistrationEnabled\":true,\"externalLoginRequired\":false,"
            + "\"keyActivationRequired\":false,\"activationCodeLength\":8,\"keyProtectionFlags\":{\"passwordPolicy\":0}}");
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, Kinit> kinits = new HashMap<>();
    private final Map<String, List<JSONObject>> certificates = new HashMap<>();
    /** Key pairs kept for certificates (PFX under the user's recovery password, Base64), by user and certificate id. */
    private final Map<String, String> archives = new HashMap<>();
    private String storageType;
    /**
     * Certification centers' policies: the templates a request names and the subject fields it gives; under a
     * policy with keysOnDevice the request waits for the device to make the key pair and sign it (sign_wait).
     */
    private JSONArray caPolicies = new JSONArray("[{\"id\":1,\"name\":\"Stand-in certification center\","
            + "\"templateInfos\":[{\"name\":\"Signature\",\"templates\":[\"1.3.6.1.5.5.7.3.4\"]}],\"namePolicy\":"
            + "[{\"oid\":\"2.5.4.3\",\"name\":\"Common name\",\"isRequired\":true,\"order\":1}]},"
            + "{\"id\":2,\"name\":\"Stand-in certification center, keys on the device\",\"keysOnDevice\":true,"
            + "\"templateInfos\":[{\"name\":\"Signature\",\"templates\":[\"1.3.6.1.5.5.7.3.4\"]},"
            + "{\"name\":\"Signature and e-mail\",\"templates\":[\"1.3.6.1.5.5.7.3.4\",\"1.3.6.1.5.5.7.3.2\"]}],"
            + "\"namePolicy\":[{\"oid\":\"1.2.840.113549.1.9.1\",\"name\":\"E-mail\",\"order\":2},"
            + "{\"oid\":\"2.5.4.3\",\"name\":\"Common name\",\"isRequired\":true,\"order\":1}]}]");
    private final List<Operation> operations = new ArrayList<>();
    private final Map<String, Document> documents = new HashMap<>();
    /** Private keys of the certificates this stand-in issued with a key of its own, by certificate id. */
    private final Map<String, PrivateKey> certificateKeys = new HashMap<>();
    /** The audit records (operations history) of each user, oldest first. */
    private final Map<String, List<JSONObject>> history = new HashMap<>();

    private static final class Device {
        String kid, uid, userName, alias, deviceName, fingerprint, state, profile, activationCode;
        byte[] kAuth, kConf;

        JSONObject toJson() throws Exception {
            return new JSONObject().put("kid", kid).put("uid", uid).put("userName", userName).put("alias", alias)
                    .put("deviceName", deviceName).put("state", state).put("profile", profile)
                    .put("nonceRequired", false).put("qrCode", state.equals("ApproveRequired") ? newDeviceQr() : null);
        }

        /** The picture (Base64 PNG) of the QR code {"type":"newDev"} that a device waiting for approval shows. */
        String newDeviceQr() throws Exception {
            String text = new JSONObject().put("type", "newDev").put("data", new JSONObject().put("kid", kid)
                    .put("deviceName", deviceName)).toString();
            com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(300, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
                }
            }
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            return Base64.getEncoder().encodeToString(png.toByteArray());
        }
    }

    private static final class Kinit {
        String uid;
        byte[] key;
    }

    private static final class Document {
        String id, uid, name;
        byte[] content;

        JSONObject toJson() throws Exception {
            String hash = Base64.getEncoder().encodeToString(gostHash(content));
            return new JSONObject().put("id", id).put("documentInfo", name).put("documentHash", hash)
                    .put("snippet", name).put("snippetHash", Base64.getEncoder().encodeToString(gostHash(name.getBytes(StandardCharsets.UTF_8))))
                    .put("fileSize", content.length).put("isPrintableViewAvailable", true).put("isRawViewAvailable", true)
                    .put("isSnippetViewAvailable", true);
        }
    }

    private static final class Operation {
        String id, uid, title, state = "Created";
        long createdAt, confirmedAt;
        List<Document> documents = new ArrayList<>();
    }

    /** An answer outside 2xx: the status and the error type of its body. */
    private static final class Refusal extends Exception {
        final int status, type;

        Refusal(int status, int type, String message) {
            super(message);
            this.status = status;
            this.type = type;
        }
    }

    private DssServer(int listPort, int dssPort) throws Exception {
        try (PEMParser pem = new PEMParser(new InputStreamReader(resource("root-ca.key"), StandardCharsets.US_ASCII))) {
            Object key = pem.readObject();
            rootKey = key instanceof PEMKeyPair ? new JcaPEMKeyConverter().getKeyPair((PEMKeyPair) key).getPrivate()
                    : new JcaPEMKeyConverter().getPrivateKey((org.bouncycastle.asn1.pkcs.PrivateKeyInfo) key);
        }
        rootCertificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(resource("root-ca.pem"));
        InetAddress loopback = InetAddress.getLoopbackAddress();
        api = HttpsServer.create(new InetSocketAddress(loopback, dssPort), 0);
        api.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        api.createContext("/", this::answerApi);
        api.setExecutor(Executors.newCachedThreadPool());
        list = HttpServer.create(new InetSocketAddress(loopback, listPort), 0);
        list.createContext("/", this::answerList);
        list.createContext("/help/", this::answerHelp);
        list.setExecutor(Executors.newCachedThreadPool());
        api.start();
        list.start();
    }

    /** Starts both listeners on 127.0.0.1; a port of 0 takes any free one. */
    public static DssServer start(int listPort, int dssPort) throws Exception {
        return new DssServer(listPort, dssPort);
    }

    public void stop() {
        api.stop(0);
        list.stop(0);
    }

    /** Runs the stand-in until the process ends: arguments list port and DSS port (default 8790 and 8791). */
    public static void main(String[] args) throws Exception {
        DssServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8790, args.length > 1 ? Integer.parseInt(args[1]) : 8791);
        System.out.println("DSS server stand-in: " + server.serviceUrl() + ", service list: http://127.0.0.1:"
                + server.list.getAddress().getPort() + "/dss/servers");
    }

    public String serviceUrl() {
        return "https://127.0.0.1:" + api.getAddress().getPort();
    }

    // region what an operator does

    /** Replaces the service policy (the answer to GET policy). */
    public synchronized void setPolicy(JSONObject policy) {
        this.policy = policy;
    }

    /** Replaces the certification centers' policies (caPolicies of GET policy/signserverex: id, name, templates...). */
    public synchronized void setCaPolicies(JSONArray caPolicies) {
        this.caPolicies = caPolicies;
    }

    /** Where the service keeps keys' backups (storageType of the service list: "Dss", "Cloud"; null: not said). */
    public synchronized void setStorageType(String storageType) {
        this.storageType = storageType;
    }

    /** The user's certificate or request (by cid or rid) as the server keeps it, for the operator to read or change. */
    public synchronized JSONObject certificateOf(String uid, String id) {
        for (JSONObject certificate : certificatesOf(uid)) {
            if (isCertificate(certificate, id) || id.equals(certificate.optString("rid", null))) {
                return certificate;
            }
        }
        return null;
    }

    /** The user's certificates and certificate requests as the server holds them. */
    public synchronized JSONArray certificatesHeld(String uid) {
        return new JSONArray(certificatesOf(uid));
    }

    /** Puts an operation to confirm, signing one document, before the user; answers its id. */
    public synchronized String addOperation(String uid, String title, String documentName, byte[] content) {
        Operation operation = new Operation();
        operation.id = UUID.randomUUID().toString();
        operation.uid = uid;
        operation.title = title;
        operation.createdAt = System.currentTimeMillis() / 1000;
        operation.documents.add(newDocument(uid, documentName, content));
        operations.add(operation);
        return operation.id;
    }

    /**
     * Issues an active certificate to the user from the first certification center, its key kept here to sign with;
     * answers its id (cid).
     */
    public synchronized String addCertificate(String uid, String commonName) throws Exception {
        JSONObject created = new JSONObject().put("dn", new JSONObject().put("2.5.4.3", commonName)).put("caId", 1)
                .put("isDefault", certificatesOf(uid).isEmpty()).put("isClient", false);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair pair = generator.generateKeyPair();
        fillFromCertificate(created, issue(new X500Name("CN=" + commonName), pair, null));
        certificateKeys.put(created.getString("cid"), pair.getPrivate());
        certificatesOf(uid).add(created);
        return created.getString("cid");
    }

    /**
     * Gives the user a certificate ("Crt") or a request ("Req") in the given state, valid until notAfter (epoch
     * seconds); answers its certificate or request id.
     */
    public synchronized String addCertificate(String uid, String type, String state, long notAfter) throws Exception {
        JSONObject added = certificate(uid, addCertificate(uid, uid)).put("type", type).put("state", state).put("notAfter", notAfter);
        if (type.equals("Req")) {
            added.put("rid", added.remove("cid"));
        }
        return added.optString("cid", added.optString("rid"));
    }

    /** The state of an operation: Created while it waits, then Completed (confirmed) or Declined. */
    public synchronized String operationState(String id) {
        return operations.stream().filter(o -> o.id.equals(id)).map(o -> o.state).findFirst().orElse(null);
    }

    /** Registers another device of the user that waits for the user's approval; answers its key id. */
    public synchronized String addDeviceAwaitingApproval(String uid, String deviceName) {
        Device device = newDevice(uid, deviceName, "ApproveRequired");
        return device.kid;
    }

    /** Issues a Kinit QR code (its JSON) for a new user, the key sealed under the activation code when one is given. */
    public synchronized String issueKinit(String userName, String activationCode) throws Exception {
        Kinit kinit = new Kinit();
        kinit.uid = UUID.randomUUID().toString();
        kinit.key = randomBytes(32);
        String kid = UUID.randomUUID().toString();
        kinits.put(kid, kinit);
        byte[] blob = ShadowDSSNativeLibraryWrapper.sealKey(utf8(activationCode == null ? DEFAULT_CODE : activationCode), new byte[4], kinit.key);
        return new JSONObject().put("type", "Kinit").put("data", new JSONObject().put("kid", kid).put("uid", kinit.uid)
                .put("service_url", serviceUrl()).put("key_content", Base64.getEncoder().encodeToString(blob))
                .put("activation_required", activationCode != null)).toString();
    }

    /** The code a registered device is activated with (sent to the person by the operator's own means). */
    public synchronized String activationCode(String kid) {
        return devices.get(kid).activationCode;
    }

    // endregion

    // region transport

    private static InputStream resource(String name) {
        InputStream in = DssServer.class.getResourceAsStream("/" + name);
        if (in == null) {
            throw new IllegalStateException(name + " is not on the class path (stubs/dss-server)");
        }
        return in;
    }

    private SSLContext tlsContext() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair pair = generator.generateKeyPair();
        X509Certificate certificate = issue(new X500Name("CN=127.0.0.1"), pair, new GeneralNames(new GeneralName[]{
                new GeneralName(GeneralName.iPAddress, "127.0.0.1"), new GeneralName(GeneralName.dNSName, "localhost")}));
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("server", pair.getPrivate(), new char[0], new java.security.cert.Certificate[]{certificate, rootCertificate});
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, new char[0]);
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** A certificate for the key pair, issued by the root for a year. */
    private X509Certificate issue(X500Name subject, KeyPair pair, GeneralNames altNames) throws Exception {
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
                X500Name.getInstance(rootCertificate.getSubjectX500Principal().getEncoded()), new BigInteger(64, random),
                new Date(now - 3600_000L), new Date(now + 365L * 86400_000L), subject, pair.getPublic());
        if (altNames != null) {
            builder.addExtension(Extension.subjectAlternativeName, false, altNames);
        }
        X509CertificateHolder holder = builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(rootKey));
        return new JcaX509CertificateConverter().getCertificate(holder);
    }

    /** The app maker's help site (an outside host): the common-questions page, with the support address. */
    private void answerHelp(HttpExchange exchange) throws java.io.IOException {
        String page = "<html><body><h1>Common questions</h1><p>An account is added from the users list.</p>"
                + "<p>Other questions: <a href=\"mailto:support@example.org?subject=Question\">support@example.org</a></p></body></html>";
        send(exchange, 200, page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private void answerList(HttpExchange exchange) throws java.io.IOException {
        try {
            answerListOrFail(exchange);
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
    }

    private void answerListOrFail(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        boolean test = path.equals("/dss/test-servers");
        if (!test && !path.equals("/dss/servers")) {
            send(exchange, 404, "{\"type\":6}".getBytes(StandardCharsets.UTF_8), "application/json");
            return;
        }
        String url = serviceUrl();
        JSONObject service = new JSONObject().put("name", "dss-stand-in").put("title", test ? "DSS stand-in (test)" : "DSS stand-in")
                .put("description", "DSS server stand-in on this machine").put("serviceUrl", url).put("dss", url)
                .put("link", url).put("site", url).put("support", url).put("isSelected", true).put("storageType", storageType)
                .put("isReleaseRestricted", false).put("isRenewRestricted", false).put("restricted", false);
        send(exchange, 200, new JSONArray().put(service).toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private void answerApi(HttpExchange exchange) throws java.io.IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        Answer answer;
        try {
            answer = route(exchange, body);
        } catch (Refusal refusal) {
            answer = new Answer(refusal.status, "{\"type\":" + refusal.type + ",\"message\":" + JSONObject.quote(refusal.getMessage()) + "}");
        } catch (Exception e) {
            answer = new Answer(400, "{\"type\":2}");
        }
        if (answer.pages != null) {
            exchange.getResponseHeaders().add("X-Page-Count", answer.pages);
        }
        send(exchange, answer.status, answer.body, answer.binary ? "application/octet-stream" : "application/json");
    }

    /** An answer: JSON, or the bytes of a document (with its page count for previews). */
    private static final class Answer {
        final int status;
        final byte[] body;
        final boolean binary;
        String pages;

        Answer(int status, String json) {
            this.status = status;
            this.body = utf8(json);
            this.binary = false;
        }

        Answer(byte[] content) {
            this.status = 200;
            this.body = content;
            this.binary = true;
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws java.io.IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // endregion

    // region the API

    private static final Pattern API_PATH = Pattern.compile("/v(1|1\\.1)/(.+)");

    private synchronized Answer route(HttpExchange exchange, byte[] body) throws Exception {
        String method = exchange.getRequestMethod();
        String rawPath = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(java.net.URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? java.net.URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        if (method.equals("OPTIONS")) {
            return ok(rawPath.equals("/operations") ? "[\"1\",\"1.1\"]" : "[\"1\"]");
        }
        Matcher matcher = API_PATH.matcher(rawPath);
        if (!matcher.matches()) {
            throw new Refusal(404, 6, "No such endpoint: " + rawPath);
        }
        String path = matcher.group(2);
        String[] segments = path.split("/");
        String json = new String(body, StandardCharsets.UTF_8);
        JSONObject request = method.equals("POST") && json.startsWith("{") ? new JSONObject(json) : new JSONObject();
        if (path.equals("policy") && method.equals("GET")) {
            return ok(policy.toString());
        }
        if ((path.equals("devices") || path.equals("devices/add")) && method.equals("POST")) {
            return ok(register(request, path.equals("devices/add") ? request.getString("uid") : null, null));
        }
        String level = keyOf.get(segments[0].equals("data") ? "data" : path);
        if (level == null) {
            throw new Refusal(404, 6, "No such endpoint: " + method + " " + path);
        }
        String kid = exchange.getRequestHeaders().getFirst("X-DSS-Kid");
        byte[] key;
        Device device = devices.get(kid);
        if (level.equals("init")) {
            Kinit kinit = kinits.get(kid);
            key = kinit == null ? null : kinit.key;
        } else {
            key = device == null ? null : level.equals("conf") ? device.kConf : device.kAuth;
        }
        checkHmac(exchange, kid, key, body);
        if (level.equals("init")) {
            Kinit kinit = kinits.remove(kid);
            return ok(register(request, null, kinit));
        }
        if (!path.equals("devices/check") && !path.equals("devices/confirm") && !path.equals("devices/verify")
                && !device.state.equals("Active") && !device.state.equals("Created")) {
            throw new Refusal(403, 7, "Device " + kid + " is " + device.state);
        }
        String uid = device.uid;
        switch (segments[0]) {
            case "devices":
                return devices(path, method, request, device);
            case "certificates":
                return certificates(path, request, uid);
            case "data":
                return data(segments, method, exchange, body, query, uid);
            case "operations":
                return operations(path, request, query, device);
            case "history":
                return history(exchange, uid);
            default: // policy/signserver[ex]
                return ok(new JSONObject().put("templates", new JSONArray(certificatesOf(uid).size() > 0 ? "[\"default\"]" : "[]"))
                        .put("processingTemplates", new JSONArray("[{\"id\":1,\"description\":\"CMS signature (CAdES-BES)\"}]"))
                        .put("extended", path.endsWith("ex")).put("caPolicies", caPolicies).toString());
        }
    }

    private static Answer ok(String body) {
        return new Answer(200, body);
    }

    private static void checkHmac(HttpExchange exchange, String kid, byte[] key, byte[] body) throws Refusal {
        String timestamp = exchange.getRequestHeaders().getFirst("X-DSS-Timestamp");
        String hmac = exchange.getRequestHeaders().getFirst("X-DSS-Hmac");
        if (key == null || timestamp == null || hmac == null) {
            throw new Refusal(401, 4, "Unknown key " + kid);
        }
        if (Math.abs(System.currentTimeMillis() - Long.parseLong(timestamp)) > 300_000) {
            throw new Refusal(401, 4, "Stale timestamp");
        }
        byte[] signed = concat(utf8(kid + timestamp), body);
        if (!java.security.MessageDigest.isEqual(ShadowDSSNativeLibraryWrapper.hmac(key, signed), Base64.getDecoder().decode(hmac))) {
            throw new Refusal(401, 4, "Wrong HMAC");
        }
    }

    /** A new device (and, without a uid, a new user): its keys, sealed to the device's transport key. */
    private String register(JSONObject request, String uid, Kinit kinit) throws Exception {
        if (kinit == null && !policy.optBoolean("selfRegistrationEnabled")) {
            throw new Refusal(403, 10, "Self-registration is disabled");
        }
        if (uid != null && devices.values().stream().noneMatch(d -> d.uid.equals(uid))) {
            throw new Refusal(404, 6, "No user " + uid);
        }
        String userUid = kinit != null ? kinit.uid : uid != null ? uid : UUID.randomUUID().toString();
        Device device = newDevice(userUid, request.optString("deviceName", null), uid != null ? "ApproveRequired" : "Created");
        device.alias = request.optString("alias", null);
        device.userName = request.optString("userName", device.userName);
        device.fingerprint = request.optString("deviceFingerprint", null);
        boolean activationRequired = policy.optBoolean("keyActivationRequired");
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < policy.optInt("activationCodeLength", 8); i++) {
            code.append(random.nextInt(10));
        }
        device.activationCode = activationRequired ? code.toString() : DEFAULT_CODE;
        JSONObject protection = policy.optJSONObject("keyProtectionFlags");
        int flags = (protection != null && protection.optBoolean("denyOSProtection") ? 0x80 : 0)
                | (protection != null && protection.optBoolean("fingerprintRequired") ? 1 : 0);
        byte[] flagBytes = {(byte) flags, 0, 0, 0};
        byte[] blobs = concat(ShadowDSSNativeLibraryWrapper.sealKey(utf8(device.activationCode), flagBytes, device.kAuth),
                ShadowDSSNativeLibraryWrapper.sealKey(utf8(device.activationCode), flagBytes, device.kConf));
        byte[][] sealed = ShadowDSSNativeLibraryWrapper.sealForTransport(Base64.getDecoder().decode(request.getString("publicKey")), blobs);
        long now = System.currentTimeMillis() / 1000;
        return device.toJson().put("serviceUrl", serviceUrl()).put("activationRequired", activationRequired)
                .put("publicKey", Base64.getEncoder().encodeToString(sealed[0]))
                .put("encryptedBlobs", Base64.getEncoder().encodeToString(sealed[1]))
                .put("seed", Base64.getEncoder().encodeToString(randomBytes(32)))
                .put("notBefore", now).put("notAfter", now + 365L * 86400).toString();
    }

    private Device newDevice(String uid, String deviceName, String state) {
        Device device = new Device();
        device.kid = UUID.randomUUID().toString();
        device.uid = uid;
        device.deviceName = deviceName;
        device.state = state;
        device.kAuth = randomBytes(32);
        device.kConf = randomBytes(32);
        device.userName = devices.values().stream().filter(d -> d.uid.equals(uid)).map(d -> d.userName).findFirst()
                .orElse("user-" + uid.substring(0, 8));
        devices.put(device.kid, device);
        return device;
    }

    private Answer devices(String path, String method, JSONObject request, Device device) throws Exception {
        switch (path) {
            case "devices": {
                JSONArray list = new JSONArray();
                for (Device other : devices.values()) {
                    if (other.uid.equals(device.uid)) {
                        list.put(other.toJson());
                    }
                }
                return ok(list.toString());
            }
            case "devices/confirm":
                if (device.state.equals("Created")) {
                    device.state = "Active";
                }
                return ok(device.toJson().toString());
            case "devices/updateinfo":
                device.deviceName = request.optString("deviceName", device.deviceName);
                return ok(device.toJson().toString());
            case "devices/check":
                if (!device.uid.equals(request.optString("uid"))) {
                    throw new Refusal(403, 4, "The device belongs to another user");
                }
                return ok(device.toJson().toString());
            case "devices/verify": {
                String expected = Base64.getEncoder().encodeToString(ShadowDSSNativeLibraryWrapper.hmac(device.kConf, utf8(String.valueOf(device.profile))));
                if (!device.state.equals("NotVerified") || !expected.equals(request.optString("profileHmac"))) {
                    throw new Refusal(409, 7, "Nothing to verify");
                }
                device.state = "Active";
                return ok(device.toJson().toString());
            }
            default: { // delete, approve, reject: another device (or this one) of the same user
                Device target = devices.get(request.optString("kid"));
                if (target == null || !target.uid.equals(device.uid)) {
                    throw new Refusal(404, 6, "No such device");
                }
                if (!path.equals("devices/delete") && !target.state.equals("ApproveRequired")) {
                    throw new Refusal(409, 7, "The device awaits no approval");
                }
                target.state = path.equals("devices/approve") ? "Active" : path.equals("devices/reject") ? "Rejected" : "Inactive";
                return ok("{}");
            }
        }
    }

    private List<JSONObject> certificatesOf(String uid) {
        return certificates.computeIfAbsent(uid, u -> new ArrayList<>());
    }

    /** The certificate of that id: an accepted request keeps the id of the certificate issued for it, and is not meant. */
    private static boolean isCertificate(JSONObject certificate, String cid) {
        return cid.equals(certificate.optString("cid", null)) && !certificate.optString("type").equals("Req");
    }

    private JSONObject certificate(String uid, String cid) throws Refusal {
        for (JSONObject certificate : certificatesOf(uid)) {
            if (cid != null && isCertificate(certificate, cid)) {
                return certificate;
            }
        }
        throw new Refusal(404, 6, "No certificate " + cid);
    }

    private Answer certificates(String path, JSONObject request, String uid) throws Exception {
        List<JSONObject> own = certificatesOf(uid);
        switch (path) {
            case "certificates/get":
                return ok(new JSONArray(own).toString());
            case "certificates/create":
            case "certificates/create/unsigned": {
                JSONObject dn = request.optJSONObject("dn") == null ? new JSONObject() : request.getJSONObject("dn");
                X500NameBuilder name = new X500NameBuilder(BCStyle.INSTANCE);
                for (java.util.Iterator<String> fields = dn.keys(); fields.hasNext(); ) {
                    String field = fields.next();
                    if (!dn.getString(field).isEmpty()) {
                        name.addRDN(BCStyle.INSTANCE.attrNameToOID(field), dn.getString(field));
                    }
                }
                // A request whose key pair the device makes waits for its signature and is the device's (client) request.
                boolean waits = path.endsWith("unsigned") || keysOnDevice(request.optInt("caId"));
                JSONObject created = new JSONObject().put("rid", UUID.randomUUID().toString()).put("dn", dn)
                        .put("caId", request.optInt("caId")).put("isDefault", own.isEmpty()).put("isClient", waits);
                if (waits) {
                    long now = System.currentTimeMillis() / 1000;
                    created.put("type", "Req").put("state", "sign_wait").put("notBefore", now).put("notAfter", now)
                            .put("content", Base64.getEncoder().encodeToString(utf8(name.build().toString())));
                } else {
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                    generator.initialize(256);
                    fillFromCertificate(created, issue(name.build(), generator.generateKeyPair(), null));
                }
                own.add(created);
                return ok(created.toString());
            }
            case "certificates/create/client": { // the waiting request, signed with the device's key pair
                JSONObject waiting = null;
                for (JSONObject certificate : own) {
                    if (certificate.optString("rid").equals(request.optString("requestId")) && certificate.optString("state").equals("sign_wait")) {
                        waiting = certificate;
                    }
                }
                if (waiting == null) {
                    throw new Refusal(404, 6, "No request waits for its signature: " + request.optString("requestId"));
                }
                byte[] unsigned = Base64.getDecoder().decode(waiting.getString("content"));
                byte[] signed = Base64.getMimeDecoder().decode(request.optString("content"));
                // The signed request is checked only by whether its first bytes match the stored
                // subject text, and no signature in it is verified. A certification center, by
                // contrast, checks a request's signature before it issues a certificate.
                if (signed.length <= unsigned.length || !Arrays.equals(Arrays.copyOf(signed, unsigned.length), unsigned)) {
                    throw new Refusal(400, 4, "The signed request is not the waiting one");
                }
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(256);
                JSONObject issued = new JSONObject().put("rid", waiting.getString("rid")).put("dn", waiting.getJSONObject("dn"))
                        .put("caId", waiting.optInt("caId")).put("isDefault", own.stream().noneMatch(c -> c.optString("type").equals("Crt"))).put("isClient", true);
                // The certificate is issued for a key pair generated here, not for the device's
                // own key. A certification center, by contrast, certifies the public key that the
                // signed request carries, so here the device's key does not match the public key
                // in the issued certificate.
                fillFromCertificate(issued, issue(new X500Name(new String(unsigned, StandardCharsets.UTF_8)), generator.generateKeyPair(), null));
                waiting.put("state", "accepted").put("cid", issued.getString("cid"));
                own.add(issued);
                return ok(issued.toString());
            }
            case "certificates/install": {
                X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(request.getString("crt"))));
                JSONObject installed = new JSONObject().put("dn", new JSONObject()).put("isDefault", own.isEmpty())
                        .put("isClient", request.optBoolean("isClient"));
                fillFromCertificate(installed, x509);
                own.add(installed);
                return ok(installed.toString());
            }
            case "certificates/delete":
                if (!own.removeIf(c -> c.optString("cid", "\0").equals(request.optString("cid"))
                        || c.optString("rid", "\0").equals(request.optString("rid")))) {
                    throw new Refusal(404, 6, "No such certificate");
                }
                return ok("{}");
            case "certificates/archive":
                certificate(uid, request.getString("certificateId")).put("isArchived", true);
                archives.put(uid + "/" + request.getString("certificateId"), request.getString("pfx"));
                return ok("{}");
            case "certificates/exportpfx": {
                String pfx = archives.get(uid + "/" + request.getString("certificateId"));
                if (pfx == null) {
                    throw new Refusal(404, 6, "No key pair kept for " + request.getString("certificateId"));
                }
                return ok(new JSONObject().put("pfx", pfx).toString());
            }
            case "certificates/archive/delete":
                if (archives.remove(uid + "/" + request.getString("cid")) == null) {
                    throw new Refusal(404, 6, "No key pair kept for " + request.getString("cid"));
                }
                certificate(uid, request.getString("cid")).put("isArchived", false);
                return ok("{}");
            case "certificates/default":
                JSONObject chosen = certificate(uid, request.optString("cid"));
                for (JSONObject certificate : own) {
                    certificate.put("isDefault", certificate == chosen);
                }
                return ok("{}");
            default: { // friendlyname, revoke, hold, unhold
                JSONObject certificate = certificate(uid, request.optString("cid"));
                String state = certificate.optString("state");
                if (path.endsWith("friendlyname")) {
                    certificate.put("friendlyName", request.optString("friendlyName"));
                } else if (path.endsWith("unhold") ? !state.equals("hold") : !state.equals("active") && !(path.endsWith("revoke") && state.equals("hold"))) {
                    throw new Refusal(409, 7, "The certificate is " + state);
                } else {
                    certificate.put("state", path.endsWith("revoke") ? "revoked" : path.endsWith("unhold") ? "active" : "hold");
                }
                return ok("{}");
            }
        }
    }

    private synchronized boolean keysOnDevice(int caId) throws Exception {
        for (int i = 0; i < caPolicies.length(); i++) {
            if (caPolicies.getJSONObject(i).optInt("id") == caId) {
                return caPolicies.getJSONObject(i).optBoolean("keysOnDevice");
            }
        }
        return false;
    }

    private static void fillFromCertificate(JSONObject target, X509Certificate x509) throws Exception {
        target.put("type", "Crt").put("cid", x509.getSerialNumber().toString(16)).put("state", "active")
                .put("content", Base64.getEncoder().encodeToString(x509.getEncoded()))
                .put("notBefore", x509.getNotBefore().getTime() / 1000).put("notAfter", x509.getNotAfter().getTime() / 1000);
    }

    private Document newDocument(String uid, String name, byte[] content) {
        Document document = new Document();
        document.id = UUID.randomUUID().toString();
        document.uid = uid;
        document.name = name == null ? document.id : name;
        document.content = content;
        documents.put(document.id, document);
        return document;
    }

    private Answer data(String[] segments, String method, HttpExchange exchange, byte[] body, Map<String, String> query,
                          String uid) throws Exception {
        if (method.equals("POST")) {
            String name = exchange.getRequestHeaders().getFirst("X-Document-Name");
            Document document = newDocument(uid, name == null ? null : URLDecoder.decode(name, StandardCharsets.UTF_8), body);
            return ok(new JSONObject().put("id", document.id).toString());
        }
        Document document = segments.length > 1 ? documents.get(segments[1]) : null;
        if (document == null || !document.uid.equals(uid)) {
            throw new Refusal(404, 6, "No such document");
        }
        if (segments.length == 2) {
            return ok(document.toJson().toString());
        }
        Answer answer = new Answer(document.content);
        if (segments[2].equals("content")) {
            return answer;
        }
        Matcher pages = Pattern.compile("/Type\\s*/Page[^s]").matcher(new String(document.content, StandardCharsets.ISO_8859_1));
        int count = 0;
        while (pages.find()) {
            count++;
        }
        answer.pages = String.valueOf(Math.max(count, 1));
        return answer;
    }

    private JSONObject operationJson(Operation operation) throws Exception {
        JSONArray documents = new JSONArray();
        for (Document document : operation.documents) {
            documents.put(document.toJson());
        }
        List<JSONObject> own = certificatesOf(operation.uid);
        String certificateId = own.stream().filter(c -> c.optBoolean("isDefault")).map(c -> c.optString("cid", null)).findFirst().orElse(null);
        String caption = new JSONObject().put("keys", new JSONObject().put("title", "Operation"))
                .put("values", new JSONObject().put("title", operation.title)).toString();
        return new JSONObject().put("transactionId", operation.id).put("createdAt", operation.createdAt)
                .put("expiresAt", operation.createdAt + 86400).put("documentCount", operation.documents.size())
                .put("isClientSide", false).put("isFullDocRequired", false).put("certificateId", certificateId)
                .put("description", new JSONObject().put("caption", caption).put("type", "SignDocument").put("description", operation.title))
                .put("parameters", new JSONObject().put("signatureType", "CAdES")).put("documents", documents)
                .put("autoSignState", "Disabled")
                .put("appSystemInfo", new JSONObject().put("clientId", "dss-stand-in").put("title", "DSS stand-in"));
    }

    private Answer operations(String path, JSONObject request, Map<String, String> query, Device device) throws Exception {
        if (path.equals("operations")) {
            JSONArray list = new JSONArray();
            for (Operation operation : operations) {
                if (operation.uid.equals(device.uid) && operation.state.equals("Created")
                        && (!query.containsKey("opId") || operation.id.equals(query.get("opId")))) {
                    list.put(operationJson(operation));
                }
            }
            return ok(list.toString());
        }
        if (path.equals("operations/info")) {
            long since = query.containsKey("lastCheckedTime") ? System.currentTimeMillis() / 1000 - Long.parseLong(query.get("lastCheckedTime")) : 0;
            JSONArray list = new JSONArray();
            for (Operation operation : operations) {
                if (operation.uid.equals(device.uid) && operation.createdAt >= since) {
                    JSONArray actions = new JSONArray();
                    for (Document document : operation.documents) {
                        actions.put(new JSONObject().put("id", document.id).put("documentId", document.id)
                                .put("status", operation.state).put("state", operation.state));
                    }
                    list.put(new JSONObject().put("id", operation.id).put("type", "SignDocument").put("createdAt", operation.createdAt)
                            .put("confirmedAt", operation.confirmedAt).put("state", operation.state)
                            .put("description", operationJson(operation).getJSONObject("description").getString("caption"))
                            .put("actions", actions));
                }
            }
            return ok(list.toString());
        }
        // confirm, confirm/ex, sign, sign/ex: an approved operation signed with kConf
        JSONObject approved = request.getJSONObject("approvedOperation");
        byte[] expected = ShadowDSSNativeLibraryWrapper.hmac(device.kConf, utf8(device.kid + approved));
        byte[] withFingerprint = ShadowDSSNativeLibraryWrapper.hmac(device.kConf, utf8(device.kid + device.fingerprint + approved));
        byte[] given = Base64.getDecoder().decode(request.getString("hmac"));
        if (!java.security.MessageDigest.isEqual(expected, given) && !java.security.MessageDigest.isEqual(withFingerprint, given)) {
            throw new Refusal(401, 4, "Wrong confirmation HMAC");
        }
        Operation operation = null;
        for (Operation candidate : operations) {
            if (candidate.id.equals(approved.optString("id")) && candidate.uid.equals(device.uid)) {
                operation = candidate;
            }
        }
        List<Document> signed = new ArrayList<>();
        JSONArray confirmed = approved.optJSONArray("confirmedDocuments");
        for (int i = 0; confirmed != null && i < confirmed.length(); i++) {
            Document document = documents.get(confirmed.getJSONObject(i).optString("id"));
            if (document != null && document.uid.equals(device.uid)) {
                signed.add(document);
            }
        }
        if (operation == null && path.startsWith("operations/confirm")) {
            throw new Refusal(404, 6, "No such operation");
        }
        if (operation != null) {
            if (!operation.state.equals("Created")) {
                throw new Refusal(409, 7, "The operation is " + operation.state);
            }
            operation.state = signed.isEmpty() ? "Declined" : "Completed";
            operation.confirmedAt = System.currentTimeMillis() / 1000;
        }
        String cid = approved.optJSONObject("parameters") != null ? approved.getJSONObject("parameters").optString("certId", null) : null;
        if (cid == null && operation != null) {
            cid = operationJson(operation).optString("certificateId", null);
        }
        List<Document> results = new ArrayList<>();
        boolean prepares = path.equals("operations/sign/ex");
        for (int i = 0; !prepares && i < signed.size(); i++) {
            results.add(signature(device, cid, signed.get(i)));
        }
        if (!prepares && (operation != null || !signed.isEmpty())) {
            record(device.uid, signed.isEmpty() ? 350 : 268, operation != null ? operation.id : null, cid,
                    signed.isEmpty() && operation != null ? operation.documents : signed, signed.isEmpty() ? null : results);
        }
        if (path.equals("operations/confirm")) {
            return ok("{}");
        }
        if (path.equals("operations/sign/ex")) {
            Operation prepared = new Operation();
            prepared.id = UUID.randomUUID().toString();
            prepared.uid = device.uid;
            prepared.title = "Signing";
            prepared.createdAt = System.currentTimeMillis() / 1000;
            prepared.documents.addAll(signed);
            operations.add(prepared);
            return ok(new JSONArray().put(operationJson(prepared)).toString());
        }
        JSONArray answer = new JSONArray();
        for (int i = 0; i < signed.size(); i++) {
            answer.put(new JSONObject().put("refId", results.get(i).id).put("originalRefId", signed.get(i).id).put("status", "success"));
        }
        return ok(answer.toString());
    }

    /**
     * The signature of a document: CMS SignedData (the document inside) with the key of certificate cid when this
     * stand-in issued it; otherwise, as before, an HMAC under the device's kConf.
     */
    private Document signature(Device device, String cid, Document document) throws Exception {
        PrivateKey key = cid == null ? null : certificateKeys.get(cid);
        byte[] content;
        if (key == null) {
            content = ShadowDSSNativeLibraryWrapper.hmac(device.kConf, document.content);
        } else {
            X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(Base64.getDecoder().decode(certificate(device.uid, cid).getString("content"))));
            org.bouncycastle.cms.CMSSignedDataGenerator generator = new org.bouncycastle.cms.CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(new org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder(
                    new org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder().build())
                    .build(new JcaContentSignerBuilder("SHA256withECDSA").build(key), x509));
            generator.addCertificate(new X509CertificateHolder(x509.getEncoded()));
            content = generator.generate(new org.bouncycastle.cms.CMSProcessableByteArray(document.content), true).getEncoded();
        }
        return newDocument(device.uid, document.name + ".sig", content);
    }

    /** Adds an audit record: the operation code, and for each document its result (RefId) and original. */
    private void record(String uid, int code, String operationId, String cid, List<Document> originals, List<Document> results)
            throws Exception {
        JSONArray processed = new JSONArray();
        for (int i = 0; i < originals.size(); i++) {
            Document result = results == null ? null : results.get(i);
            processed.put(new JSONObject().put("RefId", result == null ? null : result.id)
                    .put("ContentInfo", result == null ? null : result.name)
                    .put("OriginalRefId", originals.get(i).id).put("OriginalContentInfo", originals.get(i).name));
        }
        List<JSONObject> records = history.computeIfAbsent(uid, u -> new ArrayList<>());
        records.add(new JSONObject().put("id", records.size() + 1).put("operationCode", code)
                .put("date", System.currentTimeMillis()).put("text", "Operation " + operationId)
                .put("parameters", new JSONObject().put("ssOperationID", operationId).put("certificateID", cid)
                        .put("ssProcessedDocs", processed.toString())));
    }

    /** GET history: the user's audit records, newest first, of the operation codes asked for (all without any). */
    private Answer history(HttpExchange exchange, String uid) throws Exception {
        List<String> codes = new ArrayList<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (pair.startsWith("operationCode=")) {
                codes.add(pair.substring("operationCode=".length()));
            }
        }
        JSONArray records = new JSONArray();
        List<JSONObject> own = history.getOrDefault(uid, new ArrayList<>());
        for (int i = own.size() - 1; i >= 0; i--) {
            if (codes.isEmpty() || codes.contains(String.valueOf(own.get(i).getInt("operationCode")))) {
                records.put(own.get(i));
            }
        }
        return ok(new JSONObject().put("totalCount", records.length()).put("bookmark", 0).put("records", records).toString());
    }

    // endregion

    private static byte[] gostHash(byte[] data) {
        GOST3411_2012_256Digest digest = new GOST3411_2012_256Digest();
        digest.update(data, 0, data.length);
        byte[] hash = new byte[32];
        digest.doFinal(hash, 0);
        return hash;
    }

    private static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
