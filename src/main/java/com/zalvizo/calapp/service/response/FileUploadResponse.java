package com.zalvizo.calapp.service.response;

public class FileUploadResponse extends Head {

    /**
     * Absolute address of the uploaded file; null when the upload failed.
     */
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
