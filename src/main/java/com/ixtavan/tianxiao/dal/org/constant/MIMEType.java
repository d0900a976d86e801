package com.ixtavan.tianxiao.dal.org.constant;

/**
 * Type of a stored file (org_storage.mime_type); the code is the constant's position counted from 1, and the
 * extension ends the file's URL (fid_sn.extension).
 */
public enum MIMEType {
    JPG("jpg"),
    PNG("png"),
    GIF("gif"),
    AMR("amr"),
    MP3("mp3");

    private final String extension;

    MIMEType(String extension) {
        this.extension = extension;
    }

    public int getCode() {
        return ordinal() + 1;
    }

    public String getExtension() {
        return extension;
    }

    /** The type with this code, or null. */
    public static MIMEType getMimeType(Integer code) {
        if (code == null || code < 1 || code > values().length) {
            return null;
        }
        return values()[code - 1];
    }

    /** The type with this extension (case ignored), or null. */
    public static MIMEType getByExtension(String extension) {
        for (MIMEType type : values()) {
            if (type.extension.equalsIgnoreCase(extension)) {
                return type;
            }
        }
        return null;
    }
}
