/*
 * Turns a JSON permission table into one map per role and serves lookups by role value. Gson reads
 * the results array into JsonObjects, initHashMapList flattens each one into a String-to-Integer
 * map, and the maps are kept in a static list shared by all callers. getAuthorityMap fills that
 * list from the built-in table on first use if nothing has loaded it yet. Calling initHashMapList
 * beforehand with other JSON therefore makes lookups use that data instead.
 */
package com.jalmevik.teamie.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MemoryValueUtil
{
    /**
     * One map per entry of the results array, in array order; null until initHashMapList runs,
     * which replaces the whole list on every call.
     */
    private static List<HashMap<String,Integer>> mAuthorityMapList;
    private static String AuthorityJson;
    /**
     * Built-in permission table in the shape initHashMapList expects: a results array of flat
     * objects whose values are all integers, each with a role key, plus code and description
     * fields that parsing ignores.
     */
    private static String test="{\n" +
            "  \"results\": [\n" +
            "    {\n" +
            "      \"role\": 0,\n" +
            "      \"blockFeed\": 0,\n" +
            "      \"deleteComment\": 0,\n" +
            "      \"blockComment\": 0,\n" +
            "      \"deleteTeam\": 0,\n" +
            "      \"blockTeam\": 0,\n" +
            "      \"updateTeam\": 0,\n" +
            "      \"transferTeam\": 0,\n" +
            "      \"invitationAndReplyApplication\": 0,\n" +
            "      \"blockUser\": 0,\n" +
            "      \"updateRelation2\": 0,\n" +
            "      \"updateRelation32\": 0,\n" +
            "      \"updateRelation64\": 0,\n" +
            "      \"viewFeed0\": 1,\n" +
            "      \"viewFeed1\": 0,\n" +
            "      \"viewFeed2\": 0,\n" +
            "      \"createFeed0\": 1,\n" +
            "      \"createFeed1\": 0,\n" +
            "      \"createFeed2\": 0,\n" +
            "      \"postOrSubmit0\": 1,\n" +
            "      \"postOrSubmit3\": 0\n" +
            "    },\n" +
            "    {\n" +
            "      \"role\": 1,\n" +
            "      \"blockFeed\": 0,\n" +
            "      \"deleteComment\": 0,\n" +
            "      \"blockComment\": 0,\n" +
            "      \"deleteTeam\": 0,\n" +
            "      \"blockTeam\": 0,\n" +
            "      \"updateTeam\": 0,\n" +
            "      \"transferTeam\": 0,\n" +
            "      \"invitationAndReplyApplication\": 0,\n" +
            "      \"blockUser\": 0,\n" +
            "      \"updateRelation2\": 0,\n" +
            "      \"updateRelation32\": 0,\n" +
            "      \"updateRelation64\": 0,\n" +
            "      \"viewFeed0\": 1,\n" +
            "      \"viewFeed1\": 1,\n" +
            "      \"viewFeed2\": 0,\n" +
            "      \"createFeed0\": 1,\n" +
            "      \"createFeed1\": 1,\n" +
            "      \"createFeed2\": 0,\n" +
            "      \"postOrSubmit0\": 1,\n" +
            "      \"postOrSubmit3\": 0\n" +
            "    },\n" +
            "    {\n" +
            "      \"role\": 2,\n" +
            "      \"blockFeed\": 0,\n" +
            "      \"deleteComment\": 0,\n" +
            "      \"blockComment\": 0,\n" +
            "      \"deleteTeam\": 0,\n" +
            "      \"blockTeam\": 0,\n" +
            "      \"updateTeam\": 0,\n" +
            "      \"transferTeam\": 0,\n" +
            "      \"invitationAndReplyApplication\": 0,\n" +
            "      \"blockUser\": 0,\n" +
            "      \"updateRelation2\": 0,\n" +
            "      \"updateRelation32\": 0,\n" +
            "      \"updateRelation64\": 0,\n" +
            "      \"viewFeed0\": 1,\n" +
            "      \"viewFeed1\": 1,\n" +
            "      \"viewFeed2\": 1,\n" +
            "      \"createFeed0\": 1,\n" +
            "      \"createFeed1\": 1,\n" +
            "      \"createFeed2\": 1,\n" +
            "      \"postOrSubmit0\": 1,\n" +
            "      \"postOrSubmit3\": 0\n" +
            "    },\n" +
            "    {\n" +
            "      \"role\": 32,\n" +
            "      \"blockFeed\": 1,\n" +
            "      \"deleteComment\": 0,\n" +
            "      \"blockComment\": 0,\n" +
            "      \"deleteTeam\": 0,\n" +
            "      \"blockTeam\": 0,\n" +
            "      \"updateTeam\": 1,\n" +
            "      \"transferTeam\": 0,\n" +
            "      \"invitationAndReplyApplication\": 0,\n" +
            "      \"blockUser\": 0,\n" +
            "      \"updateRelation2\": 1,\n" +
            "      \"updateRelation32\": 0,\n" +
            "      \"updateRelation64\": 0,\n" +
            "      \"viewFeed0\": 1,\n" +
            "      \"viewFeed1\": 1,\n" +
            "      \"viewFeed2\": 1,\n" +
            "      \"createFeed0\": 1,\n" +
            "      \"createFeed1\": 1,\n" +
            "      \"createFeed2\": 1,\n" +
            "      \"postOrSubmit0\": 1,\n" +
            "      \"postOrSubmit3\": 1\n" +
            "    },\n" +
            "    {\n" +
            "      \"role\": 64,\n" +
            "      \"blockFeed\": 1,\n" +
            "      \"deleteComment\": 0,\n" +
            "      \"blockComment\": 0,\n" +
            "      \"deleteTeam\": 0,\n" +
            "      \"blockTeam\": 0,\n" +
            "      \"updateTeam\": 1,\n" +
            "      \"transferTeam\": 0,\n" +
            "      \"invitationAndReplyApplication\": 0,\n" +
            "      \"blockUser\": 0,\n" +
            "      \"updateRelation2\": 1,\n" +
            "      \"updateRelation32\": 1,\n" +
            "      \"updateRelation64\": 0,\n" +
            "      \"viewFeed0\": 1,\n" +
            "      \"viewFeed1\": 1,\n" +
            "      \"viewFeed2\": 1,\n" +
            "      \"createFeed0\": 1,\n" +
            "      \"createFeed1\": 1,\n" +
            "      \"createFeed2\": 1,\n" +
            "      \"postOrSubmit0\": 1,\n" +
            "      \"postOrSubmit3\": 1\n" +
            "    }\n" +
            "  ],\n" +
            "  \"code\": 0,\n" +
            "  \"description\": \"Server Success\"\n" +
            "}";
    /**
     * Returns the stored map whose role entry equals relationType, or null when no entry matches.
     * The map is the shared instance from the list, so changes made to it are seen by later
     * lookups. With the built-in table, 32 returns the fourth map and 5 returns null.
     */
    public static HashMap<String,Integer> getAuthorityMap(int relationType)
    {

        HashMap<String,Integer> mReturnMap=null;
        // Lazy load: without a prior initHashMapList call the built-in table is used.
        if(mAuthorityMapList==null)
        {
          initHashMapList(test);
        }
        for(int i=0;i<mAuthorityMapList.size();i++)
        {

            // The Integer from the map is unboxed for the int comparison; the first matching entry
            // wins, so a duplicated role value hides later entries.
            if(mAuthorityMapList.get(i).get("role")==relationType)
            {
                mReturnMap=mAuthorityMapList.get(i);
                break;
            }
        }
        return mReturnMap;
    }

    /**
     * Rebuilds the shared list from jsonData. Each result object is rendered back to compact JSON
     * text and split by hand rather than mapped to fields by Gson. Every value must therefore be a
     * plain integer, with no commas or colons inside keys, or the pairs split wrongly or parseInt
     * throws NumberFormatException.
     */
    public static void initHashMapList(String jsonData)
    {
        String s=jsonData.substring(jsonData.indexOf("["),jsonData.indexOf("]"));
        s.split(",");
        Gson  gson=new Gson();
        response resp = gson.fromJson(jsonData,response.class);
        mAuthorityMapList=new ArrayList<HashMap<String,Integer>>();
        for (int i=0;i<resp.results.size();i++) {
            HashMap<String, Integer> thisHash = new HashMap<String, Integer>();
            // A JsonObject renders as compact text such as {"role":32,"blockFeed":1,...}, so
            // splitting on commas gives one key:value piece per field, with the opening brace on
            // the first piece and the closing brace on the last.
            String[] splitString = resp.results.get(i).toString().split(",");
            for (int j = 0; j < splitString.length; j++) {
                String[] thisKeyValue = splitString[j].split(":");
                // Whitespace, quotes and braces are stripped from both halves: the piece
                // {"role":32 becomes key role with value 32, and "postOrSubmit3":1} becomes
                // postOrSubmit3 with value 1.
                thisHash.put(thisKeyValue[0].replaceAll("[\\s\"{}]",""), Integer.parseInt(thisKeyValue[1].replaceAll("[\\s\"{}]","")));
            }
            mAuthorityMapList.add(thisHash);
        }
    }

    /**
     * Target type for Gson: only the results field is declared, so the other top-level fields in
     * the JSON are skipped and each array element stays an untyped JsonObject.
     */
    private class response
    {
        List<JsonObject> results;

    }
    /**
     * Exposes the built-in table as text, unparsed.
     */
    public static String getJson()
    {
        return test;
    }

}
