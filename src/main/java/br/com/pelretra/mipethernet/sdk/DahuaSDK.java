/*
 * Static wrapper over the NetSDK native library via JNA. The expected call order is loadLibrary
 * (or loadLibraryAndInit), then init, then login, then preview or snapshot calls, and finally
 * stopRealPlay, logout and cleanup. Handles returned by the SDK are kept in static fields that
 * later calls use, so only one device session and one preview are tracked at a time. Remote
 * snapshots arrive in fCaptureReceiveCB, which decodes the bytes and saves them as a JPEG file
 * named by SDKUtil.
 */
package br.com.pelretra.mipethernet.sdk;

import br.com.pelretra.mipethernet.sdk.dahua.NetSDKLib;
import br.com.pelretra.mipethernet.sdk.dahua.NetSDKLib.*;

import static br.com.pelretra.mipethernet.sdk.dahua.NetSDKLib.CONFIG_INSTANCE;
import static br.com.pelretra.mipethernet.sdk.dahua.NetSDKLib.NETSDK_INSTANCE;

import com.sun.jna.CallbackThreadInitializer;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.awt.Panel;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class DahuaSDK {

    /**
     * Bound once and kept across later loadLibrary calls; every other method dereferences netSDK,
     * so loadLibrary must run first.
     */
    private static NetSDKLib netSDK = null;
    private static NetSDKLib configSDK = null;
    /**
     * Passed to the SDK as the output device-info struct during login; getChannels reads the
     * channel count from it.
     */
    public static NET_DEVICEINFO_Ex m_stDeviceInfo; // 设备信息
    /**
     * A value of 0 means not logged in; login, logout, preview and snapshot calls all read or
     * update this shared handle.
     */
    public static LLong m_hLoginHandle; // 登陆句柄
    private static Disconnect disConnect; // 设备断线回调: 通过 CLIENT_Init 设置该回调函数，当设备断线时的回调，返回设备登录ID以及IP和端口信息
    private static HaveReconnect haveReconnect; // 网络连接恢复，设备重连成功回调
    public static LLong m_hPlayHandle; // 预览句柄
    private static boolean bInit = false;  // 是否成功初始化   
    private static boolean bLogopen = false; // 是否打开日志 
    /**
     * Held in a static field like the other callbacks; JNA callbacks must stay reachable while
     * native code may call them.
     */
    private static DataCallBackEx m_DataCallBackEx = new DataCallBackEx();

    /**
     * Resets the handles and device info on every call, but keeps the callback objects reachable
     * in static fields so the garbage collector cannot free them while native code still holds
     * them.
     */
    public static void loadLibrary() {
        if (netSDK == null) {
            netSDK = NETSDK_INSTANCE;
        }
        if (configSDK == null) {
            configSDK = CONFIG_INSTANCE;
        }

        m_stDeviceInfo = new NET_DEVICEINFO_Ex();
        m_hLoginHandle = new LLong(0);
        disConnect = new Disconnect();
        haveReconnect = new HaveReconnect();
        m_hPlayHandle = new LLong(0);
        inicializaCallBackCamera();
    }

    /**
     * Returns whatever init returns; loadLibrary itself does not report failure.
     */
    public static boolean loadLibraryAndInit() {
        boolean retorno = true;
        DahuaSDK.loadLibrary();
        retorno = init();

        System.out.println("Retorno loadLibraryAndInit:" + retorno);

        return retorno;
    }

    /*
	 * SDK 初始化
     */
    public static boolean init() {
        //初始化网络SDK
        bInit = netSDK.CLIENT_Init(disConnect, null);

        // On failure, logging, auto-reconnect and timeouts are not set up, and cleanup will skip
        // CLIENT_Cleanup.
        if (!bInit) {
            System.out.println("Initialize SDK failed");
            return false;
        }

        LOG_SET_PRINT_INFO setLog = new LOG_SET_PRINT_INFO();
        // Backslash separators give a Windows-style path; mkdir creates only the last directory
        // level.
        File path = new File(System.getProperty("user.dir") + "\\sdklog\\");
        //加载日志库
        if (!path.exists()) {
            path.mkdir();
        }
        // getParent of the sdklog directory is user.dir again, so for user.dir C:\app the log path
        // becomes C:\app\sdklog\TesteLog.log.
        String logPath = path.getAbsoluteFile().getParent() + "\\sdklog\\TesteLog.log";
        setLog.nPrintStrategy = 0;
        setLog.bSetFilePath = 1;
        // Copies the default-charset bytes into the fixed buffer of a fresh struct; the bytes
        // after them stay zero, and a path longer than the buffer throws
        // IndexOutOfBoundsException.
        System.arraycopy(logPath.getBytes(), 0, setLog.szLogFilePath, 0, logPath.getBytes().length);
        System.out.println(logPath);
        setLog.bSetPrintStrategy = 1;
        // A failed log open is only reported; init still goes on and returns true.
        bLogopen = netSDK.CLIENT_LogOpen(setLog);
        if (!bLogopen) {
            System.err.println("Failed to open NetSDK log");
        }

        // 设置断线自动重连功能
        netSDK.CLIENT_SetAutoReconnect(haveReconnect, null);

        // 设置登录超时时间和尝试次数，可选,实现以下这一个接口功能即可
        int waitTime = 5000; // 登录请求响应超时时间设置为5S
        int tryTimes = 1;    // 登录时尝试建立链接的次数设置为1次
        netSDK.CLIENT_SetConnectTime(waitTime, tryTimes);

        // 设置更多网络参数，NET_PARAM的nWaittime，nConnectTryNum成员与CLIENT_SetConnectTime 
        // 接口设置的登录设备超时时间和尝试次数意义相同,可选
        netSDK.CLIENT_SetGDPREnable(true);

        NET_PARAM netParam = new NET_PARAM();
        netParam.nConnectTime = 10000; // 登录时尝试建立链接的超时时间
        netParam.nGetConnInfoTime = 3000; // 设置子连接的超时时间
        netSDK.CLIENT_SetNetworkParam(netParam);

        return true;
    }

    /*
	* 登录
     */
    public static boolean login(String m_strIp, int m_nPort, String m_strUser, String m_strPassword) {
        // Keeps native snapshot threads attached as non-daemon threads with a readable name;
        // loadLibrary registers the same settings for this callback.
        Native.setCallbackThreadInitializer(m_CaptureReceiveCB,
                new CallbackThreadInitializer(false, false, "snapPicture callback thread"));

        NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY pstInParam = new NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY();
        pstInParam.nPort = m_nPort;
        // getBytes uses the platform default charset.
        pstInParam.szIP = m_strIp.getBytes();
        pstInParam.szPassword = m_strPassword.getBytes();
        pstInParam.szUserName = m_strUser.getBytes();
        IntByReference nError = new IntByReference(0);

        NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY pstOutParam = new NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY();
        // Sharing the static struct makes the login fill m_stDeviceInfo directly.
        pstOutParam.stuDeviceInfo = m_stDeviceInfo;

        //登录
        m_hLoginHandle = netSDK.CLIENT_LoginWithHighLevelSecurity(pstInParam, pstOutParam);
        // If the high-security login returns handle 0, it falls back to CLIENT_LoginEx2 with the
        // same credentials; success means either call returned a nonzero handle.
        if (m_hLoginHandle.longValue() == 0) {
            System.out.println("Login Device : " + m_strIp + " / Port: " + m_nPort + " Failed Error: " + netSDK.CLIENT_GetLastError());
            m_hLoginHandle = netSDK.CLIENT_LoginEx2(m_strIp, m_nPort, m_strUser, m_strPassword,
                    0, null, m_stDeviceInfo, nError);
            if (m_hLoginHandle.longValue() == 0) {
                System.out.println("Login Device  Ex2: " + m_strIp + " / Port: " + m_nPort + " Failed Error: " + netSDK.CLIENT_GetLastError());
            } else {
                System.out.println("Login Success [ " + m_strIp + " ]");
            }
        } else {
            System.out.println("Login Success [ " + m_strIp + " ]");
        }

        return (m_hLoginHandle.longValue() != 0);
    }

    /**
     * Only meaningful after a successful login has filled m_stDeviceInfo.
     */
    public static int getChannels() {
        System.out.println("Quantidade de canais: " + m_stDeviceInfo.byChanNum);
        return m_stDeviceInfo.byChanNum;
    }

    /*
	 * 开始预览
     */
    public static boolean startRealPlay(int canal, int stream, Panel frame) {
        // JNA can return a native window pointer only for a displayable heavyweight AWT component,
        // so the panel must already be shown.
        Pointer ponteiroComponente = Native.getComponentPointer(frame);
        // Overwrites the shared preview handle; a preview started earlier and not stopped can no
        // longer be reached through stopRealPlay.
        m_hPlayHandle = netSDK.CLIENT_RealPlayEx(m_hLoginHandle, canal, ponteiroComponente, stream);
        if (m_hPlayHandle.longValue() == 0) {
            System.out.println("Tempo Real : Canal:"+ canal + " / Stream: "+  stream + " Erro: " + netSDK.CLIENT_GetLastError());
            return false;
        }
        System.out.println("Successo tempo real");

        return true;
    }

    /*
	 * 停止预览
     */
    public static boolean stopRealPlay() {
        boolean bRet = netSDK.CLIENT_StopRealPlayEx(m_hPlayHandle);
        // The handle is zeroed only when the SDK reports success, so a failed stop leaves it as it
        // was.
        if(bRet) { m_hPlayHandle.setValue(0);}
        
        return bRet;
    }
    /*
	 * 本地抓图
     */
    public static boolean captureLocalPicture(String picFileName) {
        //bSave为0时picFileName参数无效，图片以时间命名存放在原来的路径下; bSave为1时为抓图图片的全路径（含文件名和后缀名）
        if (!netSDK.CLIENT_CapturePictureEx(m_hPlayHandle, picFileName, 1)) {
            System.err.printf("CLIENT_CapturePicture Failed!" + netSDK.CLIENT_GetLastError());
            return false;
        } else {
            System.out.println("CLIENT_CapturePicture success");
        }
        return true;
    }

    /*
	 * 远程抓图
     */
    public static boolean captureOthersPicture(int chn, int mode, int interval) {

        SNAP_PARAMS stuSnapParams = new SNAP_PARAMS();
        stuSnapParams.Channel = chn; //通道
        stuSnapParams.mode = mode; //抓图模式, 0-请求一帧, 1-定时发送请求, 2-连续请求
        stuSnapParams.Quality = 3; //图像质量
        stuSnapParams.InterSnap = interval; //定时发送请求时的时间间隔, 单位为秒
        stuSnapParams.CmdSerial = 0; //请求序列号, 有效值范围 0~65535，超过范围会被截断为 unsigned short
        IntByReference reserved = new IntByReference(0);
        // Only sends the request; the image comes back later through the callback registered with
        // setSnapRevCallBack.
        if (!netSDK.CLIENT_SnapPictureEx(m_hLoginHandle, stuSnapParams, reserved)) {
            System.err.printf("CLIENT_SnapPictureEx Failed!" + netSDK.CLIENT_GetLastError());
            return false;
        } else {
            System.out.println("CLIENT_SnapPictureEx success");
        }

        return true;
    }

    /*
	 * 设置抓图回调函数
     */
    public static void setSnapRevCallBack(fSnapRev cbSnapReceive) {
        // Pass m_CaptureReceiveCB here so remote snapshots are saved; the callback object must
        // stay referenced while registered.
        netSDK.CLIENT_SetSnapRevCallBack(cbSnapReceive, null);
    }

    /*
	 * SDK 清理
     */
    public static void cleanup() {
        // Calls CLIENT_Cleanup only when the last init succeeded.
        if (bInit) {
            netSDK.CLIENT_Cleanup();
        }
    }

    /*
	 * 注销登录
     */
    public static boolean logout() {
        boolean bRet = netSDK.CLIENT_Logout(m_hLoginHandle);
        // Zeroing the handle on success lets other code treat 0 as logged out.
        if(bRet) { m_hLoginHandle.setValue(0);}
        
        return bRet;
    }

    /************************************************************************
	 *                          回调函数定义
     ***********************************************************************/
    /**
     * 抓图回调函数
     */
    public static fCaptureReceiveCB m_CaptureReceiveCB = new fCaptureReceiveCB();
    
    
    /**
     * Registers the thread settings for the snapshot callback once the library is loaded, before
     * any login.
     */
    private static void inicializaCallBackCamera(){
            Native.setCallbackThreadInitializer(m_CaptureReceiveCB,
                new CallbackThreadInitializer(false, false, "snapPicture callback thread"));

    }
   

    
    /**
     * Runs on a native SDK thread for each snapshot received; the decoded image is kept in a field
     * that each call overwrites.
     */
    public static class fCaptureReceiveCB implements fSnapRev {
        BufferedImage bufferedImage = null;         
        @Override
        public void invoke(LLong lLoginID, Pointer pBuf, int RevLen,
                int EncodeType, int CmdSerial, Pointer dwUser) {

            // Ignores empty deliveries before any file name is taken.
            if (pBuf == null || RevLen <= 0) {
                return;
            }
            
                //生成文件名
                String nomeArquivo = SDKUtil.getImagemCapturada();
                System.out.println("strFileName = " + nomeArquivo);
                //获取存储数据
                byte[] buf = pBuf.getByteArray(0, RevLen);

                ByteArrayInputStream byteArrInput = new ByteArrayInputStream(buf);
                try {
                    // ImageIO.read returns null when no installed reader knows the format; then
                    // nothing is written. Otherwise the image is re-encoded as JPEG rather than
                    // saving the raw bytes.
                    bufferedImage = ImageIO.read(byteArrInput);
                    if (bufferedImage != null) {
                        ImageIO.write(bufferedImage, "jpg", new File(nomeArquivo));
                    } else {
                        return;
                    }
                } catch (IOException e) {
                    // I/O errors are printed and not passed back to the native caller.
                    e.printStackTrace();
                }

            

        }
    }
    /**
     * Empty real-time data callback; no stream data is processed.
     */
    private static class DataCallBackEx implements fRealDataCallBackEx {

        @Override
        public void invoke(LLong lRealHandle, int dwDataType, Pointer pBuffer, int dwBufSize, int param, Pointer dwUser) {
        }
    }

    /**
     * Registered through CLIENT_Init; it only logs the address of a device that has disconnected.
     */
    private static class Disconnect implements fDisConnect {

        @Override
        public void invoke(LLong m_hLoginHandle, String pchDVRIP, int nDVRPort, Pointer dwUser) {
            System.out.printf("Device[%s] Port[%d] DisConnect!\n", pchDVRIP, nDVRPort);
        }
    }

    /**
     * Registered through CLIENT_SetAutoReconnect; it only logs the device after a reconnect
     * succeeds.
     */
    private static class HaveReconnect implements fHaveReConnect {

        @Override
        public void invoke(LLong m_hLoginHandle, String pchDVRIP, int nDVRPort, Pointer dwUser) {
            System.out.printf("ReConnect Device[%s] Port[%d]\n", pchDVRIP, nDVRPort);
        }
    }

}
