/*
 * Carries one delivery address as read from or written to JSON: recipient contact details and
 * location, sender details, a gift flag, a processing preference, a shipping note and a
 * ShowNationalId flag. Gson binds each field through its SerializedName key. Every getter and
 * setter only reads or writes one field, with no checks, so empty or null strings pass through
 * unchanged.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

final public class ShippingAddress {
    @SerializedName("Address")
    private  String address;
    @SerializedName("City")
    private String city;
    @SerializedName("Comments")
    private String comments;
    @SerializedName("Email")
    private  String email;
    /**
     * A primitive int, so an address that was never given an Id stays 0.
     */
    @SerializedName("Id")
    private int id;
    @SerializedName("Mobile")
    private String mobile;
    @SerializedName("Name")
    private String name;
    /**
     * nationalId, postalCode and the phone fields are stored as strings, so leading zeros and any
     * formatting in the JSON value are kept as given.
     */
    @SerializedName("NationalId")
    private String nationalId;
    @SerializedName("PostalCode")
    private String postalCode;
    /**
     * A primitive boolean bound to IsSaved, and false when the key is absent. Its accessors are
     * isSaved and setSaved.
     */
    @SerializedName("IsSaved")
    private boolean isSaved;
    /**
     * Held as an int, unlike city, which is a string.
     */
    @SerializedName("State")
    private int state;
    @SerializedName("Telephone")
    private String telephone;
    /**
     * The four sender fields are separate from the recipient's name, mobile, telephone and email,
     * and nothing here copies one set into the other.
     */
    @SerializedName("SenderPhone")
    private String senderPhone;
    @SerializedName("SenderMobile")
    private String senderMobile;
    @SerializedName("SenderEmail")
    private String senderEmail;
    @SerializedName("SenderName")
    private  String senderName;
    /**
     * isGift and isProcessByWoman are primitive booleans. They are read through isGift and
     * isProcessByWoman and written through setGift and setProcessByWoman.
     */
    @SerializedName("IsGift")
    private  boolean isGift;
    @SerializedName("ProcessByWoman")
    private boolean isProcessByWoman;
    @SerializedName("ShippingDescription")
    private String shippingDescription;
    /**
     * A boxed Boolean, so it is null when the key is absent or the JSON gives null. Unboxing the
     * value from getShowNationalId without a null check throws.
     */
    @SerializedName("ShowNationalId")
    private Boolean showNationalId;

    public final String getAddress() {
        return this.address;
    }

    public final String getCity() {
        return this.city;
    }

    public final String getComments() {
        return this.comments;
    }

    public final String getEmail() {
        return this.email;
    }

    public final int getId() {
        return this.id;
    }

    public final String getMobile() {
        return this.mobile;
    }

    public final String getName() {
        return this.name;
    }

    public final String getNationalId() {
        return this.nationalId;
    }

    public final String getPostalCode() {
        return this.postalCode;
    }

    public final String getSenderEmail() {
        return this.senderEmail;
    }

    public final String getSenderMobile() {
        return this.senderMobile;
    }

    public final String getSenderName() {
        return this.senderName;
    }

    public final String getSenderPhone() {
        return this.senderPhone;
    }

    public final String getShippingDescription() {
        return this.shippingDescription;
    }

    public final Boolean getShowNationalId() {
        return this.showNationalId;
    }

    public final int getState() {
        return this.state;
    }

    public final String getTelephone() {
        return this.telephone;
    }

    public final boolean isGift() {
        return this.isGift;
    }

    public final boolean isProcessByWoman() {
        return this.isProcessByWoman;
    }

    public final boolean isSaved() {
        return this.isSaved;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final void setComments(String comments) {
        this.comments = comments;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setGift(boolean isGift) {
        this.isGift = isGift;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setNationalId(String nationalId) {
        this.nationalId = nationalId;
    }

    public final void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public final void setProcessByWoman(boolean isProcessByWoman) {
        this.isProcessByWoman = isProcessByWoman;
    }

    public final void setSaved(boolean isSaved) {
        this.isSaved = isSaved;
    }

    public final void setSenderEmail(String senderEmail) {
        this.senderEmail = senderEmail;
    }

    public final void setSenderMobile(String senderMobile) {
        this.senderMobile = senderMobile;
    }

    public final void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public final void setSenderPhone(String senderPhone) {
        this.senderPhone = senderPhone;
    }

    public final void setShippingDescription(String shippingDescription) {
        this.shippingDescription = shippingDescription;
    }

    public final void setShowNationalId(Boolean showNationalId) {
        this.showNationalId = showNationalId;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
