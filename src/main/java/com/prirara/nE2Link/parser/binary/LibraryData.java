package com.prirara.nE2Link.parser.binary;

import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.ArrayList;

import javax.baja.sys.BString;

/**
 * Used by {@link GetLibrariesRequest} and {@link GetLibrariesResponse}
 * Its Serializable Form consists of {@link Object data}[] containing:
 * <ul>
 *    <li>{@link #Name} of the Library</li>
 *    <li>{@link #Version} of the Library</li>
 *    <li>{@link #LibraryType} of the Library (optional)</li>
 * </ul>
 */
public class LibraryData extends AbstractNanoData {

  protected LibraryData(SerializableForm serializableForm) {
    super(serializableForm);
  }
  public String getName(){
    return Name;
  }
  public String getVersion(){
    return Version;
  }
  public Integer getLibraryType() {
    return LibraryType;
  }

  private String Name;
  private String Version;
  private Integer LibraryType;

  public static LibraryData make(String name, String version,Integer type){
    SerializableForm serializableForm = new SerializableForm(DataMarker.LibraryData, new Object[]{name,version, type});
    LibraryData ld= new LibraryData(serializableForm);
    ld.Name = name;
    ld.Version = version;
    ld.LibraryType = type;

    return ld;
  }

  public static LibraryData parse(SerializableForm libraryData ){
    if(libraryData == null) {
      return null;
    }
    if( ! libraryData.marker.equals( DataMarker.LibraryData ) ) {
      return  null;
    }
    LibraryData ld= new LibraryData(libraryData);
    // data[0] is the name and data[1] is the version; both casts assume String values.
    ld.Name = (String)libraryData.data[0];
    ld.Version = (String)libraryData.data[1];

    //if the type of library is not coming from the response then the library is
    //a OS library
    if(libraryData.data.length >=3) {
      ld.LibraryType = (Integer)libraryData.data[2];
    } else {
      ld.LibraryType = TYPE_OS;
    }

    return ld;
  }


  /**
   * One line per library in the form "name,version,type\n", for example "Core,1.2,0\n". The type
   * must not be null.
   */
  public static BString ArrayToBString(ArrayList<LibraryData> array) {
    StringBuilder res = new StringBuilder();
    StringBuilder line;
    for(int i=0; i<array.size();i++) {
        line = new StringBuilder();
        line.append(array.get(i).getName()).append(",").append(array.get(i).getVersion()).append(",")
        .append(array.get(i).LibraryType.toString()).append("\n");
        res.append(line);
    }
    return BString.make(res.toString());
  }

  public static ArrayList<LibraryData> BStringToArray(BString text){
    ArrayList<LibraryData> res = new ArrayList<>();
    if(text == null || text.getString().isEmpty()) return res;
    // Reverses ArrayToBString. Each line must hold at least three comma-separated fields, so a
    // name or version containing a comma breaks parsing. An empty string gives an empty list.
    String[] libraries = text.getString().split("\n");
    String[] values;
    for(int i=0; i< libraries.length; i++){
      values = libraries[i].split(",");
      LibraryData data=make( values[0], values[1], Integer.parseInt(values[2]));
      res.add(data);
    }return res;
  }

  private static final Integer TYPE_OS = 0;
    private static final Integer TYPE_PORTABE_EXECUTABLE = 1;
    private static final Integer TYPE_PORTABE_RESOURCE = 0x02;

} // end class LibraryData
