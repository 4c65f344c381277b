/*
 * Stand-in for the club's backend (members API of GolmobService), the tables API (QueenmobService,
 * shields) and the CEP lookup, which are not reachable here. It serves every endpoint both
 * interfaces declare, on HTTP 127.0.0.1:80 and HTTPS 127.0.0.1:443 for every host name, from the
 * seed file and in-memory state only.
 *
 * Usage: java stubserver.BackendServer <seed.json> <keystore.p12> <storepass>
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String BANKSLIP_BASE = "https://api.example/boleto/";
    static final List<String> UFS = Arrays.asList("AC", "AL", "AP", "AM", "BA", "CE", "DF", "ES", "GO", "MA", "MT",
            "MS", "MG", "PA", "PB", "PR", "PE", "PI", "RJ", "RN", "RS", "RO", "RR", "SC", "SP", "SE", "TO");

    /** A failed request: answered with status and {"messages":[{"responseMessage": ...}]}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class Member {
        long id, userId, plan, paymentPlan;
        String name, cpf, email, password, birthDate, gender, phoneNumber, origin, idCard;
        boolean importedActive;
        Map<String, String> address;
        final List<Billing> billings = new ArrayList<>();
        final List<Card> cards = new ArrayList<>();
    }

    static final class Billing {
        long id;
        String referenceDate, dueDate, status, method, message, recurrenceType, planName;
        double amount;
    }

    static final class Card {
        long id;
        String brand, holder, expiration, cpfCnpj, number;
        boolean favorite;
    }

    static final class Match {
        String id, home, away, stadium, phase, round;
        long champ, horario;
        Integer score1, score2;
    }

    final JsonObject team, teams, ceps;
    final JsonArray plans, news, championships, pushes;
    final long teamId, clientId;
    final String clubTeam;
    final List<Member> members = new ArrayList<>();
    final List<Match> matches = new ArrayList<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    long nextMemberId = 1, nextBillingId = 80001, nextCardId = 1;

    BackendServer(JsonObject seed) {
        team = seed.getAsJsonObject("team");
        teams = seed.getAsJsonObject("teams");
        ceps = seed.getAsJsonObject("ceps");
        plans = seed.getAsJsonArray("plans");
        news = seed.getAsJsonArray("news");
        championships = seed.getAsJsonArray("championships");
        pushes = seed.getAsJsonArray("pushes");
        teamId = team.get("id").getAsLong();
        clientId = team.get("queenmobClient").getAsLong();
        clubTeam = team.get("clubTeam").getAsString();
        LocalDate today = LocalDate.now();
        for (JsonElement e : seed.getAsJsonArray("members")) {
            JsonObject o = e.getAsJsonObject();
            Member m = new Member();
            m.id = o.get("id").getAsLong();
            m.userId = o.get("userId").getAsLong();
            m.name = str(o, "name");
            m.cpf = str(o, "cpf");
            m.email = str(o, "email");
            m.password = str(o, "password");
            m.birthDate = str(o, "birthDate");
            m.gender = str(o, "gender");
            m.phoneNumber = str(o, "phoneNumber");
            m.plan = o.get("plan").getAsLong();
            m.paymentPlan = o.get("paymentPlan").getAsLong();
            m.importedActive = o.get("importedActive").getAsBoolean();
            m.origin = str(o, "origin");
            m.idCard = idCardNumber(m.id);
            if (o.has("address") && o.get("address").isJsonObject()) {
                m.address = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> a : o.getAsJsonObject("address").entrySet())
                    m.address.put(a.getKey(), a.getValue().getAsString());
            }
            for (JsonElement c : o.getAsJsonArray("cards")) {
                JsonObject co = c.getAsJsonObject();
                addCard(m, str(co, "brand"), str(co, "number"), str(co, "holder"), str(co, "expiration"),
                        str(co, "cpfCnpj"), co.get("favorite").getAsBoolean());
            }
            for (JsonElement b : o.getAsJsonArray("billings")) {
                JsonObject bo = b.getAsJsonObject();
                LocalDate due = today.plusDays(bo.get("dueDays").getAsLong());
                Billing bill = newBilling(m, str(bo, "method"), bo.get("amount").getAsDouble(), due, str(bo, "message"));
                bill.status = str(bo, "status");
            }
            members.add(m);
            nextMemberId = Math.max(nextMemberId, m.id + 1);
        }
        for (JsonElement c : championships) {
            JsonObject co = c.getAsJsonObject();
            for (JsonElement f : co.getAsJsonArray("fases")) {
                JsonObject fo = f.getAsJsonObject();
                for (JsonElement j : fo.getAsJsonArray("jogos")) {
                    JsonObject jo = j.getAsJsonObject();
                    for (JsonElement p : jo.getAsJsonArray("partidas")) {
                        JsonObject po = p.getAsJsonObject();
                        Match mt = new Match();
                        mt.id = str(po, "id");
                        mt.champ = co.get("id").getAsLong();
                        mt.phase = str(fo, "nome");
                        mt.round = str(jo, "rodada");
                        mt.home = str(po, "home");
                        mt.away = str(po, "away");
                        mt.stadium = teams.getAsJsonObject(mt.home).get("stadium").getAsString();
                        if (po.has("days") && !po.get("days").isJsonNull()) {
                            LocalTime t = LocalTime.parse(str(po, "time"));
                            mt.horario = today.plusDays(po.get("days").getAsLong()).atTime(t)
                                    .atZone(ZoneId.systemDefault()).toEpochSecond();
                        } else {
                            mt.horario = -1;
                        }
                        if (po.has("score")) {
                            JsonArray s = po.getAsJsonArray("score");
                            mt.score1 = s.get(0).getAsInt();
                            mt.score2 = s.get(1).getAsInt();
                        }
                        matches.add(mt);
                    }
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        JsonObject seed = GSON.fromJson(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8),
                JsonObject.class);
        BackendServer server = new BackendServer(seed);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            ks.load(in, args[2].toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, args[2].toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", server::handle);
            s.setExecutor(Executors.newFixedThreadPool(8));
            s.start();
        }
        System.out.println("stub server ready");
        System.out.flush();
    }

    // ---------------------------------------------------------------- dispatch

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            Object answer;
            synchronized (this) {
                answer = route(ex, method, path, query, new String(body, StandardCharsets.UTF_8));
            }
            if (answer instanceof byte[]) {
                String type = path.endsWith(".png") || path.contains("/getShields/") ? "image/png" : "text/html; charset=utf-8";
                send(ex, 200, type, (byte[]) answer);
            } else if (answer != null) {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (ApiError e) {
            sendError(ex, e.status, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendError(ex, 500, "Erro interno: " + e);
        } finally {
            ex.close();
        }
    }

    Object route(HttpExchange ex, String method, String path, Map<String, String> q, String body) throws IOException {
        Matcher m;
        // Members API (GolmobService)
        if (path.equals("/services/public/app/login")) {
            return post(method, () -> login(json(body)));
        }
        if (path.equals("/services/public/app/member")) {
            return post(method, () -> registerMember(json(body)));
        }
        if (path.equals("/services/public/app/forgotPassword")) {
            return post(method, () -> forgotPassword(json(body)));
        }
        if (path.equals("/services/common/changePassword")) {
            return post(method, () -> changePassword(auth(ex), json(body)));
        }
        if (path.equals("/services/app/member")) {
            if (method.equals("GET")) return ok(userData(auth(ex)));
            if (method.equals("PUT")) return editMember(auth(ex), json(body));
            throw notAllowed();
        }
        if (path.equals("/services/app/member/billing")) {
            return get(method, () -> ok(billingInfo(auth(ex))));
        }
        if (path.equals("/services/app/member/plan")) {
            return get(method, () -> ok(planData(auth(ex))));
        }
        if (path.equals("/services/public/app/checkout")) {
            return get(method, () -> ok(checkout(q, false)));
        }
        if (path.equals("/services/public/downloadBankslip")) {
            if (!method.equals("PUT")) throw notAllowed();
            return ok(checkout(q, true));
        }
        if ((m = match("/services/public/app/([^/]+)/news", path)) != null) {
            String t = m.group(1);
            return get(method, () -> ok(news(t)));
        }
        if (path.equals("/services/app/wallet")) {
            if (method.equals("GET")) return ok(wallet(auth(ex)));
            if (method.equals("POST")) return ok(addCard(auth(ex), json(body)));
            throw notAllowed();
        }
        if ((m = match("/services/app/wallet/([^/]+)", path)) != null) {
            Member mb = auth(ex);
            Card c = card(mb, m.group(1));
            if (method.equals("DELETE")) return ok(deleteCard(mb, c));
            if (method.equals("PUT")) return ok(editCard(mb, c, json(body)));
            throw notAllowed();
        }
        if (path.equals("/services/public/app/checkNewMember")) {
            return get(method, () -> ok(checkNewMember(q)));
        }
        if ((m = match("/services/public/app/v2/([^/]+)/plans/?", path)) != null) {
            String t = m.group(1);
            return get(method, () -> ok(plans(t)));
        }
        if ((m = match("/services/public/app/teams/([^/]+)/info", path)) != null) {
            String t = m.group(1);
            return get(method, () -> ok(teamInfo(t)));
        }
        if ((m = match(".*/rest/cadastro/cep/([^/]*)", path)) != null) {
            String cep = decode(m.group(1));
            return get(method, () -> cep(cep));
        }
        // Files this server hands out: bank slips, news photos, terms
        if ((m = match("/boleto/(\\d+)", path)) != null) {
            return bankslipPage(Long.parseLong(m.group(1)), q.get("memberId"));
        }
        if ((m = match("/files/news/[^/]+\\.png", path)) != null) {
            return image(path, 320, 180, false);
        }
        if (path.equals("/files/termos-de-uso.html")) {
            return html("Termos de uso - " + team.get("nickName").getAsString(),
                    "<p>Ao se associar, o sócio aceita o estatuto e o regulamento do programa de sócios do clube.</p>");
        }
        if (path.startsWith("/services/")) throw new ApiError(404, "Recurso não encontrado: " + path);
        // Tables API (QueenmobService): any base path, the last segment names the call
        if ((m = match(".*/getShields/([^/]+)", path)) != null) {
            return image(decode(m.group(1)), 64, 64, true);
        }
        String call = path.replaceAll("/+$", "");
        call = call.substring(call.lastIndexOf('/') + 1);
        switch (call) {
            case "getCustomChampionships": return get(method, () -> championshipList(q.get("cliente")));
            case "getCustomRatings": return get(method, () -> tournament(championship(q.get("camp"))));
            case "getRatings": return get(method, () -> table(championship(q.get("camp"))));
            case "getmatches": return get(method, () -> calendar(q.get("cliente")));
            case "getnext": return get(method, () -> nextOrLast(q, true));
            case "getlast": return get(method, () -> nextOrLast(q, false));
            case "getpushs": return get(method, () -> pushList(q.get("cliente")));
            default: throw new ApiError(404, "Recurso não encontrado: " + path);
        }
    }

    interface Call {
        Object run() throws IOException;
    }

    static Object get(String method, Call c) throws IOException {
        if (!method.equals("GET")) throw notAllowed();
        return c.run();
    }

    static Object post(String method, Call c) throws IOException {
        if (!method.equals("POST")) throw notAllowed();
        return c.run();
    }

    static ApiError notAllowed() {
        return new ApiError(405, "Método não permitido");
    }

    // ---------------------------------------------------------------- members

    Object login(JsonObject p) {
        String login = str(p, "login"), password = str(p, "password");
        if (login == null || password == null) throw new ApiError(400, "Informe login e senha.");
        Member m = login.contains("@") ? byEmail(login) : byCpf(digits(login));
        if (m == null) throw new ApiError(401, "CPF ou senha inválidos.");
        if (m.password == null) {
            // First access of an imported member: the password typed now becomes the password.
            if (password.length() < 6) throw new ApiError(400, "A senha deve conter ao menos 6 caracteres.");
            m.password = password;
        } else if (!password.equals(m.password) && !password.equalsIgnoreCase(md5(m.password))) {
            throw new ApiError(401, "CPF ou senha inválidos.");
        }
        return withToken(loginRes(m), newToken(m));
    }

    Object registerMember(JsonObject p) {
        if (p.has("team") && p.get("team").getAsLong() != teamId) throw new ApiError(404, "Clube não encontrado.");
        String name = str(p, "name"), email = str(p, "email"), cpf = digits(str(p, "cpfCnpj"));
        String password = str(p, "password"), birthDate = str(p, "birthDate");
        if (name == null || name.trim().isEmpty()) throw new ApiError(400, "Informe o nome.");
        if (!validEmail(email)) throw new ApiError(400, "E-mail inválido.");
        if (!validCpf(cpf)) throw new ApiError(400, "CPF inválido.");
        if (byCpf(cpf) != null) throw new ApiError(409, "CPF já cadastrado. Faça login para continuar.");
        if (byEmail(email) != null) throw new ApiError(409, "E-mail já cadastrado.");
        if (password == null || password.length() < 6) throw new ApiError(400, "A senha deve conter ao menos 6 caracteres.");
        checkDate(birthDate, "Data de nascimento inválida.");
        JsonObject plan = plan(p.has("plan") ? p.get("plan").getAsLong() : -1);
        JsonObject pp = paymentPlan(plan, p.has("paymentPlan") ? p.get("paymentPlan").getAsLong() : -1);
        Member m = new Member();
        m.id = nextMemberId++;
        m.userId = 5000 + m.id;
        m.name = name.trim();
        m.email = email.trim();
        m.cpf = cpf;
        m.password = password;
        m.birthDate = birthDate;
        m.gender = "";
        m.phoneNumber = str(p, "phoneNumber");
        m.plan = plan.get("id").getAsLong();
        m.paymentPlan = pp.get("id").getAsLong();
        m.origin = "APP";
        m.idCard = idCardNumber(m.id);
        members.add(m);
        // First billing: card billings wait for the card (charged when it is added), bank slips
        // are due in three days.
        String type = pp.get("paymentType").getAsString();
        boolean slip = type.equals("BANKSLIP");
        newBilling(m, type, pp.get("firstPaymentAmount").getAsDouble(), LocalDate.now().plusDays(slip ? 3 : 0),
                slip ? "Aguardando pagamento do boleto" : "Aguardando cadastro do cartão");
        return withToken(loginRes(m), newToken(m));
    }

    Object forgotPassword(JsonObject p) {
        String login = str(p, "login");
        Member m = login == null ? null : login.contains("@") ? byEmail(login) : byCpf(digits(login));
        if (m == null) {
            Map<String, Object> r = apiReturn(null);
            r.put("success", false);
            r.put("messages", messages("E-mail não encontrado em nossa base de dados.", 404));
            return r;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("email", m.email);
        return ok(data);
    }

    Object changePassword(Member m, JsonObject p) {
        String current = str(p, "password"), next = str(p, "newPassword");
        if (m.password == null || current == null
                || (!current.equals(m.password) && !current.equalsIgnoreCase(md5(m.password))))
            throw new ApiError(400, "Senha atual incorreta.");
        if (next == null || next.length() < 6) throw new ApiError(400, "A nova senha deve conter ao menos 6 caracteres.");
        m.password = next;
        return ok(null);
    }

    Object userData(Member m) {
        Map<String, Object> r = new LinkedHashMap<>();
        Map<String, Object> address = null;
        if (m.address != null) {
            address = new LinkedHashMap<>(m.address);
            String zip = m.address.get("zipCode");
            address.put("zipCode", zip.length() == 8 ? zip.substring(0, 5) + "-" + zip.substring(5) : zip);
        }
        r.put("address", address);
        r.put("name", m.name);
        r.put("birthDate", m.birthDate);
        r.put("gender", m.gender);
        r.put("phoneNumber", m.phoneNumber);
        return r;
    }

    Object editMember(Member m, JsonObject p) {
        String email = str(p, "email"), birthDate = str(p, "birthDate"), name = str(p, "name");
        if (!validEmail(email)) throw new ApiError(400, "E-mail inválido.");
        Member other = byEmail(email);
        if (other != null && other != m) throw new ApiError(409, "E-mail já cadastrado por outro sócio.");
        checkDate(birthDate, "Data de nascimento inválida.");
        Map<String, String> address = null;
        if (p.has("address") && p.get("address").isJsonObject()) {
            JsonObject a = p.getAsJsonObject("address");
            address = new LinkedHashMap<>();
            for (String k : new String[]{"zipCode", "street", "number", "complement", "district", "city", "state"})
                address.put(k, str(a, k) == null ? "" : str(a, k).trim());
            address.put("zipCode", digits(address.get("zipCode")));
            if (address.get("zipCode").length() != 8) throw new ApiError(400, "CEP inválido.");
            if (address.get("street").isEmpty() || address.get("number").isEmpty()) throw new ApiError(400, "Endereço incompleto.");
            if (!UFS.contains(address.get("state"))) throw new ApiError(400, "UF inválida.");
        }
        if (name != null && !name.trim().isEmpty()) m.name = name.trim();
        m.email = email.trim();
        m.birthDate = birthDate;
        if (str(p, "gender") != null) m.gender = str(p, "gender");
        if (str(p, "phoneNumber") != null) m.phoneNumber = str(p, "phoneNumber");
        if (address != null) m.address = address;
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("name", m.name);
        r.put("email", m.email);
        r.put("cpfCnpj", m.cpf);
        return ok(r);
    }

    Object billingInfo(Member m) {
        List<Billing> open = new ArrayList<>(), closed = new ArrayList<>();
        for (Billing b : m.billings) (isOpen(b) ? open : closed).add(b);
        open.sort(Comparator.comparing((Billing b) -> b.dueDate).thenComparing(b -> b.id));
        closed.sort(Comparator.comparing((Billing b) -> b.dueDate).thenComparing(b -> b.id).reversed());
        List<Object> list = new ArrayList<>();
        for (Billing b : open) list.add(billing(b));
        for (Billing b : closed) list.add(billing(b));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("billingNotification", !open.isEmpty());
        r.put("billings", list);
        Billing first = m.billings.isEmpty() ? null : m.billings.get(0);
        r.put("dueDay", first == null ? 10 : LocalDate.parse(first.dueDate).getDayOfMonth());
        return r;
    }

    Map<String, Object> billing(Billing b) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", b.id);
        r.put("referenceDate", b.referenceDate);
        r.put("paymentStatus", b.status);
        r.put("manualPayment", b.status.equals("M"));
        r.put("bonusPayment", b.status.equals("B"));
        r.put("amount", b.amount);
        r.put("paymentMethod", b.method);
        r.put("message", b.message);
        r.put("recurrenceType", b.recurrenceType);
        r.put("planName", b.planName);
        r.put("dueDate", b.dueDate);
        r.put("canRefund", false);
        r.put("canManuallyPay", false);
        r.put("canBonify", false);
        r.put("canSendReceipt", isPaid(b));
        r.put("canPrintReceipt", isPaid(b));
        r.put("canViewReceipt", isPaid(b));
        r.put("canRetry", b.status.equals("E") || b.status.equals("N"));
        return r;
    }

    Object planData(Member m) {
        JsonObject plan = plan(m.plan);
        JsonObject pp = paymentPlan(plan, m.paymentPlan);
        String status = paymentStatus(m);
        Map<String, Object> paymentPlan = new LinkedHashMap<>();
        for (String k : new String[]{"name", "paymentType", "recurrenceType", "availableApp", "availableWeb"})
            paymentPlan.put(k, pp.get(k));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("paymentStatus", status);
        r.put("paymentPlan", paymentPlan);
        r.put("plan", mapOf("name", plan.get("name").getAsString()));
        r.put("idCard", mapOf("number", m.idCard));
        r.put("warning", !status.equals("EM_DIA"));
        return r;
    }

    /** EM_DIA once something is paid and nothing is overdue; ATRASADO with an unpaid bill past due. */
    String paymentStatus(Member m) {
        String today = LocalDate.now().toString();
        boolean paid = false;
        for (Billing b : m.billings) {
            if ((isOpen(b) || b.status.equals("E") || b.status.equals("N")) && b.dueDate.compareTo(today) < 0) return "ATRASADO";
            paid |= isPaid(b);
        }
        return paid ? "EM_DIA" : "PENDENTE";
    }

    Object checkout(Map<String, String> q, boolean download) {
        Member m = byId(q.get("memberId"));
        if (m == null) throw new ApiError(404, "Sócio não encontrado.");
        Billing b = null;
        for (Billing x : m.billings) if (String.valueOf(x.id).equals(q.get("billingId"))) b = x;
        if (b == null) throw new ApiError(404, "Cobrança não encontrada.");
        boolean slip = b.method.equals("BANKSLIP");
        if (download && !slip) throw new ApiError(400, "Esta cobrança não é paga por boleto.");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", b.id);
        r.put("referenceDate", b.referenceDate);
        r.put("paymentStatus", b.status);
        r.put("amount", b.amount);
        r.put("message", b.message);
        r.put("recurrenceType", b.recurrenceType);
        r.put("planName", b.planName);
        r.put("dueDate", b.dueDate);
        r.put("gatewayStatusCode", isPaid(b) ? "PAID" : b.status.equals("C") ? "CANCELED" : "PENDING");
        r.put("gatewayAuthUrl", slip ? BANKSLIP_BASE + b.id + "?memberId=" + m.id : null);
        r.put("canUpdate", false);
        r.put("canDelete", false);
        r.put("canRead", true);
        return r;
    }

    Object bankslipPage(long billingId, String memberId) {
        Member m = byId(memberId);
        Billing b = null;
        if (m != null) for (Billing x : m.billings) if (x.id == billingId && x.method.equals("BANKSLIP")) b = x;
        if (b == null) throw new ApiError(404, "Boleto não encontrado.");
        String line = String.format("34191.%05d %05d.%06d 0%09d 1 %014d", m.id % 100000, b.id % 100000, m.id,
                b.id, Math.round(b.amount * 100));
        return html("Boleto " + b.id,
                "<p>Beneficiário: " + team.get("nickName").getAsString() + "</p>"
                        + "<p>Pagador: " + m.name + " (CPF " + m.cpf + ")</p>"
                        + "<p>Referente a: " + b.planName + "</p>"
                        + "<p>Vencimento: " + b.dueDate + "</p>"
                        + "<p>Valor: R$ " + String.format("%.2f", b.amount) + "</p>"
                        + "<p>Situação: " + b.status + "</p>"
                        + "<p><code>" + line + "</code></p>");
    }

    Object news(String team) {
        checkTeam(team);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : news) list.add(e.getAsJsonObject());
        list.sort(Comparator.comparing((JsonObject o) -> o.get("feedDate").getAsString()).reversed());
        return list;
    }

    Object wallet(Member m) {
        List<Object> list = new ArrayList<>();
        for (Card c : m.cards) list.add(card(c));
        return list;
    }

    Object addCard(Member m, JsonObject p) {
        String number = digits(str(p, "number"));
        if (number.length() < 13 || number.length() > 19 || !luhn(number)) throw new ApiError(400, "Número do cartão inválido.");
        String cvv = digits(str(p, "cvv"));
        if (cvv.length() < 3 || cvv.length() > 4) throw new ApiError(400, "Código de segurança inválido.");
        String holder = str(p, "holder");
        if (holder == null || holder.trim().isEmpty()) throw new ApiError(400, "Informe o nome impresso no cartão.");
        String exp = str(p, "expiration");
        if (exp == null || !exp.matches("(0[1-9]|1[0-2])/(\\d{2}|\\d{4})")) throw new ApiError(400, "Validade inválida (MM/AA).");
        int month = Integer.parseInt(exp.substring(0, 2)), year = Integer.parseInt(exp.substring(3));
        if (year < 100) year += 2000;
        if (LocalDate.of(year, month, 1).plusMonths(1).isBefore(LocalDate.now().plusDays(1)))
            throw new ApiError(400, "Cartão vencido.");
        String brand = str(p, "brand");
        boolean favorite = m.cards.isEmpty() || (p.has("favorite") && p.get("favorite").getAsBoolean());
        Card c = addCard(m, brand, number, holder.trim(), exp, digits(str(p, "cpfCnpj")), favorite);
        // Card bills that are due are charged at once on the new card.
        String today = LocalDate.now().toString();
        for (Billing b : m.billings) {
            if (isOpen(b) && b.method.equals("CREDIT") && b.dueDate.compareTo(today) <= 0) {
                b.status = "A";
                b.message = "Pagamento aprovado no cartão " + c.number;
            }
        }
        return card(c);
    }

    Object deleteCard(Member m, Card c) {
        if (c.favorite && m.cards.size() > 1)
            throw new ApiError(400, "Não é possível excluir o cartão principal. Escolha outro cartão como principal antes.");
        m.cards.remove(c);
        return card(c);
    }

    Object editCard(Member m, Card c, JsonObject p) {
        if (str(p, "holder") != null && !str(p, "holder").trim().isEmpty()) c.holder = str(p, "holder").trim();
        if (str(p, "cpfCnpj") != null) c.cpfCnpj = digits(str(p, "cpfCnpj"));
        if (p.has("favorite") && p.get("favorite").getAsBoolean()) {
            for (Card x : m.cards) x.favorite = false;
            c.favorite = true;
        }
        return card(c);
    }

    Card card(Member m, String id) {
        for (Card c : m.cards) if (String.valueOf(c.id).equals(id)) return c;
        throw new ApiError(404, "Cartão não encontrado.");
    }

    Map<String, Object> card(Card c) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", c.id);
        r.put("brand", c.brand);
        r.put("holder", c.holder);
        r.put("expiration", c.expiration);
        r.put("cpfCnpj", c.cpfCnpj);
        r.put("number", c.number);
        r.put("canUpdate", true);
        r.put("canDelete", !c.favorite);
        r.put("canRead", true);
        r.put("favorite", c.favorite);
        return r;
    }

    Object checkNewMember(Map<String, String> q) {
        checkTeam(q.get("appBundleId"));
        Member m = byCpf(digits(q.get("cpfCnpj")));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("email", m == null ? null : m.email);
        r.put("importedActive", m != null && m.importedActive);
        r.put("origin", m == null ? null : m.origin);
        return r;
    }

    Object plans(String team) {
        checkTeam(team);
        JsonArray r = new JsonArray();
        for (JsonElement e : plans) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            if (!p.get("availableApp").getAsBoolean()) continue;
            JsonArray pps = new JsonArray();
            for (JsonElement pp : p.getAsJsonArray("paymentPlans"))
                if (pp.getAsJsonObject().get("availableApp").getAsBoolean()) pps.add(pp);
            if (pps.size() == 0) continue;
            p.add("paymentPlans", pps);
            r.add(p);
        }
        return r;
    }

    Object teamInfo(String t) {
        checkTeam(t);
        JsonObject r = new JsonObject();
        for (String k : new String[]{"nickName", "phoneNumber", "stadiums", "customizations", "termsOfUse"}) r.add(k, team.get(k));
        return r;
    }

    Object cep(String raw) {
        String cep = digits(raw);
        Map<String, Object> r = new LinkedHashMap<>();
        if (cep.length() != 8) throw new ApiError(400, "CEP inválido: " + raw);
        JsonObject a = ceps.getAsJsonObject(cep);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("cep", cep);
        for (String k : new String[]{"tipoDeLogradouro", "logradouro", "bairro", "cidade", "estado"})
            data.put(k, a == null ? null : str(a, k));
        data.put("message", a == null ? "CEP não encontrado" : null);
        data.put("descricaoEstado", a == null ? null : str(a, "descricaoEstado"));
        data.put("codigoIbge", a == null ? null : str(a, "codigoIbge"));
        data.put("uf", a == null ? null : str(a, "estado"));
        data.put("localidade", a == null ? null : str(a, "cidade"));
        data.put("ibge", a == null ? null : str(a, "codigoIbge"));
        r.put("data", data);
        r.put("mensagens", a == null ? Arrays.asList("CEP não encontrado") : new ArrayList<>());
        r.put("sucesso", a != null);
        return r;
    }

    // ---------------------------------------------------------------- tables

    Object championshipList(String client) {
        long c = checkClient(client);
        List<Object> r = new ArrayList<>();
        for (JsonElement e : championships) {
            JsonObject o = e.getAsJsonObject();
            for (JsonElement cl : o.getAsJsonArray("clients"))
                if (cl.getAsLong() == c) r.add(mapOf("id", o.get("id").getAsString(), "nome", o.get("nome").getAsString()));
        }
        return r;
    }

    JsonObject championship(String id) {
        for (JsonElement e : championships)
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        throw new ApiError(404, "Campeonato não encontrado: " + id);
    }

    Object tournament(JsonObject c) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("titulo", c.get("nome").getAsString());
        r.put("id", c.get("id").getAsLong());
        List<Object> fases = new ArrayList<>();
        for (JsonElement f : c.getAsJsonArray("fases")) {
            JsonObject fo = f.getAsJsonObject();
            String phase = str(fo, "nome");
            List<Object> jogos = new ArrayList<>();
            for (JsonElement j : fo.getAsJsonArray("jogos")) {
                String round = str(j.getAsJsonObject(), "rodada");
                List<Object> partidas = new ArrayList<>();
                for (Match m : matches)
                    if (m.champ == c.get("id").getAsLong() && m.phase.equals(phase) && m.round.equals(round)) partidas.add(matchRes(m));
                jogos.add(mapOf("rodada", round, "partidas", partidas));
            }
            fases.add(mapOf("nome", phase, "tabela", groups(c, fo), "jogos", jogos));
        }
        r.put("fases", fases);
        return r;
    }

    Object table(JsonObject c) {
        List<Object> grupos = new ArrayList<>();
        for (JsonElement f : c.getAsJsonArray("fases")) grupos.addAll(groups(c, f.getAsJsonObject()));
        return mapOf("id", c.get("id").getAsString(), "titulo", c.get("nome").getAsString(), "grupos", grupos);
    }

    /** Standings of each group of a phase, computed from the phase's matches played so far. */
    List<Object> groups(JsonObject c, JsonObject phase) {
        List<Object> r = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement g : phase.getAsJsonArray("tabela")) {
            JsonObject go = g.getAsJsonObject();
            String group = str(go, "grupo");
            Map<String, int[]> rows = new LinkedHashMap<>(); // points, games, wins, draws, losses, for, against
            for (JsonElement t : go.getAsJsonArray("times")) rows.put(t.getAsString(), new int[7]);
            for (Match m : matches) {
                if (m.champ != c.get("id").getAsLong() || !m.phase.equals(str(phase, "nome")) || m.score1 == null
                        || m.horario < 0 || m.horario > now || !rows.containsKey(m.home) || !rows.containsKey(m.away)) continue;
                tally(rows.get(m.home), m.score1, m.score2);
                tally(rows.get(m.away), m.score2, m.score1);
            }
            List<Map.Entry<String, int[]>> sorted = new ArrayList<>(rows.entrySet());
            sorted.sort((a, b) -> {
                int[] x = a.getValue(), y = b.getValue();
                if (x[0] != y[0]) return y[0] - x[0];
                if (x[2] != y[2]) return y[2] - x[2];
                if (x[5] - x[6] != y[5] - y[6]) return (y[5] - y[6]) - (x[5] - x[6]);
                if (x[5] != y[5]) return y[5] - x[5];
                return teamName(a.getKey()).compareTo(teamName(b.getKey()));
            });
            List<Object> times = new ArrayList<>();
            int pos = 1;
            for (Map.Entry<String, int[]> e : sorted) {
                int[] v = e.getValue();
                Map<String, Object> t = new LinkedHashMap<>();
                t.put("id", teams.getAsJsonObject(e.getKey()).get("id").getAsString());
                t.put("posicao", String.valueOf(pos++));
                t.put("equipe", teamName(e.getKey()));
                t.put("pontos_ganhos", String.valueOf(v[0]));
                t.put("jogos", String.valueOf(v[1]));
                t.put("vitorias", String.valueOf(v[2]));
                t.put("empates", String.valueOf(v[3]));
                t.put("derrotas", String.valueOf(v[4]));
                t.put("gols_pro", String.valueOf(v[5]));
                t.put("gols_contra", String.valueOf(v[6]));
                t.put("saldo_de_gols", String.valueOf(v[5] - v[6]));
                t.put("group", group);
                times.add(t);
            }
            r.add(mapOf("grupo", group, "times", times, "num_classificados", str(go, "num_classificados"),
                    "num_rebaixados", str(go, "num_rebaixados")));
        }
        return r;
    }

    static void tally(int[] row, int scored, int conceded) {
        row[1]++;
        row[5] += scored;
        row[6] += conceded;
        if (scored > conceded) { row[0] += 3; row[2]++; }
        else if (scored == conceded) { row[0] += 1; row[3]++; }
        else row[4]++;
    }

    List<Match> clubMatches(String client) {
        checkClient(client);
        List<Match> r = new ArrayList<>();
        for (Match m : matches) if (m.horario >= 0 && (m.home.equals(clubTeam) || m.away.equals(clubTeam))) r.add(m);
        r.sort(Comparator.comparingLong((Match m) -> m.horario));
        return r;
    }

    Object calendar(String client) {
        List<Object> r = new ArrayList<>();
        for (Match m : clubMatches(client)) r.add(matchRes(m));
        return r;
    }

    Object nextOrLast(Map<String, String> q, boolean next) {
        List<Match> list = clubMatches(q.get("cliente"));
        int limit;
        try {
            limit = q.get("partidas") == null ? 1 : Integer.parseInt(q.get("partidas").trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Parâmetro partidas inválido.");
        }
        long now = System.currentTimeMillis() / 1000;
        List<Object> r = new ArrayList<>();
        if (next) {
            for (Match m : list) if (m.horario > now && r.size() < limit) r.add(matchRes(m));
        } else {
            for (int i = list.size() - 1; i >= 0; i--)
                if (list.get(i).horario <= now && r.size() < limit) r.add(matchRes(list.get(i)));
        }
        return r;
    }

    Map<String, Object> matchRes(Match m) {
        boolean played = m.score1 != null && m.horario >= 0 && m.horario <= System.currentTimeMillis() / 1000;
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", m.id);
        r.put("campeonato", championship(String.valueOf(m.champ)).get("nome").getAsString());
        r.put("time1", teamName(m.home));
        r.put("time2", teamName(m.away));
        r.put("escudo1", teams.getAsJsonObject(m.home).get("shield").getAsString());
        r.put("escudo2", teams.getAsJsonObject(m.away).get("shield").getAsString());
        r.put("estadio", m.stadium);
        r.put("placar1", played ? String.valueOf(m.score1) : "");
        r.put("placar2", played ? String.valueOf(m.score2) : "");
        r.put("horario", m.horario);
        return r;
    }

    Object pushList(String client) {
        long c = checkClient(client);
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : pushes) if (e.getAsJsonObject().get("client").getAsLong() == c) r.add(e.getAsJsonObject());
        r.sort(Comparator.comparingLong((JsonObject o) -> o.get("horario").getAsLong()).reversed());
        List<Object> out = new ArrayList<>();
        for (JsonObject o : r)
            out.add(mapOf("id", str(o, "id"), "titulo", str(o, "titulo"), "mensagem", str(o, "mensagem"), "horario", str(o, "horario")));
        return out;
    }

    String teamName(String key) {
        return teams.getAsJsonObject(key).get("name").getAsString();
    }

    // ---------------------------------------------------------------- images and pages

    /** Small generated PNGs: a shield in the team's color, or a news photo. */
    byte[] image(String name, int w, int h, boolean shield) {
        return images.computeIfAbsent(name, n -> {
            Color color = new Color(0x1B5E20 ^ (n.hashCode() & 0x7F7F7F));
            for (Map.Entry<String, JsonElement> t : teams.entrySet())
                if (t.getValue().getAsJsonObject().get("shield").getAsString().equals(n))
                    color = Color.decode(t.getValue().getAsJsonObject().get("color").getAsString());
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            if (shield) {
                g.setColor(color);
                g.fillPolygon(new int[]{4, w - 4, w - 4, w / 2, 4}, new int[]{4, 4, h / 2, h - 4, h / 2}, 5);
                g.setColor(Color.WHITE);
                g.fillRect(w / 2 - 4, 12, 8, h / 2);
            } else {
                g.setPaint(new java.awt.GradientPaint(0, 0, color, w, h, Color.WHITE));
                g.fillRect(0, 0, w, h);
                g.setColor(new Color(255, 255, 255, 160));
                g.fillOval(w / 2 - 30, h / 2 - 30, 60, 60);
            }
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }

    static byte[] html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- helpers

    Member auth(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        String token = h != null && h.startsWith("Bearer ") ? h.substring(7).trim() : null;
        Long id = token == null ? null : tokens.get(token);
        if (id == null) throw new ApiError(401, "Sessão expirada. Faça login novamente.");
        return byId(String.valueOf(id));
    }

    String newToken(Member m) {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        tokens.put(sb.toString(), m.id);
        return sb.toString();
    }

    Map<String, Object> loginRes(Member m) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", m.userId);
        r.put("name", m.name);
        r.put("email", m.email);
        r.put("teamId", teamId);
        r.put("memberId", m.id);
        r.put("cpfCnpj", m.cpf);
        r.put("authorities", Arrays.asList(mapOf("authority", "ROLE_MEMBER")));
        r.put("importedActive", m.importedActive);
        return r;
    }

    Card addCard(Member m, String brand, String number, String holder, String exp, String cpf, boolean favorite) {
        if (favorite) for (Card x : m.cards) x.favorite = false;
        Card c = new Card();
        c.id = nextCardId++;
        c.brand = brand;
        c.number = "**** **** **** " + number.substring(number.length() - 4);
        c.holder = holder;
        c.expiration = exp;
        c.cpfCnpj = cpf;
        c.favorite = favorite;
        m.cards.add(c);
        return c;
    }

    Billing newBilling(Member m, String method, double amount, LocalDate due, String message) {
        JsonObject plan = plan(m.plan);
        Billing b = new Billing();
        b.id = nextBillingId++;
        b.referenceDate = due.withDayOfMonth(1).toString();
        b.dueDate = due.toString();
        b.status = "P";
        b.method = method;
        b.amount = amount;
        b.message = message;
        b.planName = plan.get("name").getAsString();
        b.recurrenceType = paymentPlan(plan, m.paymentPlan).get("recurrenceType").getAsString();
        m.billings.add(b);
        return b;
    }

    static boolean isOpen(Billing b) {
        return b.status.equals("P") || b.status.equals("W");
    }

    static boolean isPaid(Billing b) {
        return b.status.equals("A") || b.status.equals("M") || b.status.equals("B");
    }

    JsonObject plan(long id) {
        for (JsonElement e : plans) if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        throw new ApiError(400, "Plano não encontrado.");
    }

    static JsonObject paymentPlan(JsonObject plan, long id) {
        for (JsonElement e : plan.getAsJsonArray("paymentPlans"))
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        throw new ApiError(400, "Forma de pagamento não encontrada para o plano.");
    }

    void checkTeam(String t) {
        if (!String.valueOf(teamId).equals(t)) throw new ApiError(404, "Clube não encontrado: " + t);
    }

    long checkClient(String c) {
        if (!String.valueOf(clientId).equals(c)) throw new ApiError(404, "Cliente não encontrado: " + c);
        return clientId;
    }

    Member byCpf(String cpf) {
        for (Member m : members) if (m.cpf.equals(cpf)) return m;
        return null;
    }

    Member byEmail(String email) {
        if (email == null) return null;
        for (Member m : members) if (m.email.equalsIgnoreCase(email.trim())) return m;
        return null;
    }

    Member byId(String id) {
        for (Member m : members) if (String.valueOf(m.id).equals(id)) return m;
        return null;
    }

    static String idCardNumber(long memberId) {
        return String.format("0042%06d", memberId);
    }

    static void checkDate(String d, String message) {
        try {
            if (d == null || LocalDate.parse(d).isAfter(LocalDate.now())) throw new ApiError(400, message);
        } catch (DateTimeParseException e) {
            throw new ApiError(400, message);
        }
    }

    static boolean validEmail(String e) {
        return e != null && e.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    static boolean validCpf(String d) {
        if (d.length() != 11 || d.chars().distinct().count() == 1) return false;
        for (int j = 9; j < 11; j++) {
            int s = 0;
            for (int i = 0; i < j; i++) s += (d.charAt(i) - '0') * (j + 1 - i);
            int r = (s * 10) % 11;
            if (r == 10) r = 0;
            if (r != d.charAt(j) - '0') return false;
        }
        return true;
    }

    static boolean luhn(String n) {
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonObject json(String body) {
        try {
            JsonObject o = GSON.fromJson(body, JsonObject.class);
            if (o == null) throw new ApiError(400, "Corpo da requisição ausente.");
            return o;
        } catch (com.google.gson.JsonParseException e) {
            throw new ApiError(400, "JSON inválido.");
        }
    }

    static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    static Map<String, Object> mapOf(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static Map<String, Object> apiReturn(Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("token", null);
        r.put("messages", new ArrayList<>());
        r.put("success", true);
        r.put("data", data);
        r.put("requestID", UUID.randomUUID().toString());
        return r;
    }

    static Map<String, Object> ok(Object data) {
        return apiReturn(data);
    }

    static Map<String, Object> withToken(Object data, String token) {
        Map<String, Object> r = apiReturn(data);
        r.put("token", token);
        return r;
    }

    static List<Object> messages(String text, int code) {
        return Arrays.asList(mapOf("responseMessage", text, "responseCode", code));
    }

    static void sendError(HttpExchange ex, int status, String message) throws IOException {
        Map<String, Object> r = apiReturn(null);
        r.put("success", false);
        r.put("messages", messages(message, status));
        r.put("message", message);
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> r = new HashMap<>();
        if (raw == null) return r;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            r.put(decode(i < 0 ? part : part.substring(0, i)), i < 0 ? "" : decode(part.substring(i + 1)));
        }
        return r;
    }
}
