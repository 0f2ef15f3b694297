/*
 * Stand-in for the shop's API server (api.printshop.example), its payment page and the Instagram
 * OAuth page and media API, used by runs and tests instead of the real hosts. JDK HttpServer and
 * Gson; all state lives in memory and the catalogue is seeded from catalogue.json beside this class.
 * Every path is served at the root, so the app's relative and leading-slash paths both land here.
 */
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiStubServer {

    /** One request as the stub received it; headers and query keys are case-insensitive. */
    public record Request(String method, String path, Map<String, String> query,
                          Map<String, String> headers, String body) {
        public String header(String name) {
            return headers.get(name);
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final Pattern PART_NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");

    private final int requestedPort;
    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService pool;
    private String base;
    private JsonObject cat;
    private JsonObject settings;
    private final Map<String, JsonObject> products = new LinkedHashMap<>();

    // State, guarded by this object's lock.
    private int seq = 1000;
    private final Map<String, User> usersByMobile = new HashMap<>();
    private final Map<String, User> usersByCode = new HashMap<>();
    private final Map<String, String> pendingCodes = new HashMap<>();
    private final Map<String, String> sentCodes = new HashMap<>();
    private final Map<String, Cart> carts = new LinkedHashMap<>();
    private final Map<String, Item> items = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, List<JsonObject>> addresses = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Set<String> instagramTokens = new HashSet<>();
    private final Set<String> popupShown = new HashSet<>();
    private final Map<String, String> failCodes = new HashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private final List<JsonObject> clientLogs = new ArrayList<>();
    private final Map<String, byte[]> pngCache = new HashMap<>();
    private String lastInstagramToken;
    private int dropParts;
    private int lateMerges;

    public ApiStubServer(int port) {
        this.requestedPort = port;
        registerRoutes();
    }

    public ApiStubServer() {
        this(0);
    }

    /** Runs the stub on its own: port from args[0], default 8080. */
    public static void main(String[] args) throws Exception {
        ApiStubServer stub = new ApiStubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        new CountDownLatch(1).await();
    }

    // ---- life cycle ------------------------------------------------------------------------

    public synchronized ApiStubServer start() throws IOException {
        if (server != null) return this;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        loadCatalogue();
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::exchange);
        server.start();
        log("listening on " + base);
        return this;
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    /** "http://127.0.0.1:PORT/", what checkBaseUrl answers. */
    public synchronized String baseUrl() {
        return base;
    }

    // ---- members for tests -----------------------------------------------------------------

    /** The last sign-in code sent to this mobile (leading zeros and non-digits are ignored). */
    public synchronized String lastSmsCode(String mobile) {
        return sentCodes.get(mobileKey(mobile));
    }

    /** The user code registered for this mobile, or null. */
    public synchronized String userCode(String mobile) {
        User u = usersByMobile.get(mobileKey(mobile));
        return u == null ? null : u.code;
    }

    /** Marks the order paid (the payment stand-in answers unpaid until this is called). */
    public synchronized void setPaid(String orderRefCode) {
        Order o = orders.get(orderRefCode);
        if (o == null) throw new IllegalArgumentException("No order " + orderRefCode);
        markPaid(o);
    }

    public synchronized List<String> orderRefCodes() {
        return new ArrayList<>(orders.keySet());
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The last request to this path ("api/cart/getCart" or "/api/cart/getCart"), or null. */
    public synchronized Request lastRequest(String path) {
        String key = trimSlashes(path);
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path().equalsIgnoreCase(key)) return requests.get(i);
        }
        return null;
    }

    /** The next request to this path answers {"MessageCode":"501"} (the server's internal error). */
    public synchronized void failNextWith501(String path) {
        failNextWithCode(path, "501");
    }

    /** The next request to this path answers {"MessageCode":code}, with no "Ok". */
    public synchronized void failNextWithCode(String path, String code) {
        failCodes.put(trimSlashes(path).toLowerCase(Locale.ROOT), code);
    }

    /** The next n uploaded photo parts are answered but not kept, as if lost on the way. */
    public synchronized void dropNextUploadParts(int n) {
        dropParts = n;
    }

    /** The next n uploaded photo parts are answered "merged": false although kept, as a server that merges later. */
    public synchronized void mergeNextUploadsLate(int n) {
        lateMerges = n;
    }

    public synchronized String lastInstagramToken() {
        return lastInstagramToken;
    }

    /** Bodies the app sent to api/log/addLog. */
    public synchronized List<JsonObject> clientLogs() {
        return new ArrayList<>(clientLogs);
    }

    // ---- routing ---------------------------------------------------------------------------

    private interface Handler {
        Reply handle(Req r);
    }

    /** okContract: failures answer 200 {"Ok":false,"Message"}; otherwise the error's HTTP status. */
    private record Route(String method, boolean okContract, Handler handler) {
    }

    private record Reply(int status, String type, byte[] body, String location) {
    }

    private static final class ApiError extends RuntimeException {
        final int status;
        final boolean httpOnly;

        ApiError(int status, String message) {
            this(status, message, false);
        }

        ApiError(int status, String message, boolean httpOnly) {
            super(message);
            this.status = status;
            this.httpOnly = httpOnly;
        }
    }

    private void on(String method, String path, boolean okContract, Handler handler) {
        routes.put(path.toLowerCase(Locale.ROOT), new Route(method, okContract, handler));
    }

    private void registerRoutes() {
        on("GET", "api/support/checkBaseUrl", true, r -> ok(obj("BaseUrl", base)));
        on("POST", "api/instaAccount/checkMessage", true, this::checkMessage);
        on("GET", "api/instaAccount/loadUrls", false, this::loadUrls);
        on("POST", "api/instaAccount/AuthenticateV2", false, this::authenticate);
        on("POST", "api/instaAccount/confirmCodeV2", true, this::confirmCode);
        on("POST", "api/instaAccount/resendVerificationCode", true, this::resendCode);
        on("POST", "api/instaAccount/LoadMenu", false, r -> ok(obj("Menus", cat.get("menus"))));
        on("POST", "api/instaAccount/getCredit", false, r -> ok(obj("Credit", requireUser(r.s("UserCode")).credit)));
        on("POST", "api/instaAccount/shareApp", false, r -> share(r, false));
        on("POST", "api/instaAccount/getReagentLink", false, r -> share(r, true));
        on("POST", "api/support/LoadSettingsValues", false,
                r -> ok(obj("Currencies", cat.get("currencies"), "Languages", cat.get("languages"))));
        on("POST", "api/support/trackOrder", false, this::trackOrder);
        on("POST", "api/log/addLog", true, this::addLog);
        on("POST", "api/product/loadCategories1", false, this::loadCategories);
        on("GET", "api/product/loadCategory1", false, this::loadCategory);
        on("GET", "api/product/loadProduct", false, r -> ok(product(r.q("productCode"))));
        on("GET", "api/product/searchproducts", false, this::searchProducts);
        on("POST", "api/cart/getCartCode", true, this::getCartCode);
        on("POST", "api/cart/addCartItem", true, this::addCartItem);
        on("POST", "api/cart/getCart", true, this::getCart);
        on("POST", "api/cart/updateCartItem", true, this::updateCartItem);
        on("POST", "api/cart/updateCartItemDesc", true, this::updateCartItemDesc);
        on("POST", "api/cart/deleteCartItem", true, this::deleteCartItem);
        on("POST", "api/cart/succeed", true, this::succeed);
        on("POST", "api/cart/validateDiscountCode", true, this::validateDiscount);
        on("POST", "api/cart/checkOut", true, this::checkout);
        on("POST", "api/cart/isCartActive", true, this::isCartActive);
        on("POST", "api/cart/updateCartOwner", true, this::updateCartOwner);
        on("POST", "api/shipping/getUserAddress", false,
                r -> ok(obj("addresses", toArray(addressesOf(requireUser(r.s("UserCode")))))));
        on("POST", "api/shipping/getCurrentAddress", false, this::currentAddress);
        on("POST", "api/shipping/addShippingAddress", true, this::addShippingAddress);
        on("POST", "api/shipping/updateAddress", true, this::updateAddress);
        on("POST", "api/shipping/deleteAddress", false, this::deleteAddress);
        on("POST", "upload/RUploadPhoto", true, this::uploadPhoto);
        on("POST", "upload/isRFileUploaded2", false, this::isUploaded);
        on("POST", "upload/removePhoto", true, this::removePhoto);
        on("GET", "upload/files/*", false, this::uploadedFile);
        on("GET", "oauth/authorize", false, this::instagramAuthorize);
        on("GET", "v1/users/self/media/recent", false, this::instagramMedia);
        on("GET", "pay", false, this::payPage);
        on("GET", "pages/*", false, this::page);
        on("GET", "images/*", false, this::image);
    }

    private void exchange(HttpExchange ex) {
        try {
            Req r = new Req(ex);
            Reply reply;
            synchronized (this) {
                reply = dispatch(r);
            }
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.getResponseHeaders().set("Cache-Control", "no-store");
            if (reply.location() != null) ex.getResponseHeaders().set("Location", reply.location());
            ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            if (reply.body().length > 0) ex.getResponseBody().write(reply.body());
        } catch (IOException | RuntimeException e) {
            log("exchange failed: " + e);
        } finally {
            ex.close();
        }
    }

    private Reply dispatch(Req r) {
        requests.add(r.record());
        Route route = routes.get(r.key);
        if (route == null && r.key.indexOf('/') > 0) {
            route = routes.get(r.key.substring(0, r.key.lastIndexOf('/') + 1) + "*");
        }
        if (route == null) return error(404, "No such endpoint: /" + r.path);
        if (!route.method().equals(r.method)) return error(405, "Use " + route.method() + " for /" + r.path);
        String failCode = failCodes.remove(r.key);
        if (failCode != null) return ok(obj("MessageCode", failCode));
        try {
            return route.handler().handle(r);
        } catch (ApiError e) {
            if (route.okContract() && !e.httpOnly) return ok(obj("Ok", false, "Message", e.getMessage()));
            return error(e.status, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return error(500, "Internal error: " + e.getMessage());
        }
    }

    // ---- account and support ---------------------------------------------------------------

    private Reply checkMessage(Req r) {
        JsonObject res = obj("Ok", true);
        if (versionNumber(r.s("AppVersion")) < num(settings, "minAppVersion")) {
            res.add("PopupMessage", settings.get("updatePopup"));
        } else if (settings.has("startupPopup") && popupShown.add(r.s("IId"))) {
            res.add("PopupMessage", settings.get("startupPopup"));
        }
        return ok(res);
    }

    private Reply loadUrls(Req r) {
        JsonArray out = new JsonArray();
        String userCode = r.q("userCode");
        for (JsonElement e : cat.getAsJsonArray("links")) {
            JsonObject link = e.getAsJsonObject().deepCopy();
            if (str(link, "Name").equals("PORFILE_URL") && !userCode.isEmpty()) {
                link.addProperty("Url", str(link, "Url") + "?userCode=" + enc(userCode));
            }
            out.add(link);
        }
        return ok(out);
    }

    private Reply authenticate(Req r) {
        String mobile = mobileKey(r.s("Mobile"));
        sendCode(mobile, r.s("CountryCode"));
        return ok(obj("Ok", true, "NewUser", !usersByMobile.containsKey(mobile)));
    }

    private void sendCode(String mobile, String countryCode) {
        String code = String.format(Locale.ROOT, "%05d", random.nextInt(100_000));
        pendingCodes.put(mobile, code);
        sentCodes.put(mobile, code);
        log("SMS to " + countryCode + " " + mobile + ": sign-in code " + code);
    }

    private Reply confirmCode(Req r) {
        String mobile = mobileKey(r.s("Mobile"));
        String expected = pendingCodes.get(mobile);
        if (expected == null) throw new ApiError(404, "Request a sign-in code first");
        if (!expected.equals(r.s("activationCode").trim())) throw new ApiError(400, "The code is not correct");
        pendingCodes.remove(mobile);
        User u = usersByMobile.get(mobile);
        boolean isNew = u == null;
        if (isNew) {
            u = new User(code("U"), mobile, code("R"));
            u.credit = num(settings, "welcomeCredit");
            for (User referrer : usersByCode.values()) {
                if (referrer.reagentCode.equalsIgnoreCase(r.s("ReagentCode").trim())) {
                    referrer.credit += num(settings, "referralCredit");
                }
            }
            usersByMobile.put(mobile, u);
            usersByCode.put(u.code, u);
        }
        return ok(obj("Ok", true, "UserCode", u.code, "NewUser", isNew));
    }

    private Reply resendCode(Req r) {
        String mobile = mobileKey(r.s("Mobile"));
        if (!pendingCodes.containsKey(mobile)) throw new ApiError(404, "Request a sign-in code first");
        sendCode(mobile, r.s("CountryCode"));
        return ok(obj("Ok", true));
    }

    private Reply share(Req r, boolean referral) {
        JsonObject s = cat.getAsJsonObject("share");
        String link = base + "pages/download";
        String intro = str(s, "Intro");
        if (referral) {
            User u = requireUser(r.s("UserCode"));
            link += "?ref=" + enc(u.reagentCode);
            intro = String.format(Locale.ROOT, str(s, "ReferralIntro"), num(settings, "referralCredit"));
        }
        return ok(obj("ImageSrc", str(s, "ImageSrc"), "Intro", intro, "Link", link,
                "Message", str(s, "Message")));
    }

    private Reply trackOrder(Req r) {
        User u = requireUser(r.s("UserCode"));
        JsonArray list = new JsonArray();
        List<Order> all = new ArrayList<>(orders.values());
        Collections.reverse(all);
        for (Order o : all) if (o.userCode().equals(u.code)) list.add(o.json());
        return ok(obj("Ok", true, "Orders", list));
    }

    private Reply addLog(Req r) {
        clientLogs.add(r.json());
        log("client log: " + r.s("Message"));
        return ok(obj("Ok", true));
    }

    // ---- products --------------------------------------------------------------------------

    private Reply loadCategories(Req r) {
        JsonArray top = new JsonArray();
        for (JsonElement e : cat.getAsJsonArray("categories")) {
            if (str(e.getAsJsonObject(), "Parent").isEmpty()) top.add(e);
        }
        return ok(obj("Banners", cat.get("banners"), "Categories", top));
    }

    private Reply loadCategory(Req r) {
        String code = r.q("categoryCode");
        JsonArray subs = new JsonArray();
        boolean known = false;
        for (JsonElement e : cat.getAsJsonArray("categories")) {
            known |= str(e.getAsJsonObject(), "Code").equals(code);
            if (str(e.getAsJsonObject(), "Parent").equals(code)) subs.add(e);
        }
        if (!known) throw new ApiError(404, "Category not found");
        JsonArray list = new JsonArray();
        for (JsonObject p : products.values()) {
            if (bool(p, "IsActive") && str(p, "Category").equals(code)) list.add(p);
        }
        return ok(obj("Products", list, "Categories", subs));
    }

    private Reply searchProducts(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject p : products.values()) if (bool(p, "IsActive")) list.add(p);
        return ok(list);
    }

    private JsonObject product(String code) {
        JsonObject p = products.get(code);
        if (p == null) throw new ApiError(404, "Product not found");
        return p;
    }

    private static boolean isOther(JsonObject p) {
        return str(p, "Type").equalsIgnoreCase("Other");
    }

    /** As Product.isPrintType: priced per photo. */
    private static boolean isPrint(JsonObject p) {
        String code = str(p, "Code");
        return str(p, "Type").equalsIgnoreCase("Print") || code.equals("frame15") || code.equals("frame231");
    }

    /** Photos an order of this product needs; photo books add their two covers. */
    private static int[] photoRange(JsonObject p) {
        int covers = str(p, "MainCategoryCode").equals("photobooks") ? 2 : 0;
        int max = (int) num(p, "MaximumCount");
        return new int[] {(int) num(p, "MinimumCount") + covers, max == 0 ? Integer.MAX_VALUE : max + covers};
    }

    private static String productImage(JsonObject p) {
        JsonArray photos = p.getAsJsonArray("Photos");
        return photos == null || photos.isEmpty() ? "" : str(photos.get(0).getAsJsonObject(), "Path");
    }

    // ---- cart ------------------------------------------------------------------------------

    private Reply getCartCode(Req r) {
        User u = usersByCode.get(r.s("UserCode"));
        String device = r.s("UserDeviceId").isEmpty() ? r.s("IId") : r.s("UserDeviceId");
        Cart cart = null;
        for (Cart c : carts.values()) {
            if (c.active && u != null && u.code.equals(c.userCode)) cart = c;
        }
        for (Cart c : carts.values()) {
            if (cart == null && c.active && c.userCode == null && !device.isEmpty() && device.equals(c.deviceId)) cart = c;
        }
        if (cart == null) {
            cart = new Cart(code("C"), device);
            carts.put(cart.code, cart);
        }
        if (u != null && cart.userCode == null) cart.userCode = u.code;
        return ok(obj("Ok", true, "CartCode", cart.code, "IsActive", cart.active));
    }

    private Reply addCartItem(Req r) {
        Cart cart = openCart(r.q("CartCode"));
        JsonObject p = product(r.q("pCode"));
        if (!bool(p, "IsActive")) throw new ApiError(400, "This product is not available");
        int count = r.qi("ItemCount"), pics = r.qi("picCount");
        if (count < 1) throw new ApiError(400, "The item count must be at least 1");
        int[] range = photoRange(p);
        if (!isOther(p) && (pics < range[0] || pics > range[1])) {
            throw new ApiError(400, range[0] == range[1] ? "This product needs exactly " + range[0] + " photos"
                    : "This product needs at least " + range[0] + " photos");
        }
        Item it = new Item(next(), code("I"), cart, p);
        it.itemCount = count;
        it.picCount = pics;
        it.portrait = Boolean.parseBoolean(r.q("portrait"));
        it.succeeded = isOther(p);
        cart.items.add(it);
        items.put(it.code, it);
        return ok(obj("Ok", true, "CartItemCode", it.code));
    }

    private Reply getCart(Req r) {
        Cart cart = cart(r.s("CartCode"));
        JsonArray list = new JsonArray();
        long total = 0;
        for (Item it : cart.visibleItems()) {
            JsonObject json = cartItemJson(it);
            total += num(json, "ItemTotalPrice");
            list.add(json);
        }
        return ok(obj("Ok", true, "CartItems", list, "TotalPrice", total, "CartSuggestions", suggestions(cart)));
    }

    /** {price, price after product discount, crop price, quantity charged}. */
    private static long[] prices(Item it) {
        JsonObject p = it.product;
        long unit = num(p, "Price");
        long discounted = num(p, "DiscountedPrice") > 0 ? num(p, "DiscountedPrice") : unit;
        long prints = 0, cropped = 0;
        for (JsonObject photo : it.photos) {
            prints += Math.max(1, num(photo, "Count"));
            if (bool(photo, "IsCropped")) cropped++;
        }
        long qty = isPrint(p) ? it.itemCount * Math.max(1, it.photos.isEmpty() ? it.picCount : prints) : it.itemCount;
        long crop = cropped * num(p, "CropPrice");
        long withDiscount = Math.max(discounted * qty + crop, num(p, "MinimumPrice"));
        return new long[] {Math.max(unit * qty + crop, withDiscount), withDiscount, crop, qty};
    }

    private JsonObject cartItemJson(Item it) {
        long[] pr = prices(it);
        JsonArray photos = new JsonArray(), thumbs = new JsonArray();
        List<JsonObject> sorted = new ArrayList<>(it.photos);
        sorted.sort(Comparator.comparingLong(ph -> num(ph, "Arrangment")));
        for (JsonObject ph : sorted) {
            photos.add(ph);
            thumbs.add(str(ph, "ThumbSrc"));
        }
        JsonObject p = it.product;
        return obj("Id", it.id, "CartItemCode", it.code, "ProductCode", str(p, "Code"), "ProductName", str(p, "Name"),
                "ProductImage", productImage(p), "Thumbnails", thumbs, "Photos", photos, "Title", it.title,
                "ProductDescription", it.description, "UnitPrice", num(p, "Price"),
                "DiscountedPrice", num(p, "DiscountedPrice") > 0 ? num(p, "DiscountedPrice") : num(p, "Price"),
                "TotalCropPrice", pr[2], "TotalCropPriceWithDiscount", pr[2], "ItemCount", it.itemCount,
                "PicCount", it.picCount, "OrderPlatform", 1, "OrderCrop", pr[2] > 0, "portrait", it.portrait,
                "ItemTotalPrice", pr[1], "CalculateBaseOnOrderCount", !isPrint(p));
    }

    private JsonObject suggestions(Cart cart) {
        Set<String> inCart = new HashSet<>();
        for (Item it : cart.items) inCart.add(str(it.product, "Code"));
        JsonArray list = new JsonArray();
        for (JsonObject p : products.values()) {
            if (list.size() < 3 && bool(p, "IsActive") && !inCart.contains(str(p, "Code"))) {
                list.add(obj("CategoryCode", str(p, "Category"), "Content", str(p, "Description"),
                        "Photo", productImage(p), "Product", p));
            }
        }
        return obj("Headline", str(settings, "suggestionsHeadline"), "products", list);
    }

    private Reply updateCartItem(Req r) {
        Item it = openItem(r.s("CartItemCode"));
        int count = parseInt(r.s("ItemCount"), "ItemCount");
        if (count < 1 || count > 99) throw new ApiError(400, "The count must be between 1 and 99");
        it.itemCount = count;
        return ok(obj("Ok", true));
    }

    private Reply updateCartItemDesc(Req r) {
        Item it = openItem(r.s("CartItemCode"));
        if (r.s("Description").length() > 500) throw new ApiError(400, "The description is too long");
        it.description = r.s("Description");
        return ok(obj("Ok", true));
    }

    private Reply deleteCartItem(Req r) {
        Item it = openItem(r.s("CartItemCode"));
        it.cart.items.remove(it);
        items.remove(it.code);
        uploads.values().removeIf(up -> up.item == it);
        for (JsonObject ph : it.photos) files.remove(str(ph, "Id"));
        return ok(obj("Ok", true));
    }

    private Reply succeed(Req r) {
        Item it = openItem(r.s("CartItemCode"));
        int needed = isOther(it.product) ? 0 : Math.max(1, photoRange(it.product)[0]);
        if (it.photos.size() < needed) {
            throw new ApiError(400, it.photos.size() + " of " + needed + " photos have arrived; upload the rest first");
        }
        it.succeeded = !r.json().has("succeed") || r.b("succeed");
        if (r.json().has("Title")) it.title = r.s("Title");
        if (r.json().has("Portrait")) it.portrait = r.b("Portrait");
        return ok(obj("Ok", true));
    }

    private Reply validateDiscount(Req r) {
        cart(r.s("CartCode"));
        JsonObject d = discount(r.s("DiscountCode"), usersByCode.get(r.s("UserCode")));
        return ok(obj("Ok", true, "Message", str(d, "Message")));
    }

    private JsonObject discount(String code, User user) {
        if (code.isBlank()) throw new ApiError(400, "Enter a discount code");
        JsonObject d = cat.getAsJsonObject("discountCodes").getAsJsonObject(code.trim().toUpperCase(Locale.ROOT));
        if (d == null) throw new ApiError(404, "This discount code is not valid");
        if (bool(d, "OncePerUser") && user != null) {
            for (Order o : orders.values()) {
                if (o.paid() && o.userCode().equals(user.code) && o.discountCode().equalsIgnoreCase(code.trim())) {
                    throw new ApiError(409, "You have already used this discount code");
                }
            }
        }
        return d;
    }

    private Reply checkout(Req r) {
        User u = usersByCode.get(r.s("UserCode"));
        if (u == null) throw new ApiError(401, "Please sign in again");
        Cart cart = openCart(r.s("CartCode"));
        if (cart.userCode != null && !cart.userCode.equals(u.code)) throw new ApiError(403, "This cart belongs to another account");
        cart.userCode = u.code;
        List<Item> list = cart.visibleItems();
        if (list.isEmpty()) throw new ApiError(400, "Your cart is empty");
        if (cart.address == null) throw new ApiError(400, "Please enter a shipping address first");
        JsonObject delivery = cat.getAsJsonObject("shipping").getAsJsonObject(r.s("DeliveryType"));
        if (delivery == null) throw new ApiError(400, "Please choose a delivery type");
        String code = r.s("DiscountCode").trim();
        JsonObject disc = code.isEmpty() ? null : discount(code, u);
        boolean fast = r.json().has("FastProcess") && r.b("FastProcess");

        long total = 0, afterProductDiscount = 0;
        JsonArray factorItems = new JsonArray(), names = new JsonArray();
        for (Item it : list) {
            long[] pr = prices(it);
            total += pr[0];
            afterProductDiscount += pr[1];
            factorItems.add(obj("ProductName", str(it.product, "Name"), "Price", pr[0], "DiscountedPrice", pr[1]));
            names.add(str(it.product, "Name") + " x " + pr[3]);
        }
        long afterCode = afterProductDiscount - afterProductDiscount * (disc == null ? 0 : num(disc, "Percent")) / 100;
        long shipping = num(delivery, "Cost");
        long shippingWithDiscount = shipping > 0 && disc != null && bool(disc, "FreeShipping") ? 0 : shipping;
        JsonObject fp = cat.getAsJsonObject("fastProcess");
        long service = fast ? num(fp, "Price") : 0;
        long tax = Math.round((afterCode + service) * num(settings, "taxPercent") / 100.0);
        long gross = afterCode + service + tax + Math.max(shippingWithDiscount, 0);
        long credit = Math.min(u.credit, gross);
        long toPay = gross - credit;

        String ref = orders.values().stream().filter(x -> x.cartCode().equals(cart.code)).map(Order::ref)
                .findFirst().orElseGet(() -> code("ORD"));
        JsonObject json = obj("OrderRefCode", ref, "Date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm")),
                "CartItems", names, "TotalPrice", String.valueOf(total), "Discount", String.valueOf(total - afterCode),
                "ShippingCost", String.valueOf(shippingWithDiscount),
                "ShippingMethod", obj("Info", str(delivery, "Title"), "Type", deliveryIndex(r.s("DeliveryType"))),
                "UsedCredit", String.valueOf(credit), "FinalPayment", String.valueOf(toPay),
                "AdditionalTax", String.valueOf(tax), "PostRefCode", "", "PaymentState", "Unpaid",
                "OrderState", "Awaiting payment", "Message", "The order is waiting for payment.");
        orders.put(ref, new Order(ref, cart.code, u.code, code, credit, json));

        JsonObject factor = obj("Ok", true, "CartCode", cart.code, "Credit", credit,
                "Description", str(settings, "orderDescription"), "DiscountCode", code, "Items", factorItems,
                "TotalCost", total, "TotalCostWithDiscount", afterCode, "AdditionalTax", tax,
                "ShippingCost", shipping, "ShippingCostWithDiscount", shippingWithDiscount,
                "FinalPayment", toPay, "PaymentLink", base + "pay?ref=" + enc(ref));
        if (fast) factor.add("AdditionalOrderService", obj("Title", str(fp, "Title"), "Price", service, "DiscountedPrice", service));
        return ok(factor);
    }

    private int deliveryIndex(String key) {
        return new ArrayList<>(cat.getAsJsonObject("shipping").keySet()).indexOf(key) + 1;
    }

    private void markPaid(Order o) {
        if (o.paid()) return;
        User u = usersByCode.get(o.userCode());
        u.credit = Math.max(0, u.credit - o.usedCredit());
        carts.get(o.cartCode()).active = false;
        o.json().addProperty("PaymentState", "Paid");
        o.json().addProperty("OrderState", "Processing");
        o.json().addProperty("Message", "Paid; your order is being printed.");
        o.json().addProperty("PostRefCode", String.format(Locale.ROOT, "PST%08d", next()));
    }

    private Reply isCartActive(Req r) {
        return ok(obj("Ok", true, "IsActive", cart(r.s("CartCode")).active));
    }

    private Reply updateCartOwner(Req r) {
        Cart cart = openCart(r.s("CartCode"));
        User u = requireUser(r.s("UserCode"));
        if (cart.userCode != null && !cart.userCode.equals(u.code)) throw new ApiError(403, "This cart belongs to another account");
        cart.userCode = u.code;
        return ok(obj("Ok", true));
    }

    private Cart cart(String code) {
        Cart c = carts.get(code);
        if (c == null) throw new ApiError(404, "Cart not found");
        return c;
    }

    private Cart openCart(String code) {
        if (!cart(code).active) throw new ApiError(409, "This cart has already been paid");
        return carts.get(code);
    }

    private Item openItem(String code) {
        Item it = items.get(code);
        if (it == null) throw new ApiError(404, "Cart item not found");
        if (!it.cart.active) throw new ApiError(409, "This cart has already been paid");
        return it;
    }

    // ---- shipping --------------------------------------------------------------------------

    private List<JsonObject> addressesOf(User u) {
        return addresses.computeIfAbsent(u.code, k -> new ArrayList<>());
    }

    private Reply currentAddress(Req r) {
        Cart cart = cart(r.s("CartCode"));
        User u = cart.userCode == null ? null : usersByCode.get(cart.userCode);
        List<JsonObject> saved = u == null ? List.of() : addressesOf(u);
        JsonObject a;
        if (cart.address != null) a = cart.address.deepCopy();
        else if (!saved.isEmpty()) a = saved.get(saved.size() - 1).deepCopy();
        else a = obj("Id", 0, "Mobile", u == null ? "" : "0" + u.mobile, "IsSaved", false);
        a.addProperty("ShowNationalId", bool(settings, "showNationalId"));
        return ok(a);
    }

    private Reply addShippingAddress(Req r) {
        Cart cart = openCart(r.s("CartCode"));
        JsonObject a = r.object("Address");
        User u = cart.userCode == null ? null : usersByCode.get(cart.userCode);
        if (u != null) saveAddress(u, a);
        else if (num(a, "Id") == 0) a.addProperty("Id", next());
        cart.address = a.deepCopy();
        JsonObject types = new JsonObject();
        for (Map.Entry<String, JsonElement> e : cat.getAsJsonObject("shipping").entrySet()) {
            long cost = num(e.getValue().getAsJsonObject(), "Cost");
            types.addProperty(e.getKey(), str(e.getValue().getAsJsonObject(), "Title") + " - "
                    + (cost < 0 ? "pay on delivery" : cost == 0 ? "free" : String.valueOf(cost)));
        }
        JsonObject fp = cat.getAsJsonObject("fastProcess");
        JsonObject fast = obj("Title", str(fp, "Title"), "Description", str(fp, "Description"), "Alert", str(fp, "Alert"),
                "Options", fp.get("Options"), "SelectedOption", "false");
        return ok(obj("Ok", true, "OK", true, "Footer", str(settings, "addressFooter"), "ShippingType", obj("Types", types),
                "FastProcess", fast, "Message", str(settings, "addressSaved"), "MessageCode", ""));
    }

    private void saveAddress(User u, JsonObject a) {
        List<JsonObject> list = addressesOf(u);
        a.addProperty("IsSaved", true);
        a.remove("ShowNationalId");
        for (int i = 0; i < list.size(); i++) {
            if (num(list.get(i), "Id") == num(a, "Id")) {
                list.set(i, a.deepCopy());
                return;
            }
        }
        a.addProperty("Id", next());
        list.add(a.deepCopy());
    }

    private Reply updateAddress(Req r) {
        User u = requireUser(r.s("UserCode"));
        JsonObject a = r.object("Address");
        if (addressesOf(u).stream().noneMatch(x -> num(x, "Id") == num(a, "Id"))) throw new ApiError(404, "Address not found");
        saveAddress(u, a);
        return ok(obj("Ok", true));
    }

    private Reply deleteAddress(Req r) {
        User u = requireUser(r.s("UserCode"));
        long id = parseInt(r.s("Id"), "Id");
        if (!addressesOf(u).removeIf(x -> num(x, "Id") == id)) throw new ApiError(404, "Address not found");
        return ok(obj("Ok", true));
    }

    // ---- uploads ---------------------------------------------------------------------------

    /** Multipart: one part of a photo ("<name>_part_<i>.<n>"); no body: new metadata for a stored photo. */
    private Reply uploadPhoto(Req r) {
        String itemCode = r.q("CartItemCode");
        Item it = openItem(itemCode);
        if (!r.header("Content-Type").startsWith("multipart/")) {
            JsonObject photo = photo(it, r.q("photoId"));
            applyMeta(photo, r.query);
            return ok(obj("Ok", true, "merged", true, "missedParts", new JsonArray(), "fileName", ""));
        }
        byte[] file = multipart(r).get("file");
        if (file == null) throw new ApiError(400, "The request has no file part");
        if (r.query.containsKey("password") && !r.query.containsKey("photoId")) {
            return ok(obj("Ok", true, "merged", true, "missedParts", new JsonArray(), "fileName", r.q("fileName")));
        }
        if (r.query.containsKey("size") && parseInt(r.q("size"), "size") != file.length) {
            throw new ApiError(400, "The part has " + file.length + " bytes, not " + r.q("size"));
        }
        String name = r.q("fileName");
        int at = name.lastIndexOf("_part_");
        String baseName = at < 0 ? name : name.substring(0, at);
        String[] nums = at < 0 ? new String[] {"1", "1"} : name.substring(at + 6).split("\\.");
        int index = parseInt(nums[0], "part number"), total = nums.length > 1 ? parseInt(nums[1], "part count") : 1;
        if (baseName.isEmpty() || index < 1 || index > total || total > 1000) throw new ApiError(400, "Bad part name " + name);
        Upload up = uploads.computeIfAbsent(itemCode + "/" + baseName, k -> new Upload(it, baseName, total));
        if (up.parts.length != total) throw new ApiError(400, "Part count changed for " + baseName);
        up.query = r.query;
        if (dropParts > 0) {
            dropParts--;
            log("dropped part " + index + " of " + baseName);
        } else {
            up.parts[index - 1] = file;
        }
        JsonObject state = uploadState(up);
        if (lateMerges > 0) {
            lateMerges--;
            state.addProperty("merged", false);
        }
        return ok(state);
    }

    private Reply isUploaded(Req r) {
        Item it = openItem(r.s("CartItemCode"));
        Upload up = uploads.get(it.code + "/" + r.s("FileName"));
        if (up == null) return ok(obj("Ok", true, "merged", false, "missedParts", toArray(List.of(1)), "fileName", r.s("FileName")));
        return ok(uploadState(up));
    }

    /** Merges the parts once all have arrived into a new photo, or into the photo given by photoId. */
    private JsonObject uploadState(Upload up) {
        List<Integer> missing = new ArrayList<>();
        for (int i = 0; i < up.parts.length; i++) if (up.parts[i] == null) missing.add(i + 1);
        if (missing.isEmpty() && !up.merged) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] part : up.parts) out.writeBytes(part);
            String photoId = up.query.getOrDefault("photoId", "0");
            JsonObject photo = photoId.equals("0") ? null : photo(up.item, photoId);
            if (photo == null) {
                String id = String.valueOf(next());
                photo = obj("Id", id, "ThumbSrc", base + "upload/files/" + id, "StandardSrc", base + "upload/files/" + id,
                        "Active", true, "Count", 1, "Rotate", 0, "Caption", "", "CaptionFontName", "IRANSans");
                up.item.photos.add(photo);
            }
            applyMeta(photo, up.query);
            files.put(str(photo, "Id"), out.toByteArray());
            up.merged = true;
        }
        return obj("Ok", true, "merged", up.merged, "missedParts", toArray(missing), "fileName", up.name);
    }

    private static void applyMeta(JsonObject photo, Map<String, String> q) {
        String[][] ints = {{"width", "Width"}, {"height", "Height"}, {"cWidth", "CropWidth"}, {"cHeight", "CropHeight"},
                {"rotate", "Rotate"}, {"arrangement", "Arrangment"}, {"count", "Count"}, {"Xpos", "XPosition"}, {"Ypos", "YPosition"}};
        for (String[] k : ints) {
            if (q.containsKey(k[0])) photo.addProperty(k[1], parseInt(q.get(k[0]), k[0]));
        }
        String[][] texts = {{"caption", "Caption"}, {"captionFontName", "CaptionFontName"}, {"captionColorName", "CaptionColor"},
                {"background", "Background"}, {"artworkId", "ArtworkId"}};
        for (String[] k : texts) if (q.containsKey(k[0])) photo.addProperty(k[1], q.get(k[0]));
        String[][] flags = {{"mustCrop", "MustCrop"}, {"isCropped", "IsCropped"}, {"isEdited", "IsEdited"}};
        for (String[] k : flags) if (q.containsKey(k[0])) photo.addProperty(k[1], Boolean.parseBoolean(q.get(k[0])));
    }

    private JsonObject photo(Item it, String id) {
        for (JsonObject ph : it.photos) if (str(ph, "Id").equals(id)) return ph;
        throw new ApiError(404, "Photo " + id + " is not in this cart item");
    }

    private Reply removePhoto(Req r) {
        Item it = openItem(r.s("CartItemCode"));
        JsonObject photo = photo(it, r.s("photoId"));
        it.photos.remove(photo);
        files.remove(str(photo, "Id"));
        return ok(obj("Ok", true));
    }

    private Reply uploadedFile(Req r) {
        byte[] data = files.get(r.path.substring(r.path.lastIndexOf('/') + 1));
        if (data == null) throw new ApiError(404, "No such file");
        return new Reply(200, data.length > 0 && data[0] == (byte) 0x89 ? "image/png" : "image/jpeg", data, null);
    }

    // ---- Instagram stand-in ----------------------------------------------------------------

    private Reply instagramAuthorize(Req r) {
        String redirect = r.q("redirect_uri");
        if (!redirect.matches("https?://[^\\s#]+") || r.q("client_id").isEmpty()) {
            return html(400, "Instagram", "client_id or redirect_uri is missing or not valid.");
        }
        if (!r.q("response_type").equals("token")) return html(400, "Instagram", "Only response_type=token is served here.");
        // The token is issued at once, with no sign-in or consent page first, unlike Instagram's
        // authorize page, which asks the user to log in and approve the app before it redirects
        // with the token in the fragment.
        String token = "IGT" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        instagramTokens.add(token);
        lastInstagramToken = token;
        String target = redirect + "#access_token=" + token;
        return new Reply(302, HTML, htmlPage("Instagram", "Signed in; returning to " + target), target);
    }

    private Reply instagramMedia(Req r) {
        String token = r.q("access_token");
        // An unknown token answers HTTP 400 with {"Ok":false,"Message":...} in this stub, unlike
        // Instagram's API, which wrapped such errors in a "meta" object carrying the code, an
        // error type and the message.
        if (!instagramTokens.contains(token)) throw new ApiError(400, "The access_token provided is invalid.");
        JsonObject ig = cat.getAsJsonObject("instagram");
        JsonArray media = ig.getAsJsonArray("media");
        int size = (int) num(ig, "pageSize");
        int page = r.query.containsKey("page") ? Math.max(1, r.qi("page")) : 1;
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(page * size, media.size()); i++) {
            // Each media entry here has only "type", "images" and, for carousels,
            // "carousel_media", unlike Instagram's media objects, which also carry fields such as
            // the id, link, caption and owner.
            JsonObject m = media.get(i).getAsJsonObject();
            String type = str(m, "type");
            if (type.equals("carousel")) {
                JsonArray children = new JsonArray();
                for (JsonElement name : m.getAsJsonArray("images")) {
                    children.add(obj("type", "image", "images", instagramImages(name.getAsString())));
                }
                data.add(obj("type", type, "images", children.get(0).getAsJsonObject().get("images"), "carousel_media", children));
            } else {
                data.add(obj("type", type, "images", instagramImages(str(m, "image"))));
            }
        }
        JsonObject pagination = new JsonObject();
        if (page * size < media.size()) {
            // The next page is chosen by a "page" number in this stub, unlike Instagram's
            // pagination, whose next_url carried a max_id cursor.
            pagination.addProperty("next_url", base + "v1/users/self/media/recent?access_token=" + enc(token) + "&page=" + (page + 1));
        }
        return ok(obj("data", data, "pagination", pagination, "meta", obj("code", 200)));
    }

    private JsonObject instagramImages(String name) {
        String url = base + "images/" + enc(name) + ".png";
        return obj("thumbnail", obj("url", url + "?w=150&h=150", "width", 150, "height", 150),
                "standard_resolution", obj("url", url + "?w=640&h=640", "width", 640, "height", 640));
    }

    // ---- pages and images ------------------------------------------------------------------

    /** Payment stand-in: unpaid unless a test called setPaid; either way it sends the app its deep link. */
    private Reply payPage(Req r) {
        Order o = orders.get(r.q("ref"));
        if (o == null) return html(404, "Payment", "Unknown payment reference.");
        String target = str(settings, "paymentReturn") + "?success=" + o.paid() + "&refId=" + enc(o.ref());
        return new Reply(302, HTML, htmlPage(o.paid() ? "Payment received" : "Payment not completed",
                "Returning to the app: " + target), target);
    }

    private Reply page(Req r) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (name.equals("profile")) {
            User u = usersByCode.get(r.q("userCode"));
            if (u == null) return html(200, "Profile", "You are not signed in.");
            long count = orders.values().stream().filter(o -> o.userCode().equals(u.code)).count();
            return html(200, "Profile", "Mobile: 0" + u.mobile + "\nCredit: " + u.credit + "\nOrders: " + count
                    + "\nReferral code: " + u.reagentCode);
        }
        if (name.equals("product")) {
            JsonObject p = products.get(r.q("code"));
            if (p == null) return html(404, "Product", "Product not found.");
            return html(200, str(p, "Name"), str(p, "Description") + "\nSize: " + str(p, "ProductSize"));
        }
        JsonObject pg = cat.getAsJsonObject("pages").getAsJsonObject(name);
        if (pg == null) return html(404, "Not found", "No such page.");
        String ref = r.q("ref");
        return html(200, str(pg, "Title"), str(pg, "Body") + (ref.isEmpty() ? "" : "\nReferral code: " + ref));
    }

    /** A solid-colour PNG; the colour follows from the name, the size from w and h (default 300). */
    private Reply image(Req r) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1).replaceFirst("\\.png$", "");
        int w = Math.max(1, Math.min(2000, r.query.containsKey("w") ? r.qi("w") : 300));
        int h = Math.max(1, Math.min(2000, r.query.containsKey("h") ? r.qi("h") : w));
        byte[] png = pngCache.computeIfAbsent(name + "/" + w + "x" + h, k -> {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB(Math.floorMod(name.hashCode(), 360) / 360f, 0.45f, 0.85f);
            Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
        return new Reply(200, "image/png", png, null);
    }

    // ---- state types -----------------------------------------------------------------------

    private static final class User {
        final String code, mobile, reagentCode;
        long credit;

        User(String code, String mobile, String reagentCode) {
            this.code = code;
            this.mobile = mobile;
            this.reagentCode = reagentCode;
        }
    }

    private static final class Cart {
        final String code, deviceId;
        final List<Item> items = new ArrayList<>();
        String userCode;
        JsonObject address;
        boolean active = true;

        Cart(String code, String deviceId) {
            this.code = code;
            this.deviceId = deviceId;
        }

        /** Items finished with api/cart/succeed (or with nothing to upload). */
        List<Item> visibleItems() {
            return items.stream().filter(it -> it.succeeded).toList();
        }
    }

    private static final class Item {
        final int id;
        final String code;
        final Cart cart;
        final JsonObject product;
        final List<JsonObject> photos = new ArrayList<>();
        int itemCount, picCount;
        boolean portrait, succeeded;
        String title = "", description = "";

        Item(int id, String code, Cart cart, JsonObject product) {
            this.id = id;
            this.code = code;
            this.cart = cart;
            this.product = product;
        }
    }

    private static final class Upload {
        final Item item;
        final String name;
        final byte[][] parts;
        Map<String, String> query = Map.of();
        boolean merged;

        Upload(Item item, String name, int total) {
            this.item = item;
            this.name = name;
            this.parts = new byte[total][];
        }
    }

    private record Order(String ref, String cartCode, String userCode, String discountCode, long usedCredit, JsonObject json) {
        boolean paid() {
            return str(json, "PaymentState").equals("Paid");
        }
    }

    /** The parsed request: query and header keys case-insensitive, JSON body parsed on first use. */
    private static final class Req {
        final String method, path, key;
        final Map<String, String> query = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final byte[] body;
        private JsonObject json;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            URI uri = ex.getRequestURI(); // "//api/x" parses as authority "api": keep it as part of the path
            path = trimSlashes((uri.getScheme() == null && uri.getAuthority() != null ? uri.getAuthority() : "") + uri.getPath());
            key = path.toLowerCase(Locale.ROOT);
            String raw = uri.getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    query.put(dec(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : dec(pair.substring(eq + 1)));
                }
            }
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k, String.join(",", v)));
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
        }

        Request record() {
            String text = header("Content-Type").startsWith("multipart/") ? "[multipart, " + body.length + " bytes]"
                    : new String(body, StandardCharsets.UTF_8);
            return new Request(method, path, Collections.unmodifiableMap(query), Collections.unmodifiableMap(headers), text);
        }

        String header(String name) {
            return headers.getOrDefault(name, "");
        }

        String q(String k) {
            return query.getOrDefault(k, "");
        }

        int qi(String k) {
            return parseInt(q(k), k);
        }

        JsonObject json() {
            if (json == null) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                try {
                    JsonElement e = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
                    if (!e.isJsonObject()) throw new ApiError(400, "The body must be a JSON object", true);
                    json = e.getAsJsonObject();
                } catch (JsonParseException e) {
                    throw new ApiError(400, "Malformed JSON body", true);
                }
            }
            return json;
        }

        String s(String k) {
            return str(json(), k);
        }

        boolean b(String k) {
            return bool(json(), k);
        }

        JsonObject object(String k) {
            JsonElement e = json().get(k);
            if (e == null || !e.isJsonObject()) throw new ApiError(400, k + " is missing");
            return e.getAsJsonObject();
        }
    }

    // ---- helpers ---------------------------------------------------------------------------

    private void loadCatalogue() throws IOException {
        try (InputStream in = ApiStubServer.class.getResourceAsStream("/stubserver/catalogue.json")) {
            if (in == null) throw new IOException("stubserver/catalogue.json is not on the class path");
            cat = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base))
                    .getAsJsonObject();
        }
        settings = cat.getAsJsonObject("settings");
        products.clear();
        for (JsonElement e : cat.getAsJsonArray("products")) products.put(str(e.getAsJsonObject(), "Code"), e.getAsJsonObject());
    }

    private Map<String, byte[]> multipart(Req r) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(r.header("Content-Type"));
        if (!m.find()) throw new ApiError(400, "The multipart body has no boundary");
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int pos = indexOf(r.body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < r.body.length && r.body[start] == '-' && r.body[start + 1] == '-') break;
            int headerEnd = indexOf(r.body, blank, start);
            int next = headerEnd < 0 ? -1 : indexOf(r.body, delimiter, headerEnd + 4);
            if (next < 0) throw new ApiError(400, "The multipart body is cut short");
            String head = new String(r.body, start, headerEnd - start, StandardCharsets.UTF_8);
            Matcher name = PART_NAME.matcher(head);
            if (name.find()) parts.put(name.group(1), Arrays.copyOfRange(r.body, headerEnd + 4, Math.max(headerEnd + 4, next - 2)));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private User requireUser(String code) {
        User u = usersByCode.get(code);
        if (u == null) throw new ApiError(404, "User not found");
        return u;
    }

    private int next() {
        return ++seq;
    }

    private String code(String prefix) {
        return prefix + next();
    }

    /** Digits of a mobile without leading zeros: "0912 345 6789" and "9123456789" are the same user. */
    private static String mobileKey(String raw) {
        String digits = raw == null ? "" : raw.replaceAll("\\D", "").replaceFirst("^0+", "");
        if (digits.length() < 7 || digits.length() > 13) throw new ApiError(400, "Enter a valid mobile number");
        return digits;
    }

    private static int versionNumber(String appVersion) {
        String digits = appVersion.replaceAll("\\D", "");
        return digits.isEmpty() || digits.length() > 9 ? 0 : Integer.parseInt(digits);
    }

    private static int parseInt(String text, String what) {
        try {
            return (int) Math.round(Double.parseDouble(text.trim()));
        } catch (NumberFormatException e) {
            throw new ApiError(400, what + " must be a number");
        }
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String k = (String) keysAndValues[i];
            Object v = keysAndValues[i + 1];
            if (v instanceof JsonElement e) o.add(k, e);
            else if (v instanceof Number n) o.addProperty(k, n);
            else if (v instanceof Boolean b) o.addProperty(k, b);
            else if (v != null) o.addProperty(k, v.toString());
        }
        return o;
    }

    private static JsonArray toArray(List<?> list) {
        return GSON.toJsonTree(list).getAsJsonArray();
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() || e.getAsString().isBlank() ? 0 : Math.round(e.getAsDouble());
    }

    private static boolean bool(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && !e.isJsonNull() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean()
                : e.getAsString().equalsIgnoreCase("true"));
    }

    private static String trimSlashes(String path) {
        return path == null ? "" : path.replaceAll("^/+|/+$", "");
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static Reply ok(JsonElement body) {
        return new Reply(200, JSON, GSON.toJson(body).getBytes(StandardCharsets.UTF_8), null);
    }

    private static Reply error(int status, String message) {
        return new Reply(status, JSON, GSON.toJson(obj("Ok", false, "Message", message)).getBytes(StandardCharsets.UTF_8), null);
    }

    private static Reply html(int status, String title, String body) {
        return new Reply(status, HTML, htmlPage(title, body), null);
    }

    private static byte[] htmlPage(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><div class=\"container\"><h1>" + esc(title) + "</h1><p>"
                + esc(body).replace("\n", "<br>") + "</p><p><a href=\"instachap://close\">Back to the app</a></p></div></body></html>";
        return page.getBytes(StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void log(String message) {
        System.out.println("[api-stub] " + message);
    }
}
