/*
 * Parses a semicolon-separated payment result string into three values, resultStatus, result and
 * memo, and toString renders them back as JSON-like text.
 */
package com.pelrinex.citytoken.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;

public class PayResult {
    private String resultStatus;

    private String result;

    private String memo;

    /**
     * Null or empty input returns at once, leaving all three fields null. Otherwise each segment
     * is tested against all three prefixes, and a later segment with the same prefix overwrites an
     * earlier one. A value containing ";" is cut at that semicolon.
     */
    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult))
            return;

        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = gatValue(resultParam, "resultStatus");
            }
            // Matching "result={" rather than "result" stops a segment starting with
            // "resultStatus" from also being taken as result.
            if (resultParam.startsWith("result={")) {
                result = gatValue(resultParam, "result");
            }
            if (resultParam.startsWith("memo")) {
                memo = gatValue(resultParam, "memo");
            }
        }
    }
    @Override
    public String toString() {
        // resultStatus and memo are inserted raw between quotes, so a null prints as the word null
        // and a quote inside memo is not escaped. result goes through fastjson's JSON.toJSON and
        // then Gson.toJson, which for a String yields a quoted, escaped JSON string.
        return "{" +
                "\"resultStatus\":" +
                "\"" + resultStatus + "\",\"memo\":\"" +
                memo +
                "\",\"result\":" +
                new Gson().toJson(JSON.toJSON((Object) result))+
                "}";
    }

    // Extracts the text between "key={" and the last "}" of the given entry
    private String gatValue(String content, String key) {
        String prefix = key + "={";
        // Example: for "memo={paid}" the prefix "memo={" is found at 0 with length 6, and the last
        // "}" is at 10, so substring(6, 10) gives "paid". If a segment has no "}", lastIndexOf
        // returns -1 and substring throws StringIndexOutOfBoundsException.
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    /**
     * @return the resultStatus
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * @return the memo
     */
    public String getMemo() {
        return memo;
    }

    /**
     * @return the result
     */
    public String getResult() {
        return result;
    }
}
