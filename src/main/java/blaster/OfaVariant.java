/*
 * Declares three plain constants with no fields or methods.
 */
package blaster;

public enum OfaVariant {
	OFA_8_EU,
	
	OFA_5_EU,
	
	OFA_8_US
}
