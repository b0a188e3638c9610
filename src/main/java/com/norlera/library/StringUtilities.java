package com.norlera.library;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Hex;

/**
 * Class that has methods to provide extra functionality to Strings.
 */
public class StringUtilities {
    /**
     * Cleans a string replacing brackets for spaces and trimming
     * excess whitespace returning the String.
     *
     * @param messageToClean String to clean.
     * @return	String Returns the cleaned string.
     */
    public static String cleanString(String messageToClean) {
        if(messageToClean == null) {
            return "";
        }
        else {
            return messageToClean.replace('[', ' ').replace(']', ' ').trim();
        }
    }

    /**
     * This simple method takes a byte array and returns a new array with a copy of the values.
     * @param originalArray Array to copy from.
     * @param startIndex Index of the first byte to copy.
     * @param newArrayLength Number of bytes to copy.
     * @return New array holding the copied bytes.
     */
    public static byte[] concatenateBytes(byte[] originalArray, int startIndex, int newArrayLength) {
        byte[] newByteArray = new byte[newArrayLength];
        System.arraycopy(originalArray, 0 + startIndex, newByteArray, 0, newArrayLength);
        return newByteArray;

    }

    public static String getHexValueConcatenatedString(byte[] byteArray) {
        StringBuilder concatenatedHexValues = new StringBuilder();
        String[] hexValues = getHexValues(byteArray);

        for (String hex:hexValues) {
            concatenatedHexValues.append(hex);
        }

        return concatenatedHexValues.toString();
    }

    public static String getHexValueString(byte[] byteArray) {
        return Arrays.toString(getHexValues(byteArray));
    }

    public static String[] getHexValues(byte[] byteArray) {
        String[] hexValues;

        if(byteArray == null)
            hexValues = new String[0];
        else {
            hexValues = new String[byteArray.length];

            for(int i = 0; i < byteArray.length; i++) {
                byte[] singleByte = {byteArray[i]};
                hexValues[i] = new String(Hex.encodeHex((singleByte)));
            }
        }

        return hexValues;
    }

    public static String getReadableValues(byte[] byteArray) {
        StringBuilder readableValuesString = new StringBuilder();

        for(byte b:byteArray) {
            if(readableValuesString.length() > 0)
                readableValuesString.append(" ");

            readableValuesString.append(b);
        }

        return readableValuesString.toString();
    }

    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    public static byte[] parseAddress(long address) {
        byte[] data = new byte[5];

        data[0] = (byte) (address >> 24);
        data[1] = (byte) (address >> 16);
        data[2] = (byte) (address >> 8);
        data[3] = (byte) (address);
        data[4] = Utilities.createChecksum(data);

        return data;
    }

    public static String[] splitHexString(String hexValues) {
        String[] hexValuesString = new String[hexValues.length() / 2 + 1];
        Matcher hexValueMatches = Pattern.compile("").matcher(hexValues);
        int iterator = 0;

        while(hexValueMatches.find()) {
            hexValuesString[iterator] = hexValueMatches.group();
            iterator ++;
        }

        return hexValuesString;
    }
}
