/*
 * Keeps app-wide, in-memory data in static fields: photo ids marked for deletion, photo book
 * photos, notification data and static API links. Access goes through the single INSTANCE. Its
 * getters and setters all work on the same static fields, so every caller shares one copy, and a
 * setter replaces that copy for everyone.
 */
package com.alvalin.instachap.model;

import kotlin.collections.MapsKt;

import java.util.ArrayList;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

final public class TemporalDataBase {
    private TemporalDataBase() {
    }

    private static ArrayList<String> photoIdsToDelete = new ArrayList<>();
    private static ArrayList<ImageObject> photoBookPhotos = new ArrayList<>();
    /**
     * Starts as Kotlin's read-only empty map, so new data has to be supplied through
     * setNotificationData rather than added as entries.
     */
    private static Map<String, String> notificationData = MapsKt.emptyMap();
    private static ApiStaticLink apiStaticLinks = new ApiStaticLink();

    public final ApiStaticLink getApiStaticLinks() {
        return apiStaticLinks;
    }

    public final Map<String, String> getNotificationData() {
        return notificationData;
    }

    public final ArrayList<ImageObject> getPhotoBookPhotos() {
        return photoBookPhotos;
    }

    public final  ArrayList<String> getPhotoIdsToDelete() {
        return photoIdsToDelete;
    }

    /**
     * Like the other three setters, this one throws on null. Since every field also starts
     * non-null, the four getters never return null.
     */
    public final void setApiStaticLinks(ApiStaticLink apiStaticLinks) {
        Intrinsics.checkNotNullParameter(apiStaticLinks, "<set-?>");
        TemporalDataBase.apiStaticLinks = apiStaticLinks;
    }

    public final void setNotificationData(Map<String, String> notificationData) {
        Intrinsics.checkNotNullParameter(notificationData, "<set-?>");
        TemporalDataBase.notificationData = notificationData;
    }

    public final void setPhotoBookPhotos(ArrayList<ImageObject> photoBookPhotos) {
        Intrinsics.checkNotNullParameter(photoBookPhotos, "<set-?>");
        TemporalDataBase.photoBookPhotos = photoBookPhotos;
    }

    public final void setPhotoIdsToDelete(ArrayList<String> photoIdsToDelete) {
        Intrinsics.checkNotNullParameter(photoIdsToDelete, "<set-?>");
        TemporalDataBase.photoIdsToDelete = photoIdsToDelete;
    }

    /**
     * Declared after the static fields, so those fields are already initialized when INSTANCE is
     * created.
     */
    public final static TemporalDataBase INSTANCE = new TemporalDataBase();
}
