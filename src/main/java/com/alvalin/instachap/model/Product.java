/*
 * Describes one printable product as read from JSON, with Gson binding fields through their
 * SerializedName keys: codes, prices, sizes, fonts, colours, photo count limits, canvas layout and
 * cautions. Most members only read or write a field. A group of predicates works out the product's
 * kind from the strings mainCategoryCode, code and type. getBgColors changes state, because its
 * first call appends a white entry to the background colours. The public string constants name
 * category, code and type values, but the predicates compare against their own literals.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

final public class  Product {
    public final static float PHOTO_RATIO_TO_FRAME = 0.71428573f;
    public final static String GALLERY = "gallery";
    public final static String INSTAGRAM = "instagram";
    public final static String CATEGORY_STRIP = "strip";
    public final static String CATEGORY_PHOTO_BOOK_COVER = "photobook_cover";
    public final static String CATEGORY_PHOTO_BOOK = "photobooks";
    public final static String CATEGORY_MINI_POLAROID = "minipolaroid";
    public final static String CATEGORY_CALENDAR = "calendar";
    public final static String CATEGORY_POSTER = "poster";
    public final static String CATEGORY_FRAME = "frame";
    public final static String CODE_FRAME234 = "frame234";
    public static final String CODE_FRAME4_4 = "frame4x4";
    public final static String CODE_CATEGORY_POLAROID = "polaroid";
    public final static String CODE_CATEGORY_INSTAX = "instax";
    public final static String CODE_CALENDAR_ONE_PAGE = "calendarp";
    public final static String CODE_MEMORY_GRID = "memorygrid";
    public final static String CODE_FRAME15 = "frame15";
    public final static String CODE_FRAME231 = "frame231";
    public static final String CODE_CALENDAR_PERSIAN_VERTICAL = "calendarsh";
    public static final String CODE_CALENDAR_PERSIAN_HORIZONTAL = "simi2";

    public final static String TYPE_ARRANGE = "arrange";

    public static final String TYPE_PRINT = "Print";

    public static final String TYPE_OTHER = "Other";

    /**
     * Starts true and is cleared by the first getBgColors call, so the default white background is
     * added only once per instance.
     */
    private boolean isFirstTimeInitialize = true;
    @SerializedName("ProductSize")
    private String productSize;
    @SerializedName("MainCategoryCode")
    private String mainCategoryCode;
    @SerializedName("Code")
    private String code;
    @SerializedName("Name")
    private String name;
    @SerializedName("Description")
    private String description;
    @SerializedName("Type")
    private String type;
    @SerializedName("PriceUnit")
    private String priceUnit;
    @SerializedName("Width")
    private int width;
    @SerializedName("Height")
    private int height;
    /**
     * A stored flag read by getPortrait. It is not derived from width and height the way
     * isPortrait is, so the two can disagree.
     */
    private boolean portrait = true;
    @SerializedName("CropRatio")
    private float cropRatio;
    @SerializedName("CropPrice")
    private int cropPrice;
    @SerializedName("FontNames")
    private List<String> fontNames;
    /**
     * Created empty when the object is built and never reassigned by this class. getResources
     * returns this same list, so changes made by callers show up here.
     */
    @SerializedName("Resources")
    private final List<String> resources = new ArrayList();
    @SerializedName("FontColors")
    private List<String> fontColors;
    /**
     * Starts as an empty list. setFrameColors replaces it and rejects null.
     */
    @SerializedName("FrameColors")
    private ArrayList<String> frameColors = new ArrayList();
    @SerializedName("rotable")
    private boolean rotable;
    @SerializedName("Patterns")
    private List<Pattern> patterns;
    @SerializedName("DiscountedPrice")
    private long discountedPrice;
    /**
     * A boxed Long starting at 0. setPrice accepts null, so getPrice can return null, and unboxing
     * that value throws.
     */
    @SerializedName("Price")
    private Long price = 0L;
    @SerializedName("MinimumPrice")
    private int minimumPrice;
    @SerializedName("IsActive")
    private boolean isActive;
    /**
     * Defaults to true and has no SerializedName. In this class only setWhiteColorFrame changes
     * it.
     */
    private boolean isWhiteColorFrame = true;
    /**
     * Final and false when the object is built. This class has no setter for it, so
     * getIncludeTitle reports false unless deserialization writes the field.
     */
    @SerializedName("IncludeTitle")
    private final Boolean includeTitle = false;
    @SerializedName("HTMLBody")
    private String htmlBody;
    @SerializedName("BodyUrl")
    private String bodyUrl;
    @SerializedName("Caption")
    private String caption;
    @SerializedName("CaptionLength")
    private int captionLength;
    @SerializedName("CaptionLines")
    private int captionLines;
    @SerializedName("MinHeight")
    private int minHeight;
    @SerializedName("MinWidth")
    private int minWidth;

    @SerializedName("Caution")
    private List<Caution> cautions;

    @SerializedName("Photos")
    private List<ProductImage> productImages;


    @SerializedName("?")
    private boolean colorable;

    @SerializedName("Canvas")
    private ProductCanvas productCanvas;

    /**
     * A final list that getBgColors appends to on its first call, so any colours from the JSON
     * come before the added white.
     */
    @SerializedName("BGColors")
    private final ArrayList<String> bgColors = new ArrayList<>();

    /**
     * A maximum of zero makes getUserMustSelectOneToInfinite true, and a maximum equal to
     * minimumCount makes getUserMustSelectExactly true. When both counts are zero, both methods
     * report true.
     */
    @SerializedName("MaximumCount")
    private int maximumCount;

    @SerializedName("MinimumCount")
    private int minimumCount;


    /**
     * Appends "#ffffff" to the end of the list on the first call only, then returns the same live
     * list every time. Example: JSON BGColors ["#000000"] gives ["#000000", "#ffffff"] on the
     * first call and on every later call.
     */
    public final List<String> getBgColors() {
        if (this.isFirstTimeInitialize) {
            this.bgColors.add("#ffffff");
            this.isFirstTimeInitialize = false;
        }
        return this.bgColors;
    }

    public final String getBodyUrl() {
        return this.bodyUrl;

    }

    public final int getCaptionLength() {
        return this.captionLength;
    }

    public final int getCaptionLines() {
        return this.captionLines;
    }

    public final List<Caution> getCautions() {
        return this.cautions;
    }

    public final String getCode() {
        return this.code;
    }

    public final boolean getColorable() {
        return this.colorable;
    }

    public final int getCropPrice() {
        return this.cropPrice;
    }

    public final float getCropRatio() {
        return this.cropRatio;
    }

    public final String getDescription() {
        return this.description;
    }

    public final long getDiscountedPrice() {
        return this.discountedPrice;
    }

    public final List<String> getFontColors() {
        return this.fontColors;
    }

    public final List<String> getFontNames() {
        return this.fontNames;
    }

    public final ArrayList<String> getFrameColors() {
        return this.frameColors;
    }

    public final int getHeight() {
        return this.height;
    }

    public final String getHtmlBody() {
        return this.htmlBody;
    }

    public final Boolean getIncludeTitle() {
        return this.includeTitle;
    }

    public final String getMainCategoryCode() {
        return this.mainCategoryCode;
    }

    public final int getMaximumCount() {
        return this.maximumCount;
    }

    public final int getMinHeight() {
        return this.minHeight;
    }

    public final int getMinWidth() {
        return this.minWidth;
    }

    public final int getMinimumCount() {
        return this.minimumCount;
    }

    public final int getMinimumPrice() {
        return this.minimumPrice;
    }

    public final String getName() {
        return this.name;
    }

    public final List<Pattern> getPatterns() {
        return this.patterns;
    }

    public final boolean getPortrait() {
        return this.portrait;
    }

    public final Long getPrice() {
        return this.price;
    }

    public final String getPriceUnit() {
        return this.priceUnit;
    }

    public final ProductCanvas getProductCanvas() {
        return this.productCanvas;
    }

    public final List<ProductImage> getProductImages() {
        return this.productImages;
    }

    public final String getProductSize() {
        return this.productSize;
    }

    public final List<String> getResources() {
        return this.resources;
    }

    public final boolean getRotable() {
        return this.rotable;
    }

    public final String getType() {
        return this.type;
    }

    /**
     * True whenever the two counts match, including when both are zero. Example: minimum 4 and
     * maximum 4 gives true; minimum 1 and maximum 4 gives false.
     */
    public final boolean getUserMustSelectExactly() {
        return this.minimumCount == this.maximumCount;
    }

    /**
     * Checks only maximumCount and ignores minimumCount, so minimum 3 with maximum 0 still returns
     * true.
     */
    public final boolean getUserMustSelectOneToInfinite() {
        return this.maximumCount == 0;
    }

    public final int getWidth() {
        return this.width;
    }

    public final boolean isActive() {
        return this.isActive;
    }

    /**
     * Both checks use null-safe equality, so a null category or code gives false. The literals
     * match CATEGORY_FRAME and CODE_FRAME234 but are written out, so changing those constants does
     * not change this test.
     */
    public final boolean isFrame234() {
        return Intrinsics.areEqual(this.mainCategoryCode, "frame") && Intrinsics.areEqual(this.code, "frame234");
    }

    /**
     * Same null-safe pair of checks as isFrame234, using the literal that matches CODE_FRAME4_4.
     */
    public final boolean isFrame44() {
        return Intrinsics.areEqual(this.mainCategoryCode, "frame") && Intrinsics.areEqual(this.code, "frame4x4");
    }

    /**
     * An exact, case-sensitive match on code only; the category is not checked.
     */
    public final boolean isInstax() {
        return Intrinsics.areEqual(this.code, "instax");
    }

    /**
     * A case-sensitive prefix test, so the plain "frame" category counts, as does any longer
     * category that starts with it. A null category gives false.
     */
    public final boolean isMultiFrame() {
        return this.mainCategoryCode != null && StringsKt.startsWith(this.mainCategoryCode, "frame", false);
    }

    /**
     * The category must be exactly "frame" and the code must be neither frame4x4 nor frame234.
     * Example: category "frame" with code "frame15" gives true; code "frame4x4" gives false.
     */
    public final boolean isOneFrame() {
        return Intrinsics.areEqual(this.mainCategoryCode, "frame") && !Intrinsics.areEqual(this.code, "frame4x4") && !Intrinsics.areEqual(this.code, "frame234");
    }

    /**
     * Case-sensitive prefix tests on code for "polaroid" or "memorygrid". A null code returns
     * false before either test runs.
     */
    public final boolean isPolaroid() {
        return this.code != null ? StringsKt.startsWith(this.code, "polaroid", false) || StringsKt.startsWith(this.code, "memorygrid", false) : false;
    }

    /**
     * A strict comparison, so a square product with width equal to height is not portrait.
     */
    public final boolean isPortrait() {
        return this.height > this.width;
    }

    /**
     * Any category starting with "frame" counts, so every product for which isOneFrame, isFrame44
     * or isFrame234 is true is also a poster here.
     */
    public final boolean isPoster() {
        return Intrinsics.areEqual(this.mainCategoryCode, "poster") || isMultiFrame();
    }

    /**
     * The type is compared ignoring case and is null-safe, so "print" or "PRINT" also match. The
     * codes frame15 and frame231 qualify whatever their type.
     */
    public final boolean isPrintType() {
        return StringsKt.equals(this.type, "Print", true) || Intrinsics.areEqual(this.code, "frame15") || Intrinsics.areEqual(this.code, "frame231");
    }

    /**
     * A case-sensitive prefix test; a null code gives false.
     */
    public final boolean isStrip() {
        return this.code != null ? StringsKt.startsWith(this.code, "strip", false) : false;
    }

    /**
     * The same as isPoster plus the strip test, so a strip product is table form but not a poster.
     */
    public final boolean isTableForm() {
        return isStrip() || Intrinsics.areEqual(this.mainCategoryCode, "poster") || isMultiFrame();
    }

    public final boolean isWhiteColorFrame() {
        return this.isWhiteColorFrame;
    }

    public final void setBodyUrl(String bodyUrl) {
        this.bodyUrl = bodyUrl;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final void setColorable(boolean colorable) {
        this.colorable = colorable;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    /**
     * Throws on a null list before the field is replaced, so this setter cannot make frameColors
     * null.
     */
    public final void setFrameColors(ArrayList<String> frameColors) {
        Intrinsics.checkNotNullParameter(frameColors, "<set-?>");
        this.frameColors = frameColors;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setHtmlBody(String htmlBody) {
        this.htmlBody = htmlBody;
    }

    public final void setMainCategoryCode(String mainCategoryCode) {
        this.mainCategoryCode = mainCategoryCode;
    }

    public final void setMaximumCount(int maximumCount) {
        this.maximumCount = maximumCount;
    }

    public final void setMinimumCount(int minimumCount) {
        this.minimumCount = minimumCount;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    public final void setPrice(Long price) {
        this.price = price;
    }

    public final void setProductCanvas(ProductCanvas productCanvas) {
        this.productCanvas = productCanvas;
    }

    public final void setProductImages(List<ProductImage> productImages) {
        this.productImages = productImages;
    }

    public final void setRotable(boolean rotable) {
        this.rotable = rotable;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setWhiteColorFrame(boolean isWhiteColorFrame) {
        this.isWhiteColorFrame = isWhiteColorFrame;
    }

    public final void setWidth(int width) {
        this.width = width;
    }
}
