/*
 * Ends the process when a "|"-separated flag string contains the token "9" and the MD5 of the
 * app's first signing certificate matches neither of two hard-coded digests. The digest comes from
 * PackageManager's signature data and is formatted as lowercase hex. An empty or null flag returns
 * without any check.
 */
package com.selnotec.main.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;

import java.security.MessageDigest;

public class SignatureChecker {
    public static void checkSign(String flag){
        AppLogger.logDebug("checkSign",flag);
        if(TextUtils.isEmpty(flag)){
            return;
        }

        CoService coService=CoService.getInstance();
        // Splits on "|": "3|9" yields "3" and "9". Only an exact "9" triggers the check, and the
        // check runs again for each "9" found.
        String[] flags=flag.split("\\|");
        for(String f : flags){
            if(TextUtils.equals(f,"9") && !checkIsOfficialSign(coService)){
                AppLogger.logError("MainApp","EXIT APPLICATION");
                System.exit(0);
            }
        }
    }

    private static boolean checkIsOfficialSign(Context context){
        // A null digest, returned on any failure, matches neither value and so counts as not
        // official.
        String pkgSign=getSignatureMd5(context);
        if(TextUtils.equals(pkgSign,"3e6fc3eb2a4a31b09bd3921002e419cb")
                ||TextUtils.equals(pkgSign,"4a677e87f8d9fa3f2576262eb2d0bd43")){//release sign
            return true;
        }
        return false;
    }

    private static String getSignatureMd5(Context context){
        String signStr = null;
        try{
            PackageInfo packageInfo=context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature signs[]=packageInfo.signatures;
            MessageDigest mDigest=MessageDigest.getInstance("MD5");
            // Only the first signature is hashed.
            mDigest.update(signs[0].toByteArray());
            byte[] byteArr=mDigest.digest();
            if(byteArr==null){
                return null;
            }
            StringBuilder mStrBuf=new StringBuilder(byteArr.length*2);
            for(int i=0;i<byteArr.length;i++){
                // Masking with 255 turns a signed byte into 0–255, so -1 becomes 255, written
                // "ff". Single digits get a leading zero, giving two characters per byte and 32 in
                // all.
                int intDigest=byteArr[i]&255;
                String mStr=Integer.toString(intDigest, 16);
                if(mStr.length()==1){
                    mStr="0"+mStr;
                }

                mStrBuf.append(mStr);
            }
            signStr = mStrBuf.toString();
            AppLogger.logError("signStr",signStr);
        }catch(Exception e){
            e.printStackTrace();

        }
        return signStr;
    }
}
