/*
 * Maps a row of yunying.org_storage, a stored file with its fid, sn, size, mime type code, source
 * and is_del flag, and provides static helpers that split a storage URL back into those parts.
 * Each parse method first reduces the URL to its last path segment through fileName. It then reads
 * the fid before the first '_', the sn between that '_' and the last '.', or the mime code from
 * the extension. Each returns null when the URL is null or its file name lacks the needed part.
 */
package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.dal.org.constant.MIMEType;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

import java.util.Date;

/**
 * A file stored in the file storage for an org (images, sounds ...).
 */
@Data
@Entity
@Table(name = "org_storage", catalog = "yunying")
public class OrgStorage {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    @Column(name = "fid")
    private String fid;

    @Column(name = "sn")
    private String sn;

    @Column(name = "size")
    private Long size;

    @Column(name = "mime_type")
    private Integer mimeType;

    @Column(name = "source")
    private Short source;

    @Column(name = "is_del")
    private Integer isDel;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

    /** The fid of a storage URL (.../fid_sn.ext), or null. */
    public static String parseFid(String url) {
        String name = fileName(url);
        // A leading '_' (sep 0) or no '_' at all (-1) gives null, so a fid needs at least one
        // character: "abc_12.jpg" gives "abc", but "_12.jpg" gives null.
        int sep = name == null ? -1 : name.indexOf('_');
        return sep > 0 ? name.substring(0, sep) : null;
    }

    /** The sn of a storage URL (.../fid_sn.ext), or null. */
    public static String parseSn(String url) {
        String name = fileName(url);
        if (name == null) {
            return null;
        }
        int sep = name.indexOf('_');
        int dot = name.lastIndexOf('.');
        // At least one character must lie between '_' and the last '.': "abc_12.jpg" has sep=3 and
        // dot=6, giving "12", while "abc_.jpg" (dot 4 = sep+1), "a.b_c" (dot before sep) and a
        // name with no dot give null.
        return sep > 0 && dot > sep + 1 ? name.substring(sep + 1, dot) : null;
    }

    /** The mime type code of a storage URL, from its extension, or null. */
    public static Integer parseMimetype(String url) {
        String name = fileName(url);
        int dot = name == null ? -1 : name.lastIndexOf('.');
        // Only the text after the last dot is looked up, so "a.tar.gz" asks for "gz", and a name
        // ending in '.' passes an empty extension.
        MIMEType type = dot < 0 ? null : MIMEType.getByExtension(name.substring(dot + 1));
        return type == null ? null : type.getCode();
    }

    private static String fileName(String url) {
        if (url == null) {
            return null;
        }
        String path = url;
        // The query is cut before searching for '/', so "/img/a_1.jpg?x=/y" still ends in
        // "a_1.jpg" rather than "y".
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        // Without any '/', lastIndexOf gives -1 and the +1 keeps the whole path, so a bare
        // "a_1.jpg" parses the same as a full URL.
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
