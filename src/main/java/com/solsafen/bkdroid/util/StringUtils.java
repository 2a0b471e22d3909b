package com.solsafen.bkdroid.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Helper class for strings
 */
public class StringUtils {

  /** Log tag. */
  private static final String TAG = StringUtils.class.getSimpleName();
  /** Conversion characters for each offset from XC0 to XFF */
  private static final Vector<String> map = initMap();

  /**
   * Only characters from MIN to MAX are looked up, at index value - MIN. Every other character,
   * ASCII or not, is copied unchanged.
   */
  private static final int MIN = 0xC0;
  private static final int MAX = 0xFF;

  /**
   * Private constructor. Avoid instantiation.
   */
  private StringUtils() {
    throw new UnsupportedOperationException("This is an utility class that should not be instantiated.");
  }

  /**
   * Add to url parameter passed in parameters map.
   *
   * @param baseUrl url
   * @param parameters parameters to add
   * @return url with parmeters
   */
  public static String buildUrl(String baseUrl, Map<String, Object> parameters) {
    // With a null or empty map, baseUrl is returned unchanged.
    if (parameters != null && parameters.size() > 0) {
      StringBuilder strBuilderUrl = new StringBuilder(baseUrl);
      int i = 0;
      // Keys and values are appended as given, without URL encoding, in map iteration order. A
      // null value appears as "null".
      for (Map.Entry<String, Object> entry : parameters.entrySet()) {
        if (i == 0) {
          strBuilderUrl.append('?');
        } else {
          strBuilderUrl.append('&');
        }
        strBuilderUrl.append(entry.getKey());
        strBuilderUrl.append('=');
        strBuilderUrl.append(entry.getValue());
        i++;
      }

      baseUrl = strBuilderUrl.toString();
    }

    return baseUrl;
  }

  /**
   * This overload removes every inserted key from the caller's map, leaving only the keys that had
   * no placeholder.
   */
  public static String insertParametersInPath(String url, Map<String, Object> parameters) {
    return insertParametersInPath(url, parameters, true);
  }

  /**
   * Insert value in url path.
   *
   * @param url url containing {key} placeholders
   * @param parameters values to insert
   * @param removeFromMap whether inserted keys are removed from the map
   * @return url with inserted values
   */
  public static String insertParametersInPath(String url, Map<String, Object> parameters, boolean removeFromMap) {

    StringBuilder urlBuilder = new StringBuilder(url);
    if (parameters != null) {
      Map.Entry<String, Object> entry;

      List<String> listKeyToDelete = null;
      if (removeFromMap) {
        listKeyToDelete = new ArrayList<String>();
      }

      // Only the first occurrence of each "{key}" is replaced. Keys are handled in map iteration
      // order, so a value inserted earlier can itself contain a placeholder matched by a later
      // key.
      for (Iterator<Map.Entry<String, Object>> iterator = parameters.entrySet().iterator(); iterator.hasNext();) {
        entry = iterator.next();

        String key = entry.getKey();
        String paramName = String.format("{%s}", key);

        int startIndex = urlBuilder.indexOf(paramName);

        if (startIndex != -1) {
          int endIndex = startIndex + paramName.length();

          // A null value throws NullPointerException here, but only if its placeholder is present
          // in the url.
          urlBuilder.replace(startIndex, endIndex, entry.getValue().toString());

          if (listKeyToDelete != null) {
            listKeyToDelete.add(key);
          }
        }
      }

      // Keys are removed after the loop rather than during it, so the entry-set iteration is never
      // disturbed.
      if (listKeyToDelete != null && listKeyToDelete.size() > 0) {
        for (String key : listKeyToDelete) {
          parameters.remove(key);
        }
      }
    }

    return urlBuilder.toString();
  }

  public static <T> String listToString(List<T> list, String separator) {
    final StringBuilder result = new StringBuilder("");
    for (int i = 0; i < list.size(); i++) {
      T listElement = list.get(i);
      result.append(listElement);
      // The separator goes only between elements: ["a","b"] with "," gives "a,b", and an empty
      // list gives "".
      if (i != list.size() - 1) {
        result.append(separator);
      }
    }
    return result.toString();
  }

  /**
   * Initializes conversion characters
   */
  private static Vector<String> initMap() {
    // Entries must stay in code-point order starting at 0xC0, because toAscii indexes this list by
    // position.
    Vector<String> result = new Vector<String>();
    // XC0
    String car = new String("A");
    result.add(car);
    car = new String("A");
    result.add(car);
    car = new String("A");
    result.add(car);
    car = new String("A");
    result.add(car);
    car = new String("A");
    result.add(car);
    car = new String("A");
    result.add(car);
    // XC6
    car = new String("AE");
    result.add(car);
    // XC7
    car = new String("C");
    result.add(car);
    car = new String("E");
    result.add(car);
    car = new String("E");
    result.add(car);
    car = new String("E");
    result.add(car);
    car = new String("E");
    result.add(car);
    // XCC
    car = new String("I");
    result.add(car);
    car = new String("I");
    result.add(car);
    car = new String("I");
    result.add(car);
    car = new String("I");
    result.add(car);
    // XD0
    car = new String("D");
    result.add(car);
    car = new String("N");
    result.add(car);
    car = new String("O");
    result.add(car);
    car = new String("O");
    result.add(car);
    car = new String("O");
    result.add(car);
    car = new String("O");
    result.add(car);
    car = new String("O");
    result.add(car);
    // XD7
    car = new String("*");
    result.add(car);
    car = new String("O");
    result.add(car);
    car = new String("U");
    result.add(car);
    car = new String("U");
    result.add(car);
    car = new String("U");
    result.add(car);
    car = new String("U");
    result.add(car);
    car = new String("Y");
    result.add(car);
    car = new String("");
    result.add(car);
    car = new String("B");
    result.add(car);
    // XE0
    car = new String("a");
    result.add(car);
    car = new String("a");
    result.add(car);
    car = new String("a");
    result.add(car);
    car = new String("a");
    result.add(car);
    car = new String("a");
    result.add(car);
    car = new String("a");
    result.add(car);
    car = new String("ae");
    result.add(car);
    car = new String("c");
    result.add(car);
    car = new String("e");
    result.add(car);
    car = new String("e");
    result.add(car);
    car = new String("e");
    result.add(car);
    car = new String("e");
    result.add(car);
    car = new String("i");
    result.add(car);
    car = new String("i");
    result.add(car);
    car = new String("i");
    result.add(car);
    car = new String("i");
    result.add(car);
    car = new String("d");
    result.add(car);
    car = new String("n");
    result.add(car);
    car = new String("o");
    result.add(car);
    car = new String("o");
    result.add(car);
    car = new String("o");
    result.add(car);
    car = new String("o");
    result.add(car);
    car = new String("o");
    result.add(car);
    car = new String("/");
    result.add(car);
    car = new String("o");
    result.add(car);
    car = new String("u");
    result.add(car);
    car = new String("u");
    result.add(car);
    car = new String("u");
    result.add(car);
    car = new String("u");
    result.add(car);
    car = new String("y");
    result.add(car);
    car = new String("");
    result.add(car);
    car = new String("y");
    result.add(car);
    car = new String("y");
    result.add(car);

    return result;
  }

  /**
   * Parses the input String, returning a String equivalent containing only ASCII characters
   *
   * @param stringWithNonAscii
   *          String to parse
   * @return String transformed without accents
   */
  public static String toAscii(String stringWithNonAscii) {
    // Instanciate a StringBuilder with the source string
    StringBuilder result = new StringBuilder(stringWithNonAscii);
    // Shift between source and result positions caused by replacements of other lengths
    int offset = 0;

    // Loop through each character
    for (int bcl = 0; bcl < stringWithNonAscii.length(); bcl++) {
      // Get the unicode of the character
      int carVal = stringWithNonAscii.charAt(bcl);

      // Check if the character is in the to-replace range
      if (carVal >= MIN && carVal <= MAX) {
        // If yes then replace the character at the current position
        String replacement = map.get(carVal - MIN);
        // Replacements of another length shift later positions. For "éb", é (U+00E9) maps to index
        // 0xE9 - 0xC0 = 41, which holds "e", so offset stays 0. A two-letter entry raises offset
        // by 1, and an empty entry deletes the character and lowers it by 1.
        result.replace(bcl + offset, bcl + offset + 1, replacement);
        offset += replacement.length() - 1;
      }
    }
    return result.toString();
  }

  /**
   * With null delimiters, any Character.isWhitespace character counts. Otherwise only the listed
   * characters do.
   */
  private static boolean isDelimiter(final char ch, final char[] delimiters) {
    if (delimiters != null) {
      for (final char delimiter : delimiters) {
        if (ch == delimiter) {
          return true;
        }
      }
      return false;
    }
    return Character.isWhitespace(ch);
  }

  /**
   * <p>
   * Capitalizes all the whitespace separated words in a String. Only the first character of each word is changed.
   * </p>
   *
   * <p>Whitespace is defined by {@link Character#isWhitespace(char)}.
   * A <code>null</code> input String returns <code>null</code>.
   * Capitalization uses the unicode title case, normally equivalent to
   * upper case.</p>
   *
   * <pre>
   * StringUtils.capitalize(null)        = null
   * StringUtils.capitalize("")          = ""
   * StringUtils.capitalize("i am fine") = "I Am Fine"
   * </pre>
   *
   * @param str  the String to capitalize, may be null
   * @return capitalized String, <code>null</code> if null String input
   */
  public static String capitalize(String str) {
    return capitalize(str, null);
  }

  /**
   * <p>
   * Capitalizes all the delimiter separated words in a String. Only the
   * first character of each word is changed.
   * </p>
   *
   * <p>The delimiters represent a set of characters understood to separate words.
   * The first string character and the first non-delimiter character after a
   * delimiter will be capitalized. </p>
   *
   * <p>A <code>null</code> input String returns <code>null</code>.
   * Capitalization uses the unicode title case, normally equivalent to
   * upper case.</p>
   *
   * <pre>
   * StringUtils.capitalize(null, *)            = null
   * StringUtils.capitalize("", *)              = ""
   * StringUtils.capitalize(*, new char[0])     = *
   * StringUtils.capitalize("i am fine", null)  = "I Am Fine"
   * StringUtils.capitalize("i aM.fine", {'.'}) = "I aM.Fine"
   * </pre>
   *
   * @param str  the String to capitalize, may be null
   * @param delimiters  set of characters to determine capitalization, null means whitespace
   * @return capitalized String, <code>null</code> if null String input
   */
  public static String capitalize(String str, char... delimiters) {
    // -1 marks null delimiters, meaning whitespace. 0 marks an empty array, which returns the
    // input unchanged.
    final int delimLen = (delimiters == null ? -1 : delimiters.length);
    if (str == null || str.length() == 0 || delimLen == 0) {
      return str;
    }
    final int strLen = str.length();
    final StringBuilder buffer = new StringBuilder(strLen);
    boolean capitalizeNext = true;
    for (int i = 0; i < strLen; i++) {
      final char ch = str.charAt(i);

      if (isDelimiter(ch, delimiters)) {
        buffer.append(ch);
        capitalizeNext = true;
      } else if (capitalizeNext) {
        buffer.append(Character.toTitleCase(ch));
        capitalizeNext = false;
      } else {
        buffer.append(ch);
      }
    }
    str = buffer.toString();

    return str;
  }

  public static boolean isEmpty(String str) {
    // trim removes all characters up to ' ', so whitespace-only strings count as empty.
    return (str == null || str.trim().length() == 0);

  }

  /**
   * Compare two strings.
   *
   * @param str1 first string.
   * @param str2 second string.
   * @return true if equals, false either.
   */
  public static boolean equals(String str1, String str2) {
    // Two nulls count as equal, and a null never equals a non-null string.
    return (((str1 != null) && (str1.equals(str2))) || ((str1 == null) && (str2 == null)));
  }
}
