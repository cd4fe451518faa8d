/*
 * Imitates the JNA binding as plain Java objects. Every method ignores its arguments and returns a
 * fixed value or does nothing, and no callback passed in is ever invoked.
 */
package br.com.pelretra.mipethernet.sdk.dahua;

import com.sun.jna.Callback;
import com.sun.jna.IntegerType;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

/**
 * Substituto (stand-in) da ligação JNA do SDK das câmeras Dahua (NetSDK), que nenhum repositório público distribui.
 * Tem só os tipos, campos e métodos que sdk/DahuaSDK usa, para que ele compile. Não carrega nenhuma biblioteca nativa:
 * NETSDK_INSTANCE e CONFIG_INSTANCE são objetos Java simples sem câmera por trás: a inicialização falha, os logins
 * são recusados (identificador 0) e as outras chamadas falham.
 */
public class NetSDKLib {

    public static final NetSDKLib NETSDK_INSTANCE = new NetSDKLib();
    public static final NetSDKLib CONFIG_INSTANCE = new NetSDKLib();

    /** Código devolvido por CLIENT_GetLastError: não há SDK nativo. */
    public static final int SEM_SDK_NATIVO = -1;

    /** Identificador de login ou de vídeo (inteiro de 64 bits; 0 é inválido). */
    public static class LLong extends IntegerType {
        public LLong() {
            this(0);
        }

        public LLong(long valor) {
            super(8, valor);
        }
    }

    public static class NET_DEVICEINFO_Ex {
        public int byChanNum;
    }

    public static class LOG_SET_PRINT_INFO {
        public int bSetFilePath;
        public byte[] szLogFilePath = new byte[260];
        public int bSetPrintStrategy;
        public int nPrintStrategy;
    }

    public static class NET_PARAM {
        public int nConnectTime;
        public int nGetConnInfoTime;
    }

    public static class NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY {
        public byte[] szIP;
        public int nPort;
        public byte[] szUserName;
        public byte[] szPassword;
    }

    public static class NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY {
        public NET_DEVICEINFO_Ex stuDeviceInfo;
    }

    public static class SNAP_PARAMS {
        public int Channel;
        public int Quality;
        public int mode;
        public int InterSnap;
        public int CmdSerial;
    }

    public interface fDisConnect extends Callback {
        void invoke(LLong lLoginID, String pchDVRIP, int nDVRPort, Pointer dwUser);
    }

    public interface fHaveReConnect extends Callback {
        void invoke(LLong lLoginID, String pchDVRIP, int nDVRPort, Pointer dwUser);
    }

    public interface fSnapRev extends Callback {
        void invoke(LLong lLoginID, Pointer pBuf, int RevLen, int EncodeType, int CmdSerial, Pointer dwUser);
    }

    public interface fRealDataCallBackEx extends Callback {
        void invoke(LLong lRealHandle, int dwDataType, Pointer pBuffer, int dwBufSize, int param, Pointer dwUser);
    }

    /**
     * This stub returns false on every call. The Dahua NetSDK's CLIENT_Init returns true once its
     * native library has initialised.
     */
    public boolean CLIENT_Init(fDisConnect cbDisConnect, Pointer dwUser) {
        return false;
    }

    public void CLIENT_Cleanup() {
    }

    public boolean CLIENT_LogOpen(LOG_SET_PRINT_INFO pstLogPrintInfo) {
        return false;
    }

    public void CLIENT_SetAutoReconnect(fHaveReConnect cbAutoConnect, Pointer dwUser) {
    }

    public void CLIENT_SetConnectTime(int nWaitTime, int nTryTimes) {
    }

    public void CLIENT_SetGDPREnable(boolean bEnable) {
    }

    public void CLIENT_SetNetworkParam(NET_PARAM pNetParam) {
    }

    public int CLIENT_GetLastError() {
        return SEM_SDK_NATIVO;
    }

    public LLong CLIENT_LoginWithHighLevelSecurity(NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY pstInParam,
            NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY pstOutParam) {
        return new LLong(0);
    }

    public LLong CLIENT_LoginEx2(String pchDVRIP, int wDVRPort, String pchUserName, String pchPassword, int nSpecCap,
            Pointer pCapParam, NET_DEVICEINFO_Ex lpDeviceInfo, IntByReference error) {
        return new LLong(0);
    }

    public boolean CLIENT_Logout(LLong lLoginID) {
        return false;
    }

    public LLong CLIENT_RealPlayEx(LLong lLoginID, int nChannelID, Pointer hWnd, int rType) {
        return new LLong(0);
    }

    public boolean CLIENT_StopRealPlayEx(LLong lRealHandle) {
        return false;
    }

    public boolean CLIENT_CapturePictureEx(LLong hPlayHandle, String pchPicFileName, int eFormat) {
        return false;
    }

    public boolean CLIENT_SnapPictureEx(LLong lLoginID, SNAP_PARAMS stParam, IntByReference reserved) {
        return false;
    }

    public void CLIENT_SetSnapRevCallBack(fSnapRev OnSnapRevMessage, Pointer dwUser) {
    }
}
