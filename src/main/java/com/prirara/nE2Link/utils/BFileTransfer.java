/*
 * Lists folders, downloads files in chunks, uploads files in chunks and deletes files on the
 * remote device of the wrapped device extension. Each public method builds a request from the
 * extension and its arguments. It posts that request to ne2DeviceExt.getRemoteDevice() and then
 * branches on the response code. Failure codes build a message and either stop the transfer or
 * mark it failed. Downloads and uploads move at most MAX_LENGTH bytes per request and advance an
 * offset by the bytes moved. getFileContent sits on top of fileGet and joins the downloaded
 * fragments into a single byte array.
 */
package com.prirara.nE2Link.utils;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.parser.binary.AbstractNanoData;
import com.prirara.nE2Link.parser.binary.DeleteFileRequest;
import com.prirara.nE2Link.parser.binary.DeleteFileResponse;
import com.prirara.nE2Link.parser.binary.FileData;
import com.prirara.nE2Link.parser.binary.FolderData;
import com.prirara.nE2Link.parser.binary.GetFileRequest;
import com.prirara.nE2Link.parser.binary.GetFileResponse;
import com.prirara.nE2Link.parser.binary.GetFolderRequest;
import com.prirara.nE2Link.parser.binary.GetFolderResponse;
import com.prirara.nE2Link.parser.binary.PutFileRequest;
import com.prirara.nE2Link.parser.binary.PutFileResponse;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.Array;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public class BFileTransfer extends BComponent {
    public Type getType() {
        return TYPE;
    }

    /**
     * Registers the class with the Niagara type system, and getType returns this value so the
     * framework can identify instances.
     */
    public static final Type TYPE = Sys.loadType(BFileTransfer.class);

    /*
     -----------------------------------------------------------------------------
     Fields
     -----------------------------------------------------------------------------
   */
    BNe2DeviceExt ne2DeviceExt;

    /*
      -----------------------------------------------------------------------------
      Constructors
      -----------------------------------------------------------------------------
    */
    public BFileTransfer (BNe2DeviceExt ne2DeviceExt)
    {
        // Every request built below is made from this extension, and its getRemoteDevice() is the
        // target of each post.
        this.ne2DeviceExt = ne2DeviceExt;
    }

    // -----------------------------------------------------------------------
    // Public API
    // -----------------------------------------------------------------------

    /**
     * Lists the files in the folder path.
     * Returned map will be
     * {fileName, lastModified};
     */
    public Map<String, LocalDateTime> folderGet(String folderPath)
    {
        // The map is filled only in the OK case, so on any other code the caller gets an empty
        // map, and an empty folder looks the same as a failed request.
        Map<String, LocalDateTime> files = new HashMap<>();
        GetFolderRequest request = GetFolderRequest.make(ne2DeviceExt, folderPath);
        GetFolderResponse response = request.postRequest(ne2DeviceExt.getRemoteDevice());
        // Stays empty on OK and on the default branch, so the print below then writes an empty
        // line.
        String message = "";
        switch (response.getResponseCode()) {
            case OK:
            {
                AbstractNanoData nanoData = response.getResponseData();
                if (nanoData instanceof FolderData) {
                    // Each element is one folder entry whose data slots are read as marker, name
                    // and last-modified time, in that order; a later entry with the same name
                    // replaces the earlier one in the map.
                    for (SerializableForm elem : nanoData.getSerializableForm().elements.toSerializableForms()) {
                        DataMarker folderMarker = elem.marker;
                        DataMarker folderItemMrker = (DataMarker) elem.data[0];
                        String file = (String) elem.data[1];
                        LocalDateTime localDateTime = (LocalDateTime) elem.data[2];
                        files.put(file, localDateTime);
                    }
                }
            }
            break;

            case ERROR:
            {
                message = String.format("[FileTransfer.folderGet] folderGet not successful on remote device.\nError Message: %s\nRemote Device Exception: %s\nRemote Device Stacktrace: %s",
                        response.getErrorMessage(),
                        response.getExceptionMessage(),
                        response.getStackTrace());
            }
            break;

            case INVALID_RESPONSE:
            {
                message = String.format("[FileTransfer.folderGet] Invalid response from remote device.");
            }
            break;

            case NO_RESPONSE:
            {
                message = String.format("[FileTransfer.folderGet] No response from remote device.\nMake sure remote device is connected and reload the application. ");
            }
            break;

            case NOT_CONNECTED:
            {
                message = String.format("[FileTransfer.folderGet] Remote device is not connected!\nPlease connect to device first before invoking this action!");
            }
            break;

            default:
                break;
        }
        // Failures are only reported on standard output; the returned map carries no error
        // indication.
        System.out.println(message);
        return files;
    }



    /**
     * Reads a file from the folder path in fragments of at most MAX_LENGTH bytes.
     * Returned map will be
     * {fileName, {lastModified, [{data}, {data},...]}};
     * It stays empty if the transfer was not successful.
     */
    public Map<String, Map<LocalDateTime, Object[]>> fileGet(String folderPath, String filePath)
    {
        Map<LocalDateTime, Object[]> detailsSet = new HashMap<>();
        Map<String, Map<LocalDateTime, Object[]>> files = new HashMap<>();
        List<Object> fileContent = new ArrayList<>();
        String fileName = "";

        // Each request asks for MAX_LENGTH bytes starting at offset, and offset then moves forward
        // by the bytes actually received.
        int partialFileContent = MAX_LENGTH;
        int offset = 0;
        boolean moreFragments = true;

        // The loop stops when a fragment shorter than MAX_LENGTH arrives, when OK data is not
        // FileData, or when a failure code comes back. Example: a 150000-byte file takes three
        // requests at offsets 0, 65536 and 131072, and the last one returns 18928 bytes.
        do {
            BFileDataArgs fileDataArgs = new BFileDataArgs(folderPath, filePath, offset, partialFileContent);
            GetFileRequest request = GetFileRequest.make(ne2DeviceExt, fileDataArgs);
            GetFileResponse response = request.postRequest(ne2DeviceExt.getRemoteDevice());
            String message = "";
            switch (response.getResponseCode()) {
                case OK:
                {
                    AbstractNanoData nanoData = response.getResponseData();
                    if (nanoData instanceof FileData) {
                        SerializableForm elem = nanoData.getSerializableForm();
                        DataMarker marker = elem.marker;
                        fileName = (String) elem.data[0];
                        // Only the first element of the returned array is taken, and it is later
                        // cast to byte[], so the fragment must arrive there as a byte array.
                        Object fragment = ((Array) elem.data[1]).array()[0];
                        // Fragments are collected in request order, which is the order in which
                        // getFileContent joins them.
                        fileContent.add(fragment);

                        // A fragment shorter than the requested length is the last one
                        if (((byte[]) fragment).length < MAX_LENGTH) {
                            // The timestamp comes from the last fragment only. A file whose size
                            // is an exact multiple of MAX_LENGTH ends only after one more request
                            // returns a shorter, possibly empty, fragment.
                            LocalDateTime localDateTime = (LocalDateTime) elem.data[2];
                            detailsSet.put(localDateTime, fileContent.toArray());
                            // This is the only place the result is filled, so any earlier stop
                            // leaves files empty and drops the fragments already received.
                            files.put(fileName,detailsSet);
                            moreFragments = false;
                        }

                        offset += ((byte[]) fragment).length;
                    } else {
                        moreFragments = false;
                    }
                }
                break;

                case ERROR:
                {
                    // The message is only built here; the loop ends and the caller receives an
                    // empty map.
                    message = String.format("[FileTransfer.fileGet] fileGet not successful on remote device.\nError Message: %s\nRemote Device Exception: %s\nRemote Device Stacktrace: %s",
                            response.getErrorMessage(),
                            response.getExceptionMessage(),
                            response.getStackTrace());
                    moreFragments = false;
                }
                break;

                case INVALID_RESPONSE:
                {
                    message = String.format("[FileTransfer.fileGet] Invalid response from remote device.");
                    moreFragments = false;
                }
                break;

                case NO_RESPONSE:
                {
                    message = String.format("[FileTransfer.fileGet] No response from remote device.\nMake sure remote device is connected and reload the application. ");
                    moreFragments = false;
                }
                break;

                case NOT_CONNECTED:
                {
                    message = String.format("[FileTransfer.fileGet] Remote device is not connected!\nPlease connect to device first before invoking this action!");
                    moreFragments = false;
                }
                break;

                default:
                    break;
            }
        } while (moreFragments);
        return files;
    }



    /**
     * Uploads the file content to the folder path in fragments of at most MAX_LENGTH bytes.
     * Returns false if a request was not successful.
     */
    public boolean filePut(String folderPath, String filePath, byte[] fileContent)
    {
        // Becomes false on any of the four failure codes; OK and any other code fall to the
        // default branch and leave it true.
        boolean ok = true;
        int offset = 0;
        // For an empty array this is 0, yet the do-while still sends one request of length 0
        // before the loop test ends it.
        int fragmentLength = Math.min(fileContent.length - offset, MAX_LENGTH);

        do {
            // The whole array goes with each request, together with the offset and length of the
            // current slice.
            BFileDataArgs fileDataArgs = new BFileDataArgs(folderPath, filePath, offset, fragmentLength, fileContent);
            PutFileRequest request = PutFileRequest.make(ne2DeviceExt, fileDataArgs);
            PutFileResponse response = request.postRequest(ne2DeviceExt.getRemoteDevice());
            String message = "";
            switch (response.getResponseCode()) {
                case ERROR:
                {
                    message = String.format("[FileTransfer.filePut] fileGet not successful on remote device.\nError Message: %s\nRemote Device Exception: %s\nRemote Device Stacktrace: %s",
                            response.getErrorMessage(),
                            response.getExceptionMessage(),
                            response.getStackTrace());
                    ok = false;
                }
                break;

                case INVALID_RESPONSE:
                {
                    message = String.format("[FileTransfer.filePut] Invalid response from remote device.");
                    ok = false;
                }
                break;

                case NO_RESPONSE:
                {
                    message = String.format("[FileTransfer.filePut] No response from remote device.\nMake sure remote device is connected and reload the application. ");
                    ok = false;
                }
                break;

                case NOT_CONNECTED:
                {
                    message = String.format("[FileTransfer.filePut] Remote device is not connected!\nPlease connect to device first before invoking this action!");
                    ok = false;
                }
                break;

                default:
                    break;
            }
            // Example: 150000 bytes are sent as 65536, 65536 and 18928; after the third send the
            // remaining length is 0 and the loop ends.
            offset += fragmentLength;
            fragmentLength = Math.min(fileContent.length - offset, MAX_LENGTH);
        } while (ok && (fragmentLength > 0));
        return ok;
    }


    /**
     * Deletes the file from the folder path.
     * Returns false if the request was not successful.
     */
    public boolean fileDelete(String folderPath, String filePath)
    {
        // Only the four failure codes make this false; OK and other codes reach the default
        // branch.
        boolean ok = true;

        // Uses the two-argument form, with no offset or length.
        BFileDataArgs fileDataArgs = new BFileDataArgs(folderPath, filePath);
        DeleteFileRequest request = DeleteFileRequest.make(ne2DeviceExt, fileDataArgs);
        DeleteFileResponse response = request.postRequest(ne2DeviceExt.getRemoteDevice());
        String message = "";
        switch (response.getResponseCode()) {
            case ERROR:
            {
                message = String.format("[FileTransfer.filePut] fileGet not successful on remote device.\nError Message: %s\nRemote Device Exception: %s\nRemote Device Stacktrace: %s",
                        response.getErrorMessage(),
                        response.getExceptionMessage(),
                        response.getStackTrace());
                ok = false;
            }
            break;

            case INVALID_RESPONSE:
            {
                message = String.format("[FileTransfer.filePut] Invalid response from remote device.");
                ok = false;
            }
            break;

            case NO_RESPONSE:
            {
                message = String.format("[FileTransfer.filePut] No response from remote device.\nMake sure remote device is connected and reload the application. ");
                ok = false;
            }
            break;

            case NOT_CONNECTED:
            {
                message = String.format("[FileTransfer.filePut] Remote device is not connected!\nPlease connect to device first before invoking this action!");
                ok = false;
            }
            break;

            default:
                break;
        }
        return ok;
    }


    /**
     * Returns an empty array when fileGet returns an empty map, so a failed download and an empty
     * file both give length 0.
     */
    byte[] getFileContent (String folderPath, String fileName) {
        byte[] fileContent = new byte[0];
        Map<String, Map<LocalDateTime, Object[]>> file = fileGet(folderPath, fileName);
        // fileGet stores at most one name with one timestamp, so findFirst picks that single
        // entry.
        Optional<String> name = file.keySet().stream().findFirst();
        if (name.isPresent()) {
            Map<LocalDateTime, Object[]> details = file.get(name.get());
            Optional<LocalDateTime> localDateTime = details.keySet().stream().findFirst();
            if (localDateTime.isPresent()) {
                // Join the received fragments into one array
                Object[] objects = details.get(localDateTime.get());
                // The first pass sums the fragment sizes so the result is allocated once, and the
                // second pass copies each fragment right after the previous one. Example:
                // fragments of 65536 and 100 bytes give a 65636-byte array, with the second copied
                // at index 65536.
                int length = 0;
                for (Object obj : objects) {
                    length += ((byte[]) obj).length;
                }
                fileContent = new byte[length];
                int index = 0;
                for (Object obj : objects) {
                    System.arraycopy (((byte[]) obj), 0, fileContent, index, ((byte[]) obj).length);
                    index += ((byte[]) obj).length;
                }
            }
        }
        return fileContent;
    }



    /**
     * Fragment size in bytes for both directions. fileGet also uses it to spot the last fragment,
     * so every fragment except the last must come back full-size.
     */
    final int MAX_LENGTH = 65536;
}
