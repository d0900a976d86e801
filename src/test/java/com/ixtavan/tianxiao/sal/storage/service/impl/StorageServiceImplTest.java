/*
 * Stores files written to a JUnit temp directory through the wired StorageService, inside a full
 * application context on a random port, and checks what comes back. Each test makes its input with
 * file(), stores it with the owner argument 31L, then compares the returned URL, size or
 * downloaded bytes with the source, or expects an UploadException. The single-file and batch store
 * calls take a flag that turns the type check on or off, and storageNoCheckMIMEType stores a batch
 * with no check at all.
 */
package com.ixtavan.tianxiao.sal.storage.service.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.sal.storage.dto.UploadResultDto;
import com.ixtavan.tianxiao.sal.storage.exception.UploadException;
import com.ixtavan.tianxiao.sal.storage.service.StorageService;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Files stored on the file-storage stand-in and read back at their URL.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class StorageServiceImplTest {

    @Autowired
    private StorageService storageService;

    @TempDir
    Path dir;

    /**
     * Writes the text as UTF-8 to a file of that name in this test's temp directory, replacing any
     * earlier content, and returns it as a File.
     */
    private File file(String name, String text) throws IOException {
        return Files.write(dir.resolve(name), text.getBytes(StandardCharsets.UTF_8)).toFile();
    }

    @Test
    void aStoredFileIsReadBackAtItsUrl() throws IOException {
        // The nanoTime suffix gives each run different bytes, so the download cannot match content
        // stored by an earlier run.
        File photo = file("photo.png", "png bytes " + System.nanoTime());
        UploadResultDto stored = storageService.storage(photo, 31L, true);

        // The URL must be the configured img.server prefix, then fid, an underscore, sn and the
        // source extension; for example, fid 7 and sn 3 give prefix + "7_3.png".
        assertEquals(PropertiesReader.getValue("upload", "img.server") + stored.getFid() + "_" + stored.getSn() + ".png",
                stored.getUrl());
        assertEquals(photo.length(), stored.getSize().longValue());
        // Fetching the URL and comparing byte for byte proves the stored content itself, not just
        // the returned metadata.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), HttpClientUtils.download(stored.getUrl()));
    }

    @Test
    void onlyKnownTypesAreTakenWhenTheTypeIsChecked() throws IOException {
        File notes = file("notes.txt", "plain text");
        // With the last flag true, the .txt file is refused. With it false, the same file is
        // stored and its URL keeps the .txt extension.
        assertThrows(UploadException.class, () -> storageService.storage(notes, 31L, true));
        assertTrue(storageService.storage(notes, 31L, false).getUrl().endsWith(".txt"));

        // A LinkedHashMap keeps insertion order, so results at index 0 and 1 can be matched to the
        // voice and notes entries.
        Map<String, File> files = new LinkedHashMap<>();
        files.put("voice", file("a.mp3", "mp3 bytes"));
        files.put("notes", notes);
        // With the type check on, the text entry makes the whole batch fail.
        // storageNoCheckMIMEType then stores both entries.
        assertThrows(UploadException.class, () -> storageService.storage(files, 31L, false, true));
        List<UploadResultDto> stored = storageService.storageNoCheckMIMEType(files, 31L);
        assertEquals("voice", stored.get(0).getName());
        assertArrayEquals("plain text".getBytes(StandardCharsets.UTF_8), HttpClientUtils.download(stored.get(1).getUrl()));
    }

    @Test
    void aMissingFileIsNotStored() {
        // The path was never written, so the store is refused even with the type check off.
        assertThrows(UploadException.class, () -> storageService.storage(dir.resolve("none.png").toFile(), 31L, false));
    }
}
