package tables;

import java.io.Serializable;

/**
 * Sample-selection address record; only the base of SampleSelectAddressLog.
 */
public class SampleSelectAddress implements Serializable {

	/**
	 * Kept fixed so serialized instances of the subclass match this base.
	 */
	private static final long serialVersionUID = 2543442621704515113L;

}
