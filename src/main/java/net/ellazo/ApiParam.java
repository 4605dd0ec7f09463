package net.ellazo;

import java.io.Serializable;

/**
 * One request parameter of a login API call: ParamBuilder sends name=value.
 */
public class ApiParam implements Serializable {
	public String name;
	public String value;

	public ApiParam() {
	}

	public ApiParam(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public static final long serialVersionUID = -3494937149672059654L;
}
