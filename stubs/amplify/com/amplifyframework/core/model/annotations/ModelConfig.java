// Ersatz in stubs/ für AWS Amplify, das die Registry nicht liefert.
package com.amplifyframework.core.model.annotations;

public @interface ModelConfig {
    String pluralName();

    AuthRule[] authRules();
}
