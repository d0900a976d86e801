package com.ixtavan.tianxiao.util.upload;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixtavan.tianxiao.dto.upload.UploadResult;
import com.ixtavan.tianxiao.sal.storage.exception.UploadException;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import java.io.File;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores files on the file-storage server (upload.properties storage.upload.url): the file's bytes are posted
 * with its name, the org and the OSS flag; the server answers the stored files' fid, sn, size and url (relative
 * to upload.properties img.server, where the file is read back).
 */
public final class FileUploadUtils {

    private static final Logger log = LoggerFactory.getLogger(FileUploadUtils.class);

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static final CloseableHttpClient CLIENT = HttpClients.createDefault();

    private FileUploadUtils() {
    }

    /**
     * @param orgId the org the file belongs to, or null
     * @param storageOss true to keep the file on the object storage (OSS)
     * @throws UploadException when the file is missing or the server does not store it
     */
    public static UploadResult upload(Long orgId, File file, boolean storageOss) {
        if (file == null || !file.isFile()) {
            throw new UploadException();
        }
        try {
            URIBuilder uri = new URIBuilder(PropertiesReader.getValue("upload", "storage.upload.url"))
                    .addParameter("name", file.getName()).addParameter("oss", String.valueOf(storageOss));
            if (orgId != null) {
                uri.addParameter("org_id", String.valueOf(orgId));
            }
            HttpPost post = new HttpPost(uri.build());
            post.setEntity(new FileEntity(file, ContentType.APPLICATION_OCTET_STREAM));
            try (CloseableHttpResponse response = CLIENT.execute(post)) {
                String body = EntityUtils.toString(response.getEntity(), "UTF-8");
                if (response.getStatusLine().getStatusCode() != 200) {
                    log.warn("upload of {} got status {}: {}", file, response.getStatusLine().getStatusCode(), body);
                    throw new UploadException();
                }
                return MAPPER.readValue(body, UploadResult.class);
            }
        } catch (UploadException e) {
            throw e;
        } catch (Exception e) {
            log.warn("upload of {} failed", file, e);
            throw new UploadException();
        }
    }

    /** The stored file of {@link #upload}. */
    public static UploadResult.UploadFile uploadToRemote(Long orgId, File file, boolean storageOss) {
        UploadResult result = upload(orgId, file, storageOss);
        if (result.getFiles() == null || result.getFiles().isEmpty()) {
            throw new UploadException();
        }
        return result.getFiles().get(0);
    }
}
