/*
 * Serializable holder of three int arrays; nothing ties their lengths or contents together.
 */
package bean;

import java.io.Serializable;

public class HotDays implements Serializable {

	public int[] busy;
	public int[] free;
	public int[] full;
	
}
