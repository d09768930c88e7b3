package com.prirara.nE2Link.jobs;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.parser.binary.FolderData;
import com.prirara.nE2Link.parser.binary.GetFolderRequest;
import com.prirara.nE2Link.parser.binary.GetFolderResponse;
import com.prirara.nE2Link.parser.binary.ResponseCode;
import com.prirara.nE2Link.utils.FileUtil;
import com.tridium.util.TimeFormat;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.baja.data.BIDataValue;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.job.BSimpleJob;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BMonth;
import javax.baja.sys.BString;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.InvalidEnumException;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;
import javax.baja.util.Lexicon;

import org.jetbrains.annotations.NotNull;

/**
 * BRetrieveLogDataJob is used to retrieve the log entries of the Nano controller.
 * The filter parameters are passed into the Job using the properties of the BRetrieveLogDataJob.
 * Retrieving of the log entries is done using the FileTransfer functionality, this means that <i>logs.txt</i>-file
 * is downloaded from the controller and converted into an interim Collection of individual {LogEntry}.
 * Again, using the supplied filter parameters, some (or all) of LogEntry in the Collection are then kept.
 * The kept entries are returned as a String output or written to a file by the actions of this job.
 */
//@formatter:off

@NiagaraType
@NiagaraProperty(
        name = "filter",
        type = "BLogFilter",
        defaultValue = "new BLogFilter()"
)
@NiagaraActions({
        @NiagaraAction(
                name = "getResultAsString",
                returnType = "BString",
                flags = Flags.HIDDEN),
        @NiagaraAction(
                name = "dumpToConsole",
                flags = Flags.HIDDEN),
        @NiagaraAction(
                name = "dumpToFile",
                returnType = "BString",
                flags = Flags.HIDDEN)
})
//@formatter:on

public class BRetrieveLogDataJob
        extends BSimpleJob
{
//region Properties

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    ////////////////////////////////////////////////////////////////
    // Property "filter"
    ////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code filter} property.
     * The filter parameters according to which the log entries of the controller are retrieved and returned
     * @see #getFilter
     * @see #setFilter
     */
    public static final Property filter = newProperty(0, new BLogFilter(),null);

    /**
     * Get the {@code filter} property.
     * The filter parameters according to which the log entries of the controller are retrieved and returned
     * @see #filter
     */
    public BLogFilter getFilter() { return (BLogFilter)get(filter); }

    /**
     * Set the {@code filter} property.
     * The filter parameters according to which the log entries of the controller are retrieved and returned
     * @see #filter
     */
    public void setFilter(BLogFilter v) { set(filter,v,null); }

    //endregion Properties
    //region Actions

    ////////////////////////////////////////////////////////////////
    // Action "getResultAsString"
    ////////////////////////////////////////////////////////////////
    /**
     * Slot for the {@code getResultAsString} action.
     * Get the result of a controller log data retrieval operation as a String
     * @see #doGetResultAsString
     */
    public static final Action getResultAsString = newAction(Flags.HIDDEN,null);

    /**
     * Get the result of a controller log data retrieval operation as a String
     */
    public BString getResultAsString() { return (BString)invoke(getResultAsString,null,null); }

    ////////////////////////////////////////////////////////////////
    // Action "dumpToConsole"
    ////////////////////////////////////////////////////////////////
    /**
     * Slot for the {@code dumpToConsole} action.
     * Log the result of a controller log
     * data retrieval operation to the local controller console
     * @see #doDumpToConsole
     */
    public static final Action dumpToConsole = newAction(Flags.HIDDEN,null);

    /**
     * Log the result of a controller log
     * data retrieval operation to the local controller console
     */
    public void dumpToConsole() { invoke(dumpToConsole,null,null); }

    ////////////////////////////////////////////////////////////////
    // Action "dumpToFile"
    ////////////////////////////////////////////////////////////////
    /**
     * Slot for the {@code dumpToFile} action.
     * Write the result of a controller log data retrieval operation  to a log file
     * @see #doDumpToFile
     */
    public static final Action dumpToFile = newAction(Flags.HIDDEN,null);

    /**
     * Write the result of a controller log data retrieval operation to a log file
     */
    public BString dumpToFile() { return (BString)invoke(dumpToFile,null,null); }

    //endregion Actions
    //region Type

    @Override
    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType(BRetrieveLogDataJob.class);

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    Lexicon LEX;

    // Logger name is the module name, so this job's output is grouped with the rest of the module.
    Logger LOGGER = Logger.getLogger(BRetrieveLogDataJob.TYPE.getModule().getModuleName());

    /**
     * Reference to the controller install of which we want the log entries.
     */
    BNe2DeviceExt controller;

    /**
     * The filtered result of all retrieved log entries. (e.g. all that have startTime / endTime, severity as specified in the BLogFilter)
     */
    List<LogEntry> filteredResult;

    //endregion properties

    /*
     * File */
    private static String LOG_DIR_NAME = "logs";
    private static String LOG_FILE_NAME = "logFile.txt";
    private static char COLUMN_SEPARATOR = '\t';

    /*
     * Data Format */
    private static String TIMESTAMP_FORMAT_PATTERN = "DD.MM.YYYY HH:mm:ss.SSS";
    private static String DATE_FORMAT_PATTERN = "DD.MM.YYYY";
    private static String TIME_FORMAT_PATTERN = "HH:mm:ss.SSS";

//region Constructors

    public BRetrieveLogDataJob()
    {
        // empty constructor needed for Niagara deserialization
    }

    // this() runs first so that the given filter replaces the default BLogFilter.
    public BRetrieveLogDataJob( BLogFilter logFilter )
    {
        this();
        setFilter(logFilter);
    }

    //endregion

    @Override public void run( Context context ) throws Exception
    {
        // Starts the job at 0 percent. Later calls can only raise progress, never lower it.
        updateProgress(0,0,100);

        BLogFilter filter = getFilter();

        //// init localization
        String module = TYPE.getModule().getModuleName();
        LEX = Lexicon.make(module, context);

        //// get controller reference, make sure that controller is online
        try
        {
            // The controller ord is resolved relative to this job. A failure here leaves
            // controller null, which the check below reports as "noController".
            controller = (BNe2DeviceExt) filter.getControllerOrd().get(this);
        } catch( Exception e )
        {
        }

        if( controller == null )
        {
            throw new LocalizableRuntimeException(module, "LogData.noController");
        }

        // Downloading from a disconnected controller is refused before any request is sent.
        if( ! controller.isConnected().getBoolean() )
        {
            throw new RuntimeException(LEX.getText("LogData.noConnection", new Object[]{controller.getConfig().getCommunicationSettings().getAddress()}));
        }

        //// logs.txt file is expected to be at /log/logs.txt
        log().start( LEX.getText("LogData.start", new Object[]{controller.getConfig().getCommunicationSettings().getAddress()} ) );

        System.out.println("Job is running: " + this.getName());
        String logPath = "/log";
        String logFileName = "logs.txt";
        String logPathAndFileName = logPath + '/' + logFileName;

        // The folder listing is requested first, so that a missing /log folder or a missing
        // logs.txt is reported with its own message instead of as a failed read.
        GetFolderRequest folderRequest = GetFolderRequest.make(controller, logPath);
        GetFolderResponse folderResponse = folderRequest.postRequest(controller.getRemoteDevice());

        if( folderResponse.getResponseCode() != ResponseCode.OK )
        {
            throw new RuntimeException( folderResponse.getLocalizedMessage() );
        }
        FolderData folderData = folderResponse.getResponseData();

        // The response must describe exactly "/log". A listing of any other path is treated as
        // folder not found.
        if( ! folderResponse.getResponseData().getPath().equals( logPath ) )
        {
            throw new RuntimeException( LEX.getText("LogData.folderNotFound", new Object[]{logPath}) );
        }

        log().message( LEX.getText("LogData.folderFound", new Object[]{logPath}) );

        if( ! folderData.containsFile( logFileName ) )
        {
            throw new RuntimeException( LEX.getText("LogData.fileNotFound", new Object[]{logPathAndFileName}) );
        }
        log().message( LEX.getText("LogData.fileFound", new Object[]{logPathAndFileName}) );

        // The file is read in 64 KiB chunks. receivedDataSize starts equal to chunkSize so the
        // loop runs at least once. It stops on the first chunk shorter than chunkSize, so a file
        // whose size is an exact multiple of 65536 ends with one extra read that returns 0 bytes.
        int offset = 0;
        int chunkSize = 65536;
        int receivedDataSize = 65536;

        // The progress maximum always stays two chunks ahead of the received data because the
        // total size is unknown. For example, after the first 65536 bytes progress is 65536 /
        // 196608, which is 33 percent.
        int maxForProgress = 2 * chunkSize;
        boolean error = false;
        String errorMsg = "";
        byte[] logData = new byte[0];
        while (receivedDataSize >= chunkSize && !error)
        {
            try
            {
                byte[] receivedData = FileUtil.readPartialNanoFile(controller, logPath, logFileName, offset, chunkSize);
                receivedDataSize = receivedData.length;
                // Grows the buffer by exactly the received length, then appends at offset; offset
                // always equals logData.length before the copy.
                logData = Arrays.copyOf(logData, logData.length + receivedDataSize);
                System.arraycopy(receivedData, 0, logData, offset, receivedDataSize);
                offset = offset + receivedDataSize;
                maxForProgress = maxForProgress + receivedDataSize;
                updateProgress(offset,0,maxForProgress);
            } catch (Exception e)
            {
                error = true;
                errorMsg = e.getMessage();
            }
        }

        // A read failure aborts the whole job; data received before the failure is discarded.
        if (error)
        {
            throw new RuntimeException(errorMsg);
        }
        log().message( LEX.getText("LogData.allDataReceived", new Object[]{logPathAndFileName, logData.length}) );

        // The file is decoded as UTF-8 only after every chunk has arrived, so a multi-byte
        // character split across two chunks is still decoded correctly.
        String rawLogResult = new String(logData, StandardCharsets.UTF_8);

        List<LogEntry> logEntries = parseLogResults( rawLogResult );

        // Filters against the current filter property, which is the same object read at the start
        // of run.
        filteredResult = filter( logEntries, getFilter());
        filteredResult.size();

        updateProgress(100,0,100);
    }


    //region Actions



    /**
     * Returns all filtered log entries as one String, one entry per line.
     */
    public BString doGetResultAsString() {
        // Create a StringBuilder to accumulate log messages
        StringBuilder sb = new StringBuilder();

        // Iterate through filtered log result and append each log entry to the StringBuilder
        for( LogEntry entry : filteredResult ) {
            // Requires a completed run(), because filteredResult is assigned only there.
            sb.append( entry.toString() ).append( "\n" ); // Append entry and newline
        }

        // Return the result as a BString, containing all log messages
        return BString.make( sb.toString() );
    }

    /**
     * Display log output in local controller console
     */
    public void doDumpToConsole()
    {
        // Display log output in local controller console
        System.out.println(LEX.getText("LogData.consoleDump", new Object[]{controller.getConfig().getCommunicationSettings().getAddress()}));
        System.out.println(getResultAsString().getString()); // Print the result of getResultAsString
    }

    /**
     * Do dump to file
     * Write log data to new file in folder logs in shared folder of this platform
     * Log data is filtered as specified by the filter properties
     *
     * @param context the context of the task
     * @return the filename of the file that contains the dumped log data
     */
    public BString doDumpToFile(Context context)
    {

        // Format the current time to create a unique file name
        BAbsTime now = BAbsTime.now();
        // The file name is a timestamp followed by LOG_FILE_NAME, in the form
        // yyyy_MM_dd_HHmmssSSS_logFile.txt, so dumps made at least a millisecond apart never
        // overwrite each other.
        String logFileName = String.format("%04d_%02d_%02d_%02d%02d%02d%03d_%s", now.getYear(), now.getMonth().getMonthOfYear(), now.getDay(), now.getHour(), now.getMinute(), now.getSecond(), now.getMillisecond(), LOG_FILE_NAME);
        //@formatter:off
        BOrd logDirOrd = BOrd.make(FileUtil.NANO_SHARED_DIR_ORD, "file:"+LOG_DIR_NAME);
        BOrd logFileOrd = BOrd.make(logDirOrd, "file:"+logFileName);
        //@formatter:on
        logFileOrd = logFileOrd.normalize();
        // After normalize, the ord's first query is taken as the file path inside the shared logs
        // folder.
        FilePath logFilePath = (FilePath)logFileOrd.parse()[0];

        try
        {

            BIFile logFile = BFileSystem.INSTANCE.makeFile(logFilePath);

            // Output is UTF-8 with autoflush enabled, so each println reaches the file straight
            // away.
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(logFile.getOutputStream(), StandardCharsets.UTF_8), true);

            // Formatierung der Textzeilen erstellen (mit Tab-Trennung)
            int line = 0;

            String colHeaderLine = LEX.get("LogData.colHeaderLine", "#");
            String colHeaderDate = LEX.get("LogData.colHeaderDate", "Date");
            String colHeaderTime = LEX.get("LogData.colHeaderTime", "Time");
            String colHeaderChannel = LEX.get("LogData.colHeaderChannel", "Channel");
            String colHeaderSeverity = LEX.get("LogData.colHeaderSeverity", "Severity");
            String colHeaderMessage = LEX.get("LogData.colHeaderMessage", "Message");
            String colHeaderDetail = LEX.get("LogData.colHeaderDetail", "Detail");

            // Seven tab-separated columns. The header and every data row share this format, so the
            // columns stay aligned.
            String lineFormat = "%s"+COLUMN_SEPARATOR+"%s"+COLUMN_SEPARATOR+"%s"+COLUMN_SEPARATOR+"%s"+COLUMN_SEPARATOR+"%s"+COLUMN_SEPARATOR+"%s"+COLUMN_SEPARATOR+"%s";
            String header = String.format(lineFormat, colHeaderLine, colHeaderDate, colHeaderTime, colHeaderChannel, colHeaderSeverity, colHeaderMessage, colHeaderDetail);

            writer.println(header);
            for( LogEntry entry : filteredResult )
            {
                line++;
                // Rows are numbered from 1; the header row has no number. Severity uses its
                // display tag in the caller's context.
                String logFileOutput = String.format(lineFormat, line, entry.getFormattedDate(), entry.getFormattedTime(), entry.getChannel(), entry.getSeverity().getDisplayTag(context), entry.getMainMessage(), entry.getDetailMessage());
                writer.println(logFileOutput);
            }

            writer.close();

            return BString.make(logFilePath.toString());
        } catch( IOException e )
        {
            throw new RuntimeException(LEX.getText("LogData.fileError", new Object[]{logFilePath.toString(), e.getMessage()}));
        }
    }


    //endregion Actions

    //region Internal Functions


    /**
     * Parses the a complete String of log results and converts all log entries into a list of corresponding LogEntry items.
     *
     * @param rawLogResult The complete String of log results retrieved from logs.txt file of the controller.
     * @return The list of LogEntry objects, which are used for filtering and converting to string representation.
     */
    private List<LogEntry> parseLogResults(String rawLogResult)
    {
        // Parsing progress continues upward from whatever value the download left, up to 98
        // percent.
        int minProgress = getProgress();

        // Splitting on "\n" drops trailing empty lines. A "\r" left by CRLF line endings stays at
        // the end of the message.
        String[] rawLogMessages = rawLogResult.split("\n");

        List<LogEntry> logEntries = new ArrayList<>(rawLogMessages.length);

        // Walks the lines from last to first, so the resulting list is in reverse file order.
        for( int i = rawLogMessages.length - 1; i >= 0; i-- )
        {
            String rawLogMessage = rawLogMessages[i];
            LogEntry logEntry = LogEntry.parse(rawLogMessage);
            if( logEntry != null )
            {
                logEntries.add(logEntry);
            } else
            {
                // Lines that cannot be parsed are logged to the job log and skipped; they do not
                // abort the job.
                log().message(LEX.getText("LogData.invalidLogFormat", new Object[]{rawLogMessage}));
            }
            updateProgress( i, 0, rawLogMessages.length -1 , minProgress, 98 );
        }
        return logEntries;
    }

    /**
     * Filters the given list of log entries based on the specified filter criteria.
     * The filter criteria include severity level and time range (start and end times).
     * If the severity or time range in the filter is set to "All" or "NULL", the corresponding log entries will not be filtered out.
     *
     * @param unfilteredLogResult The list of all log entries to be filtered.
     * @param filter      The filter criteria that specify which log entries to include, based on severity and time range.
     * @return A filtered list of log entries that match the given criteria.
     */
    private List<LogEntry> filter(List<LogEntry> unfilteredLogResult, BLogFilter filter)
    {
        // An entry is kept when the severity matches and the time window matches. A filter
        // severity of All, or an entry severity of All, matches every entry. Both time bounds are
        // inclusive. An end time of BAbsTime.NULL leaves the window open-ended.
        return unfilteredLogResult.stream()
                .filter(
                        // Severity check: BLogSeverityEnum.All should not filter
                        logEntry -> (filter.getSeverity().equals(BLogSeverityEnum.All) || logEntry.severity.equals(BLogSeverityEnum.All) || logEntry.severity.equals(filter.getSeverity())) &&
                                // StartTime and EndTime check: Only filter if the filter times are not BAbsTime.NULL.
                                (
                                        // if start and end parameters are NULL, then don't filter at all (value BAbsTime.NULL is the Default)
                                        (filter.getStartTime().equals(BAbsTime.NULL) && filter.getEndTime().equals(BAbsTime.NULL))
                                                ||
                                                // if logEntry is within startTime and endTime, then filter it
                                                (
                                                        (logEntry.timestamp.isAfter(filter.getStartTime()) || logEntry.timestamp.equals(filter.getStartTime())) &&
                                                                (filter.getEndTime().equals(BAbsTime.NULL) || logEntry.getTimestamp().isBefore(filter.getEndTime()) || logEntry.timestamp.equals(filter.getEndTime()))
                                                )
                                )
                )
                .collect(Collectors.toList());
    }

    // Maps current within min..max onto 0 to 100 percent. 100L forces long arithmetic so a large
    // current times 100 cannot overflow an int. A range where min equals max counts as 100.
    // Progress is only ever raised.
    private void updateProgress(int current, int min, int max)
    {
        int calcProgress = 100;
        if( min != max )
        {
            calcProgress = (int) (100L * (current - min) / (max - min));
        }
        calcProgress = Math.min(100, Math.max(0, calcProgress));
        if( calcProgress > getProgress() )
        {
            progress(calcProgress);
        }
    }

    private void updateProgress(int current, int min, int max, int minProgress, int maxProgress)
    {
        int calcProgress = maxProgress;
        if( min != max )
        {
            // Linear map onto minProgress..maxProgress. For example, a range from 40 to 98 with
            // current 5 of 0..9 gives 40 + 58 * 5 / 9, which is 72.
            calcProgress = (int) ((long) (maxProgress - minProgress) * (current - min) / (max - min)) + minProgress;
        }
        calcProgress = Math.min(maxProgress, Math.max(minProgress, calcProgress));
        if( calcProgress > getProgress() )
        {
            progress(calcProgress);
        }
    }

    //endregion Internal Functions

    //region Inner Class LogEntry

    public static class LogEntry
            implements Comparable<LogEntry>
    {
        BAbsTime timestamp;
        String channel;
        BLogSeverityEnum severity;
        String message;
        /**
         * Formatting context that turns on seconds and milliseconds, so timestamps keep their full
         * precision.
         */
        public static final Context TIME_FORMAT_MILLIS_CONTEXT = new BasicContext(Context.NULL, BFacets.make(new String[]{"showSeconds", "showMilliseconds"}, new BIDataValue[]{BBoolean.TRUE, BBoolean.TRUE}));

        public BAbsTime getTimestamp()
        {
            return timestamp;
        }

        public String getChannel()
        {
            return channel;
        }

        public BLogSeverityEnum getSeverity()
        {
            return severity;
        }

        public String getMessage()
        {
            return message;
        }
        public String getMainMessage()
        {
            String detailMessage = getDetailMessage();
            // The main message is the text with the detail block removed; it is the whole message
            // when there is no detail. For example, "Write failed {code=5}" gives the main message
            // "Write failed".
            return (detailMessage.isEmpty()?message:message.replace(detailMessage, "").trim());
        }

        public String getDetailMessage()
        {
            // Uses the first '{' and the first '}'. The detail includes both braces, for example
            // "{code=5}". If there is no closing brace, the detail runs to the end of the message.
            int openingBracePos = message.indexOf('{');
            int closingBracePos = message.indexOf('}');

            String detailMsg = "";

            if((openingBracePos != -1) && (closingBracePos != -1))
            {
                detailMsg = message.substring(openingBracePos, closingBracePos+1);
            }
            else if(openingBracePos != -1)
            {
                detailMsg = message.substring(openingBracePos);
            }

            return detailMsg;
        }

        public LogEntry( BAbsTime timestamp, String channel, BLogSeverityEnum severity, String message )
        {
            this.timestamp = timestamp;
            this.channel = channel;
            this.severity = severity;
            this.message = message;
        }

        private String getFormattedTimestamp()
        {
            return TimeFormat.format(timestamp, TIMESTAMP_FORMAT_PATTERN, TIME_FORMAT_MILLIS_CONTEXT);
        }

        private String getFormattedDate()
        {
            return TimeFormat.format(timestamp, DATE_FORMAT_PATTERN);
        }

        private String getFormattedTime()
        {
            return TimeFormat.format(timestamp, TIME_FORMAT_PATTERN, TIME_FORMAT_MILLIS_CONTEXT);
        }

        @Override
        public String toString()
        {
            return String.format("%s [%s] [%s] %s", getFormattedTimestamp(), channel, severity, message);
        }




        /**
         * Creates a LogEntry instance from a single line of String and converts BAbsTime, String channel, BLogSeverityEnum severity and String message
         *
         * @param rawLogEntry a rawLogMessage (single line from logs.txt)
         */
        public static LogEntry parse( String rawLogEntry )
        {
            /*
             * Extract BAbsTime
             */
            int openingBracketPos = rawLogEntry.indexOf('[', rawLogEntry.indexOf(".")); // find the first opening bracket after first date-part (date part contains dots)
            if( openingBracketPos < 1 )
            {
                return null;
            }

            // The time text ends one character before the first '[' that follows a '.', dropping
            // the separating blank. For example, "2024.11.22 13:08:04.429 [main] [INFO] text"
            // yields "2024.11.22 13:08:04.429".
            String timeStr = rawLogEntry.substring(0, openingBracketPos - 1);

            BAbsTime timestamp = BAbsTime.NULL;
            try
            {
                timestamp = parseTimestamp(timeStr);
            } catch( Exception e )
            {
                e.printStackTrace();
                // An unparsable timestamp rejects the whole line, which the caller reports as an
                // invalid format.
                return null;
            }

            /*
             * Extract Channel
             */
            int closingBracketPos = rawLogEntry.indexOf(']', openingBracketPos);
            if( closingBracketPos == -1 )
            {
                return null;
            }

            // The channel is the trimmed text inside the first pair of brackets; the severity
            // comes from the second pair.
            String channel = rawLogEntry.substring(openingBracketPos + 1, closingBracketPos).trim();

            /*
             * Extract Severity
             */
            openingBracketPos = rawLogEntry.indexOf('[', closingBracketPos);
            if( openingBracketPos == -1 )
            {
                return null;
            }

            closingBracketPos = rawLogEntry.indexOf(']', openingBracketPos);
            if( closingBracketPos == -1 )
            {
                return null;
            }

            String severityStr = rawLogEntry.substring(openingBracketPos + 1, closingBracketPos).trim();
            BLogSeverityEnum severityEnum;
            try
            {
                severityEnum = BLogSeverityEnum.make(severityStr);
            } catch( InvalidEnumException e )
            {
                // An unknown severity becomes All, which every severity filter lets through.
                severityEnum = BLogSeverityEnum.All;
            }

            /*
             * Extract Message
             */
            String message = rawLogEntry.substring(closingBracketPos + 1).trim();

            // The message is the trimmed text after the severity bracket and may be empty.
            return new LogEntry(timestamp, channel, severityEnum, message);
        }

        public static BAbsTime parseTimestamp(String timestamp)
        {
            try
            {
                // Expects "year.month.day hour:minute:second.millis". Each separator is searched
                // for after the previous one, so the fields must appear in that order.
                int yearSeparatorPos = timestamp.indexOf('.');
                if( yearSeparatorPos == -1 )
                {
                    throw new IllegalArgumentException("no dot after year");
                }
                int year = Integer.parseInt(timestamp.substring(0, yearSeparatorPos));

                int monthSeparatorPos = timestamp.indexOf('.', yearSeparatorPos + 1);
                if( monthSeparatorPos == -1 )
                {
                    throw new IllegalArgumentException("no dot after month");
                }
                int month = Integer.parseInt(timestamp.substring(yearSeparatorPos + 1, monthSeparatorPos));

                int daySeparatorPos = timestamp.indexOf(' ', monthSeparatorPos + 1);
                if( daySeparatorPos == -1 )
                {
                    throw new IllegalArgumentException("no blank after day");
                }
                int day = Integer.parseInt(timestamp.substring(monthSeparatorPos + 1, daySeparatorPos));

                int hourSeparatorPos = timestamp.indexOf(':', daySeparatorPos + 1);
                if( hourSeparatorPos == -1 )
                {
                    throw new IllegalArgumentException("no colon after hour");
                }
                int hour = Integer.parseInt(timestamp.substring(daySeparatorPos + 1, hourSeparatorPos));

                int minuteSeparatorPos = timestamp.indexOf(':', hourSeparatorPos + 1);
                if( minuteSeparatorPos == -1 )
                {
                    throw new IllegalArgumentException("no colon after minute");
                }
                int minute = Integer.parseInt(timestamp.substring(hourSeparatorPos + 1, minuteSeparatorPos));

                int secondSeparatorPos = timestamp.indexOf('.', minuteSeparatorPos + 1);
                if( secondSeparatorPos == -1 )
                {
                    throw new IllegalArgumentException("no dot after second");
                }
                int second = Integer.parseInt(timestamp.substring(minuteSeparatorPos + 1, secondSeparatorPos));

                int milliSecond = Integer.parseInt(timestamp.substring(secondSeparatorPos + 1));

                // The text gives months as 1 to 12, while BMonth.make takes a 0-based index.
                BMonth niagaraMonth = BMonth.make(month - 1);

                //@formatter:off
                BAbsTime timestampBAbsTime = BAbsTime.make( year, niagaraMonth, day, hour, minute, second, milliSecond, BTimeZone.UTC);
                //@formatter:on

                return timestampBAbsTime;
            } catch( Exception e )
            {
                // Every parse failure, including a NumberFormatException, is rethrown as
                // IllegalArgumentException that names the expected format and keeps the cause.
                throw new IllegalArgumentException(String.format("Timestamp '%s' not in format 2024.11.22 13:08:04.429", timestamp), e);
            }
        }

        @Override
        public boolean equals( Object o )
        {
            if( this == o )
            {
                return true;
            }
            if( o == null || getClass() != o.getClass() )
            {
                return false;
            }
            LogEntry logEntry = (LogEntry) o;
            // Two entries are equal only if timestamp, channel, severity and message all match;
            // hashCode uses the same four fields.
            return Objects.equals(timestamp, logEntry.timestamp) && Objects.equals(channel, logEntry.channel) && Objects.equals(severity, logEntry.severity) && Objects.equals(message, logEntry.message);
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(timestamp, channel, severity, message);
        }

        @Override
        public int compareTo( @NotNull LogEntry o )
        {
            timestamp.compareTo(o.timestamp);
            return 0; // all entries compare as equal, so sorting keeps their order
        }
    }

    //endregion Inner Class LogEntry


}
