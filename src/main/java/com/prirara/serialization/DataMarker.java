/*
 * Tags each kind of serialized message or data element with a one-byte code. Requests use 2 to 27,
 * schemas 44 to 47, data elements 65 to 93 and base models 197 to 209, while 254 and 255 are
 * special markers. Each constant registers itself in a shared byte-to-constant map as it is built.
 * forValue uses that map to turn a byte back into its marker, and getValue gives the byte for a
 * marker. IsMarkingRequest treats codes 2 through 43 as requests, so it takes ConnectRequest
 * through MoveRequest but not Response or any wrapped negative code.
 */
package com.prirara.serialization;

import java.util.HashMap;

public enum DataMarker {

    //******************************************************************************************* ************
    //                                                 Client-server messages 												*
    //******************************************************************************************* ************

    //Answer
    Response((byte) 1),
    //Requests
    ConnectRequest((byte) 2),
    AuthorizationRequest((byte) 3),
    DeviceSchemaRequest((byte) 4),
    TreeRequest((byte) 5),
    SubscribeRequest((byte) 7),
    UnsubscribeRequest((byte) 8),
    PollRequest((byte) 9),
    RenameRequest((byte) 10),
    DeleteRequest((byte) 11),
    AddRequest((byte) 12),
    WriteRequest((byte) 13),
    ReorderRequest((byte) 14),
    LinkRequest((byte) 15),
    AddExtensionRequest((byte) 16),
    DeleteExtensionRequest((byte) 17),
    ReorderExtensionRequest((byte) 18),
    LogRequest((byte) 19),
    PutFileRequest((byte) 20),
    GetFileRequest((byte) 21),
    DeleteFileRequest((byte) 22),
    GetFolderRequest((byte) 23),
    DeviceLibrariesRequest((byte) 24),
    DeleteFolderRequest((byte) 25),
    UpdateAttributesRequest((byte) 26),
    MoveRequest((byte) 27),
    //Schemas
    ServiceSchema((byte) 44),
    SlotSchema((byte) 45),
    ComponentSchema((byte) 46),
    ExtensionSchema((byte) 47),

    //Data elements
    // Specific messages
    ErrorData((byte) 65),
    TreeData((byte) 66),
    ObjectIdsData((byte) 67),
    ExisitingLinkData((byte) 68),
    ExtinctLinkData((byte) 69),
    PollData((byte) 70),
    SlotsValuesData((byte) 71),
    AuthorizationData((byte) 72),
    GuidData((byte) 73),
    ObjectData((byte) 74),
    RenameData((byte) 75),
    ReorderData((byte) 76),
    WriteData((byte) 77),
    AddData((byte) 78),
    ExtensionData((byte) 79),
    AddExtensionData((byte) 80),
    DeleteExtensionData((byte) 81),
    ReorderExtensionData((byte) 82),
    LogData((byte) 83),
    FolderData((byte) 84),
    FileData((byte) 85),
    LibraryData((byte) 86),
    FolderItem((byte) 87),
    UserIdData((byte) 88),
    AuthenticationData((byte) 89),
    IFNetInfoData((byte) 90),
    AssemblyInfoData((byte) 91),
    SlotsMetaData((byte) 92),
    UpdateAttributesData((byte) 93),

    //Base models
    PersistentObject((byte) 197),
    PersistentLink((byte) 198),
    PersistentExtension((byte) 199),
    Tag((byte) 201),
    TagValue((byte) 202),
    SetOfTags((byte) 203),
    DynamicChoice((byte) 204),
    ScheduleMarker((byte) 205),
    TrendData((byte) 207),
    TrendSamples((byte) 208),
    TrendRemoving((byte) 209),

    //Root deserialization level marker
    CustomUserData((byte) 254),
    // Special markers
    DefaultValue((byte) 255);


    // *****************************************************************************************************
    public static final int SIZE = Byte.SIZE;
    // *****************************************************************************************************


    private byte byteValue;
    /**
     * Every constant registers here; a later constant with the same byte would replace the earlier
     * one in lookups.
     */
    DataMarker(byte value) {
        byteValue = value;
        getMappings().put(value, this);
    }
    /**
     * Codes above 127 do not fit a signed byte, so the casts wrap them: 197 comes back as -59 and
     * 255 as -1.
     */
    public byte getValue() { return byteValue; }

    /**
     * Java builds the enum constants before the class's other static fields, and an enum
     * constructor cannot read this static field directly, hence the getter. With no initializer,
     * the field is not reset after the constants have filled it.
     */
    private static HashMap<Byte, DataMarker> mappings;
    private static HashMap<Byte, DataMarker> getMappings() {
        if (mappings == null) {
            synchronized (DataMarker.class) {
                if (mappings == null) {
                    mappings = new HashMap<Byte, DataMarker>();
                }
            }
        }
        return mappings;
    }

    /**
     * Returns null for a byte that no constant uses, such as 0 or 6.
     */
    public static DataMarker forValue(byte value) {
        return getMappings().get(value);
    }
    // *****************************************************************************************************

    // **********************************************************************************************************
    public static boolean IsMarkingRequest(DataMarker self){
        //ConnectRequest goes first and it's marker is 2
        return self.getValue() > 1 && self.getValue() < 44; //44 –  ServiceSchema is the first schema element
    }
}
