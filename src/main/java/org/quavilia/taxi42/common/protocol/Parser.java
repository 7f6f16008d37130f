package org.quavilia.taxi42.common.protocol;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class Parser {

	/**
	 * Formats params as key-value pairs joined
	 * with the param separator.
	 * 
	 * @param parsed Hashtable with aaaa=bbbb's
	 * @param params formatting order
	 * @param paramSeparator separator between params
	 * @param assign "=" 
	 * @return formatted params
	 */
	public static String formatParams(Hashtable parsed, Vector params, String paramSeparator, String assign) {
	
		// Stays empty when both params and parsed are null or empty.
		String request = "";

		if (params != null && params.size() > 0) {
			// Only the listed keys are written, in list order, and parsed must be non-null here. A
			// missing key prints "null": [a,b] with {a=1}, "|" and "=" gives "a=1|b=null".
			request = params.elementAt(0) + assign + parsed.get(params.elementAt(0));
	
			for (int i = 1; i < params.size(); i++) {
				request += paramSeparator + params.elementAt(i) + assign + parsed.get(params.elementAt(i));
			}
		} else if (parsed != null && parsed.size() > 0){
			// Without an order list, keys come out in Hashtable order, which is unspecified.
			Enumeration e = parsed.keys();
			request = "";
			while (e.hasMoreElements()) {
				Object next = e.nextElement();
				if (!"".equals(request)) {
					request = request + paramSeparator;
				}
				request = request + next + assign + parsed.get(next);
			}
		}

		return request;
	}

	
	/**
	 * Parses ini-file like string 'a=b|c=d'
	 * to a map keeping the entries order
	 */
	public static Map<String, String> parse(String input) {
        if(input == null || input.isEmpty()) return null;

        String[] entries = input.split("\\|");
        // Input made only of separators, such as "||", splits to an empty array.
        if(entries == null || entries.length == 0) return null;

        Map<String,String> result = new LinkedHashMap<String, String>();

        for(String entry : entries) {
            // The split is at the first '=', so "a=b=c" maps a to "b=c". Entries without '=' are
            // skipped. A repeated key keeps its first position and takes its last value.
            int equalsPos = entry.indexOf("=");
            if(equalsPos != -1) {
                result.put(entry.substring(0, equalsPos), entry.substring(equalsPos + 1));
            }
        }
		return result;
	}

	/**
	 * Parses params by params separator, assign
	 * and builds params order
	 * 
	 * Should be used as Hashtable.put (parsed.put(key, value))
	 * 
	 * @param data
	 * @param parsed
	 * @param parseOrder
	 */
	public static void parseParams(String data, String paramsSeparator, String assign, Map<String, String> parsed, Vector parseOrder) {

		int separator = -1;

		do {
			// parse param
			separator = data.indexOf(paramsSeparator);
			String param;
			if (separator == -1) {
				param = data;
			} else {
				param = data.substring(0, separator);
				data = data.substring(separator + 1);
			}

			if (param.indexOf(assign) == -1) continue;
			String key = param.substring(0, param.indexOf(assign));
			parsed.put(key, param.substring(param.indexOf(assign) + 1));
			if (parseOrder != null) {
				parseOrder.addElement(key);
			}
		} while (separator > -1);
	}

}
