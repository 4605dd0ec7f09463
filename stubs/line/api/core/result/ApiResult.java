/*
 * Stub: stands in for the social-login SDK's API call result (line.api.core.result.ApiResult),
 * which no registry serves; only named by ApiCallback, never built or read.
 */
package line.api.core.result;

public class ApiResult<RO> {
}
