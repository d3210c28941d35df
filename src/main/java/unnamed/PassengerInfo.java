package unnamed;

import java.io.Serializable;

/**
 * The passenger part of an entitlement: gender code (1 man, 2 woman), first name, birth date.
 */
public final class PassengerInfo implements Serializable {
	public int gender;
	public String firstName;
	public DfDate birthDate;
}
