package com.jalralor.showcase.obj;

/**
 * One document of the document list, with the URL and local path it is downloaded to.
 */
public class DocumentDownload {

    private String docsKey;
    private String docsTitle;
    private String docsFileInfo;
    private String docsDate;
    private String docsUrl;
    private String docsFilePath;
    private String docsExtension;

    public String getDocsKey() {
        return docsKey;
    }

    public void setDocsKey(String docsKey) {
        this.docsKey = docsKey;
    }

    public String getDocsTitle() {
        return docsTitle;
    }

    public void setDocsTitle(String docsTitle) {
        this.docsTitle = docsTitle;
    }

    public String getDocsFileInfo() {
        return docsFileInfo;
    }

    public void setDocsFileInfo(String docsFileInfo) {
        this.docsFileInfo = docsFileInfo;
    }

    public String getDocsDate() {
        return docsDate;
    }

    public void setDocsDate(String docsDate) {
        this.docsDate = docsDate;
    }

    public String getDocsUrl() {
        return docsUrl;
    }

    public void setDocsUrl(String docsUrl) {
        this.docsUrl = docsUrl;
    }

    public String getDocsFilePath() {
        return docsFilePath;
    }

    public void setDocsFilePath(String docsFilePath) {
        this.docsFilePath = docsFilePath;
    }

    public void setDocsExtension(String docsExtension) {
        this.docsExtension = docsExtension;
    }

    /**
     * The document's key: it names the cached file, so one document always maps to one file.
     */
    @Override
    public String toString() {
        return docsKey;
    }
}
