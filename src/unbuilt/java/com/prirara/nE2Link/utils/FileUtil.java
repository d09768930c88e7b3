/*
 * Helpers for moving file content. One copies a station file or directory tree into a local
 * java.io.File directory. Others read a file from the device in chunks of up to 64 KiB through
 * GetFileRequest and join the chunks into one array, and two more swap path separators. The
 * readNanoFile overloads all reduce to the folder and name form.
 */
package com.prirara.nE2Link.utils;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.parser.binary.FileData;
import com.prirara.nE2Link.parser.binary.GetFileRequest;
import com.prirara.nE2Link.parser.binary.GetFileResponse;
import com.prirara.nE2Link.parser.binary.ResponseCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Logger;

import javax.baja.file.BDirectory;
import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.util.Lexicon;

public class FileUtil {
    /**
     * Logger named after this class's module, used for copy failures.
     */
    public static final Logger LOGGER = Logger.getLogger(Sys.getModuleForClass(FileUtil.class).getModuleName());
    public static final Lexicon LEX = Lexicon.make(FileUtil.class);

    public static final Character WINDOWS_SEPARATOR = '\\';
    public static final Character UNIX_SEPARATOR = '/';
    /**
     * Size of each partial read request, and the threshold that readNanoFile uses to decide
     * whether more data follows.
     */
    public static final int MAX_PARTIAL_FILE_CONTENT = 65536; // 2^16

    /**
     * Resolves sourceOrd against the station and returns silently if it is not a file. A plain
     * file standing where targetDir should be is deleted, and the directory chain is created. A
     * directory is copied as a same-named sub-directory, recursing into its children only when
     * copyChildren is true. A regular file is written only if no target exists, or after deleting
     * the existing one when replaceExisting is true.
     */
    public static void copyOrdTargetToFile(BOrd sourceOrd, File targetDir, boolean copyChildren, boolean replaceExisting) {
        BObject source = sourceOrd.get(Sys.getStation());

        if(!(source instanceof BIFile)) {
            return;
        }

        if(targetDir.exists() && !targetDir.isDirectory()) {
            targetDir.delete();
        }

        if(!targetDir.exists()) {
            targetDir.mkdirs();
        }

        BIFile sourceFile = (BIFile) source;

        if(sourceFile.isDirectory()) {
            File newTargetDir = new File(targetDir, sourceFile.getFileName());

            if(!newTargetDir.exists()) {
                newTargetDir.mkdir();
            }

            if(copyChildren) {
                BIFile[] sourceFiles = ((BDirectory) sourceFile).listFiles();

                for(BIFile fileToCopy : sourceFiles) {
                    copyOrdTargetToFile(fileToCopy.getOrdInSpace(), newTargetDir, copyChildren, replaceExisting);
                }
            }

        } else {
            File newTargetFile = new File(targetDir, sourceFile.getFileName());

            if(newTargetFile.exists() && replaceExisting) {
                newTargetFile.delete();
            }

            if(!newTargetFile.exists()) {
                try (FileOutputStream targetFileStream = new FileOutputStream(newTargetFile)) {
                    // Write failures are logged as severe and not thrown, so one failed file does
                    // not stop the other copies.
                    targetFileStream.write(sourceFile.read());

                } catch (IOException e) {
                    LOGGER.severe("Failed to create file '" + newTargetFile.getPath() + "'\n" + e.getMessage());
                }
            }
        }
    }

    public static byte[] readNanoFile(BNe2DeviceExt controller, String filePath) throws Exception {
        return readNanoFile(controller, new File(filePath));
    }

    public static byte[] readNanoFile(BNe2DeviceExt controller, File file) throws Exception {
        // getParent() is null for a bare name, and toUnixPath passes that null through.
        return readNanoFile(controller, file.getParent(), file.getName());
    }

    /**
     * receivedDataSize starts at chunkSize, so at least one request is made. Reading stops once a
     * request returns fewer than 65536 bytes. Example: a 150000-byte file takes three requests
     * (65536, 65536, 18928). A size of exactly 131072 takes a third request, which must return
     * fewer bytes.
     */
    public static byte[] readNanoFile(BNe2DeviceExt controller, String folderPath, String fileName) throws Exception {
        folderPath = toUnixPath(folderPath);

        int offset = 0;
        int chunkSize = MAX_PARTIAL_FILE_CONTENT;
        int receivedDataSize = MAX_PARTIAL_FILE_CONTENT;
        byte[] content = new byte[0];
        while(receivedDataSize >= chunkSize) {
            byte[] receivedData = readPartialNanoFile(controller, folderPath, fileName, offset, chunkSize);
            receivedDataSize = receivedData.length;
            // Grows the array by each chunk, and the chunk is copied at the running offset.
            content = Arrays.copyOf(content, content.length + receivedDataSize);
            System.arraycopy(receivedData, 0, content, offset, receivedDataSize);
            offset += receivedDataSize;
        }

        return content;
    }

    /**
     * Requests chunkSize bytes starting at offset. Any response code other than OK becomes a
     * RuntimeException carrying the response's localized message.
     */
    public static byte[] readPartialNanoFile(BNe2DeviceExt controller, String folderPath, String fileName, int offset, int chunkSize) throws Exception {
        BFileDataArgs fileDataArgs = new BFileDataArgs(folderPath, fileName, offset, chunkSize);

        GetFileRequest fileRequest = GetFileRequest.make(controller, fileDataArgs);
        GetFileResponse response = fileRequest.postRequest(controller.getRemoteDevice());

        boolean error = response.getResponseCode() != ResponseCode.OK;

        if(!error) {
            FileData fileData = response.getResponseData();
            byte[] receivedData = fileData.getFileContent();

            return receivedData;

        } else {
            throw new RuntimeException(response.getLocalizedMessage());
        }
    }

    public static String toUnixPath(String path) {
        // Null passes through, and every backslash becomes "/". For example, "a\b" becomes "a/b".
        return path != null ? path.replace(WINDOWS_SEPARATOR, UNIX_SEPARATOR) : null;
    }

    public static String toWindowsPath(String path) {
        return path != null ? path.replace(UNIX_SEPARATOR, WINDOWS_SEPARATOR) : null;
    }
}
