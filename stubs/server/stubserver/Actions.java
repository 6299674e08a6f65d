/*
 * Stub server actions: part of a stand-in for the app's backend server, which cannot be had, for
 * local runs and tests. One method per "Class$method" action of the app, answered as the app's
 * callers read it; every reply is computed from the Store and the request.
 * Reply envelope: {"code": int, "message": text, "data": any}; code 0 = success.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import static stubserver.Store.str;

final class Actions {

    /** A refused action, answered as {"code": code, "message": message, "data": null}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One call: its params and the base URL ("http://" + Host + context) for file and report URLs. */
    static final class Call {
        final JsonObject p;
        final String base;

        Call(JsonObject p, String base) {
            this.p = p;
            this.base = base;
        }

        String s(String key) {
            return str(p, key);
        }

        int i(String key, int def) {
            try {
                return new BigDecimal(s(key).trim()).intValue();
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** A list param (attachs, options); also accepted as a string holding a JSON array. */
        JsonArray list(String key) {
            JsonElement e = p.get(key);
            if (e == null || e.isJsonNull()) {
                return new JsonArray();
            }
            if (e.isJsonArray()) {
                return e.getAsJsonArray();
            }
            String t = e.getAsString().trim();
            if (t.isEmpty()) {
                return new JsonArray();
            }
            if (t.startsWith("[")) {
                return JsonParser.parseString(t).getAsJsonArray();
            }
            throw new Fail(400, "参数 " + key + " 应为数组");
        }
    }

    private final Store store;
    private final int pageSize;
    private final Consumer<String> log;
    private final Map<String, Function<Call, JsonObject>> routes = new HashMap<>();
    /** loginname -> latest issued verification code. */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Actions(Store store, int pageSize, Consumer<String> log) {
        this.store = store;
        this.pageSize = pageSize;
        this.log = log;
        routes.put("LoginAction$loginApp", this::loginApp);
        routes.put("LoginAction$getVerificationCode", this::getVerificationCode);
        routes.put("DataReportAction$getReportUrl", this::getReportUrl);
        routes.put("CustomerAction$cupeCustomerListV2",
                c -> ok("", pageOf("personalCustomers", c, "userid", this::person)));
        routes.put("CustomerAction$cucoCustomerList",
                c -> ok("", pageOf("enterpriseCustomers", c, "userid", Actions::view)));
        routes.put("CustomerAction$idcardList", this::idcardList);
        routes.put("CustomerAction$addCupeCustomer", this::addCupeCustomer);
        routes.put("CustomerAction$addCucoCustomer", this::addCucoCustomer);
        routes.put("TaskAction$getTaskListV2",
                c -> ok("", text("task", pageOf("visitTasks", c, "userid", r -> withFiles(r, "A01", "custId", c)))));
        routes.put("TaskAction$getType", c -> ok("", text("task", store.categories(c.s("type")).deepCopy())));
        routes.put("TaskAction$getHistoryType", c -> ok("", text("task", store.categories(c.s("type")).deepCopy())));
        routes.put("TaskAction$taskSubmit", this::taskSubmit);
        routes.put("TaskAction$getReTaskList",
                c -> ok("", text("task", pageOf("factoryTasks", c, "userid", r -> withFiles(r, "A02", "prjtId", c)))));
        routes.put("TaskAction$getReTaskHistoryList",
                c -> ok("", text("task", pageOf("factoryHistory", c, "userid", r -> withFiles(r, "A02", "prjtId", c)))));
        routes.put("TaskAction$reTaskSubmit", this::reTaskSubmit);
        routes.put("RentTaskAction$getRvTaskListV4",
                c -> ok("", text("task", pageOf("rvTasks", c, "userid", Actions::view))));
        routes.put("RentTaskAction$exceptionTypeListV4", this::exceptionTypes);
        routes.put("RentTaskAction$exceptionTypeList", this::exceptionTypes);
        routes.put("QuestionnaireAction$getQuestion", this::getQuestion);
        routes.put("RentTaskAction$rvTaskSubmitV4", this::rvTaskSubmitV4);
        routes.put("RentTaskAction$getRvTaskHistoryListV5",
                c -> ok("", text("customers", pageOf("rvHistory", c, "userid", r -> rvRecord(r, c, false)))));
        routes.put("RentTaskAction$distinguishHistoryRecordByVersion", this::distinguishHistoryRecordByVersion);
        routes.put("RentTaskAction$rvTaskUpdate", this::rvTaskUpdate);
        routes.put("RentTaskAction$getEqTaskList",
                c -> ok("", text("task", pageOf("eqTasks", c, "userid", r -> eqTask(r, c)))));
        routes.put("RentTaskAction$findTaskByParameterId", this::findTaskByParameterId);
        routes.put("RentTaskAction$eqTaskSubmit", this::eqTaskSubmit);
        routes.put("RentTaskAction$eqPreservTaskSubmit", this::eqPreservTaskSubmit);
        routes.put("RentTaskAction$getEqTaskHistoryListV2",
                c -> ok("", text("task", pageOf("eqHistory", c, "userid", r -> eqRecord(r, c)))));
        routes.put("RentTaskAction$eqTaskUpdate", this::eqTaskUpdate);
    }

    /** Runs an action, routed on the part of its name after the last '.' ("Class$method"). */
    JsonObject run(String action, JsonObject params, String base) {
        Function<Call, JsonObject> f = routes.get(action.substring(action.lastIndexOf('.') + 1));
        if (f == null) {
            return reply(404, "未知的接口：" + action, null);
        }
        try {
            return f.apply(new Call(params, base));
        } catch (Fail e) {
            return reply(e.code, e.getMessage(), null);
        }
    }

    static JsonObject reply(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data);
        return o;
    }

    private static JsonObject ok(String message, JsonElement data) {
        return reply(0, message, data);
    }

    /** data as a JSON string holding {"key": value} (what the callers cast to String and parse). */
    private static JsonPrimitive text(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return new JsonPrimitive(o.toString());
    }

    /** A row as sent to the app: a copy without the internal owner. */
    private static JsonObject view(JsonObject row) {
        JsonObject v = row.deepCopy();
        v.remove("owner");
        return v;
    }

    private JsonObject knownUser(Call c, String key) {
        JsonObject u = store.find("users", "userid", c.s(key));
        if (u == null) {
            throw new Fail(1, "用户不存在：" + c.s(key));
        }
        return u;
    }

    private JsonObject need(String table, String key, String value, String what) {
        JsonObject r = store.find(table, key, value);
        if (r == null) {
            throw new Fail(1, what + "不存在：" + value);
        }
        return r;
    }

    /** Puts a new row at the front of a table (lists show newest first). */
    private void prepend(String table, JsonObject row) {
        JsonArray rows = new JsonArray();
        rows.add(row);
        rows.addAll(store.table(table));
        store.db.add(table, rows);
    }

    /**
     * The list actions: rows of the table owned by the user in param userKey whose custName
     * contains param custName, page param page (1-based) of pageSize rows, each through view.
     */
    private JsonArray pageOf(String table, Call c, String userKey, Function<JsonObject, JsonObject> view) {
        String owner = str(knownUser(c, userKey), "userid");
        String name = c.s("custName");
        int from = (Math.max(1, c.i("page", 1)) - 1) * pageSize;
        JsonArray out = new JsonArray();
        int n = 0;
        for (JsonObject r : store.rows(table)) {
            if (owner.equals(str(r, "owner")) && str(r, "custName").contains(name)
                    && n++ >= from && out.size() < pageSize) {
                out.add(view.apply(r));
            }
        }
        return out;
    }

    private JsonObject withFiles(JsonObject row, String group, String keyField, Call c) {
        JsonObject v = view(row);
        v.add("attList", store.attList(group, str(row, keyField), c.base, false));
        return v;
    }

    /**
     * Records the attachs of a submit: checks them, unpacks the uploaded zip named by zipName into
     * <yyyyMM>/<zipBase>/ so each relaPath resolves, then adds one file row per attach under
     * group + taskKey. devices (A03 only) are the reepIds the attachs may name.
     */
    private void addFiles(Call c, String group, String taskKey, Set<String> devices) {
        JsonArray attachs = c.list("attachs");
        if (attachs.size() == 0) {
            return;
        }
        String zipName = c.s("zipName");
        if (!zipName.endsWith(".zip") || !Files.isRegularFile(store.upload(zipName))) {
            throw new Fail(1, "未找到上传的附件包：" + zipName);
        }
        String zipBase = zipName.substring(0, zipName.length() - 4);
        Set<String> fIds = new HashSet<>();
        for (JsonElement cat : store.categories(group)) {
            fIds.add(str(cat.getAsJsonObject(), "fId"));
        }
        Set<String> months = new LinkedHashSet<>();
        for (JsonElement e : attachs) {
            JsonObject a = e.getAsJsonObject();
            String[] parts = str(a, "relaPath").split("/");
            if (parts.length != 3 || !parts[0].matches("\\d{6}") || !parts[1].equals(zipBase)
                    || !parts[2].equals(str(a, "name")) || store.file(str(a, "relaPath")) == null) {
                throw new Fail(1, "附件路径不符：" + str(a, "relaPath"));
            }
            if (!str(a, "attv1").isEmpty() && !str(a, "attv1").equals(group)) {
                throw new Fail(1, "附件分组不符：" + str(a, "attv1"));
            }
            if (!fIds.contains(str(a, "attv3"))) {
                throw new Fail(1, "未知的附件分类：" + str(a, "attv3"));
            }
            if (devices != null && !devices.contains(str(a, "reepId"))) {
                throw new Fail(1, "未知的设备：" + str(a, "reepId"));
            }
            months.add(parts[0]);
        }
        try {
            for (String month : months) {
                store.unpack(zipName, month);
            }
        } catch (IOException e) {
            throw new Fail(1, "附件包无法解压：" + zipName + " (" + e.getMessage() + ")");
        }
        for (JsonElement e : attachs) {
            if (!Files.isRegularFile(store.file(str(e.getAsJsonObject(), "relaPath")))) {
                throw new Fail(1, "附件包中缺少文件：" + str(e.getAsJsonObject(), "name"));
            }
        }
        for (JsonElement e : attachs) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            f.addProperty("fileId", store.newId("FILE"));
            f.addProperty("attv1", group);
            f.addProperty("taskKey", taskKey);
            store.table("files").add(f);
        }
        log.accept("FILES " + group + " " + taskKey + " +" + attachs.size() + " from " + zipName);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    // ---------------------------------------------------------------- login, report

    private JsonObject loginApp(Call c) {
        JsonObject u = store.find("users", "loginname", c.s("loginName").trim());
        String pw = c.s("passWord").trim();
        if (u == null || pw.isEmpty()
                || !(pw.equals(smsCodes.get(str(u, "loginname"))) || pw.equals(str(u, "password")))) {
            throw new Fail(1, "工号或验证码错误");
        }
        JsonObject user = new JsonObject();
        for (String key : u.keySet()) {
            user.addProperty(key, str(u, key));
        }
        log.accept("LOGIN " + str(u, "loginname") + " deviceId=" + c.s("deviceId"));
        return ok("登录成功", user);
    }

    private JsonObject getVerificationCode(Call c) {
        String name = c.s("loginName").trim();
        if (store.find("users", "loginname", name) == null) {
            throw new Fail(7, "工号不存在");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(name, code);
        log.accept("SMS " + name + " " + code);
        return ok("验证码已发送", null);
    }

    private JsonObject getReportUrl(Call c) {
        JsonObject u = knownUser(c, "userId");
        if (!"1".equals(str(u, "reportManagement"))) {
            throw new Fail(1, "无报表权限");
        }
        JsonObject o = new JsonObject();
        o.addProperty("reportUrl", c.base + "/report/" + str(u, "userid"));
        return ok("", o);
    }

    /** The report page of a user (counts of what the store holds for them), or null. */
    String reportPage(String userid) {
        JsonObject u = store.find("users", "userid", userid);
        if (u == null) {
            return null;
        }
        String[][] tables = {{"personalCustomers", "个人客户"}, {"enterpriseCustomers", "企业客户"},
                {"visitTasks", "客户拜访任务"}, {"factoryTasks", "审查访厂待提交"}, {"factoryHistory", "审查访厂已提交"},
                {"rvTasks", "客户回访待提交"}, {"rvHistory", "客户回访已提交"}, {"eqTasks", "设备交机任务"},
                {"eqHistory", "设备交机已提交"}};
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>报表管理</title></head><body><h3>")
                .append(str(u, "fullname").replace("&", "&amp;").replace("<", "&lt;"))
                .append(" 的业务报表</h3><table border=\"1\" cellpadding=\"4\">");
        for (String[] t : tables) {
            int n = 0;
            for (JsonObject r : store.rows(t[0])) {
                n += userid.equals(str(r, "owner")) ? 1 : 0;
            }
            sb.append("<tr><td>").append(t[1]).append("</td><td>").append(n).append("</td></tr>");
        }
        return sb.append("</table></body></html>").toString();
    }

    // ---------------------------------------------------------------- customers

    private JsonObject person(JsonObject row) {
        JsonObject v = view(row);
        v.addProperty("flag", str(store.find("idcardTypes", "code", str(row, "idcardType")), "flag"));
        return v;
    }

    private JsonObject idcardList(Call c) {
        knownUser(c, "userId");
        return ok("", store.table("idcardTypes").deepCopy());
    }

    private JsonObject addCupeCustomer(Call c) {
        String owner = str(knownUser(c, "userId"), "userid");
        String name = c.s("custName").trim();
        String idcard = c.s("idcard").trim();
        if (name.isEmpty() || idcard.isEmpty()) {
            throw new Fail(1, "姓名和证件号码不能为空");
        }
        need("idcardTypes", "code", c.s("idcardType"), "证件类型");
        for (JsonObject r : store.rows("personalCustomers")) {
            if (owner.equals(str(r, "owner")) && idcard.equals(str(r, "idcard"))) {
                throw new Fail(1, "该证件号码的客户已存在");
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("owner", owner);
        r.addProperty("custId", store.newId("PC"));
        r.addProperty("custName", name);
        r.addProperty("idcardType", c.s("idcardType"));
        r.addProperty("idcard", idcard);
        prepend("personalCustomers", r);
        return ok("新增成功", null);
    }

    private JsonObject addCucoCustomer(Call c) {
        String owner = str(knownUser(c, "userid"), "userid");
        if (c.s("custName").trim().isEmpty()) {
            throw new Fail(1, "企业名称不能为空");
        }
        JsonObject r = new JsonObject();
        r.addProperty("owner", owner);
        r.addProperty("custId", store.newId("EC"));
        for (String k : new String[] {"custName", "idcard", "accountLicense", "licenseKey", "address",
                "businessLicense", "startDate", "endDate"}) {
            r.addProperty(k, c.s(k).trim());
        }
        prepend("enterpriseCustomers", r);
        return ok("新增成功", null);
    }

    // ---------------------------------------------------------------- client visit, factory review

    private JsonObject taskSubmit(Call c) {
        need("visitTasks", "custId", c.s("custId"), "客户拜访任务");
        addFiles(c, "A01", c.s("custId"), null);
        return ok("提交成功", null);
    }

    /** Records the files and moves the project from factoryTasks to factoryHistory. */
    private JsonObject reTaskSubmit(Call c) {
        String prjtId = c.s("prjtId");
        JsonObject t = store.find("factoryTasks", "prjtId", prjtId);
        if (t == null) {
            throw new Fail(1, store.find("factoryHistory", "prjtId", prjtId) != null
                    ? "该项目已提交" : "审查访厂任务不存在：" + prjtId);
        }
        if (!str(t, "custId").equals(c.s("custId"))) {
            throw new Fail(1, "客户与项目不符：" + c.s("custId"));
        }
        addFiles(c, "A02", prjtId, null);
        store.table("factoryTasks").remove(t);
        prepend("factoryHistory", t);
        return ok("提交成功", null);
    }

    // ---------------------------------------------------------------- customer return visit

    private JsonObject exceptionTypes(Call c) {
        knownUser(c, "userid");
        return ok("", store.table("exceptionTypes").deepCopy());
    }

    private JsonObject questionnaireOf(String typeName) {
        JsonObject qn = store.questionnaire(typeName);
        if (qn == null) {
            throw new Fail(1, "未找到回访类型“" + typeName + "”的问卷");
        }
        return qn;
    }

    private static JsonObject byQuestionId(JsonArray questions, String questionId) {
        for (JsonElement e : questions) {
            if (str(e.getAsJsonObject(), "questionId").equals(questionId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject getQuestion(Call c) {
        knownUser(c, "userid");
        JsonObject qn = questionnaireOf(c.s("typeName"));
        JsonArray out = new JsonArray();
        for (JsonElement e : qn.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject().deepCopy();
            q.addProperty("questionnaireId", str(qn, "questionnaireId"));
            q.addProperty("answer", "");
            q.addProperty("explain", "");
            q.add("exceptionType", new JsonArray());
            out.add(q);
        }
        return ok("", text("task", out));
    }

    /** The summary (last question) text of a qList, "" for the empty marker "10000". */
    private static String explanation(JsonArray qList) {
        String d = qList.size() == 0 ? "" : str(qList.get(qList.size() - 1).getAsJsonObject(), "desribe");
        return d.equals("10000") ? "" : d;
    }

    /**
     * Options "<questionId>_<answer>_<sort>_<explain>" (explain may hold '_'); builds the history
     * record (version "new", statusBpm "10") from the task's questionnaire and moves the task
     * from rvTasks to rvHistory.
     */
    private JsonObject rvTaskSubmitV4(Call c) {
        String fuvbId = c.s("fuvbId");
        JsonObject t = store.find("rvTasks", "fuvbId", fuvbId);
        if (t == null) {
            throw new Fail(1, store.find("rvHistory", "fuvbId", fuvbId) != null
                    ? "该回访任务已提交" : "回访任务不存在：" + fuvbId);
        }
        JsonObject qn = questionnaireOf(str(t, "typeName"));
        JsonArray questions = qn.getAsJsonArray("questions");
        Map<String, String[]> answers = new HashMap<>();
        for (JsonElement e : c.list("options")) {
            String[] p = e.getAsString().split("_", 4);
            if (p.length < 4 || byQuestionId(questions, p[0]) == null) {
                throw new Fail(1, "问卷选项不符：" + e.getAsString());
            }
            answers.put(p[0], p);
        }
        JsonArray qList = new JsonArray();
        for (JsonElement e : questions) {
            JsonObject q = e.getAsJsonObject();
            String[] a = answers.get(str(q, "questionId"));
            JsonObject item = new JsonObject();
            item.addProperty("questionId", str(q, "questionId"));
            item.addProperty("questionTitle", str(q, "questionTitle"));
            item.addProperty("option", a == null ? "" : a[1]);
            item.addProperty("desribe", a == null ? "10000" : a[3]);
            item.addProperty("sort", str(q, "sort"));
            item.addProperty("questionnaireId", str(qn, "questionnaireId"));
            qList.add(item);
        }
        addFiles(c, "A04", fuvbId, null);
        JsonObject h = new JsonObject();
        for (String k : new String[] {"owner", "fuvbId", "taskId", "custName", "typeName", "createDate"}) {
            h.addProperty(k, str(t, k));
        }
        h.addProperty("visitDate", now("yyyy-MM-dd"));
        h.addProperty("explanation", explanation(qList));
        h.addProperty("exceptionType", c.s("exceptionType"));
        h.addProperty("statusBpm", "10");
        h.addProperty("version", "new");
        h.add("qList", qList);
        store.table("rvTasks").remove(t);
        prepend("rvHistory", h);
        return ok("提交成功", null);
    }

    /** A history record as sent: qList items completed with answer, exceptionType [] and defaultValue. */
    private JsonObject rvRecord(JsonObject row, Call c, boolean withFileId) {
        JsonObject v = view(row);
        if (!v.has("qList")) {
            v.add("qList", new JsonArray());
        }
        JsonObject qn = store.questionnaire(str(row, "typeName"));
        for (JsonElement e : v.getAsJsonArray("qList")) {
            JsonObject q = e.getAsJsonObject();
            JsonObject src = qn == null ? null : byQuestionId(qn.getAsJsonArray("questions"), str(q, "questionId"));
            if (src != null && src.has("defaultValue")) {
                q.add("defaultValue", src.get("defaultValue"));
            }
            q.addProperty("answer", "");
            q.add("exceptionType", new JsonArray());
        }
        v.add("attList", store.attList("A04", str(row, "fuvbId"), c.base, withFileId));
        return v;
    }

    private JsonObject distinguishHistoryRecordByVersion(Call c) {
        String owner = str(knownUser(c, "userid"), "userid");
        JsonObject r = store.find("rvHistory", "fuvbId", c.s("fuvbId"));
        if (r == null || !owner.equals(str(r, "owner"))) {
            throw new Fail(1, "回访记录不存在：" + c.s("fuvbId"));
        }
        return ok("", text("task", rvRecord(r, c, true)));
    }

    /**
     * Revises a "new" record: options "<questionId>_<option>_<sort>_<desribe>_<questionnaireId>"
     * (desribe may hold '_': the first three and the last field are split off), fileIds
     * (comma-joined) removes files, attachs add files.
     */
    private JsonObject rvTaskUpdate(Call c) {
        String fuvbId = c.s("fuvbId");
        JsonObject r = need("rvHistory", "fuvbId", fuvbId, "回访记录");
        if (!c.s("taskId").isEmpty() && !c.s("taskId").equals(str(r, "taskId"))) {
            throw new Fail(1, "任务编号不符：" + c.s("taskId"));
        }
        if (!"new".equals(str(r, "version"))
                || !("10".equals(str(r, "statusBpm")) || "40".equals(str(r, "statusBpm")))) {
            throw new Fail(1, "该回访记录不可修改");
        }
        JsonArray qList = r.getAsJsonArray("qList");
        Map<JsonObject, String[]> changes = new IdentityHashMap<>();
        for (JsonElement e : c.list("options")) {
            String[] p = e.getAsString().split("_", -1);
            JsonObject q = p.length < 5 ? null : byQuestionId(qList, p[0]);
            if (q == null) {
                throw new Fail(1, "问卷选项不符：" + e.getAsString());
            }
            changes.put(q, new String[] {p[1], String.join("_", Arrays.copyOfRange(p, 3, p.length - 1))});
        }
        Set<String> gone = new HashSet<>();
        for (String id : c.s("fileIds").split(",")) {
            if (!id.trim().isEmpty()) {
                gone.add(id.trim());
            }
        }
        Set<String> have = new HashSet<>();
        for (JsonObject f : store.files("A04", fuvbId)) {
            have.add(str(f, "fileId"));
        }
        if (!have.containsAll(gone)) {
            gone.removeAll(have);
            throw new Fail(1, "附件不存在：" + String.join(",", gone));
        }
        addFiles(c, "A04", fuvbId, null);
        for (Map.Entry<JsonObject, String[]> ch : changes.entrySet()) {
            ch.getKey().addProperty("option", ch.getValue()[0]);
            ch.getKey().addProperty("desribe", ch.getValue()[1]);
        }
        for (JsonObject f : store.files("A04", fuvbId)) {
            if (gone.contains(str(f, "fileId"))) {
                store.table("files").remove(f);
            }
        }
        r.addProperty("exceptionType", c.s("exceptionType"));
        r.addProperty("explanation", explanation(qList));
        return ok("修改成功", null);
    }

    // ---------------------------------------------------------------- equipment (A03) and guarantee (A05)

    private JsonObject eqTask(JsonObject row, Call c) {
        JsonObject v = view(row);
        v.addProperty("total", String.valueOf(v.getAsJsonArray("data").size()));
        v.add("attList", store.attList("A05", str(row, "rentId"), c.base, false));
        return v;
    }

    /** A history record: per device, one attList entry per A03 category with its picUrl list. */
    private JsonObject eqRecord(JsonObject row, Call c) {
        JsonObject v = view(row);
        JsonArray devices = v.getAsJsonArray("data");
        v.addProperty("total", devices.size());
        for (JsonElement d : devices) {
            JsonArray attList = new JsonArray();
            for (JsonElement ce : store.categories("A03")) {
                JsonObject cat = ce.getAsJsonObject();
                JsonArray urls = new JsonArray();
                for (JsonObject f : store.files("A03", str(row, "taskId"))) {
                    if (str(f, "reepId").equals(str(d.getAsJsonObject(), "reepId"))
                            && str(f, "attv3").equals(str(cat, "fId"))) {
                        urls.add(Store.url(c.base, str(f, "relaPath")));
                    }
                }
                JsonObject a = new JsonObject();
                a.addProperty("fId", str(cat, "fId"));
                a.addProperty("name", str(cat, "fClassName"));
                a.add("picUrl", urls);
                attList.add(a);
            }
            d.getAsJsonObject().add("attList", attList);
        }
        return v;
    }

    private static Set<String> deviceIds(JsonObject row) {
        Set<String> ids = new HashSet<>();
        for (JsonElement d : row.getAsJsonArray("data")) {
            ids.add(str(d.getAsJsonObject(), "reepId"));
        }
        return ids;
    }

    /** data: a JSON array text of the earlier handover submissions of rent paramId ("[]" = none). */
    private JsonObject findTaskByParameterId(Call c) {
        knownUser(c, "userid");
        if (!"2".equals(c.s("type"))) {
            throw new Fail(1, "不支持的任务类型：" + c.s("type"));
        }
        JsonArray out = new JsonArray();
        for (JsonObject h : store.rows("eqHistory")) {
            if (str(h, "rentId").equals(c.s("paramId"))) {
                JsonObject o = new JsonObject();
                for (String k : new String[] {"taskId", "rentId", "createDate", "status"}) {
                    o.add(k, h.get(k));
                }
                out.add(o);
            }
        }
        return ok("", new JsonPrimitive(out.toString()));
    }

    /** Creates the handover history record (status 1); code 2 when the rent was submitted before. */
    private JsonObject eqTaskSubmit(Call c) {
        String rentId = c.s("rentId");
        JsonObject t = need("eqTasks", "rentId", rentId, "交机任务");
        if (store.find("eqHistory", "rentId", rentId) != null) {
            throw new Fail(2, "已提交");
        }
        int taskId = 7000;
        for (JsonObject h : store.rows("eqHistory")) {
            taskId = Math.max(taskId, h.get("taskId").getAsInt() + 1);
        }
        addFiles(c, "A03", String.valueOf(taskId), deviceIds(t));
        JsonObject h = new JsonObject();
        h.addProperty("owner", str(t, "owner"));
        h.addProperty("taskId", taskId);
        for (String k : new String[] {"rentId", "rentCode", "rentName", "custName"}) {
            h.addProperty(k, str(t, k));
        }
        h.addProperty("createDate", now("yyyy-MM-dd HH:mm"));
        h.addProperty("status", 1);
        h.add("data", t.getAsJsonArray("data").deepCopy());
        prepend("eqHistory", h);
        return ok("提交成功", null);
    }

    private JsonObject eqPreservTaskSubmit(Call c) {
        need("eqTasks", "rentId", c.s("rentId"), "交机任务");
        addFiles(c, "A05", c.s("rentId"), null);
        return ok("提交成功", null);
    }

    private JsonObject eqTaskUpdate(Call c) {
        String owner = str(knownUser(c, "userid"), "userid");
        String taskId = String.valueOf(c.i("taskId", -1));
        JsonObject h = store.find("eqHistory", "taskId", taskId);
        if (h == null || !owner.equals(str(h, "owner"))) {
            throw new Fail(1, "交机记录不存在：" + c.s("taskId"));
        }
        if (h.get("status").getAsInt() != 1) {
            throw new Fail(1, "该交机记录不可修改");
        }
        addFiles(c, "A03", taskId, deviceIds(h));
        return ok("提交成功", null);
    }
}
