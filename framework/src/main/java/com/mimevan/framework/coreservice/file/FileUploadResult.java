package com.mimevan.framework.coreservice.file;

import org.springframework.web.multipart.MultipartFile;

/**
 * The answer to a UEditor upload: state is "SUCCESS" or the reason it failed.
 */
public class FileUploadResult {
    private String state;
    private String url;
    private String title;
    private String original;
    private String type;
    private long size;

    /**
     * Any failure starts as "FAIL"; setMessage can replace it with the reason.
     */
    public FileUploadResult(boolean success) {
        this.state = success ? "SUCCESS" : "FAIL";
    }

    /**
     * @param url the stored file's key, to which the caller adds the public prefix
     */
    public FileUploadResult(MultipartFile file, String url, boolean success) {
        this(success);
        this.url = url;
        // The title holds the bare key and is not changed when setUrl later adds a prefix.
        this.title = url;
        this.original = file.getOriginalFilename();
        // String.valueOf turns a null original name into "null", which has no dot, so the type
        // becomes empty.
        String name = String.valueOf(original);
        // The type keeps the dot and only the last extension, e.g. "a.tar.gz" gives ".gz".
        this.type = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        this.size = file.getSize();
    }

    public void setMessage(String message) {
        this.state = message;
    }

    public String getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getOriginal() {
        return original;
    }

    public String getType() {
        return type;
    }

    public long getSize() {
        return size;
    }
}
