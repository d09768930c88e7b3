/*
 * Keeps one LibraryComp per library name, merging the versions of added BLibrary objects into an
 * existing entry. It also converts the list to and from one string, with one line per library.
 * Each line holds the id, the name and then every version, separated by semicolons.
 */
package com.prirara.nE2Link.utils;

import com.prirara.nE2Link.BLibrary;
import com.prirara.nE2Link.utils.javabeans.LibraryComp;

import java.util.ArrayList;
import java.util.List;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public class BListOfLibraryFiles extends BComponent {
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BListOfLibraryFiles.class);

    // --------------------------------------------------------------------------------
    // Add/Remove
    // --------------------------------------------------------------------------------

    public void addLibraryFile(BLibrary libraryFile) {
        // Matching is by nano name. A match gets the new version passed to addVersion and no new
        // entry is created. Otherwise a new entry starts with id 0 and that version.
        boolean ok = false;
        for (LibraryComp libraryComp : libraryFiles) {
            if (libraryComp.getNanoName().equals(libraryFile.getNanoName())) {
                libraryComp.addVersion(libraryFile.getVersion());
                ok = true;
                break;
            }
        }
        if (!ok) {
            LibraryComp libraryComp = new LibraryComp(0, libraryFile.getNanoName(), libraryFile.getVersion());
            libraryFiles.add(libraryComp);
        }
    }

    /**
     * Removes every entry with that name, together with all of its versions.
     */
    public void removeLibraryFile(BLibrary libraryFile) {
        // The list holds LibraryComp objects, so the entry is matched by name.
        libraryFiles.removeIf(libraryComp -> libraryComp.getNanoName().equals(libraryFile.getNanoName()));
    }

    public List<LibraryComp> getLibraryFiles() {
        return libraryFiles;
    }


    // --------------------------------------------------------------------------------
    // Utility methods
    // --------------------------------------------------------------------------------

    public BString encodeToString() {
        StringBuilder sb = new StringBuilder("");
        for (LibraryComp libraryFile : getLibraryFiles()) {
            sb.append(libraryFile.getId()).append(";" + libraryFile.getNanoName());
            for (String v : libraryFile.getVersions()) {
                sb.append(";" + v);
            }
            sb.append("\n");
        }
        // Drops the trailing newline, and an empty list gives an empty string.
        return sb.length() > 0 ? BString.make(sb.substring(0, sb.length() - 1)):
                BString.make(sb.toString());
    }

    public static List<LibraryComp> decodeFromString(BString s) {
        List<LibraryComp> libraryFiles = new ArrayList<>();
        if (s.getString().length() > 0) {
            String [] libraries = s.getString().split("\n");
            for (String library : libraries) {
                String [] items = library.split(";");
                // The id is read but every decoded entry gets id 0. Each line needs at least three
                // fields, because indexes 1 and 2 are read without a length check.
                String id = items[0];
                String libraryName = items[1];
                String libraryVersion = items[2];
                LibraryComp libraryComp = new LibraryComp(0, libraryName, libraryVersion);
                // Fields from the fourth onward are extra versions. Example: "0;lib;1.0;1.1"
                // yields an entry lib created with 1.0, with 1.1 then passed to addVersion.
                for (int i = 3; i < items.length; i++) {
                    String otherVersion = items[i];
                    libraryComp.addVersion(otherVersion);
                }
                libraryFiles.add(libraryComp);
            }
        }
        return libraryFiles;
    }


    List<LibraryComp> libraryFiles = new ArrayList<>();
}
