/*
 * Swaps twelve punctuation characters for fixed alphanumeric tokens and back, so the encoded text
 * contains none of those characters; receiveParse undoes transParse.
 */
package com.example.savekeysappv2;

public class XParse {

    /**
     * No token contains any of the twelve characters, so later replacements never alter tokens
     * already inserted; for example "a=b" becomes "aDdFgEcte997b".
     */
    public static String transParse(String plainText) {
        String tranResult = plainText
                .replace("=", "DdFgEcte997")
                .replace("/", "abesIDs997")
                .replace("+", "kjsdSEskjf")
                .replace("*", "jkaERDksjT")
                .replace("|", "juDERkf44f")
                .replace("<", "kjdf545RSD")
                .replace(">", "iirDF67dkR")
                .replace("%", "jkuw7ffj99")
                .replace("\'", "kjdfLKJSFo")
                .replace("\"", "jkhJSU765S")
                .replace("\\", "KJKFJkjh74k")
                .replace("-", "ljlJJJH957KJ");
        return tranResult;
    }

    /**
     * Each token maps back to its original character; "aDdFgEcte997b" returns to "a=b".
     */
    public static String receiveParse(String parsedText) {
        String tranResult = parsedText
                .replace("DdFgEcte997", "=")
                .replace("abesIDs997", "/")
                .replace("kjsdSEskjf", "+")
                .replace("jkaERDksjT", "*")
                .replace("juDERkf44f", "|")
                .replace("kjdf545RSD", "<")
                .replace("iirDF67dkR", ">")
                .replace("jkuw7ffj99", "%")
                .replace("kjdfLKJSFo", "\'")
                .replace("jkhJSU765S", "\"")
                .replace("KJKFJkjh74k", "\\")
                .replace("ljlJJJH957KJ", "-");
        return tranResult;
    }

}
