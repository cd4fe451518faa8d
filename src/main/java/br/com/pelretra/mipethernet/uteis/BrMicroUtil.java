/*
 * Wraps calls on the shared BrMicroSDK instance and turns their int results and IntByReference
 * out-values into a boolean, an error code or a byte array. Each method creates its own
 * out-parameters, so no state passes between calls except the single SDK reference.
 */
package br.com.pelretra.mipethernet.uteis;

import br.com.pelretra.mipethernet.sdk.BrMicroSDK;

import com.sun.jna.ptr.IntByReference;

public class BrMicroUtil {

	private final BrMicroSDK brMicro;

	public BrMicroUtil() {
		brMicro = BrMicroSDK.INSTANCE;
	}
	
	public boolean getFinger() {
		
		byte detect = 0;
		IntByReference intByReference = new IntByReference();
		
		//detect fingerprint
		int result = brMicro.CmdGetRedressImage(detect, intByReference);
		int resultFinal = intByReference.getValue();
		
		// Success needs both values at once: the call must return 1 and the out-value must be 0.
		// Any other pair counts as false, such as a return of 1 with an out-value of 2.
		return resultFinal == 0 && result == 1;
	}
	
	public boolean openDevice() {
		
		// The value -1L is passed to the SDK as is. Only a positive result counts as success, so 0
		// or any negative result gives false.
		Long device = -1L;
		
		//connect the USB sensor
		int result = brMicro.ConfigCommParameterUDisk(device);

		return result > 0;
	}
	
	public boolean getDeviceConfig() {
		
		//define IntByReference
		IntByReference error = new IntByReference();
		BrMicroSDK.ConfigTableBrMicro table = new BrMicroSDK.ConfigTableBrMicro();
		
		//read the sensor parameter table
		int result = brMicro.CmdReadParaTable(table, error);

		return result > 0;
	}
	
	public boolean setTemplateBuffer(int buffer) {

		//define IntByReference
		IntByReference error = new IntByReference();
		
		// The return value of this call is ignored. Success depends only on the error out-value
		// being 0.
		brMicro.CmdGenChar(buffer, error);
		
		return error.getValue() == 0;
	}
	
	public int mergeTemplate() {
		
		//define IntByReference
		IntByReference score = new IntByReference();
		IntByReference error = new IntByReference();
		
		// The score out-value is filled but never read. Callers get only the raw error value.
		brMicro.CmdMergeChar(score, error);
		
		return error.getValue();
	}
	
	public byte[] getTemplateFromBuffer(int buffer) {
		
		//define IntByReference
		IntByReference error = new IntByReference();
		// The array has a fixed size of 810 bytes. It is filled by the SDK call and returned as it
		// is, and the error out-value is not read.
		byte[] template = new byte[810];
		
		brMicro.CmdGetChar_xAlg(buffer, template, error);
		
		return template;
	}
	
}
