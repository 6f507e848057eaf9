/*
 * Runs one login attempt for the service. It first checks the network and the state machine, then
 * gets a list of node servers from a check-login HTTP endpoint or from a DgwCallback, and tries
 * each server in order on a worker thread. For each server, performLogin connects and receives an
 * RSA-wrapped key, which it installs in the native and write-buffer ciphers. It then requests user
 * info, optionally verifies or resets the password, and sends the login. Each step writes its
 * outcome into the shared LsParser session state, and the server loop reads lastMsgId to decide
 * whether to try the next server. The final code goes through resultNotifier to onLoginSuccess or
 * onLoginError.
 */
package com.selnotec.main.login;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norraVik.jni.DgwCallback;
import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.core.NetWorkMgrLoop;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.HexCodec;
import com.selnotec.main.misc.IndexedDataCallback;
import com.selnotec.main.misc.MessageDispatcher;
import com.selnotec.main.misc.ServerUrls;
import com.selnotec.main.misc.TraceableThread;
import com.selnotec.main.misc.config.SelnoTecConfig;
import com.selnotec.main.net.DownloadConfig;
import com.selnotec.main.net.Downloader;
import com.selnotec.main.net.NodeServerClient;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objmgr.HistoryLoginUser;
import com.selnotec.main.objmgr.LsParser;
import com.selnotec.main.objmgr.NotifyManager;
import com.selnotec.main.processPM.FileUploadMessage;
import com.selnotec.main.processPM.LoginRequest;
import com.selnotec.main.processPM.SyncRequest;
import com.selnotec.main.protocol.LoginProtocol;
import com.selnotec.main.protocol.RequestTokenProtocol;
import com.selnotec.main.protocol.SetPasswordProtocol;
import com.selnotec.main.protocol.UserInfoProtocol3;
import com.selnotec.main.protocol.VerifyProtocol;
import com.selnotec.main.state.StateManager;
import com.selnotec.main.task.GetImageCodeTask;
import com.selnotec.main.viewData.AnnouncementDataOfNs;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-shot operation built and executed through start. It also listens for DgwCallback events, so
 * a server list can arrive through onDgwCallbackListener instead of the HTTP check.
 */
public class LoginOp extends BaseOperation implements DgwCallback.DgwCallbackListener
{
    /**
     * Changed during the login: setPassword and the actionType 3 branch of performLogin both
     * overwrite password.
     */
    private LoginParams params;
    /**
     * Starts as the typed account; after a successful login it is replaced by the server's nameB
     * unless loginType is 1.
     */
    private String accountName;
    private long userId;
    private NodeServerClient connectionManager;
    private NetWorkMgrLoop loopManager;
    private MessageDispatcher resultNotifier;
    private Handler noticeHandler;
    /**
     * Ordered server entries, filled by parseCheckLoginResponse or onDgwCallbackListener and read
     * by index in the server loop; stays null until one of them runs.
     */
    private HashList<String, String> serverMap;
    /**
     * The entry being tried, expected as "host:port" and split by performLogin.
     */
    private String currentServer;
    
    /**
     * Static, so it is shared by every LoginOp; doExecute refuses to start while a worker has it
     * set.
     */
    private static boolean loginRunning = false;
    /**
     * Static and reused so each new failure cancels the earlier pending reconnect before posting
     * its own.
     */
    private static Handler retryHandler = null;
    
    private LoginOp(CoService service, LoginParams params) 
    {
        super("LoginOp", service);
        this.params = null;
        this.accountName = null;
        this.connectionManager = null;
        this.loopManager = null;
        this.resultNotifier = null;
        this.noticeHandler = null;
        this.serverMap = null;
        this.currentServer = null;
        
        this.loopManager = service.getNetLoop();
        this.connectionManager = service.getNetConnector();
        this.params = params;
        this.accountName = params.accountName;
        this.userId = params.userId;
        this.resultNotifier = new MessageDispatcher();
        // The callback's index carries the result code: 0 means success and anything else is
        // handled as a failure code.
        this.resultNotifier.register(new IndexedDataCallback() {
            @Override
            public void onItemEvent(int index, int count, Object data) 
            {
                if (index != 0) {
                    LsParser parser = LoginOp.this.service.getSessionState();
                    // For -1 (check or server loop failed) and -10 (a protocol request failed),
                    // fill in the generic network message only if no step left a more specific
                    // reason.
                    if ((index == -1 || index == -10) && (parser.lastKeyName == null || parser.lastKeyName.length() <= 0)) {
                        parser.lastKeyName = LoginOp.this.service.getResources().getString(R.string.net_error_please_check);
                    }
                    LoginOp.this.onLoginError(index);
                } else {
                    LoginOp.this.onLoginSuccess();
                }
            }
        });
    }
    
    /**
     * The only way to create the operation; the result is not returned here but delivered later
     * through resultNotifier.
     */
    public static void start(CoService service, LoginParams params) 
    {
        new LoginOp(service, params).execute();
    }
    
    /**
     * Only a password-verify login (actionType 1) takes the new password; for other action types
     * the call is ignored.
     */
    public void setPassword(String password) 
    {
        if (params.actionType == 1) {
            params.password = password;
        }
    }
    
    /**
     * Returns 3 when the network is down, 0 when the state is not 0, and -999 both when a login is
     * already running and after the worker starts; the real outcome comes through resultNotifier.
     */
    @Override
    protected int doExecute() 
    {
        if (loginRunning) {
            return -999;
        }

        // 清除推送通知
        NotifyManager.clearPushNotify((Context) service);

        // Cleared so that a later failure can tell whether any step supplied its own reason; the
        // constructor's callback relies on this.
        service.getSessionState().lastKeyName = "";

        // 网络检查
        if (params.netCheck) {
            service.getNetStateMgr().updateNetworkState();
            if (!service.getNetStateMgr().isNetworkAvailable()) {
                if (params.firstLogin) {
                    service.getSessionState().lastKeyName = service.getString(R.string.fail_to_connect_net);
                }
                // Reports code 3 through the same callback path as any other failure, so
                // onLoginError handles it.
                resultNotifier.sendMessage(0, 3, 0, null);
                return 3;
            }
        }

        StateManager stateManager = service.getHandlerRegistry();
        // Logins start only from state 0; switchState(1) below makes a second call during the same
        // login return here.
        if (stateManager.getCurrentState() != 0) {
            loginRunning = false;
            return 0;
        }

        // 停止后台循环，重置连接管理器
        loopManager.stopAndJoin();
        connectionManager.disconnect();

        // 切换到登录状态，开始登录线程
        stateManager.switchState(1);
        checkLoginAsync();
        // Kept disabled while logging in; no code in this class re-enables it.
        service.getCacheManager().setEnabled(false);

        return -999;
    }

    /**
     * Worker path for a normal login: it runs the HTTP check, then walks the servers, and reports
     * exactly one result code at the end.
     */
    private void checkLoginAsync() {
        new TraceableThread("loginOP") 
        {
            @Override
            public void onRun() 
            {
                loginRunning = true;

                // 1. 检查账号
                int result = requestCheckLogin(accountName);
                
                // A non-zero ret or an empty or missing server list is reported as -1 without
                // trying any server.
                if ((result != 0) || (LoginOp.this.serverMap == null) || (LoginOp.this.serverMap.size() == 0)) 
                {
                    resultNotifier.sendMessage(0, -1, 0, null);
                } 
                else 
                {
                    // Starts at -1 so that a list whose entries are all empty strings still
                    // reports a failure.
                    result = -1;

                    // 2. 遍历所有服务器
                    int serverCount = LoginOp.this.serverMap.size();
                    serverLoop:
                    for (int i = 0; i < serverCount; ++i) 
                    {
                        // Each server attempt starts from a closed, unencrypted socket, because
                        // the key from a previous server no longer applies.
                        LoginOp.this.connectionManager.closeSocket();
                        LoginOp.this.connectionManager.getProtocolHandler().setNeedDecrypt(false);
                        
                        // 重置密钥索引
                        try 
                        {
                            // Resets the native cipher's and the write buffer's key index before a
                            // new key exchange; if the native library cannot load, the service
                            // exits with 6.
                            NodeServerClient.getJni().SetIndex(0);
                            WriteBuffer.getCipher().SetIndex(0);
                        } catch (final NoClassDefFoundError | ExceptionInInitializerError | UnsatisfiedLinkError e) {
                            e.printStackTrace();
                            LoginOp.this.service.exitService(6);
                        }
                        
                        // 3. 执行登陆
                        LoginOp.this.currentServer = LoginOp.this.serverMap.getAt(i);
                        // Empty entries are skipped, so result keeps the previous server's code or
                        // -1.
                        if (!TextUtils.isEmpty(LoginOp.this.currentServer)) 
                        {
                            boolean isSuccess = LoginOp.this.performLogin();
                            if (isSuccess) 
                            {
                                result = 0;
                                break;
                            } 
                            else 
                            {
                                // performLogin reports its failure reason only through lastMsgId
                                // in the session state.
                                result = LoginOp.this.service.getSessionState().lastMsgId;
                                switch (result) 
                                {
                                // -14 on a server that is not the last breaks only out of the
                                // switch, so the next server is tried. On the last server it
                                // becomes -1 and falls into the stop list; for example, with 3
                                // servers, -14 on index 0 moves to index 1, and -14 on index 2
                                // reports -1.
                                case -14:
                                    if (i == serverCount - 1) 
                                    {
                                        result = -1;
                                    } 
                                    else 
                                    {
                                        break;
                                    }
                                // 不需要继续请求登录的错误码
                                case -25:
                                case -24:
                                case -23:
                                case -22:
                                case -21:
                                case -20:
                                case -19:
                                case -18:
                                case -17:
                                case -16:
                                case -15:
                                case -13:
                                case -12:
                                case -8:
                                case -7:
                                case -6:
                                    break serverLoop;
                                }
                            }
                        }
                    }

                    // Sent once per worker, after the loop, with 0 only when some server's
                    // performLogin returned true.
                    LoginOp.this.resultNotifier.sendMessage(0, result, 0, null);
                }

                // Cleared on every exit path of the worker, including failures.
                loginRunning = false;
            }
        }.start();
    }

    /**
     * Runs the same server loop as checkLoginAsync, but takes the result of a check that has
     * already been done. It runs on threads started by onDgwCallbackListener and
     * doLsLoginCallBack, and it sets loginRunning itself.
     */
    private void handleLoginResult(int result) 
    {
        loginRunning = true;

        if ((result != 0) || (LoginOp.this.serverMap == null) || (LoginOp.this.serverMap.size() == 0)) 
        {
            resultNotifier.sendMessage(0, -1, 0, null);
        } 
        else 
        {
            result = -1;

            // 2. 遍历所有服务器
            int serverCount = LoginOp.this.serverMap.size();
            serverLoop:
            for (int i = 0; i < serverCount; ++i) 
            {
                LoginOp.this.connectionManager.closeSocket();
                LoginOp.this.connectionManager.getProtocolHandler().setNeedDecrypt(false);
                
                // 重置密钥索引
                try 
                {
                    NodeServerClient.getJni().SetIndex(0);
                    WriteBuffer.getCipher().SetIndex(0);
                } catch (final NoClassDefFoundError | ExceptionInInitializerError | UnsatisfiedLinkError e) {
                    e.printStackTrace();
                    // Logs and exits the service with 6, as the worker path does, when the native
                    // cipher class cannot load.
                    AppLogger.logDebug("startLoginThread", "NoClassDefFoundError");
                    LoginOp.this.service.exitService(6);
                }
                
                // 3. 执行登陆
                LoginOp.this.currentServer = LoginOp.this.serverMap.getAt(i);
                AppLogger.logDebug("LoginOp", "startLoginThread: " + LoginOp.this.currentServer);
                if (!TextUtils.isEmpty(LoginOp.this.currentServer)) 
                {
                    boolean isSuccess = LoginOp.this.performLogin();
                    if (isSuccess) 
                    {
                        result = 0;
                        break;
                    } 
                    else 
                    {
                        result = LoginOp.this.service.getSessionState().lastMsgId;
                        AppLogger.logDebug("LoginOp", "m_isErrType: " + result);
                        switch (result) 
                        {
                        case -14:
                            if (i == serverCount - 1) 
                            {
                                result = -1;
                            } 
                            else 
                            {
                                break;
                            }
                        // 不需要继续请求登录的错误码
                        case -25:
                        case -24:
                        case -23:
                        case -22:
                        case -21:
                        case -20:
                        case -19:
                        case -18:
                        case -17:
                        case -16:
                        case -15:
                        case -13:
                        case -12:
                        case -8:
                        case -7:
                        case -6:
                            break serverLoop;
                        }
                    }
                }
            }

            LoginOp.this.resultNotifier.sendMessage(0, result, 0, null);
        }

        loginRunning = false;
    }

    /**
     * Runs the full handshake against currentServer on the calling thread and returns true only
     * after the login reply has status 0. On failure it disconnects, and most branches leave the
     * reason in parser.lastMsgId for the server loop.
     */
    private boolean performLogin() 
    {
    	LsParser parser = service.getSessionState();
        // Clears whatever a previous server attempt left in the shared session state before this
        // attempt fills it again.
        parser.resetAll();
        parser.parseMode = params.loginType;

        // 连接服务器
        String serverIP;
        int serverPort;
        try 
        {
            // A value such as "host:8000" gives the host and port 8000; an entry without a port or
            // with a non-numeric port throws and is caught as a plain false.
            String[] addrParts = currentServer.split(":");
            serverIP = addrParts[0];
            serverPort = Integer.parseInt(addrParts[1]);
            boolean isConnected = connectionManager.connect(serverIP, serverPort);
            if (!isConnected) {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        // 启动后台循环
        loopManager.start();

        // RSA密钥生成
        String rsaPublicKey;
        RSAPrivateKey rsaPrivateKey;
        try 
        {
            // A fresh 2048-bit key pair is made for each attempt; the public part is sent as the
            // decimal modulus, a comma, then the decimal exponent.
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
            keyGen.initialize(2048);
            KeyPair keyPair = keyGen.generateKeyPair();
            RSAPublicKey rsaPub = (RSAPublicKey) keyPair.getPublic();
            rsaPrivateKey = (RSAPrivateKey) keyPair.getPrivate();
            BigInteger modulus = rsaPub.getModulus();
            BigInteger exponent = rsaPub.getPublicExponent();
            rsaPublicKey = modulus + "," + exponent;
        } catch (Exception ex) {
            String message = ex.getMessage();
            AppLogger.logTrace("dev_trace", "LoginOp:genLogin:431:" + "Exception =" +message);
            return false;
        }

        // 请求我们的密钥
        boolean hasError = RequestTokenProtocol.sendRequest(service.getProtocolHandler(), rsaPublicKey);
        RequestTokenProtocol.setRequestSent(false);
        if (hasError) {
        	parser.lastMsgId = -10;
        	parser.lastKeyName = "";
            connectionManager.disconnect();
            return false;
        }

        // 解码，并设置到写缓冲区的密钥值
        byte[] decodeBytes = null;
        // Holds the server's Base64 answer to the token request, which the private key of this
        // attempt must decrypt.
        String encryptedKey = parser.tokenD;
        try 
        {
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.DECRYPT_MODE, rsaPrivateKey);

            byte[] encoded = new Decoder.BASE64Decoder().decodeBuffer(encryptedKey);
            byte[] decrypted = cipher.doFinal(encoded);
            int length = 0;

            // 取第一个0字节之后的数据
            boolean lengthValid = false;
            for (int i = 0; i < decrypted.length; i++) 
            {
                if (lengthValid) 
                {
                    decodeBytes[length] = decrypted[i];
                    ++length;
                }

                if ((decrypted[i] == 0) && (!lengthValid)) 
                {
                    decodeBytes = new byte[decrypted.length - i - 1];
                    lengthValid = true;
                }
            }
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
            return false;
        } catch (NoSuchPaddingException ex) {
            ex.printStackTrace();
            return false;
        } catch (InvalidKeyException ex) {
            ex.printStackTrace();
            return false;
        } catch (IllegalBlockSizeException ex) {
            ex.printStackTrace();
            return false;
        } catch (BadPaddingException ex) {
            ex.printStackTrace();
            return false;
        } catch (IOException ex) {
            // A Base64 read error is only printed; decodeBytes is then still null, so the null
            // check that follows ends the attempt.
            ex.printStackTrace();
        }

        if (decodeBytes == null) {
            return false;
        }

        // 解码密钥
        byte[] hashBytes;
        try 
        {
            // The unwrapped bytes are hex text; for example "0aff" becomes the two key bytes 0x0a
            // and 0xff, and non-hex text returns false.
            String encryptedToken = new String(decodeBytes);
            hashBytes = HexCodec.hexToBytes(encryptedToken);
        } catch (NumberFormatException ex) {
            return false;
        }
        // Cleared once used, so the wrapped key does not stay in the session state.
        parser.tokenD = "";

        // Both sides get the same key, so outgoing data from the write buffer and data handled by
        // the JNI object use matching keys.
        WriteBuffer.getCipher().SetKey(hashBytes);
        NodeServerClient.getJni().SetKey(hashBytes);
        
        // 请求用户信息
        hasError = UserInfoProtocol3.sendRequest(params);
        UserInfoProtocol3.setInProgress(false);
        if (hasError) {
        	parser.lastMsgId = -10;
        	parser.lastKeyName = "";
            connectionManager.disconnect();
            return false;
        }

        // 检查登录状态
        if (parser.retryCount == 1) {
        	parser.lastMsgId = -14;
        	parser.lastKeyName = "";
            connectionManager.disconnect();
            return false;
        }
        
        if (parser.retryCount == 8) {
        	parser.lastMsgId = -22;
            connectionManager.disconnect();
            return false;
        }
        
        if (parser.retryCount == 9) {
        	parser.lastMsgId = -23;
            connectionManager.disconnect();
            return false;
        }
        
        // A msgKey of 0 means the account does not exist; the message is stored so the error path
        // can show it.
        if (parser.msgKey == 0) {
        	parser.lastMsgId = -6;
        	parser.lastKeyName = service.getResources().getString(R.string.account_not_exist);
            connectionManager.disconnect();
            return false;
        }
        
        // The connected host and port are kept in the session state before the image-code
        // branches, which also return here.
        parser.locked = false;
        parser.pendingKey = serverIP;
        parser.cacheKey1 = String.valueOf(serverPort);
        parser.cacheKey2 = "";
        
        // Values 2 and 4 ask the UI for an image code with parser.prefix; values 3 and 6 fetch a
        // new one through an HTTP task; value 5 fails with -21. Each ends the attempt.
        if ((parser.retryCount == 2) || (parser.retryCount == 4)) 
        {
            LoginRequest pm = LoginRequest.create(29);
            pm.setImageCode(parser.prefix);
            service.sendPm(pm);
            parser.lastMsgId = -19;
            connectionManager.disconnect();
            return false;
        }
        
        if ((parser.retryCount == 3) || (parser.retryCount == 6)) 
        {
            GetImageCodeTask imageCodeTask = new GetImageCodeTask(service);
            service.getHttpUploadTaskMgr().submit(imageCodeTask);
            parser.lastMsgId = -20;
            connectionManager.disconnect();
            return false;
        }
        
        if (parser.retryCount == 5) 
        {
            parser.lastMsgId = -21;
            connectionManager.disconnect();
            return false;
        }
        
        // Marks that all user-info checks have passed.
        parser.retryCount = -1;

        // 校验密码或重设密码
        if (params.actionType == 1) 
        {
            hasError = VerifyProtocol.sendVerify(service.getProtocolHandler(), params.password, this);
            VerifyProtocol.setInProgress(false);
            if (hasError) {
            	parser.lastMsgId = -10;
            	parser.lastKeyName = "";
                connectionManager.disconnect();
                return false;
            }
            
            if ((parser.lastMsgId == -15) || (parser.lastMsgId == -16) || (parser.lastMsgId == -17)) {
                connectionManager.disconnect();
                return false;
            }
        } 
        else if (params.actionType == 3) 
        {
            String resetCode = null;
            String newPassword = null;
            try {
                JSONObject jsonObject = new JSONObject(params.password);
                resetCode = jsonObject.optString("verifyCode");
                newPassword = jsonObject.optString("newPassword");
                params.password = newPassword;
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            
            if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(resetCode)) 
            {
            	parser.lastMsgId = -18;
            	parser.lastKeyName = service.getString(R.string.setting_fail);
                connectionManager.disconnect();
                return false;
            }

            hasError = SetPasswordProtocol.setPassword(service.getProtocolHandler(), 
            		                                   resetCode, newPassword);
            if (hasError) 
            {
            	AppLogger.logFatal("debugTest", "LoginOP, genLogin, PASSWORD_SET_PASSWORD, timeOut");
            	
            	parser.lastMsgId = -10;
            	parser.lastKeyName = "";
                connectionManager.disconnect();
                return false;
            }
            
            // -18 here is the code left in the session state by the set-password reply.
            if (parser.lastMsgId == -18) 
            {
            	AppLogger.logFatal("debugTest", "LoginOP, genLogin, PASSWORD_SET_PASSWORD, set error");
            	
                connectionManager.disconnect();
                return false;
            }
        }

        // 登录
        hasError = LoginProtocol.sendLogin(service.getProtocolHandler(), params.password,
        		userId, params.sessionKey, params.userInputPassword, params.pendingFlag);
        if (hasError) {
            loopManager.stopAndJoin();
            connectionManager.disconnect();
            return false;
        }
        
        if (parser.status != 0) 
        {
            loopManager.stopAndJoin();
            connectionManager.disconnect();
            return false;
        }

        // 记录账号名
        if (params.loginType != 1) {
            accountName = parser.nameB;
        } else {
            parser.nameB = accountName;
        }
        parser.nameC = params.password;
        parser.tokenA = "outer";
        parser.tokenB = "";
        parser.tokenC = "";

        // 登录请求成功
        parser.lastMsgId = 0;
        parser.lastKeyName = "";
        return true;
    }

    /**
     * Sends a GET with a 15-second timeout. If that returns null on an official build, it tries
     * each fallback login server with a 5-second timeout and stops at the first reply. With no
     * reply at all, the parser returns -1.
     */
    private int requestCheckLogin(String account) 
    {
        String url = ServerUrls.getCheckLoginUrl();
        String query = "?account=" + Uri.encode(account) + "&version=6";
        DownloadConfig config = DownloadConfig.Builder.create().setTimeout(15000).build();
        String content = Downloader.getString(url + query, config);
        
        if ((content == null) && (SelnoTecConfig.isOfficial())) 
        {
            config = DownloadConfig.Builder.create().setTimeout(5000).build();
            List<String> serverList = ServerUrls.getLoginServers(service);
            for (String server : serverList) 
            {
                content = Downloader.getString(server + "check_login" + query, config);
                if (content != null) {
                    break;
                }
            }
        }

        return parseCheckLoginResponse(content);
    }

    /**
     * Returns -1 for no reply, otherwise the JSON ret field. If ret is missing, getInt throws, the
     * result stays 0 and serverMap stays null, and the caller's null check turns that into -1.
     */
    private int parseCheckLoginResponse(String response) 
    {
        AppLogger.logDebug("lsresponse", response);
        if (response == null) {
            return -1;
        }
        
        int result = 0;
        
        try 
        {
            JSONObject jsonObject = new JSONObject(response);
            
            JSONObject notify = jsonObject.optJSONObject("notify");
            if (notify != null) {
                // The notice is handled before ret is read, so it is shown even when the check
                // itself fails.
                handleNotify(notify);
            }
            
            result = jsonObject.getInt("ret");
            if (result == 0) 
            {
                // Each NS_ser item is a two-element array: its first element becomes the key and
                // its trimmed second element the address, kept in response order.
                JSONArray serverArray = jsonObject.getJSONArray("NS_ser");
                serverMap = new HashList<>();
                for (int i = 0; i < serverArray.length(); i++) 
                {
                    JSONArray serverInfo = serverArray.getJSONArray(i);
                    serverMap.putLast(serverInfo.getString(0), serverInfo.getString(1).trim());
                }
                
                JSONObject newServers = jsonObject.optJSONObject("new_servers");
                if (newServers != null) 
                {
                    service.getDownloadServers().update(newServers.optJSONObject("download_servers"));
                    service.getUploadServers().setItems(parseServerList(newServers, "upload_servers"));
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        
        return result;
    }

    /**
     * Ignored when notify_version is missing or below 1. Title and content are Base64 text, and a
     * decode error propagates as IOException to the parser.
     */
    private void handleNotify(JSONObject jsonObj) throws IOException 
    {
        int id = jsonObj.optInt("notify_version", 0);
        if (id < 1) {
            return;
        }
        
        final AnnouncementDataOfNs annData = new AnnouncementDataOfNs(id);

        String title = jsonObj.optString("title");
        Decoder.BASE64Decoder base64Decoder = new Decoder.BASE64Decoder();
        title = new String(base64Decoder.decodeBuffer(title));
        annData.setTitle(title);

        String content = jsonObj.optString("content");
        content = new String(base64Decoder.decodeBuffer(content));
        annData.setContent(content);

        // Any earlier pending notice is cancelled, so only the latest one is sent.
        if (noticeHandler != null) {
            noticeHandler.removeCallbacksAndMessages(null);
        }
        
        // Posted on the main looper and delayed 3000 ms; the announcement is then passed on as a
        // sync message.
        noticeHandler = new Handler(Looper.getMainLooper());
        noticeHandler.postDelayed(new Runnable()
        {
            @Override
            public void run() 
            {
                SyncRequest syncPM = SyncRequest.ofSubCmd(1);
                syncPM.setSerializable(AnnouncementDataOfNs.class.getSimpleName(), annData);
                service.sendPm(syncPM);
            }
        }, 3000L);
    }

    /**
     * Puts https entries before http ones. If the key is missing, getJSONObject throws and an
     * empty list is returned.
     */
    private List<String> parseServerList(JSONObject jsonObj, String key) 
    {
        List<String> serverList = new ArrayList<>();
        try 
        {
            JSONObject serversObj = jsonObj.getJSONObject(key);

            JSONArray httpsArray = serversObj.optJSONArray("https");
            if (httpsArray != null) 
            {
                for (int i = 0; i < httpsArray.length(); i++) 
                {
                    serverList.add(httpsArray.getString(i));
                }
            }

            JSONArray httpArray = serversObj.optJSONArray("http");
            if (httpArray != null) 
            {
                for (int i = 0; i < httpArray.length(); i++) 
                {
                    serverList.add(httpArray.getString(i));
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        
        return serverList;
    }

    /**
     * Runs on the thread that delivers resultNotifier messages. It returns the state to 0, tells
     * the UI what failed, and then either ends the session for terminal codes or schedules a
     * reconnect.
     */
    private void onLoginError(int errorCode) 
    {
        service.getHandlerRegistry().switchState(0);

        LsParser parser = service.getSessionState();
        LoginRequest pm;
        
        // For these codes the stored password of the account is cleared, so the next attempt does
        // not reuse it.
        if ((errorCode == -8) || (errorCode == -6) || (errorCode == -12) || (errorCode == -24)) 
        {
            clearLoginState(service, params.digitId);
        }
        
        // -13 notifies the login UI without the jump flag, then sends the two messages at once or
        // queues them when no client is bound.
        if (errorCode == -13) 
        {
            // 通知登录界面
            pm = buildNotifyLoginPM();
            if (pm != null) 
            {
                pm.setEnableLoginJump(false);
                service.sendPm(pm);
            }

            service.clearMiscFile();
            
            if (service.hasBoundClients()) 
            {
                service.sendPm(FileUploadMessage.ofSubCmd(5));
                service.sendPm(LoginRequest.create(7));
            } 
            else 
            {
                service.addPendingMsg(FileUploadMessage.ofSubCmd(5));
                service.addPendingMsg(LoginRequest.create(7));
            }
        } 
        else 
        {
            pm = LoginRequest.create(2);
            pm.setLoginReturnType(errorCode);
            
            pm.setReserved3(parser.parsing);
            pm.setLoginFailReason(parser.lastKeyName);
            
            // For -17 and -22, the failure message also carries the account name and the current
            // password field.
            if (CommonUtils.containsValue(errorCode, new int[]{-17, -22})) 
            {
                pm.setUserName(accountName);
                pm.setVerifyCode(params.password);
            }
            
            // -24 returns after sending, so it neither takes the terminal branch nor schedules a
            // reconnect.
            if (errorCode == -24) 
            {
                pm.setPhone(parser.cacheKey3);
                service.sendPm(pm);
                return;
            }
            
            service.sendPm(pm);
        }

        // Terminal codes clear the misc file and force LoginRequest 7; -25 adds return type 2 and
        // -12 adds return type 1, each with the stored reason.
        if ((errorCode == -4) || (errorCode == -8) || (errorCode == -6) || (errorCode == -7) || 
        	(errorCode == -12) || (errorCode == -13) || (errorCode == -15) || (errorCode == -16) || 
        	(errorCode == -17) || (errorCode == -18) || (errorCode == -19) || (errorCode == -25) || 
        	(errorCode == -20) || (errorCode == -21)) 
        {
            service.clearMiscFile();
            pm = LoginRequest.create(7);
            if (errorCode == -25) 
            {
                pm.setLoginReturnType(2);
                pm.setLoginFailReason(parser.lastKeyName);
            } 
            else if (errorCode == -12) 
            {
                pm.setLoginReturnType(1);
                pm.setLoginFailReason(parser.lastKeyName);
            }
            
            service.sendPmForced(pm);
        } 
        else 
        {
            // Any other code, for example -1, -10, -14, -22, -23 or 3, schedules one reconnect
            // after 10 seconds. The reconnect runs only if the state is still 0 at that time.
            if (retryHandler == null) {
                retryHandler = new Handler();
            } else {
                retryHandler.removeCallbacksAndMessages(null);
            }
            
            retryHandler.postDelayed(new Runnable()
            {
                @Override
                public void run() 
                {
                    if (service.getHandlerRegistry().getCurrentState() == 0) 
                    {
                        service.reconnect();
                    }
                }
            }, 10000L);
        }
    }

    /**
     * Does nothing for an empty digit id. Otherwise it sends LoginRequest 21, and clears and saves
     * the stored password only when the saved history user has the same digit id.
     */
    public static void clearLoginState(CoService service, String digitId) 
    {
        if (TextUtils.isEmpty(digitId)) {
            return;
        }

        LoginRequest pm = LoginRequest.create(21);
        pm.setDigitId(digitId);
        service.sendPm(pm);

        HistoryLoginUser user = HistoryLoginUser.load(service.getSettingsStore().getDirPath("MISC"));
        if ((user != null) && (user.getDigitId().equals(digitId))) 
        {
            user.clearPassword();
            user.saveToUserDir(service.getSettingsStore(), true);
        }
    }

    /**
     * Opens the user's data only on the first success, when nameA is set and enabled is still
     * false. A later success, or an empty digit id, skips straight to the state switch with
     * errCode 0. A non-zero errCode exits the service with that code.
     */
    private void onLoginSuccess() 
    {
        LsParser parser = service.getSessionState();
        int errCode = 0;

        String digitId = parser.nameA;
        if ((!TextUtils.isEmpty(digitId)) && (!parser.enabled)) 
        {
            parser.enabled = true;
            
            String dbPath = digitId;
            
            errCode = service.getSettingsStore().initUserPath(dbPath);
            
            // The database is opened only after initUserPath succeeds, and its own result replaces
            // errCode.
            if (errCode == 0) 
            {
                errCode = service.getObjectManager().openDatabase(service.getSettingsStore().getDirPath("U_DATA"), false);
                service.getBackgroundManager().loadSettings(digitId);
            }
        }

        if (errCode == 0) 
        {
            service.getDeleteReceiver().register();
            service.getProtocolHandler().setIsFinishLogin(true);
            // The local data is open: the service loads the rest until the server's own data (517) comes.
            service.getHandlerRegistry().switchState(2);
            LoginRequest pm = buildNotifyLoginPM();
            if (pm != null) 
            {
                pm.setEnableLoginJump(true);
                service.sendPm(pm);
                
                // Checked only when a notify message was built, i.e. when a digit id is known.
                if ((parser.groupId == 1) && (!parser.isValid)) 
                {
                    service.sendPmForced(LoginRequest.create(32));
                }
            }
        } 
        else 
        {
            service.exitService(errCode);
        }
    }

    /**
     * Builds the login notice from the session state and fills missing fields from the stored
     * account for msgKey. The stored array gives the digit id at index 2, the account at 1 and the
     * phone at 3. It returns null when no digit id can be found.
     */
    private LoginRequest buildNotifyLoginPM() 
    {
        LsParser parser = service.getSessionState();
        // A msgKey of -1 turns into an empty lookup key.
        String userId = parser.msgKey == -1 ? "" : "" + parser.msgKey;
        String[] userInfo2 = service.getUserInfoManager().getUserAccountPrefs().getAccount(userId);

        String digit = parser.nameA;
        String account = parser.nameB;
        String phone = "";
        
        if (userInfo2 != null) 
        {
            if (TextUtils.isEmpty(digit)) {
                digit = userInfo2[2];
            }
            if (TextUtils.isEmpty(account)) {
                account = userInfo2[1];
            }
            // phone starts empty, so any stored entry always provides it.
            if (TextUtils.isEmpty(phone)) {
                phone = userInfo2[3];
            }
        }

        if (TextUtils.isEmpty(digit)) {
            return null;
        }

        // Without a stored phone, a phone-type login (loginType 3) uses the typed account as the
        // phone.
        if ((TextUtils.isEmpty(phone)) && (params.loginType == 3)) {
            phone = accountName;
        }
        
        if ((TextUtils.isEmpty(account)) && (params.loginType == 1)) {
            account = accountName;
        }

        LoginRequest pm = LoginRequest.create(0);
        AppLogger.logDebug("SUB_NOTIFYLOGIN", "getNotifyLoginSimplePM");
        pm.setDigitId(digit);
        pm.setUserId(parser.msgKey);
        pm.setUserName(account);
        pm.setPhone(phone);
        pm.setLoginType(params.loginType);
        pm.setClassName(params.clsName);
        pm.setReserved1(parser.debug);
        pm.setPersonalAccount(parser.groupId == 1);
        pm.setCommercialVisitor(parser.isValid);

        return pm;
    }

    /**
     * Alternative way in: the server list and result arrive already parsed, the download and
     * upload server lists are refreshed from the JSON, and the server loop runs on a new thread.
     */
    @Override
    public void onDgwCallbackListener(final int result, HashList hashList, JSONObject jsonObject) 
    {
        serverMap = hashList;
        service.getDownloadServers().update(jsonObject.optJSONObject("download_servers"));
        service.getUploadServers().setItems(parseServerList(jsonObject, "upload_servers"));
        AppLogger.logDebug("LoginOp", "onDgwCallbackListener: onDgwCallbackListener");
        new TraceableThread("loginOP") 
        {
            @Override
            public void onRun() 
            {
                handleLoginResult(result);
            }
        }.start();
    }

    /**
     * Runs the HTTP check and the server loop on a new worker; unlike checkLoginAsync, it sends no
     * extra -1 before the loop when the check fails.
     */
    @Override
    public void doLsLoginCallBack() 
    {
        AppLogger.logDebug("LoginOp", "doLsLoginCallBack: 执行ls服登录");

        new TraceableThread("loginOP") 
        {
            @Override
            public void onRun() 
            {
                int result = requestCheckLogin(accountName);
                handleLoginResult(result);
            }
        }.start();
    }

    /**
     * Classifies by content: all digits with up to 10 characters gives 2, more digits gives 3, and
     * anything else gives 1. For example, "12345" gives 2, "12345678901" gives 3 and "alice" gives
     * 1; an empty string matches the digit pattern and gives 2.
     */
    private static int getAccountType(String account) 
    {
        if (account.matches("^[0-9]*$")) // 仅限于数字
        {
            if (account.length() <= 10) {
                return 2;
            }
            
            return 3;
        }
        
        return 1;
    }

    /**
     * Settings for one attempt. loginType is derived from the account in the constructor, and for
     * actionType 3 password carries JSON rather than a plain password.
     */
    public static class LoginParams
    {
        public String accountName;
        public String password;
        public boolean userInputPassword;
        String digitId;
        public String accountAlias;
        
        public long userId;
        public String sessionKey;
        public byte platformFlag;
        public byte stateFlag;
        public byte pushFlag;
        
        int actionType;
        int loginType;
        public String clsName;
        
        public boolean firstLogin;
        public boolean relogin;
        public boolean netCheck;
        public boolean pendingFlag;

        public LoginParams(String accountName, String password, String digitId, int actionType) 
        {
            this.accountName = null;
            this.password = null;
            // By default the password counts as typed by the user and the network is checked
            // before the login.
            this.userInputPassword = true;
            this.digitId = null;
            this.accountAlias = null;
            this.platformFlag = 0;
            this.stateFlag = 1;
            this.pushFlag = 0;
            this.actionType = 0;
            this.loginType = 0;
            this.clsName = null;
            this.firstLogin = false;
            this.relogin = false;
            this.netCheck = true;
            this.pendingFlag = false;
            
            this.accountName = accountName;
            this.password = password;
            this.digitId = digitId;
            this.actionType = actionType;
            // Derived once here; changing accountName later does not update it.
            this.loginType = LoginOp.getAccountType(this.accountName);
        }

        /**
         * For phone logins (loginType 3) the account is printed as "phone"; password and session
         * key are never printed.
         */
        @Override
        public String toString() {
            return "[name=" + (this.loginType == 3 ? "phone" : this.accountName) + 
                    ", digitID=" + this.digitId + ", loginType=" + this.loginType + 
                    ", isFirstLogin=" + this.firstLogin + ", isRelogin=" + this.relogin + 
                    ", isNetCheck=" + this.netCheck + ", isUserInputPsd=" + 
                    this.userInputPassword + ", clsName=" + this.clsName + "]";
        }
    }
}
