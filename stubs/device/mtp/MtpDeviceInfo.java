/*
 * Stand-in for android.mtp.MtpDeviceInfo as the device platform's MtpDevice (device.mtp.MtpDevice)
 * returns it. The stock class has only a private constructor; here the model is the name of the
 * folder that stands for the device (-Dmtp.device=DIR). Only the member the code calls.
 */
package device.mtp;

public class MtpDeviceInfo {

	private final String model;

	MtpDeviceInfo(String model) {
		this.model = model;
	}

	public final String getModel() {
		return model;
	}
}
