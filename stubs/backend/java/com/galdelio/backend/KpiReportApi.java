// Stands in for the app's REST back end, which can't be had: KPI charts aggregated from records.
package com.galdelio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

/**
 * Market KPIs (patrol tab: per task; business tab: per store channel) and person KPIs, all
 * computed from the "store_checks" records: one patrol or business check of a store by a user,
 * holding what was seen there. A check's keys (each optional):
 * pile_heads {MN, YL, QT: count}, first_pile_head and first_fcl (brand on the first pile-head /
 * full-case place), skus {MN, YL: [sku names]}, display [display standards met: 陈列, 特仑苏, 纯甄],
 * cny [CNY image standards met], fresh_days {brand: {白奶, 高端, 常温酸: days}},
 * promotions {brand: {category: kind}}, prices {brand: {category: [original, promotion or null]}},
 * sales {MN, YL: amount}, sales_target.
 * A check carries time (ms); a seeded one may carry days_ago instead, fixed to a time on first use,
 * so the seed falls inside the screens' default windows (the last ten days, today).
 * Records are picked by the request's dates and big/province region (from the check's store),
 * then grouped by day ("time") or by area: the markets of a given province, else the provinces of
 * a given big region, else the big regions. A figure is computed over the group's checks that
 * hold the key it reads.
 */
public class KpiReportApi {
    private static final String KPI = "v3/mengniu/kpi/";
    private static final String[] BRANDS = {"MN", "YL", "QT"};
    private static final String[] CATEGORIES = {"白奶", "高端", "常温酸"};
    private static final String[] ZUO_FLAVOURS = {"海盐", "生姜", "黑巧"};
    private static final String[] DISPLAY = {"陈列", "特仑苏", "纯甄"};
    private static final String[] FOUR_SKUS = {"特仑苏", "纯甄", "真果粒", "冠益乳"};
    private static final String[] PROMOTION_KINDS = {"本品买赠", "产品买赠", "礼品买赠", "买返减", "特价", "无活动", "其他", "无铺市"};

    /** One figure of a row: the check key it reads, and its value over the checks holding it. */
    private record Field(String source, Function<List<JsonObject>, JsonElement> value) {}

    public void register(BackendServer s) {
        for (String[] ch : new String[][]{{"modern", "v2_现代_"}, {"twenty_store", "v2_20_"}, {"ma", "v2_ma_"}}) {
            patrol(s, ch[0] + "/sku_count_by_area", true, skuCounts(ch[1], "平均铺货品项数", "伊犁"));
            patrol(s, ch[0] + "/sku_count_by_time", false, skuCounts(ch[1], "平均铺货品项数", "伊犁"));
        }
        patrol(s, "modern/zuo_by_area", true, zuo("v2_现代_"));
        patrol(s, "modern/zuo_by_time", false, zuo("v2_现代_"));
        patrol(s, "twenty_store/new_store_market_by_area", true, zuo("v2_20_"));
        patrol(s, "twenty_store/new_store_market_by_time", false, zuo("v2_20_"));
        patrol(s, "ma/new_store_market_by_area", true, zuo("v2_ma_"));
        patrol(s, "ma/new_store_market_by_time", false, zuo("v2_ma_"));
        patrol(s, "twenty_store/fcl_standard_detail_by_area", true, display("v2_20_"));
        patrol(s, "twenty_store/fcl_standard_detail_by_time", false, display("v2_20_"));
        patrol(s, "ma/fcl_standard_detail_by_area", true, display("v2_ma_"));
        patrol(s, "ma/fcl_standard_detail_by_time", false, display("v2_ma_"));
        patrol(s, "cny/sku_detail_by_area", true, cny());
        patrol(s, "cny/sku_detail_by_time", false, cny());
        patrol(s, "modern/heap_resource_percent_on_fold_line", false, pileHeads());
        patrol(s, "modern/heap_resource_percent_on_structure", true, pileHeads());
        s.route("GET", KPI + "modern/sku_day_old_by_area", true, c -> dayOld(c, true));
        s.route("GET", KPI + "modern/sku_day_old_by_time", true, c -> dayOld(c, false));
        s.route("GET", KPI + "modern/promotion_by_pie", true, this::promotionPie);
        s.route("GET", KPI + "modern/promotion_by_structure", true, this::promotionPrices);
        s.route("GET", "v3/mengniu/market_kpis", true, this::marketKpis);
        s.route("GET", "v3/mengniu/user_kpis", true, this::personKpis);
    }

    /** A patrol chart: rows of the given figures over the checks of the request's task_id. */
    private static void patrol(BackendServer s, String path, boolean byArea, Map<String, Field> spec) {
        s.route("GET", KPI + path, true, c -> AppApi.reply("chart_data",
                rows(group(c, checks(c, c.str("task_id"), null), byArea), byArea, spec)));
    }

    // ---- figure sets

    /** Average SKU count per brand; MN, YL (SKU totals) and total_count (checks) for area rows. */
    private static Map<String, Field> skuCounts(String prefix, String name, String ylName) {
        Map<String, Field> spec = new LinkedHashMap<>();
        perBrand(spec, prefix, "_" + name, new String[]{"蒙牛", ylName}, b -> avg("skus", r -> skus(r, b).size()));
        spec.put("MN", sum("skus", r -> skus(r, "MN").size()));
        spec.put("YL", sum("skus", r -> skus(r, "YL").size()));
        spec.put("total_count", count("skus"));
        return spec;
    }

    /** Share of checks with any ZUO SKU, and with each ZUO flavour. */
    private static Map<String, Field> zuo(String prefix) {
        Map<String, Field> spec = new LinkedHashMap<>();
        spec.put(prefix + "蒙牛_ZUO_新品铺市", rate("skus", r -> skus(r, "MN").stream().anyMatch(n -> n.startsWith("ZUO"))));
        for (String f : ZUO_FLAVOURS) {
            spec.put(prefix + "蒙牛_ZUO_" + f + "_新品铺市", rate("skus", r -> skus(r, "MN").contains("ZUO" + f)));
        }
        return spec;
    }

    /** Share of checks meeting each display standard, and all of them (总). */
    private static Map<String, Field> display(String prefix) {
        Map<String, Field> spec = new LinkedHashMap<>();
        spec.put(prefix + "蒙牛_总_陈列达标", rate("display", KpiReportApi::displayMet));
        spec.put(prefix + "蒙牛_陈列达标", rate("display", r -> has(r, "display", "陈列")));
        spec.put(prefix + "蒙牛_特仑苏_陈列达标", rate("display", r -> has(r, "display", "特仑苏")));
        spec.put(prefix + "蒙牛_纯甄_陈列达标", rate("display", r -> has(r, "display", "纯甄")));
        return spec;
    }

    private static Map<String, Field> cny() {
        Map<String, Field> spec = new LinkedHashMap<>();
        for (String item : new String[]{"特仑苏", "纯甄", "年货大街", "基础品牌"}) {
            spec.put("v2_专项_CNY_蒙牛_" + item + "_形象达标", rate("cny", r -> has(r, "cny", item)));
        }
        return spec;
    }

    /** Pile-head totals and shares per brand; MN, YL, QT and total_count as totals for area rows. */
    private static Map<String, Field> pileHeads() {
        Map<String, Field> spec = new LinkedHashMap<>();
        String[] names = {"蒙牛", "伊犁", "其它"};
        perBrand(spec, "v2_现代_", "_堆头总数", names, b -> sum("pile_heads", r -> piles(r, b)));
        perBrand(spec, "v2_现代_", "_堆头资源占有率", names, KpiReportApi::pileShare);
        pileTotals(spec);
        return spec;
    }

    private static void pileTotals(Map<String, Field> spec) {
        for (String b : BRANDS) spec.put(b, sum("pile_heads", r -> piles(r, b)));
        spec.put("total_count", sum("pile_heads", r -> piles(r, null)));
    }

    private static Field pileShare(String brand) {
        return ratio("pile_heads", r -> piles(r, brand), r -> piles(r, null));
    }

    // ---- patrol charts with their own shapes

    /**
     * Day-age spread of the requested SKU tag (日龄_白奶 ...; all three without one):
     * {MN: [rows], YL: [rows]}, each row's figure a list of {fresh_day_count, store_count}.
     */
    private JsonObject dayOld(Call c, boolean byArea) throws ApiError {
        String tag = c.str("sku_tag_name");
        String[] categories = tag == null ? CATEGORIES : new String[]{category(tag)};
        Map<String, List<JsonObject>> groups = group(c, checks(c, c.str("task_id"), null), byArea);
        JsonObject o = new JsonObject();
        for (String[] brand : new String[][]{{"MN", "蒙牛"}, {"YL", "伊犁"}}) {
            Map<String, Field> spec = new LinkedHashMap<>();
            for (String cat : categories) {
                spec.put("v2_现代_" + brand[1] + "_日龄_" + cat, new Field("fresh_days", g -> {
                    Map<Integer, Integer> stores = new TreeMap<>();
                    for (JsonObject r : g) {
                        JsonElement days = path(r, "fresh_days", brand[0], cat);
                        if (days != null) stores.merge(days.getAsInt(), 1, Integer::sum);
                    }
                    JsonArray a = new JsonArray();
                    stores.forEach((days, n) -> {
                        JsonObject e = new JsonObject();
                        e.addProperty("fresh_day_count", days);
                        e.addProperty("store_count", n);
                        a.add(e);
                    });
                    return a;
                }));
            }
            o.add(brand[0], rows(groups, byArea, spec));
        }
        return o;
    }

    /** Stores per promotion kind for the tag's category (促销_白奶 ...), for MN and YL. */
    private JsonObject promotionPie(Call c) throws ApiError {
        String cat = category(c.required("promotion_tag_name"));
        List<JsonObject> checks = checks(c, c.str("task_id"), null);
        JsonObject o = new JsonObject();
        for (String brand : new String[]{"MN", "YL"}) {
            JsonObject pie = new JsonObject();
            for (String kind : PROMOTION_KINDS) pie.addProperty(kind, 0);
            for (JsonObject r : checks) {
                JsonElement kind = path(r, "promotions", brand, cat);
                if (kind != null && pie.has(kind.getAsString())) {
                    pie.addProperty(kind.getAsString(), pie.get(kind.getAsString()).getAsInt() + 1);
                }
            }
            o.add(brand, pie);
        }
        return o;
    }

    /** Stores per price of the tag's category, original (原价) or promotion (促销价) price. */
    private JsonObject promotionPrices(Call c) throws ApiError {
        String cat = category(c.required("promotion_tag_name"));
        String priceType = c.required("price_type");
        int index;
        switch (priceType) {
            case "原价": index = 0; break;
            case "促销价": index = 1; break;
            default: throw Call.paramError("price_type");
        }
        List<JsonObject> checks = checks(c, c.str("task_id"), null);
        JsonObject o = new JsonObject();
        for (String brand : new String[]{"MN", "YL"}) {
            Map<Double, Integer> stores = new TreeMap<>();
            for (JsonObject r : checks) {
                JsonElement prices = path(r, "prices", brand, cat);
                if (prices != null && !prices.getAsJsonArray().get(index).isJsonNull()) {
                    stores.merge(prices.getAsJsonArray().get(index).getAsDouble(), 1, Integer::sum);
                }
            }
            JsonArray a = new JsonArray();
            stores.forEach((price, n) -> {
                JsonObject e = new JsonObject();
                e.addProperty("price", price);
                e.addProperty("total_count", n);
                a.add(e);
            });
            o.add(brand, a);
        }
        return o;
    }

    // ---- business tab

    /**
     * One business KPI (kpi_tag, e.g. v2_大区_现代_单店销量比) over the checks of stores of the
     * mengniu_first_channel, by time or by area (dimension). Figure names are the tag, or the tag's
     * prefix + brand + "_" + KPI name; day-age and promotion KPIs answer {MN: [rows], YL: [rows]}.
     */
    private JsonObject marketKpis(Call c) throws ApiError {
        String tag = c.required("kpi_tag");
        boolean byArea = "area".equals(c.str("dimension"));
        Map<String, List<JsonObject>> groups = group(c, checks(c, null, c.str("mengniu_first_channel")), byArea);
        int cut = tag.lastIndexOf('_') + 1;
        String prefix = tag.substring(0, cut), kpi = tag.substring(cut);
        Map<String, Field> spec = new LinkedHashMap<>();
        switch (kpi) {
            case "任务量完成率":
                spec.put(tag, ratio("sales", r -> State.num(r.getAsJsonObject("sales"), "MN"), r -> State.num(r, "sales_target")));
                break;
            case "单店销量比":
                spec.put(tag, ratio("sales", r -> State.num(r.getAsJsonObject("sales"), "MN"),
                        r -> State.num(r.getAsJsonObject("sales"), "YL")));
                break;
            case "堆头资源占有率":
                perBrand(spec, prefix, "_" + kpi, new String[]{"蒙牛", "YL", "其它"}, KpiReportApi::pileShare);
                pileTotals(spec);
                break;
            case "铺货品项":
            case "平均铺货品项数":
                spec = skuCounts(prefix, kpi, "YL");
                break;
            case "品牌铺市率":
                perBrand(spec, prefix, "_" + kpi, new String[]{"蒙牛", "YL"}, b -> rate("skus", r -> !skus(r, b).isEmpty()));
                spec.put("MN", sum("skus", r -> skus(r, "MN").isEmpty() ? 0 : 1));
                spec.put("YL", sum("skus", r -> skus(r, "YL").isEmpty() ? 0 : 1));
                spec.put("total_count", count("skus"));
                break;
            case "4品铺市达标":
                spec.put(tag, rate("skus", r -> skus(r, "MN").containsAll(List.of(FOUR_SKUS))));
                break;
            case "ZUO酸奶铺市":
                spec.put(tag, rate("skus", r -> skus(r, "MN").stream().anyMatch(n -> n.startsWith("ZUO"))));
                break;
            case "整箱达标率":
                spec.put(tag, rate("display", KpiReportApi::displayMet));
                break;
            case "整箱第一位置品牌":
                perBrand(spec, prefix, "_" + kpi, new String[]{"蒙牛", "YL"}, b -> rate("first_fcl", r -> b.equals(State.str(r, "first_fcl"))));
                break;
            case "堆头第一位置品牌":
                perBrand(spec, prefix, "_" + kpi, new String[]{"蒙牛", "YL", "QT"},
                        b -> rate("first_pile_head", r -> b.equals(State.str(r, "first_pile_head"))));
                break;
            case "白奶日龄":
            case "高端奶日龄":
            case "常温酸日龄":
                return byBrand(groups, byArea, b -> prefix + b + "_日龄_" + category(kpi),
                        b -> mean("fresh_days", r -> path(r, "fresh_days", b, category(kpi))));
            case "白奶促销力度":
            case "高端奶促销力度":
            case "常温酸促销力度":
                // average discount of the promotion price, in percent of the original price
                return byBrand(groups, byArea, b -> prefix + b + "_促销力度_" + category(kpi), b -> mean("prices", r -> {
                    JsonElement p = path(r, "prices", b, category(kpi));
                    if (p == null || p.getAsJsonArray().get(1).isJsonNull()) return null;
                    double original = p.getAsJsonArray().get(0).getAsDouble();
                    return new JsonPrimitive((original - p.getAsJsonArray().get(1).getAsDouble()) / original * 100);
                }));
            default:
                throw Call.paramError("kpi_tag");
        }
        return AppApi.reply("chart_data", rows(groups, byArea, spec));
    }

    /** {MN: [rows], YL: [rows]} with one figure per row; field names use 蒙牛 and YL. */
    private static JsonObject byBrand(Map<String, List<JsonObject>> groups, boolean byArea,
                                      Function<String, String> name, Function<String, Field> field) {
        JsonObject o = new JsonObject();
        for (String brand : new String[]{"MN", "YL"}) {
            Map<String, Field> spec = new LinkedHashMap<>();
            spec.put(name.apply("MN".equals(brand) ? "蒙牛" : "YL"), field.apply(brand));
            o.add(brand, rows(groups, byArea, spec));
        }
        return o;
    }

    // ---- person KPIs

    /**
     * For the users of user_role inside the given regions: how many distinct stores (or
     * districts, cities, provinces: statistical_item) they visited, per store channel, by day or
     * (query_type area) by the region level below the deepest filter given (head patrollers: user
     * region, small group; head officers: none), down to the user. Visits are the "visits" and
     * "store_checks" records.
     */
    private JsonObject personKpis(Call c) throws ApiError {
        String role = c.required("user_role");
        boolean byDay = "day".equals(c.str("query_type"));
        String item = c.str("statistical_item");
        String itemKey = item == null || "poi".equals(item) ? "_id" : item + "_name";
        LocalDate from = day(longParam(c, "start_date")), to = day(longParam(c, "end_date"));
        // user field -> request parameter
        Map<String, String> filters = new LinkedHashMap<>();
        filters.put("mengniu_big_region", "mengniu_big_region");
        filters.put("mengniu_province_region", "mengniu_province_region");
        filters.put("mengniu_market", "mengniu_market_region");
        filters.put("mengniu_user_region", "mengniu_user_region");
        filters.put("mengniu_small_group", "mengniu_small_group");
        List<String> levels = switch (role) {
            case "head_officer" -> List.of();
            case "head_patroller" -> List.of("mengniu_user_region", "mengniu_small_group");
            default -> List.of("mengniu_big_region", "mengniu_province_region", "mengniu_market");
        };
        int next = 0;
        for (int i = 0; i < levels.size(); i++) {
            if (given(c, filters.get(levels.get(i))) != null) next = i + 1;
        }
        String level = next < levels.size() ? levels.get(next) : "nickname";
        Map<String, JsonObject> users = new LinkedHashMap<>();
        for (JsonObject u : c.state.list("users")) {
            if (!role.equals(State.str(u, "role")) && !State.contains(u, "roles", role)) continue;
            boolean inside = true;
            for (Map.Entry<String, String> f : filters.entrySet()) {
                String want = given(c, f.getValue());
                if (want != null && !want.equals(State.str(u, f.getKey()))) inside = false;
            }
            if (inside) users.put(State.id(u), u);
        }
        Map<String, Map<String, Set<String>>> groups = new TreeMap<>(Comparator.nullsFirst(Comparator.naturalOrder()));
        for (JsonObject v : visits(c.state)) {
            JsonObject user = users.get(State.str(v, "user_id"));
            JsonObject poi = c.state.find("pois", "_id", State.str(v, "poi_id"));
            LocalDate d = day((long) State.num(v, "time"));
            if (user == null || poi == null || d.isBefore(from) || d.isAfter(to)) continue;
            String key = byDay ? d.toString() : State.str(user, level);
            groups.computeIfAbsent(key, k -> new TreeMap<>(Comparator.nullsFirst(Comparator.naturalOrder())))
                    .computeIfAbsent(State.str(poi, "mengniu_first_channel"), k -> new HashSet<>())
                    .add(State.str(poi, itemKey));
        }
        JsonArray rows = new JsonArray();
        groups.forEach((name, channels) -> {
            JsonObject row = new JsonObject();
            row.addProperty("display_name", name);
            JsonArray statistics = new JsonArray();
            channels.forEach((channel, items) -> {
                JsonObject st = new JsonObject();
                st.addProperty("mengniu_first_channel", channel);
                st.addProperty("count", items.size());
                statistics.add(st);
            });
            row.add("statistics", statistics);
            rows.add(row);
        });
        return AppApi.reply("chart_data", rows);
    }

    // ---- records

    /** The store checks, with seeded days_ago turned into a time (that day, 09:00). */
    static List<JsonObject> storeChecks(State state) {
        List<JsonObject> checks = state.list("store_checks");
        for (JsonObject r : checks) {
            if (r.has("days_ago")) {
                LocalDate d = LocalDate.now().minusDays(r.remove("days_ago").getAsLong());
                r.addProperty("time", d.atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
            }
        }
        return checks;
    }

    /** Every visit of a store: the "visits" records and the store checks (user_id, poi_id, time). */
    static List<JsonObject> visits(State state) {
        List<JsonObject> all = new ArrayList<>(state.list("visits"));
        all.addAll(storeChecks(state));
        return all;
    }

    /** The checks in the request's dates and big/province region, of the task or store channel if given. */
    private static List<JsonObject> checks(Call c, String taskId, String channel) throws ApiError {
        LocalDate from = day(longParam(c, "start_date")), to = day(longParam(c, "end_date"));
        String big = given(c, "mengniu_big_region"), province = given(c, "mengniu_province_region");
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject r : storeChecks(c.state)) {
            JsonObject poi = c.state.find("pois", "_id", State.str(r, "poi_id"));
            LocalDate d = day((long) State.num(r, "time"));
            if (poi == null || d.isBefore(from) || d.isAfter(to)) continue;
            if (taskId != null && !taskId.isEmpty() && !taskId.equals(State.str(r, "task_id"))) continue;
            if (channel != null && !channel.equals(State.str(poi, "mengniu_first_channel"))) continue;
            if (big != null && !big.equals(State.str(poi, "mengniu_big_region"))) continue;
            if (province != null && !province.equals(State.str(poi, "mengniu_province_region"))) continue;
            result.add(r);
        }
        return result;
    }

    /** Checks by day (yyyy-MM-dd) or by the area level the request's regions leave open. */
    private static Map<String, List<JsonObject>> group(Call c, List<JsonObject> checks, boolean byArea) {
        String level = given(c, "mengniu_province_region") != null ? "mengniu_market"
                : given(c, "mengniu_big_region") != null ? "mengniu_province_region" : "mengniu_big_region";
        Map<String, List<JsonObject>> groups = new TreeMap<>();
        for (JsonObject r : checks) {
            String key = byArea ? State.str(c.state.find("pois", "_id", State.str(r, "poi_id")), level)
                    : day((long) State.num(r, "time")).toString();
            if (key != null) groups.computeIfAbsent(key, k -> new ArrayList<>()).add(r);
        }
        return groups;
    }

    /** One row per group holding any key the figures read: {time or area_name, figures...}. */
    private static JsonArray rows(Map<String, List<JsonObject>> groups, boolean byArea, Map<String, Field> spec) {
        JsonArray rows = new JsonArray();
        groups.forEach((key, group) -> {
            JsonObject row = new JsonObject();
            row.addProperty(byArea ? "area_name" : "time", key);
            boolean held = false;
            for (Map.Entry<String, Field> f : spec.entrySet()) {
                List<JsonObject> holding = new ArrayList<>();
                for (JsonObject r : group) {
                    if (r.has(f.getValue().source())) holding.add(r);
                }
                held |= !holding.isEmpty();
                row.add(f.getKey(), f.getValue().value().apply(holding));
            }
            if (held) rows.add(row);
        });
        return rows;
    }

    // ---- figures

    private static void perBrand(Map<String, Field> spec, String prefix, String suffix, String[] names,
                                 Function<String, Field> field) {
        for (int i = 0; i < names.length; i++) spec.put(prefix + names[i] + suffix, field.apply(BRANDS[i]));
    }

    private static Field count(String source) {
        return new Field(source, g -> number(g.size()));
    }

    private static Field sum(String source, ToDoubleFunction<JsonObject> f) {
        return new Field(source, g -> number(total(g, f)));
    }

    private static Field avg(String source, ToDoubleFunction<JsonObject> f) {
        return new Field(source, g -> number(g.isEmpty() ? 0 : total(g, f) / g.size()));
    }

    private static Field rate(String source, Predicate<JsonObject> p) {
        return avg(source, r -> p.test(r) ? 1 : 0);
    }

    private static Field ratio(String source, ToDoubleFunction<JsonObject> part, ToDoubleFunction<JsonObject> whole) {
        return new Field(source, g -> {
            double w = total(g, whole);
            return number(w == 0 ? 0 : total(g, part) / w);
        });
    }

    /** Average of the values present (null: not observed). */
    private static Field mean(String source, Function<JsonObject, JsonElement> f) {
        return new Field(source, g -> {
            double sum = 0;
            int n = 0;
            for (JsonObject r : g) {
                JsonElement v = f.apply(r);
                if (v == null) continue;
                sum += v.getAsDouble();
                n++;
            }
            return number(n == 0 ? 0 : sum / n);
        });
    }

    private static double total(List<JsonObject> g, ToDoubleFunction<JsonObject> f) {
        double t = 0;
        for (JsonObject r : g) t += f.applyAsDouble(r);
        return t;
    }

    /** Whole numbers as integers (the app reads counts into int fields). */
    private static JsonPrimitive number(double v) {
        return v == Math.rint(v) ? new JsonPrimitive((long) v) : new JsonPrimitive(v);
    }

    // ---- check fields

    private static List<String> skus(JsonObject r, String brand) {
        List<String> names = new ArrayList<>();
        JsonElement e = path(r, "skus", brand);
        if (e != null) e.getAsJsonArray().forEach(n -> names.add(n.getAsString()));
        return names;
    }

    /** A brand's pile heads, or all of them for null. */
    private static double piles(JsonObject r, String brand) {
        JsonObject p = r.getAsJsonObject("pile_heads");
        if (brand != null) return State.num(p, brand);
        double t = 0;
        for (String b : BRANDS) t += State.num(p, b);
        return t;
    }

    private static boolean has(JsonObject r, String key, String item) {
        return State.contains(r, key, item);
    }

    private static boolean displayMet(JsonObject r) {
        for (String d : DISPLAY) {
            if (!has(r, "display", d)) return false;
        }
        return true;
    }

    /** A nested value, or null where any step is missing or null. */
    private static JsonElement path(JsonObject o, String... keys) {
        JsonElement e = o;
        for (String k : keys) {
            if (e == null || !e.isJsonObject()) return null;
            e = e.getAsJsonObject().get(k);
        }
        return e == null || e.isJsonNull() ? null : e;
    }

    /** The product category of a tag or KPI name: 日龄_白奶, 促销_高端, 高端奶日龄 ... */
    private static String category(String tag) {
        for (String cat : CATEGORIES) {
            if (tag.contains(cat)) return cat;
        }
        return tag;
    }

    // ---- request values

    private static String given(Call c, String name) {
        String v = c.str(name);
        return v == null || v.isEmpty() ? null : v;
    }

    static long longParam(Call c, String name) throws ApiError {
        try {
            return Long.parseLong(c.required(name));
        } catch (NumberFormatException e) {
            throw Call.paramError(name);
        }
    }

    static LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
