/*
 * Round-robin selector over a list of URLs. getUrl returns the entry at the current index, and
 * moveIndexToNext advances the index, wrapping back to the first entry.
 */
package com.jallenia.pushservice.sdk;

import java.util.List;

public class PollingPool {
    private int pollIndex;
    private String[] urls;
    private int  urlsLen;

    public PollingPool(int index){
        this.pollIndex = index;
    }

    public void setUrls(String[] urls) {
        // The array is kept by reference, so later changes by the caller show through. The List
        // overload copies its elements instead.
        this.urls = urls;
        this.urlsLen = urls.length;
    }

    public void setUrls(final List<String> urlsTemp) {
        this.urlsLen = urlsTemp.size();
        this.urls = new String[urlsLen];
        for(int i = 0;i<urlsLen;i++){
            urls[i] = urlsTemp.get(i);
        }
    }

    public String getUrl() {
        if(urlsLen<=0){
            // With no URLs an empty string is returned instead of failing.
            return "";
        }
        // The modulo lets a starting index beyond the list wrap around: index 5 with 3 URLs gives
        // urls[2].
        int listIndex = this.pollIndex % this.urlsLen;
        return this.urls[listIndex];
    }

    public void moveIndexToNext() {
        if(urlsLen<=0){
            this.pollIndex = 0;
        }else{
            this.pollIndex++;
            this.pollIndex %= this.urlsLen;
        }
    }

    public int getPollIndex(){
        return this.pollIndex;
    }

    public int getSize() {
        return null != urls ? urls.length : 0;
    }

    public void reset(){
        this.pollIndex = 0;
    }
}
