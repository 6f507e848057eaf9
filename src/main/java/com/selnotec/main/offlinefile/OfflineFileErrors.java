/*
 * Turns the not-enough-space server code into a message that depends on the chat type of the
 * affected message.
 */
package com.selnotec.main.offlinefile;

import android.content.Context;

import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.ChatMessage;

public class OfflineFileErrors
{

    public static class ErrorMessages
    {
        public static boolean isSpaceError(int errorCode)
        {
            return errorCode == -2120;
        }

        /**
         * Returns one string for chat types 1 and 3 and another for type 2; any other code or chat
         * type gives null.
         */
        public static String getErrorMessage(Context context, int errorCode, ChatMessage msg)
        {
            if (errorCode == -2120 )
            {
                if(msg.getChatType() == 3 || msg.getChatType() == 1)
                {
                    return context.getString(R.string.upload_file_group_not_enough_space);
                }
                else if(msg.getChatType() == 2)
                {
                    return context.getString(R.string.upload_file_disgroup_not_enough_space);
                }
            }

            return null;
        }
    }

}
