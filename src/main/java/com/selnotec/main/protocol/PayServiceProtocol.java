/*
 * Fetches and updates company security settings under command 2193. Sub-command 1 asks for them
 * with an empty body; the reply's JSON is saved per enterprise, into the session state and into
 * the saved settings, and may start a message-key fetch. Sub-command 2 sends an on/off switch and
 * a password payload, and its reply updates the saved settings and is reported to the UI. The
 * values for sub-command 2 are stored in the object's fields just before sendCommand leads to
 * writeCommandBody reading them.
 */
package com.selnotec.main.protocol;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ContactRecord;
import com.selnotec.main.objmgr.LsParser;
import com.selnotec.main.objmgr.SettingData;
import com.selnotec.main.processPM.LoginRequest;
import com.selnotec.main.processPM.SettingsProcessMessage;
import com.selnotec.main.task.GetMsgKeyTask;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PayServiceProtocol extends RequestProtocol {

    /**
     * These request values are used only by sub-command 2; sub-command 1 reads neither.
     */
    private boolean enabled = false;
    private String payload = null;

    public PayServiceProtocol(CoService coService) {
        super(2193, coService);
    }

    /**
     * This uses the global service instance rather than one passed in.
     */
    public static void requestPayInfo() {
        CoService coService = CoService.getInstance();
        PayServiceProtocol protocol = (PayServiceProtocol)
                coService.getProtocolHandler().getCCProtocol(2193);
        protocol.sendCommand(1);
    }

    public static void sendPaySetting(CoService coService, boolean enabled, String payload) {
        PayServiceProtocol protocol = (PayServiceProtocol)
                coService.getProtocolHandler().getCCProtocol(2193);
        protocol.enabled = enabled;
        protocol.payload = payload;
        protocol.sendCommand(2);
    }

    @Override
    public boolean writeCommandBody(int subCmd, WriteBuffer writeBuffer) {
        switch (subCmd) {
            case 2:
                // The layout is a constant byte 1, then a switch byte where 0 means enabled and 1
                // disabled, then the GBK payload.
                writeBuffer.writeByte((byte) 0x1);
                writeBuffer.writeByte((byte)(enabled?0:1));
                writeBuffer.writeGbkString(payload);
                break;
            // Sub-command 1, and any other sub-command, lands here and writes no body.
            default:
                break;
        }
        return true;
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {
        byte subId = readBuffer.readByte();
        switch (subId) {
            case 1: {
                // These defaults stay in force whenever the result is not 0 or parsing fails
                // early. They are still written to the settings below; for example, a result of 1
                // saves a deadline of 0 and an empty remark.
                boolean safePasswdOn = false;
                boolean thirdEncryptProhibit = false;
                int scheduleDeadline = 0;
                boolean needLogout = false;
                String safePswd = "";
                String encrypt = null;
                byte res = readBuffer.readByte();
                AppLogger.logInfo("mirror_zh","NsAppPayService:onRespond:78:res="+res);
                if (res == 0) {

                    // Old company settings are cleared only for results 0 and 1; any other result
                    // leaves them in place.
                    m_service.getObjectManager().clearCompanySettings();
                    String info = readBuffer.readGbkString();
                    try {
                        JSONObject jsonObject = new JSONObject(info);
                        JSONObject jsonObject2 = jsonObject.getJSONObject("company_info");
                        Iterator<String> iterator = jsonObject2.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            int groupId = Integer.parseInt(key);
                            JSONObject companyObj = jsonObject2.getJSONObject(key);

                            // Each loop pass overwrites the deadline, so after the loop it holds
                            // the value of the last company iterated.
                            scheduleDeadline = companyObj.getInt("deadline");
                            // For finger unlock, watermark and third-party encryption, a switch
                            // value of 0 is stored as prohibited.
                            boolean fp = companyObj.getJSONObject("finger_unlock").getInt("switch") == 0;
                            JSONObject watermark = companyObj.getJSONObject("watermark");
                            int field = watermark.getInt("field");
                            boolean wmProhibit = watermark.getInt("switch") == 0;
                            JSONObject third_encrypt_switch = companyObj.getJSONObject("third_encrypt_switch");
                            boolean thirdEnProhibit = third_encrypt_switch.getInt("switch") == 0;

                            // 保存企业本地数据
                            ContactRecord enterprise = CoService.getInstance().getObjectManager().getEnterprise(groupId);
                            enterprise.setFingerUnlockProhibit(fp);
                            enterprise.setWatermarkProhibit(wmProhibit);
                            enterprise.setWatermarkField(field);
                            enterprise.setThirdEncryptProhibit(thirdEnProhibit);

                            // The overall flag is true if any company prohibits third-party
                            // encryption; for example, switches 1 and 0 give true.
                            thirdEncryptProhibit = thirdEncryptProhibit || thirdEnProhibit;
                        }

                        JSONObject jsonExtend = jsonObject.getJSONObject("extend_info");
                        JSONObject safePwd = jsonExtend.getJSONObject("safe_passwd");
                        safePswd = safePwd.getString("safe_passwd");
                        // optString yields an empty string when encrypt_addr is absent, and the
                        // check below treats that the same as no address.
                        encrypt = jsonExtend.optString("encrypt_addr");
                        int safePasswdSwitch = safePwd.getInt("safe_passwd_switch");
                        safePasswdOn = (safePasswdSwitch==0);
                        // The security function is turned on when the last company's deadline is
                        // still ahead of the elapsed-seconds clock.
                        needLogout = scheduleDeadline > TimeUtil.getElapsedSeconds();
                        LoginRequest request = LoginRequest.create(37);
                        request.setThirdEncryptProhibit(thirdEncryptProhibit);
                        m_service.sendPm(request);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (res == 1) {
                    m_service.getObjectManager().clearCompanySettings();
                }

                LsParser manageData = m_service.getSessionState();
                manageData.setUsingMsgKey(thirdEncryptProhibit);
                AppLogger.logInfo("debugTest", "NsAppPayService,onRespond, " + thirdEncryptProhibit + " , "
                        + TextUtils.isEmpty(encrypt) + " , " + TextUtils.isEmpty(manageData.getCurrentMsgKey()));
                // A message-key fetch starts only when encryption is prohibited for some company,
                // an address was given and no key is held yet.
                if (thirdEncryptProhibit && !TextUtils.isEmpty(encrypt) && TextUtils.isEmpty(manageData.getCurrentMsgKey())) {
                    m_service.getTaskManager().submit(new GetMsgKeyTask(manageData.msgKey, encrypt));
                }
                SettingData baseData = m_service.getBackgroundManager().getSettings();
                // Without settings, both the save and the enterprise refresh are skipped.
                if ( baseData == null )
                    break;
                baseData.setOpenSecurityFunction(needLogout);
                baseData.setOpenSecurityCode(safePasswdOn);
                baseData.setSecurityCodeDeadline(scheduleDeadline);
                baseData.setRemark(safePswd);
                baseData.save();
                m_service.getObjectManager().replaceAllEnterprises();
                break;
            }

            case 2: {
                // A leading byte is skipped. Then come the result, the switch byte with 0 meaning
                // on, and the GBK password.
                readBuffer.readByte();
                byte res = readBuffer.readByte();
                boolean ok = (res == 0); // 修改安全设置成功
                boolean isFingerprintOn = readBuffer.readByte()==0;
                String safePssswd = readBuffer.readGbkString();
                if(ok){
                    SettingData baseData = m_service.getBackgroundManager().getSettings();
                    if ( baseData == null )
                        break;
                    baseData.setOpenSecurityCode(isFingerprintOn);
                    // Turning the security code on also turns fingerprint verification on; turning
                    // it off leaves that flag as it was.
                    if ( isFingerprintOn )
                        baseData.setOpenFingerprintVerify(true);
                    baseData.setRemark(safePssswd);
                    baseData.save();
                }
                // This message is sent whether or not the change succeeded, carrying the success
                // flag and the switch state.
                SettingsProcessMessage process = SettingsProcessMessage.create(6);
                process.setOption16(ok);
                process.setOption14(isFingerprintOn);
                m_service.sendPm(process);
                break;
            }

            default:
                break;
        }
    }
}
