/*
 * Part of the local replacement of the app's API server (see WishBeenServer): the earnings area,
 * offered to logged-in Korean users. Applications as travel writer and influencer, the revenues
 * of published plans and of shared contents, WishBeen points and their history, cash-back
 * partners, requests and balance, transfers of points or cash back to the bank account, and the
 * bank account details with the bank codes. Kept on the Store's users (approvalTravelWriter,
 * isInfluencer, totalWbp, totalCashBack, the account fields) and in lists of its own, seeded
 * from the "earnings" section of seed.json.
 */
package wishbeen.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every request handler below runs under the shared Store's monitor (synchronized (store), the
 * same lock DiscoverStore takes), so changes to users and to these lists are serialized with any
 * other code that holds that lock. The lists start as deep copies of the seed and are changed in
 * place afterwards.
 */
public final class EarningStore {

    /** The smallest transfers to the bank account, as the app checks them. */
    public static final int MIN_POINT_TRANSFER = 100_000;
    /**
     * Compared with the requested amount in transfer. For example, a cash-back transfer of 9,999
     * is refused, and one of 10,000 passes if the balance covers it.
     */
    public static final int MIN_CASH_BACK_TRANSFER = 10_000;
    /**
     * The bank-account fields on a user. saveAccount requires and stores all five, and
     * accountComplete checks all five before any transfer. Only bankCode, accountNumber and
     * accountName are copied into a transfer record.
     */
    static final String[] ACCOUNT_FIELDS = {"tel", "bankCode", "accountNumber", "accountName", "residentRegistrationNumber"};

    /**
     * Source of the user records, plans, spots and posts, and the lock object for every handler.
     */
    private final Store store;
    /**
     * Kept private; the bankCodes route answers a deep copy, so callers cannot change the stored
     * list.
     */
    private final ArrayNode bankCodes;
    /**
     * The live groups. partner() looks up reservationInfo here, so cashBackPartnerGroups renames
     * that field only on its copy.
     */
    private final ArrayNode partnerGroups;
    /**
     * Publication records: planId, state and firstPublishDate. The owning user comes from the
     * plan's authorId, not from this record.
     */
    private final List<ObjectNode> publishedPlans = new ArrayList<>();
    /**
     * Daily rows per planId with wbp and count, summed by publishedPlanOut and listed by
     * planRevenues.
     */
    private final List<ObjectNode> planRevenues = new ArrayList<>();
    /**
     * Seeded shares per userId, cType and cId with a date. mySharedContents adds newer shares only
     * to its answer, not to this list.
     */
    private final List<ObjectNode> sharedContents = new ArrayList<>();
    /**
     * Daily rows per user and content with pvr and cp counts and points.
     */
    private final List<ObjectNode> sharedContentRevenues = new ArrayList<>();
    /**
     * Points history rows with userId, date, incWbp and detail. transfer appends negative rows.
     */
    private final List<ObjectNode> points = new ArrayList<>();
    /**
     * Cash-back history rows with inc in place of incWbp; shaped like the points rows otherwise.
     */
    private final List<ObjectNode> cashBacks = new ArrayList<>();
    private final List<ObjectNode> cashBackRequests = new ArrayList<>();
    /**
     * Written only by transfer and read only through transfers().
     */
    private final List<ObjectNode> transfers = new ArrayList<>();
    /**
     * Suffix for new request ids, giving cbr-new-1, cbr-new-2 and so on. It counts per
     * EarningStore instance and is only incremented under the store lock.
     */
    private int nextRequest = 1;

    /**
     * Reads the "earnings" section of seed.json. The seed must hold bankCodes and
     * cashBackPartnerGroups as arrays, or the ArrayNode casts fail. A missing list section just
     * leaves its list empty.
     */
    EarningStore(Store store) {
        this.store = store;
        JsonNode seed;
        // try-with-resources closes the resource stream once the tree is read.
        try (InputStream in = Store.class.getResourceAsStream("/wishbeen/server/seed.json")) {
            seed = Store.JSON.readTree(in).path("earnings");
        } catch (IOException e) {
            // Wraps the IOException so a broken seed stops construction rather than leaving a
            // half-filled store.
            throw new IllegalStateException("Cannot read the seed's earnings", e);
        }
        // Deep copies keep the parsed seed tree out of the stored state.
        bankCodes = (ArrayNode) seed.path("bankCodes").deepCopy();
        partnerGroups = (ArrayNode) seed.path("cashBackPartnerGroups").deepCopy();
        copy(seed, "publishedPlans", publishedPlans);
        copy(seed, "planRevenues", planRevenues);
        copy(seed, "sharedContents", sharedContents);
        copy(seed, "sharedContentRevenues", sharedContentRevenues);
        copy(seed, "wishBeenPoints", points);
        copy(seed, "cashBacks", cashBacks);
        copy(seed, "cashBackRequests", cashBackRequests);
    }

    /**
     * Appends a deep copy of each element of seed[field]; each element must be a JSON object, or
     * the cast fails. A missing field makes path return a missing node, which has no elements, so
     * nothing is added.
     */
    private static void copy(JsonNode seed, String field, List<ObjectNode> into) {
        for (JsonNode n : seed.path(field)) into.add((ObjectNode) n.deepCopy());
    }

    /** The routes of this area; WishBeenServer adds them to its list. */
    static void routes() {
        // Every handler fetches the current EarningStore through WishBeenServer.earnings() at
        // request time. r.userId may be null, which me() turns into a login error.
        WishBeenServer.route("POST", "/applyTravelWriter", r -> WishBeenServer.earnings().applyTravelWriter(r.userId, r.json()));
        WishBeenServer.route("GET", "/myPublishedPlanRevenues", r -> WishBeenServer.earnings().myPublishedPlanRevenues(r.userId, r.params));
        WishBeenServer.route("GET", "/planRevenues", r -> WishBeenServer.earnings().planRevenues(r.userId, r.params));
        WishBeenServer.route("POST", "/applyInfluencer", r -> WishBeenServer.earnings().applyInfluencer(r.userId, r.json()));
        WishBeenServer.route("GET", "/mySharedContents", r -> WishBeenServer.earnings().mySharedContents(r.userId, r.params));
        WishBeenServer.route("GET", "/mySharedContentRevenues", r -> WishBeenServer.earnings().mySharedContentRevenues(r.userId, r.params));
        WishBeenServer.route("GET", "/myWishBeenPoints", r -> WishBeenServer.earnings().myWishBeenPoints(r.userId, r.params));
        // The points and cash-back transfers share one method; the boolean picks cash back (true)
        // or points (false).
        WishBeenServer.route("PUT", "/users/wishBeenPointToAccountTransfer", r -> WishBeenServer.earnings().transfer(r.userId, r.json(), false));
        WishBeenServer.route("GET", "/cashBackPartnerGroups", r -> WishBeenServer.earnings().cashBackPartnerGroups());
        WishBeenServer.route("GET", "/myCashBackRequests", r -> WishBeenServer.earnings().myCashBackRequests(r.userId, r.params));
        WishBeenServer.route("POST", "/cashBackRequest", r -> WishBeenServer.earnings().requestCashBack(r.userId, r.json()));
        WishBeenServer.route("GET", "/myCashBacks", r -> WishBeenServer.earnings().myCashBacks(r.userId, r.params));
        WishBeenServer.route("PUT", "/users/cashBackToAccountTransfer", r -> WishBeenServer.earnings().transfer(r.userId, r.json(), true));
        // Answers a deep copy, so a caller cannot alter the stored bank codes.
        WishBeenServer.route("GET", "/bankCodes", r -> WishBeenServer.earnings().bankCodes.deepCopy());
        WishBeenServer.route("PUT", "/user/account", r -> WishBeenServer.earnings().saveAccount(r.userId, r.json()));
    }

    /*-----------------------------------------------------------------------*/
    /*   Applications                                                        */
    /*-----------------------------------------------------------------------*/

    /**
     * POST applyTravelWriter {accountName, tel, refWriterUrl, acceptTerms}: only from a user with a
     * verified email who has not applied yet (approvalTravelWriter "no" or none); the application
     * waits for the operator ("waitingApproval"). Answers the message the app shows.
     */
    JsonNode applyTravelWriter(String userId, JsonNode body) {
        // The state checks come before the email and terms checks, so an existing application is
        // reported first. A missing approvalTravelWriter counts as "no".
        synchronized (store) {
            ObjectNode user = me(userId);
            String state = user.path("approvalTravelWriter").asText("no");
            if (state.equals("waitingApproval")) throw invalid("Your application is waiting for approval.");
            if (state.equals("yes")) throw invalid("You are already a travel writer.");
            if (state.equals("denied")) throw invalid("Your application was denied.");
            checkEmail(user);
            checkTerms(body);
            // putObject replaces any earlier travelWriterApplication on the user.
            ObjectNode application = user.putObject("travelWriterApplication");
            // required trims each value and throws invalid param when it is empty or absent.
            for (String f : new String[]{"accountName", "tel", "refWriterUrl"}) application.put(f, required(body, f));
            application.put("appliedAt", Store.iso(System.currentTimeMillis()));
            // Setting waitingApproval makes a second application fail at the first check until
            // decideTravelWriter runs.
            user.put("approvalTravelWriter", "waitingApproval");
            return Store.JSON.getNodeFactory().textNode("Your application was received. We will let you know once it is reviewed.");
        }
    }

    /** The operator's decision on a waiting travel-writer application. */
    public void decideTravelWriter(String userId, boolean approve) {
        synchronized (store) {
            // Uses user(), not me(), because this is the operator's call rather than a logged-in
            // request.
            ObjectNode user = user(userId);
            // Only a waitingApproval state can be decided. The result is final, since the apply
            // path refuses both "yes" and "denied".
            if (!"waitingApproval".equals(user.path("approvalTravelWriter").asText())) throw invalid("No application is waiting.");
            user.put("approvalTravelWriter", approve ? "yes" : "denied");
        }
    }

    /** POST applyInfluencer {acceptTerms}: the user becomes an influencer at once. */
    JsonNode applyInfluencer(String userId, JsonNode body) {
        // Unlike applyTravelWriter, this only checks the flag and the terms; there is no email
        // check.
        synchronized (store) {
            ObjectNode user = me(userId);
            if (user.path("isInfluencer").asBoolean()) throw invalid("You are already an influencer.");
            checkTerms(body);
            user.put("isInfluencer", true);
            user.put("influencerSince", Store.iso(System.currentTimeMillis()));
            return Store.JSON.getNodeFactory().textNode("You are now an influencer. Share contents to earn points.");
        }
    }

    /*-----------------------------------------------------------------------*/
    /*   Revenues                                                            */
    /*-----------------------------------------------------------------------*/

    /** GET myPublishedPlanRevenues?pageNum&perPage&sortBy: the travel writer's published plans with their totals, newest publication first. */
    JsonNode myPublishedPlanRevenues(String userId, Store.Params p) {
        // Access needs approvalTravelWriter exactly "yes"; "waitingApproval" and "denied" are
        // refused.
        synchronized (store) {
            ObjectNode user = me(userId);
            if (!"yes".equals(user.path("approvalTravelWriter").asText())) throw invalid("Only travel writers have published plan revenues.");
            List<ObjectNode> out = new ArrayList<>();
            for (ObjectNode pub : publishedPlans) {
                ObjectNode plan = store.plans.get(pub.path("planId").asText());
                // Skips publications whose plan is gone or belongs to someone else, so only the
                // caller's own plans are listed.
                if (plan == null || !userId.equals(plan.path("authorId").asText())) continue;
                out.add(publishedPlanOut(plan, pub));
            }
            // Compares firstPublishDateForPVR as strings, newest first. The sortBy parameter plays
            // no part here.
            out.sort(Comparator.comparing((ObjectNode o) -> o.path("firstPublishDateForPVR").asText()).reversed());
            return page(out, p);
        }
    }

    /**
     * Builds one row: the plan's id, name and image plus totals summed over every planRevenues row
     * with this planId. For example, rows with wbp 1.5 and 2 and counts 10 and 5 give "3.50" and
     * "15".
     */
    private ObjectNode publishedPlanOut(ObjectNode plan, ObjectNode pub) {
        String planId = plan.get("_id").asText();
        ObjectNode out = Store.JSON.createObjectNode();
        out.put("_id", planId);
        out.put("name", plan.path("name").asText());
        if (plan.has("planImg")) out.set("planImg", plan.get("planImg").deepCopy());
        double wbp = 0;
        long views = 0;
        for (ObjectNode r : planRevenues) {
            if (!planId.equals(r.path("planId").asText())) continue;
            wbp += r.path("wbp").asDouble();
            views += r.path("count").asLong();
        }
        // A missing state defaults to "p". Then "w" shows as Waiting, "s" as Stopped, and any
        // other value as Publishing.
        String state = pub.path("state").asText("p");
        out.put("statePublishForPVR", state);
        out.put("firstPublishDateForPVR", pub.path("firstPublishDate").asText());
        out.put("formattedTotalWbp", money(wbp));
        // Locale.US grouping: 12345 views become "12,345".
        out.put("formattedTotalPvrCount", String.format(Locale.US, "%,d", views));
        out.put("formattedStatePublishForPVR", state.equals("w") ? "Waiting" : state.equals("s") ? "Stopped" : "Publishing");
        out.put("formattedFirstPublishDateForPVR", pub.path("firstPublishDate").asText());
        return out;
    }

    /** GET planRevenues?planId&pageNum&perPage&sortBy: the daily revenue of one's own published plan, latest first. */
    JsonNode planRevenues(String userId, Store.Params p) {
        synchronized (store) {
            // Called only for the login check; any logged-in user may ask, and ownership is
            // checked against the plan below.
            me(userId);
            String planId = p.get("planId");
            ObjectNode plan = planId == null ? null : store.plans.get(planId);
            // An absent planId and an unknown one both give not-found.
            if (plan == null) throw new Store.ApiException(Store.ERR_NOT_FOUND, "No such plan: " + planId);
            if (!userId.equals(plan.path("authorId").asText())) throw invalid("This is not your plan.");
            List<ObjectNode> out = new ArrayList<>();
            for (ObjectNode r : planRevenues) {
                if (!planId.equals(r.path("planId").asText())) continue;
                ObjectNode o = Store.JSON.createObjectNode();
                o.put("date", r.path("date").asText());
                o.put("formattedCount", String.format(Locale.US, "%,d", r.path("count").asLong()));
                o.put("formattedWbp", money(r.path("wbp").asDouble()));
                out.add(o);
            }
            // Ordered by the date field per sortBy, then cut to the requested page.
            sortByDate(out, "date", p);
            return page(out, p);
        }
    }

    /**
     * GET mySharedContents?pageNum&perPage&sortBy: the contents the influencer shared (the seed's
     * earlier shares and the plans, spots and posts shared since), each with its total revenue, latest first.
     */
    JsonNode mySharedContents(String userId, Store.Params p) {
        synchronized (store) {
            ObjectNode user = me(userId);
            // Only influencers may list shares, although mySharedContentRevenues has no such
            // check.
            if (!user.path("isInfluencer").asBoolean()) throw invalid("Only influencers have shared contents.");
            List<ObjectNode> shares = new ArrayList<>();
            for (ObjectNode s : sharedContents) if (userId.equals(s.path("userId").asText())) shares.add(s);
            // types and contents are paired by index (plan with plans, and so on), so the two must
            // stay in the same order.
            String[] types = {"plan", "spot", "post"};
            List<Map<String, ObjectNode>> contents = List.of(store.plans, store.spots, store.posts);
            for (int t = 0; t < types.length; t++) {
                String type = types[t];
                for (ObjectNode content : contents.get(t).values()) {
                    // Includes a content when Store.hasText finds this user in its sharedBy value.
                    if (!Store.hasText(content.path("sharedBy"), userId)) continue;
                    String id = content.get("_id").asText();
                    // Dedupes on cType and cId, so a seeded share keeps its own date. A content
                    // found only through sharedBy is dated today (yyyy-MM-dd from
                    // LocalDate.toString).
                    if (shares.stream().noneMatch(s -> s.path("cType").asText().equals(type) && s.path("cId").asText().equals(id))) {
                        shares.add(Store.JSON.createObjectNode().put("cType", type).put("cId", id).put("date", LocalDate.now().toString()));
                    }
                }
            }
            List<ObjectNode> out = new ArrayList<>();
            for (ObjectNode s : shares) out.add(sharedContentOut(userId, s));
            sortByDate(out, "date", p);
            return page(out, p);
        }
    }

    /**
     * Looks up the content by type; any type other than plan or spot is looked up among the posts.
     * A deleted content still gets a row with its revenue, but with no name or image.
     */
    private ObjectNode sharedContentOut(String userId, ObjectNode share) {
        String type = share.path("cType").asText();
        String id = share.path("cId").asText();
        ObjectNode content = type.equals("plan") ? store.plans.get(id) : type.equals("spot") ? store.spots.get(id) : store.posts.get(id);
        ObjectNode out = Store.JSON.createObjectNode();
        out.put("cType", type);
        out.put("cId", id);
        // Capitalises the type for display: "plan" becomes "Plan".
        out.put("type", type.substring(0, 1).toUpperCase(Locale.ROOT) + type.substring(1));
        out.put("date", share.path("date").asText());
        if (content != null) {
            // Posts are named by title, others by name, always localized to "ko".
            out.put("contentName", Store.localize(content.path(type.equals("post") ? "title" : "name"), "ko").asText());
            // The image comes from the plan's planImg, the spot's first spotImages entry, or the
            // post's mainContent.image. imageUrl is set only when original.src is non-empty.
            JsonNode img = type.equals("plan") ? content.path("planImg") : type.equals("spot") ? content.path("spotImages").path(0) : content.path("mainContent").path("image");
            if (!img.path("original").path("src").asText().isEmpty()) out.put("imageUrl", img.path("original").path("src").asText());
        }
        double wbp = 0;
        // The total is the sum of pvrWbp plus cpWbp over the user's revenue rows for this content.
        // For example, days (1, 0.5) and (2, 0) give "3.50".
        for (ObjectNode r : revenuesOf(userId, type, id)) wbp += r.path("pvrWbp").asDouble() + r.path("cpWbp").asDouble();
        out.put("formattedTotalWbp", money(wbp));
        return out;
    }

    /**
     * Matches on all three of userId, cType and cId, so one user's revenue never shows in
     * another's total.
     */
    private List<ObjectNode> revenuesOf(String userId, String type, String id) {
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode r : sharedContentRevenues) {
            if (userId.equals(r.path("userId").asText()) && type.equals(r.path("cType").asText()) && id.equals(r.path("cId").asText())) out.add(r);
        }
        return out;
    }

    /** GET mySharedContentRevenues?cId&cType&pageNum&perPage&sortBy: the daily revenue of one shared content (page views and campaigns). */
    JsonNode mySharedContentRevenues(String userId, Store.Params p) {
        synchronized (store) {
            me(userId);
            String type = p.get("cType"), id = p.get("cId");
            // Store.isEmpty decides whether each parameter is missing, and either one missing is
            // an invalid-param error. The content need not exist or be shared.
            if (Store.isEmpty(type) || Store.isEmpty(id)) throw invalid("cType and cId are required");
            List<ObjectNode> out = new ArrayList<>();
            for (ObjectNode r : revenuesOf(userId, type, id)) {
                ObjectNode o = Store.JSON.createObjectNode();
                o.put("date", r.path("date").asText());
                // The day's total is the page-view and campaign points added together.
                o.put("formattedTotalWbpOfDay", money(r.path("pvrWbp").asDouble() + r.path("cpWbp").asDouble()));
                o.put("formattedPvrCount", String.format(Locale.US, "%,d", r.path("pvrCount").asLong()));
                o.put("formattedPvrWbp", money(r.path("pvrWbp").asDouble()));
                o.put("formattedCpCount", String.format(Locale.US, "%,d", r.path("cpCount").asLong()));
                o.put("formattedCpWbp", money(r.path("cpWbp").asDouble()));
                out.add(o);
            }
            sortByDate(out, "date", p);
            return page(out, p);
        }
    }

    /*-----------------------------------------------------------------------*/
    /*   Points, cash back and transfers                                     */
    /*-----------------------------------------------------------------------*/

    /** GET myWishBeenPoints?pageNum&perPage&sortBy: the points history, latest first, with the balance after each entry. */
    JsonNode myWishBeenPoints(String userId, Store.Params p) {
        synchronized (store) {
            ObjectNode user = me(userId);
            // The current totalWbp is the starting balance that history walks back from; a user
            // with no totalWbp starts at 0.
            return page(history(points, userId, user.path("totalWbp").asDouble(), "incWbp", "formattedDate", "formattedIncWbp", "pointDetail", "formattedTotalWbp"), p);
        }
    }

    /** GET myCashBacks?pageNum&perPage&sortBy: the cash-back history, latest first, with the balance after each entry. */
    JsonNode myCashBacks(String userId, Store.Params p) {
        synchronized (store) {
            ObjectNode user = me(userId);
            // Same walk as myWishBeenPoints, reading inc and totalCashBack with cash-back field
            // names.
            return page(history(cashBacks, userId, user.path("totalCashBack").asDouble(), "inc", "formattedDate", "formattedInc", "cashBackDetail", "formattedTotal"), p);
        }
    }

    /** Entries newest first; the balance after the newest one is the user's current balance. */
    private static List<ObjectNode> history(List<ObjectNode> all, String userId, double balance, String incField,
                                            String dateOut, String incOut, String detailOut, String totalOut) {
        // Collects the user's entries newest-added first. Because List.sort is stable, entries
        // with the same date keep that reverse order after the sort below.
        List<ObjectNode> mine = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) if (userId.equals(all.get(i).path("userId").asText())) mine.add(all.get(i));
        // Dates are compared as strings; for yyyy-MM-dd values this matches calendar order.
        mine.sort(Comparator.comparing((ObjectNode o) -> o.path("date").asText()).reversed());
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode e : mine) {
            double inc = e.path(incField).asDouble();
            ObjectNode o = Store.JSON.createObjectNode();
            o.put(dateOut, e.path("date").asText());
            // Positive amounts get a "+". Negative ones already carry "-" from the format, and
            // zero has no sign, so 50 gives "+50.00" and -100000 gives "-100,000.00".
            o.put(incOut, (inc > 0 ? "+" : "") + money(inc));
            o.put(detailOut, e.path("detail").asText());
            // The balance shown is the balance after this entry. Subtracting inc steps back to the
            // balance before it. For example, balance 150 with entries +50 (newer) and +100 shows
            // 150, then 100, leaving 0.
            o.put(totalOut, money(balance));
            out.add(o);
            balance -= inc;
        }
        return out;
    }

    /**
     * PUT users/wishBeenPointToAccountTransfer {points} or users/cashBackToAccountTransfer
     * {cashBack}: a whole amount from the minimum up to the balance goes to the registered bank
     * account of a user with a verified email; the balance and its history follow.
     */
    JsonNode transfer(String userId, JsonNode body, boolean cashBack) {
        synchronized (store) {
            ObjectNode user = me(userId);
            // The email and account checks run before the amount is read, so an invalid amount
            // from an unverified user reports the email first.
            checkEmail(user);
            if (!accountComplete(user)) throw invalid("Register your bank account first.");
            String field = cashBack ? "cashBack" : "points";
            String totalField = cashBack ? "totalCashBack" : "totalWbp";
            // The amount field is "cashBack" or "points" to match the route.
            JsonNode v = body == null ? null : body.get(field);
            long amount;
            try {
                // Accepts "100,000" as 100000 and numeric JSON through asText. A missing field
                // becomes -1, which the minimum check then rejects. Decimals and other text throw
                // NumberFormatException.
                amount = v == null ? -1 : Long.parseLong(v.asText().replace(",", "").trim());
            } catch (NumberFormatException e) {
                throw invalid(field + " must be a whole number");
            }
            int min = cashBack ? MIN_CASH_BACK_TRANSFER : MIN_POINT_TRANSFER;
            // For example, points 99,999 give "The smallest transfer is 100,000."
            if (amount < min) throw invalid(String.format(Locale.US, "The smallest transfer is %,d.", min));
            double balance = user.path(totalField).asDouble();
            // The long amount is compared with the stored double balance; any amount up to the
            // balance passes.
            if (amount > balance) throw invalid("You cannot transfer more than your balance.");
            // The balance drops before the history row is added, so history() starting from the
            // new total shows this transfer as the newest entry.
            user.put(totalField, balance - amount);
            String today = LocalDate.now().toString();
            ObjectNode entry = Store.JSON.createObjectNode().put("userId", userId).put("date", today).put("detail", "Transfer to bank account");
            // A negative increment, so history walks back past it to the balance before the
            // transfer.
            entry.put(cashBack ? "inc" : "incWbp", -amount);
            (cashBack ? cashBacks : points).add(entry);
            ObjectNode t = Store.JSON.createObjectNode().put("userId", userId).put("kind", field).put("amount", amount).put("date", today);
            // Copies the account as it is now; a later saveAccount does not change recorded
            // transfers.
            for (String f : new String[]{"bankCode", "accountNumber", "accountName"}) t.put(f, user.path(f).asText());
            transfers.add(t);
            ObjectNode out = Store.JSON.createObjectNode();
            out.put(totalField, balance - amount);
            out.put(cashBack ? "formattedTotalCashBack" : "formattedTotalWbp", money(balance - amount));
            return out;
        }
    }

    /** GET cashBackPartnerGroups: the groups with their partners and the reservation fields each asks for. */
    JsonNode cashBackPartnerGroups() {
        // Deep copy first: the rename below removes reservationInfo, which partner() and
        // requestCashBack still read on the stored groups.
        ArrayNode out = partnerGroups.deepCopy();
        for (JsonNode g : out) {
            for (JsonNode partner : g.path("partners")) {
                ObjectNode o = (ObjectNode) partner;
                // Adds a percent sign to the stored rate text, so "5" becomes "5%".
                o.put("formattedCashBackRate", String.format(Locale.US, "%s%%", o.path("cashBackRate").asText()));
                o.set("localizedReservationInfo", o.remove("reservationInfo"));
            }
        }
        return out;
    }

    /**
     * Returns the live stored partner node, or null when no partner has this _id. A null partnerId
     * matches none.
     */
    private ObjectNode partner(String partnerId) {
        for (JsonNode g : partnerGroups) {
            for (JsonNode partner : g.path("partners")) if (partner.path("_id").asText().equals(partnerId)) return (ObjectNode) partner;
        }
        return null;
    }

    /**
     * POST cashBackRequest {partnerId, reservationInfo: {field0, field1, ...}}: every field the
     * partner asks for, DATE fields as yyyy-MM-dd; kept as "requested" until the partner pays.
     */
    JsonNode requestCashBack(String userId, JsonNode body) {
        synchronized (store) {
            ObjectNode user = me(userId);
            checkEmail(user);
            // With a null body, partner(null) finds nothing, so the reply is "Choose a reservation
            // site."
            ObjectNode partner = partner(body == null ? null : body.path("partnerId").asText());
            if (partner == null) throw invalid("Choose a reservation site.");
            JsonNode fields = partner.path("reservationInfo");
            ObjectNode info = Store.JSON.createObjectNode();
            // Answers arrive as field0, field1 and so on, matched by position to the partner's
            // reservationInfo list, and are stored under each entry's name. A partner with no
            // fields needs none.
            for (int i = 0; i < fields.size(); i++) {
                String value = body.path("reservationInfo").path("field" + i).asText("").trim();
                String name = fields.get(i).path("name").asText();
                if (value.isEmpty()) throw invalid(name + " is required.");
                if (fields.get(i).path("type").asText().equals("DATE")) {
                    try {
                        // LocalDate.parse accepts ISO yyyy-MM-dd only; anything else throws and is
                        // reported as not a date.
                        LocalDate.parse(value);
                    } catch (DateTimeParseException e) {
                        throw invalid(name + " is not a date.");
                    }
                }
                info.put(name, value);
            }
            ObjectNode request = Store.JSON.createObjectNode();
            request.put("_id", "cbr-new-" + nextRequest++);
            request.put("userId", userId);
            request.put("partnerId", partner.path("_id").asText());
            request.set("reservationInfo", info);
            // New requests start as "requested". myCashBackRequests treats every state other than
            // "paid" as Requested.
            request.put("state", "requested");
            request.put("requestedDate", LocalDate.now().toString());
            cashBackRequests.add(request);
            // Answers a copy so the caller cannot change the stored request.
            return request.deepCopy();
        }
    }

    /** GET myCashBackRequests?pageNum&perPage&sortBy: the user's requests, latest first. */
    JsonNode myCashBackRequests(String userId, Store.Params p) {
        synchronized (store) {
            me(userId);
            List<ObjectNode> out = new ArrayList<>();
            // Walks newest-added first; the stable sort below keeps that order among requests with
            // the same date.
            for (int i = cashBackRequests.size() - 1; i >= 0; i--) {
                ObjectNode r = cashBackRequests.get(i);
                if (!userId.equals(r.path("userId").asText())) continue;
                ObjectNode partner = partner(r.path("partnerId").asText());
                List<String> parts = new ArrayList<>();
                // The line starts with the partner name, or an empty string for an unknown
                // partner, then each reservation value in stored order. For example, "Hotel /
                // value0 / value1".
                parts.add(partner == null ? "" : partner.path("name").asText());
                r.path("reservationInfo").forEach(v -> parts.add(v.asText()));
                boolean paid = r.path("state").asText().equals("paid");
                ObjectNode o = Store.JSON.createObjectNode();
                o.put("_id", r.path("_id").asText());
                o.put("formattedRequestedDate", r.path("requestedDate").asText());
                o.put("formattedReservationInfo", String.join(" / ", parts));
                o.put("formattedRequestState", paid ? "Paid" : "Requested");
                // The amount and payment date appear only once paid; until then they are empty
                // strings.
                o.put("formattedCashBack", paid ? money(r.path("cashBack").asDouble()) : "");
                o.put("formattedPaymentDate", paid ? r.path("paymentDate").asText() : "");
                out.add(o);
            }
            out.sort(Comparator.comparing((ObjectNode o) -> o.path("formattedRequestedDate").asText()).reversed());
            return page(out, p);
        }
    }

    /*-----------------------------------------------------------------------*/
    /*   Bank account                                                        */
    /*-----------------------------------------------------------------------*/

    /** PUT user/account {tel, bankCode, accountNumber, accountName, residentRegistrationNumber}: all required, a known bank. */
    JsonNode saveAccount(String userId, JsonNode body) {
        synchronized (store) {
            ObjectNode user = me(userId);
            String bankName = null;
            // Finds the bank name for bankCode. A null body or unknown code leaves bankName null.
            for (JsonNode b : bankCodes) if (b.path("bankCode").asText().equals(body == null ? null : body.path("bankCode").asText())) bankName = b.path("bankName").asText();
            // Required-field errors come before the unknown-bank error, so a null body reports
            // "tel is required" first.
            for (String f : ACCOUNT_FIELDS) required(body, f);
            if (bankName == null) throw invalid("Unknown bank: " + body.path("bankCode").asText());
            // Values are stored trimmed, so accountComplete, which also trims, sees the same text.
            for (String f : ACCOUNT_FIELDS) user.put(f, body.path(f).asText().trim());
            user.put("bankName", bankName);
            ObjectNode out = Store.JSON.createObjectNode();
            for (String f : ACCOUNT_FIELDS) out.put(f, user.path(f).asText());
            out.put("bankName", bankName);
            return out;
        }
    }

    /** The transfers sent to bank accounts, oldest first (what the bank would get). */
    public List<ObjectNode> transfers() {
        synchronized (store) {
            List<ObjectNode> out = new ArrayList<>();
            // Deep copies in insertion order, so callers cannot change the stored records.
            for (ObjectNode t : transfers) out.add(t.deepCopy());
            return out;
        }
    }

    /** The cash-back requests of a user, oldest first. */
    public List<ObjectNode> cashBackRequestsOf(String userId) {
        synchronized (store) {
            List<ObjectNode> out = new ArrayList<>();
            for (ObjectNode r : cashBackRequests) if (userId.equals(r.path("userId").asText())) out.add(r.deepCopy());
            return out;
        }
    }

    /** The stored user (the live record: tests read and set its earning fields). */
    public ObjectNode user(String userId) {
        // Answers the stored node itself, not a copy; changes made to it take effect at once.
        ObjectNode user = store.users.get(userId);
        if (user == null) throw new Store.ApiException(Store.ERR_NOT_FOUND, "No such user: " + userId);
        return user;
    }

    /*-----------------------------------------------------------------------*/
    /*   Helpers                                                             */
    /*-----------------------------------------------------------------------*/

    private ObjectNode me(String userId) {
        // A request without a session has no userId, so this reports a login error before any
        // lookup.
        if (userId == null) throw new Store.ApiException(Store.ERR_NO_MEMBER_SESSION, "Please log in.");
        return user(userId);
    }

    private static void checkEmail(ObjectNode user) {
        // Only a stateConnectedEmail of exactly "connected" passes; a missing field fails.
        if (!"connected".equals(user.path("stateConnectedEmail").asText())) throw invalid("Verify your email first.");
    }

    private static void checkTerms(JsonNode body) {
        String terms = body == null ? "" : body.path("acceptTerms").asText("");
        // Accepts "on" as a form checkbox sends it, or "true", including a JSON boolean true read
        // through asText.
        if (!terms.equals("on") && !terms.equals("true")) throw invalid("Please accept the terms.");
    }

    static boolean accountComplete(ObjectNode user) {
        // Every field must be non-blank after trimming; one missing field is enough to block
        // transfers.
        for (String f : ACCOUNT_FIELDS) if (user.path(f).asText("").trim().isEmpty()) return false;
        return true;
    }

    /**
     * Answers the trimmed value. A null body or a blank field throws invalid param naming the
     * field.
     */
    private static String required(JsonNode body, String field) {
        String v = body == null ? "" : body.path(field).asText("").trim();
        if (v.isEmpty()) throw invalid(field + " is required");
        return v;
    }

    /** sortBy "oldest" puts the earliest first; anything else the latest. */
    private static void sortByDate(List<ObjectNode> list, String field, Store.Params p) {
        // Compares as strings; for yyyy-MM-dd dates this is date order.
        Comparator<ObjectNode> byDate = Comparator.comparing((ObjectNode o) -> o.path(field).asText());
        list.sort("oldest".equals(p.get("sortBy")) ? byDate : byDate.reversed());
    }

    private static ArrayNode page(List<ObjectNode> list, Store.Params p) {
        int pageNum = p.getInt("pageNum", 0, 0, 100_000);
        int perPage = p.getInt("perPage", 20, 1, 100);
        ArrayNode out = Store.JSON.createArrayNode();
        // Takes indices pageNum*perPage up to but not including (pageNum+1)*perPage. For example,
        // page 2 of 20 gives indices 40 to 59, and a page past the end gives an empty array.
        for (int i = pageNum * perPage; i < list.size() && i < (pageNum + 1) * perPage; i++) out.add(list.get(i));
        return out;
    }

    static String money(double v) {
        // Two decimals with US grouping, so 1234.5 becomes "1,234.50".
        return String.format(Locale.US, "%,.2f", v);
    }

    /**
     * Returned rather than thrown, so callers write "throw invalid(...)" and the compiler sees
     * that the branch ends.
     */
    private static Store.ApiException invalid(String message) {
        return new Store.ApiException(Store.ERR_INVALID_PARAM, message);
    }

}
