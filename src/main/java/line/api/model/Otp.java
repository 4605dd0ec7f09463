package line.api.model;

/**
 * One-time password and Id.
 */
public class Otp {

	/** Id of this one-time password. */
	public final String otpId;
	/** One-time password string. */
	public final String password;

	/**
	 * The constructor parameter id is stored as otpId.
	 */
	public Otp(String id, String password) {
		this.otpId = id;
		this.password = password;
	}

	/**
	 * The output includes the password itself, so keep it out of persistent logs.
	 */
	@Override
	public String toString() {
		StringBuilder build = new StringBuilder();
		build.append("Otp [id=").append(otpId).append(", password=").append(password).append("]");
		return build.toString();
	}
	
}
