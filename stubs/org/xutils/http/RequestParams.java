/* Stand-in for xUtils3's request parameters: the URL, and the file a download is saved to. */
package org.xutils.http;

public class RequestParams {
    private final String uri;
    private String saveFilePath;
    private boolean autoRename;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    /** With auto-rename, a download whose file already exists is saved under a free name instead. */
    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }
}
