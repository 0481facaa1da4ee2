/*
 * Appends timestamped, severity-tagged lines to a log file kept under the application's storage,
 * and echoes each message to logcat. The entry point is write(Severity, String), which first calls
 * initialize to create the folder and file (with a header) when missing and to add a session line
 * once per process, then formats the message and appends it through the private write(String). All
 * three file-touching methods are static synchronized, so they share the class lock and their
 * writes do not interleave. clear truncates the file and starts it again with the header and a new
 * session line.
 */
package fr.elsavio.algoid.tools;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger
{
	/**
	 * Relative folder name, turned into a full location by FileSystemManager.toAppPath.
	 */
	public static String LOG_PATH= "log";
	
	/**
	 * Log file name.
	 */
	public static String LOG_FILE_NAME= "algoid.log";
	
	/**
	 * Log file path.
	 */
	public static String LOG_FILE_PATH= LOG_PATH + "/" + LOG_FILE_NAME;
	
	/**
	 * Column separator character in log file.  
	 */
	public static char LOG_SEPARATOR= '\t';
	
	/**
	 * Columns are severity character, time of day, then text. LOG_SEPARATOR is read once when the
	 * class is initialised, so reassigning it later does not change this format.
	 */
	public static String LOG_FORMAT=  "%s" + LOG_SEPARATOR + "%s" + LOG_SEPARATOR + "%s\n";
	
	/**
	 * Used for each line of a multi-line message, with the severity character and a dash before
	 * the text, and no time column.
	 */
	public static String LOG_MULTI_FORMAT=  "%s" + LOG_SEPARATOR + "- %s\n";

	public static String LOG_SECONDE_FORMAT=  "HH:mm:ss.SSS";

	/**
	 * Written only when the log file is created or cleared.
	 */
	public static String LOG_HEADER=  "I" + LOG_SEPARATOR + "---- Algoid Log ----\n";
	public static String LOG_SESSION=  "I" + LOG_SEPARATOR + "- Log session %s-\n";

	/**
	 * Date format of current session. 
	 */
	public static String LOG_DATE_FORMAT= "dd-MM-yy HH:mm";
	
	/**
	 * Severity enum. Classical log levels plus method ".valueOf(char c)".
	 */
	public enum Severity 
	{
		/**
		 * Each constant pairs an android.util.Log priority, passed to logcat, with the character
		 * written as the first column of the file.
		 */
		INFO(Log.INFO, 'I'), WARNING(Log.WARN, 'W'), ERROR(Log.ERROR, 'E');
		
		private int logCatSeverity;
		public int getLogCatSeverity() 
		{
			return logCatSeverity;
		}
		private char character;
		public char getCharacter() 
		{
			return character;
		}
		
		private Severity(int logCatSeverity, char character) 
		{
			this.logCatSeverity = logCatSeverity;
			this.character = character;
		}

		/**
		 * Returns a Severity from its characetr.
		 * @param c the character associated to the severity.
		 * @return corresponding Severity.
		 */
		public static Severity valueOf(char c) 
		{
			for (Severity s : Severity.values()) 
			{
				if (s.character == c)
				{
					return s;
				}
			}
			
			// A character that matches no constant, such as 'X', falls back to INFO instead of
			// failing.
			return INFO; // default
		}
	};
	
	/**
	 * Static flag, so the session line is written once per process, on the first initialize call,
	 * however many messages follow.
	 */
	private static boolean session= false;
	
	/**
	 * Called before every message. It creates missing folders, creates the file if it is absent,
	 * and writes the session line the first time.
	 */
	public static void initialize()
	{
		File path= new File(FileSystemManager.toAppPath(LOG_PATH));
		
		if(!path.exists())
		{
			path.mkdirs();
		}
		
		File f= new File(FileSystemManager.toAppPath(LOG_FILE_PATH));
		try 
		{
			// The header goes only into a newly created file, so an existing log keeps growing
			// across sessions.
			if(!f.exists())
			{
				f.createNewFile();
				write(LOG_HEADER);
				Log.e("CREATE FILE", "");
			}
		} 
		catch (IOException e) 
		{
			Log.e(FileSystemManager.class.getName(), "create log file error !");
			e.printStackTrace();
		}
			
		if (!session)
		{
			writeSession();
			session= true;
		}
	}
	
	/**
	 * Writes a String to the log file. Thread-safe.
	 * @param formatedMessage the message to write.
	 */
	private synchronized static void write(String formatedMessage) 
	{
		File f = new File(FileSystemManager.toAppPath(LOG_FILE_PATH));
		FileWriter fw = null;
	    BufferedWriter bw= null;

		try
	    {
			// The true flag opens the file in append mode, so each call adds to the end instead of
			// overwriting.
			fw = new FileWriter(f, true);
			bw = new BufferedWriter(fw);
			
			bw.write(formatedMessage);
			bw.flush();
	    }
	    catch(IOException e)
	    {
	        Log.e(FileSystemManager.class.getName(), "append log file error !");
	        e.printStackTrace();
	    }
	    finally
	    {
	    	// Closing the BufferedWriter also closes the FileWriter it wraps.
	    	if(bw!=null)
			{
				try 
				{
					bw.close();
				} 
				catch(IOException e) 
				{
					Log.e(FileSystemManager.class.getName(), "close log file error !");
					e.printStackTrace();
				}
			}
	    }
	}

	/**
	 * Writes the session date / time to the log file.
	 */
	private static void writeSession()
	{
	    // Stamps the session with date and minutes, for example "- Log session 05-03-14 09:30-".
	    SimpleDateFormat dateSf = new SimpleDateFormat(LOG_DATE_FORMAT);
    	String formatedMessage= String.format(LOG_SESSION, dateSf.format(new Date()));

		write(formatedMessage);
	}

	/**
	 * Writes a message to the log file.
	 * @param severity severity if this message.
	 * @param message the message to write.
	 */
	public synchronized static void write(Severity severity, String message) 
	{
		// Runs on every call, so a file deleted while the app runs is recreated with its header
		// before the next line.
		initialize();
		
		// The message goes to logcat unsplit, while the file gets the formatted form built below.
		Log.println(severity.getLogCatSeverity(), "fr.elsavio.algoid", message);

		// build final message
		SimpleDateFormat sf = new SimpleDateFormat(LOG_SECONDE_FORMAT);
		String date= sf.format(new Date());
		
	    StringBuffer sb = new StringBuffer(); 
		// Trailing empty pieces are dropped by split, so "abc\n" gives one line and "a\nb" gives
		// two. An empty message gives one empty line.
		String[] lines = message.split("\n");
		
	    if(lines.length == 1)
	    {
	    	sb.append(String.format(LOG_FORMAT, severity.getCharacter(), date, lines[0]));
	    }
	    else
	    {
	    	// A multi-line message becomes a summary row with "...." as its text, followed by one
	    	// row per line. For "a\nb" at severity E this gives the summary row, then "E\t- a" and
	    	// "E\t- b".
	    	sb.append(String.format(LOG_FORMAT, severity.getCharacter(), date, "...."));
		    for (int i= 0; i<lines.length; i++)
		    {
		    	sb.append(String.format(LOG_MULTI_FORMAT, severity.getCharacter(), lines[i]));
		    }
	    }
	    
	    write(sb.toString());
	}

	// Logger simplified methods ----------------------------------------------

	public static void info(String message)
	{
		// The three shortcuts differ only in the Severity they pass.
		write(Severity.INFO, message);
	}
	
	public static void warning(String message)
	{
		write(Severity.WARNING, message);
	}
	
	public static void error(String message)
	{
		write(Severity.ERROR, message);
	}
	
	/**
	 * Creates a new log file erasing precedent one.
	 */
	public synchronized static void clear() 
	{
		File f= new File(FileSystemManager.toAppPath(LOG_FILE_PATH));
		FileWriter fw = null;
	    BufferedWriter bw= null;

		try
	    {
			// Without the append flag the FileWriter truncates the file, which erases all earlier
			// entries.
			fw = new FileWriter(f);
			bw = new BufferedWriter(fw);
			
			bw.write(LOG_HEADER);
			// The header is flushed before writeSession opens its own appending writer on the same
			// file, so the session line lands after the header.
			bw.flush();
			writeSession();
			bw.flush();
	    }
	    catch(IOException e)
	    {
	        Log.e(FileSystemManager.class.getName(), "clear log file error !");
	        e.printStackTrace();
	    }
	    finally
	    {
	    	if(bw!=null)
			{
				try 
				{
					bw.close();
				} 
				catch(IOException e) 
				{
					Log.e(FileSystemManager.class.getName(), "close log file error !");
					e.printStackTrace();
				}
			}
	    }
	}
}
