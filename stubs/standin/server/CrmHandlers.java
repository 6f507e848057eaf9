package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * Stand-in server: the CRM of each enterprise (command 2194, CRMDataProtocol, and 0x774, the CRM
 * privilege of UserLimitCheckProtocol). Customers, visits, orders, products, deliveries, paybacks,
 * reminders and sales targets are kept per company as the clients create and change them; lists,
 * searches, details and statistics are computed from them. Request bodies are u16 sub-command, u16
 * head, utf8 JSON (texts base64 where the app encodes them); replies are u16 sub-command, u16 item
 * (the request's head), utf8 JSON. Company settings that no client sends (the label list and the
 * form template) come from crm_config.json beside this file.
 */
final class CrmHandlers {
    static final int CRM = 2194;
    static final int PRIV = 0x774;
    private static final int PAGE = 20;
    static final String CONFIG = "stubs/standin/server/crm_config.json";

    private final StandInServer server;
    private final JsonObject config;
    private final Map<Integer, Company> companies = new HashMap<>();
    private int nextId = 1;

    /** One company's CRM data, rows in the reply shape, keyed by id. */
    private static final class Company {
        final Map<Integer, JsonObject> customs = new LinkedHashMap<>();
        final Map<Integer, JsonObject> orders = new LinkedHashMap<>();
        final Map<Integer, JsonObject> visits = new LinkedHashMap<>();
        final Map<Integer, JsonObject> paybacks = new LinkedHashMap<>();
        final Map<Integer, JsonObject> deliveries = new LinkedHashMap<>();
        final Map<Integer, JsonObject> products = new LinkedHashMap<>();
        final List<JsonObject> dynamics = new ArrayList<>();
        /** uid -> target object {month_info, season_info, year_info}. */
        final Map<Integer, JsonObject> targets = new HashMap<>();
        /** The approvals asked for (the request with its decoded form), in order. */
        final List<JsonObject> approvals = new ArrayList<>();
    }

    CrmHandlers(StandInServer server) {
        this.server = server;
        try {
            config = JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(CONFIG)),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("stand-in CRM: crm_config.json missing", e);
        }
        server.register(CRM, this::crm);
        server.register(PRIV, this::privilege);
    }

    /** i32 enterprise -> i32 enterprise, i32 priv flag, u16 count, ids: every member runs the whole CRM. */
    private void privilege(Session s, Frame r) throws IOException {
        int enterprise = r.readInt();
        s.send(PRIV, new Frame().writeInt(enterprise).writeInt(1).writeShort(0));
    }

    private synchronized void crm(Session s, Frame r) throws IOException {
        int sub = r.readShort();
        int head = r.readShort();
        JsonObject q = r.remaining() > 0 ? JsonParser.parseString(r.readUtf8()).getAsJsonObject() : new JsonObject();
        Company c = companies.computeIfAbsent(num(q, "company_id"), k -> new Company());
        Reply a = answer(s, sub, head, q, c);
        if (a != null) {
            // the request's header param (the protocol's send argument) comes back with the reply
            s.send(CRM, r.param, new Frame().writeShort(sub).writeShort(head).writeUtf8(a.json.toString()));
        } else {
            server.log("CRM: no answer for sub-command " + sub);
        }
    }

    private Reply answer(Session s, int sub, int head, JsonObject q, Company c) {
        switch (sub) {
            case 2: return saveCustom(s, q, c, true);
            case 3: return saveCustom(s, q, c, false);
            case 4: return customList(q, c);
            case 5: return customData(q, c);
            case 6: return page(q, c.orders, o -> num(o, "custom_id") == num(q, "custom_id"), "last_order_id", "order_id");
            case 7: return page(q, byCustom(c.dynamics, num(q, "custom_id")), "last_notice_id", "notice_id");
            case 8: return page(q, c.customs, cu -> live(cu) && has(cu, "custom_name", text(q, "search_str")), "last_custom_id", "custom_id");
            case 9: return setCustom(q, c, "switch", 2);
            case 10: return setCustom(q, c, "deleted", 1);
            case 11: return setCustom(q, c, "switch", 1);
            case 12: return setCharge(q, c);
            case 13: return labels(q);
            case 14: case 73: return chargeMen();
            case 15: case 16: return saveOrder(s, q, c, sub == 15);
            case 17: return orderList(q, c);
            case 18: case 21: return remind(c.customs.get(num(q, "custom_id")), num(q, "remind_time"), sub == 18);
            case 19: return page(q, c.orders, o -> live(o) && has(o, "order_name", str(q, "search_str")), "last_order_id", "order_id");
            case 20: return orderDetail(q, c);
            case 22: case 23: return saveVisit(s, q, c, sub == 22);
            case 24: case 25: return remind(c.orders.get(num(q, "order_id")), num(q, "remind_time"), sub == 24);
            case 26: return page(q, c.visits, v -> num(v, "custom_id") == num(q, "custom_id"), "last_visit_id", "visit_id");
            case 28: return page(q, c.products, p -> has(p, "product_name", str(q, "search_str")), "last_product_id", "product_id");
            case 29: return rows(q, c.deliveries, d -> num(d, "order_id") == num(q, "order_id"), "last_delivery_id", "delivery_id");
            case 30: case 31: return saveDelivery(s, q, c, sub == 30);
            case 32: case 33: return savePayback(s, q, c, sub == 32);
            case 34: return visitDetail(q, c);
            case 35: return orderState(q, c, 0, 2);
            case 36: return orderState(q, c, 1, 1);
            case 37: return orderState(q, c, -1, -1);
            case 38: case 40: return saveProduct(q, c, sub == 38);
            case 39: return deleteProduct(q, c);
            case 43: case 44: return page(q, c.paybacks, p -> has(p, "custom_name", text(q, "search_str")), "last_payback_id", "payback_id");
            case 45: case 46: return page(q, c.deliveries, d -> has(d, "custom_name", text(q, "search_str")), "last_delivery_id", "delivery_id");
            case 47: return rows(q, c.paybacks, p -> num(p, "order_id") == num(q, "order_id"), "last_payback_id", "payback_id");
            case 48: return statistics(q, c);
            case 52: return customAdd(c);
            case 53: return staffRanking(q, c);
            case 54: return staffDetail(q, c);
            case 55: return targetList(c);
            case 56: return setTarget(q, c);
            case 58: return template();
            case 59: return monthly(c.orders, o -> live(o) && num(o, "order_state") != 2, "amount", "unfinish_order");
            case 60: return customStatistics(q, c);
            case 61: return locations(q, c);
            case 62: return ok().apply("custom_id", num(q, "custom_id"));
            case 64: case 65: return page(q, c.customs, cu -> live(cu) && has(cu, "custom_name", str(q, "search_str")), "last_custom_id", "custom_id");
            case 66: return ok().apply("visit_id", num(q, "visit_id"));
            case 67: return monthly(c.orders, CrmHandlers::live, "amount", "new_add_order");
            case 68: return monthly(c.paybacks, p -> true, "payback_amount", "new_add_return");
            case 69: return ok().set("template_info", config.getAsJsonObject("approval_template"));
            case 71: return years(c);
            case 72: return approval(q, c);
            default: return null;
        }
    }

    // ------------------------------------------------------------------ customers

    private Reply saveCustom(Session s, JsonObject q, Company c, boolean create) {
        int id = create ? nextId++ : num(q, "custom_id");
        JsonObject cu = create ? new JsonObject() : c.customs.get(id);
        if (cu == null || text(q, "custom_name").isEmpty()) {
            return result(-1);
        }
        for (JsonObject other : c.customs.values()) {
            if (live(other) && num(other, "custom_id") != id && str(other, "custom_name").equals(text(q, "custom_name"))) {
                return result(-5703);
            }
        }
        if (create) {
            cu.addProperty("custom_id", id);
            cu.addProperty("state", 1);
            cu.addProperty("custom_state", 1);
            cu.addProperty("switch", 1);
            cu.addProperty("mayloss", 0);
            cu.addProperty("create_time", now());
            cu.add("remind_time", new JsonArray());
            c.customs.put(id, cu);
        }
        for (String k : new String[]{"custom_name", "province", "city", "locality", "street", "contact_name", "remark"}) {
            cu.addProperty(k, text(q, k));
        }
        cu.addProperty("custom_label", num(q, "custom_label"));
        cu.addProperty("tele", str(q, "tele"));
        charge(cu, num(q, "charge_id"));
        cu.addProperty("update_time", now());
        dynamic(s, c, id, create ? 1 : 2, cu.get("custom_name").getAsString());
        return ok().apply("custom_id", id);
    }

    private void charge(JsonObject row, int uid) {
        Accounts.Account a = account(uid);
        row.addProperty("charge_id", uid);
        row.addProperty("charge_name", a == null ? "" : a.displayName);
    }

    private Reply customList(JsonObject q, Company c) {
        String province = text(q, "province"), city = text(q, "city"), locality = text(q, "locality");
        int label = num(q, "custom_label"), state = num(q, "custom_state");
        int start = num(q, "start_time"), end = num(q, "end_time");
        Reply a = page(q, c.customs, cu -> live(cu)
                && (label == 0 || num(cu, "custom_label") == label)
                && (state == 0 || num(cu, "state") == state)
                && (province.isEmpty() || province.equals(str(cu, "province")))
                && (city.isEmpty() || city.equals(str(cu, "city")))
                && (locality.isEmpty() || locality.equals(str(cu, "locality")))
                && (end == 0 || num(cu, "create_time") >= start && num(cu, "create_time") < end),
                "last_custom_id", "custom_id");
        return a.apply("reverse", num(q, "reverse"));
    }

    private Reply customData(JsonObject q, Company c) {
        JsonObject cu = c.customs.get(num(q, "custom_id"));
        if (cu == null || !live(cu)) {
            return result(-5734).apply("custom_id", num(q, "custom_id"));
        }
        return new Reply(copy(cu)).apply("result", 0);
    }

    private Reply setCustom(JsonObject q, Company c, String key, int value) {
        JsonObject cu = c.customs.get(num(q, "custom_id"));
        if (cu == null) {
            return result(-1);
        }
        cu.addProperty(key, value);
        cu.addProperty("update_time", now());
        return ok().apply("custom_id", num(q, "custom_id"));
    }

    private Reply setCharge(JsonObject q, Company c) {
        JsonObject cu = c.customs.get(num(q, "custom_id"));
        if (cu == null || account(num(q, "charge_id")) == null) {
            return result(-1);
        }
        charge(cu, num(q, "charge_id"));
        cu.addProperty("update_time", now());
        return ok().apply("custom_id", num(q, "custom_id"));
    }

    private Reply labels(JsonObject q) {
        JsonArray list = new JsonArray();
        JsonElement group = config.getAsJsonObject("labels").get(String.valueOf(num(q, "label_id")));
        if (group != null) {
            for (JsonElement e : group.getAsJsonArray()) {
                JsonObject l = e.getAsJsonObject().deepCopy();
                l.addProperty("label_name", base64(l.get("label_name").getAsString()));
                list.add(l);
            }
        }
        return ok().apply("company_id", num(q, "company_id")).apply("label_id", num(q, "label_id")).set("label_info", list);
    }

    /** Every account may be put in charge: priv_info {uid: {name}}. */
    private Reply chargeMen() {
        JsonObject men = new JsonObject();
        for (Accounts.Account a : server.accounts().all()) {
            JsonObject m = new JsonObject();
            m.addProperty("name", a.displayName);
            men.add(String.valueOf(a.uid), m);
        }
        return ok().set("priv_info", men).set("role_info", new JsonObject());
    }

    private Reply remind(JsonObject row, int time, boolean add) {
        if (row == null) {
            return result(-1);
        }
        JsonArray times = row.getAsJsonArray("remind_time");
        JsonArray kept = new JsonArray();
        for (JsonElement t : times) {
            if (t.getAsInt() != time) {
                kept.add(t);
            }
        }
        if (add) {
            kept.add(time);
        }
        row.add("remind_time", kept);
        return ok().set("remind_time", kept);
    }

    private void dynamic(Session s, Company c, int customId, int type, String content) {
        JsonObject d = new JsonObject();
        d.addProperty("notice_id", nextId++);
        d.addProperty("custom_id", customId);
        d.addProperty("uid", s.account == null ? 0 : s.account.uid);
        d.addProperty("name", s.account == null ? "" : s.account.displayName);
        d.addProperty("notice_type", type);
        d.addProperty("content", content);
        d.addProperty("update_time", now());
        d.addProperty("ext_arg", "");
        d.addProperty("is_connect", 0);
        c.dynamics.add(d);
    }

    private static Map<Integer, JsonObject> byCustom(List<JsonObject> rows, int customId) {
        Map<Integer, JsonObject> m = new LinkedHashMap<>();
        for (JsonObject d : rows) {
            if (num(d, "custom_id") == customId) {
                m.put(num(d, "notice_id"), d);
            }
        }
        return m;
    }

    /** Provinces, cities and districts of the customers' addresses: {province: {city: [districts]}}. */
    private Reply locations(JsonObject q, Company c) {
        Map<String, Map<String, List<String>>> tree = new TreeMap<>();
        for (JsonObject cu : c.customs.values()) {
            if (!live(cu) || str(cu, "province").isEmpty()) {
                continue;
            }
            List<String> districts = tree.computeIfAbsent(str(cu, "province"), k -> new TreeMap<>())
                    .computeIfAbsent(str(cu, "city"), k -> new ArrayList<>());
            if (!districts.contains(str(cu, "locality"))) {
                districts.add(str(cu, "locality"));
            }
        }
        return ok().apply("eid", num(q, "company_id")).set("infos", new com.google.gson.Gson().toJsonTree(tree));
    }

    private Reply years(Company c) {
        java.util.TreeSet<Integer> years = new java.util.TreeSet<>(Comparator.reverseOrder());
        for (JsonObject cu : c.customs.values()) {
            years.add(field(num(cu, "create_time"), Calendar.YEAR));
        }
        JsonArray list = new JsonArray();
        years.forEach(list::add);
        return ok().set("year_list", list);
    }

    private Reply customStatistics(JsonObject q, Company c) {
        int customId = num(q, "custom_id"), year = num(q, "select_year");
        JsonObject visits = new JsonObject(), returns = new JsonObject(), orders = new JsonObject();
        JsonObject recent = new JsonObject();
        int finished = 0, max = 0, min = 0, visitCount = 0, lastVisit = 0;
        for (JsonObject o : c.orders.values()) {
            if (num(o, "custom_id") != customId || !live(o)) {
                continue;
            }
            int amount = num(o, "amount");
            finished += num(o, "order_state") == 2 ? 1 : 0;
            max = Math.max(max, amount);
            min = min == 0 ? amount : Math.min(min, amount);
            addMonth(orders, year, num(o, "create_time"), amount);
            if (num(o, "create_time") >= num(recent, "time")) {
                recent.addProperty("id", num(o, "order_id"));
                recent.addProperty("name", str(o, "order_name"));
                recent.addProperty("total_money", amount);
                recent.addProperty("returned_money", num(o, "returned_money"));
                recent.addProperty("time", num(o, "create_time"));
            }
        }
        for (JsonObject v : c.visits.values()) {
            if (num(v, "custom_id") == customId) {
                visitCount++;
                lastVisit = Math.max(lastVisit, num(v, "date"));
                addMonth(visits, year, num(v, "date"), 1);
            }
        }
        for (JsonObject p : c.paybacks.values()) {
            if (num(p, "custom_id") == customId) {
                addMonth(returns, year, num(p, "date"), num(p, "payback_amount"));
            }
        }
        return ok().apply("custom_id", customId).apply("order_finish_cnt", finished).apply("order_money_max", max)
                .apply("order_money_min", min).apply("visit_cnt", visitCount).apply("visit_recent_date", lastVisit)
                .set("recent_order_info", recent).apply("select_year", year).set("visit_info", visits)
                .set("return_info", returns).set("order_info", orders);
    }

    /** Adds value under the "yyyy-MM" key of time when it falls in year. */
    private static void addMonth(JsonObject months, int year, int time, int value) {
        if (field(time, Calendar.YEAR) != year) {
            return;
        }
        String key = String.format("%d-%02d", year, field(time, Calendar.MONTH) + 1);
        months.addProperty(key, num(months, key) + value);
    }

    // ------------------------------------------------------------------ orders, products

    private Reply saveOrder(Session s, JsonObject q, Company c, boolean create) {
        int id = create ? nextId++ : num(q, "order_id");
        JsonObject o = create ? new JsonObject() : c.orders.get(id);
        JsonObject cu = c.customs.get(num(q, "custom_id"));
        if (o == null || cu == null || text(q, "order_name").isEmpty()) {
            return result(-1);
        }
        if (create) {
            o.addProperty("order_id", id);
            // the app's order states: 1 waiting for verify (the create asked for an approval), 3 signed
            o.addProperty("order_state", num(q, "need_approv ") == 1 ? 1 : 3);
            o.addProperty("order_switch", 1);
            o.addProperty("returned_money", 0);
            o.addProperty("create_time", now());
            o.add("remind_time", new JsonArray());
            c.orders.put(id, o);
        }
        o.addProperty("custom_id", num(cu, "custom_id"));
        o.addProperty("custom_name", str(cu, "custom_name"));
        o.addProperty("order_name", text(q, "order_name"));
        o.addProperty("amount", str(q, "amount"));
        o.addProperty("deposit", str(q, "deposit"));
        o.addProperty("expect_date", num(q, "expect_date"));
        o.addProperty("remark", text(q, "remark"));
        o.addProperty("order_remark", text(q, "remark"));
        o.addProperty("order_attachment", str(q, "attachment"));
        o.addProperty("products", text(q, create ? "orders" : "update_orders"));
        followers(o, q.get("follow_id"));
        o.addProperty("update_time", now());
        dynamic(s, c, num(cu, "custom_id"), 3, str(o, "order_name"));
        return orderAnswer(o);
    }

    private void followers(JsonObject row, JsonElement ids) {
        JsonArray idList = new JsonArray();
        JsonArray names = new JsonArray();
        if (ids != null) {
            for (String part : (ids.isJsonArray() ? ids.toString().replaceAll("[\\[\\]\"]", "") : ids.getAsString()).split(",")) {
                if (!part.trim().isEmpty()) {
                    Accounts.Account a = account(Integer.parseInt(part.trim()));
                    idList.add(Integer.parseInt(part.trim()));
                    names.add(a == null ? "" : a.displayName);
                }
            }
        }
        row.add("follow_id", idList);
        row.add("follow_names", names);
        row.addProperty("audit_id", idList.size() > 0 ? idList.get(0).getAsInt() : 0);
        row.addProperty("audit_name", names.size() > 0 ? names.get(0).getAsString() : "");
    }

    private static Reply orderAnswer(JsonObject o) {
        return ok().apply("order_id", num(o, "order_id")).apply("order_state", num(o, "order_state"))
                .apply("order_switch", num(o, "order_switch"));
    }

    private Reply orderList(JsonObject q, Company c) {
        int state = num(q, "order_state"), start = num(q, "start_time"), end = num(q, "end_time");
        return page(q, c.orders, o -> live(o) && (state == 0 || num(o, "order_state") == state)
                && (end == 0 || num(o, "create_time") >= start && num(o, "create_time") < end), "last_order_id", "order_id")
                .apply("reverse", num(q, "reverse"));
    }

    private Reply orderDetail(JsonObject q, Company c) {
        JsonObject o = c.orders.get(num(q, "order_id"));
        if (o == null || !live(o)) {
            return result(-1);
        }
        JsonObject cu = c.customs.get(num(o, "custom_id"));
        JsonObject custom = new JsonObject();
        custom.addProperty("custom_id", num(cu, "custom_id"));
        custom.addProperty("custom_name", str(cu, "custom_name"));
        custom.addProperty("charge_id", num(cu, "charge_id"));
        custom.addProperty("charge_name", str(cu, "charge_name"));
        custom.addProperty("custom_state", num(cu, "state"));
        custom.addProperty("custom_tele", str(cu, "tele"));
        return ok().set("custom_info", custom).set("order_info", copy(o));
    }

    /** 2 closes (the state kept), 1 resumes (waiting for verify again), -1 deletes. */
    private Reply orderState(JsonObject q, Company c, int state, int orderSwitch) {
        JsonObject o = c.orders.get(num(q, "order_id"));
        if (o == null) {
            return result(-1);
        }
        if (state < 0) {
            o.addProperty("deleted", 1);
        } else {
            if (state > 0) {
                o.addProperty("order_state", state);
            }
            o.addProperty("order_switch", orderSwitch);
        }
        o.addProperty("update_time", now());
        return orderAnswer(o);
    }

    /**
     * An approval asked for an order waiting for verify (the form's first field: type 1 and the
     * order id), with a department and approvers: kept, and the order is being checked (2).
     */
    private Reply approval(JsonObject q, Company c) {
        JsonObject form = JsonParser.parseString(text(q, "content")).getAsJsonObject().getAsJsonObject("formData");
        JsonObject subject = form == null ? null : form.getAsJsonObject("TextField-Crm0001");
        JsonObject o = num(subject, "type") == 1 ? c.orders.get(num(subject, "id")) : null;
        if (o == null || num(o, "order_state") != 1 || str(q, "did").isEmpty() || str(q, "recv_uid").isEmpty()) {
            return result(-1);
        }
        JsonObject kept = copy(q);
        kept.add("content", form);
        c.approvals.add(kept);
        o.addProperty("order_state", 2);
        o.addProperty("update_time", now());
        return ok();
    }

    private Reply saveProduct(JsonObject q, Company c, boolean create) {
        String name = text(q, "product_name");
        for (JsonObject p : c.products.values()) {
            if (str(p, "product_name").equals(name) && num(p, "product_id") != num(q, "product_id")) {
                return result(-2);
            }
        }
        int id = create ? nextId++ : num(q, "product_id");
        JsonObject p = create ? new JsonObject() : c.products.get(id);
        if (p == null || name.isEmpty()) {
            return result(-1);
        }
        p.addProperty("product_id", id);
        p.addProperty("product_name", name);
        p.addProperty("product_desc", text(q, "product_desc"));
        p.addProperty("update_time", now());
        c.products.put(id, p);
        return ok().apply("product_id", id).apply("product_name", name);
    }

    private Reply deleteProduct(JsonObject q, Company c) {
        return c.products.remove(num(q, "product_id")) == null ? result(-1) : ok().apply("product_id", num(q, "product_id"));
    }

    // ------------------------------------------------------------------ visits, deliveries, paybacks

    private Reply saveVisit(Session s, JsonObject q, Company c, boolean create) {
        int id = create ? nextId++ : num(q, "visit_id");
        JsonObject v = create ? copy(q) : c.visits.get(id);
        if (v == null || create && !c.customs.containsKey(num(q, "custom_id"))) {
            return result(-1);
        }
        v.addProperty("visit_id", id);
        for (String k : new String[]{"visitor", "remark"}) {
            v.addProperty(k, text(q, k));
        }
        v.addProperty("visit_tele", str(q, "visit_tele"));
        if (create) {
            v.addProperty("visit_place", text(q, "visit_place"));
            c.visits.put(id, v);
            dynamic(s, c, num(v, "custom_id"), 4, str(v, "remark"));
        }
        v.addProperty("update_time", now());
        return ok().apply("visit_id", id);
    }

    private Reply visitDetail(JsonObject q, Company c) {
        JsonObject v = c.visits.get(num(q, "visit_id"));
        return v == null ? result(-1) : new Reply(copy(v)).apply("result", 0);
    }

    private Reply saveDelivery(Session s, JsonObject q, Company c, boolean create) {
        int id = create ? nextId++ : num(q, "delivery_id");
        JsonObject d = create ? new JsonObject() : c.deliveries.get(id);
        JsonObject o = c.orders.get(num(q, "order_id"));
        if (d == null || o == null) {
            return result(-1);
        }
        d.addProperty("delivery_id", id);
        d.addProperty("delivery_name", str(o, "order_name"));
        followers(d, q.get("follow_id"));
        orderFields(d, o);
        d.addProperty("state", audited(q) ? 1 : 2);
        d.addProperty("date", num(q, "date"));
        d.addProperty("remark", text(q, "remark"));
        d.addProperty("pic_url", str(q, "pic_url"));
        d.addProperty("product_info", text(q, create ? "product_info" : "update_product"));
        d.addProperty("order_list", str(d, "product_info"));
        d.addProperty("update_time", now());
        c.deliveries.put(id, d);
        return ok().apply("delivery_id", id);
    }

    private Reply savePayback(Session s, JsonObject q, Company c, boolean create) {
        int id = create ? nextId++ : num(q, "return_id");
        JsonObject p = create ? new JsonObject() : c.paybacks.get(id);
        JsonObject o = c.orders.get(create ? num(q, "order_id") : num(p, "order_id"));
        if (p == null || o == null) {
            return result(-1);
        }
        int amount = (int) Double.parseDouble(str(q, create ? "payback_amount" : "return_amount").isEmpty()
                ? "0" : str(q, create ? "payback_amount" : "return_amount"));
        o.addProperty("returned_money", num(o, "returned_money") - num(p, "payback_amount") + amount);
        p.addProperty("payback_id", id);
        p.addProperty("payback_name", str(o, "order_name"));
        followers(p, q.get("follow_id"));
        orderFields(p, o);
        p.addProperty("payback_amount", amount);
        p.addProperty("state", audited(q) ? 1 : 2);
        p.addProperty("bill", num(q, "bill"));
        p.addProperty("date", num(q, "date"));
        p.addProperty("remark", text(q, "remark"));
        p.addProperty("pic_url", str(q, "pic_url"));
        p.addProperty("update_time", now());
        c.paybacks.put(id, p);
        return ok().apply("payback_id", id);
    }

    /** A record that needs an audit waits for it (state 1); an edit keeps asking by priv_flag 2. */
    private static boolean audited(JsonObject q) {
        return str(q, "need_audit").equals("true") || num(q, "priv_flag") == 2;
    }

    private static void orderFields(JsonObject row, JsonObject order) {
        for (String k : new String[]{"order_id", "custom_id", "custom_name", "audit_id", "audit_name"}) {
            row.add(k, order.get(k));
        }
        row.addProperty("audit_time", now());
    }

    // ------------------------------------------------------------------ statistics, targets

    /** Start of the current year (1), quarter (2) or month (3). */
    private static int periodStart(int selectTime) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        if (selectTime == 1) {
            cal.set(Calendar.MONTH, 0);
        } else if (selectTime == 2) {
            cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) / 3 * 3);
        }
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return (int) (cal.getTimeInMillis() / 1000);
    }

    private Reply statistics(JsonObject q, Company c) {
        int from = periodStart(num(q, "select_time"));
        JsonObject i = new JsonObject();
        int target = 0, returned = 0, unfinished = 0, unreturned = 0, newOrder = 0, signed = 0, newReturn = 0, returns = 0;
        for (JsonObject t : c.targets.values()) {
            target += num(t, "year_info");
        }
        Map<Integer, Integer> sales = new HashMap<>();
        for (JsonObject o : c.orders.values()) {
            if (!live(o)) {
                continue;
            }
            int amount = num(o, "amount");
            returned += num(o, "returned_money");
            if (num(o, "order_state") != 2) {
                unfinished++;
                unreturned += amount - num(o, "returned_money");
            }
            if (num(o, "create_time") >= from) {
                newOrder += amount;
                signed++;
                int follower = num(o, "audit_id");
                sales.merge(follower, amount, Integer::sum);
            }
        }
        for (JsonObject p : c.paybacks.values()) {
            if (num(p, "date") >= from) {
                newReturn += num(p, "payback_amount");
                returns++;
            }
        }
        int newCustoms = count(c.customs, cu -> live(cu) && num(cu, "create_time") >= from);
        i.addProperty("target_money", target);
        i.addProperty("returned_money", returned);
        i.addProperty("unfinish_order", unfinished);
        i.addProperty("unreturn_money", unreturned);
        i.addProperty("new_add_custom", newCustoms);
        i.addProperty("unfinish_order_custom", count(c.customs, cu -> live(cu) && count(c.orders, o -> live(o)
                && num(o, "custom_id") == num(cu, "custom_id") && num(o, "order_state") != 2) > 0));
        i.addProperty("confirm_loss_custom", count(c.customs, cu -> live(cu) && num(cu, "state") == 4));
        i.addProperty("new_add_order_money", newOrder);
        i.addProperty("new_add_order_signed", signed);
        i.addProperty("new_add_return_money", newReturn);
        i.addProperty("new_add_return", returns);
        JsonObject products = new JsonObject();
        for (JsonObject d : c.deliveries.values()) {
            for (String item : str(d, "product_info").split(";")) {
                String[] f = item.split(",");
                if (f.length >= 3 && num(d, "date") >= from) {
                    JsonObject p = products.has(f[0]) ? products.getAsJsonObject(f[0]) : new JsonObject();
                    p.addProperty("product_name", f[1]);
                    p.addProperty("product_num", num(p, "product_num") + Integer.parseInt(f[2].trim()));
                    products.add(f[0], p);
                }
            }
        }
        i.add("new_add_delivery", products);
        JsonArray best = new JsonArray();
        sales.entrySet().stream().sorted((x, y) -> y.getValue() - x.getValue()).forEach(e -> {
            best.add(e.getKey());
            best.add(e.getValue());
        });
        JsonArray bestSales = new JsonArray();
        bestSales.add(best);
        i.add("best_sales", bestSales);
        return ok().set("infos", i);
    }

    /** Per "yyyy-MM" of the last twelve months: {money, num} of the rows that pass. */
    private static Reply monthly(Map<Integer, JsonObject> rows, Predicate<JsonObject> pass, String moneyKey, String name) {
        JsonObject months = new JsonObject();
        Calendar from = Calendar.getInstance();
        from.add(Calendar.MONTH, -11);
        from.set(Calendar.DAY_OF_MONTH, 1);
        for (JsonObject r : rows.values()) {
            int time = num(r, r.has("create_time") ? "create_time" : "date");
            if (pass.test(r) && time * 1000L >= from.getTimeInMillis() - 86400000L) {
                String key = field(time, Calendar.YEAR) + "-" + (field(time, Calendar.MONTH) + 1);
                JsonObject m = months.has(key) ? months.getAsJsonObject(key) : new JsonObject();
                m.addProperty("money", num(m, "money") + num(r, moneyKey));
                m.addProperty("num", num(m, "num") + 1);
                months.add(key, m);
            }
        }
        return ok().set(name, months);
    }

    private Reply customAdd(Company c) {
        return ok().set("new_add_custom", monthly(c.customs, CrmHandlers::live, "none", "m").json.get("m"))
                .set("unfinish_order_custom", monthly(c.customs, cu -> live(cu) && count(c.orders, o -> live(o)
                        && num(o, "custom_id") == num(cu, "custom_id") && num(o, "order_state") != 2) > 0, "none", "m").json.get("m"))
                .set("confirm_loss_custom", monthly(c.customs, cu -> live(cu) && num(cu, "state") == 4, "none", "m").json.get("m"));
    }

    /** [uid, sold amount in the period, name] per account, best first. */
    private Reply staffRanking(JsonObject q, Company c) {
        int from = periodStart(num(q, "select_time"));
        JsonArray infos = new JsonArray();
        List<JsonArray> rows = new ArrayList<>();
        for (Accounts.Account a : server.accounts().all()) {
            int sum = 0;
            for (JsonObject o : c.orders.values()) {
                if (live(o) && num(o, "audit_id") == a.uid && num(o, "create_time") >= from) {
                    sum += num(o, "amount");
                }
            }
            JsonArray row = new JsonArray();
            row.add(a.uid);
            row.add(sum);
            row.add(a.displayName);
            rows.add(row);
        }
        rows.sort((x, y) -> y.get(1).getAsInt() - x.get(1).getAsInt());
        rows.forEach(infos::add);
        return ok().apply("select_type", num(q, "select_type")).apply("select_time", num(q, "select_time")).set("infos", infos);
    }

    private Reply staffDetail(JsonObject q, Company c) {
        int uid = num(q, "query_id"), from = periodStart(num(q, "select_time"));
        JsonObject t = c.targets.get(uid);
        int orderMoney = 0, returned = 0;
        for (JsonObject o : c.orders.values()) {
            if (live(o) && num(o, "audit_id") == uid && num(o, "create_time") >= from) {
                orderMoney += num(o, "amount");
                returned += num(o, "returned_money");
            }
        }
        JsonObject i = new JsonObject();
        i.addProperty("target_money", t == null ? 0 : num(t, "year_info"));
        i.addProperty("order_money", orderMoney);
        i.addProperty("returned_money", returned);
        i.addProperty("visit_count", count(c.visits, v -> num(v, "date") >= from));
        i.addProperty("new_add_custom", count(c.customs, cu -> live(cu) && num(cu, "charge_id") == uid && num(cu, "create_time") >= from));
        return ok().apply("query_id", uid).apply("select_time", num(q, "select_time")).set("infos", i);
    }

    /** [uid, name, 0, {month_info, season_info, year_info}] per account. */
    private Reply targetList(Company c) {
        JsonArray infos = new JsonArray();
        for (Accounts.Account a : server.accounts().all()) {
            JsonArray row = new JsonArray();
            row.add(a.uid);
            row.add(a.displayName);
            row.add(0);
            JsonObject t = c.targets.get(a.uid);
            if (t == null) {
                t = new JsonObject();
                t.add("month_info", new JsonObject());
                t.add("season_info", new JsonObject());
                t.addProperty("year_info", 0);
            }
            row.add(t);
            infos.add(row);
        }
        return ok().set("infos", infos);
    }

    /** sale_info (base64 JSON): "1" twelve months, "2" four quarters, "3" [year]. */
    private Reply setTarget(JsonObject q, Company c) {
        JsonObject info = JsonParser.parseString(text(q, "sale_info")).getAsJsonObject();
        JsonObject t = new JsonObject(), months = new JsonObject(), seasons = new JsonObject();
        JsonArray m = info.getAsJsonArray("1"), s = info.getAsJsonArray("2");
        for (int i = 0; i < m.size(); i++) {
            months.addProperty(String.valueOf(i + 1), m.get(i).getAsInt());
        }
        for (int i = 0; i < s.size(); i++) {
            seasons.addProperty(String.valueOf(i + 1), s.get(i).getAsInt());
        }
        t.add("month_info", months);
        t.add("season_info", seasons);
        t.addProperty("year_info", info.getAsJsonArray("3").get(0).getAsInt());
        c.targets.put(num(q, "sale_id"), t);
        return ok();
    }

    /** The form template of the company: template_infos is base64 of {"1".."5": [fields]}. */
    private Reply template() {
        return ok().apply("template_infos", base64(config.getAsJsonObject("form_template").toString()))
                .apply("tele_switch", 1).apply("custom_lost_time", 30).apply("site_scope", 500);
    }

    // ------------------------------------------------------------------ lists

    /**
     * Rows that pass, newest first (reverse 1: oldest first), after the cursor (lastKey, the
     * filter's last id) and at most page_count: {result, row_num, infos}.
     */
    private static Reply page(JsonObject q, Map<Integer, JsonObject> rows, Predicate<JsonObject> pass, String lastKey, String idKey) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : rows.values()) {
            if (pass.test(r)) {
                list.add(r);
            }
        }
        Comparator<JsonObject> order = Comparator.comparingInt((JsonObject r) -> num(r, "update_time"))
                .thenComparingInt(r -> num(r, idKey));
        list.sort(num(q, "reverse") == 1 ? order : order.reversed());
        int last = num(q, lastKey);
        int from = 0;
        for (int i = 0; last > 0 && i < list.size(); i++) {
            if (num(list.get(i), idKey) == last) {
                from = i + 1;
            }
        }
        int size = q.has("page_count") && num(q, "page_count") > 0 ? num(q, "page_count") : PAGE;
        JsonArray infos = new JsonArray();
        for (int i = from; i < list.size() && infos.size() < size; i++) {
            infos.add(list.get(i));
        }
        return ok().apply("row_num", infos.size()).set("infos", infos).apply("search_str", str(q, "search_str"));
    }

    private static Reply page(JsonObject q, Map<Integer, JsonObject> rows, String lastKey, String idKey) {
        return page(q, rows, r -> true, lastKey, idKey);
    }

    /** The rows that pass after the cursor (a page): {result, row, row_num, infos}. */
    private static Reply rows(JsonObject q, Map<Integer, JsonObject> rows, Predicate<JsonObject> pass, String lastKey, String idKey) {
        Reply a = page(q, rows, pass, lastKey, idKey);
        return a.apply("row", num(a.json, "row_num"));
    }

    private static int count(Map<Integer, JsonObject> rows, Predicate<JsonObject> pass) {
        int n = 0;
        for (JsonObject r : rows.values()) {
            n += pass.test(r) ? 1 : 0;
        }
        return n;
    }

    // ------------------------------------------------------------------ helpers

    private Accounts.Account account(int uid) {
        for (Accounts.Account a : server.accounts().all()) {
            if (a.uid == uid) {
                return a;
            }
        }
        return null;
    }

    private static boolean live(JsonObject row) {
        return num(row, "deleted") == 0;
    }

    private static boolean has(JsonObject row, String key, String part) {
        return part.isEmpty() || str(row, key).contains(part);
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static int field(int time, int field) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time * 1000L);
        return cal.get(field);
    }

    static int num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
            return 0;
        }
        try {
            return (int) Double.parseDouble(e.getAsString());
        } catch (NumberFormatException notNumber) {
            return 0;
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A text the app sends base64-encoded (CRMDataProtocol.encodeText). */
    static String text(JsonObject o, String key) {
        return new String(Base64.getMimeDecoder().decode(str(o, key)), StandardCharsets.UTF_8);
    }

    private static String base64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject copy(JsonObject o) {
        return o.deepCopy();
    }

    private static Reply result(int code) {
        return new Reply(new JsonObject()).apply("result", code);
    }

    /** A reply's JSON, built in a chain. */
    private static final class Reply {
        final JsonObject json;

        Reply(JsonObject json) {
            this.json = json;
        }

        Reply apply(String key, int value) {
            json.addProperty(key, value);
            return this;
        }

        Reply apply(String key, String value) {
            json.addProperty(key, value);
            return this;
        }

        Reply set(String key, JsonElement value) {
            json.add(key, value);
            return this;
        }
    }

    private static Reply ok() {
        return result(0);
    }
}
