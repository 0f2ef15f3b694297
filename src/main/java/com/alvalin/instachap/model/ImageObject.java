/*
 * Holds one photo's local state: its original and cropped file paths, crop size, position and
 * rotation, caption styling, audio attachment data and upload status flags, with most fields
 * mapped to JSON keys through Gson annotations. The path constructors read the file's name, byte
 * length and pixel dimensions from disk when the object is built, while the empty constructor
 * leaves those unset. Crop results arrive through setNewCropProperties or are copied from another
 * instance by updateImageObjectData. Both route the cropped path through setPath, so the fill flag
 * changes together with it. isFillMode and mustCrop then read the crop fields to decide whether a
 * frame still needs cropping.
 */
package com.alvalin.instachap.model;

import android.graphics.BitmapFactory;

import app.util.AppUtils;

import com.google.gson.annotations.SerializedName;

import java.io.File;

public class ImageObject {
    @SerializedName("id")
    private long id;
    @SerializedName("orgImage")
    private String originalImagePath;

    @SerializedName("caption")
    private String caption;

    @SerializedName("croppedImage")
    private String croppedImagePath;

    @SerializedName("background")
    private String background;

    @SerializedName("Ypos")
    private float yPosition;

    @SerializedName("Xpos")
    private float xPosition;

    /**
     * Starts as the string "0" rather than null, so an object whose server id was never set
     * reports "0".
     */
    @SerializedName("photoId")
    private String photoIdInServer = "0";

    /**
     * Crop height, paired with cWidth below. Zero means no crop size was recorded: isFillMode
     * treats an all-zero record as fill, and mustCrop substitutes the full image size.
     */
    @SerializedName("cHeight")
    private int cHeight;
    /**
     * imageHeight and imageWidth are set only by the path constructors or their setters, so
     * objects built empty keep 0 here, and mustCrop then falls back to those zeros.
     */
    private int imageHeight;

    private int imageWidth;

    @SerializedName("cWidth")
    private int cWidth;

    /**
     * Starts at 1 through the initializer block, not at the int default of 0.
     */
    @SerializedName("count")
    private int count;

    @SerializedName("rotateDegree")
    private int rotateDegree;

    /**
     * A hex colour string, black unless changed.
     */
    @SerializedName("captionColorName")
    private String captionColor = "#000000";

    @SerializedName("captionFontName")
    private String captionFontName = "IRANSans";
    private String audioPassword = "";
    /**
     * A stored flag set through setMustCrop, JSON or updateImageObjectData; nothing in this class
     * writes the result of mustCrop(...) into it.
     */
    @SerializedName("mustCrop")
    private boolean isMustCrop;
    /**
     * Replaced by the file name of the path in the path constructors, and by the file name of the
     * source's original path in updateImageObjectData.
     */
    private String name = "";
    @SerializedName("size")
    private long size;
    /**
     * audioFileName starts empty while audioPath starts null, so the two need different checks for
     * "not set".
     */
    private String audioFileName = "";
    private String audioPath;

    private long audioFileSize;

    /**
     * The constructors store the path in the form returned by File.getPath(), and later crop calls
     * do not touch it.
     */
    @SerializedName("ignoredChanges")
    private String ignoredChanges; // path of image which controller didn't do any thing on it

    @SerializedName("isEdited")
    private boolean isEdited;

    @SerializedName("isCropped")
    private boolean isCropped = false;

    private boolean isUpdated;

    private boolean isDeletedFromCart;
    private boolean uploadFailed;
    private boolean uploadCompleted;
    private boolean uploadAudioFailed;
    private int arrangement;

    private int uploadProgress;

    /**
     * Written by setNewCropProperties and copied by updateImageObjectData; starts at 0 through the
     * initializer block.
     */
    private int cropFrameRotated;

    private ImagePart[] imageParts;

    private boolean isFill;

    /**
     * False unless the three-argument constructor, setArtwork or JSON sets it.
     */
    @SerializedName("isArtwork")
    private boolean isArtwork;
    private boolean isChecked;

    {
        // The instance initializer runs before every constructor body, including the empty one, so
        // count, uploadProgress and cropFrameRotated start at 1, -1 and 0 on all objects.
        count = 1;
        uploadProgress = -1;
        cropFrameRotated = 0;
    }

    /**
     * Builds an object for a local image file. Both paths point at it, fill mode is off, the id is
     * 0, and the name, size and pixel dimensions come from the file itself.
     */
    public ImageObject(String path) {
        name = new File(path).getName();
        setPath(path, true, false);
        setImageDimensions(path);
        // Keeps the constructor's path, so it still names the starting file after
        // setNewCropProperties or setPath moves the cropped path.
        ignoredChanges = new File(path).getPath();
        // File.length() returns 0 for a missing file, so a bad path gives size 0 rather than an
        // exception.
        size = new File(path).length();
        isArtwork = false;
        isDeletedFromCart = false;
        setId(0);
    }

    /**
     * Same as the one-path constructor, but the artwork flag and id come from the caller instead
     * of false and 0.
     */
    public ImageObject(String path, boolean artwork, long id) {
        name = new File(path).getName();
        setPath(path, true, false);
        setImageDimensions(path);
        ignoredChanges = new File(path).getPath();
        size = new File(path).length();
        isArtwork = artwork;
        isDeletedFromCart = false;
        setId(id);
    }

    /**
     * Leaves every field at its declared or initializer value: paths stay null, name stays empty,
     * and size and dimensions stay 0 until setters or JSON fill them.
     */
    public ImageObject() {
    }

    /**
     * Stores the width and height that BitmapFactory writes into options. The bitmap that
     * decodeFile returns is ignored, because only the side effect on options is wanted.
     */
    private void setImageDimensions(String imagePath) {
        // Decode with inJustDecodeBounds=true to read only the dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        imageWidth = options.outWidth;
        imageHeight = options.outHeight;
    }


    public final void setArtwork(boolean artwork) {
        isArtwork = artwork;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public final boolean isFill() {
        return isFill;
    }

    /**
     * Returns the same field as isFill(); isFillMode(true) reads the flag through this getter.
     */
    public final boolean getIsFill() {
        return isFill;
    }

    public final void setFill(boolean fill) {
        isFill = fill;
    }

    /**
     * An all-zero crop record (positions 0,0 and crop size 0x0) counts as fill in both modes, and
     * withCornerCheck also accepts the stored isFill flag. For example, isFill true with cWidth
     * 800 gives true with withCornerCheck and false without it.
     */
    public final boolean isFillMode(boolean withCornerCheck) {
        if (withCornerCheck)
            return getIsFill()
                    ||
                    (xPosition == 0 && yPosition == 0 && cHeight == 0 && cWidth == 0);
        else
            return (xPosition == 0 && yPosition == 0 && cHeight == 0 && cWidth == 0);
    }

    public final int getUploadProgress() {
        return uploadProgress;
    }

    public final void setUploadProgress(int uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public final boolean getUploadFailed() {
        return uploadFailed;
    }

    public final void setUploadFailed(boolean uploadFailed) {
        this.uploadFailed = uploadFailed;
    }

    public final boolean getUploadCompleted() {
        return uploadCompleted;
    }

    public final void setUploadCompleted(boolean uploadCompleted) {
        this.uploadCompleted = uploadCompleted;
    }

    public final boolean getUploadAudioFailed() {
        return uploadAudioFailed;
    }

    public final void setUploadAudioFailed(boolean uploadAudioFailed) {
        this.uploadAudioFailed = uploadAudioFailed;
    }

    public final int getImageHeight() {
        return imageHeight;
    }

    public final void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public final int getImageWidth() {
        return imageWidth;
    }

    public final void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public final boolean isMustCrop() {
        return isMustCrop;
    }

    public final void setMustCrop(boolean mustCrop) {
        isMustCrop = mustCrop;
    }

    public final long getSize() {
        return size;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getPhotoIdInServer() {
        return photoIdInServer;
    }

    public final void setPhotoIdInServer(String photoIdInServer) {
        this.photoIdInServer = photoIdInServer;
    }

    public final String getCaptionFontName() {
        return captionFontName;
    }

    public final void setCaptionFontName(String captionFontName) {
        this.captionFontName = captionFontName;
    }

    public final String getBackground() {
        return background;
    }

    public final void setBackground(String background) {
        this.background = background;
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final int getArrangement() {
        return arrangement;
    }

    public final void setArrangement(int arrangement) {
        this.arrangement = arrangement;
    }

    public final String getCaption() {
        return caption;
    }

    public final void setCaption(String caption) {
        this.caption = caption;
    }

    public final boolean isUpdated() {
        return isUpdated;
    }

    public final void setUpdated(boolean updated) {
        isUpdated = updated;
    }

    public final boolean isDeletedFromCart() {
        return isDeletedFromCart;
    }

    public final void setDeletedFromCart(boolean deletedFromCart) {
        isDeletedFromCart = deletedFromCart;
    }

    public final String getCroppedImagePath() {
        return croppedImagePath;
    }

    /**
     * Changes only the cropped path; unlike setPath, it leaves isFill and the original path as
     * they are.
     */
    public final void setCroppedImagePath(String croppedImagePath) {
        this.croppedImagePath = croppedImagePath;
    }

    /***
     * Sets the cropped image path and fill mode; when modeAsOriginalImage is true
     * the path also becomes the original image path.
     */
    public final void setPath(String path, boolean modeAsOriginalImage, boolean fillCrop) {
        croppedImagePath = path;
        // isFill is overwritten on every call, so passing a new path also resets fill mode to
        // fillCrop.
        isFill = fillCrop;
        if (modeAsOriginalImage)
            originalImagePath = path;
    }

    /**
     * Applies one crop result. A null originalImagePath keeps the current original, but when
     * fillCrop is true the original is replaced by croppedImagePath anyway, after the setPath
     * call. For example, ("a", "b", fillCrop true) ends with original "b", cropped "b" and isFill
     * true; with fillCrop false it ends "a", "b", false.
     */
    public final void setNewCropProperties(String originalImagePath, String croppedImagePath, boolean fillCrop, int cropFrameRotated, float xPos, float yPos, boolean cropped, int cropHeight, int cropWidth, int rotateDegree) {
        if (originalImagePath != null)
            this.originalImagePath = originalImagePath;
        this.cropFrameRotated = cropFrameRotated;
        setPath(croppedImagePath, false, fillCrop);
        this.xPosition = xPos;
        if (fillCrop)
            this.originalImagePath = croppedImagePath;
        this.yPosition = yPos;
        this.isCropped = cropped;
        this.cHeight = cropHeight;
        this.cWidth = cropWidth;
        this.rotateDegree = rotateDegree;
    }

    /***
     * it updates properties in this class with @param imageObject
     ***/
    public final void updateImageObjectData(ImageObject imageObject) {
        // Copies the paths, crop, position, rotation, caption text, state flags, parts, server id
        // and arrangement. The id, count, size, audio data, caption colour and font, background,
        // image dimensions, upload flags and progress, isArtwork and isChecked all keep this
        // object's own values.
        this.originalImagePath = imageObject.originalImagePath;
        this.ignoredChanges = imageObject.ignoredChanges;
        this.cropFrameRotated = imageObject.cropFrameRotated;
        // Goes through setPath, so isFill is taken from the source together with its cropped path.
        this.setPath(imageObject.croppedImagePath, false, imageObject.isFill);
        this.xPosition = imageObject.xPosition;
        this.isUpdated = imageObject.isUpdated;
        this.isDeletedFromCart = imageObject.isDeletedFromCart;
        this.yPosition = imageObject.yPosition;
        this.isCropped = imageObject.isCropped;
        this.cHeight = imageObject.cHeight;
        this.isMustCrop = imageObject.isMustCrop;
        this.cWidth = imageObject.cWidth;
        this.isEdited = imageObject.isEdited;
        this.rotateDegree = imageObject.rotateDegree;
        this.caption = imageObject.caption;
        // Assigns the same array reference, so both objects see later changes to its elements.
        this.imageParts = imageObject.imageParts;
        this.photoIdInServer = imageObject.photoIdInServer;
        this.arrangement = imageObject.arrangement;
        // The name is derived rather than copied: it becomes the file name of the source's
        // original path. A null original path makes the File constructor throw
        // NullPointerException.
        this.name = new File(imageObject.originalImagePath).getName();
    }

    public final String getAudioPassword() {
        return audioPassword;
    }

    public final void setAudioPassword(String audioPassword) {
        this.audioPassword = audioPassword;
    }

    public final String getAudioFileName() {
        return audioFileName;
    }

    public final void setAudioFileName(String audioFileName) {
        this.audioFileName = audioFileName;
    }

    public final boolean isChecked() {
        return isChecked;
    }

    public final void setChecked(boolean checked) {
        isChecked = checked;
    }

    public final String getAudioPath() {
        return audioPath;
    }

    public final void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public final long getAudioFileSize() {
        return audioFileSize;
    }

    public final void setAudioFileSize(long audioFileSize) {
        this.audioFileSize = audioFileSize;
    }

    public final String getOriginalImagePath() {
        return originalImagePath;
    }

    public final void setOriginalImagePath(String originalImagePath) {
        this.originalImagePath = originalImagePath;
    }

    public final boolean isCropped() {
        return isCropped;
    }

    public final void setCropped(boolean cropped) {
        isCropped = cropped;
    }

    public final String getCaptionColor() {
        return captionColor;
    }

    public final void setCaptionColor(String captionColor) {
        this.captionColor = captionColor;
    }

    public final float getXPosition() {
        return xPosition;
    }

    public final void setXPosition(float xPosition) {
        this.xPosition = xPosition;
    }

    public final float getYPosition() {
        return yPosition;
    }

    public final void setYPosition(float yPosition) {
        this.yPosition = yPosition;
    }

    public final boolean isEdited() {
        return isEdited;
    }

    public final void setEdited(boolean edited) {
        isEdited = edited;
    }

    public final String getIgnoredChanges() {
        return ignoredChanges;
    }

    public final void setIgnoredChanges(String ignoredChanges) {
        this.ignoredChanges = ignoredChanges;
    }

    public final ImagePart[] getImageParts() {
        return imageParts;
    }

    public final void setImageParts(ImagePart[] imageParts) {
        this.imageParts = imageParts;
    }

    public final int getRotateDegree() {
        return rotateDegree;
    }

    public final void setRotateDegree(int rotateDegree) {
        this.rotateDegree = rotateDegree;
    }

    public final boolean isArtwork() {
        return isArtwork;
    }

    public final int getCropFrameRotated() {
        return cropFrameRotated;
    }

    public final void setCropFrameRotated(int cropFrameRotated) {
        this.cropFrameRotated = cropFrameRotated;
    }

    public final int getCWidth() {
        return cWidth;
    }

    public final void setCWidth(int cWidth) {
        this.cWidth = cWidth;
    }

    public final int getCHeight() {
        return cHeight;
    }

    public final void setCHeight(int cHeight) {
        this.cHeight = cHeight;
    }

    /**
     * Decides from the given imageObject, not from this one, whether its shape misfits a
     * frameWidth x frameHeight frame. Null or fill-mode objects never need a crop.
     */
    public final boolean mustCrop(int frameWidth, int frameHeight, ImageObject imageObject) {
        if (imageObject == null || imageObject.isFill)
            return false;
        // Uses float division, so a 20 x 10 frame gives 2.0.
        float cropFrameRatio = (float) frameWidth / frameHeight;
        // A zero crop size means no crop was recorded, so the full image dimensions stand in.
        int cropWidth = imageObject.cWidth == 0 ? imageObject.imageWidth : imageObject.cWidth;
        int cropHeight = imageObject.cHeight == 0 ? imageObject.imageHeight : imageObject.cHeight;
        // Both orientations are compared, so a rotated match counts. A 1000 x 2000 image gives A
        // 0.5 and B 2.0; B rounds exactly like the frame's 2.0, so a 20 x 10 frame returns false.
        float imageRatioA = AppUtils.INSTANCE.roundRatio(cropWidth / (float) cropHeight);
        float imageRatioB = AppUtils.INSTANCE.roundRatio(cropHeight / (float) cropWidth);
        float roundedCropFrameRatio = AppUtils.INSTANCE.roundRatio(cropFrameRatio);
        // True only when neither orientation equals the rounded frame ratio; exact float equality
        // after roundRatio decides.
        return !(imageRatioA == roundedCropFrameRatio) && !(imageRatioB == roundedCropFrameRatio);

    }
}
