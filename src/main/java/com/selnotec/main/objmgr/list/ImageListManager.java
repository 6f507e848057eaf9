/*
 * Pages one source's chat images through a request and reply exchange, and keeps the image list,
 * header grouping, a URL list and a selection for the UI. refresh asks for a first page of 60 from
 * a zero cursor and arms a 30 s timer that sends a stop request unless a reply cancels it first;
 * loadMore continues from the last image's chat sequence and picture index in pages of 30. Replies
 * arrive through the command 7 listener: subcommand 70 adds a page, subcommand 71 replaces the
 * list and ends paging, and both clear loading, cancel the timer and report to the Listener. Every
 * request carries sourceId, and canSelectMore reports whether fewer than 9 images are selected.
 */
package com.selnotec.main.objmgr.list;

import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.objects.ChatImage;
import com.selnotec.main.processPM.ChatRequest;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ImageListManager extends ListenerHolder{
    private String sourceId = "";
    private ArrayList<ChatImage> images = null;
    private ArrayList<String> headerNames = null;
    private ArrayList<ChatImage> selectedImages = null;
    private ArrayList<String> urls;
    private boolean loading = false;
    private boolean noMoreData = false;
    /**
     * Cursor taken from the last image of the latest page; when both values are 0, a page reply
     * treats itself as the first page and replaces the existing images.
     */
    private int lastChatSeq = 0;
    private int lastPicIdx = 0;
    /**
     * Size of the last requested page; a reply with fewer images sets noMoreData.
     */
    private int pageSize = -1;
    /**
     * Used as the list type for loadMore requests, while refresh sends listType.
     */
    private byte loadMode = 1;
    private byte listType = 3;
    private Timer refreshTimer;
    private Listener listener;

    public ImageListManager() {
        images = new ArrayList<>();
        selectedImages = new ArrayList<>();
        headerNames = new ArrayList<>();
        urls = new ArrayList<>();
    }

    public void refresh(final BaseActivity activity){
        // When the network monitor reports state 0, no page is requested; the stop request goes
        // out instead, and its 71 reply ends paging.
        if(MainApp.getInstance().getNetworkMonitor().getState() == 0){
            sendStopRequest(activity, -1);
            return;
        }
        sendPageRequest(activity, 60, 0, 0, listType);
        // Any earlier timer is cancelled first so only one timeout is pending.
        cancelTimeout();
        // The task cancels through the captured local timer, which stays correct even after
        // refreshTimer is replaced or nulled.
        final Timer timer = new Timer();
        refreshTimer = timer;
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                // Activity.isDestroyed exists only from API 17, so older devices send the stop
                // request without that check.
                if(Build.VERSION.SDK_INT >=17) {
                    if(!activity.isDestroyed())
                        sendStopRequest(activity, -1);
                }else {
                    sendStopRequest(activity, -1);
                }
            }
        }, 30000);
        loading = true;
    }

    private void sendPageRequest(BaseActivity activity, int pageSize, int lastChatSeq, int lastPicIdx
    , byte listType){
        // Kept on the field so the page reply can compare its size against it.
        this.pageSize = pageSize;
        ChatRequest request = ChatRequest.newBySubCmd(70);
        request.setPlainText(sourceId);
        request.setLimit(pageSize);
        request.setChatSeq(lastChatSeq);
        request.setPicIdx(lastPicIdx);
        request.setListType(listType);
        activity.addTask(request);
    }

    public void loadMore(BaseActivity activity){
        if(MainApp.getInstance().getNetworkMonitor().getState() == 0){
            activity.showMessageRes(R.string.fail_to_connect_net_and_try_again);
            return;
        }
        // No timeout is armed here, and neither loading nor noMoreData is checked before sending.
        sendPageRequest(activity, 30, lastChatSeq, lastPicIdx, loadMode);

        loading = true;
    }

    private void sendStopRequest(BaseActivity activity, int what){
        ChatRequest request = ChatRequest.newBySubCmd(71);
        request.setPlainText(sourceId);
        // The stop request carries what in its limit field; both callers pass -1.
        request.setLimit(what);
        activity.addTask(request);
    }

    private void cancelTimeout(){
        if(refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    public void registerHandler(BaseActivity activity){
        activity.registerHandler(7, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ChatRequest request = ChatRequest.fromBundle(msg.getData());
                ChatImage chatImage;
                switch (request.getSubCMD()){
                    case 70:{
                        cancelTimeout();
                        loading = false;
                        ArrayList<ChatImage> newImages = request.getChatImages();
                        if(!newImages.isEmpty()){
                            // Example: after refresh the cursor is 0/0, so the first reply clears
                            // old images; it then moves to that page's last image, so later pages
                            // append.
                            if(!images.isEmpty() && lastChatSeq == 0 && lastPicIdx == 0){
                                images.clear();
                            }
                            images.addAll(newImages);
                            chatImage = newImages.get(newImages.size()-1);
                            lastChatSeq = chatImage.getChatSeq();
                            lastPicIdx = chatImage.getPicIdx();
                            assignHeaders();
                            notifyDataChanged("notify_data_list");
                        }
                        // An empty reply also counts as short, since pageSize is 60 or 30 here.
                        if(newImages.size() < pageSize){
                            noMoreData = true;
                        }
                        // Reports 2 when the list is still empty and 3 otherwise.
                        if(listener != null) listener.onLoaded(images.isEmpty()? 2 : 3);
                    }break;
                    case 71:{
                        cancelTimeout();
                        loading = false;
                        // A stop reply always ends paging; a non-empty one replaces the images,
                        // while an empty one keeps them and reports 1.
                        noMoreData = true;
                        ArrayList<ChatImage> newImages = request.getChatImages();
                        if(!newImages.isEmpty()){
                            images.clear();
                            images.addAll(newImages);
                            assignHeaders();
                            notifyDataChanged("notify_data_list");
                        }
                        if(listener != null){
                            listener.onLoaded(images.isEmpty()? 1 : 3);
                        }
                    }break;
                }
            }
        });
    }

    /**
     * headerNames is not cleared between calls, so each distinct combine() string keeps the id of
     * its first appearance across pages. Example: strings X, X, Y give header ids 0, 0, 1, and a
     * later page with Y again reuses 1.
     */
    private void assignHeaders(){
        ChatImage chatImage;
        String header;
        for(int i = 0; i < images.size(); i ++){
            chatImage = images.get(i);
            header = chatImage.combine();
            if(!headerNames.contains(header)){
                headerNames.add(header);
                chatImage.setHeader_id(headerNames.size()-1);
            }else{
                chatImage.setHeader_id(headerNames.indexOf(header));
            }
            chatImage.setHeader_name(header);
        }
    }

    /**
     * With image true, the URL list is rebuilt from images in list order and the urls argument is
     * ignored; with false, the caller's list becomes this.urls, so reset and later changes act on
     * that same list.
     */
    public void setUrlList(boolean image, ArrayList<String> urls){
        if(image) {// get url from chat images
            ChatImage chatImage;
            this.urls.clear();
            int size = images.size();
            for(int i = 0; i < size; i++){
                chatImage = images.get(i);
                this.urls.add(chatImage.getUrl());
            }
        }else{// direct set list
            this.urls = urls;
        }
    }
    public void reset(){
        // The paging cursor, loading flag and any pending timer are left as they are, and only the
        // collections and noMoreData reset.
        super.release();
        images.clear();
        selectedImages.clear();
        headerNames.clear();
        headerNames.clear();
        noMoreData = false;
        urls.clear();
        notifyDataChanged("notify_data_list");
    }

    public ArrayList<ChatImage> getImages() {
        return images;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public ArrayList<String> getUrls() {
        return urls;
    }

    /**
     * Matches on getIndex and returns the first match; an empty index or no match also returns 0,
     * the same as a match at the first image.
     */
    public int indexOfImage(ChatImage chatImage){
        int position = 0;
        String index = chatImage.getIndex();
        if(!TextUtils.isEmpty(index)){
            ChatImage image;
            for(int i = 0; i < images.size(); i++){
                image = images.get(i);
                if(index.equals(image.getIndex())){
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    public void selectImage(ChatImage chatImage){
        // Membership uses contains, so selecting twice is ignored; the limit of 9 is not enforced
        // here, and callers use canSelectMore for it.
        if(selectedImages.contains(chatImage)) return;
        selectedImages.add(chatImage);
    }

    public void deselectImage(ChatImage chatImage){
        if(!selectedImages.contains(chatImage)) return;
        selectedImages.remove(chatImage);
    }

    public boolean canSelectMore(){
        return selectedImages.size() < 9;
    }

    public int getSelectedCount(){
        return selectedImages.size();
    }

    public ArrayList<String> getSelectedUrls(){
        ArrayList<String> result = new ArrayList<>();
        for(ChatImage chatImage : selectedImages){
            result.add(chatImage.getUrl());
        }
        return result;
    }

    public void clearSelected(){
        selectedImages.clear();
    }

    public boolean isNoMoreData() {
        return noMoreData;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * onLoaded receives 1 for a stop reply with no images, 2 for a page reply with no images, and
     * 3 when images are present.
     */
    public interface Listener{
        void onLoaded(int count);
    }
}
