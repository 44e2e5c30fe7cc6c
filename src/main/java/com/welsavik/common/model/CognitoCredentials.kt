package com.welsavik.common.model

import java.io.Serializable

/**
 * Every field is a nullable String left null until set. Being Serializable, the openIdToken is
 * written out along with the identity fields.
 */
class CognitoCredentials : Serializable {
    /**
     * @return The identityId
     */

    /**
     * @param identityId The identityId to set
     */
    var identityId: String? = null

    /**
     * @return The identityPoolId
     */

    /**
     * @param identityPoolId The identityPoolId to set
     */
    var identityPoolId: String? = null

    /**
     * @return The identityProvider
     */

    /**
     * @param identityProvider The provider to set
     */
    var identityProvider: String? = null

    /**
     * @return The openIdToken
     */

    /**
     * @param openIdToken The openIdToken to set
     */
    var openIdToken: String? = null
}
