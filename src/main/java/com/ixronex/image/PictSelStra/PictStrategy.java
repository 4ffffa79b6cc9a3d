/*
 * Holds one process-wide table that maps size keys to ordered lists of strategy entries, each
 * entry pairing a PictUrlPost size with a network type, and picks the entry for a requested size
 * on the current network. setStrategyMap installs a table, clears the match cache and rebuilds a
 * list of its keys sorted by compWidth. matchSize then runs searchClosestKey, a binary search of
 * that list by compWidth, followed by resolveMatch, which finds the first entry in the matched
 * key's list for the current network type. Each request key's match is cached until a new table is
 * installed.
 */
package com.ixronex.image.PictSelStra;

import com.squareup.picasso.NetStatusUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PictStrategy {

    public static class StrategyEntry {
        public PictUrlPost size;
        public NetStatusUtil.NetworkType network;

    }
    static PictStrategy instance = new PictStrategy();
    private PictStrategy(){
    }
    public static PictStrategy getInstance() {
        return instance;
    }
    /**
     * setStrategyMap swaps this reference for the caller's map object.
     */
    Map<PictUrlPost.PictUrlPostKey, List<StrategyEntry>> strategyMap = new ConcurrentHashMap<PictUrlPost.PictUrlPostKey, List<StrategyEntry>>();
    /**
     * Maps a requested key to the table key it matched.
     */
    Map<PictUrlPost.PictUrlPostKey, PictUrlPost.PictUrlPostKey> matchCache = new ConcurrentHashMap<PictUrlPost.PictUrlPostKey, PictUrlPost.PictUrlPostKey>();
    /**
     * Stays mobile until setNetworkType is called.
     */
    private NetStatusUtil.NetworkType networkType = NetStatusUtil.NetworkType.mobile;
    public void setNetworkType(NetStatusUtil.NetworkType networkType){
        this.networkType = networkType;
    }

    public void setStrategyMap(Map<PictUrlPost.PictUrlPostKey, List<StrategyEntry>> strategyMap){
        this.strategyMap = strategyMap;
        // The cache is cleared because its values point at keys of the table being replaced, and
        // the sorted list is rebuilt for the binary search.
        matchCache.clear();
        sortKeys();
    }
    private ArrayList<PictUrlPost.PictUrlPostKey> sortedKeys = new ArrayList<PictUrlPost.PictUrlPostKey>();
    private void sortKeys(){
        sortedKeys.clear();
        for (PictUrlPost.PictUrlPostKey key : strategyMap.keySet()){
            sortedKeys.add(key);
        }
        // Sorts ascending by compWidth; the comparison subtracts one width from the other.
        Collections.sort(sortedKeys, new Comparator(){

            @Override
            public int compare(Object o1, Object o2) {
                return compareWidth((PictUrlPost.PictUrlPostKey) o1, (PictUrlPost.PictUrlPostKey) o2);
            }
            public int compareWidth(PictUrlPost.PictUrlPostKey key1, PictUrlPost.PictUrlPostKey key2){
                return key1.compWidth - key2.compWidth;
            }
        });
    }

    String strategyConfig = "33x44.v1cDM.81.jpeg,wifi:33x44.v1cDM.81.webp,mobile:55x66.v1cDM.81.jpeg,wifi:55x66.v1cDM.81.webp,mobile:88x99.v1cDM.81.webp,mobile:88x99.v1cDM.81.jpeg,wifi:";

    public Map<PictUrlPost.PictUrlPostKey, List<StrategyEntry>> getStrategyMap(){
        return strategyMap;
    }
    public static enum MatchPictSizeEnum {
        SUCCESS_Exactly, SUCCESS_InExactly, NOT_FOUND, PARAM_ERROR
    }

    public static class SearchResult {

        public MatchPictSizeEnum status = MatchPictSizeEnum.NOT_FOUND;
        public PictUrlPost.PictUrlPostKey matchedSize = PictUrlPost.PictUrlPostKey.EMPTY;

    }

    public static class MatchResult {

        public MatchPictSizeEnum status = MatchPictSizeEnum.NOT_FOUND;
        public List<StrategyEntry> entries = new ArrayList<StrategyEntry>();
        public int index = -1;
        public int tailCount = -1;

        /**
         * A match needs a success status and an index inside entries; index stays -1 when no entry
         * in the list has the current network type.
         */
        public boolean isMatched() {
            if (status == MatchPictSizeEnum.NOT_FOUND
                    || status == MatchPictSizeEnum.PARAM_ERROR) {
                return false;
            }
            if (index < 0) {
                return false;
            }
            if (entries.size() == 0 || index >= entries.size()) {
                return false;
            }
            return true;
        }
    }

    public MatchResult matchSize(PictUrlPost.PictUrlPostKey key, boolean needToCompress) {
        SearchResult searchResult = searchClosestKey(key, needToCompress);
        return resolveMatch(searchResult);
    }

    public MatchResult resolveMatch(SearchResult searchResult) {
        MatchResult result = new MatchResult();
        if (searchResult.status == MatchPictSizeEnum.NOT_FOUND || searchResult.status == MatchPictSizeEnum.PARAM_ERROR) {
            result.status = searchResult.status;
            return result;
        }
        List<StrategyEntry> list = strategyMap.get(searchResult.matchedSize);
        if (list == null || list.size() == 0) {
            result.status = MatchPictSizeEnum.NOT_FOUND;
            return result;
        }
        result.entries = list;
        result.status = searchResult.status;
        // The first entry with the current network type wins; tailCount counts the entries after
        // it, so in a list of 3 a match at index 0 gives tailCount 2.
        for (int i=0;i<list.size();i++){
            StrategyEntry entry = list.get(i);
            if (entry.network == networkType){
                result.index = i;
                result.tailCount = list.size()-1-i;
                break;
            }
        }
        return result;
    }

    public SearchResult searchClosestKey(PictUrlPost.PictUrlPostKey key, boolean needToCompress) {
        SearchResult result = new SearchResult();
        if (strategyMap.size() == 0) {
            result.status = MatchPictSizeEnum.NOT_FOUND;
            return result;
        }

        // This check comes after the empty-table check, so an empty table reports NOT_FOUND even
        // for a bad key.
        if (key.getCompHeight() <= 0 || key.getCompWidth() <= 0) {
            result.status = MatchPictSizeEnum.PARAM_ERROR;
            return result;
        }

        // A cache hit returns a copy and is the only path that compares whole keys to report an
        // exact match.
        PictUrlPost.PictUrlPostKey cachedMatch = matchCache.get(key);
        if (cachedMatch != null) {
            result.matchedSize = cachedMatch.copy();
            if (key.equals(result.matchedSize)) {
                result.status = MatchPictSizeEnum.SUCCESS_Exactly;
            } else {
                result.status = MatchPictSizeEnum.SUCCESS_InExactly;
            }
            return result;
        }

        PictUrlPost.PictUrlPostKey target = null;
        Integer begin = 0;
        Integer end = sortedKeys.size() - 1;
        Integer mid = -1;
        // Only compWidth is compared. Sorted widths [100,200,300] and a request of 250 end at 300,
        // the smallest width not below 250; a request of 400 ends at the widest key, 300, and a
        // request of 50 at 100. If sortedKeys is empty, the loop never runs and mid stays -1.
        while (begin <= end) {
            mid = (begin + end) / 2;
            if (begin == end) {
                break;
            }
            PictUrlPost.PictUrlPostKey midKey = sortedKeys.get(mid);
            PictUrlPost.PictUrlPostKey nextMidKey = sortedKeys.get(mid + 1);
            if (nextMidKey.compWidth < key.compWidth) {
                begin = mid + 1;
            } else if (midKey.compWidth > key.compWidth) {
                end = mid;
            } else if (midKey.compWidth < key.compWidth
                    && nextMidKey.compWidth >= key.compWidth) {
                mid++;
                break;
            } else if (midKey.compWidth == key.compWidth) {
                break;
            }
        }
        if (mid != -1) {
            target = sortedKeys.get(mid);
        }
        if (target != null) {
            // A fresh search reports InExactly even when the widths are equal.
            result.status = MatchPictSizeEnum.SUCCESS_InExactly;
            result.matchedSize = target.copy();
            matchCache.put(key, target);
        } else {
            result.status = MatchPictSizeEnum.NOT_FOUND;
        }

        return result;
    }
}
