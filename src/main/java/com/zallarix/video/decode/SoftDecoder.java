/*
 * Decoder built on the Libdec native calls. Each frame is decoded into a reusable w*h*3/2 byte
 * buffer, copied into a pooled YuvFrame and handed to the listener. The native decoder is
 * reinitialized whenever the frame size changes.
 */
package com.zallarix.video.decode;

import com.zallarix.video.frame.ReceiveFrame;
import com.zallarix.video.frame.YuvFrame;
import com.zallarix.video.jni.Libdec;
import com.zallarix.video.util.Log2;

public class SoftDecoder extends SinkFactory {
    
    private byte[] outBuffer = null;
    
    private int width;
    
    private int height;
    
    public SoftDecoder() {
        Log2.info("SoftDeocder","create SoftDeocder!");
    }


    @Override
    public void decodeFrame(ReceiveFrame receiveFrame) {
        long readTime = System.currentTimeMillis();
        int w = receiveFrame.getRealWidth();
        int h = receiveFrame.getRealHeight();
        
        // Computed as a long so that large sizes fail the check instead of overflowing; 640 by 480
        // gives 460800 bytes.
        long bufferSize = (long) w * h * 3 / 2;
        if (w <= 0 || h <= 0 || bufferSize > Integer.MAX_VALUE) {
            Log2.warn("SoftDeocder", "invalid frame size w:" + w + " h:" + h);
            return;
        }
        
        if(outBuffer == null || outBuffer.length != (int) bufferSize){
            outBuffer = new byte[(int) bufferSize];
        }
        // Obtained before decoding and recycled when the result is not positive or no listener is
        // set.
        YuvFrame frame = YuvFrame.obtain(w, h);
        frame.timestamp = receiveFrame.getTimeStamp();
        
        // closeDecoder resets width and height to 0, so the first frame after a restart
        // reinitializes the decoder.
        if(w != width || h != height){
            ensureDecoder(w,h);
        }
        
        int result = Libdec.decodeH264Frame(receiveFrame.getData(),receiveFrame.getDataLength(), outBuffer);
        if (result > 0 && listener != null) {
            frame.fillPlanes(outBuffer);
            listener.onFrame(frame);
        } else {
            frame.recycle();
        }
    }
    
    
    private void ensureDecoder(int w,int h){
        if(width != w || height != h){
            int release = Libdec.releaseDecoder();
            width = w;
            height = h;
            int init = Libdec.initDecoder(w, h);
            Log2.info("SoftDeocder", "initDecoder w:" + w + " h:" + h + " releaseCode: " + release + "initCode:" + init);
        }
    }


    @Override
    public void closeDecoder() {
        int release = Libdec.releaseDecoder();
        width = height = 0;
        Log2.info("SoftDeocder", "stopDeocder code:" + release);
    }


    /**
     * Nothing to free here; the native decoder is released by closeDecoder.
     */
    @Override
    public void onRelease() {
       
    } 
}
