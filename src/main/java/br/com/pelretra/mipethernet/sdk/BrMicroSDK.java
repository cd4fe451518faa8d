/*
 * JNA binding to a native device library; INSTANCE is loaded once, when the interface is first
 * initialized, from the path SDKUtil gives for SDKEnum.BRMICRO. Each method maps to the native
 * function of the same name and returns its int status code. IntByReference arguments receive
 * output values, and ConfigTableBrMicro is filled by CmdReadParaTable. A failed load surfaces as
 * an error the first time the interface is touched.
 */
package br.com.pelretra.mipethernet.sdk;

import br.com.pelretra.mipethernet.sdk.enums.SDKEnum;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;

import java.util.Arrays;
import java.util.List;

public interface BrMicroSDK extends Library {

    class ConfigTableBrMicro extends Structure {

        public int dwCommPassword;
        public int dwComBaudRate;
        public int dwProductSN;
        public int dwFingerNum;
        public String cproductModel;
        public String cSWVersion;
        public String cManuFacture;
        public String cReserve;
        public int wCmosExposeTimer;
        public int cDetectSensitive;
        public int cSecurLevel;
        public int dwDeviceAddress;

        @Override
        protected List<String> getFieldOrder() {
            // JNA lays out native memory in exactly this order. Each name must match a public
            // field, and the order must match the native struct, or the values read back are
            // shifted.
            return Arrays.asList("dwCommPassword", "dwComBaudRate", "dwProductSN", "dwFingerNum",
                    "cproductModel", "cSWVersion", "cManuFacture", "cReserve",
                    "wCmosExposeTimer", "cDetectSensitive", "cSecurLevel", "dwDeviceAddress");
        }
    };

    BrMicroSDK INSTANCE =
            Native.load(SDKUtil.getLibraryPath(SDKEnum.BRMICRO, "NETLH_E"), BrMicroSDK.class);

    public int CmdGetRedressImage(byte bMode, IntByReference pnLength);

    public int ConfigCommParameterUDisk(Long lCommParameter);

    public int CmdUpLoadRedressImage(byte[] abImage);

    public int CmdGenChar(int nBufferId, IntByReference pnResult);

    public int CmdMergeChar(IntByReference pnBuffer1, IntByReference pnBuffer2);

    public int CmdReadParaTable(ConfigTableBrMicro stConfigTable, IntByReference pnProductType);

    public int CmdGetChar_xAlg(int nAlgorithm, byte[] abTemplate, IntByReference pnSize);

}
