package com.solraria.kaas.core.repository.net.response;

/**
 * Answer to the revoke-virtual-key call; only its status is known.
 */
public class RevokeVirtualKeyJsonResponse extends BaseResponse {
}
