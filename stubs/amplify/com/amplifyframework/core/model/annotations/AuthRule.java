// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert.
package com.amplifyframework.core.model.annotations;

import com.amplifyframework.core.model.AuthStrategy;
import com.amplifyframework.core.model.ModelOperation;

public @interface AuthRule {
    AuthStrategy allow();

    String ownerField();

    String identityClaim();

    String provider();

    ModelOperation[] operations();
}
