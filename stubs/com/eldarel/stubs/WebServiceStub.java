// Stands in for the app's web service (webservice/execute.php), which can't be had here.
// A small HTTP server on 127.0.0.1 that answers every task the app's WebTask sends, computing
// each reply from the request, the seed catalogue (seed.json beside this file) and what it keeps
// in memory: patients, relatives, verification codes and appointments. The SMS with a code and
// the password mail go nowhere: they are printed to System.out in place of those gateways.
package com.eldarel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class WebServiceStub {
    private static final String SEED_FILE = "stubs/com/eldarel/stubs/seed.json";
    private static final String DEFAULT_VERSION = "1.0";
    private static final int PAGE_SIZE = 3, LOOKAHEAD_DAYS = 60;
    /** The form of every date the app shows or reads back, e.g. "Mon Jan 05, 2015". */
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("EEE MMM dd, yyyy", Locale.US);
    /** Dates the app sends: yyyy-MM-dd (one-digit month or day accepted too). */
    private static final DateTimeFormatter SENT = DateTimeFormatter.ofPattern("uuuu-M-d", Locale.US);
    private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("HH:mm", Locale.US);

    private static WebServiceStub instance;

    private record Slot(String id, String doctor, int weekday, LocalTime time) {}

    /** A patient (parent null) or a relative of one (parent = the patient's id). */
    private static final class Person {
        final String id, parent;
        String email = "", password = "", areaCode = "", mobile = "", first = "", middle = "", last = "",
                dob = "", gender = "", nationality = "", relation = "", country = "", city = "", code = "";
        boolean active;
        Person(String id, String parent) { this.id = id; this.parent = parent; }
    }

    private static final class Appointment {
        final String id, person, doctor, insurance, reason;
        String slot;
        LocalDate date;
        boolean cancelled;
        Appointment(String id, String person, String doctor, String slot, LocalDate date,
                String insurance, String reason) {
            this.id = id; this.person = person; this.doctor = doctor; this.slot = slot; this.date = date;
            this.insurance = insurance; this.reason = reason;
        }
    }

    // the seed catalogue, read once
    private final List<JSONObject> countries, cities, specialities, reasons, insurances, languages, doctors;
    private final Map<String, Slot> slots = new LinkedHashMap<>();
    private final Map<String, String> planInsurance = new HashMap<>();
    // what the service keeps while it runs
    private final Map<String, Person> people = new LinkedHashMap<>();
    private final Map<String, Appointment> appointments = new LinkedHashMap<>();
    private final Map<String, String> mailedPasswords = new HashMap<>();
    private final Random random = new Random();
    private int lastPersonId, lastAppointmentId;
    private volatile String currentVersion = DEFAULT_VERSION;
    private final HttpServer server;

    /**
     * Starts the one server of this JVM (later calls return it) and points the app at it through
     * the system property eldarel.base_url, which WebTask reads once.
     */
    public static synchronized WebServiceStub start() {
        if (instance == null) {
            try {
                instance = new WebServiceStub();
            } catch (IOException | JSONException | InterruptedException e) {
                throw new IllegalStateException("the web service stand-in could not start", e);
            }
            System.setProperty("eldarel.base_url",
                    "http://127.0.0.1:" + instance.server.getAddress().getPort() + "/webservice/execute.php?");
        }
        return instance;
    }

    private WebServiceStub() throws IOException, JSONException, InterruptedException {
        JSONObject seed = new JSONObject(readSeed());
        countries = list(seed.getJSONArray("countries"));
        cities = list(seed.getJSONArray("cities"));
        specialities = list(seed.getJSONArray("specialities"));
        reasons = list(seed.getJSONArray("reasons"));
        insurances = list(seed.getJSONArray("insurances"));
        languages = list(seed.getJSONArray("languages"));
        doctors = list(seed.getJSONArray("doctors"));
        for (JSONObject insurance : insurances)
            for (JSONObject plan : list(insurance.getJSONArray("plans")))
                planInsurance.put(plan.getString("id"), insurance.getString("id"));
        for (JSONObject doctor : doctors)
            for (JSONObject s : list(doctor.getJSONArray("slots")))
                slots.put(s.getString("id"), new Slot(s.getString("id"), doctor.getString("id"),
                        s.getInt("weekday"), LocalTime.parse(s.getString("time"))));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/webservice/execute.php", this::handle);
        // The server's dispatcher thread inherits daemon status from the thread that starts it,
        // so starting it from a daemon thread lets the JVM end without a stop call.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    private static String readSeed() throws IOException {
        InputStream in = WebServiceStub.class.getResourceAsStream("seed.json");
        try (InputStream seed = in != null ? in : new FileInputStream(new File(SEED_FILE))) {
            return new String(seed.readAllBytes(), UTF_8);
        }
    }

    /** Back to the seed state: no patients, relatives, codes or appointments; default version. */
    public synchronized void reset() {
        people.clear();
        appointments.clear();
        mailedPasswords.clear();
        lastPersonId = 0;
        lastAppointmentId = 0;
        currentVersion = DEFAULT_VERSION;
    }

    /** checkVersion answers status true for versions at least this one. */
    public void setCurrentVersion(String version) { currentVersion = version; }

    /** The last verification code sent to that patient (what the SMS would carry), or null. */
    public synchronized String lastCode(String patientId) {
        Person p = people.get(patientId);
        return p == null || p.code.isEmpty() ? null : p.code;
    }

    /** The last password mailed by forgetPassword to that address, or null. */
    public synchronized String lastPassword(String email) {
        return mailedPasswords.get(email.toLowerCase(Locale.ROOT));
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        JSONObject reply;
        try {
            synchronized (this) {
                reply = answer(q.getOrDefault("task", ""), q);
            }
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            reply = new JSONObject(Map.of("status", false, "message", "Server error: " + e));
        }
        byte[] body = reply.toString().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Parameters URL-decoded as UTF-8 (the app's HTTP client percent-encodes any non-ASCII it is given). */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8).trim());
            } catch (IllegalArgumentException badEscape) {
                q.put(key, value.trim());
            }
        }
        return q;
    }

    private JSONObject answer(String task, Map<String, String> q) throws JSONException {
        return switch (task) {
            case "checkVersion" -> compareVersions(p(q, "version"), currentVersion) >= 0 ? ok()
                    : fail("There is a newer version of the app: " + currentVersion);
            case "registerationUser" -> !p(q, "parent_id").isEmpty() ? addRelative(q)
                    : !p(q, "lastId").isEmpty() ? saveNames(q) : register(q);
            case "patientVerification" -> verify(q);
            case "resendSMS" -> resendCode(q);
            case "updateMobile" -> updateMobile(q);
            case "login" -> login(q);
            case "forgetPassword" -> forgetPassword(q);
            case "countryList" -> ok().put("result", new JSONObject().put("countries", items(countries.stream())));
            case "cityList" -> ok().put("result", new JSONObject().put("cities", items(citiesOf(p(q, "country")))));
            case "searchPage" -> ok()
                    .put("city", new JSONObject().put("cityList", items(citiesOf(p(q, "country")))))
                    .put("speciality", new JSONObject().put("specialityList", items(specialities.stream())))
                    .put("reasons", new JSONObject().put("reasonsList", items(reasons.stream())))
                    .put("insurance", new JSONObject().put("insuranceList", items(insurances.stream())));
            case "docSearch" -> docSearch(q);
            case "getProfileAndSchedule" -> profileAndSchedule(q);
            case "getReasonAndInsuranceByDocID" -> reasonsAndInsurances(q);
            case "getPlanByInsuranceID" -> plans(q);
            case "appointmentBook" -> book(q);
            case "viewAppointments" -> viewAppointments(q);
            case "appointmentCancel" -> cancel(q);
            case "appointmentReschedule" -> reschedule(q);
            case "getPatientByID" -> patient(q);
            case "updatePatient" -> updatePatient(q);
            case "updatePatientPassword" -> updatePassword(q);
            case "getRelativeByPatientID" -> relatives(q);
            default -> fail("Unknown task: " + task);
        };
    }

    // ---- patients ----

    private JSONObject register(Map<String, String> q) throws JSONException {
        String email = p(q, "email");
        if (email.isEmpty() || p(q, "password").isEmpty()) return fail("Email and password are required");
        if (patientByEmail(email) != null) return fail("This email is already registered");
        Person p = new Person(String.valueOf(++lastPersonId), null);
        p.email = email;
        p.password = p(q, "password");
        p.areaCode = p(q, "areaCode");
        p.mobile = p(q, "mobile");
        people.put(p.id, p);
        sendCode(p);
        return ok().put("InsertId", Integer.parseInt(p.id));
    }

    private JSONObject saveNames(Map<String, String> q) throws JSONException {
        Person p = patient(p(q, "lastId"));
        if (p == null) return fail("Unknown patient");
        p.first = p(q, "firstName");
        p.middle = p(q, "txt_middlename");
        p.last = p(q, "lastName");
        p.dob = p(q, "birthday");
        p.gender = p(q, "gender");
        return ok();
    }

    private JSONObject addRelative(Map<String, String> q) throws JSONException {
        Person parent = patient(p(q, "parent_id"));
        if (parent == null) return fail("Unknown patient");
        String first = p(q, "firstName"), last = p(q, "lastName");
        if (first.isEmpty()) return fail("The relative's first name is required");
        if (relativesOf(parent.id).anyMatch(r -> r.first.equalsIgnoreCase(first) && r.last.equalsIgnoreCase(last)))
            return fail("This relative already exists");
        Person r = new Person(String.valueOf(++lastPersonId), parent.id);
        r.first = first;
        r.last = last;
        r.middle = p(q, "txt_middlename");
        r.email = p(q, "email");
        r.areaCode = p(q, "areaCode");
        r.mobile = p(q, "mobile");
        r.dob = p(q, "birthday");
        r.gender = p(q, "gender");
        r.relation = p(q, "relation");
        r.nationality = p(q, "nationality");
        r.country = p(q, "ddl_Country");
        r.city = p(q, "ddl_City");
        people.put(r.id, r);
        return ok().put("InsertId", r.id);
    }

    private JSONObject verify(Map<String, String> q) throws JSONException {
        Person p = patient(p(q, "patientId"));
        if (p == null || p.code.isEmpty() || !p.code.equals(p(q, "vCode"))) return fail("Invalid verification code");
        p.active = true;
        return ok().put("message", "Your account is verified");
    }

    private JSONObject resendCode(Map<String, String> q) throws JSONException {
        Person p = patient(p(q, "patient_id"));
        if (p == null) return fail("Unknown patient");
        sendCode(p);
        return ok().put("message", "Verification code resent");
    }

    private JSONObject updateMobile(Map<String, String> q) throws JSONException {
        Person p = patient(p(q, "patient_id"));
        if (p == null) return fail("Unknown patient");
        if (p(q, "txt_phone").isEmpty()) return fail("Please enter a mobile number");
        p.areaCode = p(q, "txt_areacode");
        p.mobile = p(q, "txt_phone");
        p.active = false;
        sendCode(p);
        return ok().put("message", "Mobile number updated; a new verification code has been sent");
    }

    private JSONObject login(Map<String, String> q) throws JSONException {
        Person p = patientByEmail(p(q, "email"));
        if (p == null || !p.password.equals(p(q, "password"))) return fail("Invalid email or password");
        return ok().put("active", p.active).put("patientId", p.id);
    }

    private JSONObject forgetPassword(Map<String, String> q) throws JSONException {
        Person p = patientByEmail(p(q, "email"));
        if (p == null) return fail("This email is not registered");
        p.password = random.ints(8, 0, 36).mapToObj(i -> Character.toString(Character.forDigit(i, 36)))
                .collect(Collectors.joining());
        mailedPasswords.put(p.email.toLowerCase(Locale.ROOT), p.password);
        System.out.println("[stub mail] to " + p.email + ": your new password is " + p.password);
        return ok().put("message", "A new password has been sent to your email");
    }

    private JSONObject patient(Map<String, String> q) throws JSONException {
        Person p = people.get(p(q, "patientId"));
        if (p == null) return fail("Unknown patient");
        JSONObject o = new JSONObject().put("id", p.id).put("email", p.email).put("password", p.password)
                .put("sex", p.gender).put("txt_firstname", p.first).put("txt_middlename", p.middle)
                .put("txt_lastname", p.last).put("txt_areaCode", p.areaCode).put("txt_phone", p.mobile)
                .put("dob", p.dob).put("nationality", p.nationality);
        return ok().put("result", new JSONObject().put("patients", new JSONArray().put(o)));
    }

    private JSONObject updatePatient(Map<String, String> q) throws JSONException {
        Person p = people.get(p(q, "patient_id"));
        if (p == null) return fail("Unknown patient");
        p.nationality = or(p(q, "nationality"), p.nationality);
        p.first = or(p(q, "txt_firstname"), p.first);
        p.middle = or(p(q, "txt_middlename"), p.middle);
        p.last = or(p(q, "txt_lastname"), p.last);
        p.dob = or(p(q, "dob"), p.dob);
        p.gender = or(p(q, "rdo_sex"), p.gender);
        p.mobile = or(p(q, "txt_phone"), p.mobile);
        p.password = or(p(q, "txt_password"), p.password);
        p.areaCode = or(p(q, "txt_areacode"), p.areaCode);
        p.country = or(p(q, "ddl_Country"), p.country);
        p.city = or(p(q, "ddl_City"), p.city);
        return ok().put("message", "Your profile has been updated");
    }

    private JSONObject updatePassword(Map<String, String> q) throws JSONException {
        Person p = people.get(p(q, "patient_id"));
        if (p == null || !p.password.equals(p(q, "old_password"))) return fail("The old password is wrong");
        if (p(q, "new_password").isEmpty()) return fail("Please enter a new password");
        p.password = p(q, "new_password");
        return ok().put("message", "Your password has been changed");
    }

    private JSONObject relatives(Map<String, String> q) throws JSONException {
        JSONArray list = new JSONArray();
        for (Person r : relativesOf(p(q, "patient_id")).toList())
            list.put(new JSONObject().put("id", r.id).put("txt_firstname", r.first));
        return ok().put("result", new JSONObject().put("relative", list));
    }

    private void sendCode(Person p) {
        p.code = String.valueOf(1000 + random.nextInt(9000));
        String to = "+" + p.areaCode.replaceFirst("^\\+", "") + " " + p.mobile;
        System.out.println("[stub SMS] to " + to + ": code " + p.code);
    }

    private Person patient(String id) {
        Person p = people.get(id);
        return p != null && p.parent == null ? p : null;
    }

    private Person patientByEmail(String email) {
        return people.values().stream().filter(p -> p.parent == null && p.email.equalsIgnoreCase(email))
                .findFirst().orElse(null);
    }

    private Stream<Person> relativesOf(String patientId) {
        return people.values().stream().filter(p -> patientId.equals(p.parent));
    }

    // ---- search and schedules ----

    private JSONObject docSearch(Map<String, String> q) throws JSONException {
        String country = p(q, "country"), city = p(q, "city"), speciality = p(q, "speciality");
        String insurance = p(q, "insurance"), plan = p(q, "plan"), reason = p(q, "reason");
        String language = p(q, "txt_language");
        Boolean male = switch (p(q, "gender").toLowerCase(Locale.ROOT)) {
            case "male", "\u0630\u0643\u0631" -> true; // the Arabic labels too
            case "female", "\u0623\u0646\u062b\u0649" -> false;
            default -> null;
        };
        double lat = number(p(q, "lat")), lon = number(p(q, "long"));
        boolean located = lat != 0 || lon != 0;
        LocalDate date = Objects.requireNonNullElse(date(p(q, "date")), LocalDate.now());
        int page = Math.max(0, (int) number(p(q, "page_num")));

        Predicate<JSONObject> sameSpeciality = d -> speciality.isEmpty() || has(d, "specialities", speciality);
        Predicate<JSONObject> exactMatch = sameSpeciality
                .and(d -> city.isEmpty() || city.equals("geo") || city.equals(d.optString("city")))
                .and(d -> insurance.isEmpty() || has(d, "insurances", insurance))
                .and(d -> plan.isEmpty() || has(d, "insurances", planInsurance.getOrDefault(plan, "")))
                .and(d -> reason.isEmpty() || has(d, "reasons", reason))
                .and(d -> language.isEmpty() || has(d, "languages", language))
                .and(d -> male == null || d.optBoolean("male") == male);
        Comparator<JSONObject> order = located ? Comparator.comparingDouble(d -> km(d, lat, lon))
                : Comparator.comparingInt(d -> Integer.parseInt(d.optString("id")));
        List<JSONObject> inCountry = doctors.stream()
                .filter(d -> country.isEmpty() || country.equals(d.optString("country"))).sorted(order).toList();
        List<JSONObject> exact = inCountry.stream().filter(exactMatch).toList();
        List<JSONObject> related = page > 0 ? List.of()
                : inCountry.stream().filter(sameSpeciality.and(exactMatch.negate())).toList();

        JSONArray found = new JSONArray(), near = new JSONArray();
        int from = Math.min(page * PAGE_SIZE, exact.size()), to = Math.min(from + PAGE_SIZE, exact.size());
        for (JSONObject d : exact.subList(from, to))
            found.put(card(d, date, located ? km(d, lat, lon) : -1));
        for (JSONObject d : related) near.put(card(d, date, located ? km(d, lat, lon) : -1));
        Stream<JSONObject> reasonList = exact.isEmpty() ? reasons.stream()
                : reasons.stream().filter(r -> exact.stream().anyMatch(d -> has(d, "reasons", r.optString("id"))));
        return ok().put("results", new JSONObject().put("search", found))
                .put("relatedSearch", new JSONObject().put("search", near))
                .put("reasonList", new JSONObject().put("reasonList", items(reasonList)))
                .put("page_total", Math.max(1, (exact.size() + PAGE_SIZE - 1) / PAGE_SIZE))
                .put("page_number", String.valueOf(page))
                .put("scheduleDate", SHOWN.format(date))
                .put("date", SHOWN.format(date));
    }

    /** A doctor as docSearch lists it; distance below 0 means no position was given. */
    private JSONObject card(JSONObject d, LocalDate date, double distance) throws JSONException {
        String id = d.getString("id");
        JSONArray specialty = new JSONArray();
        for (JSONObject s : specialities)
            if (has(d, "specialities", s.getString("id")))
                specialty.put(new JSONObject().put("specialtyID", s.getString("id"))
                        .put("specialtyName", s.getString("name")));
        List<Slot> free = freeSlots(id, date);
        JSONObject o = new JSONObject().put("id", id).put("fullName", d.getString("fullName"))
                .put("image", d.optString("image")).put("clinicName", d.optString("clinicName"))
                .put("txt_Block", d.optString("block")).put("txt_Floor", d.optString("floor"))
                .put("txt_Street", d.optString("street")).put("txt_Unit", d.optString("unit"))
                .put("txt_Suite", d.optString("suite"))
                .put("distance", distance < 0 ? "" : String.format(Locale.US, "%.1f km", distance))
                .put("area", area(d)).put("gender", d.optBoolean("male"))
                .put("specialty", new JSONObject().put("specialty", specialty))
                .put("schedulesCounter", free.size()).put("scheduleBoolean", !free.isEmpty());
        if (!free.isEmpty()) {
            JSONArray list = new JSONArray();
            for (Slot s : free)
                list.put(new JSONObject().put("scheduleID", s.id()).put("scheduleTime", HOUR.format(s.time()))
                        .put("scheduleDate", SHOWN.format(date)));
            return o.put("schedules", new JSONObject().put("schedules", list));
        }
        LocalDate next = nextFreeDay(id, date);
        JSONObject slot = new JSONObject().put("scheduleDate", next == null ? "" : SHOWN.format(next))
                .put("scheduleTime", next == null ? "" : HOUR.format(freeSlots(id, next).get(0).time()));
        return o.put("scheduleNext", new JSONObject().put("scheduleNext", slot));
    }

    private JSONObject profileAndSchedule(Map<String, String> q) throws JSONException {
        JSONObject d = doctor(p(q, "doctorId"));
        if (d == null) return fail("Unknown doctor");
        String id = d.getString("id");
        LocalDate asked = Objects.requireNonNullElse(date(p(q, "date")), LocalDate.now());
        boolean onThatDay = !freeSlots(id, asked).isEmpty();
        LocalDate day = onThatDay ? asked : Objects.requireNonNullElse(nextFreeDay(id, asked), asked);
        JSONArray list = new JSONArray();
        for (Slot s : freeSlots(id, day))
            list.put(new JSONObject().put("scheduleId", s.id()).put("doctorId", id).put("time", HOUR.format(s.time())));
        String spoken = languages.stream().filter(l -> has(d, "languages", l.optString("id")))
                .map(l -> l.optString("name")).collect(Collectors.joining(", "));
        JSONObject doctor = new JSONObject().put("fullName", d.getString("fullName")).put("area", area(d))
                .put("image", d.optString("image")).put("txt_Latitude", d.optString("latitude"))
                .put("txt_Meridians", d.optString("longitude")).put("language", spoken)
                .put("professionalStatement", d.optString("professionalStatement"))
                .put("education", d.optString("education"));
        return ok().put("date", SHOWN.format(day)).put("status_next_available", onThatDay)
                .put("doctor", new JSONObject().put("doctorList", doctor))
                .put("schedule", new JSONObject().put("scheduleList", list));
    }

    private JSONObject reasonsAndInsurances(Map<String, String> q) throws JSONException {
        JSONObject d = doctor(p(q, "docID"));
        if (d == null) return fail("Unknown doctor");
        Stream<JSONObject> itsReasons = reasons.stream().filter(r -> has(d, "reasons", r.optString("id")));
        Stream<JSONObject> itsInsurances = insurances.stream().filter(i -> has(d, "insurances", i.optString("id")));
        return ok().put("result1", new JSONObject().put("reason", items(itsReasons)))
                .put("result2", new JSONObject().put("insurance", items(itsInsurances)));
    }

    private JSONObject plans(Map<String, String> q) throws JSONException {
        JSONObject insurance = find(insurances, p(q, "insurance_id"));
        JSONArray plans = insurance == null ? new JSONArray() : items(list(insurance.getJSONArray("plans")).stream());
        // the app reads the plans under the key "languages"
        return new JSONObject().put("status", insurance != null)
                .put("result", new JSONObject().put("languages", plans));
    }

    /** The doctor's slots that can still be booked on that date, by time. */
    private List<Slot> freeSlots(String doctorId, LocalDate date) {
        LocalDateTime now = LocalDateTime.now();
        return slots.values().stream()
                .filter(s -> s.doctor().equals(doctorId) && s.weekday() == date.getDayOfWeek().getValue())
                .filter(s -> date.atTime(s.time()).isAfter(now) && !taken(s.id(), date, null))
                .sorted(Comparator.comparing(Slot::time)).toList();
    }

    /** The first day after that date, within the look-ahead, with a free slot; null when none. */
    private LocalDate nextFreeDay(String doctorId, LocalDate date) {
        return IntStream.rangeClosed(1, LOOKAHEAD_DAYS).mapToObj(date::plusDays)
                .filter(day -> !freeSlots(doctorId, day).isEmpty()).findFirst().orElse(null);
    }

    private boolean taken(String slotId, LocalDate date, String exceptAppointment) {
        return appointments.values().stream().anyMatch(a -> !a.cancelled && a.slot.equals(slotId)
                && a.date.equals(date) && !a.id.equals(exceptAppointment));
    }

    /** Why that slot of that doctor can't be booked on that date, or null when it can. */
    private String slotProblem(String doctorId, String slotId, LocalDate date, String exceptAppointment,
            boolean pastAllowed) {
        Slot s = slots.get(slotId);
        if (s == null || !s.doctor().equals(doctorId)) return "This time slot is not the doctor's";
        if (s.weekday() != date.getDayOfWeek().getValue()) return "The doctor has no such time slot on that day";
        if (!pastAllowed && !date.atTime(s.time()).isAfter(LocalDateTime.now())) return "This time slot has passed";
        return taken(slotId, date, exceptAppointment) ? "This time slot is already booked" : null;
    }

    // ---- appointments ----

    private JSONObject book(Map<String, String> q) throws JSONException {
        Person who = people.get(p(q, "patientId"));
        JSONObject d = doctor(p(q, "doctorId"));
        LocalDate date = date(p(q, "appointmentDate"));
        if (who == null) return fail("Unknown patient");
        if (d == null) return fail("Unknown doctor");
        if (date == null) return fail("Invalid appointment date");
        // a past date is accepted here (the app's pickers never send one), so past bookings can be set up
        String problem = slotProblem(d.getString("id"), p(q, "scheduleId"), date, null, true);
        if (problem != null) return fail(problem);
        Appointment a = new Appointment(String.valueOf(++lastAppointmentId), who.id, d.getString("id"),
                p(q, "scheduleId"), date, p(q, "insuranceId"), p(q, "reasonId"));
        appointments.put(a.id, a);
        return ok().put("appointmentId", a.id).put("patientName", who.first).put("doctorName", d.getString("fullName"));
    }

    private JSONObject viewAppointments(Map<String, String> q) throws JSONException {
        String patientId = p(q, "patientId");
        LocalDateTime now = LocalDateTime.now();
        List<Appointment> mine = appointments.values().stream().filter(a -> !a.cancelled)
                .filter(a -> a.person.equals(patientId) || patientId.equals(people.get(a.person).parent))
                .sorted(Comparator.comparing(this::when)).toList();
        JSONArray past = new JSONArray(), future = new JSONArray();
        for (Appointment a : mine)
            if (when(a).isAfter(now)) future.put(describe(a));
        for (int i = mine.size() - 1; i >= 0; i--)
            if (!when(mine.get(i)).isAfter(now)) past.put(describe(mine.get(i)));
        return ok().put("resultPast", new JSONObject().put("previousAappointments", past))
                .put("resultfuture", new JSONObject().put("futureAappointments", future));
    }

    private JSONObject describe(Appointment a) throws JSONException {
        JSONObject d = doctor(a.doctor);
        Person who = people.get(a.person);
        JSONObject insurance = find(insurances, a.insurance), reason = find(reasons, a.reason);
        return new JSONObject().put("appointmentDate", SHOWN.format(a.date))
                .put("appointmentTime", HOUR.format(slots.get(a.slot).time())).put("id", a.id)
                .put("doctorId", a.doctor).put("fullName", d.getString("fullName")).put("image", d.optString("image"))
                .put("area", area(d))
                .put("insurance_name", insurance == null ? "" : insurance.getString("name"))
                .put("insurance_id", a.insurance)
                .put("reason_name", reason == null ? "" : reason.getString("name")).put("reason_id", a.reason)
                .put("year", String.format("%04d", a.date.getYear()))
                .put("month", String.format("%02d", a.date.getMonthValue()))
                .put("day", String.format("%02d", a.date.getDayOfMonth()))
                .put("latitude", d.optString("latitude")).put("longitude", d.optString("longitude"))
                .put("releativeName", who.parent == null ? "" : who.first);
    }

    private LocalDateTime when(Appointment a) { return a.date.atTime(slots.get(a.slot).time()); }

    private JSONObject cancel(Map<String, String> q) throws JSONException {
        Appointment a = appointments.get(p(q, "appointmentId"));
        if (a == null || a.cancelled) return fail("Unknown appointment");
        a.cancelled = true;
        return ok().put("message", "Your appointment has been cancelled");
    }

    private JSONObject reschedule(Map<String, String> q) throws JSONException {
        Appointment a = appointments.get(p(q, "appointmentId"));
        LocalDate date = date(p(q, "appointmentDate"));
        if (a == null || a.cancelled) return fail("Unknown appointment");
        if (date == null) return fail("Invalid appointment date");
        String problem = slotProblem(a.doctor, p(q, "scheduleId"), date, a.id, false);
        if (problem != null) return fail(problem);
        a.slot = p(q, "scheduleId");
        a.date = date;
        return ok().put("message", "Your appointment has been rescheduled");
    }

    // ---- helpers ----

    private static String p(Map<String, String> q, String key) { return q.getOrDefault(key, ""); }

    private static String or(String value, String fallback) { return value.isEmpty() ? fallback : value; }

    private static JSONObject ok() throws JSONException { return new JSONObject().put("status", true); }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("status", false).put("message", message);
    }

    private static List<JSONObject> list(JSONArray array) {
        return IntStream.range(0, array.length()).mapToObj(array::optJSONObject).toList();
    }

    /** {id, name} entries of catalogue objects. */
    private static JSONArray items(Stream<JSONObject> entries) {
        JSONArray out = new JSONArray();
        entries.forEach(e -> out.put(new JSONObject(Map.of("id", e.optString("id"), "name", e.optString("name")))));
        return out;
    }

    private static JSONObject find(List<JSONObject> entries, String id) {
        return entries.stream().filter(e -> e.optString("id").equals(id)).findFirst().orElse(null);
    }

    private JSONObject doctor(String id) { return find(doctors, id); }

    private Stream<JSONObject> citiesOf(String country) {
        return cities.stream().filter(c -> country.isEmpty() || c.optString("country").equals(country));
    }

    private String area(JSONObject d) {
        JSONObject city = find(cities, d.optString("city")), country = find(countries, d.optString("country"));
        return (city == null ? "" : city.optString("name") + ", ") + (country == null ? "" : country.optString("name"));
    }

    private static boolean has(JSONObject d, String key, String id) {
        JSONArray ids = d.optJSONArray(key);
        return ids != null && IntStream.range(0, ids.length()).anyMatch(i -> ids.optString(i).equals(id));
    }

    /** Great-circle distance in km from the doctor's clinic. */
    private static double km(JSONObject d, double lat, double lon) {
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(d.optDouble("latitude"));
        double dLa = la2 - la1, dLo = Math.toRadians(d.optDouble("longitude") - lon);
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A sent date, written in any script's decimal digits (an Arabic device writes ٢٠٢٦-١٢-١٨). */
    private static LocalDate date(String s) {
        try {
            StringBuilder ascii = new StringBuilder();
            s.codePoints().forEach(c -> ascii.appendCodePoint(Character.isDigit(c) ? '0' + Character.digit(c, 10) : c));
            return LocalDate.parse(ascii, SENT);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Compares dotted version numbers ("1.10" > "1.9"); other characters are ignored. */
    private static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\."), y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(part(x, i), part(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static long part(String[] v, int i) { return i < v.length && !v[i].isEmpty() ? Long.parseLong(v[i]) : 0; }
}
