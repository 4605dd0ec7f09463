package net.ellazo;

import java.io.Serializable;

/**
 * Carries no fields; only its type and non-null presence matter to ParamBuilder.
 */
public class ApiParam implements Serializable {
	public ApiParam() {
	}

	public static final long serialVersionUID = -3494937149672059654L;
}
