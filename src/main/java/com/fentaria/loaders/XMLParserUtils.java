/*
 * Parses whitespace-separated numbers from XML text into float or int arrays, and splits file
 * paths into directory and name. The three parsers share two static lists that each call clears
 * first, so calls must not overlap, and each result is copied out of the list before returning.
 * StreamTokenizer reads "1.5e-3" as the number 1.5 followed by the word "e-3", so the float
 * readers glue such words back onto the previous number.
 */
package com.fentaria.loaders;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

public class XMLParserUtils {

	/**
	 * Scratch storage reused by every parse method; its contents are only meaningful during one
	 * call.
	 */
	static ArrayList list = new ArrayList();
	static ArrayList stripList = new ArrayList();

	public static float[] stringToFloatArray(String string) {
		list.clear();
		String s=null;

		StreamTokenizer st = new StreamTokenizer(new StringReader(
				string));

		st.eolIsSignificant(false);
		// Commas count as separators, so "1,2 3" gives three values.
		st.whitespaceChars(',',',');
		st.parseNumbers();
		try {
			while (-1 != st.nextToken()) {
				if (st.ttype == StreamTokenizer.TT_NUMBER) {
					Float f = new Float(st.nval);
					list.add(f);
				}
				else if (st.ttype == StreamTokenizer.TT_WORD)
				{
					// Example: "2.5e-4" arrives as 2.5, then "e-4". The last stored Float's text
					// "2.5" plus "e-4" is parsed to 2.5E-4 and replaces it. Words that do not
					// start with "e-" are ignored.
					if (st.sval.startsWith("e-"))
					{
						String number = list.get(list.size()-1).toString();
						number = number + st.sval;
						list.set(list.size()-1, new Float(Float.parseFloat(number)));
					}
				}
			}
		} catch (Exception e) {
			// A parse error is only printed; the values read before it are still returned.
			e.printStackTrace();
		}


		float[] floatArray;
		floatArray = new float[list.size()];

		int count = 0;
		for (Iterator i = list.iterator(); i.hasNext();) {
			Float f = (Float)i.next();
			floatArray[count] = f.floatValue();
			count++;
		}
		int len = floatArray.length;
		return floatArray;
	}

	// Reads the current number, joining a negative exponent that the tokenizer split off as a word.
	public static double readSmartNumber(StreamTokenizer tokenizer)
		throws IOException {

		// Expects the tokenizer to be on a number. It reads one token ahead and pushes it back
		// unless that token is an "e-" word, so the tokenizer ends on the last token belonging to
		// the number; e.g. 3.0 then "e-2" gives "3.0e-2", which is 0.03.
		double numb=tokenizer.nval;
		int next_token = tokenizer.nextToken();

		if(next_token == StreamTokenizer.TT_WORD) {
			if(tokenizer.sval.startsWith("e-")) {
				String number = numb + tokenizer.sval;
				return Double.parseDouble(number);
			} else  {
				tokenizer.pushBack();
				return numb;
			}
		} else {
			tokenizer.pushBack();
			return numb;
		}
	}

	public static int[] stringToIntArray(String string) {
		list.clear();
		String s=null;
		StreamTokenizer st = new StreamTokenizer(new StringReader(
				string));
		st.eolIsSignificant(false);
		st.parseNumbers();
		try {
			while (-1 != st.nextToken()) {
				if (st.ttype == StreamTokenizer.TT_NUMBER) {
					// The cast truncates toward zero, e.g. 2.9 becomes 2; tokens that are not
					// numbers are skipped.
					Integer i = new Integer((int)st.nval);
					list.add(i);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		int[] intArray;
		intArray = new int[list.size()];
		int count = 0;
		for (Iterator it = list.iterator(); it.hasNext();) {
			Integer i = (Integer)it.next();
			intArray[count] = i.intValue();
			count++;
		}
		return intArray;
	}

	/**
	 * Reads the coordinate indices of the string into gas as a single strip.
	 */
	public static void readCoords(GeometryArraySet gas, String string) {
		list.clear();
		stripList.clear();

		String s=null;
		int stripCount = 0;

		StreamTokenizer st = new StreamTokenizer(new StringReader(
				string));
		st.eolIsSignificant(false);
		st.parseNumbers();
		boolean lastTokenClosePoly = false;
		try {
			while (-1 != st.nextToken()) {
				if (st.ttype == StreamTokenizer.TT_NUMBER) {
					Integer i = new Integer((int)st.nval);
					list.add(i);
					stripCount++;
					lastTokenClosePoly = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// All indices form one strip: stripList gets a single count equal to the number of indices
		// read. For example, "0 1 2 3" gives coordIndex {0,1,2,3} and stripCounts {4}, and an
		// empty string gives {0}.
		if (!lastTokenClosePoly)
		{
			Integer i = new Integer(stripCount);
			stripList.add(i);
		}
		int[] intArray;
		intArray = new int[list.size()];
		int count = 0;
		for (Iterator it = list.iterator(); it.hasNext();) {
			Integer i = (Integer)it.next();
			intArray[count] = i.intValue();
			count++;
		}

		int[] stripArray;
		stripArray = new int[stripList.size()];
		count = 0;
		for (Iterator it = stripList.iterator(); it.hasNext();) {
			Integer i = (Integer)it.next();
			stripArray[count] = i.intValue();
			count++;
		}

		gas.coordIndex = intArray;
		gas.stripCounts = stripArray;
	}

	public static String getFileName(String filename) {
		String result = null;
		// Returns the text after the last separator. When both '/' and '\\' appear, the part after
		// the last backslash is returned, and a name with neither returns null rather than the
		// name.
		int index = filename.lastIndexOf('/');
		if (index != -1)
			result = filename.substring(index + 1);
		index = filename.lastIndexOf('\\');
		if (index != -1)
			result = filename.substring(index + 1);
		return result;
	}

	public static String getPath(String filename) {
		String result = null;
		int slashIndex = filename.lastIndexOf('/');
		int backslashIndex = filename.lastIndexOf('\\');
		// Uses whichever separator occurs later and keeps it, e.g. "dir/sub\\f.png" gives
		// "dir/sub\\". With no separator the result is null.
		int index = (slashIndex > backslashIndex) ? slashIndex : backslashIndex;
		if (index != -1)
			result = filename.substring(0, index + 1);
		return result;
	}


}
