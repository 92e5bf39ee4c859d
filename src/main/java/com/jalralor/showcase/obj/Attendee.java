/*
 * Plain mutable bean: every field starts null or false and is set one at a time through its
 * setter, with no checks or conversions.
 */
package com.jalralor.showcase.obj;

/**
 * A show attendee, or a letter header entry of an attendee list (header true).
 */
public class Attendee {

    private String keyId;
    private String firstName;
    private String middleName;
    /**
     * May be null; the class never joins the name parts, so any display form is built by the
     * caller.
     */
    private String lastName;
    private String credentials;
    private String jobTitle;
    private String companyName;
    private String parentKey;
    private String badgeId;
    /**
     * Starts false, so an Attendee made without setHeader counts as a person entry.
     */
    private boolean header;
    /**
     * Filled for header entries; for a person entry it stays null unless a caller sets it.
     */
    private String headerText;

    /**
     * Every getter returns the stored reference as it is, null included.
     */
    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCredentials() {
        return credentials;
    }

    public void setCredentials(String credentials) {
        this.credentials = credentials;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getParentKey() {
        return parentKey;
    }

    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }

    public String getBadgeId() {
        return badgeId;
    }

    public void setBadgeId(String badgeId) {
        this.badgeId = badgeId;
    }

    public boolean isHeader() {
        return header;
    }

    /**
     * Nothing ties this flag to the other fields: a header entry may still carry person fields,
     * and a person entry may carry header text.
     */
    public void setHeader(boolean header) {
        this.header = header;
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }
}
