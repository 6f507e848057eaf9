/*
 * Answers server requests of protocol 1653 to upload logs. onRespond reads an operation byte. For
 * 0 and 4 it echoes a value back by storing it in the registered instance and calling sendCommand,
 * then starts uploads through UploadLogHelper for a time range. For 2 it turns a result byte into
 * a message for the UI. writeCommandBody builds each outgoing body from the stored fields.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.DateRangeParser;
import com.selnotec.main.misc.UploadLogHelper;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;

public class UploadLogProtocol extends RequestProtocol {
    
    private int taskId = -1;
    private String info = "";
    private String startTime = "";
    private String endTime = "";

    public UploadLogProtocol(CoService service) {
        super(1653, service);
    }
    
    /**
     * Sends command 0, whose body is just this task id as an int.
     */
    private void sendTaskId(int id) {
        UploadLogProtocol ccProtocol = (UploadLogProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(1653);
        ccProtocol.setTaskId(id);
        ccProtocol.sendCommand(0);
    }
    
    private void sendInfo(String msg) {
        UploadLogProtocol ccProtocol = (UploadLogProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(1653);
        ccProtocol.setInfo(msg);
        ccProtocol.sendCommand(4);
    }
    
    public static void sendTimeRange(String stTime, String edTime) {
        UploadLogProtocol ccProtocol = (UploadLogProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(1653);
        ccProtocol.setStartTime(stTime);
        ccProtocol.setEndTime(edTime);
        ccProtocol.sendCommand(2);
    }
    
    private void setTaskId(int id) {
        taskId = id;
    }
    
    private void setInfo(String msg) {
        info = msg;
    }
    
    private void setStartTime(String start) {
        startTime = start;
    }
    
    private void setEndTime(String end) {
        endTime = end;
    }

    @Override
    public boolean writeCommandBody(int cmd, WriteBuffer buffer) {
        switch (cmd) {
        case 0:
            buffer.writeInt(taskId);
            break;
        case 2:
            buffer.writeGbkString(startTime);
            // A fixed byte of value 3 sits between the two GBK-encoded times.
            buffer.writeByte((byte) 3);
            buffer.writeGbkString(endTime);
            break;
        case 4:
            buffer.writeGbkString(info);
            break;
        }
        
        return true;
    }
    
    @Override
    public void onRespond(ReadBuffer buffer) {
        int optype = buffer.readByte();
        
        switch (optype) {
        case 0:
            int taskID = buffer.readInt();
            String info = buffer.readGbkString();
    
            // start and end time parsed from the info string
            int[] times = DateRangeParser.parseDateRange(info);
            
            // The task id is sent back before the upload starts.
            sendTaskId(taskID);
            UploadLogHelper.uploadNormalLog(times[0], times[1]);
            AppLogger.logDebug("NsCCUploadLog, info=" + info + " stTime=" + times[0] + " edTime=" + times[1] + " _taskID=" + taskID);
            break;
            
        case 2:
            byte success = buffer.readByte();
            // A result byte of 0 selects the success text; any other value selects the failure
            // text.
            String message = (success == 0) ? "日志指令发送成功，请稍后" : "日志指令发送失败，请重试";
            CoService.getInstance().sendTextToUi(message);
            break;
            
        case 4:
            // The text read here is passed to sendInfo, which stores it as the GBK body of command
            // 4.
            info = buffer.readGbkString();
            byte dgwLogFlag = buffer.readByte();
            int stTime = buffer.readInt();
            int edTime = buffer.readInt();
            sendInfo(info);
            // Flag 0 uploads the normal log for the range, and flag 1 uploads the rtv log plus the
            // dgw log for the range; any other value uploads nothing.
            if (dgwLogFlag == 0)
                UploadLogHelper.uploadNormalLog(stTime, edTime);
            else if (dgwLogFlag == 1) {
                UploadLogHelper.uploadRtvLog();
                UploadLogHelper.uploadDgwLog(stTime, edTime);
            }
            break;
        }
    }
}
