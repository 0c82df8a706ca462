/*
 * Turns a JSON description of an event into an Intent and launches it from the given activity with
 * request code 7. insertEvent reads each field from the JSON, converting time strings to epoch
 * milliseconds through parseToMillis. When the recurrence field is present it hands that nested
 * JSON to Recurrence, whose getRrule builds a rule string from whichever parts are set. Every key,
 * action, type and date pattern comes from decodeString, which rebuilds a string from a byte table
 * and keyBase; the outer class and Recurrence each keep their own table and decoder.
 */
package com.calnevel.assxqx4;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract and holding only static methods plus the nested Recurrence, so callers use insertEvent
 * without an instance.
 */
abstract class CalendarEvent
{
	/**
	 * Errors abort before any launch: a JSONException if eventJson is not a JSON object, or a
	 * ParseException from parseToMillis if begin or end is blank or mismatched.
	 * ActivityNotFoundException comes from startActivityForResult when nothing handles the Intent.
	 */
	public static void insertEvent(BrowserActivity activity, String eventJson) throws ActivityNotFoundException, Exception
	{
		JSONObject json = new JSONObject(eventJson);

		// isNull is checked first, so an absent key and an explicit JSON null both give an empty
		// string instead of a JSONException.
		String eventid = json.isNull(decodeString(stringTable[5], 118, stringTable[233])) ? "" : json.getString(decodeString(stringTable[5], 118, stringTable[233]));
		String eventname = json.isNull(decodeString(stringTable[23], 198, stringTable[137])) ? "" : json.getString(decodeString(stringTable[23], 198, stringTable[137]));
		String calendarid = json.isNull(decodeString(stringTable[8], -stringTable[183], stringTable[8])) ? "" : json.getString(decodeString(stringTable[8], -stringTable[183], stringTable[8]));
		String description = json.isNull(decodeString(stringTable[54], stringTable[54], stringTable[42])) ? "" : json.getString(decodeString(stringTable[54], stringTable[54], stringTable[42]));
		String beginTime = json.isNull(decodeString(stringTable[74], stringTable[74] | 0x18, stringTable[8])) ? "" : json.getString(decodeString(stringTable[74], stringTable[74] | 0x18, stringTable[8]));
		String endTime = json.isNull(decodeString(stringTable[43], stringTable[43] | 0x51, stringTable[1])) ? "" : json.getString(decodeString(stringTable[43], stringTable[43] | 0x51, stringTable[1]));
		String timezone = json.isNull(decodeString(stringTable[9], 153, stringTable[8])) ? "" : json.getString(decodeString(stringTable[9], 153, stringTable[8]));
		String location = json.isNull(decodeString(stringTable[21], 164, stringTable[9])) ? "" : json.getString(decodeString(stringTable[21], 164, stringTable[9]));
		String dtstart = json.isNull(decodeString(stringTable[54], stringTable[54] | 0x28, stringTable[54])) ? "" : json.getString(decodeString(stringTable[54], stringTable[54] | 0x28, stringTable[54]));
		String rrule = json.isNull(decodeString(stringTable[53], stringTable[53] | 0xa4, stringTable[54])) ? "" : json.getString(decodeString(stringTable[53], stringTable[53] | 0xa4, stringTable[54]));

		// The constructor sets one decoded action, and setAction then replaces it, so only the
		// second decoded value is launched.
		Intent intent = new Intent(decodeString(-stringTable[25], keyBase | 0xc8, (keyBase | 0xc8) & 0x1e));
		intent.setAction(decodeString(stringTable[165], 143, keyBase >>> 1));

		intent.putExtra(decodeString(stringTable[5], keyBase | 0x8c, -stringTable[99]), eventname);
		intent.putExtra(decodeString(stringTable[203], stringTable[217], stringTable[1]), description);
		// Begin and end go in as long epoch milliseconds, and a blank value throws here, so every
		// event needs both times.
		intent.putExtra(decodeString(stringTable[63], 197, -stringTable[131]), parseToMillis(beginTime));
		intent.putExtra(decodeString(stringTable[8], stringTable[34], stringTable[1]), parseToMillis(endTime));
		intent.putExtra(decodeString(stringTable[5], stringTable[32], stringTable[1]), timezone);
		// Stored under the same decoded key the location was read with.
		intent.putExtra(decodeString(stringTable[21], 164, stringTable[9]), location);

		// Recurrence errors are caught and logged, so a bad rule only drops the recurrence extras
		// and the event still launches.
		if(rrule != null && !rrule.equals(""))
		{
			Recurrence recurrence;

			try
			{
				recurrence = new Recurrence(rrule);
				intent.putExtra(decodeString(stringTable[74], 202, stringTable[54]), recurrence.getRrule());
				// With no date list this extra is an empty string. If a listed date fails to
				// parse, the catch below runs after the rule extra is already set.
				intent.putExtra(decodeString(stringTable[9], 148, stringTable[1]), recurrence.rdates != null ? recurrence.getDate(recurrence.rdates) : "");

			}
			catch(Exception e){AdLogger.error(decodeString(-stringTable[44], 220, keyBase + 3), e); }

		}

		// A bad start value is only printed, leaving the Intent without that start extra. The name
		// is then also put under a second key.
		try
		{
			if(dtstart != null && !dtstart.equals(""))
			{
				intent.putExtra(decodeString(stringTable[54], keyBase >>> 1, stringTable[1]), eventname);

				// Values that begin with a decoded prefix are passed as the raw string; any other
				// value is converted to epoch millis, so one key can carry either a String or a
				// long.
				if(dtstart.startsWith(decodeString(stringTable[34], stringTable[34] | 0xad, stringTable[148])))
					intent.putExtra(decodeString(stringTable[8], keyBase | 0x82, stringTable[203]), dtstart);
				else
					intent.putExtra(decodeString(stringTable[8], keyBase | 0x82, stringTable[203]), parseToMillis(dtstart));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// setType clears any data URI on the Intent, which has no effect here because none is set.
		intent.setType(decodeString(28, stringTable[37] - 1, stringTable[7]));

		intent.putExtra(decodeString(stringTable[74], stringTable[74] | 0x53, stringTable[9]), calendarid);

		intent.putExtra(decodeString(stringTable[5], 118, stringTable[233]), eventid);

		// The result is returned to the activity's onActivityResult with request code 7.
		activity.startActivityForResult(intent, 7);	
	}

	/**
	 * Parses with a decoded pattern in a fixed decoded time zone, not the device default, so the
	 * same text gives the same millis on any device. Each call creates its own SimpleDateFormat,
	 * so no formatter instance is shared between calls. Empty or mismatched input throws
	 * ParseException.
	 */
	private static long parseToMillis(String source) throws Exception
	{
		SimpleDateFormat sdf = new SimpleDateFormat(decodeString(stringTable[233], 108, stringTable[34]));

		sdf.setTimeZone(TimeZone.getTimeZone(decodeString(stringTable[43], stringTable[43] | 0xdc, 36)));

		Date d = sdf.parse(source);

		System.out.println(d);

		return d.getTime();
	}

	/**
	 * The constructor parses a recurrence object into frequency, interval, end, explicit dates and
	 * five numeric lists. Parts that are absent stay "", 0 or null, and getRrule skips exactly
	 * those values.
	 */
	public static class Recurrence
	{
		String[] keys = {
				decodeString(-stringTable[92], -stringTable[22], stringTable[33]),
				decodeString(stringTable[56], stringTable[56] | 0x58, stringTable[33]),
				decodeString(stringTable[119] - 1, (stringTable[119] - 1) | 0x87, stringTable[33]),
				decodeString(-stringTable[111], stringTable[104], stringTable[33]),
				decodeString(stringTable[119] - 1, stringTable[134], stringTable[33]),
				decodeString(-stringTable[49], stringTable[110], stringTable[33]),
				decodeString(-stringTable[92], stringTable[56], stringTable[33])
		};

		/**
		 * Instance initialisers run before the constructor body, so these keys are decoded before
		 * json is read.
		 */
		final String freqKey = decodeString(58, 145, stringTable[21]);
		final String intervalKey = decodeString(-stringTable[118], keyBase | 0x20, -stringTable[26]);
		final String untilKey = decodeString(57, 54, stringTable[72]);
		final String rdateKey = decodeString(57, 96, stringTable[38]);
		final String bysecondKey = decodeString(56, 112, stringTable[134]);
		final String byminuteKey = decodeString(56, 20, -stringTable[13]);
		final String byhourKey = decodeString(56, stringTable[40] - 1, stringTable[134]);
		final String bymonthdayKey = decodeString(keyBase + 4, 174, stringTable[5]);
		final String byyeardayKey = decodeString(-stringTable[177], stringTable[9], stringTable[5]);

		final JSONObject json;

		String freq;
		short interval;
		String until;
		String[] rdates;
		short[] bysecond, byminute, byhour, bymonthday, byyearday;

		public Recurrence(final String rruleJson) throws NullPointerException, JSONException
		{
			json = new JSONObject(rruleJson);

			freq = json.isNull(freqKey) ? "" : json.getString(freqKey);
			// Short.parseShort throws NumberFormatException for text or values outside
			// -32768..32767, such as "40000". Because 0 means not set, an explicit 0 is dropped
			// from the rule.
			interval = json.isNull(intervalKey) ? 0 : Short.parseShort(json.getString(intervalKey));
			until = json.isNull(untilKey) ? "" : json.getString(untilKey);
			
			JSONArray jarray = null;
			
			// Stays null when the key is missing or null, which insertEvent tests before
			// formatting; an empty array gives a zero-length array.
			jarray = json.isNull(rdateKey) ? null : json.getJSONArray(rdateKey);
			
			if(jarray != null)
			{
				rdates = new String[jarray.length()];
				
				for(int i=0; i<rdates.length; i++)
				{
					rdates[i] = jarray.getString(i);
				}
			}
			
			bysecond = parseShortArray(bysecondKey);
			byminute = parseShortArray(byminuteKey);
			byhour = parseShortArray(byhourKey);
			bymonthday = parseShortArray(bymonthdayKey);
			byyearday = parseShortArray(byyeardayKey);
		}
		
		/**
		 * Needs json to be assigned already. getInt throws JSONException for non-numeric entries,
		 * and the short cast wraps, e.g. 70000 becomes 4464. A missing key returns null, which
		 * skips the part. An empty array returns length 0, so the part is still emitted with
		 * nothing between its prefix and suffix.
		 */
		private short[] parseShortArray(final String key) throws NullPointerException, JSONException
		{
			final short[] r;
			final JSONArray array = json.isNull(key) ? null : json.getJSONArray(key);
			
			if(array != null)
			{
				r = new short[array.length()];
				
				for(int i=0; i<r.length; i++)
					r[i] = (short)array.getInt(i);
			}
			else
				r = null;
			
			return r;
		}

		/**
		 * Puts the decoded separator before every element except the first; {1, 15} gives 1,
		 * separator, 15. An empty array gives "".
		 */
		public String getDate(short[] values)
		{
			String s = "";

			for(int i=0; i<values.length; i++)
				s = i == 0 ? s + values[i] : s + decodeString(stringTable[40] - 1, (stringTable[40] - 1) | 0x70, -stringTable[39]) + values[i];

			return s;
		}
		
		/**
		 * Parses each entry with one decoded pattern and formats it with another, both in the
		 * device default zone, unlike parseToMillis. Entries are joined with the same separator as
		 * the numeric overload. One unparsable entry throws and discards the whole result.
		 */
		public String getDate(String[] dates)  throws Exception
		{
			String s = "";

			for(int i=0; i<dates.length; i++)
				if(i == 0)
				{
					final Date date = new SimpleDateFormat(decodeString(77, -stringTable[13], stringTable[134])).parse(dates[i]);
					System.out.println(decodeString(56, 130, stringTable[51]) + date);
					s = s + new SimpleDateFormat(decodeString(77, 78, stringTable[40] - 1)).format(date);
				}
				else
				{
					final Date date = new SimpleDateFormat(decodeString(77, -stringTable[13], stringTable[134])).parse(dates[i]);
					System.out.println(decodeString(56, 130, stringTable[51]) + date);
					final String dt = new SimpleDateFormat(decodeString(77, 78, stringTable[40] - 1)).format(date);
					
					s = s + decodeString(stringTable[40] - 1, (stringTable[40] - 1) | 0x70, -stringTable[39]) + dt;
				}

			return s;
		}
		
		/**
		 * Gives the until value the same parse-and-reformat as each explicit date.
		 */
		public String getDate(String text)  throws Exception
		{
			final Date date = new SimpleDateFormat(decodeString(77, -stringTable[13], stringTable[134])).parse(text);
			System.out.println(decodeString(56, 130, stringTable[51]) + date);
			return new SimpleDateFormat(decodeString(77, 78, stringTable[40] - 1)).format(date);	
		}

		/**
		 * Appends a prefix, value and suffix group for each set part in a fixed order. An
		 * exception, such as an until that fails to parse, is printed, and the parts appended
		 * before it are returned. Callers may therefore get a shortened rule instead of an error.
		 */
		public String getRrule() 
		{
			final StringBuilder sb = new StringBuilder();
			
			try
			{
				if(freq != null && !freq.equals(""))
					sb.append(decodeString(-stringTable[49], stringTable[1], -stringTable[16]) + freq + decodeString(-stringTable[16], 83, -stringTable[39]) );

				if(interval != 0)
					sb.append(decodeString(-stringTable[83], 163, stringTable[21]) + interval + decodeString(-stringTable[16], 83, -stringTable[39]));

				if(until != null && !until.equals(""))
				{
					sb.append(decodeString(stringTable[119], stringTable[119] | 0x12, -stringTable[20]) + getDate(until) + decodeString(-stringTable[16], 83, -stringTable[39]));				
				}

				if(bysecond != null)
					sb.append(decodeString(stringTable[176], 83, -stringTable[20]) + getDate(bysecond) + decodeString(-stringTable[16], 83, -stringTable[39]));
				
				if(byminute != null)
					sb.append(decodeString(stringTable[176], 155, -stringTable[13]) + getDate(byminute) + decodeString(-stringTable[16], 83, -stringTable[39]));
				
				if(byhour != null)
					sb.append(decodeString(stringTable[176], -stringTable[12], stringTable[134]) + getDate(byhour) + decodeString(-stringTable[16], 83, -stringTable[39]));
				
				if(bymonthday != null)
					sb.append(decodeString(stringTable[176], 120, stringTable[21]) + getDate(bymonthday) + decodeString(-stringTable[16], 83, -stringTable[39]));
				
				if(byyearday != null)
					sb.append(decodeString(stringTable[176], 137, -stringTable[26]) + getDate(byyearday) + decodeString(-stringTable[16], 83, -stringTable[39]));
				
				new StringBuilder().append(decodeString(38, 127, stringTable[72])).append(sb.toString());
				AdLogger.log();
			}		
			catch(Exception e){e.printStackTrace();}	

			return sb.toString();
		}
		
		/**
		 * Recurrence's own keyBase and stringTable hide the outer ones, so every decodeString call
		 * inside Recurrence uses these. For example, keyBase + 4 is 75.
		 */
		private static int keyBase = 71;

		private static final byte[] stringTable = {
			5,48,-102,104,-11,8,-10,-16,-18,32,-47,23,-44,-9,-16,2,-15,-16,5,
			-23,-14,11,-21,5,-33,2,-12,-9,-16,2,-6,-7,-34,18,-22,3,-22,-14,6,
			-19,1,-32,-33,2,-12,-9,-16,2,1,-26,48,16,-42,-13,-1,-3,33,16,-12,
			-33,-8,8,-10,-16,-13,-11,8,-7,-34,-4,32,-47,13,-24,-10,-16,-15,-16,
			5,-23,-14,11,-21,-29,11,-12,-21,-14,1,-16,-9,32,-39,-29,5,-24,-33,
			11,-7,-34,18,-10,-10,-10,34,-10,-33,-10,51,-55,35,-43,-10,-47,-10,
			-16,-10,66,-61,41,-3,-16,1,-13,5,-29,-2,-3,-19,3,-24,-22,3,-22,10,
			-33,-10,10,-6,-27,4,-7,-34,18,-22,8,8,-12,-9,-16,2,-21,32,-47,11,
			-22,-6,-27,-12,-7,-34,-4,32,-47,23,-44,-9,-16,2,2,-10,-10,-10,66,
			-42,-10,22,-65,-10,-7,-34,-4,32,-47,11,-22,-6,-27
		};

		// Rebuilds a string from the delta-encoded table.
		private static String decodeString(int n0, int n1, int n2)
		{
			byte[] source = stringTable;
			// Output length is 20 - n2, the table start is 179 - n1 and the first byte is n0 + 44.
			// A length of 0 or a start outside the table throws.
			int size = 20 - n2;
			int index = 179 - n1;
			int value = n0 + 44;
			byte[] b = new byte[size];
			int n;
			int step;

			if (source == null)
			{
				step = index;
				n = 0;
				value = size;
			}
			else
			{
				n = 0;
				b[n++] = (byte)value;
				if (n == size)
					return new String(b, 0).intern();
				step = source[index];
			}

			while (true)
			{
				index++;
				// Each byte is the previous one minus the table entry minus 10, so 100 followed by
				// entry -20 gives 110. A length of N reads N - 1 entries.
				value = value - step - 10;
				b[n++] = (byte)value;
				if (n == size)
					break;
				step = source[index];
			}

			// Each byte becomes a char from 0 to 255. intern returns the shared instance for equal
			// text.
			return new String(b, 0).intern();
		}
	}
	
	/**
	 * Used only in argument arithmetic for the outer calls; 49 is 0x31, so keyBase >>> 1 is 24 and
	 * keyBase | 0x8c is 189.
	 */
	private static int keyBase = 49;

	private static final byte[] stringTable = {
		95,20,-123,-80,-13,10,-14,3,6,5,54,-59,-5,-6,15,-9,-6,70,-51,-2,
		-17,11,-6,1,64,-27,-5,-5,14,-13,-2,1,17,-45,0,3,-3,82,-73,-5,78,
		-82,13,2,-18,3,0,13,-9,11,-2,0,-3,9,7,5,-3,-2,-2,-5,26,-21,-4,8,
		2,-11,7,-9,10,3,-17,19,-10,5,4,-5,-7,1,15,-14,13,2,-18,3,0,13,-9,
		11,-2,2,17,-13,-5,3,15,-17,13,-9,11,-22,-1,19,-19,-1,2,-19,20,3,
		-19,15,-13,10,-14,3,6,5,54,-59,-5,-6,15,-9,-6,70,-51,-2,-17,11,-6,
		1,64,-23,1,-5,-11,-1,-14,16,-15,9,-7,-4,11,-6,1,0,0,0,76,-32,0,32,
		-55,0,61,-45,45,-33,0,14,-51,0,51,-57,0,25,11,-11,8,7,-9,10,8,10,
		54,-51,-13,10,-14,3,6,5,54,-53,-18,3,-1,4,-3,68,-59,-11,15,-8,62,
		-54,-17,17,-9,-6,-2,8,0,12,-17,-7,13,-8,4,-5,10,-1,-13,-17,17,-9,
		-6,40,-35,12,2,-19,11,-6,1,-1,19,-17,-2,-17,17,-9,-6,21,-10,5,-17,
		17,-9,-6,33,-33,19,-19,-1,2,-3,12,2,-19,11,-6,1,-9,10,16,-21,-4,8
	};

	// Rebuilds a string from the delta-encoded table.
	private static String decodeString(int n0, int n1, int n2)
	{
		byte[] source = stringTable;
		// Output length is n0 + 1, the start is 253 - n1 and the first char is 121 - n2. Each
		// later char subtracts the next table entry without any constant, so n0 entries are read.
		int size = n0 + 1;
		int value = 121 - n2;
		int index = 253 - n1;
		byte[] b = new byte[size];
		int last = size - 1;
		int n;

		if (source == null)
		{
			value += -index;
			index++;
			n = 0;
		}
		else
		{
			n = 0;
		}

		while (true)
		{
			b[n] = (byte)value;
			if (n == last)
				return new String(b, 0).intern();
			n++;
			value += -source[index];
			index++;
		}
	}
}
