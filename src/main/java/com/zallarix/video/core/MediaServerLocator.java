/*
 * Finds a list of media servers through one of several configured hosts, then hands the servers
 * out one at a time. start splits a comma-separated host string and runs tryNextHost on a
 * TaskExecutor task. fetchServers makes two HTTP requests: one for a token, then one for the
 * server list, signed with the MD5 of that token plus a salt. Each reply is decrypted with
 * Libcryptor before it is parsed as JSON. Most failed steps call scheduleRetry, which a second
 * later tries the next host in round-robin order on a shared Timer. On success the array is
 * published, ready is set, the timer is cancelled and the listener is told.
 */
package com.zallarix.video.core;

import android.util.Log;

import com.zallarix.video.jni.Libcryptor;
import com.zallarix.video.util.HttpUtils;
import com.zallarix.video.util.TaskExecutor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaServerLocator {

    /**
     * Advances the cursor before reading, so the first call after a load returns servers[0]. With
     * two servers and loop true, the calls give 0, 1, 0, 1. With loop false, going past the end
     * returns null from then on. It also returns null while no list has been loaded.
     */
    public ServerInfo nextServer(boolean loop){
        if(servers != null){
            serverCursor++;
            if(serverCursor >= servers.length){
               if(loop){
                  serverCursor = 0;
               }else{
                  return null;
               }
            }
            return servers[serverCursor];
        }
        return null;
    }
    
    public class ServerInfo{
        public String ip;
        public String name;
        public ServerInfo(String ip,String name){
            this.ip = ip;
            this.name = name;
        }
    }
    /**
     * Called on whichever thread ran the successful fetch, either the TaskExecutor task or the
     * retry Timer's thread, right after the list is stored.
     */
    public interface ServerListener{
        public abstract void onServersReady();
    }
    
    private String defaultHost = "10.17.16.36";
    
    private volatile ServerInfo[] servers;
    
    private String[] hosts;
    
    private int port = 6060;
    
    /**
     * True from start until a fetch succeeds; needsRetry reports false while it is set.
     */
    private volatile boolean loading = false;
    
    private volatile boolean ready = false;
    
    private boolean cancelled = false;
    
    /**
     * Index in hosts of the next host to try; tryNextHost wraps it back to 0.
     */
    private int currentIndex = 0;
    
    private Timer retryTimer;
    
    /**
     * Starts at -1 so that the first nextServer call lands on index 0.
     */
    private int serverCursor = -1;
    
    private ServerListener listener;
    
    /**
     * Returning early on cancelled or on a non-positive port schedules no retry, so the retry
     * chain ends there. An empty host instead retries, which moves on to the next host.
     */
    private void fetchServers(String host,int port){
        if(cancelled)return;
        if(port <= 0)return;
        if(host == null || host.length() == 0){
            scheduleRetry();
            return;
        }
        byte[] result = HttpUtils.downloadBytes("http://%host%:%port%/mediasystem?act=get_token"
                .replace("%host%", host).replace("%port%", port + ""));
        if(result != null && result.length != 0){
            String json = Libcryptor.Decrypt("<DECRYPT_KEY>", result);
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray array;
            if(jsonObj == null){
                scheduleRetry();
                return;
            }
            // A reply counts only when its result field is 0; a missing field reads as -1 and
            // leads to a retry.
            if(jsonObj.optInt("result", -1) != 0){
                scheduleRetry();
                return;
            }
            String token = jsonObj.optString("token");
            // The token is sent back as the time parameter, together with the MD5 of the token
            // plus a fixed salt.
            String md5Token = md5(token + "<TOKEN_SALT>");
            result = HttpUtils.downloadBytes("http://%host%:%port%/mediasystem?act=get_media_server&time=%time%&token=%MD5%"
                            .replace("%host%", host).replace("%port%", port + "")
                      .replace("%time%", token).replace("%MD5%", md5Token));
            if(result == null || result.length == 0){
                scheduleRetry();
                return;
            }
            json = Libcryptor.Decrypt("<DECRYPT_KEY>", result);
            if(json == null || json.length() == 0){
                scheduleRetry();
                return;
            }
            try {
                jsonObj = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(jsonObj == null || jsonObj.length() == 0){
                scheduleRetry();
                return;
            }
            if(jsonObj.optInt("result", -1) != 0){
                scheduleRetry();
                return;
            }
            String data = jsonObj.optString("data");
            array = null;
            try {
                array = new JSONArray(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(array == null){
                scheduleRetry();
                return;
            }
            // An entry that is not a JSON object leaves its slot null, and nextServer returns that
            // null when its cursor reaches the slot.
            ServerInfo[] list = new ServerInfo[array.length()];
            for(int i = 0;i < array.length();i++){
                JSONObject server = null;
                try {
                    server = array.getJSONObject(i);
                    list[i] = new ServerInfo(server.optString("ip"), server.optString("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // servers is written before ready, and both are volatile, so a thread that sees ready
            // also sees the new list.
            servers = list;
            loading = false;
            ready = true;
            // Cancelling ends the timer's thread; a later failure builds a new Timer.
            if(retryTimer != null){
                retryTimer.cancel();
                retryTimer = null;
            }
            if(listener != null){
                listener.onServersReady();
            }
            Log.w("HttpClient", json);
        }else{
            scheduleRetry();
            return;
        }
    }
    
    /**
     * Restarts from the first host. Splitting keeps empty entries between commas, so "a,,b" yields
     * an empty host, which fetchServers skips by retrying with the next one.
     */
    public void start(String hosts,int port){
        currentIndex = 0;
        this.port = port;
        this.hosts = hosts.split(",");
        loading = true;
        cancelled = false;
        ready = false;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                tryNextHost();
            } 
        });
    }
    
    /**
     * True only when no load is running and no list was obtained. This includes the time before
     * start is ever called, since both flags begin false.
     */
    public boolean needsRetry(){
        if(loading){
            return false;
        }
        return !ready;
    }
    
    public void setListener(ServerListener listener){
        this.listener = listener;
    }
    
   
    
    
    /**
     * currentIndex is advanced as soon as fetchServers returns, while any retry it scheduled runs
     * a second later. So with hosts a,b the attempts go a, b, a, b.
     */
    private void tryNextHost(){
        if(currentIndex >= hosts.length){
            currentIndex = 0;
        }
        fetchServers(hosts[currentIndex], port);
        currentIndex++;
    }
    
    private void scheduleRetry(){
        if(retryTimer == null){
            retryTimer = new Timer();
        }
        if(retryTimer != null){
            retryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                   tryNextHost();
                }
            }, 1000);
        }
    }
    /**
     * Returns the digest as lowercase hex, two digits per byte with a leading zero where needed,
     * so byte 0x0A gives "0a" and the result is 32 characters. Null or empty input gives an empty
     * string.
     */
    private static String md5(String str){
        if(str == null || str.length() == 0)return "";
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] temp = md5.digest(str.getBytes());
        String result = "";
        for(byte b : temp){
            String strTemp = Integer.toHexString(b & 0xFF);
            if(strTemp.length() == 1){
                strTemp = "0" + strTemp;
            }
            result += strTemp;
        }
        return result;
    }
}
